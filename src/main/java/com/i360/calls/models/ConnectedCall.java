/*
 * Read-only record of one connected call: the same status, PIN and household fields as Agent plus
 * a connection type, all exposed through getters only.
 */
package com.i360.calls.models;

public class ConnectedCall {
    String statusText;
    String callStatus;
    String connectionStatus;
    String connectionType;
    String callPin;
    Household householdPD;

    public String getStatusText() { return statusText;  }

    public String getCallStatus() { return callStatus; }

    public String getConnectionStatus() { return connectionStatus; }

    public String getCallPin() { return callPin; }

    public Household getHouseholdPD() { return householdPD; }

    public String getConnectionType() { return connectionType; }
}
