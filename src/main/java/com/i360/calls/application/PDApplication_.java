/*
 * Application subclass that keeps a static reference to the running instance, fills the inherited
 * preferences, placeholder strings, event bus and REST client before the superclass starts, and
 * sends UI-facing calls to the main thread. Each override of a dialog, progress, alert or logout
 * method first checks whether the caller is on the main looper's thread. If it is, the inherited
 * method runs at once. Otherwise that same call is posted to the UI thread with no delay, so a
 * caller on a background thread returns before the UI work happens.
 */
package com.i360.calls.application;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;

import com.i360.calls.R;
import com.i360.calls.data.PDRestClient_;
import com.i360.calls.events.PDEventBus_;

import org.androidannotations.api.UiThreadExecutor;

public final class PDApplication_
    extends PDApplication
{

    /**
     * Null until onCreate runs; getInstance returns whatever is stored here, including an object
     * put in place by setForTesting.
     */
    private static PDApplication INSTANCE_;

    public static PDApplication getInstance() {
        return INSTANCE_;
    }

    public static void setForTesting(PDApplication application) {
        INSTANCE_ = application;
    }

    @Override
    public void onCreate() {
        // Assigned first, and init_ runs before super.onCreate, so the superclass's startup code
        // already sees a non-null instance and filled fields.
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
        Resources resources_ = this.getResources();
        // Preferences and REST client are new objects on each call, the bus comes from
        // PDEventBus_.getInstance_, and both placeholders are read from the string resources of
        // the current configuration.
        preferences = new PDPreferences_(this);
        first_name_placeholder = resources_.getString(R.string.first_name_placeholder);
        last_name_placeholder = resources_.getString(R.string.last_name_placeholder);
        bus = PDEventBus_.getInstance_(this);
        restClient = new PDRestClient_(this);
    }

    @Override
    public void showNoConnectivityDialog(final Context c) {
        // Comparing against the main looper's thread tells whether UI work may run directly; the
        // same test guards each method below.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showNoConnectivityDialog(c);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    // The qualified super call reaches the inherited implementation rather than
                    // this override, so the posted task does the work instead of dispatching
                    // again.
                    PDApplication_.super.showNoConnectivityDialog(c);
                }

            }, 0L);
        }
    }

    @Override
    public void startProgress(final Context c) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startProgress(c);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PDApplication_.super.startProgress(c);
                }

            }, 0L);
        }
    }

    @Override
    public void stopProgress() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.stopProgress();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PDApplication_.super.stopProgress();
                }

            }, 0L);
        }
    }

    @Override
    public void showAlertMessage(final Context context, final String title, final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showAlertMessage(context, title, message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PDApplication_.super.showAlertMessage(context, title, message);
                }

            }, 0L);
        }
    }

    @Override
    public void dismissAlert() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.dismissAlert();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PDApplication_.super.dismissAlert();
                }

            }, 0L);
        }
    }

    @Override
    public void bindLogout(final Context c) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.bindLogout(c);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PDApplication_.super.bindLogout(c);
                }

            }, 0L);
        }
    }

    @Override
    public void showAutoDismissMessage(final Context c, final String msg) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showAutoDismissMessage(c, msg);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PDApplication_.super.showAutoDismissMessage(c, msg);
                }

            }, 0L);
        }
    }

}
