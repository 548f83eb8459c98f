/*
 * Gathers one volunteer's contact record: ids and status, name and birth details, address with
 * county and FIPS codes, three android.location.Location values, work and social fields, phone
 * numbers, credentials, tags, notes, history and links. String getters turn null into "". Ints,
 * arrays and nested objects come back as stored, and the nested objects and arrays may be null.
 * Setters store whatever they are given, null included, and the string getters apply the null
 * guard on read. History, notes and tags have getters but no setters, so only code in this package
 * assigns them.
 */
package com.i360.calls.response.dashboardprofile;

import android.location.Location;

public class VolunteerContactDetails {
    int contactId;
    int uid;
    String email;
    int volunteerId;
    /**
     * Read by isDeleted() and written by setDeleted(). The setter's parameter has a different
     * name, so the assignment needs no this. prefix.
     */
    boolean isDeleted;
    int status;
    String coordinatorUserName;
    int organizationId;
    /**
     * Kept by reference. The getter and setter pass the same array in and out without copying.
     */
    OutsideIdentifier[] outsideIdentifiers;


    /**
     * Personal details. Each one has a getter that returns "" when the field is null.
     */
    String registeredState;
    String salutation;
    String firstName;
    String middleName;
    String lastName;
    String suffix;
    String dateOfBirth;
    String gender;


    String email2;

    /**
     * zip and zipLast4 are separate strings, and no getter here joins them.
     */
    String address1;
    String address2;
    String city;
    String state;
    String zip;
    String zipLast4;
    String fips;
    String countyName;
    /**
     * Unassigned ints read as 0, so a 0 here cannot be told apart from a value that was never set.
     */
    int locationId;
    int locationType;
    /**
     * No null guard applies to these three. gettLocation, getnLocation and getpLocation return
     * them as stored, null included.
     */
    Location tLocation;
    Location nLocation;
    Location pLocation;

    String employer;
    String occupation;
    String twitterHandle;
    String facebookPage;

    /**
     * Whole PhoneNumber objects, returned as stored and possibly null.
     */
    PhoneNumber phoneNumber1;
    PhoneNumber phoneNumber2;
    PhoneNumber phoneNumber3;

    /**
     * Nested CredentialResponse. Its masked getter needs a non-null password inside.
     */
    CredentialResponse credentials;
    TagModel[] tags;

    Link[] links;
    String dateAdded;
    String dateChanged;


    /**
     * This field shares its name with the NoteModel class. getNoteModel writes the class's full
     * package name for its return type.
     */
    NoteModel[] NoteModel;
    HistoryModel[] history;

    /********** Getters    **********/
    public HistoryModel[] getHistory() {
        // Returns the array as stored, or null if nothing assigned it.
        return history;
    }

    public com.i360.calls.response.dashboardprofile.NoteModel[] getNoteModel() {
        return NoteModel;
    }

    public CredentialResponse getCredentials() {
        return credentials;
    }

    public int getContactId() {
        return contactId;
    }

    public int getUid() {
        return uid;
    }

    public String getEmail() {
        // A missing email reads as "", so callers cannot tell an absent email from a blank one.
        return email == null ? "" : email;
    }

