/*
 * Holds an integer level, the response text and a redirect URL, each exposed only through a
 * getter.
 */
package com.i360.calls.response;

public class TakeCallResponse {
    int responseLevel;
    String responseText;
    String redirectURL;

    public int getResponseLevel() {
        return responseLevel;
    }

    public String getResponseText() {
        return responseText;
    }

    public String getRedirectURL() {
        return redirectURL;
    }
}
