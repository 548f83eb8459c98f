/*
 * Callback contract with a single method, called when a disconnection is requested.
 */
package com.i360.calls.listeners;

public interface OnDisconnectionRequestedListener {
    void DisconnectionRequested();
}
