package com.i360.calls.models;

/**
 * One row of the survey list; the full survey is SurveyFull.
 */
public class Survey {
    long id;
    String name;
    String description;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
