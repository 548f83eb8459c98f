package com.bralabex.signala.transport;

import java.io.IOException;

/** Stand-in for the com.bralabex.signala SignalR client: carries one request of the hub protocol. */
public interface ITransport {
    /** POSTs a JSON body to url and returns the JSON reply; waits for it at most readTimeoutMs. */
    String Post(String url, String body, int readTimeoutMs) throws IOException;
}
