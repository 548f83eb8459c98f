/*
 * Pairs a LoginResponse with a goToSurveys flag, both set by the constructor; only the flag is
 * readable, through isGoToSurveys.
 */
package com.i360.calls.events;

import com.i360.calls.response.LoginResponse;

public class EventLoginReceived {

    private LoginResponse response;
    boolean goToSurveys = false;

    public EventLoginReceived(LoginResponse response, boolean goToSurveys) {
        this.response = response;
        this.goToSurveys = goToSurveys;
    }

    public boolean isGoToSurveys() {
        return goToSurveys;
    }
}
