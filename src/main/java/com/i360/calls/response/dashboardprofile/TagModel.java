/*
 * Holds one tag applied to a volunteer: the tag id, category, tag text and notes. Unlike the
 * history model, notes come back raw and may be null.
 */
package com.i360.calls.response.dashboardprofile;

public class TagModel {
    int tagId;
    String category;
    String tag;
    int volunteerId;
    String notes;

    /****** Getters  *******/
    public String getCategory() {
        return category;
    }

    public String getTag() {
        return tag;
    }

    public int getTagId() {
        return tagId;
    }

    public int getVolunteerId() {
        return volunteerId;
    }

    public String getNotes() {
        return notes;
    }
    /****** Getters  *******/
}
