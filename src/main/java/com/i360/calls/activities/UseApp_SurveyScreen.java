/*
 * Runs the survey screen shown while a call is connected: it shows the contact's name and the
 * household heading, gives mute, speaker, break and add-volunteer controls, and steps through the
 * survey questions one at a time. Question state lives in the PDSingleton "directdial" fields: the
 * cached question list, the current question, its current answers, a stack of visited questions, a
 * lastQuestion slot used when going back, and a list of saved answer ids. The activity's own
 * nextQuestionID and finishedWithSurvey fields decide what buildQuestions draws next. btnNext
 * records the chosen answers on the app and follows the next question id, and btnBack pops the
 * stack. When an answer leads to -1, the end view lists household members who have not yet taken
 * the survey. Submitting posts all recorded answers on a background thread. Success then either
 * posts an EventUseApp on the bus (break on) or requests the next call and opens the waiting
 * screen.
 */
package com.i360.calls.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.i360.calls.R;
import com.i360.calls.application.PDApplication;
import com.i360.calls.application.PDPreferences_;
import com.i360.calls.application.PDSingleton;
import com.i360.calls.application.Utils;
import com.i360.calls.application.mainactivity.MainActivity;
import com.i360.calls.data.PDRestClient;
import com.i360.calls.data.PDRestErrorHandler;
import com.i360.calls.events.EventUseApp;
import com.i360.calls.events.EventViewClick;
import com.i360.calls.events.PDEventBus;
import com.i360.calls.models.Answer;
import com.i360.calls.models.Household;
import com.i360.calls.models.HouseholdContact;
import com.i360.calls.models.MyPhone;
import com.i360.calls.models.Question;
import com.i360.calls.models.RecordAnswer;
import com.i360.calls.models.RecordResponse;
import com.i360.calls.models.TempAnswer;
import com.i360.calls.response.RecordResponsesResponse;
import com.i360.calls.response.TakeCallResponse;
import com.i360.calls.views.MultiAnswerView;
import com.i360.calls.views.MultiAnswerView_;
import com.i360.calls.views.RobotoBoldButtonView;
import com.i360.calls.views.RobotoRadioButton;
import com.joanzapata.android.iconify.Iconify;
import com.mindorks.placeholderview.PlaceHolderView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.rest.spring.annotations.RestService;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;

@EActivity(R.layout.activity_useapp_surveyscreen_container)
public class UseApp_SurveyScreen extends AppCompatActivity {

    private String TAG = this.getClass().getSimpleName();

    @App
    PDApplication app;

    /**
     * Results of the two REST calls. Each is assigned on a background thread and read straight
     * after by the same method.
     */
    TakeCallResponse tcResponse;
    RecordResponsesResponse recordResponse;

    MyPhone phone;
    MainActivity ma;
    Household thisHousehold;
    /**
     * Taken from the scroll view's tag in onAfterViews. Only "xlarge-landscape" changes anything:
     * it selects the larger text size.
     */
    String layoutType = "";
    /**
     * Text size used for the navigation buttons, the radio answers, the multi-answer views and the
     * leftover-contact buttons: 22 for "xlarge-landscape", 16 otherwise.
     */
    int progButtonSize = 0;
    /**
     * Id of the question to show on the next buildQuestions call. 0 means none is known, so the
     * contact's starting question is used. A value of -1 from an answer ends the survey. It is
     * kept across instance-state saves.
     */
    long nextQuestionID = 0;
    /**
     * The three toggles mirror values stored on the app, so they carry over between screens. They
     * are loaded in onAfterViews and written back on every click.
     */
    boolean muteToggle;
    boolean speakerToggle;
    boolean breakToggle;
    /**
     * Index of the checked radio in the current single-answer question, or -1 when none is
     * checked. A tap on the radio at this index unchecks it instead of selecting it again.
     */
    int selectedAnswerIndex = -1;
    /**
     * Number of answers pushed onto the app's stack by the latest nextQuestion call.
     */
    int recentAnswers = 0;
    /**
     * Answers picked in nextQuestion. The first entry's next question id decides where the survey
     * goes, and the list is cleared once that id has been read.
     */
    List<Answer> selectedAnswers = new ArrayList<>();
    private Context context;
    private AudioManager audioManager;
    /**
     * Set when an answer or a skip leads to -1. While it is true, buildQuestions draws the
     * end-of-survey view instead of a question. previousQuestion and the leftover-contact buttons
     * reset it.
     */
    boolean finishedWithSurvey;

    @Pref
    PDPreferences_ preferences;

    @Bean
    PDEventBus bus;

    @RestService
    PDRestClient restClient;

    @Bean
    PDRestErrorHandler restClientErrorHandler;

    @ViewById
    ScrollView svTopContainer_useAppSurvey;

    @ViewById
    TextView tvInfoBlock;

    @ViewById
    LinearLayout llAnswers;

    @ViewById
    RadioGroup rgAnswers;

    @ViewById
    LinearLayout llBottomBackSubmit;

    @ViewById
    Button btnDrop, btnBack, btnNext;

    @ViewById
    TextView tvScript;

    @ViewById
    TextView tvSay;

    @ViewById
    TextView tvEndOfSurvey;

    @ViewById
    LinearLayout llLeftoverContacts;

    @ViewById
    Button btnHangUpSubmit;

    @ViewById
    ImageButton newMute, newBreak, newSpeaker, newAddVolunteer;

    @ViewById
    TextView tvConnected;

    @ViewById(R.id.toolbar)
    Toolbar mToolbar;

    @ViewById(R.id.drawerView)
    PlaceHolderView mDrawerView;

    @ViewById(R.id.drawer_layout)
    DrawerLayout mDrawer;

    @ViewById(R.id.tvPrivacyPolicy_Menu)
    TextView textViewPrivacyPolicy;

    /**
     * Per-question snapshots of the picked answers, loaded from and stored back to the app in
     * nextQuestion.
     */
    List<TempAnswer> tempAnswerList = new ArrayList<>();

    /**
     * Runs before any view is bound. It registers for bus events, routes REST errors through the
     * injected handler, and caches the active household for the heading text.
     */
    @AfterInject
    void onAfterInject(){
        bus.register(this);
        restClient.setRestErrorHandler(restClientErrorHandler);
        thisHousehold = app.getActiveHousehold();
    }

