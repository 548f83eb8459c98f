/*
 * Runs a live phone survey for the active household contact: it shows one question at a time,
 * collects the caller's chosen answers, and posts them when the call is hung up or dropped. The
 * question list, current question, last question, question stack and saved answer IDs are kept in
 * the directdial fields of PDSingleton, so they outlive rebuilds of this screen. Recorded answers,
 * temp answers and the answer stack are kept on the application object. onResume calls
 * buildQuestions, which picks the question and has populateQuestionAnswers draw it; btnNext
 * records the choice and follows the answer's next question ID, where -1 leads to the end screen
 * built by buildTakeSurveyAgain, and btnBack pops the question stack. Hang-up and drop post
 * through recordPositiveResponse on a background thread, then open MobileCallIntro_ on success or
 * show the error.
 */
package com.i360.calls.activities.mobilecalls;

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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.i360.calls.R;
import com.i360.calls.activities.AddVolunteerDialog_;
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
import com.i360.calls.models.MyPhone;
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
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;

@EActivity(R.layout.activity_mobilecall_surveyscreen_container)
public class MobileCallSurveyScreen extends AppCompatActivity {

    @Pref
    PDPreferences_ preferences;

    @Bean
    PDEventBus bus;

    @App
    PDApplication app;
    MyPhone phone;
    MainActivity ma;
    private Context context;
    private String TAG = getClass().getSimpleName();
    @RestService
    PDRestClient restClient;
    @Bean
    PDRestErrorHandler restClientErrorHandler;

    @ViewById(R.id.toolbar)
    Toolbar mToolbar;
    @ViewById
    LinearLayout llBottomBackSubmit;
    @ViewById
    Button btnDrop;
    @ViewById
    ImageButton newBreak;
    @ViewById
    ImageButton newAddVolunteer;
    @ViewById
    ImageButton newMute;
    @ViewById
    ImageButton newSpeaker;
    @ViewById
    Button btnBack;
    @ViewById
    TextView tvInfoBlock;
    @ViewById
    Button btnNext;
    @ViewById
    Button btnHangUpSubmit;
    @ViewById
    TextView tvScript;
    @ViewById
    TextView tvSay;
    @ViewById
    RadioGroup rgAnswers;
    @ViewById
    LinearLayout llAnswers;
    @ViewById
    TextView tvConnected;
    @ViewById
    TextView tvEndOfSurvey;
    @ViewById
    ScrollView svTopContainer_mobileCallSurvey;
    @ViewById
    LinearLayout llLeftoverContacts;
    /**
     * Holds the server reply from the latest recordPositiveResponse call; it is read on the
     * background thread right after the request.
     */
    RecordResponsesResponse recordResponse;

    /**
     * Taken from the tag on svTopContainer_mobileCallSurvey. "xlarge-landscape" gives 22sp
     * buttons; any other tag, or no tag, gives 16.
     */
    String layoutType = "";
    /**
     * Text size passed to setTextSize for the bottom buttons, the answer radios and views, and the
     * leftover-contact buttons.
     */
    int progButtonSize = 0;
    /**
     * Mirrors app.getMuteToggle so the icon and the phone state stay the same when this screen is
     * rebuilt.
     */
    boolean muteToggle;
    boolean speakerToggle;
    /**
     * 0 means no next question is chosen, so buildQuestions falls back to the contact's starting
     * question; a value of -1 taken from an answer means the end of the survey. It is kept across
     * recreation through onSaveInstanceState.
     */
    long nextQuestionID = 0;
    /**
     * Index of the checked radio in the current single-answer question, or -1 when none is
     * checked; tapping the radio at this index again unchecks it.
     */
    int selectedAnswerIndex = -1;
    /**
     * Counts the answers pushed onto the app stack during the latest nextQuestion call.
     */
    int recentAnswers = 0;
    /**
     * Answers picked on the current question, filled in nextQuestion and cleared once the screen
     * moves on; the first entry decides which question comes next.
     */
    List<Answer> selectedAnswers = new ArrayList<>();
    /**
     * When true, buildQuestions shows the end screen instead of a question; it is also saved in
     * instance state.
     */
    boolean finishedWithSurvey;
    List<TempAnswer> tempAnswerList = new ArrayList<>();
    /**
     * Captured once after injection and used for the heading when the caller switches to another
     * household member.
     */
    Household thisHousehold;
    private AudioManager audioManager;

    /**
     * Runs before the views exist. It registers for bus events so listenForViewClick receives
     * EventViewClick, and it routes REST errors to the injected handler.
     */
    @AfterInject
    void onAfterInject() {
        bus.register(this);
        restClient.setRestErrorHandler(restClientErrorHandler);
        thisHousehold = app.getActiveHousehold();
    }

