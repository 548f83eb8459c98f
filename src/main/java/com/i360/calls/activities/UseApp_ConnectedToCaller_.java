/*
 * Extends UseApp_ConnectedToCaller to assign its dependencies, bind its views and run selected
 * overridden methods on a suitable thread. Startup follows a fixed order. init_ fills the fields
 * and calls onAfterInject under a swapped view-change notifier, then the parent onCreate runs.
 * Setting the container layout then triggers onViewChanged, which binds the views, attaches four
 * click handlers and calls onAfterViews. Dialog and result methods such as takeCallSuccess or
 * personalFail run on the main thread, posting themselves there when called from another thread.
 * takeCall, getPersonalizations and recordNegativeResponse are always handed to a background
 * executor. IntentBuilder_ starts the activity from a Context or a support Fragment.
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

@SuppressWarnings({
    "unchecked",
    "deprecation"
})
public final class UseApp_ConnectedToCaller_
    extends UseApp_ConnectedToCaller
    implements HasViews, OnViewChangedListener
{

    // Holds this activity as a listener after init_. notifyViewChanged on it from setContentView
    // is what drives onViewChanged.
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this notifier around init_ makes registerOnViewChangedListener(this) register
        // with it. The previous notifier is restored once the parent onCreate has finished.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so view binding and onAfterViews follow onAfterInject and the
        // parent onCreate.
        setContentView(R.layout.activity_useapp_connectedtocaller_container);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    // Every field is assigned before onAfterInject, and all of it happens before super.onCreate.
    // The parent's onCreate can therefore rely on these fields.
    private void init_(Bundle savedInstanceState) {
        preferences = new PDPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = PDApplication_.getInstance();
        restClientErrorHandler = PDRestErrorHandler_.getInstance_(this);
        bus = PDEventBus_.getInstance_(this);
        restClient = new PDRestClient_(this);
        onAfterInject();
    }

    // Each overload defers to the platform and then notifies. Any later content change reruns
    // onViewChanged, which rebinds the fields and reattaches the listeners.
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

    public static UseApp_ConnectedToCaller_.IntentBuilder_ intent(Context context) {
        return new UseApp_ConnectedToCaller_.IntentBuilder_(context);
    }

    public static UseApp_ConnectedToCaller_.IntentBuilder_ intent(Fragment supportFragment) {
        return new UseApp_ConnectedToCaller_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById yields null for ids absent from the current layout. Several of these fields
        // are never null-checked here, but the four buttons below are.
        svTopContainer_useAppConnected = ((ScrollView) hasViews.internalFindViewById(R.id.svTopContainer_useAppConnected));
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
        // Only mute, speaker, break and add-volunteer get click handlers in this activity. A
        // handler is attached only when its view was found.
        if (newMute!= null) {
            newMute.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickMute();
                }

            }
            );
        }
        if (newSpeaker!= null) {
            newSpeaker.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickSpeaker();
                }

            }
            );
        }
        if (newBreak!= null) {
            newBreak.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickBreak();
                }

            }
            );
        }
        if (newAddVolunteer!= null) {
            newAddVolunteer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickAddVolunteer();
                }

            }
            );
        }
        // Called once all fields are bound and the listeners are attached.
        onAfterViews();
    }

    @Override
    public void showDispositions() {
        // The current thread is compared with the main looper's thread. On the main thread the
        // parent runs at once and finishes before this returns. From any other thread the call is
        // posted with an empty id and zero delay, so this method returns before the parent method
        // runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showDispositions();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    // The qualified super call reaches the parent method directly, bypassing this
                    // override's thread check.
                    UseApp_ConnectedToCaller_.super.showDispositions();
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
                    UseApp_ConnectedToCaller_.super.voicemailDialog(answer);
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
                    UseApp_ConnectedToCaller_.super.handleNegativeResponseClick(answer);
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
                    UseApp_ConnectedToCaller_.super.negativeResponseSuccess();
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
                    UseApp_ConnectedToCaller_.super.recordResponseFail(message);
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
                    UseApp_ConnectedToCaller_.super.takeCallSuccess();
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
                    UseApp_ConnectedToCaller_.super.takeCallFail(message);
                }

            }
            , 0);
        }
    }

    @Override
    void personalSuccess(final PersonalizationResponse resp) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.personalSuccess(resp);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    UseApp_ConnectedToCaller_.super.personalSuccess(resp);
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
                    UseApp_ConnectedToCaller_.super.personalFail(message);
                }

            }
            , 0);
        }
    }

    @Override
    void recordNegativeResponse(final Answer answer) {
        // The call is always queued on BackgroundExecutor with an empty id, zero delay and an
        // empty serial. The caller therefore returns before the parent method runs and never sees
        // its result or exception directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    UseApp_ConnectedToCaller_.super.recordNegativeResponse(answer);
                } catch (Throwable e) {
                    // Anything thrown by the parent method goes to the default uncaught-exception
                    // handler, invoked for the background thread, instead of returning to the
                    // caller.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void takeCall() {
        // The parent takeCall always runs off the calling thread. Its success or failure callbacks
        // above re-post to the main thread when invoked from here.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    UseApp_ConnectedToCaller_.super.takeCall();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getPersonalizations() {
        // Same background hand-off for the parent getPersonalizations. Its results arrive through
        // personalSuccess or personalFail on the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    UseApp_ConnectedToCaller_.super.getPersonalizations();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    // Builds the intent for this activity. It remembers a support Fragment, if one was given, so
    // that results go back to it.
    public static class IntentBuilder_
        extends ActivityIntentBuilder<UseApp_ConnectedToCaller_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, UseApp_ConnectedToCaller_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The host activity of the fragment becomes the context, and the fragment is stored
            // for startForResult.
            super(fragment.getActivity(), UseApp_ConnectedToCaller_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A stored fragment takes priority so that it receives the result. Otherwise an
            // Activity context starts for a result with the saved options. Any other Context
            // starts the intent plainly, dropping the request code.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
