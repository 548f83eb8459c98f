/*
 * Request body that holds only the username and has no getter.
 */
package com.i360.calls.models;

public class ForgotPasswordModel {
    String username;

    public void setUsername(String username) {
        this.username = username;
    }
}
