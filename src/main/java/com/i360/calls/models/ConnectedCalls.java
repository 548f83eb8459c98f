/*
 * Wraps a ConnectedCall array; setCalls keeps the caller's array, not a copy.
 */
package com.i360.calls.models;

public class ConnectedCalls {
    ConnectedCall[] calls;

    public ConnectedCall[] getCalls() {
        return calls;
    }

    public void setCalls(ConnectedCall[] calls) {
        this.calls = calls;
    }
}