    /**
     * Runs once the layout is inflated. This happens before onResume, so the toggles, phone state
     * and contact personalizations are in place before the first question is built.
     */
    @AfterViews
    void onAfterViews() {
        Log.d(TAG, "AfterViews --- ");
        context = this;
        ma = (MainActivity) app.getMainContext();

        tvSay.setVisibility(View.VISIBLE);
        tvInfoBlock.setVisibility(View.VISIBLE);

        // The layout variant can carry a tag on the top scroll view; without one, "normalsize" is
        // assumed. For example, a tag of "xlarge-landscape" gives progButtonSize 22, and any other
        // tag gives 16.
        if(svTopContainer_useAppSurvey.getTag()!= null) {
            layoutType = svTopContainer_useAppSurvey.getTag().toString();
        } else {
            layoutType = "normalsize";
        }

        if(layoutType.equalsIgnoreCase("xlarge-landscape")) {
            progButtonSize = 22;
        } else {
            progButtonSize = 16;
        }

        btnDrop.setTextSize(progButtonSize);
        btnBack.setTextSize(progButtonSize);
        btnNext.setTextSize(progButtonSize);
        btnHangUpSubmit.setTextSize(progButtonSize);


        // The toggles are read back from the app so the icons and the phone reflect choices made
        // on an earlier screen.
        speakerToggle = app.getSpeakerToggle();
        muteToggle = app.getMuteToggle();
        breakToggle = app.getWaitToggle();

        if(muteToggle){
            newMute.setImageResource(R.drawable.ios_mute_on);
        } else {
            newMute.setImageResource(R.drawable.ios_mute_off);
        }
        if(speakerToggle){
            newSpeaker.setImageResource(R.drawable.ios_speaker_on);
        } else {
            newSpeaker.setImageResource(R.drawable.ios_speaker_off);
        }
        if(breakToggle){
            newBreak.setImageResource(R.drawable.ios_break_on);
        } else {
            newBreak.setImageResource(R.drawable.ios_break_off);
        }

        // The stored speaker and mute states are pushed to the phone, so the live call matches the
        // icons just drawn.
        phone = PDSingleton.getInstance().getPhone(context);
        phone.setSpeakerEnabled(speakerToggle);
        phone.setCallMuted(muteToggle);

        HouseholdContact thisContact = app.getActiveContact();

        // Done here, before onResume builds the first question, whose text is run through
        // Utils.personalizeText with the app.
        app.setStoredPersonalizations(thisContact.getContactPersonalizationList());

        String firstname = thisContact.getNameFirst();
        String lastname = thisContact.getNameLast();

        String infoBlock = firstname + " " + lastname;
        String infoBlockArea = thisHousehold.getSurveyScreenHeading();

        // The first line is the contact's full name; the second line is the household's survey
        // heading.
        tvInfoBlock.setText(infoBlock + "\n" + infoBlockArea);
        tvConnected.setText("Connected");

        // Ends any progress indicator the app is still showing.
        app.stopProgress();
    }

    /**
     * Every resume rebuilds the current question from PDSingleton state. Returning from the
     * add-volunteer dialog therefore redraws the same question. The bus is registered again
     * because onPause unregisters it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bus.register(this);
        context = this;
        ma = (MainActivity) app.getMainContext();

        // onKeyDown relies on this manager to change the call volume.
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Runs before buildQuestions, so the survey's greeting text is current when the first
        // question is drawn.
        app.updateActiveSurveyWithGreetingText();

        newAddVolunteer.setImageResource(R.drawable.ios_volunteer_on);
        buildQuestions();
        app.handleMainActivityRegister();

        // Shows the active survey's name in the toolbar.
        Utils.setToolbar(context, mToolbar, false, true, false, -1, app.getActiveSurvey()
                .getName(), -1);
    }

    /**
     * Unregistering stops EventViewClick from reaching this screen while it is not in the
     * foreground.
     */
    @Override
    protected void onPause(){
        super.onPause();
        bus.unregister(this);
    }

    /**
     * Saves what buildQuestions needs to redraw the screen: nextQuestionID, the current answers as
     * JSON, and the finished flag. The answered flags of the current question are also copied into
     * PDSingleton's saved-answer list, which buildSingleAnswer reads to re-check radios.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();

        outState.putLong("nextQuestionID", nextQuestionID);
        outState.putString("currentAnswers",
                gson.toJson(PDSingleton.getInstance().getDirectdial_currentAnswers()));
        outState.putBoolean("finishedWithSurvey",finishedWithSurvey);

        // For example, answers with ids 5 and 6 where only 6 is answered: 6 is added to the saved
        // list and 5 is removed from it.
        for(Answer a : PDSingleton.getInstance().getDirectdial_question().getAvailableAnswers()) {
            if(a.isAnswered()) {
                PDSingleton.getInstance().addSavedAnswer(a.getId());
            } else {
                PDSingleton.getInstance().removeSavedAnswer(a.getId());
            }
        }

    }

    /**
     * Android calls this after onStart and before onResume. The restored nextQuestionID and
     * finished flag are therefore set before onResume calls buildQuestions.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            Gson gson = new Gson();

            nextQuestionID = savedInstanceState.getLong("nextQuestionID");
            // Gson builds new Answer objects from the saved JSON, and these replace the
            // singleton's current answers.
            Answer [] savedAnswers = gson.fromJson(savedInstanceState.getString("currentAnswers"),
                    new TypeToken<Answer[]>(){}.getType());
            PDSingleton.getInstance().setDirectdial_currentAnswers(savedAnswers);
            finishedWithSurvey = savedInstanceState.getBoolean("finishedWithSurvey");

        }

    }

    /**
     * Every control handler first asks the app whether caller buttons are disabled and, if so,
     * shows the admin alert instead of acting. Here the new mute state goes to the phone first,
     * then to the field, the icon and the app.
     */
    @Click(R.id.newMute)
    void clickMute() {

        if(!app.shouldDisableCallerButtons()) {


            boolean thisToggle = !muteToggle;

            phone.setCallMuted(thisToggle);

            muteToggle = thisToggle;

            if (muteToggle) {
                newMute.setImageResource(R.drawable.ios_mute_on);
            } else {
                newMute.setImageResource(R.drawable.ios_mute_off);
            }


            app.setMuteToggle(muteToggle);

        } else {
            app.showAlertMessage(context, getResources().getString(R.string.app_name),
                getResources().getString(R.string.admin_alert));
        }


    }

    /**
     * Follows the same steps as clickMute, with the phone's speaker state.
     */
    @Click(R.id.newSpeaker)
    void clickSpeaker() {

        if(!app.shouldDisableCallerButtons()) {

            boolean thisToggle = !speakerToggle;

            phone.setSpeakerEnabled(thisToggle);

            speakerToggle = thisToggle;

            if (speakerToggle) {
                newSpeaker.setImageResource(R.drawable.ios_speaker_on);
            } else {
                newSpeaker.setImageResource(R.drawable.ios_speaker_off);
            }

            app.setSpeakerToggle(speakerToggle);

        } else {
            app.showAlertMessage(context, getResources().getString(R.string.app_name),
                    getResources().getString(R.string.admin_alert));
        }

    }

    /**
     * Changes only the flag, the icon and the app's stored value; the phone is not touched. The
     * flag is sent as waitBetweenCalls in recordPositiveResponse and decides, in
     * positiveResponseSuccess, whether a new call is requested.
     */
    @Click(R.id.newBreak)
    void clickBreak() {

        if(!app.shouldDisableCallerButtons()) {

            breakToggle = !breakToggle;

            if (breakToggle) {
                newBreak.setImageResource(R.drawable.ios_break_on);
            } else {
                newBreak.setImageResource(R.drawable.ios_break_off);
            }

            app.setWaitToggle(breakToggle);

        } else {
            app.showAlertMessage(context, getResources().getString(R.string.app_name),
                    getResources().getString(R.string.admin_alert));
        }


    }

