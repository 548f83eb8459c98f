/*
 * Carries one getToken flag, true unless changed through its setter.
 */
package com.i360.calls.events;

public class EventUseApp {

    public boolean isGetToken() {
        return getToken;
    }

    public void setGetToken(boolean getToken) {
        this.getToken = getToken;
    }

    boolean getToken = true;

}
