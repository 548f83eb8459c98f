// Stand-in for com.twilio.client.impl.logging.Logger (the legacy Twilio Client Android SDK, not
// served here): writes to the Android log under the class's simple name.
package com.twilio.client.impl.logging;

import android.util.Log;

public class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> cls) {
        return new Logger(cls.getSimpleName());
    }

    public void d(String msg) {
        Log.d(tag, msg);
    }

    public void e(String msg) {
        Log.e(tag, msg);
    }
}
