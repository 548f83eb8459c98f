/*
 * Private, getter-only fields for an integer level, the response text, a redirect URL and an
 * authToken string; unlike LoginResponse, it has no status type or nested payload.
 */
package com.i360.calls.response;

public class LoginResponseOld {
    private int responseLevel;
    private String responseText;
    private String redirectURL;
    private String authToken;

    public String getResponseText() {
        return responseText;
    }

    public int getResponseLevel() {
        return responseLevel;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getRedirectURL() {
        return redirectURL;
    }
}
