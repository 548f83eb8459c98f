/*
 * Mutable data for one contact in a household: name parts, demographics, voting and survey flags,
 * a starting question, the contact's questions and two separate personalization collections.
 * getFullNameAndPrimary assembles a display name from the first and last names and marks primary
 * contacts with a star. The question list and the transient personalization list start empty and
 * grow through their add methods. The personalization array has only a getter and is never filled
 * by this class.
 */
package com.i360.calls.models;

import com.i360.calls.response.PersonalizationPayload;

import java.util.ArrayList;
import java.util.List;

public class HouseholdContact {

    long contactID;
    long primaryContact;
    String nameSuffix;
    String nameLast;
    String nameMiddle;
    String nameFirst;
    String extendedTargetHtml;
    String dob;
    String gender;
    String namePrefix;
    long age;
    long voted;
    long startingQuestionID;
    boolean tookSurvey;
    PersonalizationPayload[] contactPersonalizationList;
    /**
     * Starts as an empty list so addContactQuestion works at once; getContactQuestions returns
     * this live list, so changes callers make to it show up here.
     */
    List<Question> contactQuestions = new ArrayList<>();
    /**
     * Kept apart from contactPersonalizationList: adding here never touches the array, and
     * transient keeps it out of serializers that honor the modifier.
     */
    transient List<PersonalizationPayload> personalizations = new ArrayList<>();

    public String getNameSuffix() {
        return nameSuffix;
    }

    public void setNameSuffix(String nameSuffix) {
        this.nameSuffix = nameSuffix;
    }

    public String getNameLast() {
        return nameLast;
    }

    public void setNameLast(String nameLast) {
        this.nameLast = nameLast;
    }

    public String getNameMiddle() {
        return nameMiddle;
    }

    public void setNameMiddle(String nameMiddle) {
        this.nameMiddle = nameMiddle;
    }

    public String getNameFirst() {
        return nameFirst;
    }

    public void setNameFirst(String nameFirst) {
        this.nameFirst = nameFirst;
    }

    /**
     * Joins first and last names with a space and prefixes a star when primaryContact is exactly
     * 1; both names must be non-null, since a method is called on each. Example: first Ann, last
     * Lee, primary 1 gives the star, a space, then "Ann Lee". An empty first name gives a leading
     * space before the last name.
     */
    public String getFullNameAndPrimary(){
        StringBuilder result = new StringBuilder();
        if (!getNameFirst().equalsIgnoreCase(""))
            result.append(getNameFirst());
        if (!getNameLast().equalsIgnoreCase("")) {
            result.append(" ");
            result.append(getNameLast());
        }
        if (this.getPrimaryContact() == 1)
            result.insert(0, "\u2605 ");

        return result.toString();
    }

    public String getExtendedTargetHtml() {
        return extendedTargetHtml;
    }

    public void setExtendedTargetHtml(String extendedTargetHtml) {
        this.extendedTargetHtml = extendedTargetHtml;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getGender() {
        // A null gender comes back as an empty string, so callers can compare or display it
        // without a null check.
        return gender == null ? "" : gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNamePrefix() {
        return namePrefix;
    }

    public void setNamePrefix(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    public long getContactID() {
        return contactID;
    }

    public void setContactID(long contactID) {
        this.contactID = contactID;
    }

    public long getPrimaryContact() {
        return primaryContact;
    }

    public void setPrimaryContact(long primaryContact) {
        this.primaryContact = primaryContact;
    }

    public long getAge() {
        return age;
    }

    public void setAge(long age) {
        this.age = age;
    }

    public long getVoted() {
        return voted;
    }

    public void setVoted(long voted) {
        this.voted = voted;
    }

    public long getStartingQuestionID() {
        return startingQuestionID;
    }

    public void setStartingQuestionID(long startingQuestionID) {
        this.startingQuestionID = startingQuestionID;
    }

    public boolean getTookSurvey() {
        return tookSurvey;
    }

    public void setTookSurvey(boolean tookSurvey) {
        this.tookSurvey = tookSurvey;
    }

    public boolean isTookSurvey() {
        return tookSurvey;
    }

    public List<Question> getContactQuestions() {
        return contactQuestions;
    }

    /**
     * Stores the caller's list itself, so later addContactQuestion calls append to that same list.
     */
    public void setContactQuestions(List<Question> contactQuestions) {
        this.contactQuestions = contactQuestions;
    }

    public void addContactQuestion(Question contactQuestion) {
        contactQuestions.add(contactQuestion);
    }

    public List<PersonalizationPayload> getPersonalizations() { return personalizations; }
    public void addPersonalization(PersonalizationPayload contactPersonalization) { personalizations.add(contactPersonalization); }

    public PersonalizationPayload[] getContactPersonalizationList() {
        return contactPersonalizationList;
    }

}
