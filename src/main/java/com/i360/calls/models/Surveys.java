/*
 * Wraps a Survey array; the accessors are named ListSurveys but read and write the field surveys.
 */
package com.i360.calls.models;

public class Surveys {
    Survey[] surveys;

    public Survey[] getListSurveys() {
        return surveys;
    }

    public void setListSurveys(Survey[] listSurveys) {
        this.surveys = listSurveys;
    }
}
