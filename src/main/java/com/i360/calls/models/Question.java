/*
 * Mutable survey question: text, id, answer limit, ordinal, available answers, a skip flag and a
 * separate display number. It is Serializable, so Answer must be Serializable too for a question
 * with answers to serialize.
 */
package com.i360.calls.models;

import java.io.Serializable;

public class Question implements Serializable {

    String text;
    long id;
    long maxAnswers;
    long ordinalNum;
    Answer[] availableAnswers;
    /**
     * Defaults to false, so a question is not skippable until something sets the flag.
     */
    boolean canSkip = false;

    /**
     * Independent of id and ordinalNum; nothing here derives it, and it holds whatever
     * setFakeQuestionNumber stored.
     */
    int fakeQuestionNumber;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMaxAnswers() {
        return maxAnswers;
    }

    public long getOrdinalNum() {
        return ordinalNum;
    }

    public Answer[] getAvailableAnswers() {
        return availableAnswers;
    }

    public boolean isCanSkip() {
        return canSkip;
    }

    public void setCanSkip(boolean canSkip) {
        this.canSkip = canSkip;
    }

    public void setAvailableAnswers(Answer[] availableAnswers) {
        this.availableAnswers = availableAnswers;
    }

    public int getFakeQuestionNumber() {
        return fakeQuestionNumber;
    }

    public void setFakeQuestionNumber(int fakeQuestionNumber) {
        this.fakeQuestionNumber = fakeQuestionNumber;
    }
}
