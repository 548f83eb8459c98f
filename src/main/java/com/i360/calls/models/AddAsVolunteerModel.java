/*
 * Write-only holder of a volunteer's name, birth date, gender, work, phone, address and social
 * details. A caller sets the fields one by one, then the object is serialized whole, and every
 * field left unset stays null. All twenty fields are Strings, so any formatting of dates, phone
 * numbers or ids has to happen before the setters are called.
 */
package com.i360.calls.models;

/**
 * Body of the add-as-volunteer request; Gson leaves out fields that are null.
 */
public class AddAsVolunteerModel {
    /**
     * The fields are package-private and have no getters, so only code in this package can read
     * them back.
     */
    String state;
    String email;
    /**
     * This is a String here, while HouseholdContactToSend keeps contactID as a long, so moving the
     * id between the two needs a conversion.
     */
    String contactId;
    String firstName;
    String lastName;
    String dob;
    String occupation;
    String employer;
    String gender;
    String phone;
    String phoneType;
    String county;
    String zip;
    String city;
    String addressLine1;
    String addressLine2;
    String facebookPage;
    String twitterHandle;
    String suffix;
    String salutation;

    public void setState(String state) {
        this.state = state;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * The method is named setDOB but the field is dob, and with Gson's default field naming the
     * JSON key follows the field, not the method.
     */
    public void setDOB(String dob) {
        this.dob = dob;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public void setEmployer(String employer) {
        this.employer = employer;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public void setFacebookPage(String facebookPage) {
        this.facebookPage = facebookPage;
    }

    public void setTwitterHandle(String twitterHandle) {
        this.twitterHandle = twitterHandle;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }
}
