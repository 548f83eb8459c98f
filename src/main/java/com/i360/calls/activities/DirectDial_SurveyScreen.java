/*
 * Runs the question-by-question survey for a connected direct-dial contact, then posts the
 * collected answers. Most of the state lives in the PDSingleton: the question list, the current
 * question and its answers, a stack of visited questions, a last question to restore, and a set of
 * saved answer ids. The activity adds nextQuestionID and finishedWithSurvey. onResume calls
 * buildQuestions, which picks the current question and passes it to populateQuestionAnswers, which
 * builds radio buttons or MultiAnswerView rows. Next records the choices and pushes the question
 * on the stack, Back pops it, and a next id of -1 opens the end screen. Each click handler first
 * checks shouldDisableCallerButtons and shows the admin alert instead when that returns true.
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
import com.i360.calls.events.EventViewClick;
import com.i360.calls.events.PDEventBus;
import com.i360.calls.models.Answer;
import com.i360.calls.models.Household;
import com.i360.calls.models.HouseholdContact;
import com.i360.calls.models.Question;
import com.i360.calls.models.RecordAnswer;
import com.i360.calls.models.RecordResponse;
import com.i360.calls.models.TempAnswer;
import com.i360.calls.response.RecordResponsesResponse;
import com.i360.calls.views.MultiAnswerView;
import com.i360.calls.views.MultiAnswerView_;
import com.i360.calls.views.RobotoBoldButtonView;
import com.i360.calls.views.RobotoRadioButton;
import com.joanzapata.android.iconify.Iconify;
import com.mindorks.placeholderview.PlaceHolderView;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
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
import org.springframework.web.client.RestClientException;

@EActivity(R.layout.activity_directdial_surveyscreen_container)
public class DirectDial_SurveyScreen extends AppCompatActivity{

    /**
     * Read only by recordPositiveResponse, which takes the stored answers JSON from it and sends
     * it to the server.
     */
    @Pref
    PDPreferences_ preferences;
    @App
    PDApplication app;
    @ViewById(R.id.drawer_layout)
    DrawerLayout mDrawer;
    @ViewById(R.id.drawerView)
    PlaceHolderView mDrawerView;
    @ViewById(R.id.toolbar)
    Toolbar mToolbar;
    @ViewById(R.id.tvPrivacyPolicy_Menu)
    TextView textViewPrivacyPolicy;
    /**
     * tvInfoBlock shows the contact's name above the household heading. tvScript shows the
     * personalized question text, or the survey epilogue on the end screen.
     */
    @ViewById
    TextView tvConnected, tvInfoBlock, tvSay, tvScript, tvEndOfSurvey;
    /**
     * onResume hides speaker, mute and break, so only the add-volunteer button and its label are
     * shown in that row.
     */
    @ViewById
    ImageButton newSpeaker, newMute, newBreak, newAddVolunteer;
    /**
     * llAnswers holds one MultiAnswerView per answer for multi-choice questions.
     * llLeftoverContacts holds the end-screen buttons for household members who have not been
     * surveyed yet.
     */
    @ViewById
    LinearLayout llAnswers, llLeftoverContacts, llBottomBackSubmit;
    /**
     * Holds one radio button per answer for single-choice questions. buildQuestions does not empty
     * it, so callers clear it before they rebuild.
     */
    @ViewById
    RadioGroup rgAnswers;
    @ViewById
    Button btnDrop, btnBack, btnNext, btnHangUpSubmit;
    /**
     * The tag on this view, if the inflated layout sets one, decides layoutType and so the button
     * text size.
     */
    @ViewById
    ScrollView svTopContainer_directDialSurveyScreen;

    MainActivity ma;
    Context context;
    /**
     * Taken once at injection. The take-survey buttons read its heading even after the active
     * contact has changed.
     */
    Household thisHousehold;
    /**
     * Set in onResume, so onKeyDown expects onResume to have run before any volume key arrives.
     */
    private AudioManager audioManager;

    @Bean
    PDEventBus bus;
    @RestService
    PDRestClient restClient;
    @Bean
    PDRestErrorHandler restClientErrorHandler;
    /**
     * Registers with the event bus so listenForViewClick can receive EventViewClick. It also sets
     * the REST error handler before any request is made.
     */
    @AfterInject
    void onAfterInject() {
        bus.register(this);
        restClient.setRestErrorHandler(restClientErrorHandler);
        thisHousehold = app.getActiveHousehold();
    }

    private String TAG = getClass().getSimpleName();
    /**
     * Only the value "xlarge-landscape" matters. Every other value, including the fallback
     * "normalsize", gives the smaller text size.
     */
    String layoutType = "";
    /**
     * One text size used for the navigation buttons, radio answers, multi-answer rows and
     * leftover-contact buttons. It is 22 for xlarge-landscape and 16 otherwise.
     */
    int progButtonSize = 0;

    /**
     * Runs once the views are bound. This happens during creation, before onResume builds the
     * first question, so the text size and the personalizations are ready first.
     */
    @AfterViews
    void onAfterViews() {
        Log.d(TAG, "AfterViews --- ");
        context = this;
        ma = (MainActivity) app.getMainContext();

        tvSay.setVisibility(View.VISIBLE);
        tvInfoBlock.setVisibility(View.VISIBLE);

        // When the layout sets no tag, "normalsize" is used, which leads to the 16 size below.
        if (svTopContainer_directDialSurveyScreen.getTag() != null) {
            layoutType = svTopContainer_directDialSurveyScreen.getTag().toString();
        } else {
            layoutType = "normalsize";
        }
        if (layoutType.equalsIgnoreCase("xlarge-landscape")) {
            progButtonSize = 22;
        } else {
            progButtonSize = 16;
        }
        // The single-argument setTextSize reads the number as scaled pixels (sp).
        btnDrop.setTextSize(progButtonSize);
        btnBack.setTextSize(progButtonSize);
        btnNext.setTextSize(progButtonSize);
        btnHangUpSubmit.setTextSize(progButtonSize);

        Log.d(TAG, "Survey Direct Dial house :: " + new Gson().toJson(thisHousehold));
        // Expects the application to already hold an active contact. A null contact would fail on
        // the next line.
        HouseholdContact activeContact = app.getActiveContact();

        // Stores this contact's personalizations on the application before any question or answer
        // text is personalized.
        app.setStoredPersonalizations(activeContact.getContactPersonalizationList());
        String infoBlockName = activeContact.getNameFirst() + " " + activeContact.getNameLast();
        tvInfoBlock.setText(infoBlockName + "\n" + thisHousehold.getSurveyScreenHeading());
        tvConnected.setText("Connected");
        // Hides the application's progress indicator once the header is filled in.
        app.stopProgress();
    }

    /**
     * Rebuilds the current question on every resume. After nextQuestion, nextQuestionID already
     * holds the id of the question on screen, so coming back from the add-volunteer dialog shows
     * that same question. If the survey was finished, the end screen is shown again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bus.register(this);
        context = this;
        ma = (MainActivity) app.getMainContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Updates the survey's greeting text before buildQuestions reads the questions.
        app.updateActiveSurveyWithGreetingText();
        buildQuestions();
        newSpeaker.setVisibility(View.GONE);
        newMute.setVisibility(View.GONE);
        newBreak.setVisibility(View.GONE);
        // With the other three buttons hidden, a weight of 100 lets the add-volunteer button and
        // its label fill the row.
        Utils.setLayoutWeight(newAddVolunteer, 100);
        newAddVolunteer.setImageResource(R.drawable.ios_volunteer_on);

        TextView tvSpeaker = findViewById(R.id.tvSpeaker);
        tvSpeaker.setVisibility(View.GONE);
        TextView tvMute = findViewById(R.id.tvMute);
        tvMute.setVisibility(View.GONE);
        TextView tvBreak = findViewById(R.id.tvBreak);
        tvBreak.setVisibility(View.GONE);
        TextView tvAddVolunteer = findViewById(R.id.tvAddVolunteer);
        Utils.setLayoutWeight(tvAddVolunteer, 100);

        // Sets the toolbar title to the active survey's name.
        Utils.setToolbar(context, mToolbar, false, true, false,
                -1, app.getActiveSurvey().getName(), -1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters so no EventViewClick is handled while the screen is paused. onResume
        // registers again.
        bus.unregister(this);
    }

    /**
     * The bundle keeps only nextQuestionID, the current answers as JSON and the finished flag. The
     * question list and the stack stay in the singleton and are not written to the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();
        outState.putLong("nextQuestionID", nextQuestionID);
        outState.putString("currentAnswers", gson.toJson(PDSingleton.getInstance().getDirectdial_currentAnswers()));
        outState.putBoolean("finishedWithSurvey", finishedWithSurvey);
        // Copies the answered flags of the current question into the saved answer ids. After
        // recreation, buildSingleAnswer re-checks those ids.
        for (Answer a : PDSingleton.getInstance().getDirectdial_question().getAvailableAnswers()) {
            if (a.isAnswered()) {
                PDSingleton.getInstance().addSavedAnswer(a.getId());
            } else {
                PDSingleton.getInstance().removeSavedAnswer(a.getId());
            }
        }
        Log.d(TAG, "SaveT-- " + PDSingleton.getInstance().getDirectdial_question().getText());
        Log.d(TAG, "SaveI-- " + PDSingleton.getInstance().getDirectdial_question().getId());

    }

    /**
     * Android calls this before onResume, so buildQuestions sees the restored nextQuestionID and
     * finishedWithSurvey. If the survey is not finished, populateQuestionAnswers then replaces the
     * restored current answers with the question's own answer array.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            Gson gson = new Gson();
            nextQuestionID = savedInstanceState.getLong("nextQuestionID");

            // Tells Gson to read the saved JSON back as an Answer array, the same shape that was
            // written.
            Type type = new TypeToken<Answer[]>() {
            }.getType();
            Answer[] currentAnswers = gson.fromJson(savedInstanceState.getString("currentAnswers"), type);
            PDSingleton.getInstance().setDirectdial_currentAnswers(currentAnswers);

            finishedWithSurvey = savedInstanceState.getBoolean("finishedWithSurvey");
        }
    }


    /**
     * Makes the question carried by the event the current question, then works out whether it can
     * be skipped. qID comes from the first answer of the previous question, read before the
     * replacement. Each answer then sets canSkip and the label in turn: false and "Next" when its
     * next id differs from qID; true, and "Skip" or "Next" by its answered flag, when it matches.
     */
    @Subscribe
    public void listenForViewClick(EventViewClick event) {

        if (!app.shouldDisableCallerButtons()) {
            long qID = PDSingleton.getInstance().getDirectdial_question().getAvailableAnswers()[0].getNextQuestionId();
            PDSingleton.getInstance().setDirectdial_question(event.getQ());

            for (Answer a : PDSingleton.getInstance().getDirectdial_question().getAvailableAnswers()) {
                long nqID = a.getNextQuestionId();
                boolean isAnswered = a.isAnswered();
                if (nqID != qID) {
                    PDSingleton.getInstance().getDirectdial_question().setCanSkip(false);
                    btnNext.setText("Next");
                } else {
                    PDSingleton.getInstance().getDirectdial_question().setCanSkip(true);
                    if (!isAnswered) {
                        btnNext.setText("Skip");
                    } else {
                        btnNext.setText("Next");
                    }
                }
                // Stops at the first answered answer, so the label reflects that answer and the
                // current answers are not reassigned. For example, with next ids 5, 5, 5 and
                // nothing answered, the result is canSkip true, "Skip", and the current answers
                // set to this question's answers.
                if (a.isAnswered()) {
                    return;
                }
            }
            PDSingleton.getInstance().setDirectdial_currentAnswers(PDSingleton.getInstance().getDirectdial_question().getAvailableAnswers());
        } else {
            app.showAlertMessage(context, getResources().getString(R.string.app_name), getResources().getString(R.string.admin_alert));
        }
    }

    /**
     * Taken from the active survey the first time, then always from the singleton. The same
     * Question objects, with their answered flags, are reused on every rebuild.
     */
    Question[] questions;
    /**
     * 0 means start from the contact's starting question. Any other value is looked up by id. An
     * answer whose next id is -1 ends the survey in nextQuestion.
     */
    long nextQuestionID = 0;
    /**
     * When true, buildQuestions shows the end screen instead of a question.
     */
    boolean finishedWithSurvey;

    /**
     * With REUSE propagation, the method runs inline when already on the UI thread and is posted
     * to it otherwise. It resets all the question-screen views before choosing what to show.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void buildQuestions() {
        tvSay.setVisibility(View.VISIBLE);
        tvScript.setVisibility(View.VISIBLE);
        tvEndOfSurvey.setVisibility(View.GONE);
        llLeftoverContacts.setVisibility(View.GONE);
        btnHangUpSubmit.setVisibility(View.GONE);
        btnBack.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);
        btnDrop.setVisibility(View.VISIBLE);
        Utils.setLayoutWeight(btnBack, 2);
        Utils.setLayoutWeight(btnHangUpSubmit, 4);
        Utils.setLayoutWeight(btnDrop, 2);
        // Clears the rows from the previous multi-choice question. Radio buttons in rgAnswers are
        // left for the caller to clear.
        llAnswers.removeViewsInLayout(0, llAnswers.getChildCount());
        llAnswers.setVisibility(View.VISIBLE);

        if (PDSingleton.getInstance().getDirectdial_questions() == null) {
            questions = app.getActiveSurvey().getQuestions();
        } else {
            questions = PDSingleton.getInstance().getDirectdial_questions();
        }

        // Stores the list back in the singleton, so later rebuilds and the hang-up and drop
        // handlers use these same objects.
        PDSingleton.getInstance().setDirectdial_questions(questions);
        HouseholdContact contact = app.getActiveContact();

        // The question is chosen in this order: the last question set by Back or the end screen,
        // then nextQuestionID, then the contact's starting question. If no id matches, the
        // previous current question stays on screen.
        if (!finishedWithSurvey) {
            //Get the first question
            if (PDSingleton.getInstance().getDirectdial_lastQuestion() == null) {
                if (nextQuestionID == 0) {
                    for (Question q : PDSingleton.getInstance().getDirectdial_questions()) {
                        if (q.getId() == contact.getStartingQuestionID()) {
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
                Question q = PDSingleton.getInstance().getDirectdial_lastQuestion();
                PDSingleton.getInstance().setDirectdial_question(q);
            }

            // Once the stack is empty, lastQuestion is cleared, so later rebuilds go back to
            // choosing by id.
            if (PDSingleton.getInstance().getDirectdial_questionStack() != null) {
                if (PDSingleton.getInstance().getDirectdial_questionStack().size() < 1) {
                    PDSingleton.getInstance().setDirectdial_lastQuestion(null);
                }
            }
            populateQuestionAnswers(PDSingleton.getInstance().getDirectdial_question());
        } else {
            // End screen. The contact is marked as having taken the survey.
            btnBack.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.GONE);
            btnHangUpSubmit.setVisibility(View.VISIBLE);
            rgAnswers.removeAllViews();
            llAnswers.removeViewsInLayout(0, llAnswers.getChildCount());
            //set this contact's TookSurvey property to true
            app.getActiveContact().setTookSurvey(true);
            // Also marks the matching entry in the household list, found by contact id.
            // buildTakeSurveyAgain reads that list, so this contact is left out of the leftover
            // buttons.
            for (HouseholdContact c : app.getActiveHousehold().getHouseholdContactsPD()) {
                if (c.getContactID() == app.getActiveContact().getContactID()) {
                    c.setTookSurvey(true);
                }
            }
            buildTakeSurveyAgain();
            llBottomBackSubmit.setVisibility(View.VISIBLE);
            // Reset so that the next contact, or a later rebuild, starts from a starting question.
            nextQuestionID = 0;
        }

    }

    Answer[] questionAnswers;

    /**
     * Shows the question's personalized text and builds its answer widgets. maxAnswers 0 gives the
     * multi-choice rows and 1 gives radio buttons. Any other value builds neither.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void populateQuestionAnswers(Question question) {
        tvSay.setVisibility(View.VISIBLE);
        tvScript.setVisibility(View.VISIBLE);
        tvScript.setText(Utils.personalizeText(app.getActiveContact(), question.getText(), app));

        questionAnswers = question.getAvailableAnswers();
        Gson gson = new Gson();
        String json = gson.toJson(PDSingleton.getInstance().getDirectdial_currentAnswers());
        Log.d(TAG, "pop answers currentAnswers before " + json);
        // The current answers become this question's own answer array. nextQuestion's multi-choice
        // loop relies on this, because it matches llAnswers child x with current answer x.
        PDSingleton.getInstance().setDirectdial_currentAnswers(questionAnswers);

        json = gson.toJson(questionAnswers);
        Log.d(TAG, "pop answers currentAnswers after " + json);
        Log.d(TAG, "pop answers ------");

        if (question.getMaxAnswers() == 0) {
            buildMultiAnswer(questionAnswers);
        } else if (question.getMaxAnswers() == 1) {
            buildSingleAnswer(questionAnswers);
        }

        // Requires at least one available answer. The first answer's next id is the reference used
        // to decide whether the question can be skipped.
        long qID = question.getAvailableAnswers()[0].getNextQuestionId();
        for (Answer a : question.getAvailableAnswers()) {
            if (a.isAnswered()) {
                PDSingleton.getInstance().addSavedAnswer(a.getId());
            } else {
                PDSingleton.getInstance().removeSavedAnswer(a.getId());
            }
        }

        // canSkip and the label are overwritten for each answer, so the last answer examined
        // decides them: the first answered one, or else the last answer. With next ids 7, 7, 9 and
        // nothing answered, the third answer leaves canSkip false and "Next". With 7, 7, 7 it ends
        // as "Skip".
        for (Answer a : question.getAvailableAnswers()) {
            long nqID = a.getNextQuestionId();
            boolean isAnswered = a.isAnswered();
            if (nqID != qID) {
                question.setCanSkip(false);
                btnNext.setText("Next");
            } else {
                question.setCanSkip(true);
                if (!isAnswered) {
                    btnNext.setText("Skip");
                } else {
                    btnNext.setText("Next");
                }
            }
            if (a.isAnswered()) {
                return;
            }
        }
    }

    /**
     * Filled by nextQuestion with the answers chosen on the current question. It is cleared once
     * the survey moves on.
     */
    List<Answer> selectedAnswers = new ArrayList<>();

    /**
     * Adds one MultiAnswerView per answer to llAnswers, in the answer order. Each view gets the
     * current question and the shared text size, and a content description of btnAnswer_ followed
     * by its position.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void buildMultiAnswer(Answer[] answers) {
        rgAnswers.setVisibility(View.GONE);
        llAnswers.setVisibility(View.VISIBLE);

        int y = 0;
        for (Answer a : answers) {
            MultiAnswerView view = MultiAnswerView_.build(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            // Top and bottom margins of 10dp and 5dp, turned into pixels for this screen.
            params.setMargins(0, app.convertDpToPixel(context, 10), 0, app.convertDpToPixel(context, 5));
            view.setLayoutParams(params);
            view.setContentDescription("btnAnswer_" + y);
            view.bindMulti(a, PDSingleton.getInstance().getDirectdial_question(), progButtonSize);
            if (answers.length > 0) {
                llAnswers.addView(view);
            }

            y++;
        }
    }

    /**
     * Index of the checked radio button on the current single-choice question, or -1 when none is
     * checked. A second click on the same index clears the choice.
     */
    int selectedAnswerIndex = -1;
    /**
     * Counts the answers pushed onto the application's stack during the latest nextQuestion call.
     */
    int recentAnswers = 0;
    /**
     * Local copy of the application's temporary answers. nextQuestion adds to it and writes it
     * back.
     */
    List<TempAnswer> tempAnswerList = new ArrayList<>();

    /**
     * Builds one radio button per answer. A button starts checked when its answer is flagged as
     * answered or its id is in the saved answer list, so choices return after Back or recreation.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void buildSingleAnswer(final Answer[] answers) {

        rgAnswers.setVisibility(View.VISIBLE);
        llAnswers.setVisibility(View.GONE);

        // Kept in a final array so each click listener can recolor every button, not just its own.
        final RobotoRadioButton[] rb = new RobotoRadioButton[answers.length];
        rgAnswers.removeAllViews();
        // Reset before the loop. It then ends as the index of the last answer found checked.
        selectedAnswerIndex = -1;

        for (int x = 0; x < answers.length; x++) {
            final int answerIndex = x;
            rb[x] = new RobotoRadioButton(context);
            // RadioGroup gives each child without an id a generated id when it is added.
            // getCheckedRadioButtonId relies on that.
            rgAnswers.addView(rb[x]);

            rb[x].setText(Utils.personalizeText(app.getActiveContact(), answers[x].getText(), app));
            // The tag holds the answer id. Selection is later read from the label text, not from
            // this tag.
            rb[x].setTag(answers[x].getId());
            rb[x].setTextColor(ContextCompat.getColor(context, R.color.navy_blue));
            rb[x].setTextSize(progButtonSize);
            rb[x].setBackgroundResource(R.drawable.radio_answer_button);
            int padding = app.convertDpToPixel(context, 16);
            rb[x].setPadding(padding, padding, padding, padding);
            rb[x].setGravity(Gravity.CENTER_VERTICAL);
            rb[x].setGravity(Gravity.CENTER_HORIZONTAL);

            rb[x].setContentDescription("btnAnswer_" + x);

            //If there is a saved answer list, do not reset the selected answers
            boolean willSelect = false;
            // Compares each saved id with this answer's id. A match keeps the answer checked even
            // if its answered flag was cleared.
            if (PDSingleton.getInstance().getSavedAnswerList() != null) {
                for (Long id : PDSingleton.getInstance().getSavedAnswerList()) {
                    if (id == answers[x].getId()) {
                        willSelect = true;
                    }
                }
            }
            if (answers[x].isAnswered() || willSelect) {
                rb[x].setChecked(true);
                rb[x].setTextColor(ContextCompat.getColor(context, R.color.white));
                selectedAnswerIndex = answerIndex;
            } else {
                rb[x].setChecked(false);
                rb[x].setTextColor(ContextCompat.getColor(context, R.color.navy_blue));
            }


            rb[x].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!app.shouldDisableCallerButtons()) {

                        //Deselects an answer if it was clicked
                        Log.d(TAG, "connected radio click");
                        // Clicking the checked answer again unchecks it. It also removes the
                        // matching recorded answer, built from the same contact, answer and
                        // question ids as in nextQuestion.
                        if (selectedAnswerIndex == answerIndex) {
                            rgAnswers.clearCheck();
                            selectedAnswerIndex = -1;
                            rb[answerIndex].setTextColor(ContextCompat.getColor(context, R.color.navy_blue));
                            answers[answerIndex].setIsAnswered(false);
                            RecordAnswer ra = new RecordAnswer();
                            ra.setContactID(String.valueOf(app.getActiveContact().getContactID()));
                            if (answers[answerIndex].getResponseText() != null) {
                                ra.setAnswerData(answers[answerIndex].getResponseText());
                            } else {
                                ra.setAnswerData("");
                            }
                            ra.setAnswerID(String.valueOf(answers[answerIndex].getId()));
                            ra.setQuestionID(PDSingleton.getInstance().getDirectdial_question().getId());
                            app.removeAnswer(ra);
                        } else { //Selects an answer
                            // Selecting an answer flags only that answer. The flags on the others
                            // stay as they are until nextQuestion sets every answer's flag from
                            // the checked button.
                            answers[answerIndex].setIsAnswered(true);
                            selectedAnswerIndex = answerIndex;
                            for (RobotoRadioButton aRb : rb) {
                                aRb.setTextColor(ContextCompat.getColor(context, R.color.navy_blue));
                            }
                            rb[answerIndex].setTextColor(ContextCompat.getColor(context, R.color.white));
                        }

                        // Writes the answer array, with its updated flags, back onto the current
                        // question.
                        PDSingleton.getInstance().getDirectdial_question().setAvailableAnswers(answers);

                        // The group reports no checked button only after clearCheck in the
                        // deselect path. Only then is the skip label worked out again, the same
                        // way populateQuestionAnswers does it.
                        int selectedId = rgAnswers.getCheckedRadioButtonId();
                        if (selectedId != -1) {
                            btnNext.setText("Next");
                        } else {
                            long qID = PDSingleton.getInstance().getDirectdial_question().getAvailableAnswers()[0].getNextQuestionId();
                            for (Answer a : PDSingleton.getInstance().getDirectdial_question().getAvailableAnswers()) {
                                long nqID = a.getNextQuestionId();
                                boolean isAnswered = a.isAnswered();
                                if (nqID != qID) {
                                    PDSingleton.getInstance().getDirectdial_question().setCanSkip(false);
                                    btnNext.setText("Next");
                                } else {
                                    PDSingleton.getInstance().getDirectdial_question().setCanSkip(true);
                                    if (!isAnswered) {
                                        btnNext.setText("Skip");
                                    } else if (PDSingleton.getInstance().getDirectdial_question().isCanSkip()) {
                                        btnNext.setText("Skip");
                                    } else {
                                        btnNext.setText("Next");
                                    }
                                }
                                // This return ends the whole click handler. The custom-answer
                                // prompt and the current-answers update below are then skipped.
                                if (a.isAnswered()) {
                                    return;
                                }
                            }
                        }

                        // Custom answers keep free text in their response text. Unchecking clears
                        // it, and checking opens a prompt for it.
                        if (answers[answerIndex].getAnswerType().equalsIgnoreCase("custom")) {
                            if (!answers[answerIndex].isAnswered()) {
                                answers[answerIndex].setResponseText("");
                            } else {
                                LayoutInflater li = LayoutInflater.from(context);
                                View promptsView = li.inflate(R.layout.answer_input_dialog, null);

                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                                alertDialogBuilder.setView(promptsView);

                                final EditText userInput = promptsView.findViewById(R.id.userInput);
                                // The dialog cannot be cancelled, so one of the buttons must be
                                // pressed. Only OK stores the typed text. Cancel keeps whatever
                                // text the answer had before.
                                alertDialogBuilder
                                        .setCancelable(false)
                                        .setTitle(Utils.personalizeText(app.getActiveContact(), answers[answerIndex].getText(), app))
                                        .setPositiveButton("OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        answers[answerIndex].setResponseText(userInput.getText().toString());
                                                    }
                                                })
                                        .setNegativeButton("Cancel",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                // The dialog is made 100 pixels narrower than the display width,
                                // with a height that fits its content.
                                Display display = getWindowManager().getDefaultDisplay();
                                Point size = new Point();
                                display.getSize(size);
                                int displayWidth = size.x;

                                // The size and background are set after show(), once the dialog
                                // window exists.
                                alertDialog.show();
                                alertDialog.getWindow().setLayout(displayWidth - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
                                alertDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_box_white));
                            }
                        }

                        // Copies the question's answers into the current answers, so nextQuestion
                        // sees this click.
                        PDSingleton.getInstance().setDirectdial_currentAnswers(PDSingleton.getInstance().getDirectdial_question().getAvailableAnswers());
                    } else {
                        // The radio has already changed its own state from the click. This flips
                        // the checked state again and recolors the label to match.
                        rb[answerIndex].setChecked(!rb[answerIndex].isChecked());
                        if (rb[answerIndex].isChecked()) {
                            rb[answerIndex].setTextColor(ContextCompat.getColor(context, R.color.white));
                        } else {
                            rb[answerIndex].setTextColor(ContextCompat.getColor(context, R.color.navy_blue));
                        }
                        app.showAlertMessage(context, getResources().getString(R.string.app_name), getResources().getString(R.string.admin_alert));
                    }
                }
            });

            // Weight 1 shares the group's space equally among the answers. The margins match the
            // multi-answer rows.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1
            );
            params.setMargins(0, app.convertDpToPixel(context, 10), 0, app.convertDpToPixel(context, 5));
            rb[x].setLayoutParams(params);
        } // End single answer loop
    }

    /**
     * Records the choice on the current question, then moves forward. It follows the first
     * selected answer's next id, or the first answer's next id when the question is skipped.
     */
    @Click(R.id.btnNext)
    void nextQuestion(){
        if (!app.shouldDisableCallerButtons()) {

            recentAnswers = 0;
            for (int x = 0; x < recentAnswers; x++) {
                app.popStack();
            }

            // maxAnswers chooses how the choice is read: 1 reads the checked radio button, 0 reads
            // the multi-answer rows.
            long widgetType = PDSingleton.getInstance().getDirectdial_question().getMaxAnswers();
            if (widgetType == 1) { //Single choice
                // With nothing checked, the id is -1 and findViewById returns null.
                // indexOfChild(null) then gives -1, getChildAt(-1) returns null, and no answer is
                // recorded.
                int radioButtonID = rgAnswers.getCheckedRadioButtonId();
                View radioButton = rgAnswers.findViewById(radioButtonID);
                int idx = rgAnswers.indexOfChild(radioButton);
                // Single choice finds the chosen answer by comparing its personalized text, ignoring
                // case, with the checked radio's label, which holds the personalized text.
                RobotoRadioButton r = (RobotoRadioButton) rgAnswers.getChildAt(idx);
                if (r != null) {
                    String selectedtext = (String) r.getText();
                    // Each current answer gets a RecordAnswer. A match is added, pushed onto the
                    // application's stack and flagged as answered. Any other answer is unflagged
                    // and removed. Two answers with the same personalized text would both match.
                    for (Answer a : PDSingleton.getInstance().getDirectdial_currentAnswers()) {
                        RecordAnswer ra = new RecordAnswer();
                        ra.setContactID(String.valueOf(app.getActiveContact().getContactID()));
                        if (a.getResponseText() != null) {
                            ra.setAnswerData(a.getResponseText());
                        } else {
                            ra.setAnswerData("");
                        }
                        ra.setAnswerID(String.valueOf(a.getId()));
                        ra.setQuestionID(PDSingleton.getInstance().getDirectdial_question().getId());

                        if (Utils.personalizeText(app.getActiveContact(), a.getText(), app).equalsIgnoreCase(selectedtext)) {
                            selectedAnswers.add(a);
                            app.addAnswer(ra);
                            // A link is added only when the answer is not yet among the pairs but
                            // the active contact is.
                            if(!app.getPairs().contains(a) && app.getPairs().contains(app.getActiveContact())) {
                                app.addLink(a, app.getActiveContact());
                            }
                            a.setIsAnswered(true);
                            app.pushStack(ra);
                            recentAnswers++;
                        } else {
                            a.setIsAnswered(false);
                            app.removeAnswer(ra);
                        }
                    }
                }
            } else if (widgetType == 0) { //Multiple choice
                // Child x of llAnswers is matched with current answer x, which relies on
                // buildMultiAnswer adding one row per answer in the same order. Unanswered rows
                // are neither removed nor unflagged here.
                for (int x = 0; x < llAnswers.getChildCount(); x++) {
                    if (llAnswers.getChildAt(x).getClass().getName().contains("MultiAnswerView")) {
                        RecordAnswer ra = new RecordAnswer();
                        ra.setContactID(String.valueOf(app.getActiveContact().getContactID()));
                        if (PDSingleton.getInstance().getDirectdial_currentAnswers()[x].getResponseText() != null) {
                            ra.setAnswerData(PDSingleton.getInstance().getDirectdial_currentAnswers()[x].getResponseText());
                        } else {
                            ra.setAnswerData("");
                        }
                        ra.setAnswerID(String.valueOf(PDSingleton.getInstance().getDirectdial_currentAnswers()[x].getId()));
                        ra.setQuestionID(PDSingleton.getInstance().getDirectdial_question().getId());

                        if (PDSingleton.getInstance().getDirectdial_currentAnswers()[x].isAnswered()) {
                            selectedAnswers.add(PDSingleton.getInstance().getDirectdial_currentAnswers()[x]);
                            app.addAnswer(ra);
                            app.addLink(PDSingleton.getInstance().getDirectdial_currentAnswers()[x], app.getActiveContact());
                            app.pushStack(ra);
                            recentAnswers++;
                        }
                    }
                }
            }
            // Copies the answered flags into the saved answer ids, so Back or recreation can check
            // the same choices again.
            for (Answer a : PDSingleton.getInstance().getDirectdial_question().getAvailableAnswers()) {
                if (a.isAnswered()) {
                    PDSingleton.getInstance().addSavedAnswer(a.getId());
                } else {
                    PDSingleton.getInstance().removeSavedAnswer(a.getId());
                }
            }

            Log.d(TAG, "next question record answer list " + new Gson().toJson(app.getRecordedAnswers()));

            // The current question is pushed onto the stack before moving on, so Back can return
            // to it.
            if (selectedAnswers.size() > 0) { //User selected an answer
                tempAnswerList = app.getTempAnswers();
                btnBack.setVisibility(View.VISIBLE);

                if (PDSingleton.getInstance().getDirectdial_questionStack() == null) {
                    PDSingleton.getInstance().setDirectdial_questionStack(new Stack<Question>());
                }

                //Before getting the next question, save the current question to the stack

                Question currentQuestion = PDSingleton.getInstance().getDirectdial_question();
                PDSingleton.getInstance().getDirectdial_questionStack().push(currentQuestion);

                TempAnswer tempAnswer = new TempAnswer();
                tempAnswer.setQuestionID(PDSingleton.getInstance().getDirectdial_question().getId());
                tempAnswer.setContactID(app.getActiveContact().getContactID());
                tempAnswer.setAnswers(new ArrayList<>(selectedAnswers));

                // A new TempAnswer is compared only with the first entry. If the list holds q3/c1,
                // another q3/c1 is not added, but q3/c2 and q4/c1 are.
                if (tempAnswerList.size() < 1) {
                    tempAnswerList.add(tempAnswer);
                } else if (tempAnswerList.size() > 0) {
                    TempAnswer existingTempAnswer = tempAnswerList.get(0);
                    if (existingTempAnswer.getQuestionID() == tempAnswer.getQuestionID()) {
                        if (existingTempAnswer.getContactID() != tempAnswer.getContactID()) {
                            tempAnswerList.add(tempAnswer);
                        }
                    } else {
                        tempAnswerList.add(tempAnswer);
                    }
                }
                app.setTempAnswers(tempAnswerList);
                // With several choices on a multi-choice question, the first selected answer in
                // display order decides the next question.
                nextQuestionID = selectedAnswers.get(0).getNextQuestionId();

                selectedAnswers.clear();
                // Cleared here because buildQuestions leaves the radio group as it is.
                rgAnswers.removeAllViews();

                if (nextQuestionID != -1) {
                    Log.d(TAG, "question stack next " + PDSingleton.getInstance().getDirectdial_question().getText() + " " + PDSingleton.getInstance().getDirectdial_question().getId());
                    buildQuestions();
                } else {
                    Log.d(TAG, "Survey done");
                    finishedWithSurvey = true;
                    btnBack.setVisibility(View.VISIBLE);
                    btnNext.setVisibility(View.GONE);
                    btnHangUpSubmit.setVisibility(View.VISIBLE);
                    rgAnswers.removeAllViews();
                    llAnswers.removeViewsInLayout(0, llAnswers.getChildCount());
                    //set this contact's TookSurvey property to true
                    app.getActiveContact().setTookSurvey(true);
                    for (HouseholdContact c : app.getActiveHousehold().getHouseholdContactsPD()) {
                        if (c.getContactID() == app.getActiveContact().getContactID()) {
                            c.setTookSurvey(true);
                        }
                    }
                    buildTakeSurveyAgain();
                    llBottomBackSubmit.setVisibility(View.VISIBLE);
                    nextQuestionID = 0;
                }
            } else { //No answer selected
                // Nothing was selected. The question may still be passed when the skip rule
                // allowed it, following the first answer's next id.
                if (PDSingleton.getInstance().getDirectdial_question().isCanSkip()) {
                    btnBack.setVisibility(View.VISIBLE);

                    if (PDSingleton.getInstance().getDirectdial_questionStack() == null) {
                        PDSingleton.getInstance().setDirectdial_questionStack(new Stack<Question>());
                    }

                    //Before getting the next question, save the current question to the stack

                    Question currentQuestion = PDSingleton.getInstance().getDirectdial_question();
                    PDSingleton.getInstance().getDirectdial_questionStack().push(currentQuestion);
                    selectedAnswers.clear();
                    nextQuestionID = PDSingleton.getInstance().getDirectdial_question().getAvailableAnswers()[0].getNextQuestionId();
                    if (nextQuestionID != -1) {
                        buildQuestions();
                    } else {
                        finishedWithSurvey = true;
                        btnBack.setVisibility(View.VISIBLE);
                        btnNext.setVisibility(View.GONE);
                        btnHangUpSubmit.setVisibility(View.VISIBLE);
                        rgAnswers.removeAllViews();
                        llAnswers.removeViewsInLayout(0, llAnswers.getChildCount());
                        //set this contact's TookSurvey property to true
                        app.getActiveContact().setTookSurvey(true);
                        for (HouseholdContact c : app.getActiveHousehold().getHouseholdContactsPD()) {
                            if (c.getContactID() == app.getActiveContact().getContactID()) {
                                c.setTookSurvey(true);
                            }
                        }
                        buildTakeSurveyAgain();
                        llBottomBackSubmit.setVisibility(View.VISIBLE);
                        nextQuestionID = 0;
                    }
                } else {
                    // The question cannot be skipped, so it stays on screen and is not pushed onto
                    // the stack.
                    Toast.makeText(context, "Please select an answer.", Toast.LENGTH_SHORT).show();
                }
            }

        }else{
            app.showAlertMessage(context, getResources().getString(R.string.app_name), getResources().getString(R.string.admin_alert));
        }

    }

    /**
     * Returns to the question on top of the stack, or closes the screen when there is no stack or
     * it is empty. nextQuestionID becomes the next id of the last answered answer on the question
     * being left, or 0 when none is answered.
     */
    @Click(R.id.btnBack)
    void previousQuestion(){
        if (!app.shouldDisableCallerButtons()) {

            llLeftoverContacts.setVisibility(View.GONE);
            int answerCount = 0;
            long nextQID = 0;
            for (Answer a : PDSingleton.getInstance().getDirectdial_question().getAvailableAnswers()) {
                if (a.isAnswered()) {
                    PDSingleton.getInstance().addSavedAnswer(a.getId());
                    answerCount++;
                    nextQID = a.getNextQuestionId();
                } else {
                    PDSingleton.getInstance().removeSavedAnswer(a.getId());
                }
            }
            if (answerCount > 0) {
                nextQuestionID = nextQID;
            } else {
                nextQuestionID = 0;
            }
            if (PDSingleton.getInstance().getDirectdial_questionStack() != null) {
                if (PDSingleton.getInstance().getDirectdial_questionStack().size() < 1) {
                    finish();
                } else {
                    if (!PDSingleton.getInstance().getDirectdial_questionStack().isEmpty()) {
                        // The popped question becomes lastQuestion, so buildQuestions shows it in
                        // preference to choosing by id.
                        Question thisQuestion = PDSingleton.getInstance().getDirectdial_questionStack().peek();
                        PDSingleton.getInstance().setDirectdial_lastQuestion(thisQuestion);
                        PDSingleton.getInstance().getDirectdial_questionStack().pop();
                        finishedWithSurvey = false;
                        // Read before buildQuestions, because buildQuestions hides the hang-up
                        // button and would hide the fact that the end screen was showing.
                        boolean fromEndScreen = btnHangUpSubmit.getVisibility() == View.VISIBLE;
                        buildQuestions();
                        if (fromEndScreen) {
                            //set this contact's TookSurvey property to false
                            app.getActiveContact().setTookSurvey(false);
                            for (HouseholdContact c : app.getActiveHousehold().getHouseholdContactsPD()) {
                                if (c.getContactID() == app.getActiveContact().getContactID()) {
                                    c.setTookSurvey(false);
                                }
                            }
                        }
                        // Cleared so that later rebuilds choose by id again.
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
            app.showAlertMessage(context, getResources().getString(R.string.app_name), getResources().getString(R.string.admin_alert));
        }
    }

    @Click(R.id.btnHangUpSubmit)
    void hangUpAndSubmit(){
        if (!app.shouldDisableCallerButtons()) {

            for (Question q : PDSingleton.getInstance().getDirectdial_questions()
                    ) {
                for (Answer a : q.getAvailableAnswers()
                        ) {
                    a.setIsAnswered(false);
                }
            }
            if (app.hasConnectivity()) {
                app.startProgress(context);
                app.clearPairs();
                recordPositiveResponse();
            } else {
                app.showNoConnectivityDialog(context);
            }
        } else {
            app.showAlertMessage(context, getResources().getString(R.string.app_name), getResources().getString(R.string.admin_alert));
        }
    }

    @Click(R.id.btnDrop)
    void clickDropCall() {
        if (!app.shouldDisableCallerButtons()) {

            for (Question q : PDSingleton.getInstance().getDirectdial_questions()
                    ) {
                for (Answer a : q.getAvailableAnswers()
                        ) {
                    a.setIsAnswered(false);
                }
            }
            if (app.hasConnectivity()) {
                app.startProgress(context);
                app.clearPairs();
                recordPositiveResponse();
            } else {
                app.showNoConnectivityDialog(context);
            }
        } else {
            app.showAlertMessage(context, getResources().getString(R.string.app_name), getResources().getString(R.string.admin_alert));
        }
    }

    /**
     * Builds the end screen: the epilogue, a status line and one button per household member who
     * has not taken the survey. It expects the question stack to exist, and remembers its top as
     * the last question.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void buildTakeSurveyAgain() {
        if (!PDSingleton.getInstance().getDirectdial_questionStack().empty()) {
            Question thisQuestion = PDSingleton.getInstance().getDirectdial_questionStack().peek();
            PDSingleton.getInstance().setDirectdial_lastQuestion(thisQuestion);
        }
        // The drop button is hidden, and back and submit share the row at 3 to 5.
        btnDrop.setVisibility(View.GONE);
        Utils.setLayoutWeight(btnBack, 3);
        Utils.setLayoutWeight(btnHangUpSubmit, 5);

        tvEndOfSurvey.setVisibility(View.VISIBLE);

        Household loadedhouse = app.getActiveHousehold();
        HouseholdContact activeContact = app.getActiveContact();

        String infoBlockText = activeContact.getNameFirst() + " " + activeContact.getNameLast() + "\n" + loadedhouse.getSurveyScreenHeading();
        tvInfoBlock.setText(infoBlockText);
        tvConnected.setText("Connected");

        tvScript.setVisibility(View.GONE);
        tvSay.setVisibility(View.GONE);

        // tvScript and tvSay end up visible, with the epilogue as the script.
        tvScript.setVisibility(View.VISIBLE);
        tvScript.setText(app.getActiveSurvey().getEpilogueText());
        tvSay.setVisibility(View.VISIBLE);

        llLeftoverContacts.setVisibility(View.VISIBLE);
        llLeftoverContacts.removeAllViewsInLayout();
        int leftoverContacts = 0;
        int buttonID = 0;
        LinearLayout newLine = null;
        // Each member not yet surveyed gets a new horizontal row holding one button. A row is
        // added to the container when the next one starts, and the final row after the loop.
        for (HouseholdContact hc : loadedhouse.getHouseholdContactsPD()) {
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

                RobotoBoldButtonView buttonView = new RobotoBoldButtonView(context);
                StringBuilder buttonText = new StringBuilder();
                // Expects first and last names to be non-null. Empty parts are left out. For
                // example, "Ann", "", 34 and "F" give "Ann (34, F)".
                if (!hc.getNameFirst().equalsIgnoreCase("")) {
                    buttonText.append(hc.getNameFirst());
                }
                if (!hc.getNameLast().equalsIgnoreCase("")) {
                    buttonText.append(" ");
                    buttonText.append(hc.getNameLast());
                }
                buttonText.append(" (");
                buttonText.append(hc.getAge());
                buttonText.append(", ");
                buttonText.append(hc.getGender());
                buttonText.append(")");

                // The primary contact's label starts with the fixed prefix character and a space.
                if (hc.getPrimaryContact() == 1) {
                    buttonText.insert(0, "\u2605 ");
                }
                buttonView.setText(buttonText.toString());

                buttonView.setTextSize(progButtonSize);
                buttonView.setBackground(ContextCompat.getDrawable(context, R.drawable.segment_selected_button));
                buttonView.setTextColor(ContextCompat.getColor(context, R.color.white));

                // Lets Iconify turn any icon tokens in the label into icons.
                Iconify.addIcons(buttonView);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1
                );
                params.setMargins(0, app.convertDpToPixel(context, 10), 0, app.convertDpToPixel(context, 5));
                buttonView.setLayoutParams(params);
                buttonView.setContentDescription("btnTakeSurvey_" + buttonID);
                // Starts the survey for this member. nextQuestionID was reset to 0 by the end
                // screen, so buildQuestions opens this contact's starting question.
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (!app.shouldDisableCallerButtons()) {

                            for (Question q : PDSingleton.getInstance().getDirectdial_questions()
                                    ) {

                                for (Answer a : q.getAvailableAnswers()
                                        ) {
                                    a.setIsAnswered(false);
                                }
                            }
                            // Makes this member the active contact and refreshes the greeting and
                            // personalizations before the first question's text is built.
                            app.setActiveContact(hc);
                            app.updateActiveSurveyWithGreetingText();

                            app.setStoredPersonalizations(hc.getContactPersonalizationList());
                            tvInfoBlock.setVisibility(View.VISIBLE);
                            tvInfoBlock.setText(hc.getNameFirst() + " " + hc.getNameLast() + "\n" + thisHousehold.getSurveyScreenHeading());

                            PDSingleton.getInstance().setDirectdial_lastQuestion(null);
                            PDSingleton.getInstance().clearSavedAnswers();

                            finishedWithSurvey = false;
                            buildQuestions();
                            // A new empty stack is set after the build, so Back on this member's
                            // first question closes the screen.
                            PDSingleton.getInstance().setDirectdial_questionStack(new Stack<Question>());

                        } else {
                            app.showAlertMessage(context, getResources().getString(R.string.app_name), getResources().getString(R.string.admin_alert));
                        }
                    }
                });

                newLine.addView(buttonView);
                buttonID++;
            }
        }

        // Adds the last row, which the loop never added itself.
        if (loadedhouse.getHouseholdContactsPD().length > 0) {
            if (newLine != null) {
                llLeftoverContacts.addView(newLine);
            }
        }

        String endOfSurveyText;
        // The status line depends on how many members still have not taken the survey.
        if (leftoverContacts == 0) {
            endOfSurveyText = "All household members have taken the survey.";
        } else {
            endOfSurveyText = "Survey another member of this household:";
        }

        tvEndOfSurvey.setText(endOfSurveyText);
    }

    /**
     * Runs on a background thread. It expects the storedAnswers preference to hold a JSON array of
     * RecordAnswer, and posts it as one RecordResponse for the selected survey.
     */
    @Background
    void recordPositiveResponse() {

        RecordResponse loadedRecordResponse = new RecordResponse();
        loadedRecordResponse.setSurveyId(String.valueOf(app.getSelectedSurveyID()));
        loadedRecordResponse.setWaitBetweenCalls(true);

        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<RecordAnswer>>() {
        }.getType();
        ArrayList<RecordAnswer> list = gson.fromJson(preferences.storedAnswers().get(), type);

        RecordAnswer[] ra = list.toArray(new RecordAnswer[list.size()]);
        loadedRecordResponse.setResponses(ra);

        String theJson = new Gson().toJson(loadedRecordResponse);
        Log.d(TAG, "Post positive json " + theJson);

        String authToken = app.getAuthToken();
        LinkedMultiValueMap<String, Object> vars = new LinkedMultiValueMap<>();
        vars.add("responses", theJson);
        // The root URL and the Auth-Token header are set on the client before the request.
        restClient.setRootUrl(app.getRedirectURL());
        restClient.setHeader("Auth-Token", authToken);
        try {
            // A RestClientException is printed and leaves the field as it was. That value is null
            // unless an earlier call set it.
            recordResponse = restClient.recordResponse(loadedRecordResponse);
        } catch (RestClientException e) {
            e.printStackTrace();
        }

        if (recordResponse != null) {
            // Any response text containing "Suc" counts as success. All other text is shown as the
            // failure message.
            if (recordResponse.getResponseText().contains("Suc")) {
                positiveResponseSuccess();
            } else {
                recordResponseFail(recordResponse.getResponseText());
            }
        } else {
            recordResponseFail("Response was null.");
        }
    }

    /**
     * Runs on the UI thread. It clears the recorded answers and the stack on the application.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void positiveResponseSuccess() {
        app.stopProgress();
        app.clearRecordedAnswers();
        app.clearStack();

        Intent i = new Intent(context, DirectDial_Intro_.class);
        // NEW_TASK together with CLEAR_TASK replaces the whole task with the intro screen, so this
        // screen closes too.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
    }

    /**
     * Holds the latest server reply. It is set on the background thread and read right after on
     * that same thread.
     */
    RecordResponsesResponse recordResponse;

    /**
     * Hides the progress indicator and shows the message in an error alert. The screen stays on
     * the end state so the caller can submit again.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void recordResponseFail(String message) {
        app.stopProgress();
        app.showAlertMessage(context, getResources().getString(R.string.alert_error_title), message);
    }

    @Click(R.id.newAddVolunteer)
    void clickAddVolunteer(){
        if (!app.shouldDisableCallerButtons()) {
            Intent i = new Intent(context, AddVolunteerDialog_.class);
            startActivity(i);
        } else {
            app.showAlertMessage(context, getResources().getString(R.string.app_name), getResources().getString(R.string.admin_alert));
        }
    }

    /**
     * super is not called, so the system back key only logs. The screen is left through Back,
     * hang-up or drop.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
    }

    /**
     * Volume keys move the voice-call stream by one step with no flags, so no system volume panel
     * appears. Returning true consumes the key. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            Log.d(TAG, "Current volume -> " + currentVolume);
            int newVolume = currentVolume - 1;
            Log.d(TAG, "New volume -> " + newVolume);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, newVolume, 0);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            Log.d(TAG, "Current volume -> " + currentVolume);
            int newVolume = currentVolume + 1;
            Log.d(TAG, "New volume -> " + newVolume);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, newVolume, 0);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
