package com.bralabex.signala.hubs;

import org.json.JSONArray;

/** Stand-in for the com.bralabex.signala SignalR client: receives the arguments of a pushed message, on the main thread. */
public abstract class HubOnDataCallback {
    public abstract void OnReceived(JSONArray args);
}
