/*
 * Runs the survey screen a caller works through while on the phone with one household contact, and
 * submits the recorded answers afterwards. onResume calls buildQuestions, which picks the current
 * question from state kept in PDSingleton. The question can come from a question set by Back, from
 * nextQuestionID, or from the contact's starting question. populateQuestionAnswers then draws it
 * either as radio buttons or as MultiAnswerView rows. Next records the chosen answers in the
 * application object, pushes the question onto the singleton's question stack and follows the
 * first chosen answer's next question id, where -1 ends the survey. Hang Up & Submit or Drop posts
 * the recorded answers on a background thread, then either posts EventUsePhone or asks the server
 * for another call.
 */
package com.i360.calls.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import com.i360.calls.data.FirebaseLogging;
import com.i360.calls.data.PDRestClient;
import com.i360.calls.data.PDRestErrorHandler;
import com.i360.calls.events.EventUsePhone;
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

@EActivity(R.layout.activity_usephone_surveyscreen_container)
public class UsePhone_SurveyScreen extends AppCompatActivity {

    @App
    PDApplication app;
    @Pref
    PDPreferences_ preferences;
    @Bean
    PDRestErrorHandler restClientErrorHandler;
    @Bean
    PDEventBus bus;
    @RestService
    PDRestClient restClient;
    @ViewById
    TextView tvInfoBlock, tvConnected, tvScript, tvSay, tvEndOfSurvey;
    @ViewById
    Button btnBack, btnDrop, btnNext, btnHangUpSubmit;
    @ViewById
    RadioGroup rgAnswers;
    @ViewById
    LinearLayout llLeftoverContacts, llAnswers, llBottomBackSubmit;
    @ViewById
    ImageButton newMute, newAddVolunteer, newBreak, newSpeaker;
    @ViewById
    ScrollView svTopContainer_usePhoneSurvey;
    @ViewById(R.id.drawer_layout)
    DrawerLayout mDrawer;
    @ViewById(R.id.drawerView)
    PlaceHolderView mDrawerView;
    @ViewById(R.id.toolbar)
    Toolbar mToolbar;
    @ViewById(R.id.tvPrivacyPolicy_Menu)
    TextView textViewPrivacyPolicy;
    /**
     * Set to this activity in both onAfterInject and onResume. It is the Context used for dialogs,
     * drawables, generated views and alerts throughout the screen.
     */
    Context context;
    private AudioManager audioManager;
    /**
     * Becomes true when the followed next question id is -1. buildQuestions then shows the end
     * screen instead of a question. It is saved and restored with the instance state so a
     * recreated activity keeps showing the end screen.
     */
    boolean finishedWithSurvey;
    /**
     * Mirrors the application's wait toggle. It is sent as waitBetweenCalls on submit and decides
     * in positiveResponseSuccess whether to post EventUsePhone or to request the next call.
     */
    private boolean breakToggle;
    PackageManager pm;
    MainActivity ma;
    /**
     * Holds the server reply of the latest submit. recordPositiveResponse nulls it before each
     * request so that a failed request is reported as "Response was null." rather than reusing an
     * earlier reply.
     */
    private RecordResponsesResponse recordResponse;
    private String TAG = this.getClass().getSimpleName();
    /**
     * Comes from the scroll view's tag, so each layout variant can name itself. Only
     * "xlarge-landscape" changes behaviour, and any other tag value counts as the normal size.
     */
    String layoutType = "";
    /**
     * Text size used for the four bottom buttons, the answer radio buttons, the multi-answer rows
     * and the take-survey buttons. It is 22 on the xlarge-landscape layout and 16 otherwise.
     */
    int progButtonSize = 0;
    Household thisHousehold;
    /**
     * 0 means no chosen target, so buildQuestions falls back to the contact's starting question.
     * Any other value is looked up by question id. A value of -1 read from an answer ends the
     * survey instead of being looked up.
     */
    long nextQuestionID = 0;
    /**
     * Index of the checked radio button, or -1 when none is checked. Tapping the button at this
     * index again unchecks it, which a plain RadioGroup does not do on its own.
     */
    int selectedAnswerIndex = -1;
    /**
     * Counts how many answer records the current Next press pushed onto the application's stack.
     */
    int recentAnswers = 0;
    /**
     * Answers picked during one Next press. The first one decides the next question, and the list
     * is cleared once that id has been read.
     */
    List<Answer> selectedAnswers = new ArrayList<>();
    /**
     * Working copy of the application's temporary answer list. nextQuestion adds an entry per
     * answered question and writes the list back to the application.
     */
    List<TempAnswer> tempAnswerList = new ArrayList<>();

    /**
     * Runs after injection and before the views exist. It hooks the shared error handler into the
     * REST client so request failures go through it, and it caches the active household for the
     * take-survey buttons built later.
     */
    @AfterInject
    void onAfterInject() {
        Log.d(TAG, "after inject");
        context = this;
        //Register Bus
        bus.register(this);
        restClient.setRestErrorHandler(restClientErrorHandler);
        thisHousehold = app.getActiveHousehold();
    }

