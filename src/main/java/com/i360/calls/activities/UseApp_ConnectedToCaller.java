/*
 * Runs the screen shown while a caller is connected to a household. It restores the mute, speaker
 * and break toggles from the application and applies them to the phone. It then builds two button
 * panels from the active survey and household. Disposition buttons come from the first question's
 * answers that end the survey; tapping one, sometimes after a voicemail script dialog, records
 * that answer for the primary contact on a background thread and then either requests the next
 * call or posts a bus event when the break toggle is on. Contact buttons reset the survey's answer
 * state and open the survey screen for that contact, while background methods hand their results
 * to UI-thread methods that stop the progress popover.
 */
package com.i360.calls.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.gson.GsonBuilder;
import com.i360.calls.R;
import com.i360.calls.application.PDApplication;
import com.i360.calls.application.PDPreferences_;
import com.i360.calls.application.PDSingleton;
import com.i360.calls.application.Utils;
import com.i360.calls.application.mainactivity.MainActivity;
import com.i360.calls.data.PDRestClient;
import com.i360.calls.data.PDRestErrorHandler;
import com.i360.calls.data.RetrofitClient;
import com.i360.calls.events.EventUseApp;
import com.i360.calls.events.PDEventBus;
import com.i360.calls.models.Answer;
import com.i360.calls.models.Household;
import com.i360.calls.models.HouseholdContact;
import com.i360.calls.models.MyPhone;
import com.i360.calls.models.Question;
import com.i360.calls.models.RecordAnswer;
import com.i360.calls.models.RecordResponse;
import com.i360.calls.response.PersonalizationResponse;
import com.i360.calls.response.RecordResponsesResponse;
import com.i360.calls.response.TakeCallResponse;
import com.i360.calls.views.RobotoBoldButtonView;
import com.joanzapata.android.iconify.Iconify;
import com.mindorks.placeholderview.PlaceHolderView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Injected fields are filled before onAfterInject runs, and view fields before onAfterViews runs,
 * so neither method can use them any earlier.
 */
@EActivity(R.layout.activity_useapp_connectedtocaller_container)
public class UseApp_ConnectedToCaller extends AppCompatActivity {
    // Bus for posting events
    @Bean
    PDEventBus bus;
    // Global App access
    @App
    PDApplication app;
    /**
     * Used for both recording responses and taking the next call; its root URL and Auth-Token
     * header are set again before every request, from values the application holds at that moment.
     */
    @RestService
    PDRestClient restClient;
    /**
     * Attached to restClient in onAfterInject, so it is in place before any request is sent.
     */
    @Bean
    PDRestErrorHandler restClientErrorHandler;
    @Pref
    PDPreferences_ preferences;
    @ViewById(R.id.tvPrivacyPolicy_Menu)
    TextView textViewPrivacyPolicy;
    // UI Controls to get referenced
    @ViewById
    TextView tvScriptIntro;
    @ViewById
    LinearLayout llPeople,
            llActions;
    @ViewById
    ImageButton newMute,
            newSpeaker,
            newBreak,
            newAddVolunteer;
    @ViewById
    TextView tvQueue,
            tvStatus;
    @ViewById
    RelativeLayout rlDispositions;
    @ViewById(R.id.toolbar)
    Toolbar mToolbar;
    @ViewById(R.id.drawerView)
    PlaceHolderView mDrawerView;
    @ViewById(R.id.drawer_layout)
    DrawerLayout mDrawer;
    @ViewById
    ScrollView svTopContainer_useAppConnected;
    /**
     * Set in onAfterViews by casting the application's main context, which must therefore be a
     * MainActivity or the cast throws ClassCastException.
     */
    MainActivity ma;
    /**
     * Taken from PDSingleton in onAfterViews when still null; clickMute and clickSpeaker call it
     * directly, so they need it to be non-null.
     */
    MyPhone phone;
    // Context
    private Context context;
    /**
     * Log tag built from the runtime class's simple name.
     */
    private String TAG = this.getClass().getSimpleName();
    // Toggles
    boolean muteToggle,
            speakerToggle,
            breakToggle;
    /**
     * Text size given to setTextSize for every dynamic button: 22 for the xlarge-landscape layout
     * and 14 otherwise. The zero default is replaced in onAfterViews, which runs before onResume
     * calls showDispositions.
     */
    int progButtonSize = 0;
    /**
     * Holds the scroll view's tag text, or normalsize when the tag is absent; only used to choose
     * progButtonSize.
     */
    String layoutType = "";
    /**
     * Holds the most recent voicemail script dialog.
     */
    private AlertDialog dialog;
    private AudioManager audioManager;
    /**
     * Written by recordNegativeResponse on its background thread and read in that same method to
     * pick success or failure.
     */
    RecordResponsesResponse recordResponse;
    // Lists for positive & negative responses
    List<Button> dispositionButtons = new ArrayList<Button>(),
            peopleButtons = new ArrayList<Button>();
    // Survey Script & Questions
    Stack<Question> questionStack;
    /**
     * Questions cached by showDispositions. recordNegativeResponse clears isAnswered on these, so
     * showDispositions must have run first.
     */
    Question[] questions;
    /**
     * Written by takeCall on its background thread and checked right after.
     */
    TakeCallResponse tcResponse;

