// Stand-in for com.twilio.client.impl.net.HttpHelper (the legacy Twilio Client Android SDK, not
// served here): hands out an Apache HttpClient (httpclient 4.5, from pom.xml).
package com.twilio.client.impl.net;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpHelper {

    public static HttpClient getDefaultHttpClient() {
        return new DefaultHttpClient();
    }
}
