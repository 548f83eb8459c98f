package com.bralabex.signala.hubs;

/** Stand-in for the com.bralabex.signala SignalR client: the outcome of a hub method call, on the main thread. */
public abstract class HubInvokeCallback {
    /** succeeded is false when the hub answered with an error; response is the result or the error text. */
    public abstract void OnResult(boolean succeeded, String response);

    /** The call could not be made (no connection, I/O failure). */
    public abstract void OnError(Exception ex);
}
