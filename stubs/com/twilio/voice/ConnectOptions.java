// Stand-in for com.twilio.voice.ConnectOptions (Twilio Voice Android SDK), which no registry serves
// here: the access token and the parameters of an outgoing call.
package com.twilio.voice;

import java.util.Map;

public class ConnectOptions {

    final String accessToken;
    final Map<String, String> params;

    private ConnectOptions(Builder builder) {
        accessToken = builder.accessToken;
        params = builder.params;
    }

    public static class Builder {
        private final String accessToken;
        private Map<String, String> params;

        public Builder(String accessToken) {
            this.accessToken = accessToken;
        }

        public Builder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public ConnectOptions build() {
            return new ConnectOptions(this);
        }
    }
}
