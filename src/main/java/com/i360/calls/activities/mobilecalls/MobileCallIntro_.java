/*
 * Extends MobileCallIntro with dependency injection, view binding and thread routing for the
 * mobile call intro screen. onCreate installs this activity's own OnViewChangedNotifier while
 * init_ fills the injected fields and registers the activity as a listener, then puts the previous
 * notifier back. Each setContentView overload then fires onViewChanged, which looks up the views
 * and attaches the click handlers. The dedicated dial result callbacks run on the main thread, and
 * the dial and web-dial requests run on a BackgroundExecutor. IntentBuilder_ starts the screen
 * from a Context or a support Fragment.
 */
package com.i360.calls.activities.mobilecalls;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.i360.calls.events.EventMobileCallReady;
import com.i360.calls.events.PDEventBus_;
import com.mindorks.placeholderview.PlaceHolderView;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MobileCallIntro_ extends MobileCallIntro
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier: it collects the listener registered in init_ and is fired after every
     * setContentView, so view binding stays tied to this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the shared current notifier, so registerOnViewChangedListener
        // inside init_ lands on this instance's notifier. init_ runs before super.onCreate, so the
        // injected fields are already set when the parent's onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back keeps later registrations elsewhere from attaching to
        // this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier swap, so the overridden setContentView fires onViewChanged and
        // binds the views from this layout.
        setContentView(R.layout.activity_mobile_call_intro_container);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Used by onViewChanged through HasViews; Activity.findViewById returns null for an id
        // that is not in the current layout.
        return findViewById(id);
    }

    /**
     * Fills the injected fields, then calls onAfterInject last so that hook sees every dependency
     * already assigned.
     */
    private void init_(Bundle savedInstanceState) {
        preferences = new PDPreferences_(this);
        // Must run while this instance's notifier is installed, which onCreate arranges.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = PDApplication_.getInstance();
        restClientErrorHandler = PDRestErrorHandler_.getInstance_(this);
        bus = PDEventBus_.getInstance_(this);
        restClient = new PDRestClient_(this);
        onAfterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notifies after super so the views already exist when onViewChanged looks them up; each
        // call rebinds every view field.
        super.setContentView(layoutResID);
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
     * Entry point for starting this screen, e.g. intent(context).start(), returning a builder
     * bound to this class.
     */
    public static MobileCallIntro_.IntentBuilder_ intent(Context context) {
        return new MobileCallIntro_.IntentBuilder_(context);
    }

    public static MobileCallIntro_.IntentBuilder_ intent(Fragment supportFragment) {
        return new MobileCallIntro_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the layout's widget type for that id; a different type throws
        // ClassCastException, and a missing id leaves the field null.
        tvAddressInfo = ((TextView) hasViews.internalFindViewById(R.id.tvAddressInfo));
        tvPhoneNumber = ((TextView) hasViews.internalFindViewById(R.id.tvPhoneNumber));
        btnDialNumber = ((Button) hasViews.internalFindViewById(R.id.btnDialNumber));
        tvStatus = ((TextView) hasViews.internalFindViewById(R.id.tvStatus));
        btnPreviewQuestions = ((Button) hasViews.internalFindViewById(R.id.btnPreviewQuestions));
        newMute = ((ImageButton) hasViews.internalFindViewById(R.id.newMute));
        newBreak = ((ImageButton) hasViews.internalFindViewById(R.id.newBreak));
        newSpeaker = ((ImageButton) hasViews.internalFindViewById(R.id.newSpeaker));
        newAddVolunteer = ((ImageButton) hasViews.internalFindViewById(R.id.newAddVolunteer));
        mDrawerView = ((PlaceHolderView) hasViews.internalFindViewById(R.id.drawerView));
        mDrawer = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        textViewPrivacyPolicy = ((TextView) hasViews.internalFindViewById(R.id.tvPrivacyPolicy_Menu));
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        {
            View view = btnPreviewQuestions;
            // A null check guards each listener, so a layout without this button simply gets no
            // click handler.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MobileCallIntro_.this.previewQuestions();
                    }

                }
                );
            }
        }
        {
            View view = btnDialNumber;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MobileCallIntro_.this.clickDialNumber();
                    }

                }
                );
            }
        }
        {
            View view = newMute;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MobileCallIntro_.this.clickMute();
                    }

                }
                );
            }
        }
        {
            View view = newSpeaker;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MobileCallIntro_.this.clickSpeaker();
                    }

                }
                );
            }
        }
        {
            View view = newAddVolunteer;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MobileCallIntro_.this.clickAddVolunteer();
                    }

                }
                );
            }
        }
        {
            View view = textViewPrivacyPolicy;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MobileCallIntro_.this.onPrivacyPolicyOptionSelected();
                    }

                }
                );
            }
        }
    }

    @Override
    void dialDedicatedSuccess() {
        // Direct call on the main thread; from any other thread the call is posted with zero
        // delay, so the caller returns before the parent method runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.dialDedicatedSuccess();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MobileCallIntro_.super.dialDedicatedSuccess();
                }

            }
            , 0);
        }
    }

    @Override
    void dialDedicatedFailure(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.dialDedicatedFailure(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MobileCallIntro_.super.dialDedicatedFailure(message);
                }

            }
            , 0);
        }
    }

    @Override
    void setDedicatedSuccess() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setDedicatedSuccess();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MobileCallIntro_.super.setDedicatedSuccess();
                }

            }
            , 0);
        }
    }

    @Override
    void setDedicatedFailure(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setDedicatedFailure(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MobileCallIntro_.super.setDedicatedFailure(message);
                }

            }
            , 0);
        }
    }

    @Override
    void dialDedicatedNumber() {
        // Queues the parent dial request on a background thread and returns at once; results come
        // back through the main-thread callbacks above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MobileCallIntro_.super.dialDedicatedNumber();
                } catch (Throwable exception) {
                    // Hands any failure to the default uncaught exception handler, so it is not
                    // lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        );
    }

    @Override
    void setDedicatedWebDial() {
        // Same background routing as dialDedicatedNumber, for the web-dial request.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MobileCallIntro_.super.setDedicatedWebDial();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        );
    }

    @Override
    @Subscribe
    public void onCallReady(EventMobileCallReady event) {
        super.onCallReady(event);
    }

    /**
     * Builds the launch intent for this screen; the Fragment form routes results back to that
     * fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MobileCallIntro_.IntentBuilder_> {

        /**
         * Set only by the Fragment constructor; its presence decides how startForResult launches.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MobileCallIntro_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), MobileCallIntro_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With a fragment the result goes to it; with an Activity context ActivityCompat
            // passes lastOptions too; with any other Context a plain startActivity is used,
            // requestCode is ignored and no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Returned so the caller can chain follow-up steps on the same context after the
            // launch.
            return new PostActivityStarter(context);
        }

    }

}
