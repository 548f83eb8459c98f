/*
 * Screen-navigation contract: the three predictive steps take a mode number, while the
 * nonpredictive and disconnect steps take no arguments.
 */
package com.i360.calls.application.mainactivity;

public interface IntentToNextScreenServiceInterface {


    void intentNextScreenPredictiveConferenceIn(int whichApp);

    void intentNextScreenPredictiveAnswerRequested(int whichApp);

    void intentNextScreenPredictiveProceedRequested(int whichApp);

    void intentNextScreenNonPredictiveMobileCallConnected();

    void intentNextScreenNonPredictiveMobileCallIntro();

    void intentNextScreenDisconnectActivity();

}
