/*
 * Response holding a level, a text and the survey rows. surveys stays null and responseLevel stays
 * 0 when they are never filled.
 */
package com.i360.calls.response;

import com.i360.calls.models.Survey;

public class GetSurveyResponse {
    int responseLevel;
    String responseText;
    Survey[] surveys;

    public int getResponseLevel() {
        return responseLevel;
    }

    public String getResponseText() {
        return responseText;
    }

    public Survey[] getSurveys() {
        return surveys;
    }
}
