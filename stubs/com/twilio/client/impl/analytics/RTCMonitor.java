// Stand-in for com.twilio.client.impl.analytics.RTCMonitor (the legacy Twilio Client Android SDK, not
// served here): EventPublisher.removeListener only names its Listener type.
package com.twilio.client.impl.analytics;

public class RTCMonitor {

    public interface Listener {
    }
}
