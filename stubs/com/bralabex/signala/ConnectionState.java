package com.bralabex.signala;

/** Stand-in for the com.bralabex.signala SignalR client: the states of a hub connection. */
public enum ConnectionState {
    Disconnected, Connecting, Connected
}
