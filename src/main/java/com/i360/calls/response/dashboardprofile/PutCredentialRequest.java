/*
 * Write-only request body with a username, a password and a notify flag. The flag stays false
 * unless setNotify is called.
 */
package com.i360.calls.response.dashboardprofile;

public class PutCredentialRequest {
    String username;
    String password;
    boolean notify;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }
}
