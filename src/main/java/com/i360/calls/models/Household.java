/*
 * Read-only household record: its phone, address, a heading and its contacts. Each field is null,
 * or 0 for householdID, when never filled.
 */
package com.i360.calls.models;

public class Household {
    long householdID;
    String phone;
    String addressLine1;
    String addressLine2;
    String city;
    String state;
    String zip;
    String surveyScreenHeading;
    HouseholdContact[] householdContactsPD;

    public String getPhone() {
        return phone;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getSurveyScreenHeading() {
        return surveyScreenHeading;
    }

    /**
     * Returns the array itself, so changes a caller makes to its elements show up in this
     * Household.
     */
    public HouseholdContact[] getHouseholdContactsPD() {
        return householdContactsPD;
    }
}
