/*
 * Private, getter-only fields for a primitive long level, so it reads 0 rather than null when
 * unset, plus the response text and a redirect URL.
 */
package com.i360.calls.response;

public class RecordResponsesResponse {
    private long responseLevel;
    private String responseText;
    private String redirectURL;

    public long getResponseLevel() {
        return responseLevel;
    }

    public String getResponseText() {
        return responseText;
    }

    public String getRedirectURL() {
        return redirectURL;
    }
}