    @AfterViews
    void afterViews() {
        // Resolves the layout variant from the scroll view's tag and applies the matching text
        // size. Example: tag "xlarge-landscape" gives size 22 on Drop, Back, Next and Hang Up &
        // Submit, while a missing tag gives "normalsize" and size 16.
        pm = context.getPackageManager();
        tvSay.setVisibility(View.VISIBLE);
        tvInfoBlock.setVisibility(View.VISIBLE);
        if (svTopContainer_usePhoneSurvey.getTag() != null) {
            layoutType = svTopContainer_usePhoneSurvey.getTag().toString();
        } else {
            layoutType = "normalsize";
        }

        if (layoutType.equalsIgnoreCase("xlarge-landscape")) {
            progButtonSize = 22;
        } else {
            progButtonSize = 16;
        }
        btnDrop.setTextSize(progButtonSize);
        btnBack.setTextSize(progButtonSize);
        btnNext.setTextSize(progButtonSize);
        btnHangUpSubmit.setTextSize(progButtonSize);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bus.register(this);
        context = this;
        // The application's main context is cast to MainActivity, so it must be that activity type
        // at this point or a ClassCastException is thrown.
        ma = (MainActivity) app.getMainContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Replace the place holders with the actual user data
        app.updateActiveSurveyWithGreetingText();
        // Fills the survey's greeting placeholders with the active contact's data before any
        // question text is shown.
        app.handleMainActivityRegister();

        //look and feel
        tvConnected.setText("Connected");
        // The header shows the contact's first and last name on one line and the household's
        // survey screen heading on the next.
        Household h = app.getActiveHousehold();
        // set up left side with name and greeting information
        HouseholdContact activeCon = app.getActiveContact();
        app.setStoredPersonalizations(activeCon.getContactPersonalizationList());
        String nameOrder = activeCon.getNameFirst() + " " + activeCon.getNameLast();
        tvInfoBlock.setText(nameOrder + "\n" + h.getSurveyScreenHeading());

        tvEndOfSurvey.setVisibility(View.GONE);
        llLeftoverContacts.setVisibility(View.GONE);

        // remove buttons not needed
        newSpeaker.setVisibility(View.GONE);
        newMute.setVisibility(View.GONE);
        Utils.setLayoutWeight(newBreak, 50);
        Utils.setLayoutWeight(newAddVolunteer, 50);
        newAddVolunteer.setImageResource(R.drawable.ios_volunteer_on);
        TextView tvSpeaker = findViewById(R.id.tvSpeaker);
        tvSpeaker.setVisibility(View.GONE);
        TextView tvMute = findViewById(R.id.tvMute);
        tvMute.setVisibility(View.GONE);
        TextView tvAddVolunteer = findViewById(R.id.tvAddVolunteer);
        TextView tvBreak = findViewById(R.id.tvBreak);
        Utils.setLayoutWeight(tvBreak, 50);
        Utils.setLayoutWeight(tvAddVolunteer, 50);

        //Set toggle button image
        breakToggle = app.getWaitToggle();
        if (breakToggle) {
            newBreak.setImageResource(R.drawable.ios_break_on);
        } else {
            newBreak.setImageResource(R.drawable.ios_break_off);
        }

        // Must run after the header and contact personalizations are set, because it renders
        // personalized question and answer text for the active contact.
        buildQuestions();

        // The toolbar title is the active survey's name.
        Utils.setToolbar(context, mToolbar, false, true, false, -1, app.getActiveSurvey().getName(), -1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //Unregister Bus
        bus.unregister(this);
    }

    /**
     * Save anything custom here that we need, complex objects need Gson. Must also restore these variables in onRestoreInstanceState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();
        outState.putLong("nextQuestionID", nextQuestionID);
        outState.putString("currentAnswers", gson.toJson(PDSingleton.getInstance().getDirectdial_currentAnswers()));
        outState.putBoolean("finishedWithSurvey", finishedWithSurvey);

        // handle saving answers
        for (Answer a : PDSingleton.getInstance().getDirectdial_question().getAvailableAnswers()) {
            if (a.isAnswered()) {
                PDSingleton.getInstance().addSavedAnswer(a.getId());
            } else {
                PDSingleton.getInstance().removeSavedAnswer(a.getId());
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore value of members from saved state
        if (savedInstanceState != null) {
            Gson gson = new Gson();
            nextQuestionID = savedInstanceState.getLong("nextQuestionID");
            // Current answers are restored as an Answer array from the JSON written in
            // onSaveInstanceState.
            Answer[] gsonAnswer = gson.fromJson(savedInstanceState.getString("currentAnswers"),
                    new TypeToken<Answer[]>(){}.getType());
            PDSingleton.getInstance().setDirectdial_currentAnswers(gsonAnswer);
            finishedWithSurvey = savedInstanceState.getBoolean("finishedWithSurvey");
        }
    }

    @Subscribe
    public void listenForViewClick(EventViewClick viewClickEvent) {
        if (!app.shouldDisableCallerButtons()) {
            // The reference next id is read from the first answer of the question that is current
            // before the event's question replaces it.
            long qID = PDSingleton.getInstance().getDirectdial_question().getAvailableAnswers()[0].getNextQuestionId();
            PDSingleton.getInstance().setDirectdial_question(viewClickEvent.getQ());
            // if the next question of any answer doesn't match, show NEXT
            for (Answer a : PDSingleton.getInstance().getDirectdial_question().getAvailableAnswers()) {
                long thisID = a.getNextQuestionId();
                boolean isAnswered = a.isAnswered();
                if (thisID != qID) {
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
                // stop at the first answered answer
                if (a.isAnswered()) {
                    return;
                }
            }
            // Reached only when no answer of the question is answered.
            PDSingleton.getInstance().setDirectdial_currentAnswers(PDSingleton.getInstance().getDirectdial_question().getAvailableAnswers());
        } else {
            app.showAlertMessage(context, getResources().getString(R.string.app_name), getResources().getString(R.string.admin_alert));
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void buildQuestions() {
        tvSay.setVisibility(View.VISIBLE);
        tvScript.setVisibility(View.VISIBLE);
        tvEndOfSurvey.setVisibility(View.GONE);
        llLeftoverContacts.setVisibility(View.GONE);
        btnHangUpSubmit.setVisibility(View.GONE);
        btnBack.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);
        // Clears the MultiAnswerView rows of the previous question. Radio buttons are cleared
        // separately in buildSingleAnswer.
        llAnswers.removeViewsInLayout(0, llAnswers.getChildCount());
        llAnswers.setVisibility(View.VISIBLE);

        // The question array is loaded from the active survey only while the singleton holds none.
        // Answered flags set on these Question objects are therefore what later screens read.
        Question[] questions = PDSingleton.getInstance().getDirectdial_questions();

        if (questions == null) {
            questions = app.getActiveSurvey().getQuestions();
        }

        PDSingleton.getInstance().setDirectdial_questions(questions);

        HouseholdContact contact = app.getActiveContact();

        if (!finishedWithSurvey) {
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
                Question lastQuest = PDSingleton.getInstance().getDirectdial_lastQuestion();
                PDSingleton.getInstance().setDirectdial_question(lastQuest);
            }

            // with an empty question stack, start again from the top
            if (PDSingleton.getInstance().getDirectdial_questionStack() != null && PDSingleton.getInstance().getDirectdial_questionStack().size() < 1) {
                PDSingleton.getInstance().setDirectdial_lastQuestion(null);// reset to from top.
            }

            populateQuestionAnswers(PDSingleton.getInstance().getDirectdial_question());
        } else {
            // End-screen branch, reached when finishedWithSurvey is already true, such as after
            // the activity is recreated on the end screen. It matches the end branch of
            // nextQuestion.
            btnBack.setVisibility(View.VISIBLE);// allow them to go back
            btnNext.setVisibility(View.GONE);
            btnHangUpSubmit.setVisibility(View.VISIBLE);
            rgAnswers.removeAllViews();
            llAnswers.removeViewsInLayout(0, llAnswers.getChildCount());
            // this is done here because it is the last question, else it is done at the "nextQuestion" button
            app.getActiveContact().setTookSurvey(true);
            buildTakeSurveyAgain();
            llBottomBackSubmit.setVisibility(View.VISIBLE);
            // Cleared so that a survey of another household member starts from that contact's own
            // starting question.
            nextQuestionID = 0;
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void populateQuestionAnswers(Question q) {
        tvSay.setVisibility(View.VISIBLE);
        tvScript.setVisibility(View.VISIBLE);
        tvScript.setText(Utils.personalizeText(app.getActiveContact(), q.getText(), app));
        Answer[] as = q.getAvailableAnswers();
        Gson gson = new Gson();
        Log.d(TAG, "pop answers currentAnswers before " + gson.toJson(PDSingleton.getInstance().getDirectdial_currentAnswers()));
        PDSingleton.getInstance().setDirectdial_currentAnswers(as);
        Log.d(TAG, "pop answers currentAnswers after " + gson.toJson(as));
        Log.d(TAG, "pop answers ------");
        // Multi answer, max_answer 0
        if (q.getMaxAnswers() == 0) {
            buildMultiAnswer(as);
        } else if (q.getMaxAnswers() == 1) {
            buildSingleAnswer(as);
        }

        // The first answer's next id is the reference for the skip rule. The question must have at
        // least one answer, or this index throws.
        long qID = q.getAvailableAnswers()[0].getNextQuestionId();
        // handle saving answers
        for (Answer a : q.getAvailableAnswers()) {
            if (a.isAnswered()) {
                PDSingleton.getInstance().addSavedAnswer(a.getId());
            } else {
                PDSingleton.getInstance().removeSavedAnswer(a.getId());
            }
        }
        // if the next question of any answer doesn't match, show NEXT
        for (Answer a : q.getAvailableAnswers()) {
            long thisID = a.getNextQuestionId();
            boolean isAnswered = a.isAnswered();
            if (thisID != qID) {
                q.setCanSkip(false);
                btnNext.setText("Next");
            } else {
                q.setCanSkip(true);
                if (!isAnswered) {
                    btnNext.setText("Skip");
                } else {
                    btnNext.setText("Next");
                }
            }
            // stop at the first answered answer
            if (a.isAnswered()) {
                break;
            }
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void buildMultiAnswer(Answer[] answers) {
        rgAnswers.setVisibility(View.GONE);
        llAnswers.setVisibility(View.VISIBLE);
        int counter = 0;

        for (Answer a : answers) {
            MultiAnswerView multiAnswerView = MultiAnswerView_.build(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Margins of 10 dp above and 5 dp below are converted to pixels so the spacing is the
            // same on every screen density.
            params.setMargins(0, app.convertDpToPixel(context, 10), 0, app.convertDpToPixel(context, 5));
            multiAnswerView.setLayoutParams(params);
            multiAnswerView.setContentDescription("btnAnswer_" + counter);
            multiAnswerView.bindMulti(a, PDSingleton.getInstance().getDirectdial_question(), progButtonSize);

            if (answers.length > 0) {
                llAnswers.addView(multiAnswerView);
                counter++;
            }
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void buildSingleAnswer(final Answer[] answers) {
        rgAnswers.setVisibility(View.VISIBLE);
        llAnswers.setVisibility(View.GONE);
        final RobotoRadioButton[] rb = new RobotoRadioButton[answers.length];
        rgAnswers.removeAllViews();
        selectedAnswerIndex = -1;
        for (int i = 0; i < answers.length; i++) {
            rb[i] = new RobotoRadioButton(context);
            // Each button is added to the group before it is configured, so every button belongs
            // to the group when its checked state is set below.
            rgAnswers.addView(rb[i]);
            rb[i].setText(Utils.personalizeText(app.getActiveContact(), answers[i].getText(), app));
            rb[i].setTag(answers[i].getId());
            rb[i].setTextColor(ContextCompat.getColor(context, R.color.navy_blue));
            rb[i].setTextSize(progButtonSize);
            rb[i].setBackgroundResource(R.drawable.radio_answer_button);
            int padding_in_dp = 16;
            int padding_in_px = app.convertDpToPixel(context, padding_in_dp);
            rb[i].setPadding(padding_in_px, padding_in_px, padding_in_px, padding_in_px);
            rb[i].setGravity(Gravity.CENTER_VERTICAL);
            rb[i].setGravity(Gravity.CENTER_HORIZONTAL);
            rb[i].setContentDescription("btnAnswer_" + i);
            boolean isSaved = false;
            // The saved list may be null before any answer has been saved, so it is only scanned
            // when present.
            if (PDSingleton.getInstance().getSavedAnswerList() != null) {
                for (Long id : PDSingleton.getInstance().getSavedAnswerList()) {
                    if (id == answers[i].getId()) {
                        isSaved = true;
                    }
                }
            }

            if (!answers[i].isAnswered() && !isSaved) {
                rb[i].setChecked(false);
                rb[i].setTextColor(ContextCompat.getColor(context, R.color.navy_blue));
            } else {
                rb[i].setChecked(true);
                rb[i].setTextColor(ContextCompat.getColor(context, R.color.white));
                selectedAnswerIndex = i;
            }
            // Copied into a final local so the click listener below keeps the index of its own
            // button.
            final int answerIndex = i;

            // The listener keeps the answer flags in step with the buttons. Tapping the selected
            // button clears the check, unflags that answer and removes its record from the
            // application. Tapping another button flags it and recolors all buttons so only it is
            // white. Other answers keep their flags here, and nextQuestion unflags every answer
            // whose text doesn't match the checked button.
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
                            // The removal record is built with the same contact, answer data,
                            // answer id and question id that nextQuestion uses when adding, so
                            // app.removeAnswer receives the same field values.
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
                        } else {
                            answers[answerIndex].setIsAnswered(true);
                            selectedAnswerIndex = answerIndex;
                            for (RobotoRadioButton button : rb) {
                                button.setTextColor(ContextCompat.getColor(context, R.color.navy_blue));
                            }
                            rb[answerIndex].setTextColor(ContextCompat.getColor(context, R.color.white));
                        }
                        // Writes the modified answer array back onto the current question so later
                        // reads of its available answers see the new flags.
                        PDSingleton.getInstance().getDirectdial_question().setAvailableAnswers(answers);

                        // With a button checked, the label is always Next. With none checked, the
                        // skip rule is recomputed, and its early return at the first answered
                        // answer also skips the custom-text prompt and the current-answers update.
                        if (rgAnswers.getCheckedRadioButtonId() != -1) {
                            btnNext.setText("Next");
                        } else {
                            // if the next question of any answer doesn't match, show NEXT
                            long qID = PDSingleton.getInstance().getDirectdial_question().getAvailableAnswers()[0].getNextQuestionId();
                            for (Answer a : PDSingleton.getInstance().getDirectdial_question().getAvailableAnswers()) {
                                long thisID = a.getNextQuestionId();
                                boolean isAnswered = a.isAnswered();
                                if (thisID != qID) {
                                    PDSingleton.getInstance().getDirectdial_question().setCanSkip(false);
                                    btnNext.setText("Next");
                                } else {
                                    PDSingleton.getInstance().getDirectdial_question().setCanSkip(true);
                                    if (!isAnswered) {
                                        btnNext.setText("Skip");
                                    } else {
                                        if (PDSingleton.getInstance().getDirectdial_question().isCanSkip()) {
                                            btnNext.setText("Skip");
                                        } else {
                                            btnNext.setText("Next");
                                        }
                                    }
                                }
                                // stop at the first answered answer
                                if (a.isAnswered()) {
                                    return;
                                }
                            }
                        }

                        // Custom answers collect free text. Checking one opens a dialog that
                        // cannot be dismissed by tapping outside it, and OK stores the typed text
                        // as the answer's responseText. Cancel leaves the text unchanged.
                        // Unchecking a custom answer clears its text.
                        if (answers[answerIndex].getAnswerType().equalsIgnoreCase("custom")) {
                            if (!answers[answerIndex].isAnswered()) {
                                answers[answerIndex].setResponseText("");
                            } else {
                                LayoutInflater layoutinflater = LayoutInflater.from(context);
                                View alertLayout = layoutinflater.inflate(R.layout.answer_input_dialog, null);
                                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                                alert.setView(alertLayout);
                                final EditText input = alertLayout.findViewById(R.id.userInput);
                                alert.setCancelable(false).setTitle(Utils.personalizeText(app.getActiveContact(), answers[answerIndex].getText(), app))
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                answers[answerIndex].setResponseText(input.getText().toString());
                                            }
                                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog dialog = alert.create();
                                // The dialog width is the screen width minus 100 pixels, for
                                // example 980 on a 1080-pixel-wide screen. The layout is set after
                                // show() so the size applies to the window being shown.
                                Display display = getWindowManager().getDefaultDisplay();
                                Point size = new Point();
                                display.getSize(size);
                                int width = size.x;
                                dialog.show();
                                dialog.getWindow().setLayout(width - 100, WindowManager.LayoutParams.WRAP_CONTENT);
                                dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_box_white));
                            }
                        }
                        PDSingleton.getInstance().setDirectdial_currentAnswers(PDSingleton.getInstance().getDirectdial_question().getAvailableAnswers());
                    } else {
                        if (rb[answerIndex].isChecked()) {
                            rb[answerIndex].setChecked(false);
                        } else {
                            rb[answerIndex].setChecked(true);
                        }

                        if (rb[answerIndex].isChecked()) {
                            rb[answerIndex].setTextColor(ContextCompat.getColor(context, R.color.white));
                        } else {
                            rb[answerIndex].setTextColor(ContextCompat.getColor(context, R.color.navy_blue));
                        }
                        app.showAlertMessage(context, getResources().getString(R.string.app_name), getResources().getString(R.string.admin_alert));
                    }
                }
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            params.setMargins(0, app.convertDpToPixel(context, 10), 0, app.convertDpToPixel(context, 5));
            rb[i].setLayoutParams(params);
        }
    }

    @Click(R.id.newBreak)
    void clickBreak() {
        if (!app.shouldDisableCallerButtons()) {
            breakToggle = !breakToggle;
            if (breakToggle) {
                newBreak.setImageResource(R.drawable.ios_break_on);
            } else {
                newBreak.setImageResource(R.drawable.ios_break_off);
            }
            app.setWaitToggle(breakToggle);

        } else {
            app.showAlertMessage(context, getResources().getString(R.string.app_name), getResources().getString(R.string.admin_alert));
        }
    }

    @Click(R.id.newAddVolunteer)
    void clickAddVolunteer() {
        if (!app.shouldDisableCallerButtons()) {
            startActivity(new Intent(context, AddVolunteerDialog_.class));
            return;
        } else {
            app.showAlertMessage(context, getResources().getString(R.string.app_name), getResources().getString(R.string.admin_alert));
        }
    }

    @Click(R.id.btnDrop)
    void clickDropCall() {
        FirebaseLogging.LogClickEvent("Drop");

        if (!app.shouldDisableCallerButtons()) {
            Question[] questions = PDSingleton.getInstance().getDirectdial_questions();
            for (Question q : questions) {
                for (Answer a : q.getAvailableAnswers()) {
                    a.setIsAnswered(false);
                }
            }
            // Without connectivity nothing is sent and the recorded answers stay in place for a
            // later attempt.
            if (!app.hasConnectivity()) {
                app.showNoConnectivityDialog(context);
            } else {
                // The progress indicator started here is stopped on the failure paths and in
                // takeCallSuccess when the activity is finishing.
                app.startProgress(context);
                app.clearPairs();
                recordPositiveResponse();
            }
        } else {
            app.showAlertMessage(context, getResources().getString(R.string.app_name), getResources().getString(R.string.admin_alert));
        }
    }

    @Click(R.id.btnNext)
    void nextQuestion() {
        FirebaseLogging.LogClickEvent("Next");
        if (!app.shouldDisableCallerButtons()) {
            // The counter restarts for this press and grows by one per record pushed below.
            recentAnswers = 0;
            for (int i = 0; i < recentAnswers; i++) {
                app.popStack();
            }
            long qMax = PDSingleton.getInstance().getDirectdial_question().getMaxAnswers();
            if (qMax == 1) {
                // The checked button is found through its view id. With nothing checked the id is
                // -1, findViewById returns null, indexOfChild gives -1 and getChildAt(-1) gives
                // null, so no answer is recorded.
                int selectedId = rgAnswers.getCheckedRadioButtonId();
                View radioButton = rgAnswers.findViewById(selectedId);
                int radioId = rgAnswers.indexOfChild(radioButton);
                RobotoRadioButton btn = (RobotoRadioButton) rgAnswers.getChildAt(radioId);
                if (btn != null) {
                    String selectedValue = (String) btn.getText();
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
                        // Answers are matched by the button's displayed text, the personalized
                        // answer text, ignoring case. Two answers with equal text would both be
                        // recorded.
                        if (Utils.personalizeText(app.getActiveContact(), a.getText(), app).equalsIgnoreCase(selectedValue)) {
                            selectedAnswers.add(a);
                            app.addAnswer(ra);
                            // A link between the answer and the active contact is added only when
                            // the answer is not yet in the application's pairs and the contact
                            // already is.
                            if (!app.getPairs().contains(a) && app.getPairs().contains(app.getActiveContact())) {
                                app.addLink(a, app.getActiveContact());
                            }
                            a.setIsAnswered(true);
                            app.pushStack(ra);
                            recentAnswers++;
                        } else {
                            // Every answer whose text doesn't match is unflagged and its record
                            // removed. Changing the choice on a revisited question therefore
                            // replaces the earlier record instead of adding a second one.
                            a.setIsAnswered(false);
                            app.removeAnswer(ra);
                        }
                    }
                }

            } else if (qMax == 0) {
                // Child i of llAnswers is paired with current answer i, which relies on
                // buildMultiAnswer adding one row per answer in order. The class-name check also
                // accepts the generated MultiAnswerView_ subclass. Only answered rows are recorded
                // here, and unanswered ones are not removed.
                for (int i = 0; i < llAnswers.getChildCount(); i++) {
                    String viewName = llAnswers.getChildAt(i).getClass().getName();
                    if (viewName.contains("MultiAnswerView")) {
                        RecordAnswer ra = new RecordAnswer();
                        ra.setContactID(String.valueOf(app.getActiveContact().getContactID()));
                        if (PDSingleton.getInstance().getDirectdial_currentAnswers()[i].getResponseText() != null) {
                            ra.setAnswerData(PDSingleton.getInstance().getDirectdial_currentAnswers()[i].getResponseText());
                        } else {
                            ra.setAnswerData("");
                        }
                        ra.setAnswerID(String.valueOf(PDSingleton.getInstance().getDirectdial_currentAnswers()[i].getId()));
                        ra.setQuestionID(PDSingleton.getInstance().getDirectdial_question().getId());
                        if (PDSingleton.getInstance().getDirectdial_currentAnswers()[i].isAnswered()) {
                            selectedAnswers.add(PDSingleton.getInstance().getDirectdial_currentAnswers()[i]);
                            app.addAnswer(ra);
                            app.addLink(PDSingleton.getInstance().getDirectdial_currentAnswers()[i], app.getActiveContact());
                            app.pushStack(ra);
                            recentAnswers++;
                        }
                    }
                }
            }

            // Saved answer ids are synced before leaving the question so that Back can show the
            // same selection again.
            for (Answer a : PDSingleton.getInstance().getDirectdial_question().getAvailableAnswers()) {
                if (a.isAnswered()) {
                    PDSingleton.getInstance().addSavedAnswer(a.getId());
                } else {
                    PDSingleton.getInstance().removeSavedAnswer(a.getId());
                }
            }

            Log.d(TAG, "next question record answer list " + new Gson().toJson(app.getRecordedAnswers()));

            if (selectedAnswers.size() > 0) {
                tempAnswerList = app.getTempAnswers();
                btnBack.setVisibility(View.VISIBLE);
                // The question stack is created on first use. Each answered or skipped question is
                // pushed so Back can return to it.
                if (PDSingleton.getInstance().getDirectdial_questionStack() == null) {
                    PDSingleton.getInstance().setDirectdial_questionStack(new Stack<Question>());
                }

                Question thisQuestion = PDSingleton.getInstance().getDirectdial_question();
                PDSingleton.getInstance().getDirectdial_questionStack().push(thisQuestion);

                TempAnswer tempAnswer = new TempAnswer();
                tempAnswer.setQuestionID(PDSingleton.getInstance().getDirectdial_question().getId());
                tempAnswer.setContactID(app.getActiveContact().getContactID());
                // A copy is stored because selectedAnswers is cleared a few lines below.
                tempAnswer.setAnswers(new ArrayList<>(selectedAnswers));

                // An entry is added unless it repeats the question and contact of the list's first
                // entry. Example: if the first entry is question 12 with contact 3, a new entry
                // for question 12 with contact 3 is dropped. Question 12 with contact 4, or
                // question 15, is added.
                if (tempAnswerList.size() < 1) {
                    tempAnswerList.add(tempAnswer);
                } else {
                    if (tempAnswerList.size() > 0) {
                        TempAnswer lastTempAnswer = tempAnswerList.get(0);
                        if (lastTempAnswer.getQuestionID() == tempAnswer.getQuestionID()) {
                            if (lastTempAnswer.getContactID() != tempAnswer.getContactID()) {
                                tempAnswerList.add(tempAnswer);
                            }
                        } else {
                            tempAnswerList.add(tempAnswer);
                        }
                    }
                }
                app.setTempAnswers(tempAnswerList);
                // if answer list is available
                nextQuestionID = selectedAnswers.get(0).getNextQuestionId();
                selectedAnswers.clear();
                rgAnswers.removeAllViews();

                if (nextQuestionID != -1) {
                    Log.d(TAG, "question stack next " + PDSingleton.getInstance().getDirectdial_question().getText() + " " + PDSingleton.getInstance().getDirectdial_question().getId());
                    buildQuestions();
                } else {
                    Log.d(TAG, "Survey done");
                    // End of survey. Back stays visible, Next is replaced by Hang Up & Submit, the
                    // epilogue and leftover household members are shown, and nextQuestionID
                    // returns to 0 for the next contact.
                    finishedWithSurvey = true;
                    btnBack.setVisibility(View.VISIBLE);// allow them to go back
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
                // Only a question whose answers all share one next id can be skipped, so the first
                // answer's next id stands for all of them.
                if (PDSingleton.getInstance().getDirectdial_question().isCanSkip()) {
                    // if answer list is not available
                    btnBack.setVisibility(View.VISIBLE);
                    if (PDSingleton.getInstance().getDirectdial_questionStack() == null) {
                        PDSingleton.getInstance().setDirectdial_questionStack(new Stack<Question>());
                    }

                    Question thisQuestion = PDSingleton.getInstance().getDirectdial_question();
                    PDSingleton.getInstance().getDirectdial_questionStack().push(thisQuestion);
                    selectedAnswers.clear();
                    nextQuestionID = PDSingleton.getInstance().getDirectdial_question().getAvailableAnswers()[0].getNextQuestionId();
                    if (nextQuestionID != -1) {
                        buildQuestions();
                    } else {
                        finishedWithSurvey = true;
                        btnBack.setVisibility(View.VISIBLE);// allow them to go back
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

    @Click(R.id.btnBack)
    void previousQuestion() {
        FirebaseLogging.LogClickEvent("Back");
        if (!app.shouldDisableCallerButtons()) {
            llLeftoverContacts.setVisibility(View.GONE);
            tvEndOfSurvey.setVisibility(View.GONE);

            int ansCount = 0;
            long answeredNextID = 0;

            // handle saving answers
            for (Answer a : PDSingleton.getInstance().getDirectdial_question().getAvailableAnswers()) {
                if (a.isAnswered()) {
                    PDSingleton.getInstance().addSavedAnswer(a.getId());
                    ansCount++;
                    answeredNextID = a.getNextQuestionId();
                } else {
                    PDSingleton.getInstance().removeSavedAnswer(a.getId());
                }
            }
            if (ansCount > 0) {
                nextQuestionID = answeredNextID;
            } else {
                nextQuestionID = 0;
            }

            if (PDSingleton.getInstance().getDirectdial_questionStack() != null) {
                if (PDSingleton.getInstance().getDirectdial_questionStack().size() < 1) {
                    // this indicates the last question, go back to home page and don't reset
                    finish();
                } else {
                    if (!PDSingleton.getInstance().getDirectdial_questionStack().isEmpty()) {
                        // The top question becomes lastQuestion, which buildQuestions shows in
                        // preference to nextQuestionID; once shown, forward moves go by
                        // nextQuestionID again.
                        Question poppedQuestion = PDSingleton.getInstance().getDirectdial_questionStack().peek();
                        PDSingleton.getInstance().setDirectdial_lastQuestion(poppedQuestion);
                        PDSingleton.getInstance().getDirectdial_questionStack().pop();

                        finishedWithSurvey = false;
                        buildQuestions();
                        // Cleared right after the build so that a later buildQuestions follows
                        // nextQuestionID instead of showing this question again.
                        PDSingleton.getInstance().setDirectdial_lastQuestion(null);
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

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void buildTakeSurveyAgain() {

        Log.d(TAG, "Take Survey Again, questionsStack " + PDSingleton.getInstance().getDirectdial_questionStack().size());


        // since we finished the survey, the last question is what we want on back key
        if (!PDSingleton.getInstance().getDirectdial_questionStack().empty()) {
            Question last = PDSingleton.getInstance().getDirectdial_questionStack().peek();
            PDSingleton.getInstance().setDirectdial_lastQuestion(last);
        }

        // The script view now holds the epilogue in place of question text.
        tvSay.setVisibility(View.INVISIBLE);
        tvScript.setVisibility(View.INVISIBLE);
        tvScript.setVisibility(View.VISIBLE);
        tvScript.setText(app.getActiveSurvey().getEpilogueText());
        tvSay.setVisibility(View.VISIBLE);
        tvEndOfSurvey.setVisibility(View.VISIBLE);

        // update header text
        Household h = app.getActiveHousehold();
        // set up left side with name and greeting information
        HouseholdContact activeCon = app.getActiveContact();
        String nameOrder = activeCon.getNameFirst() + " " + activeCon.getNameLast();
        tvInfoBlock.setText(nameOrder + "\n" + h.getSurveyScreenHeading());

        // Each leftover contact gets its own horizontal row. A row is added to the container when
        // the next row starts, and the last row is added after the loop.
        llLeftoverContacts.setVisibility(View.VISIBLE);
        int buttonCount = 0;
        int buttonIndex = 0;
        llLeftoverContacts.removeAllViewsInLayout();
        HouseholdContact[] contacts = h.getHouseholdContactsPD();

        LinearLayout ll = null;

        for (final HouseholdContact hc : contacts) {
            if (!hc.getTookSurvey()) {
                buttonCount++;
                if (ll != null) {
                    llLeftoverContacts.addView(ll); // this adds the LL with buttons
                }
                ll = new LinearLayout(context);
                ll.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                ll.setOrientation(LinearLayout.HORIZONTAL);
                final RobotoBoldButtonView takeSurveyButton = new RobotoBoldButtonView(context);

                StringBuilder text = new StringBuilder();
                // Empty name parts are left out. Example: first name "Ann", last name "Lee", age
                // 34 and gender "F" gives "Ann Lee (34, F)". A primary contact gets a star in
                // front of that text.
                if (!hc.getNameFirst().equalsIgnoreCase("")) {
                    text.append(hc.getNameFirst());
                }
                if (!hc.getNameLast().equalsIgnoreCase("")) {
                    text.append(" ");
                    text.append(hc.getNameLast());
                }
                text.append(" (");
                text.append(hc.getAge());
                text.append(", ");
                text.append(hc.getGender());
                text.append(")");

                // if this contact is primary contact, show a star as well
                if (hc.getPrimaryContact() == 1) {
                    text.insert(0, "\u2605 ");
                }
                takeSurveyButton.setText(text.toString());
                takeSurveyButton.setTextSize(progButtonSize);
                takeSurveyButton.setBackground(ContextCompat.getDrawable(context, R.drawable.segment_selected_button));
                takeSurveyButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                // Lets Iconify replace any icon markup in the button text with its icon.
                Iconify.addIcons(takeSurveyButton);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                params.setMargins(0, app.convertDpToPixel(context, 10), 0, app.convertDpToPixel(context, 5));
                takeSurveyButton.setLayoutParams(params);
                takeSurveyButton.setContentDescription("btnTakeSurvey_" + buttonIndex);
                takeSurveyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts a fresh survey for this contact. It clears the answered flags on
                        // every question, makes this contact active, refreshes the
                        // personalizations and header, and drops the lastQuestion and saved
                        // answers. buildQuestions then starts from this contact's starting
                        // question, since nextQuestionID was reset to 0 when the previous survey
                        // ended.
                        if (!app.shouldDisableCallerButtons()) {
                            Question[] questions = PDSingleton.getInstance().getDirectdial_questions();
                            for (Question q : questions) {
                                for (Answer a : q.getAvailableAnswers()) {
                                    a.setIsAnswered(false);
                                }
                            }

                            app.setActiveContact(hc);

                            // Replace the place holders with the actual user data
                            app.updateActiveSurveyWithGreetingText();
                            app.setStoredPersonalizations(hc.getContactPersonalizationList());
                            tvInfoBlock.setVisibility(View.VISIBLE);
                            String nameOrder = hc.getNameFirst() + " " + hc.getNameLast();
                            tvInfoBlock.setText(nameOrder + "\n" + thisHousehold.getSurveyScreenHeading());

                            PDSingleton.getInstance().setDirectdial_lastQuestion(null);
                            PDSingleton.getInstance().clearSavedAnswers();
                            finishedWithSurvey = false;
                            buildQuestions();

                            // The stack is replaced after the build, so Back on this contact's
                            // first question finds an empty stack and finishes the activity.
                            PDSingleton.getInstance().setDirectdial_questionStack(new Stack<Question>());

                        } else {
                            app.showAlertMessage(context, getResources().getString(R.string.app_name), getResources().getString(R.string.admin_alert));
                        }

                    }
                });

                ll.addView(takeSurveyButton);
                buttonIndex++;

            }
        }
        // Adds the final row, which the loop itself never adds. ll stays null when every contact
        // has taken the survey.
        if (contacts.length > 0 && ll != null) {
            llLeftoverContacts.addView(ll);
        }
        // The header line tells the caller whether any household member is left to survey.
        if (buttonCount == 0) {
            tvEndOfSurvey.setText("All household members have taken the survey.");
        } else {
            tvEndOfSurvey.setText("Survey another member of this household:");
        }
    }

    @Click(R.id.btnHangUpSubmit)
    void hangUpAndSubmit() {
        FirebaseLogging.LogClickEvent("Hang_Up_and_Submit");

        if (!app.shouldDisableCallerButtons()) {
            Question[] questions = PDSingleton.getInstance().getDirectdial_questions();
            for (Question q : questions) {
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

    @Background
    void recordPositiveResponse() {

        //Collect answers
        RecordResponse rr = new RecordResponse();
        rr.setSurveyId(String.valueOf(app.getSelectedSurveyID()));
        rr.setWaitBetweenCalls(breakToggle);

        RecordAnswer[] data = new RecordAnswer[app.getRecordedAnswers().size()];
        rr.setResponses(app.getRecordedAnswers().toArray(data));

        Gson gson = new Gson();
        String json = gson.toJson(rr);
        Log.d(TAG, "Post positive json " + json);

        // add the auth token to the header
        String auth = app.getAuthToken();

        MultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
        form.add("responses", json);

        // The root URL and auth header are set before every request because the application may
        // hold a different redirect URL or token by then.
        restClient.setRootUrl(app.getRedirectURL());
        restClient.setHeader("Auth-Token", auth);

        recordResponse = null;
        // A RestClientException leaves the response null, which is then reported as "Response was
        // null."
        try {
            recordResponse = restClient.recordResponse(rr);
        } catch (RestClientException e) {
        }

        if (recordResponse != null) {
            // The submit counts as successful when the response text contains "Suc". Any other
            // text is shown to the caller as the error message.
            if (recordResponse.getResponseText().contains("Suc")) {
                positiveResponseSuccess();
            } else {
                recordResponseFail(recordResponse.getResponseText());
            }
        } else {
            recordResponseFail("Response was null.");
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void positiveResponseSuccess() {
        app.setRecordedAnswers(new ArrayList<RecordAnswer>());
        llAnswers.removeAllViews();
        llBottomBackSubmit.setVisibility(View.GONE);
        if (breakToggle) {
            PDSingleton.getInstance().setUsePhoneStartPressTakeCall(true);
            bus.post(new EventUsePhone());
        } else {
            PDSingleton.getInstance().setUsePhoneStartPressTakeCall(false);
            takeCall();
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void recordResponseFail(String message) {
        app.stopProgress();
        app.showAlertMessage(context, getResources().getString(R.string.alert_error_title), message);
    }

    @Background
    void takeCall() {
        String auth = app.getAuthToken();
        restClient.setRootUrl(app.getRedirectURL());
        restClient.setHeader("Auth-Token", auth);
        TakeCallResponse takeCallResponse = restClient.takeCall();
        if (takeCallResponse != null) {
            if (takeCallResponse.getResponseLevel() == 0) {
                takeCallSuccess();
            } else {
                takeCallFail(takeCallResponse.getResponseText());
            }
        } else {
            takeCallFail("Response was null.");
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void takeCallSuccess() {
        Log.d(TAG, "(Callstatus) takecall success");
        // The progress indicator is stopped here only when this activity is already finishing. The
        // waiting screen opens only while a redirect URL is set.
        if (UsePhone_SurveyScreen.this.isFinishing()) {
            app.stopProgress();
        }
        if (app.getRedirectURL() != null) {
            startActivity(new Intent(context, UsePhone_WaitingToConnect_.class));
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void takeCallFail(String message) {
        app.stopProgress();
        app.showAlertMessage(context, getResources().getString(R.string.alert_error_title), message);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            Log.d(TAG, "Current volume -> " + volume);
            volume--;
            Log.d(TAG, "New volume -> " + volume);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            Log.d(TAG, "Current volume -> " + volume);
            volume++;
            Log.d(TAG, "New volume -> " + volume);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
