/*
 * Runs the in-call screen once a household is connected on a mobile call: it shows the survey
 * prologue and mute, speaker and add-volunteer controls, and turns the hardware volume keys into
 * voice-call volume steps. It also builds two button grids from the active survey and household
 * held by the application object. The disposition grid posts a single answer for the primary
 * contact on a background thread and returns to the intro screen on success. The people grid sets
 * the chosen contact as active, clears answer state in the application and the singleton, and
 * opens the survey screen. The survey and household are read in onAfterInject, before views exist.
 * onAfterViews and onResume then use them, so both must already be set in the application when
 * this activity starts.
 */
package com.i360.calls.activities.mobilecalls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;
import com.i360.calls.R;
import com.i360.calls.application.PDApplication;
import com.i360.calls.application.PDPreferences_;
import com.i360.calls.application.PDSingleton;
import com.i360.calls.application.Utils;
import com.i360.calls.application.mainactivity.MainActivity;
import com.i360.calls.data.PDRestClient;
import com.i360.calls.data.PDRestErrorHandler;
import com.i360.calls.events.PDEventBus;
import com.i360.calls.models.Answer;
import com.i360.calls.models.Household;
import com.i360.calls.models.HouseholdContact;
import com.i360.calls.models.MyPhone;
import com.i360.calls.models.Question;
import com.i360.calls.models.RecordAnswer;
import com.i360.calls.models.RecordResponse;
import com.i360.calls.models.SurveyFull;
import com.i360.calls.response.RecordResponsesResponse;
import com.i360.calls.views.RobotoBoldButtonView;
import com.joanzapata.android.iconify.Iconify;
import com.mindorks.placeholderview.PlaceHolderView;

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
import org.springframework.web.client.RestClientException;

@EActivity(R.layout.activity_mobilecall_connectedtocaller_container)
public class MobileCallConnected extends AppCompatActivity {

    Gson gson;
    private Context context;
    private AudioManager audioManager;
    /**
     * Log tag taken from the runtime class, which for the activity the annotations generate is the
     * subclass with the trailing underscore.
     */
    private String TAG = this.getClass().getSimpleName();
    /**
     * Text size for every generated button; set in onAfterViews and stays 0 until then.
     */
    int progButtonSize = 0;
    /**
     * Size class read from the scroll view's tag in onAfterViews, so an alternate resource layout
     * can ask for larger button text.
     */
    String layoutType = "";
    /**
     * showDispositions builds the disposition grid only while this list is empty, and the people
     * grid only while peopleButtons is empty.
     */
    List<Button> dispositionButtons = new ArrayList<Button>();
    List<Button> peopleButtons = new ArrayList<Button>();
    /**
     * Local copies of the mute and speaker states, restored from and written back to the
     * application so they carry across screens.
     */
    boolean speakerToggle;
    boolean muteToggle;
    /**
     * Assigned in onResume from the application's main context, cast to MainActivity.
     */
    MainActivity ma;
    private AlertDialog dialog;
    SurveyFull mSurvey;
    Household mHouse;
    /**
     * The active survey's questions, refreshed by showDispositions and reused by
     * recordNegativeResponse on the background thread.
     */
    Question[] questions;
    /**
     * Replaced by a new empty stack on every resume and on every contact pick.
     */
    Stack<Question> questionStack;
    /**
     * Result of the most recent post, written on the background thread and read right after on
     * that same thread.
     */
    RecordResponsesResponse recordResponse;

    @ViewById
    LinearLayout llPeople, llActions;

    @ViewById
    ImageButton newMute, newSpeaker, newAddVolunteer, newBreak;

    @ViewById
    RelativeLayout rlDispositions;

    @ViewById
    ScrollView svTopContainer_mobileCallConnected;

    @ViewById
    TextView tvScriptIntro, tvQueue, tvStatus;

    @ViewById(R.id.drawer_layout)
    DrawerLayout mDrawer;

    @ViewById(R.id.drawerView)
    PlaceHolderView mDrawerView;

    @ViewById(R.id.toolbar)
    Toolbar mToolbar;

    @ViewById(R.id.tvPrivacyPolicy_Menu)
    TextView textViewPrivacyPolicy;

    @Bean
    PDEventBus bus;

    @App
    PDApplication app;

    @RestService
    PDRestClient restClient;

    @Bean
    PDRestErrorHandler restClientErrorHandler;

    @Pref
    PDPreferences_ preferences;

    MyPhone phone;

