/*
 * Extends MobileCallSurveyScreen with dependency injection, view binding and thread routing for
 * the in-call survey screen. The startup order is the same as the intro screen. onCreate installs
 * this activity's notifier while init_ fills the fields and registers the listener, then restores
 * the old notifier. setContentView then triggers onViewChanged, which binds the survey views and
 * the navigation and call-control buttons, and finally calls onAfterViews. Methods that build or
 * update question and answer views, and the response result callbacks, always run on the main
 * thread. recordPositiveResponse runs on a BackgroundExecutor, and listenForViewClick receives bus
 * events.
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
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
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
import com.squareup.otto.Subscribe;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MobileCallSurveyScreen_ extends MobileCallSurveyScreen
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier fired after each setContentView; it holds the listener that init_
     * registers.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swap makes the registration in init_ target this instance. init_ precedes
        // super.onCreate, so the injected fields exist when the parent's onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the earlier notifier stops later registrations elsewhere from attaching here.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the swap runs onViewChanged, which binds the views and then
        // calls onAfterViews.
        setContentView(R.layout.activity_mobilecall_surveyscreen_container);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Lookup used during binding; it yields null for ids absent from the current layout.
        return findViewById(id);
    }

    /**
     * Assigns the preferences, application, error handler, bus and REST client, then calls
     * onAfterInject once all of them are set.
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

    @Override
    public void setContentView(int layoutResID) {
        // Notifies only after super has inflated the layout; every call repeats binding and also
        // repeats onAfterViews.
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
     * Builder factory for launching this screen from a Context or, in the overload below, a
     * support Fragment.
     */
    public static MobileCallSurveyScreen_.IntentBuilder_ intent(Context context) {
        return new MobileCallSurveyScreen_.IntentBuilder_(context);
    }

    public static MobileCallSurveyScreen_.IntentBuilder_ intent(Fragment supportFragment) {
        return new MobileCallSurveyScreen_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Casts must match the widget type in the layout, or a ClassCastException is thrown; ids
        // the layout lacks leave null fields.
        llBottomBackSubmit = ((LinearLayout) hasViews.internalFindViewById(R.id.llBottomBackSubmit));
        btnDrop = ((Button) hasViews.internalFindViewById(R.id.btnDrop));
        btnBack = ((Button) hasViews.internalFindViewById(R.id.btnBack));
        btnNext = ((Button) hasViews.internalFindViewById(R.id.btnNext));
        btnHangUpSubmit = ((Button) hasViews.internalFindViewById(R.id.btnHangUpSubmit));
        svTopContainer_mobileCallSurvey = ((ScrollView) hasViews.internalFindViewById(R.id.svTopContainer_mobileCallSurvey));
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
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        {
            View view = newMute;
            // Listeners are attached only to views that were found, so a missing button is skipped
            // silently.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MobileCallSurveyScreen_.this.clickMute();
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
                        MobileCallSurveyScreen_.this.clickSpeaker();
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
                        MobileCallSurveyScreen_.this.clickAddVolunteer();
                    }

                }
                );
            }
        }
        {
            View view = btnNext;
            // Next and Back step through questions via nextQuestion and previousQuestion; both run
            // on the main thread because click callbacks do.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MobileCallSurveyScreen_.this.nextQuestion();
                    }

                }
                );
            }
        }
        {
            View view = btnBack;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MobileCallSurveyScreen_.this.previousQuestion();
                    }

                }
                );
            }
        }
        {
            View view = btnHangUpSubmit;
            // Hang-up-and-submit and drop-call have separate handlers, so ending a call can go two
            // different ways.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MobileCallSurveyScreen_.this.hangUpAndSubmit();
                    }

                }
                );
            }
        }
        {
            View view = btnDrop;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MobileCallSurveyScreen_.this.clickDropCall();
                    }

                }
                );
            }
        }
        // Runs after every field and listener above is bound, so the hook can use any of them; it
        // runs again if setContentView is called again.
        onAfterViews();
    }

    @Override
    void buildQuestions() {
        // Question building touches views, so an off-main-thread call is posted with zero delay
        // and the caller does not wait for it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.buildQuestions();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MobileCallSurveyScreen_.super.buildQuestions();
                }

            }
            , 0);
        }
    }

    @Override
    void populateQuestionAnswers(final Question question) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.populateQuestionAnswers(question);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MobileCallSurveyScreen_.super.populateQuestionAnswers(question);
                }

            }
            , 0);
        }
    }

    @Override
    void buildMultiAnswer(final Answer[] answers) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.buildMultiAnswer(answers);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MobileCallSurveyScreen_.super.buildMultiAnswer(answers);
                }

            }
            , 0);
        }
    }

    @Override
    void buildSingleAnswer(final Answer[] answers) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.buildSingleAnswer(answers);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MobileCallSurveyScreen_.super.buildSingleAnswer(answers);
                }

            }
            , 0);
        }
    }

    @Override
    void buildTakeSurveyAgain() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.buildTakeSurveyAgain();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MobileCallSurveyScreen_.super.buildTakeSurveyAgain();
                }

            }
            , 0);
        }
    }

    @Override
    void positiveResponseSuccess() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.positiveResponseSuccess();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MobileCallSurveyScreen_.super.positiveResponseSuccess();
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
                    MobileCallSurveyScreen_.super.recordResponseFail(message);
                }

            }
            , 0);
        }
    }

    @Override
    void recordPositiveResponse() {
        // The network recording runs on a background thread; this override returns at once, and
        // completion is reported through positiveResponseSuccess or recordResponseFail.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MobileCallSurveyScreen_.super.recordPositiveResponse();
                } catch (Throwable exception) {
                    // Failures go to the default uncaught exception handler instead of staying
                    // inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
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
     * Intent builder for this screen; the Fragment form sends results back to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MobileCallSurveyScreen_.IntentBuilder_> {

        /**
         * Non-null only when built from a Fragment, which picks the fragment launch path.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MobileCallSurveyScreen_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), MobileCallSurveyScreen_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Fragment first, then an Activity context with lastOptions; for any other Context,
            // plain startActivity drops requestCode and no result returns.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // The returned starter wraps the same context for follow-up steps after the launch.
            return new PostActivityStarter(context);
        }

    }

}
