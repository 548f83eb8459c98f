// Stand-in for com.twilio.voice.Voice (Twilio Voice Android SDK), which no registry serves here.
// A voice call needs a device and the calling service: this one only reports the call's progress
// to the listener on the main thread.
package com.twilio.voice;

import android.content.Context;

public class Voice {

    /**
     * Starts a call: the listener hears onRinging then onConnected, or onConnectFailure when the
     * access token is missing.
     */
    public static Call connect(Context context, ConnectOptions options, Call.Listener listener) {
        final Call call = new Call(listener);
        call.handler.post(new Runnable() {
            @Override
            public void run() {
                if (call.disconnected)
                    return;
                if (options.accessToken == null || options.accessToken.isEmpty()) {
                    call.disconnected = true;
                    listener.onConnectFailure(call, new CallException(20101, "Invalid access token"));
                    return;
                }
                listener.onRinging(call);
                listener.onConnected(call);
            }
        });
        return call;
    }
}
