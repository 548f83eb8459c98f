/*
 * Places and controls one voice call through the Twilio Voice SDK. connect records the caller's
 * activity and parameters. connectDevice then fetches a token from MainActivity, drops any current
 * call and starts a new one whose events go to a single shared Call.Listener. activeCall is the
 * state the other methods read: disconnect, setCallMuted and the listener all act on it, while
 * speaker routing goes through the system AudioManager.
 */
package com.i360.calls.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.i360.calls.application.ExitLogic;
import com.i360.calls.application.PDApplication;
import com.i360.calls.application.mainactivity.MainActivity;
import com.twilio.voice.Call;
import com.twilio.voice.CallException;
import com.twilio.voice.ConnectOptions;
import com.twilio.voice.Voice;

import java.io.Serializable;
import java.util.Map;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

@SuppressLint("WrongConstant")
@EBean
public class MyPhone implements Serializable {

    // Tag used for logging purposes
    private static final String TAG = "MyPhone";

    private static boolean twilioSdkInited = false;
    private static boolean twilioSdkInitInProgress = false;

    @App
    PDApplication app;

    /**
     * Created during field initialization, before the constructor assigns context; the listener
     * reads context and ma only when a callback fires.
     */
    Call.Listener callListener = callListener();

    public Call activeCall;

    private final Context context;

    private boolean queuedConnect = false;

    private LoginListener loginListener;
    private BasicConnectionListener basicConnectionListener;
    private BasicDeviceListener basicDeviceListener;

    private boolean lastAllowIncoming;
    private boolean lastAllowOutgoing;
    private String lastClientName;

    private boolean speakerEnabled;

    private static MyPhone instance;

    /**
     * Creates the shared instance on the first call and returns it afterwards; a context passed on
     * later calls is ignored.
     */
    public static final MyPhone getInstance(Context context) {
        if (instance == null)
            instance = new MyPhone(context);

        return instance;
    }

    public MyPhone(Context context) {
        this.context = context;
    }

    private void updateAudioRoute() {
        AudioManager audioManager =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(speakerEnabled);
    }

    /**
     * Touches the audio route only when the value changes; because speakerEnabled starts false, an
     * early call with false does nothing.
     */
    public void setSpeakerEnabled(boolean enabled) {
        if (enabled != speakerEnabled) {
            speakerEnabled = enabled;
            updateAudioRoute();
        }
    }

    // Listener registration is currently a no-op.
    public void setListeners(
            LoginListener loginListener,
            BasicConnectionListener basicConnectionListener,
            BasicDeviceListener basicDeviceListener,
            String clientId) {
    }


    Map<String, String> map;
    String url;
    MainActivity ma;
    /**
     * Stores the activity so onConnectFailure can close it, then starts the call with the same
     * parameters.
     */
    public void connect(Map<String, String> map, MainActivity ma) {
        Log.d(TAG, "Twilio connect called.");
        this.map = map;
        this.ma = ma;
        connectDevice(map);
    }


    public void connectDevice(Map<String, String> connectionParams) {
        try {
            String token = MainActivity.getTwilioToken();
            ConnectOptions connectOptions = new ConnectOptions.Builder(token)
                    .params(connectionParams)
                    .build();
            // The options are built before the old call is dropped, so a failure fetching the
            // token leaves any current call up.
            if (activeCall != null) {
                activeCall.disconnect();
                activeCall = null;
            }
            activeCall = Voice.connect(context, connectOptions, callListener);
        }catch (Exception ex){
            // Any exception from the token, the builder or Voice.connect ends here and is only
            // logged. activeCall keeps its prior value if the failure came before the old call was
            // dropped, or stays null if Voice.connect itself failed.
            Log.e(TAG, "Failed to obtain capability token: " + ex.getLocalizedMessage());
        }

    }

    public void disconnect() {
        Log.d(TAG, "Twilio disconnect called.");
        // A second call finds activeCall null and does nothing.
        if (activeCall != null) {
            activeCall.disconnect();
            activeCall = null;
        }

    }

    public void disconnectAll() {
        Log.d(TAG, "Myphone disconnect all");
        // Routes disconnect through a catch, so an exception from ending the call is logged
        // instead of reaching the caller.
        try {
            disconnect();
        }
        catch(Exception ex){
            Log.d(TAG, "Release called with exception : " + ex.getMessage());
        }
    }


    public void setCallMuted(boolean isMuted) {
        // Ignored when no call is active; the mute state is not kept for a later call.
        if (activeCall != null) {
            activeCall.mute(isMuted);
        }
    }

    // Toggles mute on the active call; currently unused.
    private void mute() {
        if (activeCall != null) {
            activeCall.mute(!activeCall.isMuted());
        }
    }

    private Call.Listener callListener() {
        return new Call.Listener() {
            @Override
            public void onRinging(@NonNull Call call) {
            }

            @Override
            public void onConnectFailure(Call call, CallException error) {
                Log.d(TAG, "Connect failure");
                // Only this one error code shows a toast and runs ExitLogic.CloseAndSurvey with
                // the activity stored by connect. That activity is null if only connectDevice was
                // ever called. Every failure is logged below.
                if (error.getErrorCode() == 31603) {
                    Toast.makeText(context,
                            "Cannot connect. Please try again.", Toast.LENGTH_SHORT).show();
                    ExitLogic.CloseAndSurvey(ma, context);
                }
                Log.e(TAG, String.format("Call Error: %d, %s", error.getErrorCode(), error.getMessage()));
            }

            @Override
            public void onConnected(Call call) {
                Log.d(TAG, "Connected");
                // Points activeCall at the call the SDK reports as connected.
                activeCall = call;
            }

            @Override
            public void onDisconnected(Call call, CallException error) {
                Log.d(TAG, "Disconnected");
                // Only logs; activeCall is not cleared here, so it still refers to the ended call
                // until disconnect or the next connectDevice.
                if (error != null) {
                    Log.e(TAG, String.format("Call Error: %d, %s", error.getErrorCode(), error.getMessage()));
                }
            }

        };
    }

    public boolean canAcceptIncoming() {
        // Both capability checks return true unconditionally.
        return true;
    }

    public boolean canMakeOutgoing() {
        return true;
    }

    // region Listener interfaces
    //

    public interface LoginListener {
        void onLoginStarted();

        void onLoginFinished();

        void onLoginError(Exception e);
    }

    public interface BasicConnectionListener {
        void onConnectionConnecting();

        void onConnectionConnected();

        void onConnectionDisconnecting();

        void onConnectionDisconnected();

        void onIncomingConnectionDisconnected();

        void onConnectionFailed(Exception e);

        void onConnectionFailedConnecting(Exception e);
    }

    public interface BasicDeviceListener {
        void onDeviceStartedListening();

        void onDeviceStoppedListening(Exception e);
    }

    //endregion
}
