/*
 * Holds one history entry for a volunteer: a numeric type with its text, an unparsed date-time
 * string, a username and notes. The fields have no setters, so only code in this package assigns
 * them.
 */
package com.i360.calls.response.dashboardprofile;

public class HistoryModel {
    int volunteerId;
    int historyType;
    String historyTypeText;
    String historyDateTime;
    String username;
    String notes;

    /******** Getters  *******/
    public int getVolunteerId() {
        return volunteerId;
    }

    public int getHistoryType() {
        return historyType;
    }

    public String getHistoryTypeText() {
        return historyTypeText;
    }

    public String getHistoryDateTime() {
        return historyDateTime;
    }

    public String getUsername() {
        return username;
    }

    public String getNotes() {
        // Only the notes are null-guarded here, so callers get "" instead of null.
        return notes == null ? "" : notes;
    }
    /******** Getters  *******/
}
