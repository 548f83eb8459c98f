/*
 * Read-only first and last name pair, exposed through getters only.
 */
package com.i360.calls.models;

public class BasicInfoPayload {
    String FirstName;
    String LastName;

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }
}
