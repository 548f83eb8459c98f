package com.bralabex.signala.transport;

import com.bralabex.signala.ConnectionState;

/** Stand-in for the com.bralabex.signala SignalR client: one state of a hub connection. */
public class StateBase {
    private final ConnectionState state;

    public StateBase(ConnectionState state) {
        this.state = state;
    }

    public ConnectionState getState() {
        return state;
    }
}
