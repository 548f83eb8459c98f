/*
 * Wires the survey-call screen into AndroidAnnotations: it injects collaborators, binds views and
 * click listeners once a layout is set, and moves selected superclass methods onto the UI thread
 * or a background executor. Creation runs as init_ (injection, listener registration,
 * onAfterInject), then super.onCreate, then setContentView, which fires the notifier so
 * onViewChanged binds views and calls afterViews. The UI-thread overrides run at once when already
 * on the main thread and otherwise post the work, while recordPositiveResponse and takeCall always
 * go to a background task. The nested builder creates and launches intents for this activity from
 * a Context or a support Fragment.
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

public final class UsePhone_SurveyScreen_
    extends UsePhone_SurveyScreen
    implements HasViews, OnViewChangedListener
{

    /**
     * Belongs to this instance; it is installed as the current notifier during onCreate so that
     * the registration in init_ lands here, and it is fired by every setContentView variant.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept so it can be put back once injection is done, leaving
        // whatever notifier was current before undisturbed.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection comes before super.onCreate so the superclass sees preferences, bus and rest
        // client already set when its own onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the notifier is restored still reaches onViewChanged, because
        // this class's setContentView fires onViewChangedNotifier_ directly.
        setContentView(R.layout.activity_usephone_surveyscreen_container);
    }

    /**
     * Lets onViewChanged look up views through the HasViews interface; it simply searches this
     * activity's content.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Assigns the superclass fields that onAfterInject and later methods depend on, so
     * onAfterInject is called last.
     */
    private void init_(Bundle savedInstanceState) {
        preferences = new PDPreferences_(this);
        // Registers with whichever notifier is current, which during onCreate is
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = PDApplication_.getInstance();
        restClientErrorHandler = PDRestErrorHandler_.getInstance_(this);
        bus = PDEventBus_.getInstance_(this);
        restClient = new PDRestClient_(this);
        onAfterInject();
    }

    /**
     * Each setContentView variant notifies after the layout is installed, so calling any of them
     * again rebinds every view, reattaches the listeners and runs afterViews again.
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
     * Entry point for building a launch intent from any Context.
     */
    public static UsePhone_SurveyScreen_.IntentBuilder_ intent(Context context) {
        return new UsePhone_SurveyScreen_.IntentBuilder_(context);
    }

    /**
     * Fragment variant, so a result for startForResult is delivered to the fragment rather than
     * its activity.
     */
    public static UsePhone_SurveyScreen_.IntentBuilder_ intent(Fragment supportFragment) {
        return new UsePhone_SurveyScreen_.IntentBuilder_(supportFragment);
    }

    /**
     * Receives the notification after setContentView and fills the superclass view fields, leaving
     * null any id the current layout lacks.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        llBottomBackSubmit = ((LinearLayout) hasViews.internalFindViewById(R.id.llBottomBackSubmit));
        btnDrop = ((Button) hasViews.internalFindViewById(R.id.btnDrop));
        btnBack = ((Button) hasViews.internalFindViewById(R.id.btnBack));
        btnNext = ((Button) hasViews.internalFindViewById(R.id.btnNext));
        btnHangUpSubmit = ((Button) hasViews.internalFindViewById(R.id.btnHangUpSubmit));
        svTopContainer_usePhoneSurvey = ((ScrollView) hasViews.internalFindViewById(R.id.svTopContainer_usePhoneSurvey));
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
        {
            View view = newBreak;
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        UsePhone_SurveyScreen_.this.clickBreak();
                    }

                }
                );
            }
        }
        {
            View view = newAddVolunteer;
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        UsePhone_SurveyScreen_.this.clickAddVolunteer();
                    }

                }
                );
            }
        }
        {
            View view = btnDrop;
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        UsePhone_SurveyScreen_.this.clickDropCall();
                    }

                }
                );
            }
        }
        {
            View view = btnNext;
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        UsePhone_SurveyScreen_.this.nextQuestion();
                    }

                }
                );
            }
        }
        {
            View view = btnBack;
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        UsePhone_SurveyScreen_.this.previousQuestion();
                    }

                }
                );
            }
        }
        {
            View view = btnHangUpSubmit;
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        UsePhone_SurveyScreen_.this.hangUpAndSubmit();
                    }

                }
                );
            }
        }
        // Runs only after all fields and listeners are bound, so afterViews can use any of them.
        afterViews();
    }

    /**
     * On the main thread the superclass method runs synchronously; from any other thread it is
     * posted with id "" and no delay, so the caller returns before the questions are built.
     */
    @Override
    void buildQuestions() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.buildQuestions();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    UsePhone_SurveyScreen_.super.buildQuestions();
                }

            }, 0L);
        }
    }

    /**
     * The question is captured by the posted Runnable, so the object passed in is the one used
     * when the task runs later on the UI thread.
     */
    @Override
    void populateQuestionAnswers(final Question question) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.populateQuestionAnswers(question);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    UsePhone_SurveyScreen_.super.populateQuestionAnswers(question);
                }

            }, 0L);
        }
    }

    /**
     * Same thread rule as buildQuestions; when posted, the answers array reference is captured and
     * read only when the task runs.
     */
    @Override
    void buildMultiAnswer(final Answer[] answers) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.buildMultiAnswer(answers);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    UsePhone_SurveyScreen_.super.buildMultiAnswer(answers);
                }

            }, 0L);
        }
    }

    /**
     * Same dispatch as buildMultiAnswer, so a caller on a background thread must not expect the
     * single-answer views to exist when this returns.
     */
    @Override
    void buildSingleAnswer(final Answer[] answers) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.buildSingleAnswer(answers);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    UsePhone_SurveyScreen_.super.buildSingleAnswer(answers);
                }

            }, 0L);
        }
    }

    /**
     * Runs directly on the main thread and is otherwise queued for it.
     */
    @Override
    void buildTakeSurveyAgain() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.buildTakeSurveyAgain();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    UsePhone_SurveyScreen_.super.buildTakeSurveyAgain();
                }

            }, 0L);
        }
    }

    /**
     * Forwards to the UI thread, so the superclass may update views from it even when a background
     * task calls it.
     */
    @Override
    void positiveResponseSuccess() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.positiveResponseSuccess();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    UsePhone_SurveyScreen_.super.positiveResponseSuccess();
                }

            }, 0L);
        }
    }

    /**
     * The message is captured for the deferred call; it is passed through as given.
     */
    @Override
    void recordResponseFail(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.recordResponseFail(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    UsePhone_SurveyScreen_.super.recordResponseFail(message);
                }

            }, 0L);
        }
    }

    /**
     * Same UI-thread dispatch as positiveResponseSuccess.
     */
    @Override
    void takeCallSuccess() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.takeCallSuccess();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    UsePhone_SurveyScreen_.super.takeCallSuccess();
                }

            }, 0L);
        }
    }

    /**
     * Same UI-thread dispatch as recordResponseFail, with the message captured for the deferred
     * call.
     */
    @Override
    void takeCallFail(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.takeCallFail(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    UsePhone_SurveyScreen_.super.takeCallFail(message);
                }

            }, 0L);
        }
    }

    /**
     * Always queued on BackgroundExecutor with id "", no delay and serial "", so it returns at
     * once, even on the main thread, and the superclass body runs off the UI thread.
     */
    @Override
    void recordPositiveResponse() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                // Any throwable from the superclass body is passed to the default uncaught
                // exception handler instead of being lost inside the executor.
                try {
                    UsePhone_SurveyScreen_.super.recordPositiveResponse();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Same background dispatch as recordPositiveResponse; results must come back through methods
     * like takeCallSuccess or takeCallFail, which switch back to the UI thread.
     */
    @Override
    void takeCall() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    UsePhone_SurveyScreen_.super.takeCall();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    @Subscribe
    public void listenForViewClick(EventViewClick event) {
        super.listenForViewClick(event);
    }

    /**
     * Collects intent extras and options through ActivityIntentBuilder and chooses how to launch
     * depending on what it was built from.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<UsePhone_SurveyScreen_.IntentBuilder_>
    {

        /**
         * Null when the builder was created from a Context; when set, it takes precedence in
         * startForResult.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, UsePhone_SurveyScreen_.class);
        }

        /**
         * Uses the fragment's activity as the intent context, so the fragment should be attached
         * when this is called.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), UsePhone_SurveyScreen_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Launch order: fragment first, then an Activity context via ActivityCompat with
         * lastOptions, else a plain startActivity.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A non-Activity context cannot receive results, so requestCode and
                    // lastOptions are not passed on this path.
                    context.startActivity(intent);
                }
            }
            // Returned whatever branch ran, so callers can chain follow-up calls on the same
            // context.
            return new PostActivityStarter(context);
        }

    }

}
