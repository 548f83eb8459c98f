/*
 * Read-only login result holding an auth token and a redirect URL.
 */
package com.i360.calls.models;

public class LoginPayload {
    String authToken;
    String redirectURL;

    public String getAuthToken() {
        return authToken;
    }

    public String getRedirectURL() {
        return redirectURL;
    }
}
