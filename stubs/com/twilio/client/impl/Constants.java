// Stand-in for com.twilio.client.impl.Constants (the legacy Twilio Client Android SDK, not served
// here): the default analytics hosts that EventPublisher's two-argument constructor uses. They are
// settings, empty until the app sets them.
package com.twilio.client.impl;

public class Constants {

    public static String kibanaMetricsHostUrl;
    public static String kibanaEventGatewayHostUrl;

    public static String getKeyKibanaMetricsHostUrl() {
        return kibanaMetricsHostUrl;
    }

    public static String getKeyKibanaEventGatewayHostUrl() {
        return kibanaEventGatewayHostUrl;
    }
}
