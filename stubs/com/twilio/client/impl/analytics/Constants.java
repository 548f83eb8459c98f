// Stand-in for com.twilio.client.impl.analytics.Constants (the legacy Twilio Client Android SDK, not
// served here): the severity levels EventPublisher sends.
package com.twilio.client.impl.analytics;

public class Constants {

    public enum SeverityLevel { DEBUG, INFO, FATAL }
}
