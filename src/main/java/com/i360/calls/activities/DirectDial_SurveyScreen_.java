/*
 * Subclasses DirectDial_SurveyScreen to assign its dependencies, bind the survey layout's views
 * and buttons, and run selected methods on a fixed thread. onCreate assigns preferences, app,
 * error handler, bus and REST client before the superclass runs, then sets the layout. Setting the
 * layout triggers onViewChanged, which binds views, attaches the button handlers and finally calls
 * onAfterViews. Question and answer building and the response result methods are forced onto the
 * main thread, while recordPositiveResponse runs on a background executor. Bus events of type
 * EventViewClick reach the superclass through a subscribed override, and IntentBuilder_ launches
 * this screen.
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

public final class DirectDial_SurveyScreen_
    extends DirectDial_SurveyScreen
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity. init_ registers the activity on it, and every
     * setContentView overload fires it so view fields follow the current layout.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current so the registration inside init_ attaches here.
        // init_ precedes super.onCreate so the superclass already sees its assigned fields.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the previous notifier back, so registrations done by other objects afterwards are
        // not attached to this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after registration, so the resulting notification reaches
        // onViewChanged and binds the views.
        setContentView(R.layout.activity_directdial_surveyscreen_container);
    }

    /**
     * View lookup used by onViewChanged; ids absent from the current layout yield null.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Assigns the superclass dependencies, then calls onAfterInject, which may rely on all of
     * them. registerOnViewChangedListener targets the notifier made current in onCreate.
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
     * Each overload calls super first so the new hierarchy exists before listeners rebind to it.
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
     * Static launch entry points; the Fragment variant routes any result to that fragment.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * Binds all survey and toolbar view fields from the current layout. Listeners are set only on
     * buttons actually found, since a missing id leaves the field null. onAfterViews is called
     * last, after fields and handlers are in place.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        llBottomBackSubmit = ((LinearLayout) hasViews.internalFindViewById(R.id.llBottomBackSubmit));
        btnDrop = ((Button) hasViews.internalFindViewById(R.id.btnDrop));
        btnBack = ((Button) hasViews.internalFindViewById(R.id.btnBack));
        btnNext = ((Button) hasViews.internalFindViewById(R.id.btnNext));
        btnHangUpSubmit = ((Button) hasViews.internalFindViewById(R.id.btnHangUpSubmit));
        svTopContainer_directDialSurveyScreen = ((ScrollView) hasViews.internalFindViewById(R.id.svTopContainer_directDialSurveyScreen));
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
        // Next and Back buttons step through questions via nextQuestion and previousQuestion.
        if (btnNext!= null) {
            btnNext.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DirectDial_SurveyScreen_.this.nextQuestion();
                }

            }
            );
        }
        if (btnBack!= null) {
            btnBack.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DirectDial_SurveyScreen_.this.previousQuestion();
                }

            }
            );
        }
        // Hang-up-and-submit, drop-call and add-volunteer buttons forward to their superclass
        // handlers.
        if (btnHangUpSubmit!= null) {
            btnHangUpSubmit.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DirectDial_SurveyScreen_.this.hangUpAndSubmit();
                }

            }
            );
        }
        if (btnDrop!= null) {
            btnDrop.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DirectDial_SurveyScreen_.this.clickDropCall();
                }

            }
            );
        }
        if (newAddVolunteer!= null) {
            newAddVolunteer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DirectDial_SurveyScreen_.this.clickAddVolunteer();
                }

            }
            );
        }
        onAfterViews();
    }

    /**
     * Runs buildQuestions on the main thread. On the main thread it runs synchronously; from
     * another thread it is posted with an empty id and zero delay, so the caller returns before
     * the views change.
     */
    @Override
    void buildQuestions() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.buildQuestions();
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DirectDial_SurveyScreen_.super.buildQuestions();
            }

        }
        , 0);
    }

    /**
     * Same main-thread dispatch; question is final so the posted Runnable can capture it.
     */
    @Override
    void populateQuestionAnswers(final Question question) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.populateQuestionAnswers(question);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DirectDial_SurveyScreen_.super.populateQuestionAnswers(question);
            }

        }
        , 0);
    }

    /**
     * Same main-thread dispatch, passing the same answers array reference to the superclass.
     */
    @Override
    void buildMultiAnswer(final Answer[] answers) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.buildMultiAnswer(answers);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DirectDial_SurveyScreen_.super.buildMultiAnswer(answers);
            }

        }
        , 0);
    }

    /**
     * Same main-thread dispatch as buildMultiAnswer, for the single-answer layout.
     */
    @Override
    void buildSingleAnswer(final Answer[] answers) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.buildSingleAnswer(answers);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DirectDial_SurveyScreen_.super.buildSingleAnswer(answers);
            }

        }
        , 0);
    }

    /**
     * Same main-thread dispatch for buildTakeSurveyAgain.
     */
    @Override
    void buildTakeSurveyAgain() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.buildTakeSurveyAgain();
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DirectDial_SurveyScreen_.super.buildTakeSurveyAgain();
            }

        }
        , 0);
    }

    /**
     * Same main-thread dispatch. For example, if called from the recordPositiveResponse background
     * thread, the work is queued and run later on the main looper.
     */
    @Override
    void positiveResponseSuccess() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.positiveResponseSuccess();
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DirectDial_SurveyScreen_.super.positiveResponseSuccess();
            }

        }
        , 0);
    }

    /**
     * Same main-thread dispatch, forwarding message unchanged.
     */
    @Override
    void recordResponseFail(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.recordResponseFail(message);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DirectDial_SurveyScreen_.super.recordResponseFail(message);
            }

        }
        , 0);
    }

    /**
     * Runs the superclass recordPositiveResponse on a BackgroundExecutor thread with an empty id,
     * zero delay and an empty serial, so the caller returns immediately. Any Throwable goes to the
     * default uncaught exception handler, the path an uncaught exception would take.
     */
    @Override
    void recordPositiveResponse() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DirectDial_SurveyScreen_.super.recordPositiveResponse();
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
     * Intent builder targeting DirectDial_SurveyScreen_. fragmentSupport_ is set only when built
     * from a Fragment and selects the launch path in startForResult.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<DirectDial_SurveyScreen_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DirectDial_SurveyScreen_.class);
        }

        /**
         * Uses the fragment's activity as the intent's context.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), DirectDial_SurveyScreen_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * A fragment receives the result itself. An Activity context launches through
         * ActivityCompat with lastOptions. Any other context cannot return a result, so
         * requestCode is dropped; for example, startForResult(3) from a Service context becomes a
         * plain startActivity.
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
            // Returns a starter bound to the same context used to launch.
            return new PostActivityStarter(context);
        }

    }

}
