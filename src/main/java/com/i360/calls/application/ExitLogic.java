package com.i360.calls.application;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telecom.TelecomManager;
import android.util.Log;

import com.i360.calls.activities.surveylist.SurveyListActivity_;
import com.i360.calls.application.mainactivity.MainActivity;
import com.i360.calls.application.mainactivity.MainActivity_;

/**
 * Ways out of a call flow. ma may be null, and context may be the application's.
 */
public class ExitLogic {

    private static final String TAG = "ExitLogic";

    /**
     * Logs out: stops the hub and the call, drops the session and returns to the login screen.
     * The auth token and redirect URL stay, because a hang-up request posted just before may still
     * be on its way with them; the next login replaces both.
     */
    public static void CloseAndExit(MainActivity ma, Context context) {
        PDApplication app = (PDApplication) context.getApplicationContext();
        endCallFlow(ma, app);
        app.setTwilioToken(null);
        app.setOrganizationIDForSurvey(null);
        start(context, new Intent(context, MainActivity_.class));
    }

    /**
     * Leaves the call flow for the survey list; the session stays.
     */
    public static void CloseAndSurvey(MainActivity ma, Context context) {
        endCallFlow(ma, (PDApplication) context.getApplicationContext());
        start(context, new Intent(context, SurveyListActivity_.class));
    }

    private static void endCallFlow(MainActivity ma, PDApplication app) {
        if (ma != null) {
            ma.stopSignalA();
            if (ma.phone != null) {
                ma.phone.disconnectAll();
            }
        }
        app.stopProgress();
        app.clearRecordedAnswers();
        app.clearStack();
        app.clearPairs();
    }

    /**
     * Goes back to the screen already in the task, closing those above it.
     */
    private static void start(Context context, Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Ends the device's own call (placed by the use-phone flow) where the system allows it:
     * Android 9 and later, with the ANSWER_PHONE_CALLS permission. Never throws.
     */
    public static void hangupDevicePhoneCall(Context context, PackageManager pm) {
        try {
            if (pm != null && pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    && context.checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
                TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (tm != null) {
                    tm.endCall();
                }
            }
        } catch (Throwable t) {
            Log.d(TAG, "could not end the device call: " + t.getMessage());
        }
    }
}
