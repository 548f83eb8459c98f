/*
 * Carries one Question, null until set through setQ and read via getQ.
 */
package com.i360.calls.events;

import com.i360.calls.models.Question;

public class EventViewClick {
    Question q;

    public Question getQ() {
        return q;
    }

    public void setQ(Question q) {
        this.q = q;
    }
}