    /**
     * Registers for bus events and wires the error handler once injection is done; the bus
     * registration is paired with the unregister in onPause.
     */
    @AfterInject
    void onAfterInject() {
        // Initialize
        context = this;
        bus.register(this);
        restClient.setRestErrorHandler(restClientErrorHandler);
    }

    @AfterViews
    void onAfterViews() {
        // Gray is applied up front, so the prologue text and the view's default text share the
        // same color.
        tvScriptIntro.setTextColor(ContextCompat.getColor(context, R.color.other_light_gray));
        // Set Intro Script
        if (app.getActiveSurvey() != null && app.getActiveSurvey().getPrologueText() != null) {
            // Both the survey and its prologue must be non-null; otherwise the layout's default
            // text stays.
            tvScriptIntro.setText(app.getActiveSurvey().getPrologueText());
        }
        // Reference to MainActivity
        ma = (MainActivity) app.getMainContext();
        // Set button sizes based on tablet size
        if (svTopContainer_useAppConnected.getTag() != null) {
            // The layout's tag string selects the size variant. With no tag, the screen is treated
            // as normal size.
            layoutType = svTopContainer_useAppConnected.getTag().toString();
        } else {
            layoutType = "normalsize";
        }
        // Only a case-insensitive match of xlarge-landscape gets 22; for example, a tag of
        // xlarge-portrait or normalsize falls to 14.
        if (layoutType.equalsIgnoreCase("xlarge-landscape")) {
            progButtonSize = 22;
        } else {
            progButtonSize = 14;
        }
        // Get toggle settings
        speakerToggle = app.getSpeakerToggle();
        // Reads the toggles the application kept from earlier screens, so the icons and audio
        // carry over between calls.
        muteToggle = app.getMuteToggle();
        breakToggle = app.getWaitToggle();
        // Set controls with toggles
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
        if (breakToggle) {
            newBreak.setImageResource(R.drawable.ios_break_on);
        } else {
            newBreak.setImageResource(R.drawable.ios_break_off);
        }
        // Looks the phone up only if none is set yet, so an existing instance is kept.
        if (phone == null) {
            phone = PDSingleton.getInstance().getPhone(context);
        }
        // With no phone, the toggles change only the icons, not the call audio.
        if (phone != null) {
            phone.setSpeakerEnabled(speakerToggle);
            phone.setCallMuted(muteToggle);
        }
        // Active Household, set queue and status
        Household aHousehold = app.getActiveHousehold();
        // Needs an active household; its heading fills the queue label.
        tvQueue.setText(aHousehold.getSurveyScreenHeading());
        tvStatus.setText(getResources().getString(R.string.connected));
    }

