/*
 * Holds a logging level name as text and a logging flag that defaults to false.
 */
package com.i360.calls.response;

public class LoggerConfigResponse {
    String level;
    boolean loggingEnabled;

    public String getLevel() {
        return level;
    }

    public boolean getloggingEnabled() {
        return loggingEnabled;
    }
}
