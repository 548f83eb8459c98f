/*
 * Read-only wrapper around one number string, null when never set.
 */
package com.i360.calls.response.dashboardprofile;

public class PhoneNumber {
    String number;

    public String getNumber() {
        return number;
    }
}
