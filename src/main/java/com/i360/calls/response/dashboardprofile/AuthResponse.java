/*
 * Read-only token reply: access token, token type and an int lifetime, each null or 0 when never
 * set.
 */
package com.i360.calls.response.dashboardprofile;

public class AuthResponse {
    String accessToken;
    String tokenType;
    int expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public int getExpiresIn() {
        return expiresIn;
    }
}
