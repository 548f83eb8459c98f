package com.bralabex.signala.hubs;

import java.util.Collection;

/** Stand-in for the com.bralabex.signala SignalR client: one hub reached over a HubConnection. */
public interface IHubProxy {
    /** Subscribes to a message the server pushes; names match case-insensitively. */
    void On(String eventName, HubOnDataCallback callback);

    /** Calls a hub method with positional arguments. */
    void Invoke(String method, Collection<?> args, HubInvokeCallback callback);
}
