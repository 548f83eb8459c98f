/*
 * Holds one volunteer's action summary: identifiers, a client database name, an action date and
 * ten per-action counters. The counters are stored as ints but returned as decimal strings, while
 * the identifiers stay numeric. There are no setters or constructor arguments, so the numbers
 * default to 0 and the strings to null until something sets them.
 */
package com.i360.calls.activities.menuactivities;

public class SummaryModel {
    int volunteerId;
    int activistId;
    String clientDb;
    int orgId;
    String actionDate;
    int petitionsSigned, electedOfficialsEmailed, electedOfficialsCalled,
            tookSurveys, shareAndRecruit, joinedCustomActions, walksAttempts,
            walksCompletes, callsAttempts, callsCompletes;

    public int getVolunteerId() { return volunteerId; }

    public int getActivistId() { return activistId; }

    public String getClientDb() { return clientDb; }

    public String getActionDate() { return actionDate; }

    /**
     * String concatenation gives the decimal form, so 5 becomes "5" and an unset counter returns
     * "0", never null.
     */
    public String getPetitionsSigned() { return petitionsSigned + ""; }

    public String getElectedOfficialsEmailed() { return electedOfficialsEmailed + ""; }

    public String getElectedOfficialsCalled() { return electedOfficialsCalled + ""; }

    public String getTookSurveys() { return tookSurveys + ""; }

    public String getShareAndRecruit() { return shareAndRecruit + ""; }

    public String getJoinedCustomActions() { return joinedCustomActions + ""; }

    public String getWalksAttempts() { return walksAttempts + ""; }

    public String getWalksCompletes() { return walksCompletes + ""; }

    public String getCallsAttempts() { return callsAttempts + ""; }

    public String getCallsCompletes() { return callsCompletes + ""; }

    public int getOrgId() { return orgId; }
}
