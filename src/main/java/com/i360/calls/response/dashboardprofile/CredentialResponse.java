/*
 * Carries a username and password, plus a masked form of the password.
 */
package com.i360.calls.response.dashboardprofile;

public class CredentialResponse {
    String username;
    String password;

    /***** GETTERS  *****/
    public String getPassword() {
        return password;
    }

    public String getPasswordMasked() {
        // The regex . replaces each character other than a line break, so "abc1" becomes "****";
        // the password must be non-null here.
        return password.replaceAll(".","*");
    }

    public String getUsername() {
        return username;
    }
    /***** GETTERS  *****/
}
