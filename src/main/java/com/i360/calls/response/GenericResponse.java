/*
 * Minimal response with an integer level, which explicitly starts at 0, and a text message.
 */
package com.i360.calls.response;

public class GenericResponse {
    private int responseLevel = 0;
    private String responseText;

    public String getResponseText() {
        return responseText;
    }

    public int getResponseLevel() {
        return responseLevel;
    }
}
