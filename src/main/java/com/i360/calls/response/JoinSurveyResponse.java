/*
 * Private, getter-only fields for a Long level, the response text and a redirect URL; the level is
 * boxed and can be null.
 */
package com.i360.calls.response;

public class JoinSurveyResponse {
    private Long responseLevel;
    private String responseText;
    private String redirectURL;

    public Long getResponseLevel() {
        return responseLevel;
    }

    public String getResponseText() {
        return responseText;
    }

    public String getRedirectURL() {
        return redirectURL;
    }
}