    /**
     * Opens the add-volunteer dialog as a separate activity. When it closes, onResume rebuilds the
     * current question.
     */
    @Click(R.id.newAddVolunteer)
    void clickAddVolunteer() {

        if(!app.shouldDisableCallerButtons()) {

            startActivity(new Intent(context, AddVolunteerDialog_.class));

        } else {

            app.showAlertMessage(context, getResources().getString(R.string.app_name),
                    getResources().getString(R.string.admin_alert));

        }

    }

    /**
     * With REUSE propagation, the method runs at once when already on the UI thread and is posted
     * to it otherwise. It resets the view to question mode, then picks the question to show. A
     * lastQuestion set by previousQuestion wins. Otherwise nextQuestionID 0 selects the contact's
     * starting question, and any other value selects the question with that id. If no id matches,
     * the current question is left as it was.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void buildQuestions() {

        Question thisQuestion;

        tvSay.setVisibility(View.VISIBLE);
        tvScript.setVisibility(View.VISIBLE);

        tvEndOfSurvey.setVisibility(View.GONE);

        llLeftoverContacts.setVisibility(View.GONE);
        btnHangUpSubmit.setVisibility(View.GONE);

        btnBack.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);

        btnDrop.setVisibility(View.VISIBLE);

        // Question mode uses weights of 2, 4 and 2. buildTakeSurveyAgain changes them to 3 and 5
        // for the end view.
        Utils.setLayoutWeight(btnBack, 2);
        Utils.setLayoutWeight(btnHangUpSubmit, 4);
        Utils.setLayoutWeight(btnDrop, 2);

        llAnswers.removeViewsInLayout(0, llAnswers.getChildCount());
        llAnswers.setVisibility(View.VISIBLE);

        // The survey's questions are cached in the singleton on first use. Answered flags set on
        // these Question objects therefore persist across rebuilds until a submit or a new contact
        // clears them.
        Question[] questions = PDSingleton.getInstance().getDirectdial_questions();

        if(questions == null) {
            questions = app.getActiveSurvey().getQuestions();
        }

        PDSingleton.getInstance().setDirectdial_questions(questions);

        HouseholdContact hc = app.getActiveContact();

        if(!finishedWithSurvey) {

            if (PDSingleton.getInstance().getDirectdial_lastQuestion() == null) {
                //start at the contact's starting question unless a next question is already known
                if (nextQuestionID == 0) {
                    for (Question q : PDSingleton.getInstance().getDirectdial_questions()) {
                        if (q.getId() == hc.getStartingQuestionID()) {
                            PDSingleton.getInstance().setDirectdial_question(q);
                            break;
                        }
                    }
                } else {
                    for (Question q : PDSingleton.getInstance().getDirectdial_questions()) {
                        if (q.getId() == nextQuestionID) {
                            PDSingleton.getInstance().setDirectdial_question(q);
                            break;
                        }
                    }
                }
            } else {
                //otherwise, go back to the question stored when navigating back
                thisQuestion = PDSingleton.getInstance().getDirectdial_lastQuestion();
                PDSingleton.getInstance().setDirectdial_question(thisQuestion);
            }

            // With nothing on the stack there is no earlier question to go back to, so
            // lastQuestion is cleared. Otherwise previousQuestion clears it after its own rebuild.
            if (PDSingleton.getInstance().getDirectdial_questionStack() != null) {
                if (PDSingleton.getInstance().getDirectdial_questionStack().size() < 1) {
                    PDSingleton.getInstance().setDirectdial_lastQuestion(null);
                }
            }

            populateQuestionAnswers(PDSingleton.getInstance().getDirectdial_question());

        } else {

            // Reached after a resume or restore with finishedWithSurvey set. It redraws the same
            // end view that nextQuestion shows when an answer leads to -1.
            btnBack.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.GONE);
            btnHangUpSubmit.setVisibility(View.VISIBLE);

            rgAnswers.removeAllViews();
            llAnswers.removeViewsInLayout(0, llAnswers.getChildCount());

            app.getActiveContact().setTookSurvey(true);

            buildTakeSurveyAgain();

            llBottomBackSubmit.setVisibility(View.VISIBLE);

            // Reset so that the next survey, for example for another household member, starts at
            // that contact's starting question.
            nextQuestionID = 0;

        }

    }

    /**
     * Shows one question. The personalized text goes into the script view. The question's answers
     * become the singleton's current answers, which nextQuestion reads: by text for radios and by
     * child index for multi-answer views. maxAnswers 0 builds multi-answer views and 1 builds
     * radios; any other value builds neither. Afterwards the saved ids are synced and the
     * Skip/Next label is chosen.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void populateQuestionAnswers (Question thisQuestion) {

        tvSay.setVisibility(View.VISIBLE);
        tvScript.setVisibility(View.VISIBLE);

        tvScript.setText(Utils.personalizeText(app.getActiveContact(),
                thisQuestion.getText(), app));

        Answer[] answers = thisQuestion.getAvailableAnswers();

        Log.d(TAG, "pop answers currentAnswers before " + new Gson()
                .toJson(PDSingleton.getInstance().getDirectdial_currentAnswers()));

        PDSingleton.getInstance().setDirectdial_currentAnswers(answers);

        Log.d(TAG, "pop answers currentAnswers after " + new Gson()
                .toJson(answers));

        Log.d(TAG, "pop answers ------");

        if (thisQuestion.getMaxAnswers() == 0) {
            buildMultiAnswer(answers);
        } else if (thisQuestion.getMaxAnswers() == 1) {
            buildSingleAnswer(answers);
        }

        // The first answer's next question id is the reference. Any answer pointing elsewhere
        // makes the question non-skippable.
        long thisNext = thisQuestion.getAvailableAnswers()[0].getNextQuestionId();

        for(Answer a : thisQuestion.getAvailableAnswers()) {
            if(a.isAnswered()) {
                PDSingleton.getInstance().addSavedAnswer(a.getId());
            } else {
                PDSingleton.getInstance().removeSavedAnswer(a.getId());
            }
        }

        // The label comes from the last answer inspected, and the loop stops at the first answered
        // one. Example with next ids A 7, B 7, C 9 and none answered: A and B set Skip, then C
        // sets canSkip false and Next. If instead B is answered: A sets Skip, B sets Next, and the
        // loop stops with canSkip true.
        for (Answer answer : thisQuestion.getAvailableAnswers()) {
            //answers leading to different next questions make the question non-skippable
            if (answer.getNextQuestionId() != thisNext) {
                thisQuestion.setCanSkip(false);
                btnNext.setText("Next");
            } else  {
                thisQuestion.setCanSkip(true);
                if(!answer.isAnswered()) {
                    btnNext.setText("Skip");
                } else {
                    btnNext.setText("Next");
                }
            }

            if (answer.isAnswered()) {
                break;
            }
        }

    }

    /**
     * Adds one MultiAnswerView per answer, in answer order, each bound to its answer and the
     * current question. Child i of llAnswers therefore pairs with currentAnswers[i] when
     * nextQuestion reads the multi-answer choices.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void buildMultiAnswer (Answer[] answers) {

        rgAnswers.setVisibility(View.GONE);
        llAnswers.setVisibility(View.VISIBLE);

        MultiAnswerView multiAnswerView;
        int i = 0;

        for(Answer a : answers) {

            multiAnswerView = MultiAnswerView_.build(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            params.setMargins(0, app.convertDpToPixel(context, 10), 0,
                    app.convertDpToPixel(context, 5));
            multiAnswerView.setLayoutParams(params);
            multiAnswerView.setContentDescription("btnAnswer_" + i);

            multiAnswerView.bindMulti(a, PDSingleton.getInstance().getDirectdial_question(),
                    progButtonSize);
            if(answers.length > 0) {
                llAnswers.addView(multiAnswerView);
                i++;
            }

        }

    }

    /**
     * Builds one radio per answer, tagged with the answer id. A radio starts checked when its
     * answer is flagged answered or its id is in PDSingleton's saved list. When several are
     * checked, selectedAnswerIndex ends up at the last one. Each click listener closes over the
     * answers array and the radios array, so it edits the same Answer objects the question holds.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void buildSingleAnswer (final Answer[] answers) {

        rgAnswers.setVisibility(View.VISIBLE);
        llAnswers.setVisibility(View.GONE);

        final RobotoRadioButton[] radioAnswers = new RobotoRadioButton[answers.length];

        rgAnswers.removeAllViews();
        selectedAnswerIndex = -1;

        for (int i=0; i < answers.length; i++) {

            radioAnswers[i] = new RobotoRadioButton(context);

            rgAnswers.addView(radioAnswers[i]);
            radioAnswers[i].setText(Utils.personalizeText(app.getActiveContact(),
                    answers[i].getText(), app));
            radioAnswers[i].setTag(answers[i].getId());
            radioAnswers[i].setTextColor(ContextCompat.getColor(context, R.color.navy_blue));
            radioAnswers[i].setTextSize(progButtonSize);
            radioAnswers[i].setBackgroundResource(R.drawable.radio_answer_button);
            int padding = app.convertDpToPixel(context, 16);
            radioAnswers[i].setPadding(padding, padding, padding, padding);

            radioAnswers[i].setGravity(Gravity.CENTER_VERTICAL);
            radioAnswers[i].setGravity(Gravity.CENTER_HORIZONTAL);

            radioAnswers[i].setContentDescription("btnAnswer_" + i);

            // The saved list lets a radio come back checked after the answer objects were
            // replaced, for example after a restore.
            boolean alreadySaved = false;

            if(PDSingleton.getInstance().getSavedAnswerList() != null) {
                for(Long ans : PDSingleton.getInstance().getSavedAnswerList()){
                    if(ans == answers[i].getId()) {
                        alreadySaved = true;
                    }
                }
            }

            if (!answers[i].isAnswered() && !alreadySaved) {
                radioAnswers[i].setChecked(false);
                radioAnswers[i].setTextColor(ContextCompat
                        .getColor(context, R.color.navy_blue));
            } else {
                radioAnswers[i].setChecked(true);
                radioAnswers[i].setTextColor(ContextCompat
                        .getColor(context, R.color.white));
                selectedAnswerIndex = i;
            }

            // A final copy of the loop index, so each click listener refers to its own answer.
            final int answerIndex = i;

            radioAnswers[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!app.shouldDisableCallerButtons()) {

                        Log.d(TAG, "connected radio click");

                        // A second tap on the selected radio clears the selection. The answer is
                        // marked unanswered, and a RecordAnswer with the same contact, answer and
                        // question ids as the one nextQuestion adds is passed to app.removeAnswer.
                        if (selectedAnswerIndex == answerIndex) {
                            rgAnswers.clearCheck();
                            selectedAnswerIndex = -1;

                            RecordAnswer recordAnswer;
                            radioAnswers[answerIndex].setTextColor(ContextCompat.getColor(context,
                                    R.color.navy_blue));

                            answers[answerIndex].setIsAnswered(false);

                            recordAnswer = new RecordAnswer();
                            recordAnswer.setContactID(String.valueOf(app.getActiveContact()
                                    .getContactID()));

                            if (answers[answerIndex].getResponseText() != null) {
                                recordAnswer.setAnswerData(answers[answerIndex].getResponseText());
                            } else {
                                recordAnswer.setAnswerData("");
                            }

                            recordAnswer.setAnswerID(String.valueOf(answers[answerIndex].getId()));
                            recordAnswer.setQuestionID(PDSingleton.getInstance()
                                    .getDirectdial_question().getId());

                            app.removeAnswer(recordAnswer);

                        } else {

                            // A tap on another radio selects it: all labels go back to navy blue
                            // and only this one turns white.
                            answers[answerIndex].setIsAnswered(true);

                            selectedAnswerIndex = answerIndex;

                            for (RobotoRadioButton a : radioAnswers) {
                                a.setTextColor(ContextCompat.getColor(context, R.color.navy_blue));
                            }

                            radioAnswers[answerIndex].setTextColor(ContextCompat.getColor(context,
                                    R.color.white));

                        }

                        // The edited answers are written back to the current question, so the
                        // Skip/Next logic below sees the new answered flags.
                        PDSingleton.getInstance().getDirectdial_question()
                                .setAvailableAnswers(answers);

                        // While a radio is checked the label is Next. Otherwise the skippability
                        // loop from populateQuestionAnswers runs again.
                        if (rgAnswers.getCheckedRadioButtonId() != -1) {
                            btnNext.setText("Next");
                        } else {
                            long thisNext = PDSingleton.getInstance().getDirectdial_question()
                                    .getAvailableAnswers()[0].getNextQuestionId();

                            for (Answer answer : PDSingleton.getInstance()
                                    .getDirectdial_question().getAvailableAnswers()) {
                                if (answer.getNextQuestionId() != thisNext) {
                                    PDSingleton.getInstance().getDirectdial_question()
                                            .setCanSkip(false);
                                    btnNext.setText("Next");
                                } else {
                                    PDSingleton.getInstance().getDirectdial_question()
                                            .setCanSkip(true);
                                    if (!answer.isAnswered()) {
                                        btnNext.setText("Skip");
                                    } else {
                                        if (PDSingleton.getInstance().getDirectdial_question()
                                                .isCanSkip()) {
                                            btnNext.setText("Skip");
                                        } else {
                                            btnNext.setText("Next");
                                        }
                                    }
                                }

                                // This returns from onClick, so for this tap the custom-text
                                // prompt and the currentAnswers update below do not run.
                                if (answer.isAnswered()) {
                                    return;
                                }
                            }
                        }


                        // A "custom" answer takes free text. Deselecting it clears the text;
                        // selecting it opens a prompt whose OK button stores the typed text as the
                        // answer's response text.
                        if (answers[answerIndex].getAnswerType().equalsIgnoreCase("custom")) {

                            if(!answers[answerIndex].isAnswered()) {

                                answers[answerIndex].setResponseText("");

                            } else {

                                LayoutInflater li = LayoutInflater.from(context);
                                View promptsView = li.inflate(R.layout.answer_input_dialog, null);

                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                                alertDialogBuilder.setView(promptsView);

                                final EditText userInput = promptsView.findViewById(R.id.userInput);

                                alertDialogBuilder
                                        .setCancelable(false)
                                        .setTitle(Utils.personalizeText(app.getActiveContact(),
                                                answers[answerIndex].getText(), app))
                                        .setPositiveButton("OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,
                                                                        int id) {
                                                        answers[answerIndex].setResponseText
                                                                (userInput.getText().toString());
                                                    }
                                                })
                                        .setNegativeButton("Cancel",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,
                                                                        int id) {
                                                        dialog.cancel();
                                                    }
                                                });

                                AlertDialog alertDialog = alertDialogBuilder.create();
                                // The dialog is sized after show(), once its window exists, to the
                                // screen width minus 100 pixels. For example, a 1080-pixel-wide
                                // screen gives a 980-pixel dialog.
                                Display display = getWindowManager().getDefaultDisplay();
                                Point size = new Point();
                                display.getSize(size);
                                int width = size.x;
                                alertDialog.show();
                                alertDialog.getWindow().setLayout(width - 100,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                alertDialog.getWindow().setBackgroundDrawable(
                                        ContextCompat.getDrawable(context, R.drawable
                                                .rounded_box_white));
                            }

                        }

                        // Keeps the current answers in step with the question, since nextQuestion
                        // reads them.
                        PDSingleton.getInstance().setDirectdial_currentAnswers(PDSingleton
                                .getInstance().getDirectdial_question().getAvailableAnswers());

                    } else {

                        // While caller buttons are disabled, the checked state the tap produced is
                        // inverted and the text colour is set to match. The admin alert is then
                        // shown.
                        radioAnswers[answerIndex].setChecked(!radioAnswers[answerIndex].isChecked());

                        if(radioAnswers[answerIndex].isChecked()) {
                            radioAnswers[answerIndex].setTextColor(ContextCompat.getColor(context,
                                    R.color.white));
                        } else {
                            radioAnswers[answerIndex].setTextColor(ContextCompat.getColor(context,
                                    R.color.navy_blue));
                        }

                        app.showAlertMessage(context, getResources().getString(R.string.app_name),
                                getResources().getString(R.string.admin_alert));
                    }
                }
            });

            // Each radio gets equal weight, with a 10 dp top margin and a 5 dp bottom margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1.0f);
            params.setMargins(0, app.convertDpToPixel(context, 10), 0,
                    app.convertDpToPixel(context, 5));
            radioAnswers[i].setLayoutParams(params);

        }

    }

    /**
     * Otto delivers EventViewClick, which carries a question with updated answers, most likely
     * from the multi-answer views. The reference next id is read from the previous current
     * question before the event's question replaces it. The label logic matches
     * populateQuestionAnswers. When an answered answer is found, the method returns before
     * currentAnswers is updated.
     */
    @Subscribe
    public void listenForViewClick(EventViewClick eventViewClick) {

        if (!app.shouldDisableCallerButtons()) {

            long thisNext = PDSingleton.getInstance().getDirectdial_question()
                    .getAvailableAnswers()[0].getNextQuestionId();

            PDSingleton.getInstance().setDirectdial_question(eventViewClick.getQ());
            for (Answer answer : PDSingleton.getInstance().getDirectdial_question()
                    .getAvailableAnswers()) {
                //answers leading to different next questions make the question non-skippable
                if (answer.getNextQuestionId() != thisNext) {
                    PDSingleton.getInstance().getDirectdial_question().setCanSkip(false);
                    btnNext.setText("Next");
                } else {
                    PDSingleton.getInstance().getDirectdial_question().setCanSkip(true);
                    if (!answer.isAnswered()) {
                        btnNext.setText("Skip");
                    } else {
                        btnNext.setText("Next");
                    }
                }

                if (answer.isAnswered()) {
                    return;
                }
            }

            PDSingleton.getInstance().setDirectdial_currentAnswers(PDSingleton.getInstance()
                    .getDirectdial_question().getAvailableAnswers());

        } else {

            app.showAlertMessage(context, getResources().getString(R.string.app_name),
                    getResources().getString(R.string.admin_alert));
        }

    }