    /**
     * Runs from the generated onCreate, so it comes before onResume and its buildQuestions call.
     * The Break control is hidden, and Mute, Speaker and Add Volunteer share the row with weight
     * 33 each.
     */
    @AfterViews
    void onAfterViews() {
        Log.d(TAG, "AfterViews --- ");
        context = this;
        ma = (MainActivity) app.getMainContext();
        tvSay.setVisibility(View.VISIBLE);
        tvInfoBlock.setVisibility(View.VISIBLE);
        if (svTopContainer_mobileCallSurvey.getTag() != null) {
            layoutType = svTopContainer_mobileCallSurvey.getTag().toString();
        } else {
            layoutType = "normalsize";
        }
        if (layoutType.equalsIgnoreCase("xlarge-landscape")) {
            progButtonSize = 22;
        } else {
            progButtonSize = 16;
        }
        newMute.setVisibility(View.VISIBLE);
        newBreak.setVisibility(View.GONE);
        newSpeaker.setVisibility(View.VISIBLE);
        newAddVolunteer.setVisibility(View.VISIBLE);
        Utils.setLayoutWeight(newMute, 33);
        Utils.setLayoutWeight(newSpeaker, 33);
        Utils.setLayoutWeight(newAddVolunteer, 33);
        TextView tvMute = findViewById(R.id.tvMute);
        tvMute.setVisibility(View.VISIBLE);
        TextView tvBreak = findViewById(R.id.tvBreak);
        tvBreak.setVisibility(View.GONE);
        TextView tvSpeaker = findViewById(R.id.tvSpeaker);
        tvSpeaker.setVisibility(View.VISIBLE);
        TextView tvAddVolunteer = findViewById(R.id.tvAddVolunteer);
        tvAddVolunteer.setVisibility(View.VISIBLE);
        Utils.setLayoutWeight(tvMute, 33);
        Utils.setLayoutWeight(tvSpeaker, 33);
        Utils.setLayoutWeight(tvAddVolunteer, 33);
        btnDrop.setTextSize(progButtonSize);
        btnBack.setTextSize(progButtonSize);
        btnNext.setTextSize(progButtonSize);
        btnHangUpSubmit.setTextSize(progButtonSize);
        // The mute and speaker choices live on the app object, so they carry over from the
        // previous screen and are re-applied to the phone here.
        speakerToggle = app.getSpeakerToggle();
        muteToggle = app.getMuteToggle();
        if (muteToggle) {
            newMute.setImageResource(R.drawable.ios_mute_on);
        } else {
            newMute.setImageResource(R.drawable.ios_mute_off);
        }
        if (speakerToggle) {
            newSpeaker.setImageResource(R.drawable.ios_speaker_on);
        } else {
            newSpeaker.setImageResource(R.drawable.ios_speaker_off);
        }
        // The phone from PDSingleton is set to match the restored toggles, so the audio state
        // agrees with the icons drawn just above.
        phone = PDSingleton.getInstance().getPhone(context);
        phone.setSpeakerEnabled(speakerToggle);
        phone.setCallMuted(muteToggle);

        // The contact's personalization list is stored on the app before any question text is
        // built in onResume.
        HouseholdContact contact = app.getActiveContact();
        app.setStoredPersonalizations(contact.getContactPersonalizationList());
        String contactName = contact.getNameFirst() + " " + contact.getNameLast();
        // The heading is the contact's first and last name, then the household's survey screen
        // heading on a second line.
        tvInfoBlock.setText(contactName + "\n" + thisHousehold.getSurveyScreenHeading());
        tvConnected.setText("Connected");
        app.stopProgress();
    }

    /**
     * The bus is registered here and unregistered in onPause, so bus clicks are handled only while
     * the screen is in front. Android calls onRestoreInstanceState before onResume, so
     * buildQuestions sees the restored nextQuestionID and finishedWithSurvey. Returning from
     * AddVolunteerDialog_ also passes through here and redraws the question.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bus.register(this);

        context = this;
        ma = (MainActivity) app.getMainContext();

        // onKeyDown uses audioManager, which is assigned only here.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        app.updateActiveSurveyWithGreetingText();
        newAddVolunteer.setImageResource(R.drawable.ios_volunteer_on);
        buildQuestions();
        app.handleMainActivityRegister();
        Utils.setToolbar(context, mToolbar, false, true, false, -1, app.getActiveSurvey().getName(), -1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    /**
     * The current answers go out as a JSON array, while nextQuestionID and finishedWithSurvey go
     * out as plain values. The loop copies the answered state of the current question into the
     * singleton's saved ID list, which buildSingleAnswer later reads to re-check radios. It needs
     * a current directdial question to be set.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();
        outState.putLong("nextQuestionID", nextQuestionID);
        outState.putString("currentAnswers", gson.toJson(PDSingleton.getInstance().getDirectdial_currentAnswers()));
        outState.putBoolean("finishedWithSurvey", finishedWithSurvey);
        for (Answer a : PDSingleton.getInstance().getDirectdial_question().getAvailableAnswers()) {
            if (a.isAnswered()) {
                PDSingleton.getInstance().addSavedAnswer(a.getId());
            } else {
                PDSingleton.getInstance().removeSavedAnswer(a.getId());
            }
        }
    }

    /**
     * The TypeToken tells Gson to read the JSON back as an Answer[]. The restored array replaces
     * the singleton's current answers; the question list itself stays in the singleton.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            Gson gson = new Gson();
            nextQuestionID = savedInstanceState.getLong("nextQuestionID");
            Type type = new TypeToken<Answer[]>() {
            }.getType();
            Answer[] temp = gson.fromJson(savedInstanceState.getString("currentAnswers"), type);
            PDSingleton.getInstance().setDirectdial_currentAnswers(temp);
            finishedWithSurvey = savedInstanceState.getBoolean("finishedWithSurvey");
        }
    }

    /**
     * Flips the mute state on the phone first, then updates the field, the icon and the app copy,
     * so the next screen starts with the same state. While shouldDisableCallerButtons is true,
     * nothing changes and an admin alert is shown; each caller action in this class uses the same
     * guard.
     */
    @Click(R.id.newMute)
    void clickMute() {
        if (!app.shouldDisableCallerButtons()) {
            boolean tempMuteToggle = !muteToggle;
            phone.setCallMuted(tempMuteToggle);
            muteToggle = tempMuteToggle;
            if (muteToggle) {
                newMute.setImageResource(R.drawable.ios_mute_on);
            } else {
                newMute.setImageResource(R.drawable.ios_mute_off);
            }
            app.setMuteToggle(muteToggle);
        } else {
            app.showAlertMessage(context, getResources().getString(R.string.app_name), getResources().getString(R.string.admin_alert));
        }
    }