    public int getVolunteerId() {
        return volunteerId;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public TagModel[] getTags() {
        // No setter exists for tags. The array comes back as stored and may be null.
        return tags;
    }

    public int getStatus() {
        return status;
    }

    public String getCoordinatorUserName() {
        return coordinatorUserName == null ? "" : coordinatorUserName;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public OutsideIdentifier[] getOutsideIdentifiers() {
        return outsideIdentifiers;
    }

    public String getRegisteredState() {
        return registeredState == null ? "" : registeredState;
    }

    public String getSalutation() {
        return salutation == null ? "" : salutation;
    }

    public String getFirstName() {
        return firstName == null ? "" : firstName;
    }

    public String getMiddleName() {
        return middleName == null ? "" : middleName;
    }

    public String getLastName() {
        return lastName == null ? "" : lastName;
    }

    public String getSuffix() {
        return suffix == null ? "" : suffix;
    }

    public String getDateOfBirth() {
        return dateOfBirth == null ? "" : dateOfBirth;
    }

    public String getGender() {
        return gender == null ? "" : gender;
    }

    public String getEmail2() {
        return email2 == null ? "" : email2;
    }

    public String getAddress1() {
        return address1 == null ? "" : address1;
    }

    public String getAddress2() {
        return address2 == null ? "" : address2;
    }

    public String getCity() {
        return city == null ? "" : city;
    }

    public String getState() {
        return state == null ? "" : state;
    }

    public String getZip() {
        return zip == null ? "" : zip;
    }

    public String getZipLast4() {
        return zipLast4 == null ? "" : zipLast4;
    }

    public String getFips() {
        return fips == null ? "" : fips;
    }

    public String getCountyName() {
        return countyName == null ? "" : countyName;
    }

    public int getLocationId() {
        return locationId;
    }

    public int getLocationType() {
        return locationType;
    }

    /**
     * Getter names keep the field's lowercase single-letter prefix, giving gettLocation,
     * getnLocation and getpLocation.
     */
    public Location gettLocation() {
        return tLocation;
    }

    public Location getnLocation() {
        return nLocation;
    }

    public Location getpLocation() {
        return pLocation;
    }

    public String getEmployer() {
        return employer == null ? "" : employer;
    }

    public String getOccupation() {
        return occupation == null ? "" : occupation;
    }

    public String getTwitterHandle() {
        return twitterHandle == null ? "" : twitterHandle;
    }

    public String getFacebookPage() {
        return facebookPage == null ? "" : facebookPage;
    }

    public String getDateAdded() {
        // Dates stay as plain strings. Nothing here parses them or checks their format.
        return dateAdded == null ? "" : dateAdded;
    }

    public String getDateChanged() {
        return dateChanged == null ? "" : dateChanged;
    }

    public PhoneNumber getPhoneNumber1() {
        return phoneNumber1;
    }

    public PhoneNumber getPhoneNumber2() {
        return phoneNumber2;
    }

    public PhoneNumber getPhoneNumber3() {
        return phoneNumber3;
    }

    public Link[] getLinks() {
        // Returns the stored array, the same reference that setLinks put in.
        return links;
    }
    /********** /Getters    **********/

    /********** Setters    **********/
    public void setCredentials(CredentialResponse credentials) {
        // Setters store values unchanged, with no checks. A null string stored by any setter reads
        // back as "" through its getter.
        this.credentials = credentials;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setVolunteerId(int volunteerId) {
        this.volunteerId = volunteerId;
    }

    public void setDeleted(boolean deleted) {
        // Writes the isDeleted field that the is-prefixed getter reads.
        isDeleted = deleted;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCoordinatorUserName(String coordinatorUserName) {
        this.coordinatorUserName = coordinatorUserName;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    public void setOutsideIdentifiers(OutsideIdentifier[] outsideIdentifiers) {
        this.outsideIdentifiers = outsideIdentifiers;
    }

    public void setRegisteredState(String registeredState) {
        this.registeredState = registeredState;
    }

    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setEmail2(String email2) {
        this.email2 = email2;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setZipLast4(String zipLast4) {
        this.zipLast4 = zipLast4;
    }

    public void setFips(String fips) {
        this.fips = fips;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public void settLocation(Location tLocation) {
        // Stores the Location reference itself, so later changes to that object show through
        // gettLocation.
        this.tLocation = tLocation;
    }

    public void setnLocation(Location nLocation) {
        this.nLocation = nLocation;
    }

    public void setpLocation(Location pLocation) {
        this.pLocation = pLocation;
    }

    public void setEmployer(String employer) {
        this.employer = employer;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public void setTwitterHandle(String twitterHandle) {
        this.twitterHandle = twitterHandle;
    }

    public void setFacebookPage(String facebookPage) {
        this.facebookPage = facebookPage;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setDateChanged(String dateChanged) {
        this.dateChanged = dateChanged;
    }

    public void setPhoneNumber1(PhoneNumber phoneNumber1) {
        // Replaces the PhoneNumber reference outright. Passing null clears it, and getPhoneNumber1
        // then returns null.
        this.phoneNumber1 = phoneNumber1;
    }

    public void setPhoneNumber2(PhoneNumber phoneNumber2) {
        this.phoneNumber2 = phoneNumber2;
    }

    public void setPhoneNumber3(PhoneNumber phoneNumber3) {
        this.phoneNumber3 = phoneNumber3;
    }

    public void setLinks(Link[] links) {
        // Stores the caller's array reference, so later edits to that array are visible through
        // getLinks.
        this.links = links;
    }
    /********** /Setters    **********/
}
