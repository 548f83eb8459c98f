/*
 * Holds a boxed Long level, the response text and a token string; the level may be null, so
 * unboxing it needs a check.
 */
package com.i360.calls.response;

public class GetCallTokenResponse {
    Long responseLevel;
    String responseText;
    String token;

    public Long getResponseLevel() {
        return responseLevel;
    }

    public String getResponseText() {
        return responseText;
    }

    public String getToken() {
        return token;
    }
}
