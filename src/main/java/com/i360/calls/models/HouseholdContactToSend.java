/*
 * Mutable holder of one contact's name, birth date, gender, address, phone, email, work and social
 * details. Each field has a plain getter and setter that store and return values unchanged.
 * Nothing is checked or normalised, so empty or null values pass through as given, and contactID
 * reads 0 until it is set.
 */
package com.i360.calls.models;

/**
 * A contact as edited for adding as a volunteer: HouseholdContact's name fields plus the address
 * and contact details the volunteer request sends.
 */
public class HouseholdContactToSend {

    /**
     * This is a long here, whereas AddAsVolunteerModel keeps contactId as a String, so moving the
     * id between the two needs a conversion such as String.valueOf.
     */
    long contactID;
    /**
     * AddAsVolunteerModel names its name fields firstName, lastName, suffix and salutation, so
     * none of namePrefix, nameFirst, nameLast or nameSuffix shares a name with a field there.
     */
    String namePrefix;
    String nameFirst;
    String nameLast;
    String nameSuffix;
    /**
     * Held as free text with no parsing, so any date format given is kept as it is.
     */
    String dob;
    String gender;
    String addressLine1;
    String addressLine2;
    String city;
    String state;
    String zip;
    String county;
    String phone;
    String phoneType;
    String email;
    String occupation;
    String employer;
    /**
     * facebook and twitter differ from AddAsVolunteerModel's facebookPage and twitterHandle, so a
     * field-by-field copy cannot rely on matching names.
     */
    String facebook;
    String twitter;

    public long getContactID() {
        return contactID;
    }

    /**
     * Any long is accepted here, including 0 and negative values, and nothing ties it to a known
     * contact.
     */
    public void setContactID(long contactID) {
        this.contactID = contactID;
    }

    public String getNamePrefix() {
        return namePrefix;
    }

    public void setNamePrefix(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    public String getNameFirst() {
        return nameFirst;
    }

    public void setNameFirst(String nameFirst) {
        this.nameFirst = nameFirst;
    }

    public String getNameLast() {
        return nameLast;
    }

    public void setNameLast(String nameLast) {
        this.nameLast = nameLast;
    }

    public String getNameSuffix() {
        return nameSuffix;
    }

    public void setNameSuffix(String nameSuffix) {
        this.nameSuffix = nameSuffix;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getEmployer() {
        return employer;
    }

    public void setEmployer(String employer) {
        this.employer = employer;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }
}
