/*
 * Routes each call-status update to the handler for that state. It first asks the application
 * whether the call is being force-dropped; if not, a nonpredictive connection type goes to the
 * nonpredictive service, and any other type is dispatched on its call status to the predictive
 * service. Finished stops the progress indicator, and ProceedReceived can open the disconnect
 * screen. The three collaborator services are built once in the constructor around the same
 * context, MainActivity, call and bus. Test setters can replace any of them before dispatch.
 */
package com.i360.calls.application.mainactivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.i360.calls.application.PDApplication;
import com.i360.calls.events.PDEventBus;
import com.i360.calls.models.ConnectedCall;

public class HubOnDataCallBackService implements HubOnDataCallBackServiceInterface {

    private static final String TAG = "MainActivity";
    Context mContext;
    PDApplication app;
    PDEventBus bus;
    ConnectedCall cc;
    MainActivity ma;
    NonPredictiveServiceInterface nonPredictiveServiceInterfaceListener;
    PredictiveServiceInterface predictiveServiceInterfaceListener;
    IntentToNextScreenServiceInterface intentToNextScreenServiceInterfaceListener;
    /**
     * Becomes true once any collaborator has been swapped through one of the test setters.
     */
    boolean listenerForTest = false;

    /**
     * Leaves every field null; regularCallBackService refills context, app and bus, but the
     * listeners it reaches must first be supplied through the test setters.
     */
    public HubOnDataCallBackService() {

    }

    /**
     * The context must be a MainActivity, or the cast throws.
     */
    public HubOnDataCallBackService(Context context, ConnectedCall cc, PDEventBus bus) {
        this.mContext = context;
        this.cc = cc;
        this.ma = (MainActivity) this.mContext;
        this.app = (PDApplication) this.mContext.getApplicationContext();
        this.bus = bus;

        // The collaborators keep the call object passed here, not the one later passed to
        // regularCallBackService, so their status reads use this cc.
        nonPredictiveServiceInterfaceListener = new NonPredictiveService(context, cc, this.ma, bus);
        predictiveServiceInterfaceListener = new PredictiveService(context, cc, this.ma, bus);
        intentToNextScreenServiceInterfaceListener = new IntentToNextScreenService(context, cc, this.ma, bus);


    }


    @Override
    @SuppressLint("WrongConstant")
    public void regularCallBackService(Context context, ConnectedCall call, PDEventBus bus) {
        this.bus = bus;
        this.mContext = context;
        this.app = (PDApplication) this.mContext.getApplicationContext();



        if (!app.checkForceDropStatus(mContext, call.getConnectionStatus(), call.getCallStatus(), call.getStatusText())) {
            // Connection type alone decides the nonpredictive path; the call status is not
            // consulted for it.
            if (call.getConnectionType().equalsIgnoreCase("VOIP_NONPREDICTIVE")) {


                nonPredictiveServiceInterfaceListener.nonPredictiveResponse();

            } else {
                if (call.getCallStatus().equalsIgnoreCase("ConferenceIn")) {

                    predictiveServiceInterfaceListener.conferenceInResponse("ConferenceIn");

                } else if
                (call.getCallStatus().equalsIgnoreCase("AnswerRequested")) {

                    predictiveServiceInterfaceListener.answerRequestedResponse("AnswerRequested");

                } else if
                (call.getCallStatus().equalsIgnoreCase("ProceedRequested")) {

                    predictiveServiceInterfaceListener.proceedRequestedResponse("ProceedRequested");

                } else if
                (call.getCallStatus().equalsIgnoreCase("Finished")) {

                    // Finished is handled here directly and reaches none of the collaborators.
                    app.stopProgress();

                } else if (call.getCallStatus().equalsIgnoreCase("Hangup")) {

                    predictiveServiceInterfaceListener.hangUpResponse("Hangup");

                } else if
                (call.getCallStatus().equalsIgnoreCase("ProceedReceived")) {

                    // The disconnect screen opens only when the status is ProceedReceived, the
                    // connection is Connected and the status text contains that phrase; otherwise
                    // nothing happens.
                    if (call.getConnectionStatus().equalsIgnoreCase("Connected")) {
                        if (call.getStatusText().contains("too early or too late")) {
                            intentToNextScreenServiceInterfaceListener.intentNextScreenDisconnectActivity();

                        }
                    }

                } else if
                (call.getCallStatus().equalsIgnoreCase("Queued")) {

                    //do nothing
                }
            }
        }else {
            Log.d(TAG, "True app.checkForceDrop");
        }
    }

    public void setPredictiveServiceInterfaceForTest(PredictiveServiceInterface predictiveServiceInterface) {
        listenerForTest = true;
        predictiveServiceInterfaceListener = predictiveServiceInterface;
    }

    public void setNonPredictiveServiceInterfaceListenerForTest(NonPredictiveServiceInterface nonPredictiveServiceInterface) {
        listenerForTest = true;
        nonPredictiveServiceInterfaceListener = nonPredictiveServiceInterface;
    }

    public void setIntentToNextScreenServiceInterfaceListenerForTest(IntentToNextScreenServiceInterface intentToNextScreenServiceInterface) {
        listenerForTest = true;
        intentToNextScreenServiceInterfaceListener = intentToNextScreenServiceInterface;
    }
}
