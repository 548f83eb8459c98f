/*
 * Mutable record of one answer: answer id, contact id and free answer data as strings, plus the
 * question id as a long. contactID is a String here while HouseholdContact keeps it as a long, so
 * callers convert between them.
 */
package com.i360.calls.models;

public class RecordAnswer {
    String answerID;
    String contactID;
    String answerData;
    long questionID;

    public String getAnswerID() {
        return answerID;
    }

    public void setAnswerID(String answerID) {
        this.answerID = answerID;
    }

    public String getContactID() {
        return contactID;
    }

    public void setContactID(String contactID) {
        this.contactID = contactID;
    }

    public String getAnswerData() {
        return answerData;
    }

    public void setAnswerData(String answerData) {
        this.answerData = answerData;
    }

    public long getQuestionID() {
        return questionID;
    }

    public void setQuestionID(long questionID) {
        this.questionID = questionID;
    }

}