    /**
     * Runs after injection but before views are bound, so only non-view state is set up here; the
     * survey and household read here feed onAfterViews and showDispositions.
     */
    @AfterInject
    void onAfterInject() {
        context = this;
        gson = new Gson();
        bus.register(this);
        restClient.setRestErrorHandler(restClientErrorHandler);

        mSurvey = app.getActiveSurvey();
        mHouse = app.getActiveHousehold();

    }

    @AfterViews
    void onAfterViews() {

        // The prologue is shown greyed as introductory script text.
        tvScriptIntro.setTextColor(ContextCompat.getColor(context, R.color.other_light_gray));
        tvScriptIntro.setText(mSurvey.getPrologueText());

        //Set up dispositions
        if (svTopContainer_mobileCallConnected.getTag() != null) {
            layoutType = svTopContainer_mobileCallConnected.getTag().toString();
        } else {
            layoutType = "normalsize";
        }

        //Larger button text on xlarge landscape layouts
        if (layoutType.equalsIgnoreCase("xlarge-landscape")) {
            progButtonSize = 22;
        } else {
            progButtonSize = 14;
        }

        Log.d(TAG, "Prog button size " + progButtonSize);

        // Restores the saved toggles, matches the icons to them, then pushes both states to the
        // phone so the live call agrees with what the screen shows.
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

        // The phone object comes from the singleton and is shared with the mute and speaker click
        // handlers.
        phone = PDSingleton.getInstance().getPhone(context);
        phone.setSpeakerEnabled(speakerToggle);
        phone.setCallMuted(muteToggle);

        tvQueue.setText(mHouse.getSurveyScreenHeading());
        tvStatus.setText(getResources().getString(R.string.connected));

    }

    @Override
    protected void onResume() {
        super.onResume();

        // ma is read from the application right after this registration call.
        app.handleMainActivityRegister();
        ma = (MainActivity) app.getMainContext();

        questionStack = new Stack<>();

        // Fetched on every resume so onKeyDown has an audio manager whenever the screen can
        // receive key presses.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        //Also set up the call controls
        newMute.setVisibility(View.VISIBLE);
        newBreak.setVisibility(View.GONE);
        newSpeaker.setVisibility(View.VISIBLE);
        newAddVolunteer.setVisibility(View.VISIBLE);

        Utils.setLayoutWeight(newMute, 33);
        Utils.setLayoutWeight(newSpeaker, 33);
        Utils.setLayoutWeight(newAddVolunteer, 33);

        //Add text views for new buttons
        TextView tvMute = findViewById(R.id.tvMute);
        tvMute.setVisibility(View.VISIBLE);

        TextView tvBreak = findViewById(R.id.tvBreak);
        tvBreak.setVisibility(View.GONE);

        TextView tvSpeaker = findViewById(R.id.tvSpeaker);
        tvSpeaker.setVisibility(View.VISIBLE);

        TextView tvAddVolunteer = findViewById(R.id.tvAddVolunteer);
        tvAddVolunteer.setVisibility(View.VISIBLE);

        newAddVolunteer.setImageResource(R.drawable.ios_volunteer_off);

        Utils.setLayoutWeight(tvMute, 33);
        Utils.setLayoutWeight(tvSpeaker, 33);
        Utils.setLayoutWeight(tvAddVolunteer, 33);

        // Grids are rebuilt after the controls are set up, then the toolbar is titled with the
        // survey name.
        showDispositions();

        Utils.setToolbar(context, mToolbar, false, true, false, -1, mSurvey.getName(), -1);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops event bus delivery while the screen is not in the foreground.
        bus.unregister(this);
    }

    @Click(R.id.newMute)
    void clickMute() {
        // The new state goes to the phone first, then to the field, the icon and the application,
        // so the next screen restores what the call actually uses.
        boolean isMuted = !muteToggle;

        phone.setCallMuted(isMuted);
        muteToggle = isMuted;

        if (muteToggle) {
            newMute.setImageResource(R.drawable.ios_mute_on);
        } else {
            newMute.setImageResource(R.drawable.ios_mute_off);
        }

        app.setMuteToggle(muteToggle);
    }

    @Click(R.id.newSpeaker)
    void clickSpeaker() {
        // Same toggle order as clickMute: phone, then field, icon and the saved application state.
        boolean isSpeaker = !speakerToggle;
        phone.setSpeakerEnabled(isSpeaker);
        speakerToggle = isSpeaker;
        if (speakerToggle) {
            newSpeaker.setImageResource(R.drawable.ios_speaker_on);
        } else {
            newSpeaker.setImageResource(R.drawable.ios_speaker_off);
        }
        app.setSpeakerToggle(speakerToggle);
    }

