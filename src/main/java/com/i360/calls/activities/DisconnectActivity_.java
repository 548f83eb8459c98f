/*
 * Fills in what the parent's annotations ask for: it sets the injected fields, binds the spinner
 * view and the OK click, and sends the thread-annotated methods to the right thread. The call
 * order is fixed: onCreate runs init_, which fills the fields and calls onAfterInject before the
 * platform onCreate. setContentView then fires onViewChanged, which binds the views and finally
 * calls onAfterViews. Intent builders start this activity from a context or a support fragment.
 */
package com.i360.calls.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.i360.calls.R;
import com.i360.calls.application.PDApplication_;
import com.i360.calls.application.PDPreferences_;
import com.i360.calls.data.PDRestClient_;
import com.i360.calls.data.PDRestErrorHandler_;
import com.i360.calls.events.PDEventBus_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DisconnectActivity_ extends DisconnectActivity
        implements HasViews, OnViewChangedListener {

    /**
     * One notifier per instance, which fires this activity's onViewChanged whenever a content view
     * is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this instance's notifier current lets the listener registration inside init_
        // attach to it; the previous notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires onViewChanged, so onAfterViews always runs after the
        // injection done above.
        setContentView(R.layout.activity_disconnect);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever view type the caller assigns the result to.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        // All fields are filled before onAfterInject is called at the end, since that method uses
        // the bus, the rest client and the error handler.
        preferences = new PDPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app_name = resources_.getString(R.string.app_name);
        app = PDApplication_.getInstance();
        restClientErrorHandler = PDRestErrorHandler_.getInstance_(this);
        bus = PDEventBus_.getInstance_(this);
        restClient = new PDRestClient_(this);
        onAfterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so each call binds the views again and runs
        // onAfterViews again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The click listener is attached only when the layout has the OK button.
        loadingImage = (ImageView) hasViews.internalFindViewById(R.id.ivIcon);
        View view_btnDisconnectOK = hasViews.internalFindViewById(R.id.btnDisconnectOK);
        if (view_btnDisconnectOK != null) {
            view_btnDisconnectOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DisconnectActivity_.this.clickOK();
                }
            });
        }
        // Called last, so the parent sees the bound views and the click handler already in place.
        onAfterViews();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DisconnectActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity supplies the context, and the fragment is kept so that a
            // result goes back to it.
            super(fragment.getActivity(), DisconnectActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment starts it first; otherwise an Activity context starts it with the request
            // code and options, and any other context starts it plainly, without a request code.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

    @Override
    void positiveResponseSuccess() {
        // On the main thread the parent body runs inline; from any other thread it is posted to
        // the main thread with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.positiveResponseSuccess();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    DisconnectActivity_.super.positiveResponseSuccess();
                }
            }, 0L);
        }
    }

    @Override
    void recordResponseFail(String message) {
        // Same thread check as positiveResponseSuccess, with the message captured in the posted
        // task.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.recordResponseFail(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    DisconnectActivity_.super.recordResponseFail(message);
                }
            }, 0L);
        }
    }

    @Override
    void recordPositiveResponse() {
        // Each call queues the parent body on the background executor, and any Throwable it throws
        // is handed to the default uncaught-exception handler instead of ending silently on the
        // worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DisconnectActivity_.super.recordPositiveResponse();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
