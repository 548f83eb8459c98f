// Stand-in for com.twilio.client.Twilio (the legacy Twilio Client Android SDK, not served here),
// only what the project's own com/twilio/client/impl/analytics/EventPublisher.java reads.
package com.twilio.client;

public class Twilio {

    /** When set, EventPublisher sends through the system's proxy for the host. */
    public static boolean useHttpProxy = false;
}
