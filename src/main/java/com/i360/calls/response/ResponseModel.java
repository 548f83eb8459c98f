/*
 * Carries a level, a text, an authToken and a Surveys object; of these, only surveys can be
 * replaced, through its setter.
 */
package com.i360.calls.response;

import com.google.gson.Gson;
import com.i360.calls.models.Surveys;

public class ResponseModel {
    private int responseLevel;
    private String responseText;
    private String authToken;
    private Surveys surveys;

    public String getResponseText() {
        return responseText;
    }

    public String getAuthToken() {
        return authToken;
    }

    public int getResponseLevel() {
        return responseLevel;
    }

    public Surveys getSurveys() {
        return surveys;
    }

    public void setSurveys(Surveys surveys) {
        this.surveys = surveys;
    }

    /**
     * Any level other than 1 counts as valid, so the default 0 passes, and level 2 also returns
     * true.
     */
    public boolean isResponseValid() {
        return responseLevel != 1;
    }

    /**
     * A fresh Gson instance serialises every field, including authToken.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
