/*
 * Chooses and starts the next screen for call events, based on the application's mode number and
 * the call stored at construction. The conference-in step switches on its argument; the
 * answer-requested and proceed-requested steps read the application's current mode instead. The
 * nonpredictive and disconnect steps start their screens unconditionally. Mode 1 and unlisted
 * modes do nothing in each switch.
 */
package com.i360.calls.application.mainactivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.i360.calls.activities.DisconnectActivity_;
import com.i360.calls.activities.UseApp_ConnectedToCaller_;
import com.i360.calls.activities.UsePhone_ConnectedToCaller_;
import com.i360.calls.activities.UsePhone_PressTakeCall_;
import com.i360.calls.activities.mobilecalls.MobileCallConnected_;
import com.i360.calls.activities.mobilecalls.MobileCallIntro_;
import com.i360.calls.application.PDApplication;
import com.i360.calls.application.PDSingleton;
import com.i360.calls.events.EventCallReady;
import com.i360.calls.events.PDEventBus;
import com.i360.calls.models.ConnectedCall;

public class IntentToNextScreenService implements IntentToNextScreenServiceInterface {

    Context mContext;
    PDApplication app;
    PDEventBus bus;
    ConnectedCall cc;
    MainActivity ma;

    /**
     * Later status checks read this stored call, not a call passed per event.
     */
    public IntentToNextScreenService(Context context, ConnectedCall cc, MainActivity ma, PDEventBus bus) {
        this.mContext = context;
        this.ma = ma;
        this.bus = bus;
        this.app = (PDApplication) this.mContext.getApplicationContext();
        this.cc = cc;



    }

    /**
     * Mode 0 opens the UseApp connected screen. Mode 2 first records cc as the active call and
     * then opens the UsePhone connected screen.
     */
    @Override
    public void intentNextScreenPredictiveConferenceIn(int whichApp) {
        switch (whichApp){
            case 0:
                Intent useApp = new Intent(mContext, UseApp_ConnectedToCaller_.class);
                mContext.startActivity(useApp);
                break;
            case 1:
                break;
            case 2:
                app.setActiveCall(cc);
                Intent usePhone = new Intent(mContext, UsePhone_ConnectedToCaller_.class);
                mContext.startActivity(usePhone);

                break;
        }
    }

    @Override
    public void intentNextScreenPredictiveAnswerRequested(int whichApp) {
        // the application's current mode is used, not the argument
        int currentApp = app.getWhichApp();
        switch (currentApp) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                // Only mode 2 acts: for a disconnected call it restarts MainActivity_ with
                // NEW_TASK and CLEAR_TASK, so the existing task's activities are cleared and the
                // main screen becomes the sole root.
                if(cc.getConnectionStatus().equalsIgnoreCase("Disconnected")){

                    Intent m = new Intent(mContext, MainActivity_.class);
                    m.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(m);

                }
                break;
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void intentNextScreenPredictiveProceedRequested(int whichApp) {
        // the application's current mode is used, not the argument
        int currentApp = app.getWhichApp();
        switch (currentApp) {
            case 0:
                // Mode 0 first closes MainActivity's SignalR error dialog if it is showing and
                // clears its flag. It then posts EventCallReady only when the status text equals
                // that exact message, ignoring case.
                if (ma.signalRErrorIsShowing) {
                    ma.signalRDialog.dismiss();
                    ma.signalRErrorIsShowing = false;
                }
                if (cc.getStatusText().equalsIgnoreCase("You dropped from the queue before speaking with a caller.  Press 'Take Call' when you are ready.")) {

                    bus.post(new EventCallReady());
                }

                break;
            case 1:
                break;
            case 2:
                // Mode 2 opens the press-take-call screen only when the singleton flag is set;
                // SINGLE_TOP reuses an instance already on top instead of stacking a copy.
                if (PDSingleton.getInstance().isUsePhoneStartPressTakeCall()) {
                    Intent usePhonePressTakeCall = new Intent(mContext, UsePhone_PressTakeCall_.class);
                    usePhonePressTakeCall.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    mContext.startActivity(usePhonePressTakeCall);

                }
                break;
            case 3:
                Intent mobileCallIntro = new Intent(mContext, MobileCallIntro_.class);
                mobileCallIntro.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mContext.startActivity(mobileCallIntro);
                break;
        }
    }

    @Override
    public void intentNextScreenNonPredictiveMobileCallConnected() {
        // No flags are set, so each call stacks a new instance.
        Intent mobileCallConnected = new Intent(mContext, MobileCallConnected_.class);
        mContext.startActivity(mobileCallConnected);

    }

    @SuppressLint("WrongConstant")
    @Override
    public void intentNextScreenNonPredictiveMobileCallIntro() {
        Intent mobileCallIntro = new Intent(mContext, MobileCallIntro_.class);
        mobileCallIntro.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mContext.startActivity(mobileCallIntro);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void intentNextScreenDisconnectActivity() {
        // Passes "dialog" as true and the stored call's status text as extras; NEW_TASK lets the
        // start succeed from a non-activity context.
        Intent i = new Intent(mContext, DisconnectActivity_.class);
        i.putExtra("dialog", true);
        i.putExtra("statustext", cc.getStatusText());
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }
}