    @Click(R.id.newAddVolunteer)
    void clickAddVolunteer() {
        // Only shows an alert toast; no contact or call state changes.
        Toast.makeText(context, getResources().getString(R.string.add_as_volunteer_alert), Toast.LENGTH_SHORT).show();
    }

    /**
     * REUSE runs the body directly when already on the UI thread and posts it to the UI thread
     * otherwise.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showDispositions() {

        // Sized to the first question's answer count and filled with nulls so each answer can
        // later be placed by index with set.
        final List<Answer> answers = new ArrayList<Answer>();
        answers.clear();

        questions = app.getActiveSurvey().getQuestions();

        for (int i = 0; i < questions[0].getAvailableAnswers().length; i++) {
            answers.add(null);
        }

        // Old rows are removed before rebuilding so the same buttons do not appear twice.
        llActions.removeAllViewsInLayout();

        // If either container is not found under rlDispositions, the injected view of that name is
        // made visible instead.
        LinearLayout actionsLayout = rlDispositions.findViewById(R.id.llActions);
        LinearLayout peopleLayout = rlDispositions.findViewById(R.id.llPeople);

        if (actionsLayout == null) {
            llActions.setVisibility(View.VISIBLE);
        }

        if (peopleLayout == null) {
            llPeople.setVisibility(View.VISIBLE);
        }

        llPeople.removeAllViewsInLayout();

        //Only build the buttons if they haven't been built yet
        if (dispositionButtons.size() < 1) {
            // Copies the first question's answers in order into the null-filled list.
            for (int i = 0; i < questions[0].getAvailableAnswers().length; i++) {
                answers.set(i, questions[0].getAvailableAnswers()[i]);
            }

            // The answer at index 0 never becomes a button; for answers A0 to A3, only A1 to A3
            // are considered.
            answers.remove(0);

            LinearLayout lRow = null;
            int count = 0;
            for (final Answer answer : answers) {
                // Only answers whose next question id is -1 become disposition buttons.
                if (answer.getNextQuestionId() == -1) {

                    // Buttons fill two columns: an even count starts a new row and first adds the
                    // previous, already full row. For three qualifying answers, counts 0 and 1
                    // share a row, and count 2 starts a second row that is added after the loop.
                    int column = (count % 2);
                    if (column == 0) {
                        if (lRow != null) {
                            llActions.addView(lRow);
                        }

                        lRow = new LinearLayout(context);
                        lRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        lRow.setOrientation(LinearLayout.HORIZONTAL);
                    }
                    RobotoBoldButtonView button = new RobotoBoldButtonView(context);
                    button.setText(answer.getText());
                    button.setTextColor(ContextCompat.getColor(context, R.color.navy_blue));
                    button.setBackground(ContextCompat.getDrawable(context, R.drawable.segment_unselected_button));
                    button.setTextSize(progButtonSize);
                    button.setGravity(Gravity.CENTER_VERTICAL);
                    button.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

                    // A left button gets 8 dp on its right and a right button 8 dp on its left,
                    // giving a 16 dp gap in a full row; both get 8 dp above and share the width
                    // through weight 1.
                    if (column == 0) {
                        //left
                        if (count != -1) {
                            params.setMargins(app.convertDpToPixel(context, 0), app.convertDpToPixel(context, 8), app.convertDpToPixel(context, 8), 0);
                        } else {
                            params.setMargins(app.convertDpToPixel(context, 0), app.convertDpToPixel(context, 8), app.convertDpToPixel(context, 0), 0);
                        }
                    } else {
                        //right
                        params.setMargins(app.convertDpToPixel(context, 8), app.convertDpToPixel(context, 8), app.convertDpToPixel(context, 0), 0);
                    }


                    button.setLayoutParams(params);

                    // Content description uses the answer text, so each disposition button can be
                    // found by its label.
                    button.setContentDescription("btnNegativeDisposition_" + button.getText());
                    lRow.addView(button);

                    // count advances only for buttons actually shown, so the columns alternate
                    // among them and not among all answers.
                    count++;


                    // The voicemail script is read when the button is built, not when it is
                    // clicked.
                    final String voicemailScript = app.getActiveSurvey().getVoicemailScriptText();

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // "Answering Machine", matched in any letter case, shows the voicemail
                            // script first when that script is non-null and non-empty; every other
                            // case records the disposition straight away.
                            if (answer.getText().equalsIgnoreCase("Answering Machine")) {
                                if (voicemailScript != null && !(voicemailScript.equalsIgnoreCase(""))) {
                                    voicemailDialog(answer);
                                } else {
                                    handleNegativeResponseClick(answer);
                                }
                            } else {
                                handleNegativeResponseClick(answer);
                            }
                        }
                    });
                }
            }

            //Add last row
            if (questions.length > 0 && lRow != null) {
                llActions.addView(lRow);
                lRow.invalidate();
            }
        }

        // Keeps the disposition area 150 dp tall, converted to pixels, even when few or no buttons
        // are shown.
        llActions.setMinimumHeight(app.convertDpToPixel(context, 150));


        //Build People list
        if (peopleButtons.size() < 1) {
            // One contact per row; contacts who already took the survey get no button.
            llPeople.removeAllViewsInLayout();
            llPeople.invalidate();
            //Show the people
            HouseholdContact[] householdContacts = app.getActiveHousehold().getHouseholdContactsPD();

            LinearLayout lRow = null;
            int count = 0;
            for (final HouseholdContact hc : householdContacts) {
                if (!hc.getTookSurvey()) {
                    // Like the disposition grid, each row is added when the next starts and the
                    // last one after the loop.
                    if (lRow != null) {
                        llPeople.addView(lRow);
                    }

                    lRow = new LinearLayout(context);
                    lRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    lRow.setOrientation(LinearLayout.HORIZONTAL);

                    RobotoBoldButtonView button = new RobotoBoldButtonView(context);

                    // For a primary contact with both names, age 42 and gender F, the label reads
                    // "★ First Last (42, F)". An empty first name leaves a leading space before
                    // the last name.
                    StringBuilder contactName = new StringBuilder();

                    if (!hc.getNameFirst().equalsIgnoreCase("")) {
                        contactName.append(hc.getNameFirst());
                    }
                    if (!hc.getNameLast().equalsIgnoreCase("")) {
                        contactName.append(" ");
                        contactName.append(hc.getNameLast());
                    }

                    contactName.append(" (");
                    contactName.append(hc.getAge());
                    contactName.append(", ");
                    contactName.append(hc.getGender());
                    contactName.append(")");

                    //If primary contact add the star
                    if (hc.getPrimaryContact() == 1) {
                        // The star goes in front of the whole label, so it is inserted at index 0
                        // after the rest is built.
                        contactName.insert(0, "\u2605 ");
                    }

                    button.setText(contactName.toString());
                    button.setTextSize(progButtonSize);
                    button.setBackground(ContextCompat.getDrawable(context, R.drawable.segment_selected_button));
                    button.setTextColor(ContextCompat.getColor(context, R.color.white));

                    //Render any icon markup in the button text
                    Iconify.addIcons(button);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    params.setMargins(0, app.convertDpToPixel(context, 10), 0, app.convertDpToPixel(context, 5));

                    button.setLayoutParams(params);

                    // The suffix is the contact's position among the buttons shown, starting at 0,
                    // not among all household contacts.
                    button.setContentDescription("btnTakeSurvey_" + count);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // An admin lock on caller buttons is checked before any state changes.
                            if (app.shouldDisableCallerButtons()) {
                                app.showAlertMessage(context,
                                        getResources().getString(R.string.app_name), getResources().getString(R.string.admin_alert));
                            } else {
                                // The chosen contact becomes active, and every answer of every
                                // question is marked unanswered, then written back to the survey.
                                app.setActiveContact(hc);
                                questionStack = new Stack<>();

                                //Reset all the questions and their available responses (note this has no bearing on questionStack)
                                Question[] questions = app.getActiveSurvey().getQuestions();
                                for (Question question : questions) {
                                    Answer[] availableAnswers = question.getAvailableAnswers();
                                    for (Answer availableAnswer : availableAnswers) {
                                        availableAnswer.setIsAnswered(false);
                                    }
                                }
                                app.getActiveSurvey().setQuestions(questions);

                                //Add a unique survey and clear answers
                                app.addAnswer(app.getTakeSurvey());
                                app.clearPairs();
                                PDSingleton.getInstance().clearSavedAnswers();
                                PDSingleton.getInstance().setDirectdial_lastQuestion(null);
                                PDSingleton.getInstance().setDirectdial_questionStack(null);

                                Intent surveyScreen = new Intent(context, MobileCallSurveyScreen_.class);
                                startActivity(surveyScreen);
                            }


                        }
                    });
                    lRow.addView(button);

                    count++;

                }
            }

            // Adds the last contact row, which the loop never adds itself.
            if (householdContacts.length > 0 && lRow != null) {
                llPeople.addView(lRow);
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so Done is the only way out, and Done always records the
     * disposition before dismissing.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void voicemailDialog(final Answer a) {


        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        builder.setTitle("Voicemail Script");
        builder.setMessage(app.getActiveSurvey().getVoicemailScriptText());
        builder.setCancelable(false);
        builder.setNeutralButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                handleNegativeResponseClick(a);
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();

    }

    /**
     * Admin lock is checked first, then connectivity, and only then is the progress indicator
     * started and the post begun. The indicator is stopped in negativeResponseSuccess or
     * recordResponseFail.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void handleNegativeResponseClick(final Answer answerSelected) {

        if (app.shouldDisableCallerButtons()) {
            app.showAlertMessage(context, getResources().getString(R.string.app_name), getResources().getString(R.string.admin_alert));
        } else {
            if (!app.hasConnectivity()) {
                app.showNoConnectivityDialog(context);
            } else {
                //First start the progress
                app.startProgress(context);
                recordNegativeResponse(answerSelected);
            }
        }

    }

    /**
     * Runs off the UI thread; the network call below blocks, and results return to the UI through
     * the UiThread methods.
     */
    @Background
    void recordNegativeResponse(final Answer answerSelected) {

        // Clears the answered flag on the questions cached by showDispositions, not on a fresh
        // read from the survey.
        Question[] questions = this.questions;
        //Reset all the questions and their available responses (note this has no bearing on questionStack)
        for (Question question : questions) {
            Answer[] availableAnswers = question.getAvailableAnswers();
            for (Answer availableAnswer : availableAnswers) {
                availableAnswer.setIsAnswered(false);
            }
        }

        // The request body carries the survey id, a wait flag of true and exactly one response.
        RecordResponse answers = new RecordResponse();
        RecordAnswer a = new RecordAnswer();
        RecordAnswer[] array = new RecordAnswer[1];

        //Set properties in body
        answers.setSurveyId(String.valueOf(app.getSelectedSurveyID()));
        answers.setWaitBetweenCalls(true);

        // The first contact with primary flag 1 supplies the contact id, with empty answer data
        // and the chosen answer's id. If no contact is primary, the response is sent with none of
        // those fields set.
        for (HouseholdContact householdContact : app.getActiveHousehold().getHouseholdContactsPD()) {
            if (householdContact.getPrimaryContact() == 1) {
                a.setContactID(String.valueOf(householdContact.getContactID()));
                a.setAnswerData("");
                a.setAnswerID(String.valueOf(answerSelected.getId()));
                break;
            }
        }

        array[0] = a;
        answers.setResponses(array);

        // Get the Authorization Token
        final String token = app.getAuthToken();

        Gson gson = new Gson();
        String json = gson.toJson(answers);
        Log.d(TAG, "Post negative json " + json);

        //Set headers and send the response
        restClient.setRootUrl(app.getRedirectURL());
        restClient.setHeader("Auth-Token", token);

        // Cleared first so an earlier result is never read as this one.
        recordResponse = null;
        // A RestClientException leaves recordResponse null, which is reported as "Response was
        // null.".
        try {
            recordResponse = restClient.recordResponse(answers);
        } catch (RestClientException e) {
        }

        if (recordResponse != null) {
            // Success means the response text contains "Suc", matched case-sensitively; any other
            // text is shown to the user as the error.
            if (recordResponse.getResponseText().contains("Suc")) {
                negativeResponseSuccess();
            } else {
                recordResponseFail(recordResponse.getResponseText());
            }
        } else {
            recordResponseFail("Response was null.");
        }

    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void negativeResponseSuccess() {


        // Clears recorded answers and the application stack, stops the progress indicator, closes
        // this screen and opens the intro screen. SINGLE_TOP reuses that screen if it is already
        // on top.
        app.setRecordedAnswers(new ArrayList<>());
        app.clearRecordedAnswers();
        app.clearStack();
        app.stopProgress();

        finish();
        Intent qs = new Intent(context, MobileCallIntro_.class);
        qs.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(qs);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void recordResponseFail(String error) {
        // Progress stops before the alert so the indicator does not cover the error message.
        app.stopProgress();
        app.showAlertMessage(context,this.getResources().getString(R.string.alert_error_title), error);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Each volume key press moves the voice-call stream by one step, and flags 0 means no
        // system volume panel is shown; at level 4, volume down sets 3. Returning true consumes
        // the key, and all other keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            Log.d(TAG, "Current volume -> " + curVolume);

            int newVolumeDown = curVolume - 1;
            Log.d(TAG, "New volume -> " + newVolumeDown);


            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, newVolumeDown, 0);

            return true;

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

            int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            Log.d(TAG, "Current volume -> " + curVolume);

            int newVolumeUp = curVolume + 1;
            Log.d(TAG, "New volume -> " + newVolumeUp);

            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, newVolumeUp, 0);

            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
