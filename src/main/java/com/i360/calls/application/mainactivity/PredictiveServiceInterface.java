/*
 * One callback per predictive call status, each given an app identifier string.
 */
package com.i360.calls.application.mainactivity;

public interface PredictiveServiceInterface {
    void conferenceInResponse(String whichApp);
    void answerRequestedResponse(String whichApp);
    void proceedRequestedResponse(String whichApp);
    void hangUpResponse(String whichApp);
}
