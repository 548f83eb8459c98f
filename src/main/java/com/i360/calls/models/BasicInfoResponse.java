/*
 * Read-only response wrapper: an int status type and level, a response text, and a
 * BasicInfoPayload carrying first and last names.
 */
package com.i360.calls.models;

public class BasicInfoResponse {
    int ResponseStatusType;
    int responseLevel;
    String responseText;
    BasicInfoPayload Payload;

    public int getResponseStatusType() { return ResponseStatusType; }

    public int getResponseLevel() { return responseLevel; }

    public String getResponseText() { return responseText; }

    public BasicInfoPayload getPayload() {
        return Payload;
    }

}