    /**
     * Works like clickMute, but for the speakerphone state and icon.
     */
    @Click(R.id.newSpeaker)
    void clickSpeaker() {
        if (!app.shouldDisableCallerButtons()) {
            boolean tempSpeakerToggle = !speakerToggle;
            phone.setSpeakerEnabled(tempSpeakerToggle);
            speakerToggle = tempSpeakerToggle;
            if (speakerToggle) {
                newSpeaker.setImageResource(R.drawable.ios_speaker_on);
            } else {
                newSpeaker.setImageResource(R.drawable.ios_speaker_off);
            }
            app.setSpeakerToggle(speakerToggle);
        } else {
            app.showAlertMessage(context, getResources().getString(R.string.app_name), getResources().getString(R.string.admin_alert));
        }
    }

    /**
     * Opens the add-volunteer screen as an activity; when it closes, onResume redraws the current
     * question.
     */
    @Click(R.id.newAddVolunteer)
    void clickAddVolunteer() {
        if (!app.shouldDisableCallerButtons()) {
            context.startActivity(new Intent(context, AddVolunteerDialog_.class));
        } else {
            app.showAlertMessage(context, getResources().getString(R.string.app_name), getResources().getString(R.string.admin_alert));
        }
    }

    /**
     * With REUSE propagation, the method runs at once when already on the UI thread and is posted
     * to it otherwise. It resets the views to question mode and chooses the current question. A
     * stored last question, set by Back, wins. Otherwise nextQuestionID 0 selects the contact's
     * starting question, and any other value selects the question with that ID; for example, 12
     * selects question 12. If no ID matches, the previous current question stays.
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
        // Removes the multi-answer views of the previous question so they do not pile up under the
        // new ones.
        llAnswers.removeViewsInLayout(0, llAnswers.getChildCount());
        llAnswers.setVisibility(View.VISIBLE);
        Question[] questions;
        // The survey's questions are copied into the singleton only the first time. After that the
        // same Question objects are reused, so their answered flags carry from screen to screen.
        if (PDSingleton.getInstance().getDirectdial_questions() == null) {
            questions = app.getActiveSurvey().getQuestions();
        } else {
            questions = PDSingleton.getInstance().getDirectdial_questions();
        }
        PDSingleton.getInstance().setDirectdial_questions(questions);
        HouseholdContact activeContact = app.getActiveContact();
        if (!finishedWithSurvey) {
            if (PDSingleton.getInstance().getDirectdial_lastQuestion() == null) {
                if (nextQuestionID == 0) {
                    Question[] allQuestions = PDSingleton.getInstance().getDirectdial_questions();
                    for (Question q : allQuestions) {
                        if (q.getId() == activeContact.getStartingQuestionID()) {
                            PDSingleton.getInstance().setDirectdial_question(q);
                            break;
                        }
                    }
                } else {
                    Question[] allQuestions = PDSingleton.getInstance().getDirectdial_questions();
                    for (Question q : allQuestions) {
                        if (q.getId() == nextQuestionID) {
                            PDSingleton.getInstance().setDirectdial_question(q);
                            break;
                        }
                    }
                }
            } else {
                Question currentQuestion = PDSingleton.getInstance().getDirectdial_lastQuestion();
                PDSingleton.getInstance().setDirectdial_question(currentQuestion);
            }
            // When the stack is empty (back at the first question), the last question is cleared,
            // so the next rebuild uses nextQuestionID again. A null stack leaves it as it is.
            if (PDSingleton.getInstance().getDirectdial_questionStack() != null) {
                if (PDSingleton.getInstance().getDirectdial_questionStack().size() < 1) {
                    PDSingleton.getInstance().setDirectdial_lastQuestion(null);
                }
            }
            populateQuestionAnswers(PDSingleton.getInstance().getDirectdial_question());
        } else {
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
    }

    /**
     * A maxAnswers value of 0 draws multi-answer views and 1 draws radios; any other value draws
     * no answers. baseQuestion is the first answer's next question ID, so the question needs at
     * least one answer. The skip loop sets canSkip and the button label from each answer it visits
     * and stops at the first answered one. Example: next IDs 5, 5, 7 with none answered give
     * true/Skip, true/Skip, then false/Next. The same IDs with the first answer answered stop at
     * once with true/Next.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void populateQuestionAnswers(Question question) {
        tvSay.setVisibility(View.VISIBLE);
        tvScript.setVisibility(View.VISIBLE);
        tvScript.setText(Utils.personalizeText(app.getActiveContact(), question.getText(), app));
        Answer[] answers = question.getAvailableAnswers();
        PDSingleton.getInstance().setDirectdial_currentAnswers(answers);
        if (question.getMaxAnswers() == 0) {
            buildMultiAnswer(answers);
        } else if (question.getMaxAnswers() == 1) {
            buildSingleAnswer(answers);
        }
        // An empty answer array makes this index fail.
        long baseQuestion = question.getAvailableAnswers()[0].getNextQuestionId();
        for (Answer a : question.getAvailableAnswers()) {
            if (a.isAnswered()) {
                PDSingleton.getInstance().addSavedAnswer(a.getId());
            } else {
                PDSingleton.getInstance().removeSavedAnswer(a.getId());
            }
        }
        for (Answer a : question.getAvailableAnswers()) {
            long nextQ = a.getNextQuestionId();
            boolean isChecked = a.isAnswered();
            if (nextQ != baseQuestion) {
                question.setCanSkip(false);
                btnNext.setText("Next");
            } else {
                question.setCanSkip(true);
                if (!isChecked) {
                    btnNext.setText("Skip");
                } else {
                    btnNext.setText("Next");
                }
            }
            if (a.isAnswered()) {
                break;
            }
        }
    }

    /**
     * Adds one MultiAnswerView per answer, in order, to llAnswers. nextQuestion relies on that
     * order, because it matches child index b to currentAnswers[b]. Each view gets the current
     * singleton question and the content description btnAnswer_0, btnAnswer_1 and so on.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void buildMultiAnswer(Answer[] answers) {
        rgAnswers.setVisibility(View.GONE);
        llAnswers.setVisibility(View.VISIBLE);
        int i = 0;
        for (Answer answer : answers) {
            MultiAnswerView thisAnswerView = MultiAnswerView_.build(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, app.convertDpToPixel(context, 10), 0, app.convertDpToPixel(context, 5));
            thisAnswerView.setLayoutParams(layoutParams);
            thisAnswerView.setContentDescription("btnAnswer_" + i);
            thisAnswerView.bindMulti(answer, PDSingleton.getInstance().getDirectdial_question(), progButtonSize);
            if (answers.length > 0) {
                llAnswers.addView(thisAnswerView);
                i++;
            }
        }
    }

    /**
     * Adds one radio per answer, with the answer ID as its tag. A radio starts checked, with white
     * text, if its answer is flagged answered or its ID is in the saved list. selectedAnswerIndex
     * ends at the last such index, or -1 if there is none.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void buildSingleAnswer(final Answer[] answers) {
        rgAnswers.setVisibility(View.VISIBLE);
        llAnswers.setVisibility(View.GONE);
        final RobotoRadioButton[] rb = new RobotoRadioButton[answers.length];
        rgAnswers.removeAllViews();
        selectedAnswerIndex = -1;
        for (int i = 0; i < answers.length; i++) {
            rb[i] = new RobotoRadioButton(context);
            rgAnswers.addView(rb[i]);
            rb[i].setText(Utils.personalizeText(app.getActiveContact(), answers[i].getText(), app));
            rb[i].setTag(answers[i].getId());
            rb[i].setTextColor(ContextCompat.getColor(context, R.color.navy_blue));
            rb[i].setTextSize(progButtonSize);
            rb[i].setBackgroundResource(R.drawable.radio_answer_button);
            int radioPadSize = app.convertDpToPixel(context, 16);
            rb[i].setPadding(radioPadSize, radioPadSize, radioPadSize, radioPadSize);
            rb[i].setGravity(Gravity.CENTER_VERTICAL);
            rb[i].setGravity(Gravity.CENTER_HORIZONTAL);
            rb[i].setContentDescription("btnAnswer_" + i);
            boolean isPreviouslySaved = false;
            if (PDSingleton.getInstance().getSavedAnswerList() != null) {
                for (Long savedID : PDSingleton.getInstance().getSavedAnswerList()) {
                    if (savedID == answers[i].getId()) {
                        isPreviouslySaved = true;
                    }
                }
            }
            if (answers[i].isAnswered() || isPreviouslySaved) {
                rb[i].setChecked(true);
                rb[i].setTextColor(ContextCompat.getColor(context, R.color.white));
                selectedAnswerIndex = i;
            } else {
                rb[i].setChecked(false);
                rb[i].setTextColor(ContextCompat.getColor(context, R.color.navy_blue));
            }
            final int answerIndex = i;
            // Tapping the selected radio again unchecks it, clears its flag and removes its
            // RecordAnswer from the app. Tapping another radio flags that answer and recolors the
            // texts. This handler does not change the other answers' flags; nextQuestion later
            // marks every answer whose text does not match as unanswered.
            rb[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!app.shouldDisableCallerButtons()) {
                        Log.d(TAG, "connected radio click");
                        if (selectedAnswerIndex == answerIndex) {
                            rgAnswers.clearCheck();
                            selectedAnswerIndex = -1;
                            rb[answerIndex].setTextColor(ContextCompat.getColor(context, R.color.navy_blue));
                            answers[answerIndex].setIsAnswered(false);
                            RecordAnswer thisAnswer = new RecordAnswer();
                            thisAnswer.setContactID(String.valueOf(app.getActiveContact().getContactID()));
                            if (answers[answerIndex].getResponseText() != null) {
                                thisAnswer.setAnswerData(answers[answerIndex].getResponseText());
                            } else {
                                thisAnswer.setAnswerData("");
                            }
                            thisAnswer.setAnswerID(String.valueOf(answers[answerIndex].getId()));
                            thisAnswer.setQuestionID(PDSingleton.getInstance().getDirectdial_question().getId());
                            app.removeAnswer(thisAnswer);
                        } else {
                            answers[answerIndex].setIsAnswered(true);
                            selectedAnswerIndex = answerIndex;
                            for (RobotoRadioButton r : rb) {
                                r.setTextColor(ContextCompat.getColor(context, R.color.navy_blue));
                            }
                            rb[answerIndex].setTextColor(ContextCompat.getColor(context, R.color.white));
                        }
                        // The answer array is written back to the current question so its answered
                        // flags follow the tap.
                        PDSingleton.getInstance().getDirectdial_question().setAvailableAnswers(answers);
                        // A checked radio always means Next. With none checked, the same
                        // skip-label loop as in populateQuestionAnswers runs; its return leaves
                        // onClick, so the custom-answer step and the currentAnswers update below
                        // are skipped whenever some answer is still flagged.
                        if (rgAnswers.getCheckedRadioButtonId() != -1) {
                            btnNext.setText("Next");
                        } else {
                            long baseQuestion = PDSingleton.getInstance().getDirectdial_question().getAvailableAnswers()[0].getNextQuestionId();
                            for (Answer a : PDSingleton.getInstance().getDirectdial_question().getAvailableAnswers()) {
                                long nextQ = a.getNextQuestionId();
                                boolean isChecked = a.isAnswered();
                                if (nextQ != baseQuestion) {
                                    PDSingleton.getInstance().getDirectdial_question().setCanSkip(false);
                                    btnNext.setText("Next");
                                } else {
                                    PDSingleton.getInstance().getDirectdial_question().setCanSkip(true);
                                    if (!isChecked) {
                                        btnNext.setText("Skip");
                                    } else if (PDSingleton.getInstance().getDirectdial_question().isCanSkip()) {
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
                        // A "custom" answer, in any letter case, takes free text. Deselecting it
                        // clears the text. Selecting it opens a dialog that Back cannot dismiss;
                        // OK stores the typed text as the response text, which nextQuestion copies
                        // into the RecordAnswer answer data. Cancel keeps the earlier text.
                        if (answers[answerIndex].getAnswerType().equalsIgnoreCase("custom")) {
                            if (!answers[answerIndex].isAnswered()) {
                                answers[answerIndex].setResponseText("");
                            } else {
                                LayoutInflater li = LayoutInflater.from(context);
                                View promptsView = li.inflate(R.layout.answer_input_dialog, null);
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                                alertDialogBuilder.setView(promptsView);
                                final EditText userInput = promptsView.findViewById(R.id.userInput);
                                alertDialogBuilder.setCancelable(false).setTitle(Utils.personalizeText(app.getActiveContact(), answers[answerIndex].getText(), app)).setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                answers[answerIndex].setResponseText(userInput.getText().toString());
                                            }
                                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                AlertDialog dialog = alertDialogBuilder.create();
                                Display display = getWindowManager().getDefaultDisplay();
                                Point size = new Point();
                                display.getSize(size);
                                // The dialog is made as wide as the screen minus 100 pixels.
                                int width = size.x;
                                dialog.show();
                                dialog.getWindow().setLayout(width - 100, LinearLayout.LayoutParams.WRAP_CONTENT);
                                dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_box_white));
                            }
                        }
                        Answer[] currentAnswers = PDSingleton.getInstance().getDirectdial_question().getAvailableAnswers();
                        PDSingleton.getInstance().setDirectdial_currentAnswers(currentAnswers);
                    } else {
                        // The radio has already changed its checked state when onClick runs.
                        // Flipping it back and recoloring leaves the view as it was before the
                        // blocked tap.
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
            // Each radio fills the width with weight 1, with 10dp above and 5dp below.
            LinearLayout.LayoutParams thisParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            thisParams.setMargins(0, app.convertDpToPixel(context, 10), 0, app.convertDpToPixel(context, 5));
            rb[i].setLayoutParams(thisParams);
        }
    }

    /**
     * Otto calls this for each EventViewClick posted while the screen is registered. baseQuestion
     * comes from the question held before the event's question replaces it. The label loop then
     * matches populateQuestionAnswers, and returning at the first answered answer skips the
     * currentAnswers update.
     */
    @Subscribe
    public void listenForViewClick(EventViewClick event) {
        if (!app.shouldDisableCallerButtons()) {
            long baseQuestion = PDSingleton.getInstance().getDirectdial_question().getAvailableAnswers()[0].getNextQuestionId();
            PDSingleton.getInstance().setDirectdial_question(event.getQ());
            for (Answer a : PDSingleton.getInstance().getDirectdial_question().getAvailableAnswers()) {
                long nextQ = a.getNextQuestionId();
                boolean isChecked = a.isAnswered();
                if (nextQ != baseQuestion) {
                    PDSingleton.getInstance().getDirectdial_question().setCanSkip(false);
                    btnNext.setText("Next");
                } else {
                    PDSingleton.getInstance().getDirectdial_question().setCanSkip(true);
                    if (!isChecked) {
                        btnNext.setText("Skip");
                    } else {
                        btnNext.setText("Next");
                    }
                }
                if (a.isAnswered()) {
                    return;
                }
            }
            Answer[] currentAnswers = PDSingleton.getInstance().getDirectdial_question().getAvailableAnswers();
            PDSingleton.getInstance().setDirectdial_currentAnswers(currentAnswers);
        } else {
            app.showAlertMessage(context, getResources().getString(R.string.app_name), getResources().getString(R.string.admin_alert));
        }
    }

