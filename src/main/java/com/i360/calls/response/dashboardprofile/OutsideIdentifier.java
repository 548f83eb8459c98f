/*
 * Pairs an outside identifier string with an integer type code, both read through getters only.
 */
package com.i360.calls.response.dashboardprofile;

public class OutsideIdentifier {
    String outsideId;
    int outsideType;

    /***** GETTERS  *****/
    public String getOutsideId() {
        return outsideId;
    }

    public int getOutsideType() {
        return outsideType;
    }
    /***** GETTERS  *****/
}
