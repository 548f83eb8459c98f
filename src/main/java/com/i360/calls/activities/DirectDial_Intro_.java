/*
 * Subclasses DirectDial_Intro to fill in its dependencies, bind its layout views and click
 * handlers, and move selected methods onto the right thread. onCreate assigns preferences, app,
 * error handler, event bus and REST client before the superclass runs, then sets the layout.
 * Setting the layout triggers onViewChanged, which looks up views, attaches listeners and then
 * calls afterViews. Result-style methods are forced onto the main thread, while numberDialed,
 * setSelfDial and getAgentStatus run on a background executor. IntentBuilder_ builds and launches
 * intents for this activity from a Context or a support Fragment.
 */
package com.i360.calls.activities;

import android.annotation.SuppressLint;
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
import com.i360.calls.events.PDEventBus_;
import com.i360.calls.response.GetAgentResponse;
import com.mindorks.placeholderview.PlaceHolderView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DirectDial_Intro_
    extends DirectDial_Intro
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity. Listeners registered during init_ attach to it, and each
     * setContentView call fires it so views are looked up again after any layout change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this activity's notifier as the current one and returns the
        // previous one, so the registration inside init_ lands here. init_ runs before
        // super.onCreate so the superclass already sees its assigned fields.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the previous notifier so registrations made elsewhere later go to their own
        // notifier, not this one.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after init_ has registered this activity as a listener; only then does
        // the notification reach onViewChanged and bind the views.
        setContentView(R.layout.activity_directdial_intro_container);
    }

    /**
     * Lets onViewChanged look up views through the HasViews interface; findViewById returns null
     * for ids not present in the current layout.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Fields are assigned before onAfterInject so that hook can use preferences, app, error
     * handler, bus and restClient. registerOnViewChangedListener adds this activity to whichever
     * notifier is current, which onCreate has just set to onViewChangedNotifier_.
     */
    private void init_(Bundle savedInstanceState) {
        preferences = new PDPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = PDApplication_.getInstance();
        restClientErrorHandler = PDRestErrorHandler_.getInstance_(this);
        bus = PDEventBus_.getInstance_(this);
        restClient = new PDRestClient_(this);
        onAfterInject();
    }

    /**
     * Each setContentView overload calls super first so the new views exist, then notifies, so
     * onViewChanged rebinds fields and listeners to the new hierarchy.
     */
    @Override
    public void setContentView(int layoutResID) {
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
     * Entry points for launching this activity; the Fragment overload lets a result come back to
     * that fragment.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * Rebinds every view field from the current layout. A view missing from the layout leaves its
     * field null, so a listener is attached only when the lookup found the view. afterViews runs
     * last so it sees bound fields and active click handlers.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        btnDirectCancel = ((Button) hasViews.internalFindViewById(R.id.btnDirectCancel));
        btnNumberDialed = ((Button) hasViews.internalFindViewById(R.id.btnNumberDialed));
        tvDialLabel = ((TextView) hasViews.internalFindViewById(R.id.tvDialLabel));
        tvDialValue = ((TextView) hasViews.internalFindViewById(R.id.tvDialValue));
        tvDirectAddress = ((TextView) hasViews.internalFindViewById(R.id.tvDirectAddress));
        tvDirectIntro = ((TextView) hasViews.internalFindViewById(R.id.tvDirectIntro));
        newMute = ((ImageButton) hasViews.internalFindViewById(R.id.newMute));
        newBreak = ((ImageButton) hasViews.internalFindViewById(R.id.newBreak));
        newSpeaker = ((ImageButton) hasViews.internalFindViewById(R.id.newSpeaker));
        newAddVolunteer = ((ImageButton) hasViews.internalFindViewById(R.id.newAddVolunteer));
        mDrawerView = ((PlaceHolderView) hasViews.internalFindViewById(R.id.drawerView));
        mDrawer = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        textViewPrivacyPolicy = ((TextView) hasViews.internalFindViewById(R.id.tvPrivacyPolicy_Menu));
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        if (btnDirectCancel!= null) {
            btnDirectCancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DirectDial_Intro_.this.clickedCancel();
                }

            }
            );
        }
        if (btnNumberDialed!= null) {
            btnNumberDialed.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DirectDial_Intro_.this.clickedNumDialed();
                }

            }
            );
        }
        if (newAddVolunteer!= null) {
            newAddVolunteer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DirectDial_Intro_.this.clickAddVolunteer();
                }

            }
            );
        }
        if (textViewPrivacyPolicy!= null) {
            textViewPrivacyPolicy.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DirectDial_Intro_.this.onPrivacyPolicyOptionSelected();
                }

            }
            );
        }
        afterViews();
    }

    /**
     * Runs the superclass method on the main thread. Called there, it runs at once and returns;
     * from any other thread it is posted with an empty id and zero delay, so the caller returns
     * before it runs. For example, a call from a BackgroundExecutor thread is queued and executed
     * later on the main looper.
     */
    @Override
    void numDialedSuccess() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.numDialedSuccess();
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DirectDial_Intro_.super.numDialedSuccess();
            }

        }
        , 0);
    }

    /**
     * Same main-thread dispatch; s is final so the posted Runnable can capture it.
     */
    @Override
    void numDialedFailure(final String s) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.numDialedFailure(s);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DirectDial_Intro_.super.numDialedFailure(s);
            }

        }
        , 0);
    }

    /**
     * Same main-thread dispatch as numDialedSuccess, forwarding string unchanged.
     */
    @Override
    void selfDialFail(final String string) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.selfDialFail(string);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DirectDial_Intro_.super.selfDialFail(string);
            }

        }
        , 0);
    }

    /**
     * Same main-thread dispatch; the captured response reference is passed as is to the
     * superclass.
     */
    @SuppressLint("WrongConstant")
    @Override
    void getAgentSuccess(final GetAgentResponse getAgentResponse) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.getAgentSuccess(getAgentResponse);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DirectDial_Intro_.super.getAgentSuccess(getAgentResponse);
            }

        }
        , 0);
    }

    /**
     * Same main-thread dispatch, forwarding the failure text s.
     */
    @Override
    void getAgentFailure(final String s) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.getAgentFailure(s);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DirectDial_Intro_.super.getAgentFailure(s);
            }

        }
        , 0);
    }

    /**
     * Same main-thread dispatch, forwarding s to the superclass dialog method.
     */
    @Override
    void retryHouseAlertDialog(final String s) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.retryHouseAlertDialog(s);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DirectDial_Intro_.super.retryHouseAlertDialog(s);
            }

        }
        , 0);
    }

    /**
     * Runs the superclass numberDialed on a BackgroundExecutor thread with an empty id, zero delay
     * and an empty serial, so the call returns at once. Any Throwable is handed to the default
     * uncaught exception handler, the same path an uncaught exception would take.
     */
    @Override
    void numberDialed() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DirectDial_Intro_.super.numberDialed();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Same background dispatch and error routing as numberDialed.
     */
    @Override
    void setSelfDial() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DirectDial_Intro_.super.setSelfDial();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Same background dispatch and error routing as numberDialed.
     */
    @Override
    void getAgentStatus() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DirectDial_Intro_.super.getAgentStatus();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Intent builder targeting DirectDial_Intro_. fragmentSupport_ is set only by the Fragment
     * constructor and decides how startForResult launches.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<DirectDial_Intro_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DirectDial_Intro_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context for the intent.
            super(fragment.getActivity(), DirectDial_Intro_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * With a fragment, the result goes to that fragment. With an Activity context,
         * ActivityCompat also passes lastOptions. Any other context cannot receive a result, so it
         * starts the activity plainly and ignores requestCode; for example, startForResult(5) from
         * an application Context just calls startActivity.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // The returned starter wraps the same context used for the launch.
            return new PostActivityStarter(context);
        }

    }

}
