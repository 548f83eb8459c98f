/*
 * Mutable batch of answers for one survey, with a flag for waiting between calls. setResponses and
 * getResponses pass the same array reference, so changes to it are shared with the caller.
 */
package com.i360.calls.models;

public class RecordResponse {
    String surveyId;
    boolean waitBetweenCalls;
    RecordAnswer[] responses;

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public boolean isWaitBetweenCalls() {
        return waitBetweenCalls;
    }

    public void setWaitBetweenCalls(boolean waitBetweenCalls) {
        this.waitBetweenCalls = waitBetweenCalls;
    }

    public RecordAnswer[] getResponses() {
        return responses;
    }

    public void setResponses(RecordAnswer[] responses) {
        this.responses = responses;
    }
}