    /**
     * Rebuilds per-visit state each time the screen returns: a fresh question stack, the audio
     * service that onKeyDown uses, and both button panels.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Set up answer list
        questionStack = new Stack<Question>();
        // onKeyDown reads audioManager, so it depends on onResume having run first.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Display dispositions
        showDispositions();
        // Re-register MainActivity with the application
        app.handleMainActivityRegister();
        // Shows the active survey's name in the toolbar, so an active survey must exist here as in
        // showDispositions.
        Utils.setToolbar(context, mToolbar, false, true, false, -1, app.getActiveSurvey().getName(), -1);
    }

    /**
     * Stops bus delivery as soon as the screen is hidden, so events posted while another screen is
     * in front do not reach this one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    /**
     * Each caller button first asks the application whether caller buttons are disabled. If they
     * are, it shows the admin alert and changes nothing.
     */
    @Click(R.id.newMute)
    void clickMute() {
        if (!app.shouldDisableCallerButtons()) {
            // The phone is changed first, then the field and icon, so all three show the same
            // state. The value is also saved to the application, so the next screen's onAfterViews
            // restores it.
            boolean newMuteState = !muteToggle;
            phone.setCallMuted(newMuteState);
            muteToggle = newMuteState;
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
     * Works like clickMute but for the loudspeaker, saving the new state through setSpeakerToggle.
     */
    @Click(R.id.newSpeaker)
    void clickSpeaker() {
        if (!app.shouldDisableCallerButtons()) {
            boolean newSpeakerState = !speakerToggle;
            phone.setSpeakerEnabled(newSpeakerState);
            speakerToggle = newSpeakerState;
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
     * Break only flips a flag and its icon; the phone is not touched. recordNegativeResponse sends
     * the flag to the server, and negativeResponseSuccess uses it to decide between taking another
     * call and posting an event.
     */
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

    /**
     * Only shows a toast; nothing is sent or stored.
     */
    @Click(R.id.newAddVolunteer)
    void clickAddVolunteer() {
        if (!app.shouldDisableCallerButtons()) {
            Toast.makeText(context, getResources().getString(R.string.add_as_volunteer_alert), Toast.LENGTH_SHORT).show();
        } else {
            app.showAlertMessage(context, getResources().getString(R.string.app_name), getResources().getString(R.string.admin_alert));
        }
    }

    /**
     * REUSE propagation runs the body at once when already on the UI thread, as when called from
     * onResume, and posts it to the UI thread otherwise. Each panel is rebuilt only while its
     * button list is empty.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showDispositions() {
        List<Answer> filteredAnswers = new ArrayList<Answer>();
        // The list is new, so clear leaves it unchanged; it is still empty here.
        filteredAnswers.clear();
        questions = app.getActiveSurvey().getQuestions();
        // Create the list with the specified size. All values will be null.
        for (int i = 0; i < questions[0].getAvailableAnswers().length; i++) {
            // Pre-filling with nulls gives the list its full size, so set(i, ...) below can work
            // by index. For three answers the list starts as [null, null, null].
            filteredAnswers.add(null);
        }
        // Clean up Actions panel & replace answers
        llActions.removeAllViewsInLayout();
        // Make the panels visible if they can't be found in the dispositions layout
        LinearLayout actionsInDispositions = rlDispositions.findViewById(R.id.llActions);
        // findViewById returns null when a layout variant keeps these panels outside
        // rlDispositions.
        LinearLayout peopleInDispositions = rlDispositions.findViewById(R.id.llPeople);
        // In that case the panel is forced visible, so the buttons are not left hidden.
        if (actionsInDispositions == null) llActions.setVisibility(View.VISIBLE);
        if (peopleInDispositions == null) llPeople.setVisibility(View.VISIBLE);
        // Cleared on every call, so rebuilding does not stack a second set of rows under the old
        // ones.
        llPeople.removeAllViewsInLayout();
        // Action buttons per column
        if (dispositionButtons.size() < 1) {
            // Just get initial column values into the filteredAnswers ArrayList
            for (int i = 0; i < questions[0].getAvailableAnswers().length; i++) {
                // Copies the first question's answers in order. Index 0 is then dropped as the
                // take-survey answer, so later answers shift down by one.
                filteredAnswers.set(i, questions[0].getAvailableAnswers()[i]);
            }
            // Remove the "Take Surveys", actions from the new ArrayList
            filteredAnswers.remove(0);
            // LinearLayout holding the buttons to be added to the dispositions linear layout
            // Setting orientation to horizontal will align each view to the left
            LinearLayout row = null;
            // Counts only the buttons actually added, so the two-per-row layout ignores answers
            // that were skipped.
            int i = 0;
            for (final Answer a : filteredAnswers) {
                // Only answers whose next question id is -1 become buttons. For example, after the
                // first answer is removed, answers A(-1), B(5), C(-1), D(-1) give the rows [A, C]
                // and [D].
                if (a.getNextQuestionId() == -1L) {
                    // An even count puts the button in the left column and starts a new row; an
                    // odd count puts it on the right of the current row.
                    int section = i % 2;
                    if (section == 0) {
                        // Start a new row every two buttons
                        if (row != null) {
                            // A row is added only when the next one starts, so the final row has
                            // to be added after the loop.
                            llActions.addView(row);
                        }
                        row = new LinearLayout(context);
                        row.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        row.setOrientation(LinearLayout.HORIZONTAL);
                    }
                    // Create dynamic button to be inserted into dispositions linear layout
                    RobotoBoldButtonView b = new RobotoBoldButtonView(context);
                    // The label is the answer's text as received, and also ends the content
                    // description below.
                    b.setText(a.getText());
                    b.setTextColor(ContextCompat.getColor(context, R.color.navy_blue));
                    b.setBackground(ContextCompat.getDrawable(context, R.drawable.segment_unselected_button));
                    // Uses the size picked in onAfterViews, so tablet landscape gets larger
                    // labels.
                    b.setTextSize(progButtonSize);
                    b.setGravity(Gravity.CENTER_VERTICAL);
                    b.setGravity(Gravity.CENTER_HORIZONTAL);
                    // Linear params for the button; the weight gives each button equal width
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    // Left Column needs Right Margin
                    if (section == 0) {
                        if (i != -1) {
                            // l - left, t - top, r - right, b - bottom
                            params.setMargins(app.convertDpToPixel(context, 0), app.convertDpToPixel(context, 8),
                                    app.convertDpToPixel(context, 8), 0);
                        } else {
                            params.setMargins(app.convertDpToPixel(context, 0), app.convertDpToPixel(context, 8),
                                    app.convertDpToPixel(context, 0), 0);
                        }
                    } else { // Right Column needs Left Margin
                        // Left buttons get an 8dp right margin and right buttons an 8dp left
                        // margin, leaving 16dp between the two in a full row. Every button gets
                        // 8dp on top.
                        params.setMargins(app.convertDpToPixel(context, 8), app.convertDpToPixel(context, 8),
                                app.convertDpToPixel(context, 0), 0);
                    }
                    b.setLayoutParams(params);
                    // For example, an answer labelled Busy gives the description
                    // btnNegativeDisposition_Busy.
                    b.setContentDescription("btnNegativeDisposition_" + b.getText());
                    row.addView(b);
                    // Incremented only after a button is added, keeping the even/odd column choice
                    // in step with what is shown.
                    i++;
                    // set onclick listener to the button
                    final String vm = app.getActiveSurvey().getVoicemailScriptText();
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog opens only for an answer whose text is Answering Machine,
                            // ignoring case, and only when the script is non-null and non-empty;
                            // any other case records the answer at once.
                            if (a.getText().equalsIgnoreCase("Answering Machine") && vm != null && !vm.equalsIgnoreCase("")) {
                                // Show the voicemail script before recording the disposition
                                voicemailDialog(a);
                            } else {
                                // Handle Negative Disposition Click
                                handleNegativeResponseClick(a);
                            }
                        }
                    });
                }
            }
            // Adds the last row, which may hold one button. row stays null when no answer
            // qualified, so nothing is added then.
            if (questions.length > 0 && row != null) {
                llActions.addView(row);
                row.invalidate();
            }
        }
        // Keeps 150dp of height for the action panel even when it holds few or no rows.
        llActions.setMinimumHeight(app.convertDpToPixel(context, 150));
        // People buttons per individual
        if (peopleButtons.size() < 1) {
            // Cleared again right before building, so only the new contact rows remain.
            llPeople.removeAllViewsInLayout();
            llPeople.invalidate();
            // Set up HC list
            HouseholdContact[] tempContacts = app.getActiveHousehold().getHouseholdContactsPD();
            // Each contact gets its own row holding one button; the previous row is added when the
            // next one starts.
            LinearLayout row = null;
            int counter = 0;
            for (final HouseholdContact hc : tempContacts) {
                // Contacts who already took the survey get no button.
                if (!hc.getTookSurvey()) {
                    if (row != null) {
                        llPeople.addView(row);
                    }
                    row = new LinearLayout(context);
                    row.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    RobotoBoldButtonView b = new RobotoBoldButtonView(context);
                    StringBuilder name = new StringBuilder();
                    // Example: first name First, last name Last, age 40, gender F and primary
                    // gives "★ First Last (40, F)". With an empty first name the text starts with
                    // a space.
                    if (!hc.getNameFirst().equalsIgnoreCase("")) {
                        name.append(hc.getNameFirst());
                    }
                    if (!hc.getNameLast().equalsIgnoreCase("")) {
                        name.append(" ").append(hc.getNameLast());
                    }
                    name.append(" (").append(hc.getAge()).append(", ").append(hc.getGender()).append(")");
                    // Only a primaryContact value of exactly 1 adds the star, which is inserted at
                    // the front after the rest of the label is built.
                    if (hc.getPrimaryContact() == 1L) {
                        name.insert(0, "\u2605 ");
                    } // Unicode 9733 - black star marks the primary contact
                    b.setText(name.toString());
                    b.setTextSize(progButtonSize);
                    b.setBackground(ContextCompat.getDrawable(context, R.drawable.segment_selected_button));
                    b.setTextColor(ContextCompat.getColor(context, R.color.white));
                    // Lets Iconify turn any icon tokens in the label text into icon glyphs.
                    Iconify.addIcons(b);
                    // Linear params for the button; the weight gives each button equal width
                    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                    // 10dp above and 5dp below each contact button, with no side margins.
                    params.setMargins(0, app.convertDpToPixel(context, 10), 0, app.convertDpToPixel(context, 5));
                    b.setLayoutParams(params);
                    // counter counts only contacts that got a button, so btnTakeSurvey_0 is the
                    // first contact who has not taken the survey.
                    b.setContentDescription("btnTakeSurvey_" + counter);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checks the admin flag again at tap time, since it can change after
                            // the buttons were built.
                            if (!app.shouldDisableCallerButtons()) {
                                app.setActiveContact(hc);
                                // Set up answer list
                                questionStack = new Stack<Question>();
                                // Clean up questions (answered)
                                Question[] questions = app.getActiveSurvey().getQuestions();
                                // Clears isAnswered on every answer of every question, so the new
                                // contact starts the survey with nothing marked.
                                for (Question q : questions) {
                                    for (Answer a : q.getAvailableAnswers()) {
                                        a.setIsAnswered(false);
                                    }
                                }
                                // Writes the reset array back to the active survey.
                                app.getActiveSurvey().setQuestions(questions);
                                // Re-add the take survey answer
                                app.addAnswer(app.getTakeSurvey());
                                // Clears the stored pairs and, in PDSingleton, the saved answers,
                                // last question and question stack. This keeps the survey screen
                                // from resuming an earlier contact's progress.
                                app.clearPairs();
                                PDSingleton.getInstance().clearSavedAnswers();
                                PDSingleton.getInstance().setDirectdial_lastQuestion(null);
                                PDSingleton.getInstance().setDirectdial_questionStack(null);
                                // Start Participate
                                Intent takeintent = new Intent(context, UseApp_SurveyScreen_.class);
                                // Opens the survey screen for the contact just set as active.
                                startActivity(takeintent);
                            } else {
                                app.showAlertMessage(context, getResources().getString(R.string.app_name), getResources().getString(R.string.admin_alert));
                            }
                        }
                    });
                    // The button joins its own row, which is added when the next row starts or
                    // after the loop.
                    row.addView(b);
                    counter++;
                }
            }
            // Adds the last contact row. row is null when every contact has already taken the
            // survey.
            if (tempContacts.length > 0 && row != null) {
                llPeople.addView(row);
            }
        }
    }

    // Shows the voicemail script in a dialog and prompts the user to click done
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void voicemailDialog(final Answer a) {
        // Uses the app's dialog style; the title and button labels are fixed English text.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        builder.setTitle("Voicemail Script");
        builder.setMessage(app.getActiveSurvey().getVoicemailScriptText());
        // Not cancelable, so only Done closes it, and Done always records the answer.
        builder.setCancelable(false);
        builder.setNeutralButton("Done",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Handle AM/vm Disposition Click
                        handleNegativeResponseClick(a);
                        // The answer is recorded before the dialog is dismissed, so progress
                        // starts while the dialog is still closing.
                        dialog.dismiss();
                    }
                });
        // Kept in a field, which holds the last dialog shown.
        dialog = builder.create();
        dialog.show();
    }

    // Record Responses Negative
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void handleNegativeResponseClick(final Answer answer) {
        // Checks the admin flag, then connectivity, before any request. The progress popover
        // started here is stopped by recordResponseFail, takeCallSuccess or takeCallFail.
        if (!app.shouldDisableCallerButtons()) {
            // Check for connection
            if (!app.hasConnectivity()) {
                app.showNoConnectivityDialog(context);
            } else {
                // Start progress popover
                app.startProgress(context);
                // Record Negative Responses
                recordNegativeResponse(answer);
            }
        } else {
            app.showAlertMessage(context, getResources().getString(R.string.app_name), getResources().getString(R.string.admin_alert));
        }
    }

    /**
     * Runs on a background thread. It builds a RecordResponse with one RecordAnswer for the
     * primary contact and the chosen answer id, sends it, and passes the outcome to a UI-thread
     * method.
     */
    @Background
    void recordNegativeResponse(Answer answer) {
        // Clean up questions (answered)
        for (Question q : questions) {
            // Clears isAnswered on the cached questions, so the next contact's survey starts
            // unmarked.
            for (Answer a : q.getAvailableAnswers()) {
                a.setIsAnswered(false);
            }
        }
        HouseholdContact[] householdContacts = app.getActiveHousehold().getHouseholdContactsPD();
        HouseholdContact hc = null;
        RecordResponse rr = new RecordResponse();
        RecordAnswer ra = new RecordAnswer();
        // Exactly one slot, because a disposition records a single answer for a single contact.
        RecordAnswer[] allAnswers = new RecordAnswer[1];
        // Set new JSON object with needed items
        // SurveyId as string
        rr.setSurveyId(String.valueOf(app.getSelectedSurveyID()));
        // Was the Wait Toggle enabled?
        rr.setWaitBetweenCalls(breakToggle);
        // Find the primary contact
        for (HouseholdContact tempHC : householdContacts) {
            // Takes the first contact whose primaryContact is 1 and stops there. If none matches,
            // ra is sent without the fields this loop would set.
            if (tempHC.getPrimaryContact() == 1L) {
                hc = tempHC;
                // Set the new RecordAnswer obj with res ID, ans data, & contactID
                ra.setContactID(String.valueOf(hc.getContactID()));
                // A disposition carries no answer text, so the answer data is an empty string.
                ra.setAnswerData("");
                ra.setAnswerID(String.valueOf(answer.getId()));
                break;
            }
        }
        // Add the RecordAnswer[] obj to binder
        allAnswers[0] = ra;
        // The survey id and wait flag set above travel in the same request as this one answer.
        rr.setResponses(allAnswers);
        String authToken = app.getAuthToken();
        // The JSON is built only for the debug log; the REST client serializes rr itself.
        String newResponseJson = new Gson().toJson(rr);
        Log.d(TAG, "Post negative json " + newResponseJson);
        // RestService Method record response
        restClient.setRootUrl(app.getRedirectURL());
        restClient.setHeader("Auth-Token", authToken);
        try {
            recordResponse = restClient.recordResponse(rr);
        } catch (RestClientException e) {
        }
        // Success means the response text contains Suc, case-sensitive. For example, Success
        // passes, while any text without those letters is shown through recordResponseFail.
        if (recordResponse != null) {
            if (recordResponse.getResponseText().contains("Suc")) {
                negativeResponseSuccess();
            } else {
                recordResponseFail(recordResponse.getResponseText());
            }
        } else {
            // A null result is reported with a fixed message.
            recordResponseFail("Response was null.");
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void negativeResponseSuccess() {
        // Clears the recorded answers once the disposition is stored.
        app.setRecordedAnswers(new ArrayList<>());
        // Check Wait Toggle
        if (!breakToggle) {
            // Executes Take Call Process
            takeCall();
        } else {
            // With break on, no call is taken. Instead an EventUseApp with getToken false is
            // posted on the bus for its subscribers.
            EventUseApp e = new EventUseApp();
            e.setGetToken(false);
            bus.post(e);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void recordResponseFail(final String message) {
        // Stops the progress popover before showing the error, so the alert is not covered.
        app.stopProgress();
        app.showAlertMessage(context, getResources().getString(R.string.alert_error_title), message);
    }

    @Background
    void takeCall() {
        // Runs on a background thread and asks the server for the next call with the current
        // redirect URL and token.
        String authToken = app.getAuthToken();
        restClient.setRootUrl(app.getRedirectURL());
        restClient.setHeader("Auth-Token", authToken);
        tcResponse = restClient.takeCall();
        if (tcResponse != null) {
            // Response level 0 counts as success; any other level fails with the server's text.
            if (tcResponse.getResponseLevel() == 0) {
                takeCallSuccess();
            } else {
                takeCallFail(tcResponse.getResponseText());
            }
        } else {
            takeCallFail("Response was null.");
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void takeCallSuccess() {
        app.stopProgress();
        // Progress always stops, but the waiting screen opens only when a redirect URL is set.
        if (app.getRedirectURL() != null) {
            Intent takeintent = new Intent(context, UseApp_WaitingToConnect_.class);
            startActivity(takeintent);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void takeCallFail(final String message) {
        app.stopProgress();
        // Same handling as recordResponseFail, with the server's take-call text.
        app.showAlertMessage(context, getResources().getString(R.string.alert_error_title), message);
    }

    /**
     * Builds a one-off Retrofit client and fetches personalization data for every contact in the
     * active household. The call is enqueued, so this method returns at once and the callbacks
     * pass results to personalSuccess or personalFail.
     */
    @Background
    void getPersonalizations() {
        // Start Progress Dialog
        app.startProgress(context);
        // Turns the selected survey id into text for the request path.
        String id = "" + app.getSelectedSurveyID();
        // Create Logger Object to trace Retrofit2 request/response
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY level logs the headers and full bodies of both the request and the response.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Create Client with the logging interceptor
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Set up timeout for long cellular data connections
        int timeout = 2;
        // Each of the four timeouts is 2 minutes, and the call timeout bounds the whole request
        // from start to finish.
        TimeUnit timeUnit = TimeUnit.MINUTES;
        httpClient.connectTimeout(timeout, timeUnit);
        httpClient.callTimeout(timeout, timeUnit);
        httpClient.readTimeout(timeout, timeUnit);
        httpClient.writeTimeout(timeout, timeUnit);
        httpClient.addInterceptor(logging);
        // With HTML escaping off, characters such as < and = are written as they are in JSON.
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        // Create Retrofit2 Service
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getRedirectURL() + "/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient.build())
                .build();
        // The base URL gets a trailing slash because Retrofit requires one on base URLs; the
        // relative path below is then joined to it.
        RetrofitClient service = retrofit.create(RetrofitClient.class);
        // Build the personalization query path with all household contact ids
        StringBuilder path = new StringBuilder();
        // For example, survey 12 with contacts 101 and 102 gives
        // Surveys/12/Contacts/PersonalizationData?contactIds=101&contactIds=102. With no contacts
        // the path ends in ?.
        path.append("Surveys/").append(id).append("/Contacts/PersonalizationData?");
        for (int i = 0; i < app.getActiveHousehold().getHouseholdContactsPD().length; i++) {
            HouseholdContact contact = app.getActiveHousehold().getHouseholdContactsPD()[i];
            if (i == 0) {
                path.append("contactIds=" + contact.getContactID());
            } else {
                path.append("&contactIds=" + contact.getContactID());
            }
        }
        // The auth token goes to the service method along with the full built path.
        Call<PersonalizationResponse> call = service.getPersonalizations(app.getAuthToken(), path.toString());
        // Create ResultResponse holder & assign GSON response to it
        final PersonalizationResponse[] pr = {null};
        call.enqueue(new Callback<PersonalizationResponse>() {
            @Override
            public void onResponse(Call<PersonalizationResponse> call, Response<PersonalizationResponse> response) {
                // isSuccessful means an HTTP 2xx status. The body and its payload are then used
                // without a null check.
                if (response.isSuccessful()) {
                    pr[0] = response.body();
                    PersonalizationResponse resp = pr[0];
                    // Log our responses
                    Log.d(TAG, "Text " + resp.getResponseText());
                    Log.d(TAG, "Level " + resp.getResponseLevel());
                    Log.d(TAG, "StatusType " + resp.getResponseStatusType());
                    Log.d(TAG, "PayloadLength " + resp.getPayload().length);
                    personalSuccess(resp);
                } else {
                    // Log our error responses
                    StringBuilder sb = new StringBuilder();
                    // Builds a message such as "Error 404 - Not Found" from the status code and
                    // reason phrase.
                    sb.append("Error " + response.code());
                    sb.append(" - ");
                    sb.append(response.message());
                    Log.d(TAG, "sb " + sb.toString());
                    personalFail(sb.toString());
                }
            }

            @Override
            public void onFailure(Call<PersonalizationResponse> call, Throwable t) {
                // Reached when no HTTP response arrived, for example on a timeout or network
                // error; the exception message is shown.
                StringBuilder sb = new StringBuilder();
                sb.append("Error ");
                sb.append(t.getMessage());
                Log.d(TAG, "sb " + sb.toString());
                personalFail(sb.toString());
            }
        });
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void personalSuccess(PersonalizationResponse resp) {
        // Stores the payload in the application, then stops the progress that getPersonalizations
        // started.
        app.setStoredPersonalizations(resp.getPayload());
        app.stopProgress();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void personalFail(final String message) {
        app.stopProgress();
        // Failures show only a short toast; nothing is stored.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back only logs and the screen stays open during the call.
        Log.d(TAG, "onBackPressed");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys move the voice-call stream by one step, with flag 0 so no volume panel
        // shows. For example, level 5 becomes 4. Returning true consumes the key, so the default
        // handling does not also run.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            int newVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            Log.d(TAG, "Current volume -> " + newVolume);
            newVolume = newVolume - 1;
            Log.d(TAG, "New volume -> " + newVolume);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, newVolume, 0);
            return true;
        }
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            // Same as volume down but one step up, for example 5 becomes 6.
            int newVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            Log.d(TAG, "Current volume -> " + newVolume);
            newVolume = newVolume + 1;
            Log.d(TAG, "New volume -> " + newVolume);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, newVolume, 0);
            return true;
        }
        // Any other key gets the default handling.
        return super.onKeyDown(keyCode, event);
    }

}