    /**
     * Records the shown question's choices and moves forward. With one selected answer or more,
     * the question is pushed onto the stack, a TempAnswer is stored, and the first selected
     * answer's next id is followed. With none, a skippable question is pushed and the first
     * answer's next id is followed; a non-skippable one shows a toast. A next id of -1 switches to
     * the end view.
     */
    @Click(R.id.btnNext)
    void nextQuestion() {

        if (!app.shouldDisableCallerButtons()) {

            // Counts the answers pushed onto the app's stack during this call.
            recentAnswers = 0;
            for (int i = 0; i < recentAnswers; i++) {
                app.popStack();
            }

            Question currentQuestion;

            //get currently selected / entered answers

            if (PDSingleton.getInstance().getDirectdial_question().getMaxAnswers() == 1) {
                // The checked radio is located through its view id and then its child index. r is
                // null when no radio is checked, and nothing is recorded in that case.
                int radioButtonID = rgAnswers.getCheckedRadioButtonId();
                View radioButton = rgAnswers.findViewById(radioButtonID);
                int idx = rgAnswers.indexOfChild(radioButton);

                RobotoRadioButton r = (RobotoRadioButton) rgAnswers.getChildAt(idx);

                if (r != null) {
                    String selectedtext = (String) r.getText();

                    for (Answer a : PDSingleton.getInstance().getDirectdial_currentAnswers()) {

                        RecordAnswer recordAnswer = new RecordAnswer();

                        recordAnswer.setContactID(String.valueOf(app.getActiveContact()
                                .getContactID()));

                        if(a.getResponseText() != null) {
                            recordAnswer.setAnswerData(a.getResponseText());
                        } else {
                            recordAnswer.setAnswerData("");
                        }

                        recordAnswer.setAnswerID(String.valueOf(a.getId()));

                        recordAnswer.setQuestionID(PDSingleton.getInstance()
                                .getDirectdial_question().getId());

                        // The radio shows personalized text, so an answer matches on either its
                        // raw text or its personalized text, ignoring case. Matching answers are
                        // recorded, linked and pushed; every other answer is unflagged and removed
                        // from the app.
                        if (a.getText().equalsIgnoreCase(selectedtext)
                                || Utils.personalizeText(app.getActiveContact(),a.getText(),app)
                                .equalsIgnoreCase(selectedtext)) {

                            selectedAnswers.add(a);

                            app.addAnswer(recordAnswer);

                            // Links the answer to the contact only when the pairs list does not
                            // yet hold this answer but does hold the active contact.
                            if (!app.getPairs().contains(a)) {
                                if (app.getPairs().contains(app.getActiveContact())) {
                                    app.addLink(a, app.getActiveContact());
                                }
                            }

                            a.setIsAnswered(true);

                            app.pushStack(recordAnswer);

                            recentAnswers++;

                        } else {

                            a.setIsAnswered(false);
                            app.removeAnswer(recordAnswer);
                        }

                    }
                }

            } else if (PDSingleton.getInstance().getDirectdial_question().getMaxAnswers() == 0) {

                // Relies on child i of llAnswers matching currentAnswers[i], as buildMultiAnswer
                // adds them in order. Only answered entries are recorded, and unanswered ones are
                // not removed here.
                for (int i = 0; i < llAnswers.getChildCount(); i++) {

                    View answerBlock = llAnswers.getChildAt(i);

                    // Matches the generated MultiAnswerView_ class built in buildMultiAnswer.
                    if(answerBlock.getClass().getName().contains("MultiAnswerView")) {

                        RecordAnswer recordAnswer = new RecordAnswer();

                        recordAnswer.setContactID(String.valueOf(app.getActiveContact()
                                .getContactID()));

                        if(PDSingleton.getInstance().getDirectdial_currentAnswers()[i]
                                .getResponseText() != null) {
                            recordAnswer.setAnswerData(PDSingleton.getInstance()
                                    .getDirectdial_currentAnswers()[i].getResponseText());
                        } else {
                            recordAnswer.setAnswerData("");
                        }

                        recordAnswer.setAnswerID(String.valueOf(PDSingleton.getInstance()
                                .getDirectdial_currentAnswers()[i].getId()));

                        recordAnswer.setQuestionID(PDSingleton.getInstance()
                                .getDirectdial_question().getId());

                        if (PDSingleton.getInstance().getDirectdial_currentAnswers()[i]
                                .isAnswered()) {

                            selectedAnswers.add(PDSingleton.getInstance()
                                    .getDirectdial_currentAnswers()[i]);
                            app.addAnswer(recordAnswer);
                            app.addLink(PDSingleton.getInstance().getDirectdial_currentAnswers()[i],
                                    app.getActiveContact());
                            app.pushStack(recordAnswer);
                            recentAnswers++;
                        }

                    }

                }


            }

            // Keeps the saved-answer id list in step with the question's answered flags before
            // navigating.
            for (Answer a : PDSingleton.getInstance().getDirectdial_question()
                    .getAvailableAnswers()) {
                if (a.isAnswered()) {
                    PDSingleton.getInstance().addSavedAnswer(a.getId());
                } else {
                    PDSingleton.getInstance().removeSavedAnswer(a.getId());
                }
            }

            Log.d(TAG, "next question record answer list " + new Gson()
                    .toJson(app.getRecordedAnswers()));

            if (selectedAnswers.size() > 0) {

                tempAnswerList = app.getTempAnswers();

                btnBack.setVisibility(View.VISIBLE);

                // The stack is created on first use. Each forward move pushes the question being
                // left, and previousQuestion pops it.
                if (PDSingleton.getInstance().getDirectdial_questionStack() == null) {
                    PDSingleton.getInstance().setDirectdial_questionStack(new Stack<Question>());
                }

                currentQuestion = PDSingleton.getInstance().getDirectdial_question();
                PDSingleton.getInstance().getDirectdial_questionStack().push(currentQuestion);

                TempAnswer tempAnswer = new TempAnswer();
                tempAnswer.setQuestionID(PDSingleton.getInstance().getDirectdial_question().getId());
                tempAnswer.setContactID(app.getActiveContact().getContactID());
                tempAnswer.setAnswers(new ArrayList<>(selectedAnswers));

                // The new snapshot is compared only with the list's first entry. It is added when
                // the list is empty or the first entry differs in question or contact. For
                // example, a list holding question 5 for contact 1 gets no new entry for question
                // 5 and contact 1, but does get one for question 6.
                if (tempAnswerList.size() < 1) {
                    tempAnswerList.add(tempAnswer);
                } else {

                    TempAnswer existingTempAnswer = tempAnswerList.get(0);

                    if (existingTempAnswer.getQuestionID() != tempAnswer.getQuestionID()) {
                        tempAnswerList.add(tempAnswer);
                    } else if (existingTempAnswer.getContactID() != tempAnswer.getContactID()) {
                        tempAnswerList.add(tempAnswer);
                    }

                }

                app.setTempAnswers(tempAnswerList);

                // Routing follows the first selected answer. For example, multi answers pointing
                // to 12 and 14 lead to question 12.
                nextQuestionID = selectedAnswers.get(0).getNextQuestionId();
                selectedAnswers.clear();

                rgAnswers.removeAllViews();

                // Any id other than -1 is handed to buildQuestions, which looks it up in the
                // cached question list.
                if (nextQuestionID != -1) {
                    Log.d(TAG, "question stack next " + PDSingleton.getInstance()
                            .getDirectdial_question().getText()
                            + " " + PDSingleton.getInstance().getDirectdial_question().getId());
                    buildQuestions();
                } else {
                    Log.d(TAG, "Survey done");
                    // The end of the survey for this contact. It marks the contact as done and
                    // shows the epilogue with the leftover household members.
                    finishedWithSurvey = true;
                    btnBack.setVisibility(View.VISIBLE);
                    btnNext.setVisibility(View.GONE);
                    btnHangUpSubmit.setVisibility(View.VISIBLE);

                    rgAnswers.removeAllViews();
                    llAnswers.removeViewsInLayout(0, llAnswers.getChildCount());

                    app.getActiveContact().setTookSurvey(true);

                    buildTakeSurveyAgain();

                    llBottomBackSubmit.setVisibility(View.VISIBLE);

                    nextQuestionID = 0;
                }
            } else if (PDSingleton.getInstance().getDirectdial_question().isCanSkip()) {

                btnBack.setVisibility(View.VISIBLE);

                if (PDSingleton.getInstance().getDirectdial_questionStack() == null) {
                    PDSingleton.getInstance().setDirectdial_questionStack(new Stack<Question>());
                }

                currentQuestion = PDSingleton.getInstance().getDirectdial_question();
                PDSingleton.getInstance().getDirectdial_questionStack().push(currentQuestion);

                selectedAnswers.clear();

                // A skipped question follows its first answer's next id.
                nextQuestionID = PDSingleton.getInstance().getDirectdial_question()
                        .getAvailableAnswers()[0].getNextQuestionId();

                if (nextQuestionID != -1) {
                    buildQuestions();
                } else {
                    finishedWithSurvey = true;
                    btnBack.setVisibility(View.VISIBLE);
                    btnNext.setVisibility(View.GONE);
                    btnHangUpSubmit.setVisibility(View.VISIBLE);

                    rgAnswers.removeAllViews();
                    llAnswers.removeViewsInLayout(0, llAnswers.getChildCount());

                    app.getActiveContact().setTookSurvey(true);

                    buildTakeSurveyAgain();

                    llBottomBackSubmit.setVisibility(View.VISIBLE);

                    nextQuestionID = 0;
                }

            } else {

                Toast.makeText(context, "Please select an answer.", Toast.LENGTH_SHORT).show();

            }
        } else {

            app.showAlertMessage(context, getResources().getString(R.string.app_name),
                    getResources().getString(R.string.admin_alert));

        }

    }

