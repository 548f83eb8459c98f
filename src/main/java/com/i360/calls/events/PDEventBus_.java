/*
 * Lazily creates one process-wide PDEventBus_ on the first call and returns that same instance on
 * every later call, whatever context is passed.
 */
package com.i360.calls.events;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PDEventBus_
        extends PDEventBus {

    private static PDEventBus_ instance_;
    private Context context_;

    private PDEventBus_(Context context) {
        context_ = context;
    }

    public static PDEventBus_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is cleared while the bus is built and restored
            // afterwards, so its construction never registers with a notifier active at the call
            // site.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept instead of the caller's context, so the singleton
            // does not hold on to an Activity.
            instance_ = new PDEventBus_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
