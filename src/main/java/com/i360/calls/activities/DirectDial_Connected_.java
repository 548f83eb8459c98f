/*
 * An Android screen whose base class holds the behaviour, extended here with the
 * AndroidAnnotations wiring. onCreate injects preferences, the REST client, its error handler, the
 * event bus and the application, then inflates the layout; each setContentView call makes the
 * notifier call onViewChanged, which binds every view field and the add-volunteer click before
 * onAfterViews runs. Several base-class methods are overridden so they always run on the main
 * thread, and two are always sent to a background executor. IntentBuilder_ starts this screen from
 * a Context or a Fragment.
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

import com.i360.calls.R;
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

public final class DirectDial_Connected_
    extends DirectDial_Connected
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners that need the inflated views; this object registers itself here during
     * init_, and each setContentView override fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the static current one while injection runs, so
        // registerOnViewChangedListener in init_ lands on it; the old one is restored after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so the base class's onCreate already sees the REST
        // client, bus and preferences set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here calls the overridden setContentView, which fires the notifier and so
        // binds the views; views stay null until this line.
        setContentView(R.layout.activity_directdial_connectedtocaller_container);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: if the id belongs to a view of another type, the
        // ClassCastException appears at the caller's cast, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Every injected field is assigned before onAfterInject, so that hook may use any of them.
        preferences = new PDPreferences_(this);
        // Registers with whichever notifier is current, which at this point is
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = PDApplication_.getInstance();
        restClientErrorHandler = PDRestErrorHandler_.getInstance_(this);
        bus = PDEventBus_.getInstance_(this);
        restClient = new PDRestClient_(this);
        onAfterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each of the three overloads notifies after inflating, so replacing the content view
        // binds the fields again to the new views.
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
     * Entry points for starting this screen; extras and flags are added on the returned builder.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the id is absent from the current layout, leaving that field
        // null.
        svTopContainer_directDialConnected = ((ScrollView) hasViews.internalFindViewById(R.id.svTopContainer_directDialConnected));
        tvScriptIntro = ((TextView) hasViews.internalFindViewById(R.id.tvScriptIntro));
        tvStatus = ((TextView) hasViews.internalFindViewById(R.id.tvStatus));
        tvQueue = ((TextView) hasViews.internalFindViewById(R.id.tvQueue));
        llActions = ((LinearLayout) hasViews.internalFindViewById(R.id.llActions));
        llPeople = ((LinearLayout) hasViews.internalFindViewById(R.id.llPeople));
        rlDispositions = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlDispositions));
        newMute = ((ImageButton) hasViews.internalFindViewById(R.id.newMute));
        newBreak = ((ImageButton) hasViews.internalFindViewById(R.id.newBreak));
        newSpeaker = ((ImageButton) hasViews.internalFindViewById(R.id.newSpeaker));
        newAddVolunteer = ((ImageButton) hasViews.internalFindViewById(R.id.newAddVolunteer));
        mDrawerView = ((PlaceHolderView) hasViews.internalFindViewById(R.id.drawerView));
        mDrawer = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        textViewPrivacyPolicy = ((TextView) hasViews.internalFindViewById(R.id.tvPrivacyPolicy_Menu));
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // The click listener is set only when the button exists in the inflated layout.
        if (newAddVolunteer!= null) {
             newAddVolunteer.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    DirectDial_Connected_.this.clickAddVolunteer();
                }

            }
            );
        }
        // Runs after every field above is assigned, so onAfterViews may touch any bound view.
        onAfterViews();
    }

    void buildNegativeDispositions() {
        // Compares threads: on the main thread the base method runs at once and synchronously;
        // from any other thread it is posted to the UI thread with no delay and this call returns
        // before it runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.buildNegativeDispositions();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    DirectDial_Connected_.super.buildNegativeDispositions();
                }

            }
            , 0);
        }
    }

    /**
     * Same main-thread rule as above; the answer is captured as final for the posted task.
     */
    void voicemailDialog(final Answer answer) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.voicemailDialog(answer);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    DirectDial_Connected_.super.voicemailDialog(answer);
                }

            }
            , 0);
        }
    }

    /**
     * Same main-thread dispatch as buildNegativeDispositions.
     */
    void handleNegativeResponseClick(final Answer answer) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.handleNegativeResponseClick(answer);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    DirectDial_Connected_.super.handleNegativeResponseClick(answer);
                }

            }
            , 0);
        }
    }

    /**
     * Same main-thread dispatch; posted work runs in post order on the UI thread.
     */
    void buildHouseholdContacts() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.buildHouseholdContacts();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    DirectDial_Connected_.super.buildHouseholdContacts();
                }

            }
            , 0);
        }
    }

    /**
     * Same main-thread dispatch; often reached from the background tasks below.
     */
    void negativeResponseSuccess() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.negativeResponseSuccess();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    DirectDial_Connected_.super.negativeResponseSuccess();
                }

            }
            , 0);
        }
    }

    /**
     * Same dispatch; the message is passed through unchanged.
     */
    void recordResponseFail(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.recordResponseFail(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    DirectDial_Connected_.super.recordResponseFail(message);
                }

            }
            , 0);
        }
    }

    /**
     * Same dispatch; the response object is handed to the base method as is.
     */
    void personalSuccess(final PersonalizationResponse rsp) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.personalSuccess(rsp);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    DirectDial_Connected_.super.personalSuccess(rsp);
                }

            }
            , 0);
        }
    }

    /**
     * Same main-thread dispatch as personalSuccess.
     */
    void personalFail(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.personalFail(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    DirectDial_Connected_.super.personalFail(message);
                }

            }
            , 0);
        }
    }

    /**
     * Always queued on the background executor, even when called from the main thread, so the call
     * returns at once and the base method runs later.
     */
    void recordNegativeResponse(final Answer answer) {
        // The empty id and serial strings with zero delay mean the task is neither grouped nor
        // delayed.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    DirectDial_Connected_.super.recordNegativeResponse(answer);
                } catch (Throwable e) {
                    // Any throwable from the base method goes to the default uncaught-exception
                    // handler instead of being lost on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Same background dispatch as recordNegativeResponse; results come back through
     * personalSuccess or personalFail.
     */
    void getPersonalizations() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    DirectDial_Connected_.super.getPersonalizations();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the Intent aimed at DirectDial_Connected_ and chooses how to launch it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<DirectDial_Connected_.IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor; null means the builder was made from a Context.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DirectDial_Connected_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is the context, so the fragment must be attached when the
            // builder is made.
            super(fragment.getActivity(), DirectDial_Connected_.class);
            fragmentSupport_ = fragment;
        }

        public PostActivityStarter startForResult(int requestCode) {
            // With a fragment, the result is delivered to the fragment's onActivityResult, not to
            // the host activity.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A non-Activity context cannot receive a result, so requestCode and
                    // lastOptions are dropped and a plain start is done.
                    context.startActivity(intent);
                }
            }
            // Returned in every branch, so callers can chain transition calls after the start.
            return new PostActivityStarter(context);
        }

    }

}
