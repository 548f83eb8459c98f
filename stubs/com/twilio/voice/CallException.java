// Stand-in for com.twilio.voice.CallException (Twilio Voice Android SDK), which no registry serves
// here: a call error with its numeric code.
package com.twilio.voice;

public class CallException extends Exception {

    private final int errorCode;

    public CallException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
