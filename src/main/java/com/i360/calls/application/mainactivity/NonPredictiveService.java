/*
 * Acts on a non-predictive mobile call update held in a ConnectedCall. nonPredictiveResponse
 * stores the household and call on the application and posts EventMobileCallReady. It then checks
 * the call and status text and asks IntentToNextScreenService for the matching next screen. The
 * test setter swaps that navigator and silences household logging.
 */
package com.i360.calls.application.mainactivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.i360.calls.application.PDApplication;
import com.i360.calls.events.EventMobileCallReady;
import com.i360.calls.events.PDEventBus;
import com.i360.calls.models.ConnectedCall;
import com.i360.calls.models.Household;

public class NonPredictiveService implements NonPredictiveServiceInterface {
    private static final String TAG = "MainActivity";
    Context mContext;
    MainActivity ma;
    PDApplication app;
    ConnectedCall cc;
    PDEventBus bus;
    IntentToNextScreenServiceInterface intentToNextScreenServiceInterfaceListener;
    /**
     * True only after the test setter runs; it skips the Gson dump of the household.
     */
    boolean listenerForTest;

    public NonPredictiveService(Context context, ConnectedCall cc, MainActivity ma, PDEventBus bus) {
        this.mContext = context;
        this.ma = ma;
        this.app = (PDApplication) this.mContext.getApplicationContext();
        this.cc = cc;
        this.bus=bus;
        // Built in the constructor, so the test setter must be called after construction to
        // replace it.
        intentToNextScreenServiceInterfaceListener = new IntentToNextScreenService(mContext, cc, ma, bus);
    }

    @Override
    @SuppressLint("WrongConstant")
    public void nonPredictiveResponse() {
        // A null household leaves the application's current active household untouched, outside
        // the ConferenceIn case below.
        if (cc.getHouseholdPD()!=null) {
            Household household = cc.getHouseholdPD();
            if (!listenerForTest) {
                Log.d(TAG, "Household data: " + new Gson().toJson(household));
            }
            app.setActiveHousehold(household);
        }
        app.setActiveCall(cc);
        // Posted after the active call is set and before any navigation, so subscribers can read
        // the new call.
        bus.post(new EventMobileCallReady());

        // The three checks are independent: a ConferenceIn call whose connection is Connected and
        // whose text contains "too early or too late" triggers both the connected screen and the
        // disconnect screen.
        if(cc.getCallStatus().equalsIgnoreCase("ConferenceIn")){
            app.setActiveHousehold(cc.getHouseholdPD());
            app.stopProgress();
            intentToNextScreenServiceInterfaceListener.intentNextScreenNonPredictiveMobileCallConnected();
        }
        if(cc.getConnectionStatus().equalsIgnoreCase("Connected")
                && cc.getStatusText().contains("too early or too late")){
            intentToNextScreenServiceInterfaceListener.intentNextScreenDisconnectActivity();
        }
        // Whole-string, case-insensitive match, so the exact wording, including the double space,
        // must match.
        if(cc.getStatusText().equalsIgnoreCase("The number you called did not connect.  Press 'Call Number' when you are ready.")){
            intentToNextScreenServiceInterfaceListener.intentNextScreenNonPredictiveMobileCallIntro();
        }
    }
    /**
     * Replaces the navigator with a test double and marks the service as under test.
     */
    public void setIntentToNextScreenServiceInterfaceListenerForTest(IntentToNextScreenServiceInterface intentToNextScreenServiceInterfaceListener) {
        this.listenerForTest = true;
        this.intentToNextScreenServiceInterfaceListener = intentToNextScreenServiceInterfaceListener;
    }
}
