/*
 * Wires the activity's dependencies, binds its views and decides which thread each overridden step
 * runs on, then hands control to the superclass. onCreate makes this instance's notifier current,
 * fills the injected fields in init_ and registers for view changes, runs the superclass onCreate,
 * and then restores the earlier notifier. setContentView inflates the layout and fires
 * onViewChanged, which binds the view fields and two click handlers and finally calls afterViews.
 * The other overrides either run the superclass method on the main thread, posting to it when
 * called from elsewhere, or run it on a background executor. IntentBuilder_ launches this
 * subclass, optionally on behalf of a fragment.
 */
package com.i360.calls.activities;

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

import com.i360.calls.application.PDApplication_;
import com.i360.calls.application.PDPreferences_;
import com.i360.calls.data.PDRestClient_;
import com.i360.calls.data.PDRestErrorHandler_;
import com.i360.calls.events.PDEventBus_;
import com.i360.calls.models.Answer;
import com.i360.calls.response.PersonalizationResponse;
import com.mindorks.placeholderview.PlaceHolderView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UsePhone_ConnectedToCaller_
    extends UsePhone_ConnectedToCaller
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; only listeners registered while it is the current notifier are told
     * when a content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current before init_ is what lets the registration in init_ attach
        // to it; the previous notifier is saved so it can be put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so preferences, app, bus and the rest client are
        // already assigned when the superclass onCreate body reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout goes through the override below, so the view fields are bound here,
        // after the superclass onCreate has finished.
        setContentView(com.i360.calls.R.layout.activity_usephone_connectedtocaller_container);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Gives the notifier a way to look up views through this activity when it calls
        // onViewChanged.
        return findViewById(id);
    }

    /**
     * PDPreferences_ and PDRestClient_ are built fresh for this activity, while the application,
     * error handler and bus come from getInstance-style accessors.
     */
    private void init_(Bundle savedInstanceState) {
        preferences = new PDPreferences_(this);
        // Must happen while onViewChangedNotifier_ is current; otherwise onViewChanged would never
        // be called for this activity.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = PDApplication_.getInstance();
        restClientErrorHandler = PDRestErrorHandler_.getInstance_(this);
        bus = PDEventBus_.getInstance_(this);
        restClient = new PDRestClient_(this);
        // Runs after every field above is assigned but before any layout is set, so the view
        // fields are still null at this point.
        onAfterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three setContentView variants notify, so setting a new layout rebinds every view
        // field and click handler and runs afterViews again.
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
     * Returns a builder aimed at this subclass, so the launched activity gets the injection and
     * view binding done here.
     */
    public static UsePhone_ConnectedToCaller_.IntentBuilder_ intent(Context context) {
        return new UsePhone_ConnectedToCaller_.IntentBuilder_(context);
    }

    public static UsePhone_ConnectedToCaller_.IntentBuilder_ intent(Fragment fragment) {
        return new UsePhone_ConnectedToCaller_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id that is not in the inflated layout, leaving that
        // field null; a view of another type fails with ClassCastException at the cast.
        svTopContainer_usePhoneConnected = ((ScrollView) hasViews.internalFindViewById(com.i360.calls.R.id.svTopContainer_usePhoneConnected));
        tvScriptIntro = ((TextView) hasViews.internalFindViewById(com.i360.calls.R.id.tvScriptIntro));
        tvStatus = ((TextView) hasViews.internalFindViewById(com.i360.calls.R.id.tvStatus));
        tvQueue = ((TextView) hasViews.internalFindViewById(com.i360.calls.R.id.tvQueue));
        llActions = ((LinearLayout) hasViews.internalFindViewById(com.i360.calls.R.id.llActions));
        llPeople = ((LinearLayout) hasViews.internalFindViewById(com.i360.calls.R.id.llPeople));
        rlDispositions = ((RelativeLayout) hasViews.internalFindViewById(com.i360.calls.R.id.rlDispositions));
        newMute = ((ImageButton) hasViews.internalFindViewById(com.i360.calls.R.id.newMute));
        newBreak = ((ImageButton) hasViews.internalFindViewById(com.i360.calls.R.id.newBreak));
        newSpeaker = ((ImageButton) hasViews.internalFindViewById(com.i360.calls.R.id.newSpeaker));
        newAddVolunteer = ((ImageButton) hasViews.internalFindViewById(com.i360.calls.R.id.newAddVolunteer));
        mDrawerView = ((PlaceHolderView) hasViews.internalFindViewById(com.i360.calls.R.id.drawerView));
        mDrawer = ((DrawerLayout) hasViews.internalFindViewById(com.i360.calls.R.id.drawer_layout));
        textViewPrivacyPolicy = ((TextView) hasViews.internalFindViewById(com.i360.calls.R.id.tvPrivacyPolicy_Menu));
        mToolbar = ((Toolbar) hasViews.internalFindViewById(com.i360.calls.R.id.toolbar));
        {
            // Each button is looked up again and null-checked, so a layout without the button
            // simply gets no click handler instead of failing.
            View view = hasViews.internalFindViewById(com.i360.calls.R.id.newBreak);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        UsePhone_ConnectedToCaller_.this.clickBreak();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(com.i360.calls.R.id.newAddVolunteer);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        UsePhone_ConnectedToCaller_.this.clickAddVolunteer();
                    }

                }
                );
            }
        }
        // Called last, so afterViews can rely on every view field and both click handlers being in
        // place.
        afterViews();
    }

    @Override
    public void showDispositions() {
        // On the main thread the superclass runs at once, before this returns; from any other
        // thread the call is posted with a zero delay and runs later on the main thread, after
        // this method has returned.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showDispositions();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    UsePhone_ConnectedToCaller_.super.showDispositions();
                }

            }
            , 0);
        }
    }

    @Override
    void voicemailDialog(final Answer answer) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.voicemailDialog(answer);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    UsePhone_ConnectedToCaller_.super.voicemailDialog(answer);
                }

            }
            , 0);
        }
    }

    @Override
    void handleNegativeResponseClick(final Answer answer) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.handleNegativeResponseClick(answer);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    UsePhone_ConnectedToCaller_.super.handleNegativeResponseClick(answer);
                }

            }
            , 0);
        }
    }

    @Override
    void negativeResponseSuccess() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.negativeResponseSuccess();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    UsePhone_ConnectedToCaller_.super.negativeResponseSuccess();
                }

            }
            , 0);
        }
    }

    @Override
    void recordResponseFail(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.recordResponseFail(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    UsePhone_ConnectedToCaller_.super.recordResponseFail(message);
                }

            }
            , 0);
        }
    }

    @Override
    void takeCallSuccess() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.takeCallSuccess();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    UsePhone_ConnectedToCaller_.super.takeCallSuccess();
                }

            }
            , 0);
        }
    }

    @Override
    void takeCallFail(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.takeCallFail(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    UsePhone_ConnectedToCaller_.super.takeCallFail(message);
                }

            }
            , 0);
        }
    }

    @Override
    void personalSuccess(final PersonalizationResponse response) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.personalSuccess(response);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    UsePhone_ConnectedToCaller_.super.personalSuccess(response);
                }

            }
            , 0);
        }
    }

    @Override
    void personalFail(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.personalFail(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    UsePhone_ConnectedToCaller_.super.personalFail(message);
                }

            }
            , 0);
        }
    }

    @Override
    void recordNegativeResponse(final Answer answer) {
        // The superclass method runs on a worker thread and this call returns at once without
        // waiting for it to finish.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    UsePhone_ConnectedToCaller_.super.recordNegativeResponse(answer);
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught handler, so a failure inside
                    // the task is treated like an uncaught exception instead of vanishing inside
                    // the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void takeCall() {
        // Same background dispatch as recordNegativeResponse; the superclass takeCall must not
        // touch views directly, because it runs off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    UsePhone_ConnectedToCaller_.super.takeCall();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getPersonalizations() {
        // Runs the superclass getPersonalizations off the main thread with the same error
        // forwarding as the two methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    UsePhone_ConnectedToCaller_.super.getPersonalizations();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Keeps the optional fragment so that a result can be delivered back to it instead of to the
     * host activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<UsePhone_ConnectedToCaller_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, UsePhone_ConnectedToCaller_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached when the builder is made, because its activity is used
            // as the launch context.
            super(fragment.getActivity(), UsePhone_ConnectedToCaller_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment takes priority, so onActivityResult reaches the fragment. Otherwise an
            // Activity context starts for a result, passing any options set earlier. Any other
            // context cannot receive results, so it starts plainly and the request code is
            // dropped; for example, an application context with request code 5 just opens the
            // screen.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Wraps the same context so the caller can chain further actions after the launch.
            return new PostActivityStarter(context);
        }

    }

}
