package com.i360.calls.models;

import java.util.List;

/**
 * The answers picked for one question of one contact, kept on the device only.
 */
public class TempAnswer {
    long questionID;
    long contactID;
    List<Answer> answers;

    public long getQuestionID() {
        return questionID;
    }

    public void setQuestionID(long questionID) {
        this.questionID = questionID;
    }

    public long getContactID() {
        return contactID;
    }

    public void setContactID(long contactID) {
        this.contactID = contactID;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }
}
