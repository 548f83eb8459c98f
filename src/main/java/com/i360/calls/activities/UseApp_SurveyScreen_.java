/*
 * Runs the survey screen on top of UseApp_SurveyScreen by filling its collaborator fields, binding
 * its views and choosing threads for its calls. During onCreate the collaborators are set and
 * onAfterInject runs before the superclass body. Inflating the layout afterwards fires
 * onViewChanged, which looks up the view fields, attaches click handlers and calls onAfterViews.
 * Nine overridden methods are forced onto the main thread, while recordPositiveResponse and
 * takeCall are pushed onto a background executor, so the superclass may call any of them from
 * either side. The nested builder makes intents that open this activity from a context or a
 * fragment.
 */
package com.i360.calls.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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
import com.i360.calls.events.EventViewClick;
import com.i360.calls.events.PDEventBus_;
import com.i360.calls.models.Answer;
import com.i360.calls.models.Question;
import com.mindorks.placeholderview.PlaceHolderView;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UseApp_SurveyScreen_
    extends UseApp_SurveyScreen
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this activity; only listeners registered while it is the current static notifier,
     * which is inside onCreate, receive the notifyViewChanged calls made by the setContentView
     * overrides.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current first is what lets registerOnViewChangedListener inside
        // init_ attach this activity to it; the notifier active before this call is restored
        // afterwards and left unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Collaborators are set before super.onCreate, so the superclass body already sees
        // preferences, app, bus and restClient, but no view fields yet.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflation comes only after super.onCreate and triggers onViewChanged, so every view
        // field is still null during the superclass's onCreate and during onAfterInject.
        setContentView(R.layout.activity_useapp_surveyscreen_container);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: T is fixed by the caller's target type, so an id bound to another widget
        // class fails with ClassCastException at the caller's assignment rather than here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new PDPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = PDApplication_.getInstance();
        restClientErrorHandler = PDRestErrorHandler_.getInstance_(this);
        bus = PDEventBus_.getInstance_(this);
        restClient = new PDRestClient_(this);
        // Called last, once every collaborator field above has been assigned.
        onAfterInject();
    }

    /**
     * Each setContentView variant notifies only after the superclass has attached the new content,
     * so lookups in onViewChanged search the new hierarchy; calling any variant again rebinds all
     * fields and attaches fresh listeners.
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

    public static UseApp_SurveyScreen_.IntentBuilder_ intent(Context context) {
        return new UseApp_SurveyScreen_.IntentBuilder_(context);
    }

    /**
     * Builder whose startForResult sends the result back to the given fragment rather than to its
     * activity.
     */
    public static UseApp_SurveyScreen_.IntentBuilder_ intent(Fragment fragment) {
        return new UseApp_SurveyScreen_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the inflated layout leaves its field null; the listener hookups below
        // skip null buttons, but other code using these fields gets the null as is.
        llBottomBackSubmit = ((LinearLayout) hasViews.internalFindViewById(R.id.llBottomBackSubmit));
        btnDrop = ((Button) hasViews.internalFindViewById(R.id.btnDrop));
        btnBack = ((Button) hasViews.internalFindViewById(R.id.btnBack));
        btnNext = ((Button) hasViews.internalFindViewById(R.id.btnNext));
        btnHangUpSubmit = ((Button) hasViews.internalFindViewById(R.id.btnHangUpSubmit));
        svTopContainer_useAppSurvey = ((ScrollView) hasViews.internalFindViewById(R.id.svTopContainer_useAppSurvey));
        tvConnected = ((TextView) hasViews.internalFindViewById(R.id.tvConnected));
        tvInfoBlock = ((TextView) hasViews.internalFindViewById(R.id.tvInfoBlock));
        tvSay = ((TextView) hasViews.internalFindViewById(R.id.tvSay));
        tvScript = ((TextView) hasViews.internalFindViewById(R.id.tvScript));
        llAnswers = ((LinearLayout) hasViews.internalFindViewById(R.id.llAnswers));
        rgAnswers = ((RadioGroup) hasViews.internalFindViewById(R.id.rgAnswers));
        tvEndOfSurvey = ((TextView) hasViews.internalFindViewById(R.id.tvEndOfSurvey));
        llLeftoverContacts = ((LinearLayout) hasViews.internalFindViewById(R.id.llLeftoverContacts));
        newMute = ((ImageButton) hasViews.internalFindViewById(R.id.newMute));
        newBreak = ((ImageButton) hasViews.internalFindViewById(R.id.newBreak));
        newSpeaker = ((ImageButton) hasViews.internalFindViewById(R.id.newSpeaker));
        newAddVolunteer = ((ImageButton) hasViews.internalFindViewById(R.id.newAddVolunteer));
        mDrawerView = ((PlaceHolderView) hasViews.internalFindViewById(R.id.drawerView));
        mDrawer = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        textViewPrivacyPolicy = ((TextView) hasViews.internalFindViewById(R.id.tvPrivacyPolicy_Menu));
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // Each click is forwarded to a no-argument handler on this activity, so the handler must
        // read whatever state it needs from fields; the null check lets binding finish on a layout
        // without this button.
        if (newMute!= null) {
            newMute.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UseApp_SurveyScreen_.this.clickMute();
                }

            }
            );
        }
        if (newSpeaker!= null) {
            newSpeaker.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UseApp_SurveyScreen_.this.clickSpeaker();
                }

            }
            );
        }
        if (newBreak!= null) {
            newBreak.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UseApp_SurveyScreen_.this.clickBreak();
                }

            }
            );
        }
        if (newAddVolunteer!= null) {
            newAddVolunteer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UseApp_SurveyScreen_.this.clickAddVolunteer();
                }

            }
            );
        }
        // Next and Back call nextQuestion and previousQuestion directly on the main thread, with
        // no debouncing, so quick repeated taps produce repeated calls.
        if (btnNext!= null) {
            btnNext.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UseApp_SurveyScreen_.this.nextQuestion();
                }

            }
            );
        }
        if (btnBack!= null) {
            btnBack.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UseApp_SurveyScreen_.this.previousQuestion();
                }

            }
            );
        }
        if (btnHangUpSubmit!= null) {
            btnHangUpSubmit.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UseApp_SurveyScreen_.this.hangUpAndSubmit();
                }

            }
            );
        }
        if (btnDrop!= null) {
            btnDrop.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UseApp_SurveyScreen_.this.clickDropCall();
                }

            }
            );
        }
        // Runs only after all lookups and listeners above are in place, so it may use any bound
        // field.
        onAfterViews();
    }

    @Override
    void buildQuestions() {
        // On the main thread the superclass body runs synchronously before this returns; from any
        // other thread it is queued on the main looper with no delay and this returns at once, so
        // the UI is not yet built when a background caller continues.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.buildQuestions();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    UseApp_SurveyScreen_.super.buildQuestions();
                }

            }
            , 0L);
        }
    }

    /**
     * Same main-thread dispatch; question is final so the queued Runnable can capture it, and the
     * superclass sees that reference when the Runnable runs.
     */
    @Override
    void populateQuestionAnswers(final Question question) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.populateQuestionAnswers(question);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    UseApp_SurveyScreen_.super.populateQuestionAnswers(question);
                }

            }
            , 0L);
        }
    }

    /**
     * The answers array is captured by reference, so changes made to it after a background call
     * but before the queued run are what the superclass sees.
     */
    @Override
    void buildMultiAnswer(final Answer[] answers) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.buildMultiAnswer(answers);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    UseApp_SurveyScreen_.super.buildMultiAnswer(answers);
                }

            }
            , 0L);
        }
    }

    /**
     * Same capture rule as buildMultiAnswer applies to the array passed here.
     */
    @Override
    void buildSingleAnswer(final Answer[] answers) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.buildSingleAnswer(answers);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    UseApp_SurveyScreen_.super.buildSingleAnswer(answers);
                }

            }
            , 0L);
        }
    }

    /**
     * A main-thread caller gets the screen rebuilt before this returns; a background caller only
     * queues the rebuild.
     */
    @Override
    void buildTakeSurveyAgain() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.buildTakeSurveyAgain();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    UseApp_SurveyScreen_.super.buildTakeSurveyAgain();
                }

            }
            , 0L);
        }
    }

    /**
     * Same dispatch; the superclass body never runs off the main thread.
     */
    @Override
    void positiveResponseSuccess() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.positiveResponseSuccess();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    UseApp_SurveyScreen_.super.positiveResponseSuccess();
                }

            }
            , 0L);
        }
    }

    /**
     * message is captured for the queued run and passed through unchanged, including when it is
     * null.
     */
    @Override
    void recordResponseFail(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.recordResponseFail(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    UseApp_SurveyScreen_.super.recordResponseFail(message);
                }

            }
            , 0L);
        }
    }

    /**
     * Same dispatch, so UI changes made by the superclass body are applied only on the main
     * thread.
     */
    @Override
    void takeCallSuccess() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.takeCallSuccess();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    UseApp_SurveyScreen_.super.takeCallSuccess();
                }

            }
            , 0L);
        }
    }

    /**
     * Same dispatch as takeCallSuccess, with message captured for the queued run.
     */
    @Override
    void takeCallFail(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.takeCallFail(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    UseApp_SurveyScreen_.super.takeCallFail(message);
                }

            }
            , 0L);
        }
    }

    @Override
    void recordPositiveResponse() {
        // The superclass body always runs on a background executor and this returns immediately,
        // even when called from the main thread; any Throwable, errors included, is handed to the
        // default uncaught exception handler instead of leaving the worker.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    UseApp_SurveyScreen_ .super.recordPositiveResponse();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void takeCall() {
        // Same background dispatch as recordPositiveResponse, so a main-thread caller is never
        // blocked by the superclass body.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    UseApp_SurveyScreen_ .super.takeCall();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Subscribe
    @Override
    public void listenForViewClick(EventViewClick event) {
        super.listenForViewClick(event);
    }

    /**
     * Builder for intents that open this activity; startForResult picks the fragment, Activity or
     * plain-context route.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<UseApp_SurveyScreen_.IntentBuilder_>
    {

        /**
         * Set only by the fragment constructor; when non-null, startForResult goes through the
         * fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, UseApp_SurveyScreen_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context is taken from fragment.getActivity(), which returns null for a fragment
            // not attached to an activity, so the fragment should be attached when this is built.
            super(fragment.getActivity(), UseApp_SurveyScreen_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starting through the fragment makes the result arrive in the fragment's
            // onActivityResult with this requestCode; this route does not pass lastOptions.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    // An Activity context gets the result in its own onActivityResult, with
                    // lastOptions passed along.
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A context that is not an Activity cannot receive a result, so requestCode
                    // and lastOptions are dropped and the activity is simply started.
                    context.startActivity(intent);
                }
            }
            // The returned starter always wraps the builder's context, on the fragment route as
            // well.
            return new PostActivityStarter(context);
        }

    }

}
