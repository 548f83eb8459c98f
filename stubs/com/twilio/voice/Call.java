// Stand-in for com.twilio.voice.Call (Twilio Voice Android SDK), which no registry serves here.
// Keeps the call's mute state and reports the end of the call on the main thread.
package com.twilio.voice;

import android.os.Handler;
import android.os.Looper;

public class Call {

    final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    boolean disconnected;
    private boolean muted;

    Call(Listener listener) {
        this.listener = listener;
    }

    public void disconnect() {
        if (disconnected)
            return;
        disconnected = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDisconnected(Call.this, null);
            }
        });
    }

    public void mute(boolean mute) {
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }

    public interface Listener {
        void onRinging(Call call);

        void onConnectFailure(Call call, CallException callException);

        void onConnected(Call call);

        void onDisconnected(Call call, CallException callException);
    }
}