    /**
     * Goes back one question, or closes the screen when there is nothing to go back to. It first
     * syncs the saved ids and sets nextQuestionID to the next id of the last answered answer, or 0
     * when none is answered. Example: with stack [Q1, Q2] while Q3 is shown, Q2 becomes
     * lastQuestion, the stack becomes [Q1], and Q2 is drawn.
     */
    @Click(R.id.btnBack)
    void previousQuestion() {

        if (!app.shouldDisableCallerButtons()) {

            llLeftoverContacts.setVisibility(View.GONE);

            int answerCount = 0;
            long nextQID = 0;

            for (Answer a : PDSingleton.getInstance().getDirectdial_question()
                    .getAvailableAnswers()) {
                if (a.isAnswered()) {
                    PDSingleton.getInstance().addSavedAnswer(a.getId());

                    answerCount++;
                    nextQID = a.getNextQuestionId();
                } else {
                    PDSingleton.getInstance().removeSavedAnswer(a.getId());
                }
            }

            if(answerCount > 0) {
                nextQuestionID = nextQID;
            } else {
                nextQuestionID = 0;
            }

            if (PDSingleton.getInstance().getDirectdial_questionStack() != null) {
                if (PDSingleton.getInstance().getDirectdial_questionStack().size() < 1) {
                    // An empty or missing stack means the first question is showing, so the
                    // activity closes.
                    finish();
                } else {
                    if (!PDSingleton.getInstance().getDirectdial_questionStack().isEmpty()) {
                        // The previous question is read and stored as lastQuestion for
                        // buildQuestions to show, then popped; once shown, forward moves go by
                        // nextQuestionID again.
                        Question thisQuestion = PDSingleton.getInstance()
                                .getDirectdial_questionStack().peek();
                        PDSingleton.getInstance().setDirectdial_lastQuestion(thisQuestion);
                        PDSingleton.getInstance().getDirectdial_questionStack().pop();
                        finishedWithSurvey = false;

                        // A visible hang-up button means the end view was showing. Going back from
                        // it reopens the survey, so the contact is marked as not having taken it,
                        // both on the active contact and on the matching household entry.
                        if (btnHangUpSubmit.getVisibility() == View.VISIBLE) {

                            app.getActiveContact().setTookSurvey(false);

                            for (HouseholdContact h : app.getActiveHousehold().getHouseholdContactsPD()) {
                                if (h.getContactID() == app.getActiveContact().getContactID()) {
                                    h.setTookSurvey(false);
                                }
                            }
                        }
                        // buildQuestions picks up lastQuestion, then it is cleared so later
                        // forward moves go by nextQuestionID again.
                        buildQuestions();
                        PDSingleton.getInstance().setDirectdial_lastQuestion(null);
                        llBottomBackSubmit.setVisibility(View.VISIBLE);
                        btnHangUpSubmit.setVisibility(View.GONE);
                        btnNext.setVisibility(View.VISIBLE);
                    } else {

                        btnHangUpSubmit.setVisibility(View.GONE);
                        btnNext.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                finish();
            }
        } else {

            app.showAlertMessage(context, getResources().getString(R.string.app_name),
                    getResources().getString(R.string.admin_alert));
        }

    }

    /**
     * Clears the answered flags on every cached question so the next survey starts blank. It
     * checks connectivity, starts the progress indicator and clears the app's pairs. The recorded
     * answers are then posted on a background thread.
     */
    @Click({R.id.btnHangUpSubmit})
    void hangUpAndSubmit() {

        if (!app.shouldDisableCallerButtons()) {


            for (Question q : PDSingleton.getInstance().getDirectdial_questions()) {
                for (Answer a : q.getAvailableAnswers()) {
                    a.setIsAnswered(false);
                }
            }

            if (!app.hasConnectivity()) {
                app.showNoConnectivityDialog(context);
            } else {
                app.startProgress(context);
                app.clearPairs();
                recordPositiveResponse();
            }
        } else {

            app.showAlertMessage(context, getResources().getString(R.string.app_name),
                    getResources().getString(R.string.admin_alert));
        }
    }

    /**
     * Runs the same steps as hangUpAndSubmit: clears answered flags, checks connectivity and posts
     * the recorded answers.
     */
    @Click(R.id.btnDrop)
    void clickDropCall() {

        if (!app.shouldDisableCallerButtons()) {

            for (Question q : PDSingleton.getInstance().getDirectdial_questions()) {
                for (Answer a : q.getAvailableAnswers()) {
                    a.setIsAnswered(false);
                }
            }

            if (!app.hasConnectivity()) {
                app.showNoConnectivityDialog(context);
            } else {
                app.startProgress(context);
                app.clearPairs();
                recordPositiveResponse();
            }
        } else {

            app.showAlertMessage(context, getResources().getString(R.string.app_name),
                    getResources().getString(R.string.admin_alert));
        }

    }

    /**
     * Draws the end-of-survey view: the epilogue text and one button per household member whose
     * tookSurvey flag is false. The top of the question stack is stored as lastQuestion. The stack
     * must exist when this runs, which nextQuestion ensures before any path that reaches here.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void buildTakeSurveyAgain() {

        Question thisQuestion;

        if (!PDSingleton.getInstance().getDirectdial_questionStack().empty()) {
            thisQuestion = PDSingleton.getInstance().getDirectdial_questionStack().peek();
            PDSingleton.getInstance().setDirectdial_lastQuestion(thisQuestion);
        }

        btnDrop.setVisibility(View.GONE);

        // The end view hides the drop button and widens back and hang-up to weights 3 and 5.
        Utils.setLayoutWeight(btnBack,3);
        Utils.setLayoutWeight(btnHangUpSubmit, 5);

        tvEndOfSurvey.setVisibility(View.VISIBLE);

        Household thisHousehold = app.getActiveHousehold();

        HouseholdContact thisContact = app.getActiveContact();

        String firstname = thisContact.getNameFirst();
        String lastname = thisContact.getNameLast();

        String infoBlock = firstname + " " + lastname;
        String infoBlockArea = thisHousehold.getSurveyScreenHeading();

        tvInfoBlock.setText(infoBlock + "\n" + infoBlockArea);
        tvConnected.setText("Connected");

        tvScript.setVisibility(View.GONE);
        tvSay.setVisibility(View.GONE);

        tvScript.setVisibility(View.VISIBLE);

        tvScript.setText(app.getActiveSurvey().getEpilogueText());
        tvSay.setVisibility(View.VISIBLE);

        llLeftoverContacts.setVisibility(View.VISIBLE);
        llLeftoverContacts.removeAllViewsInLayout();

        // Each leftover contact gets its own row. A row is added to the container when the next
        // row is started, and the last row is added after the loop. For example, with A done and B
        // and C left, B's row is added when C's is created, and C's row is added after the loop.
        LinearLayout newLine = null;

        int leftoverContacts = 0;
        int i=0;

        for(final HouseholdContact hc : thisHousehold.getHouseholdContactsPD()) {

            if (!hc.getTookSurvey()) {
                leftoverContacts++;

                if (newLine != null) {
                    llLeftoverContacts.addView(newLine);
                }

                newLine = new LinearLayout(context);
                newLine.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                ));
                newLine.setOrientation(LinearLayout.HORIZONTAL);

                RobotoBoldButtonView newView = new RobotoBoldButtonView(context);

                StringBuilder buttonText = new StringBuilder();

                // Builds a label such as "First Last (age, gender)". Empty name parts are left
                // out, and the primary contact gets a leading star.
                if (!hc.getNameFirst().equalsIgnoreCase("")) {
                    buttonText.append(hc.getNameFirst());
                }

                if (!hc.getNameLast().equalsIgnoreCase("")) {
                    buttonText.append(" ").append(hc.getNameLast());
                }

                buttonText.append(" (").append(hc.getAge()).append(", ").append(hc.getGender())
                        .append(")");

                if(hc.getPrimaryContact() == 1) {
                    buttonText.insert(0,"\u2605 ");
                }

                newView.setText(buttonText.toString());
                newView.setTextSize(progButtonSize);
                newView.setBackground(ContextCompat.getDrawable(context, R.drawable
                        .segment_selected_button));
                newView.setTextColor(ContextCompat.getColor(context, R.color.white));

                Iconify.addIcons(newView);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1.0f
                );

                params.setMargins(0, app.convertDpToPixel(context, 10), 0,
                        app.convertDpToPixel(context, 5));
                newView.setLayoutParams(params);
                newView.setContentDescription("btnTakeSurvey_" + i);

                // Starts the survey over for the chosen household member. It clears answered
                // flags, makes the member the active contact, refreshes the greeting,
                // personalizations and header, and drops lastQuestion and the saved ids.
                // nextQuestionID was reset to 0 when the end view was drawn, so buildQuestions
                // opens this member's starting question. A fresh stack follows so Back cannot
                // return to the previous member's questions.
                newView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(!app.shouldDisableCallerButtons()) {

                            for (Question q : PDSingleton.getInstance().getDirectdial_questions()) {
                                for (Answer a : q.getAvailableAnswers()) {
                                    a.setIsAnswered(false);
                                }
                            }

                            app.setActiveContact(hc);

                            app.updateActiveSurveyWithGreetingText();
                            app.setStoredPersonalizations(hc.getContactPersonalizationList());

                            tvInfoBlock.setVisibility(View.VISIBLE);

                            String firstname = hc.getNameFirst();
                            String lastname = hc.getNameLast();

                            String infoBlock = firstname + " " + lastname;
                            String infoBlockArea = UseApp_SurveyScreen.this.thisHousehold
                                    .getSurveyScreenHeading();

                            tvInfoBlock.setText(infoBlock + "\n" + infoBlockArea);

                            PDSingleton.getInstance().setDirectdial_lastQuestion(null);

                            PDSingleton.getInstance().clearSavedAnswers();
                            finishedWithSurvey = false;
                            buildQuestions();

                            PDSingleton.getInstance().setDirectdial_questionStack(new Stack<Question>());

                        } else {
                            app.showAlertMessage(context, getResources().getString(R.string.app_name),
                                    getResources().getString(R.string.admin_alert));
                        }

                    }
                });

                newLine.addView(newView);
                i++;
            }
        }

        // Adds the last row, which the loop never adds itself.
        if(thisHousehold.getHouseholdContactsPD().length > 0 && newLine != null) {
            llLeftoverContacts.addView(newLine);
        }

        // The heading depends on whether any member is still left to survey.
        if(leftoverContacts == 0) {
            tvEndOfSurvey.setText("All household members have taken the survey.");
        } else {
            tvEndOfSurvey.setText("Survey another member of this household:");
        }

    }

    /**
     * Runs on a background thread. It builds a RecordResponse with the selected survey id, the
     * break flag as waitBetweenCalls, and every answer the app has recorded. The root URL and
     * Auth-Token header are set before the call. A response text containing "Suc" counts as
     * success; any other text is shown as the error, and a null response shows "Response was
     * null.".
     */
    @Background
    void recordPositiveResponse() {

        RecordResponse rsResponse = new RecordResponse();

        rsResponse.setSurveyId(String.valueOf(app.getSelectedSurveyID()));
        rsResponse.setWaitBetweenCalls(breakToggle);

        RecordAnswer[] responseBatch = new RecordAnswer[app.getRecordedAnswers().size()];
        rsResponse.setResponses(app.getRecordedAnswers().toArray(responseBatch));

        Gson gson = new Gson();
        String manualData = gson.toJson(rsResponse);

        Log.d(TAG, "Post positive json " + manualData);

        String authToken = app.getAuthToken();

        MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.add("responses", manualData);

        restClient.setRootUrl(app.getRedirectURL());
        restClient.setHeader("Auth-Token", authToken);

        try {

            recordResponse = restClient.recordResponse(rsResponse);

        } catch (RestClientException e) {
        }

        if (recordResponse != null) {

            if(recordResponse.getResponseText().contains("Suc")) {
                positiveResponseSuccess();
            } else {
                recordResponseFail(recordResponse.getResponseText());
            }

        } else {
            recordResponseFail("Response was null.");
        }

    }

    /**
     * Runs on the UI thread after a successful post. It clears the answer view and the app's
     * recorded answers. With break on, it posts an EventUseApp with getToken false; otherwise it
     * requests the next call. The progress indicator stays up, to be stopped by the call outcome
     * or onDestroy.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void positiveResponseSuccess() {

        llAnswers.removeAllViews();
        llBottomBackSubmit.setVisibility(View.GONE);

        app.setRecordedAnswers(new ArrayList<RecordAnswer>());

        if(breakToggle){
            EventUseApp eventUseApp = new EventUseApp();
            eventUseApp.setGetToken(false);
            bus.post(eventUseApp);
        } else {
            takeCall();
        }

    }

    /**
     * Stops the progress indicator started by the submit and shows the server's message or the
     * null-response text.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void recordResponseFail(String message) {

        app.stopProgress();
        app.showAlertMessage(context, getResources().getString(R.string.alert_error_title),
                message);

    }


    /**
     * Background request for the next call, using the same root URL and auth header as the
     * response post. A response level of 0 is success; any other level shows the response text as
     * an error.
     */
    @Background
    void takeCall() {

        String authToken = app.getAuthToken();

        restClient.setRootUrl(app.getRedirectURL());
        restClient.setHeader("Auth-Token", authToken);

        tcResponse = restClient.takeCall();

        if (tcResponse != null) {


            if (tcResponse.getResponseLevel() == 0) {
                takeCallSuccess();
            } else {
                takeCallFail(tcResponse.getResponseText());
            }

        } else {
            takeCallFail("Response was null.");
        }

    }



    /**
     * The progress indicator is stopped here only when the activity is already finishing. The
     * waiting screen opens only when the app has a redirect URL.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void takeCallSuccess() {

        if(isFinishing()) {
            app.stopProgress();
        }

        if(app.getRedirectURL() != null) {
            startActivity(new Intent(context, UseApp_WaitingToConnect_.class));
        }

    }

    /**
     * Stops the progress indicator and shows why the next call could not be taken.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void takeCallFail(String message) {

        app.stopProgress();
        app.showAlertMessage(context, getResources().getString(R.string.alert_error_title),
                message);

    }

    /**
     * Does not call super, so the system back key leaves this screen open. Leaving goes through
     * btnBack, submit or drop.
     */
    @Override
    public void onBackPressed() {

        Log.d(TAG, "onBackPressed");

    }

    /**
     * The volume keys change the voice-call stream by one step. For example, a level of 4 becomes
     * 3 on volume down. The flag 0 shows no volume UI. Returning true consumes the key, so the
     * default handling does not also adjust the volume. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {

            int currentVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

            Log.d(TAG, "Current volume -> " + currentVolume);

            int newVolume = currentVolume -1;

            Log.d(TAG, "New volume -> " + newVolume);

            this.audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    newVolume, 0);

            return true;
        }

        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {

            int currentVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

            Log.d(TAG, "Current volume -> " + currentVolume);

            int newVolume = currentVolume +1;

            Log.d(TAG, "New volume -> " + newVolume);

            this.audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    newVolume, 0);

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops any progress indicator still showing, such as one started by a submit, when the screen
     * is torn down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.stopProgress();
    }

}
