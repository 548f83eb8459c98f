/*
 * One answer, Serializable so it can be written with Java serialization. Every field is a
 * primitive or a String, so nothing else needs to be serializable.
 */
package com.i360.calls.models;

import java.io.Serializable;

/**
 * One of a question's available answers. responseText and isAnswered are filled on the device.
 */
public class Answer implements Serializable {
    long id;
    String text;
    /**
     * This is a primitive long, so when no value is given it reads 0, never null.
     */
    long nextQuestionId;
    String answerType;
    String responseText;
    boolean isAnswered;

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public long getNextQuestionId() {
        return nextQuestionId;
    }

    public String getAnswerType() {
        return answerType;
    }

    public String getResponseText() {
        return responseText;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }

    public boolean isAnswered() {
        return isAnswered;
    }

    public void setIsAnswered(boolean isAnswered) {
        this.isAnswered = isAnswered;
    }
}
