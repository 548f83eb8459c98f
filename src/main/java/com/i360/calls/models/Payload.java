/*
 * Mutable event message with an id, a message key, message text and a parameters collection.
 * ParametersCollection is typed Object, so code reading it must check or cast its runtime type
 * before use.
 */
package com.i360.calls.models;

public class Payload {
    int EventId;
    String MessageKey;
    String Message;
    Object ParametersCollection;

    public int getEventId() {
        return EventId;
    }

    public void setEventId(int eventId) {
        EventId = eventId;
    }

    public String getMessageKey() {
        return MessageKey;
    }

    public void setMessageKey(String messageKey) {
        MessageKey = messageKey;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public Object getParametersCollection() {
        return ParametersCollection;
    }

    public void setParametersCollection(Object parametersCollection) {
        ParametersCollection = parametersCollection;
    }
}
