/*
 * Read-only holder of an agent's status texts, call PIN and household; with no setters, its
 * package-private fields are set only from inside the package or by reflection.
 */
package com.i360.calls.models;

public class Agent {
    String statusText;
    String callStatus;
    String connectionStatus;
    String callPin;
    Household householdPD;

    public String getCallStatus() { return callStatus; }

    public String getConnectionStatus() { return connectionStatus; }

    public Household getHouseholdPD() { return householdPD; }

    public String getStatusText() { return statusText;  }

    public String getCallPin() { return callPin; }

}
