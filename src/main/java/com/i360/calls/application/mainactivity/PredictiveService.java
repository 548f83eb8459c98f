/*
 * Maps each predictive call status to its side effects on the shared PDApplication and the event
 * bus, then to a navigation request. Each navigating method passes app.getWhichApp() to
 * IntentToNextScreenService so the next screen can differ by app. Hang-up instead posts
 * EventHangup, stops via stopSignalA and closes through ExitLogic.
 */
package com.i360.calls.application.mainactivity;

import android.content.Context;

import com.i360.calls.application.ExitLogic;
import com.i360.calls.application.PDApplication;
import com.i360.calls.events.EventCallReady;
import com.i360.calls.events.EventHangup;
import com.i360.calls.events.PDEventBus;
import com.i360.calls.models.ConnectedCall;

public class PredictiveService implements PredictiveServiceInterface {
    private static final String TAG = "MainActivity";
    Context mContext;
    MainActivity ma;
    PDApplication app;
    ConnectedCall cc;
    IntentToNextScreenServiceInterface intentToNextScreenServiceInterfaceListener;
    PDEventBus bus;
    boolean listenerForTest;

    public PredictiveService(Context context, ConnectedCall cc, MainActivity ma, PDEventBus bus) {
        this.mContext = context;
        this.ma = ma;
        this.bus = bus;
        this.app = (PDApplication) this.mContext.getApplicationContext();
        this.cc = cc;
        intentToNextScreenServiceInterfaceListener = new IntentToNextScreenService(mContext, cc, ma, bus);
    }

    @Override
    public void conferenceInResponse(String whichApp) {
        // The household is stored before navigating so the next screen can read it from the
        // application.
        app.setActiveHousehold(cc.getHouseholdPD());
        app.stopProgress();
        intentToNextScreenServiceInterfaceListener.intentNextScreenPredictiveConferenceIn(app.getWhichApp());
    }

    @Override
    public void answerRequestedResponse(String whichApp) {
        app.stopProgress();
        intentToNextScreenServiceInterfaceListener.intentNextScreenPredictiveAnswerRequested(app.getWhichApp());
    }

    @Override
    public void proceedRequestedResponse(String whichApp) {
        // Progress stops only while the activity is not finishing and getWhichApp is not 3;
        // EventCallReady and navigation happen in every case.
        if (!ma.isFinishing() && app.getWhichApp() != 3) {
            app.stopProgress();
        }
        bus.post(new EventCallReady());
        intentToNextScreenServiceInterfaceListener.intentNextScreenPredictiveProceedRequested(app.getWhichApp());
    }

    @Override
    public void hangUpResponse(String whichApp) {
        // Order: EventHangup is posted, then stopSignalA runs, then the activity closes.
        bus.post(new EventHangup());
        ma.stopSignalA();
        ExitLogic.CloseAndExit(ma, mContext);
    }

    /**
     * Test hook that swaps in a substitute navigator.
     */
    public void setIntentToNextScreenServiceInterfaceListenerForTest(IntentToNextScreenServiceInterface intentToNextScreenServiceInterfaceListener) {
        this.listenerForTest = true;
        this.intentToNextScreenServiceInterfaceListener = intentToNextScreenServiceInterfaceListener;
    }
}