    /**
     * Records the current selection, then moves on. If anything was picked, the question is pushed
     * on the question stack and the first picked answer's next ID is followed. If nothing was
     * picked but the question can be skipped, the first available answer's next ID is followed.
     * Otherwise a toast asks for an answer. Example: on question 4, a radio whose next ID is 9
     * leaves the stack as [4] and shows question 9.
     */
    @Click(R.id.btnNext)
    void nextQuestion() {
        if (!app.shouldDisableCallerButtons()) {
            recentAnswers = 0;
            for (int w = 0; w < recentAnswers; w++) {
                app.popStack();
            }
            // maxAnswers 1 is a radio question and 0 is a multi-answer question. Any other value
            // records nothing here, so Next can only skip or warn.
            long thisQuestionType = PDSingleton.getInstance().getDirectdial_question().getMaxAnswers();
            if (thisQuestionType == 1) {
                // The chosen answer is found by comparing the checked radio's label with each
                // answer's text, raw or personalized, ignoring case. Every other answer is marked
                // unanswered and its RecordAnswer removed, so only one answer stays recorded for
                // this question.
                int checkedButton = rgAnswers.getCheckedRadioButtonId();
                // With no radio checked, the ID is -1 and these lookups give null, so r is null.
                // Nothing is recorded, selectedAnswers stays empty, and the skip-or-warn branch
                // below runs.
                View rb = rgAnswers.findViewById(checkedButton);
                int idx = rgAnswers.indexOfChild(rb);
                RobotoRadioButton r = (RobotoRadioButton) rgAnswers.getChildAt(idx);
                if (r != null) {
                    String selectedAnswer = (String) r.getText();
                    for (Answer a : PDSingleton.getInstance().getDirectdial_currentAnswers()) {
                        RecordAnswer thisAnswer = new RecordAnswer();
                        thisAnswer.setContactID(String.valueOf(app.getActiveContact().getContactID()));
                        if (a.getResponseText() != null) {
                            thisAnswer.setAnswerData(a.getResponseText());
                        } else {
                            thisAnswer.setAnswerData("");
                        }
                        thisAnswer.setAnswerID(String.valueOf(a.getId()));
                        thisAnswer.setQuestionID(PDSingleton.getInstance().getDirectdial_question().getId());
                        if (a.getText().equalsIgnoreCase(selectedAnswer)
                                || Utils.personalizeText(app.getActiveContact(), a.getText(), app).equalsIgnoreCase(selectedAnswer)) {
                            selectedAnswers.add(a);
                            app.addAnswer(thisAnswer);
                            // A link is added only when the answer is not yet in the app's pairs
                            // and the active contact already is.
                            if (!app.getPairs().contains(a)) {
                                if (app.getPairs().contains(app.getActiveContact())) {
                                    app.addLink(a, app.getActiveContact());
                                }
                            }
                            a.setIsAnswered(true);
                            app.pushStack(thisAnswer);
                            recentAnswers++;
                        } else {
                            a.setIsAnswered(false);
                            app.removeAnswer(thisAnswer);
                        }
                    }
                }
            } else if (thisQuestionType == 0) {
                // Child index b is used to index currentAnswers, which holds because
                // buildMultiAnswer adds exactly one view per answer, in order. Only answered
                // entries are recorded here; unanswered ones are not removed from the recorded
                // list.
                for (int b = 0; b < llAnswers.getChildCount(); b++) {
                    if (llAnswers.getChildAt(b).getClass().getName().contains("MultiAnswerView")) {
                        RecordAnswer thisAnswer = new RecordAnswer();
                        thisAnswer.setContactID(String.valueOf(app.getActiveContact().getContactID()));
                        if (PDSingleton.getInstance().getDirectdial_currentAnswers()[b].getResponseText() != null) {
                            thisAnswer.setAnswerData(PDSingleton.getInstance().getDirectdial_currentAnswers()[b].getResponseText());
                        } else {
                            thisAnswer.setAnswerData("");
                        }
                        thisAnswer.setAnswerID(String.valueOf(PDSingleton.getInstance().getDirectdial_currentAnswers()[b].getId()));
                        thisAnswer.setQuestionID(PDSingleton.getInstance().getDirectdial_question().getId());
                        if (PDSingleton.getInstance().getDirectdial_currentAnswers()[b].isAnswered()) {
                            selectedAnswers.add(PDSingleton.getInstance().getDirectdial_currentAnswers()[b]);
                            app.addAnswer(thisAnswer);
                            app.addLink(PDSingleton.getInstance().getDirectdial_currentAnswers()[b], app.getActiveContact());
                            app.pushStack(thisAnswer);
                            recentAnswers++;
                        }
                    }
                }
            }
            // Saving the answered IDs lets the radios come back checked when Back returns to this
            // question.
            for (Answer a : PDSingleton.getInstance().getDirectdial_question().getAvailableAnswers()) {
                if (a.isAnswered()) {
                    PDSingleton.getInstance().addSavedAnswer(a.getId());
                } else {
                    PDSingleton.getInstance().removeSavedAnswer(a.getId());
                }
            }
            Gson jsonGson = new Gson();
            Log.d(TAG, "next question record answer list " + jsonGson.toJson(app.getRecordedAnswers()));

            // A TempAnswer is compared only with the first list entry. Example: if the first entry
            // is question 4, contact 100, a new entry for question 4, contact 100 is dropped; the
            // same question with contact 101, or any entry for question 5, is appended.
            if (selectedAnswers.size() > 0) {
                tempAnswerList = app.getTempAnswers();
                btnBack.setVisibility(View.VISIBLE);
                if (PDSingleton.getInstance().getDirectdial_questionStack() == null) {
                    PDSingleton.getInstance().setDirectdial_questionStack(new Stack<Question>());
                }
                Question thisQuestion = PDSingleton.getInstance().getDirectdial_question();
                PDSingleton.getInstance().getDirectdial_questionStack().push(thisQuestion);
                TempAnswer thisAnswer = new TempAnswer();
                thisAnswer.setQuestionID(PDSingleton.getInstance().getDirectdial_question().getId());
                thisAnswer.setContactID(app.getActiveContact().getContactID());
                thisAnswer.setAnswers(selectedAnswers);
                if (tempAnswerList.size() < 1) {
                    tempAnswerList.add(thisAnswer);
                } else if (tempAnswerList.size() > 0) {
                    TempAnswer tempAnswerExisting = tempAnswerList.get(0);
                    if (tempAnswerExisting.getQuestionID() == thisAnswer.getQuestionID()) {
                        if (tempAnswerExisting.getContactID() != thisAnswer.getContactID()) {
                            tempAnswerList.add(thisAnswer);
                        }
                    } else {
                        tempAnswerList.add(thisAnswer);
                    }
                }
                app.setTempAnswers(tempAnswerList);
                // With several picks on a multi-answer question, the first answered one in display
                // order chooses the next question.
                nextQuestionID = selectedAnswers.get(0).getNextQuestionId();
                selectedAnswers.clear();
                rgAnswers.removeAllViews();
                // A next ID of -1 ends the survey, with the same end-screen setup as in
                // buildQuestions.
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
                    app.getActiveContact().setTookSurvey(true);
                    buildTakeSurveyAgain();
                    llBottomBackSubmit.setVisibility(View.VISIBLE);
                    nextQuestionID = 0;
                }
            } else {
                if (PDSingleton.getInstance().getDirectdial_question().isCanSkip()) {
                    btnBack.setVisibility(View.VISIBLE);
                    if (PDSingleton.getInstance().getDirectdial_questionStack() == null) {
                        PDSingleton.getInstance().setDirectdial_questionStack(new Stack<Question>());
                    }
                    Question thisQuestion = PDSingleton.getInstance().getDirectdial_question();
                    PDSingleton.getInstance().getDirectdial_questionStack().push(thisQuestion);
                    selectedAnswers.clear();
                    // Skipping follows the first available answer's next ID.
                    // populateQuestionAnswers allows a skip only while the answers it checks share
                    // that ID.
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
                        app.getActiveContact().setTookSurvey(true);
                        buildTakeSurveyAgain();
                        llBottomBackSubmit.setVisibility(View.VISIBLE);
                        nextQuestionID = 0;
                    }
                } else {
                    Toast.makeText(context, "Please select an answer.", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            app.showAlertMessage(context, getResources().getString(R.string.app_name), getResources().getString(R.string.admin_alert));
        }
    }

    /**
     * The current question's answered IDs are saved, and nextQuestionID becomes the next ID of the
     * last answered answer, or 0 if none is answered. A null or empty stack closes the screen.
     * Otherwise the top of the stack becomes the last question, is popped and is shown by
     * buildQuestions. Example: stack [1, 4] while on question 9 leads to question 4 and stack [1].
     */
    @Click(R.id.btnBack)
    void previousQuestion() {
        if (!app.shouldDisableCallerButtons()) {
            llLeftoverContacts.setVisibility(View.GONE);
            long tempNextQuestion = 0;
            int count = 0;
            for (Answer a : PDSingleton.getInstance().getDirectdial_question().getAvailableAnswers()) {
                if (a.isAnswered()) {
                    PDSingleton.getInstance().addSavedAnswer(a.getId());
                    count++;
                    tempNextQuestion = a.getNextQuestionId();
                } else {
                    PDSingleton.getInstance().removeSavedAnswer(a.getId());
                }
            }
            if (count > 0) {
                nextQuestionID = tempNextQuestion;
            } else {
                nextQuestionID = 0;
            }
            if (PDSingleton.getInstance().getDirectdial_questionStack() != null) {
                if (PDSingleton.getInstance().getDirectdial_questionStack().size() < 1) {
                    finish();
                } else {
                    if (!PDSingleton.getInstance().getDirectdial_questionStack().isEmpty()) {
                        Question thisQuestion = PDSingleton.getInstance().getDirectdial_questionStack().peek();
                        PDSingleton.getInstance().setDirectdial_lastQuestion(thisQuestion);
                        PDSingleton.getInstance().getDirectdial_questionStack().pop();
                        finishedWithSurvey = false;
                        // Hang Up & Submit shows only on the end screen; buildQuestions hides it,
                        // so going back from there is checked first.
                        if (btnHangUpSubmit.getVisibility() == View.VISIBLE) {
                            app.getActiveContact().setTookSurvey(false);
                            for (HouseholdContact hcp : app.getActiveHousehold().getHouseholdContactsPD()) {
                                if (hcp.getContactID() == app.getActiveContact().getContactID()) {
                                    hcp.setTookSurvey(false);
                                }
                            }
                        }
                        buildQuestions();
                        // The last question is cleared after the rebuild, so a later rebuild uses
                        // nextQuestionID instead of showing this question again.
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

    /**
     * Clears the answered flag on every question before posting; the answers to send are already
     * in the app's recorded list. The flags are cleared before the connectivity check, so they are
     * cleared whether or not the post starts.
     */
    @Click(R.id.btnHangUpSubmit)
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
            app.showAlertMessage(context, getResources().getString(R.string.app_name), getResources().getString(R.string.admin_alert));
        }
    }

    /**
     * Same as hangUpAndSubmit, except it also sets disableTakeCall on the app before posting.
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
                app.setDisableTakeCall(true);
                recordPositiveResponse();
            }
        } else {
            app.showAlertMessage(context, getResources().getString(R.string.app_name), getResources().getString(R.string.admin_alert));
        }
    }

    /**
     * The top of the question stack is kept as the last question, so Back returns to the final
     * answered question. The stack must not be null here. Drop is hidden, and Back and Hang Up &
     * Submit take weights 3 and 5. The epilogue text replaces the question. One row with one
     * button is built for each household contact whose tookSurvey is false.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void buildTakeSurveyAgain() {
        if (!PDSingleton.getInstance().getDirectdial_questionStack().empty()) {
            Question thisQuestion = PDSingleton.getInstance().getDirectdial_questionStack().peek();
            PDSingleton.getInstance().setDirectdial_lastQuestion(thisQuestion);
        }
        btnDrop.setVisibility(View.GONE);
        Utils.setLayoutWeight(btnBack, 3);
        Utils.setLayoutWeight(btnHangUpSubmit, 5);
        tvEndOfSurvey.setVisibility(View.VISIBLE);
        Household h = app.getActiveHousehold();
        HouseholdContact contact = app.getActiveContact();
        String contactName = contact.getNameFirst() + " " + contact.getNameLast();
        tvInfoBlock.setText(contactName + "\n" + h.getSurveyScreenHeading());
        tvConnected.setText("Connected");
        tvScript.setVisibility(View.GONE);
        tvSay.setVisibility(View.GONE);
        tvScript.setVisibility(View.VISIBLE);
        tvScript.setText(app.getActiveSurvey().getEpilogueText());
        tvSay.setVisibility(View.VISIBLE);
        llLeftoverContacts.setVisibility(View.VISIBLE);
        llLeftoverContacts.removeAllViewsInLayout();
        LinearLayout rowCombo = null;
        int btnCount = 0;
        int containerCount = 0;
        // A row is attached only when the next row starts; the last row is attached after the
        // loop.
        for (final HouseholdContact hc : h.getHouseholdContactsPD()) {
            if (!hc.getTookSurvey()) {
                containerCount++;
                if (rowCombo != null) {
                    llLeftoverContacts.addView(rowCombo);
                }
                rowCombo = new LinearLayout(context);
                rowCombo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                rowCombo.setOrientation(LinearLayout.HORIZONTAL);
                RobotoBoldButtonView button = new RobotoBoldButtonView(context);
                StringBuilder buttonLabel = new StringBuilder();
                // The label joins the non-empty name parts, then age and gender in brackets, for
                // example "<first> <last> (34, F)". A primary contact (value 1) gets "★ " in
                // front.
                if (!hc.getNameFirst().equalsIgnoreCase("")) {
                    buttonLabel.append(hc.getNameFirst());
                }
                if (!hc.getNameLast().equalsIgnoreCase("")) {
                    buttonLabel.append(" ");
                    buttonLabel.append(hc.getNameLast());
                }
                buttonLabel.append(" (");
                buttonLabel.append(hc.getAge());
                buttonLabel.append(", ");
                buttonLabel.append(hc.getGender());
                buttonLabel.append(")");
                if (hc.getPrimaryContact() == 1) {
                    buttonLabel.insert(0, "★ ");
                }
                button.setText(buttonLabel.toString());
                button.setTextSize(progButtonSize);
                button.setBackground(ContextCompat.getDrawable(context, R.drawable.segment_selected_button));
                button.setTextColor(ContextCompat.getColor(context, R.color.white));
                Iconify.addIcons(button);
                LinearLayout.LayoutParams thisParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                thisParams.setMargins(0, app.convertDpToPixel(context, 10), 0, app.convertDpToPixel(context, 5));
                button.setLayoutParams(thisParams);
                button.setContentDescription("btnTakeSurvey_" + btnCount);
                // Switching contact clears every answered flag, the last question and the saved
                // IDs, then rebuilds. Every end-screen path leaves nextQuestionID at 0, so the new
                // contact starts at their own starting question. The fresh empty stack is set
                // after the rebuild, so Back from that first question closes the screen.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!app.shouldDisableCallerButtons()) {
                            for (Question q : PDSingleton.getInstance().getDirectdial_questions()) {
                                for (Answer a : q.getAvailableAnswers()) {
                                    a.setIsAnswered(false);
                                }
                            }
                            app.setActiveContact(hc);
                            app.updateActiveSurveyWithGreetingText();
                            app.setStoredPersonalizations(hc.getContactPersonalizationList());
                            tvInfoBlock.setVisibility(View.VISIBLE);
                            String contactName = hc.getNameFirst() + " " + hc.getNameLast();
                            tvInfoBlock.setText(contactName + "\n" + thisHousehold.getSurveyScreenHeading());
                            PDSingleton.getInstance().setDirectdial_lastQuestion(null);
                            PDSingleton.getInstance().clearSavedAnswers();
                            finishedWithSurvey = false;
                            buildQuestions();
                            Stack<Question> qStack = new Stack<Question>();
                            PDSingleton.getInstance().setDirectdial_questionStack(qStack);
                        } else {
                            app.showAlertMessage(context, getResources().getString(R.string.app_name), getResources().getString(R.string.admin_alert));
                        }
                    }
                });
                rowCombo.addView(button);
                btnCount++;
            }
        }
        // When no contact is left to survey, rowCombo is still null and no row is added.
        if (h.getHouseholdContactsPD().length > 0) {
            if (rowCombo != null) {
                llLeftoverContacts.addView(rowCombo);
            }
        }
        if (containerCount == 0) {
            tvEndOfSurvey.setText("All household members have taken the survey.");
        } else {
            tvEndOfSurvey.setText("Survey another member of this household:");
        }
    }

    @Background
    void recordPositiveResponse() {
        RecordResponse response = new RecordResponse();
        response.setSurveyId(String.valueOf(app.getSelectedSurveyID()));
        response.setWaitBetweenCalls(true);
        RecordAnswer[] tempAnswerArray = new RecordAnswer[app.getRecordedAnswers().size()];
        response.setResponses(app.getRecordedAnswers().toArray(tempAnswerArray));
        Gson gson = new Gson();
        String json = gson.toJson(response);
        Log.d(TAG, "Post positive json " + json);
        String auth = app.getAuthToken();
        MultiValueMap<String, String> postParams = new LinkedMultiValueMap<String, String>();
        postParams.add("responses", json);
        restClient.setRootUrl(app.getRedirectURL());
        restClient.setHeader("Auth-Token", auth);
        try {
            recordResponse = restClient.recordResponse(response);
        } catch (RestClientException e) {
        }
        if (recordResponse != null) {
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
     * Empties the recorded answers and the app stack so the next call starts fresh, then closes
     * this screen and opens MobileCallIntro_.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void positiveResponseSuccess() {
        llAnswers.removeAllViews();
        llBottomBackSubmit.setVisibility(View.GONE);
        app.setRecordedAnswers(new ArrayList<RecordAnswer>());
        app.clearRecordedAnswers();
        app.clearStack();
        app.stopProgress();
        finish();
        startActivity(new Intent(context, MobileCallIntro_.class));
    }

    /**
     * Stops the progress indicator and shows the error text. The screen stays open, so the caller
     * can try Hang Up or Drop again.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void recordResponseFail(String error) {
        app.stopProgress();
        app.showAlertMessage(context, getResources().getString(R.string.alert_error_title), error);
    }

    /**
     * super is not called, so the hardware Back key does not close this screen; leaving goes
     * through btnBack or a successful submit.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
    }

    /**
     * The volume keys change the voice-call stream by one step, and flag 0 shows no volume panel.
     * Returning true consumes the key so the system does not adjust volume as well. Other keys go
     * to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            int stream = AudioManager.STREAM_VOICE_CALL;
            int newVolume = audioManager.getStreamVolume(stream) - 1;
            audioManager.setStreamVolume(stream, newVolume, 0);
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            int stream = AudioManager.STREAM_VOICE_CALL;
            int newVolume = audioManager.getStreamVolume(stream) + 1;
            audioManager.setStreamVolume(stream, newVolume, 0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
