/*
 * Holds one action record, made of ids, counts, type, title and two timestamp strings, and turns
 * the start and most-recent timestamps into a month abbreviation and a two-digit day for display.
 */
package com.i360.calls.activities.menuactivities;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ActionModel {

    /**
     * Fields are package-private and plain, with no validation in the setters.
     */
    int volunteerId;
    int activistId;
    String dbName;
    int surveyId;
    String actionType;
    String startDate;
    String mostRecentDate;
    int totalAttempts;
    int totalCompletes;
    int orgId;

    String title;

    /**
     * The formatting fields are transient, so Java serialization and serializers that honour
     * transient skip them; the pattern has no zone, so parsing uses the device's default time
     * zone, the same zone the output formatters use.
     */
    transient String dateFormatString = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Overwritten on each date call, so these fields carry no state between calls.
     */
    transient SimpleDateFormat inputFormat;
    transient DateFormat targetFormatDay,targetFormatMonth;


    public int getVolunteerId() {
        return volunteerId;
    }

    public int getActivistId() {
        return activistId;
    }

    public String getDbName() {
        return dbName;
    }

    public int getSurveyId() {
        return surveyId;
    }

    public String getActionType() {
        return actionType;
    }

    /**
     * Returns {abbreviated month, two-digit day} in the device locale. For example,
     * "2021-03-07T14:05:00" gives {"Mar", "07"} in English. When the date is missing or on a
     * ParseException both entries are null. The formatters are rebuilt on every call.
     */
    public String[] getStartDate() {
        inputFormat = new SimpleDateFormat(dateFormatString, Locale.US);
        targetFormatMonth = new SimpleDateFormat("MMM", Locale.getDefault());
        targetFormatDay = new SimpleDateFormat("dd", Locale.getDefault());
        String sdfMonth = null,sdfDay=null;
        if (startDate == null)
            return new String[]{sdfMonth,sdfDay};
        try {
            // DateFormat.parse(String) reads from the start of the text and ignores anything after
            // a match, so trailing fractional seconds or a zone suffix are dropped rather than
            // failing.
            Date date = inputFormat.parse(startDate);
            sdfMonth = targetFormatMonth.format(date);
            sdfDay = targetFormatDay.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new String[]{sdfMonth,sdfDay};
    }

    /**
     * Formats mostRecentDate the same way as getStartDate, but without its null check; only
     * ParseException is caught, and on a parse failure both entries are null.
     */
    public String[] getMostRecentDate() {
        inputFormat = new SimpleDateFormat(dateFormatString, Locale.US);
        targetFormatMonth = new SimpleDateFormat("MMM", Locale.getDefault());
        targetFormatDay = new SimpleDateFormat("dd", Locale.getDefault());
        String sdfMonth = null,sdfDay=null;
        try {
            // For example, text with month field 11 and day field 05 gives "Nov" and "05" in an
            // English locale.
            Date date = inputFormat.parse(mostRecentDate);
            sdfMonth = targetFormatMonth.format(date);
            sdfDay = targetFormatDay.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new String[]{sdfMonth,sdfDay};
    }

    public int getTotalAttempts() {
        return totalAttempts;
    }

    public int getTotalCompletes() {
        return totalCompletes;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setVolunteerId(int volunteerId) {
        this.volunteerId = volunteerId;
    }

    public void setActivistId(int activistId) {
        this.activistId = activistId;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public void setSurveyId(int surveyId) {
        this.surveyId = surveyId;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setMostRecentDate(String mostRecentDate) {
        this.mostRecentDate = mostRecentDate;
    }

    public void setTotalAttempts(int totalAttempts) {
        this.totalAttempts = totalAttempts;
    }

    public void setTotalCompletes(int totalCompletes) {
        this.totalCompletes = totalCompletes;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
