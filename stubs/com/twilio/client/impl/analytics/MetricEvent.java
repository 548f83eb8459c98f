// Stand-in for com.twilio.client.impl.analytics.MetricEvent (the legacy Twilio Client Android SDK, not
// served here): a group of metric samples that EventPublisher posts as JSON.
package com.twilio.client.impl.analytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetricEvent {

    private final Builder b;

    private MetricEvent(Builder b) {
        this.b = b;
    }

    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject()
                .put("product_name", b.productName)
                .put("name", b.eventName)
                .put("group", b.groupName)
                .put("level", b.level.name())
                .put("payload_type", b.payLoadType)
                .put("payload", b.payLoad)
                .put("timestamp", System.currentTimeMillis());
    }

    public static class Builder {
        private String productName, eventName, groupName, payLoadType;
        private Constants.SeverityLevel level;
        private JSONArray payLoad;

        public Builder productName(String productName) { this.productName = productName; return this; }

        public Builder eventName(String eventName) { this.eventName = eventName; return this; }

        public Builder groupName(String groupName) { this.groupName = groupName; return this; }

        public Builder level(Constants.SeverityLevel level) { this.level = level; return this; }

        public Builder payLoadType(String payLoadType) { this.payLoadType = payLoadType; return this; }

        public Builder payLoad(JSONArray payLoad) { this.payLoad = payLoad; return this; }

        public MetricEvent build() {
            return new MetricEvent(this);
        }
    }
}
