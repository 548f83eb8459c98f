/*
 * Subclass of MobileCallConnected that fills its dependencies, binds its views and sets the thread
 * for several callbacks around the parent's lifecycle. In onCreate it installs its own
 * OnViewChangedNotifier, injects fields and calls onAfterInject, then restores the previous
 * notifier and sets the layout. Each setContentView overload then triggers onViewChanged, which
 * binds view fields, attaches click listeners and calls onAfterViews. Several overrides move the
 * parent's UI work onto the main thread, and recordNegativeResponse runs on a background thread.
 * The nested builder makes intents that start this activity from a Context or a Fragment.
 */
package com.i360.calls.activities.mobilecalls;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.i360.calls.R;
import com.i360.calls.application.PDApplication_;
import com.i360.calls.application.PDPreferences_;
import com.i360.calls.data.PDRestClient_;
import com.i360.calls.data.PDRestErrorHandler_;
import com.i360.calls.events.PDEventBus_;
import com.i360.calls.models.Answer;
import com.mindorks.placeholderview.PlaceHolderView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MobileCallConnected_
        extends MobileCallConnected
        implements HasViews, OnViewChangedListener {

    /**
     * Receives the listener registered in init_, because onCreate makes it the current notifier
     * first; setContentView tells it that views have changed.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the static current one so registerOnViewChangedListener
        // in init_ adds to it; the previous notifier is kept so it can be put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so preferences, app, restClient, bus and the error
        // handler are already set when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back stops later registrations elsewhere from landing on
        // this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after injection, and the override below then calls onViewChanged,
        // so views are bound after dependencies exist.
        setContentView(R.layout.activity_mobilecall_connectedtocaller_container);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type must match the view with that id, or a
        // ClassCastException is thrown at the assignment.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new PDPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = PDApplication_.getInstance();
        this.restClientErrorHandler = PDRestErrorHandler_.getInstance_(this);
        this.bus = PDEventBus_.getInstance_(this);
        this.restClient = new PDRestClient_(this);
        // Called last so the parent's hook sees every injected field already assigned.
        onAfterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the layout is attached lets onViewChanged find the views; all three
        // overloads do this, so any way of setting content binds them.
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

    /**
     * Returns a builder whose intent targets MobileCallConnected_, started from the given context.
     */
    public static MobileCallConnected_.IntentBuilder_
    intent(
            Context context
    ) {
        return new MobileCallConnected_.IntentBuilder_(context);
    }

    public static MobileCallConnected_.IntentBuilder_
    intent(
            Fragment fragment
    ) {
        return new MobileCallConnected_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields whatever view has that id in the current layout, or null if none has
        // it; the fields are assigned as found.
        svTopContainer_mobileCallConnected = (ScrollView) hasViews.internalFindViewById(R.id.svTopContainer_mobileCallConnected);
        tvScriptIntro = (TextView) hasViews.internalFindViewById(R.id.tvScriptIntro);
        tvStatus = (TextView) hasViews.internalFindViewById(R.id.tvStatus);
        tvQueue = (TextView) hasViews.internalFindViewById(R.id.tvQueue);
        llActions = (LinearLayout) hasViews.internalFindViewById(R.id.llActions);
        llPeople = (LinearLayout) hasViews.internalFindViewById(R.id.llPeople);
        rlDispositions = (RelativeLayout) hasViews.internalFindViewById(R.id.rlDispositions);
        newMute = (ImageButton) hasViews.internalFindViewById(R.id.newMute);
        newBreak = (ImageButton) hasViews.internalFindViewById(R.id.newBreak);
        newSpeaker = (ImageButton) hasViews.internalFindViewById(R.id.newSpeaker);
        newAddVolunteer = (ImageButton) hasViews.internalFindViewById(R.id.newAddVolunteer);
        mDrawerView = (PlaceHolderView) hasViews.internalFindViewById(R.id.drawerView);
        mDrawer = (DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout);
        textViewPrivacyPolicy = (TextView) hasViews.internalFindViewById(R.id.tvPrivacyPolicy_Menu);
        mToolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        // The null checks skip listener wiring for buttons absent from the layout, so a layout
        // without them does not fail here.
        if (newMute != null) {
            newMute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MobileCallConnected_.this.clickMute();
                }
            });
        }

        if (newSpeaker != null) {
            newSpeaker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MobileCallConnected_.this.clickSpeaker();
                }
            });
        }

        if (newAddVolunteer != null) {
            newAddVolunteer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MobileCallConnected_.this.clickAddVolunteer();
                }
            });
        }
        // Called after every field and listener is set, so the parent's hook can rely on them.
        onAfterViews();
    }

    @Override
    public void showDispositions() {
        // Runs directly when already on the main thread; otherwise it posts with zero delay, so
        // the call returns before the parent method has run.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            MobileCallConnected_.super.showDispositions();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MobileCallConnected_.super.showDispositions();
                }
            }, 0L);
        }
    }

    @Override
    void voicemailDialog(final Answer answer) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            MobileCallConnected_.super.voicemailDialog(answer);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MobileCallConnected_.super.voicemailDialog(answer);
                }
            }, 0L);
        }
    }

    @Override
    void handleNegativeResponseClick(final Answer answer) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            MobileCallConnected_.super.handleNegativeResponseClick(answer);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MobileCallConnected_.super.handleNegativeResponseClick(answer);
                }
            }, 0L);
        }
    }

    @Override
    void negativeResponseSuccess() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            MobileCallConnected_.super.negativeResponseSuccess();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MobileCallConnected_.super.negativeResponseSuccess();
                }
            }, 0L);
        }
    }

    @Override
    void recordResponseFail(final String errorMessage) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            MobileCallConnected_.super.recordResponseFail(errorMessage);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MobileCallConnected_.super.recordResponseFail(errorMessage);
                }
            }, 0L);
        }
    }

    @Override
    void recordNegativeResponse(final Answer answer) {
        // Runs the parent's method on a background thread with no delay and returns at once, so
        // the caller does not wait for it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MobileCallConnected_.super.recordNegativeResponse(answer);
                } catch (Throwable e) {
                    // Any Throwable from the parent's method goes to the default
                    // uncaught-exception handler instead of being caught and dropped here.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<MobileCallConnected_.IntentBuilder_> {

        /**
         * Set only by the Fragment constructor; when present, startForResult starts through the
         * fragment so the result is delivered to it.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MobileCallConnected_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Builds the intent with the fragment's host activity as its context.
            super(fragment.getActivity(), MobileCallConnected_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks the start path: the fragment if one was given; else an Activity context with
            // the request code and lastOptions; else a plain startActivity, which ignores
            // requestCode and cannot return a result.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // The returned starter wraps the context, never the fragment, even when the fragment
            // started the activity.
            return new PostActivityStarter(context);
        }
    }
}
