/*
 * Wraps a HouseholdContact array; setContacts keeps the caller's array rather than copying it.
 */
package com.i360.calls.models;

public class HouseholdContacts {
    HouseholdContact[] contacts;

    public HouseholdContact[] getContacts() {
        return contacts;
    }

    public void setContacts(HouseholdContact[] contacts) {
        this.contacts = contacts;
    }
}
