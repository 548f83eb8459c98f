// Stand-in for com.twilio.client.impl.analytics.ErrorInfo (the legacy Twilio Client Android SDK, not
// served here): the status code and message EventPublisher passes to its listeners.
package com.twilio.client.impl.analytics;

public class ErrorInfo {

    public final int errorCode;
    public final String message;

    public ErrorInfo(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }
}
