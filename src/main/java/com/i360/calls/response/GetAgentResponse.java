/*
 * Carries the response text, a boxed Long level and an Agent object. The level can be null, so
 * callers that unbox it must check first.
 */
package com.i360.calls.response;

import com.i360.calls.models.Agent;

public class GetAgentResponse {
    String responseText;
    Long responseLevel;
    Agent agent;

    public String getResponseText() {
        return responseText;
    }

    public Long getResponseLevel() {
        return responseLevel;
    }

    public Agent getAgent() {
        return agent;
    }
}
