/*
 * Runs the screen shown once a direct-dial call is connected: it shows the survey prologue and
 * household heading, one button per household contact not yet surveyed, and buttons for the first
 * question's answers that end the survey. Tapping a contact resets the survey's answer flags and
 * opens the survey screen. Tapping a disposition records it for the primary contact on a
 * background thread, then finishes the activity on success or shows the error. The active survey
 * and household come from the application object. The questions field is filled by
 * buildNegativeDispositions and reused by recordNegativeResponse, so the dispositions must be
 * built before any can be recorded. Setup runs in order: injection registers on the event bus,
 * view binding builds the dispositions, and every resume rebuilds the contact rows.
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
import com.i360.calls.events.EventDirectDialSignalR;
import com.i360.calls.events.PDEventBus;
import com.i360.calls.models.Answer;
import com.i360.calls.models.Household;
import com.i360.calls.models.HouseholdContact;
import com.i360.calls.models.Question;
import com.i360.calls.models.RecordAnswer;
import com.i360.calls.models.RecordResponse;
import com.i360.calls.models.SurveyFull;
import com.i360.calls.response.PersonalizationResponse;
import com.i360.calls.response.RecordResponsesResponse;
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
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestClientException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@EActivity(R.layout.activity_directdial_connectedtocaller_container)
public class DirectDial_Connected extends AppCompatActivity {

    /**
     * Taken from the runtime class, so it is the simple name of whatever subclass is actually
     * created.
     */
    private String TAG = getClass().getSimpleName();
    @App
    PDApplication app;
    @Bean
    PDEventBus bus;
    @Pref
    PDPreferences_ preferences;

    @ViewById(R.id.drawer_layout)
    DrawerLayout mDrawer;
    @ViewById(R.id.drawerView)
    PlaceHolderView mDrawerView;
    @ViewById(R.id.toolbar)
    Toolbar mToolbar;

    @ViewById(R.id.tvPrivacyPolicy_Menu)
    TextView textViewPrivacyPolicy;

    @ViewById
    TextView tvScriptIntro;
    @ViewById
    TextView tvQueue;
    @ViewById
    ScrollView svTopContainer_directDialConnected;
    @ViewById
    LinearLayout llPeople;
    @ViewById
    LinearLayout llActions;
    @ViewById
    RelativeLayout rlDispositions;
    @ViewById
    TextView tvStatus;

    /**
     * Holds the result of the latest recordResponse call and is checked right after that call in
     * recordNegativeResponse.
     */
    RecordResponsesResponse recordResponse;
    @RestService
    PDRestClient restClient;
    @Bean
    PDRestErrorHandler restClientErrorHandler;
    /**
     * Replaced with a new, empty stack each time a contact button is tapped.
     */
    public Stack<Question> questionStack;
    /**
     * Survey questions loaded by buildNegativeDispositions; recordNegativeResponse walks this same
     * array to clear answer flags.
     */
    Question[] questions;
    private AudioManager audioManager;
    /**
     * Captured once at injection and used for the toolbar title; other methods read
     * app.getActiveSurvey() fresh each time.
     */
    private SurveyFull activeSurvey;

    @ViewById
    ImageButton newAddVolunteer;
    @ViewById
    ImageButton newBreak;
    @ViewById
    ImageButton newMute;
    @ViewById
    ImageButton newSpeaker;

    Context context;
    MainActivity ma;
    private AlertDialog dialog;

    /**
     * Read from the scroll view's tag, so a layout variant can set it; "normalsize" is used when
     * there is no tag.
     */
    String layoutType = "";
    /**
     * Text size passed to setTextSize for every generated button: 22 for "xlarge-landscape", 14
     * otherwise.
     */
    int progButtonSize = 0;
    /**
     * Makes the automatic opening of the survey screen in buildHouseholdContacts happen at most
     * once for each instance of this activity.
     */
    boolean surveyOpenedForAll;

    /**
     * Runs after injection and before views are bound. It registers this activity on the bus,
     * routes REST client errors through the injected handler, and caches the active survey for the
     * toolbar.
     */
    @AfterInject
    void onAfterInject() {
        context = DirectDial_Connected.this;
        bus.register(this);
        restClient.setRestErrorHandler(restClientErrorHandler);
        activeSurvey = app.getActiveSurvey();
    }

    /**
     * Runs once the views are bound and before onResume. It fills the texts, picks the button text
     * size, builds the disposition buttons, stops the progress indicator and posts the connected
     * event.
     */
    @AfterViews
    void onAfterViews() {

        tvScriptIntro.setTextColor(ContextCompat.getColor(context, R.color.other_light_gray));
        tvScriptIntro.setText(app.getActiveSurvey().getPrologueText());

        // The cast requires the application's main context to be a MainActivity; any other type
        // throws ClassCastException.
        ma = (MainActivity) app.getMainContext();

        if (svTopContainer_directDialConnected.getTag() != null) {
            layoutType = svTopContainer_directDialConnected.getTag().toString();
        } else {
            layoutType = "normalsize";
        }

        // The tag is compared ignoring case, so "XLarge-Landscape" also selects the larger text.
        if (layoutType.equalsIgnoreCase("xlarge-landscape")) {
            progButtonSize = 22;
        } else {
            progButtonSize = 14;
        }

        Log.d(TAG, "Prog button size " + progButtonSize);

        Household houseHold = app.getActiveHousehold();
        Log.d(TAG, "Connected Direct Dial house :: " + new Gson().toJson(houseHold));

        tvQueue.setText(houseHold.getSurveyScreenHeading());
        tvStatus.setText(getResources().getString(R.string.connected));

        // progButtonSize must be set before this call because every disposition button takes its
        // text size from it.
        buildNegativeDispositions();
        app.stopProgress();

        // send "connected" status to signalr
        bus.post(new EventDirectDialSignalR());
    }

    @Override
    protected void onResume() {
        super.onResume();

        context = DirectDial_Connected.this;
        ma = (MainActivity) app.getMainContext();

        // onKeyDown reads this to change the call volume, and it is fetched again on every resume.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Rebuilt on every resume so that contacts who finished the survey in the meantime lose
        // their button.
        buildHouseholdContacts();

        newSpeaker.setVisibility(View.GONE);
        newMute.setVisibility(View.GONE);
        newBreak.setVisibility(View.GONE);

        // Speaker, mute and break are hidden, so add-volunteer gets weight 100 and fills the row
        // alone; its label below gets the same treatment.
        Utils.setLayoutWeight(newAddVolunteer, 100);

        findViewById(R.id.tvSpeaker).setVisibility(View.GONE);
        findViewById(R.id.tvMute).setVisibility(View.GONE);
        findViewById(R.id.tvBreak).setVisibility(View.GONE);
        Utils.setLayoutWeight(findViewById(R.id.tvAddVolunteer), 100);

        // The toolbar title is the name of the survey captured at injection.
        Utils.setToolbar(context, mToolbar, true, true, false, -1, activeSurvey.getName(), -1);
        // The toolbar's left icon works as the back button.
        View back = mToolbar.findViewById(R.id.ivLeftIcon);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    /**
     * REUSE runs the method at once when already on the UI thread and posts it there otherwise. It
     * copies the first question's answers into a list, drops the first entry, and creates a
     * button, two per row, for each remaining answer whose next question ID is -1.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void buildNegativeDispositions() {

        llActions.removeAllViews();
        List<Answer> answerList = new ArrayList<>();
        answerList.clear();
        // Counts the ending answers (next question -1) across the whole answer array, including
        // the entry that is dropped later; margins use it to spot the last button.
        int count = 0;
        LinearLayout ll_bottom = null;
        // At least one question is required, because questions[0] is read without a check.
        questions = app.getActiveSurvey().getQuestions();

        // Dummy inserts to track array position
        for (int i = 0; i < questions[0].getAvailableAnswers().length; i++) {
            answerList.add(null);
        }

        // Replaces the null placeholders in order while counting ending answers. For example, with
        // answers A0 (next 5), A1, A2 and A3 (all -1), count is 3.
        for (int i = 0; i < questions[0].getAvailableAnswers().length; i++) {
            final Answer disposition = questions[0].getAvailableAnswers()[i];
            if (disposition.getNextQuestionId() == -1) {
                count++;
            }
            answerList.set(i, disposition);
        }

        // drop the first answer
        answerList.remove(0);

        int orientation = getResources().getConfiguration().orientation;

        // number of disposition buttons added so far
        int buttonCount = 0;

        // Answers that lead to another question get no button here.
        for (int i = 0; i < answerList.size(); i++) {
            final Answer disposition = answerList.get(i);

            if (disposition.getNextQuestionId() == -1) {
                // A new row starts at each even button index. The finished row is added before it,
                // and the last row is added after the loop.
                if ((buttonCount % 2) == 0) {
                    if (ll_bottom != null) {
                        llActions.addView(ll_bottom);
                    }
                    ll_bottom = new LinearLayout(context);
                    ll_bottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    ll_bottom.setOrientation(LinearLayout.HORIZONTAL);
                }

                final RobotoBoldButtonView btnNegativeDisposition = new RobotoBoldButtonView(context);
                btnNegativeDisposition.setText(disposition.getText());
                btnNegativeDisposition.setTextColor(ContextCompat.getColor(context, R.color.navy_blue));
                btnNegativeDisposition.setBackground(ContextCompat.getDrawable(context, R.drawable.segment_unselected_button));
                btnNegativeDisposition.setTextSize(progButtonSize);
                btnNegativeDisposition.setGravity(Gravity.CENTER_VERTICAL);
                btnNegativeDisposition.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

                // Weight 1 with full width lets two buttons split a row equally and lets a lone
                // button fill it.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                // The left button of a pair gets an 8dp right margin and the right button an 8dp
                // left margin, so their gap is 16dp. In the A1–A3 example, index 2 equals count -
                // 1, so A3 sits alone with no side margins.
                if ((buttonCount % 2) == 0) {
                    if (buttonCount != (count - 1)) {
                        lp.setMargins(app.convertDpToPixel(context, 0), app.convertDpToPixel(context, 8), app.convertDpToPixel(context, 8), 0);
                    } else {
                        lp.setMargins(app.convertDpToPixel(context, 0), app.convertDpToPixel(context, 8), app.convertDpToPixel(context, 0), 0);
                    }
                } else {
                    lp.setMargins(app.convertDpToPixel(context, 8), app.convertDpToPixel(context, 8), app.convertDpToPixel(context, 0), 0);
                }

                btnNegativeDisposition.setLayoutParams(lp);
                // Each button gets a content description made from its label, so each disposition
                // can be found by its text.
                btnNegativeDisposition.setContentDescription("btnNegativeDisposition_" + btnNegativeDisposition.getText());

                ll_bottom.addView(btnNegativeDisposition);

                buttonCount++;

                // The script text is read when the button is built, and the click uses that
                // captured value.
                final String voicemailScript = app.getActiveSurvey().getVoicemailScriptText();

                btnNegativeDisposition.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a label equal to "Answering Machine" (ignoring case), with a
                        // non-empty script, shows the script before recording. Every other
                        // disposition is recorded at once.
                        if (disposition.getText().equalsIgnoreCase("Answering Machine") && (voicemailScript != null && !voicemailScript.equalsIgnoreCase(""))) {
                            // show the voicemail script first
                            voicemailDialog(disposition);
                        } else {
                            // Handle other dispositions
                            handleNegativeResponseClick(disposition);
                        }
                    }
                });


            }
        }

        if (questions.length > 0) {
            // Adds the last row, which the loop never adds itself. ll_bottom stays null when no
            // answer ends the survey.
            if (ll_bottom != null) {
                llActions.addView(ll_bottom);
                ll_bottom.invalidate();
            }
        }

    }

    /**
     * The dialog cannot be cancelled, so it closes only through Done, and Done always records the
     * disposition before dismissing.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void voicemailDialog(final Answer disposition) {
        AlertDialog.Builder voicemailDialogBuilder;

        voicemailDialogBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        voicemailDialogBuilder.setTitle("Voicemail Script");
        voicemailDialogBuilder.setMessage(app.getActiveSurvey().getVoicemailScriptText());
        voicemailDialogBuilder.setCancelable(false);

        voicemailDialogBuilder.setNeutralButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                handleNegativeResponseClick(disposition);
                dialog.dismiss();
            }
        });

        dialog = voicemailDialogBuilder.create();
        dialog.show();
    }

    /**
     * A caller lock shows the admin alert, and missing connectivity shows the no-connectivity
     * dialog. Otherwise progress starts and recording runs in the background;
     * negativeResponseSuccess or recordResponseFail stops the progress.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void handleNegativeResponseClick(Answer disposition) {
        if (app.shouldDisableCallerButtons()) {
            app.showAlertMessage(context,getResources().getString(R.string.app_name),getResources().getString(R.string.admin_alert));
        } else {
            if (!app.hasConnectivity()) {
                app.showNoConnectivityDialog(context);
            } else {
                app.startProgress(DirectDial_Connected.this);
                recordNegativeResponse(disposition);
            }
        }
    }


    /**
     * Gives each contact who has not taken the survey a full-width row with one button. When no
     * contact is left to survey, it opens the survey screen directly.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void buildHouseholdContacts() {
        llPeople.removeAllViews();
        llActions.setVisibility(View.VISIBLE);

        HouseholdContact[] contacts = app.getActiveHousehold().getHouseholdContactsPD();

        // Counts only the buttons actually created, so content descriptions run btnTakeSurvey_0,
        // _1, and so on, over the shown contacts.
        int count = 0;

        LinearLayout ll_bottom = null;

        for (HouseholdContact contact : contacts) {
            // Contacts who already took the survey get no button.
            if (contact.getTookSurvey())
                continue;

            final HouseholdContact householdContact = contact;

            // one row per contact
            if (ll_bottom != null) {
                llPeople.addView(ll_bottom);
            }
            ll_bottom = new LinearLayout(context);
            ll_bottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            ll_bottom.setOrientation(LinearLayout.HORIZONTAL);

            final RobotoBoldButtonView btnHouseholdContact = new RobotoBoldButtonView(context);

            StringBuilder sb = new StringBuilder();
            // An empty first name is left out, but the last name always gets a leading space.
            // First "", last "Lee", age 42, gender "F" gives " Lee (42, F)".
            if (!contact.getNameFirst().equalsIgnoreCase(""))
                sb.append(contact.getNameFirst());
            if (!contact.getNameLast().equalsIgnoreCase("")) {
                sb.append(" ");
                sb.append(contact.getNameLast());
            }
            sb.append(" ");
            sb.append("(");
            sb.append(contact.getAge());
            sb.append(", ");
            sb.append(contact.getGender());
            sb.append(")");

            // The primary contact's label gets a star character in front, e.g. "★ Ann Lee (42,
            // F)".
            if (contact.getPrimaryContact() == 1) {
                sb.insert(0,"\u2605 ");
            }

            btnHouseholdContact.setText(sb.toString());
            btnHouseholdContact.setTextSize(progButtonSize);
            btnHouseholdContact.setBackground(ContextCompat.getDrawable(context, R.drawable.segment_selected_button));
            btnHouseholdContact.setTextColor(ContextCompat.getColor(context, R.color.white));
            // Lets Iconify render any icon tokens in the label.
            Iconify.addIcons(btnHouseholdContact);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            lp.setMargins(0, app.convertDpToPixel(context, 10), 0, app.convertDpToPixel(context, 5));
            btnHouseholdContact.setLayoutParams(lp);
            btnHouseholdContact.setContentDescription("btnTakeSurvey_"+count);

            btnHouseholdContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A caller lock blocks the survey and shows the admin alert. Otherwise the
                    // contact is made active and all survey state is reset before the survey
                    // screen opens.
                    if (!app.shouldDisableCallerButtons()) {
                        app.setActiveContact(householdContact);

                        questionStack = new Stack<Question>();

                        // reset the "isAnswered" flag of every answer before starting the survey
                        Question[] questions = app.getActiveSurvey().getQuestions();
                        for (Question question: questions) {
                            for (Answer answer: question.getAvailableAnswers()) {
                                answer.setIsAnswered(false);
                            }
                        }
                        // The array with its cleared flags is written back to the active survey.
                        app.getActiveSurvey().setQuestions(questions);

                        // The app's take-survey answer is added as a recorded answer after the
                        // flags are reset and before the pairs are cleared.
                        Answer takeSurvey = app.getTakeSurvey();
                        app.addAnswer(takeSurvey);
                        app.clearPairs();

                        // clear the saved direct dial state from PDSingleton
                        PDSingleton.getInstance().clearSavedAnswers();
                        PDSingleton.getInstance().setDirectdial_lastQuestion(null);
                        PDSingleton.getInstance().setDirectdial_questionStack(null);

                        // The generated DirectDial_SurveyScreen_ class is started, as
                        // AndroidAnnotations activities require.
                        Intent i = new Intent(context, DirectDial_SurveyScreen_.class);
                        startActivity(i);
                    } else {
                        app.showAlertMessage(context,getResources().getString(R.string.app_name),getResources().getString(R.string.admin_alert));
                    }
                }
            });

            ll_bottom.addView(btnHouseholdContact);

            count++;
        }

        if (contacts.length > 0) {
            // ll_bottom is still null when every contact was skipped.
            if (ll_bottom != null) {
                llPeople.addView(ll_bottom);
            }
        }

        // Counts the surveyed contacts so the total can be compared with the array length below.
        int tally = 0;
        for (HouseholdContact householdContact : contacts) {
            if (householdContact.getTookSurvey())
                tally++;
        }

        // When no contact is left to survey, the survey screen opens straight away, once, so
        // coming back from it stays here. This includes a household with no contacts, where 0
        // equals 0.
        if (tally == contacts.length && !surveyOpenedForAll) {
            // The flag is set before the screen starts, so a resume on return does not open the
            // survey again.
            surveyOpenedForAll = true;
            Intent i = new Intent(context, DirectDial_SurveyScreen_.class);
            startActivity(i);
        }
    }


    /**
     * Runs on a background thread. It builds a one-answer RecordResponse for the primary contact,
     * posts it through the Spring REST client, and sends the result to the UI-thread success or
     * failure handler.
     */
    @Background
    void recordNegativeResponse(Answer answer) {
        // Clears the isAnswered flag of every answer in the questions loaded by
        // buildNegativeDispositions.
        for (Question question: questions) {
            for (Answer answerItem: question.getAvailableAnswers()) {
                answerItem.setIsAnswered(false);
            }
        }

        RecordResponse postResponses = new RecordResponse();
        RecordAnswer actualResponse = new RecordAnswer();
        RecordAnswer[] responses = new RecordAnswer[1];

        postResponses.setSurveyId(String.valueOf(app.getSelectedSurveyID()));
        // The request asks for the wait between calls.
        postResponses.setWaitBetweenCalls(true);

        // single contact
        // the response is recorded for the primary contact
        for (HouseholdContact contact : app.getActiveHousehold().getHouseholdContactsPD()) {
            // The first contact whose primaryContact is 1 is used. If none is primary, the single
            // RecordAnswer is sent without the fields set below.
            if (contact.getPrimaryContact() == 1) {

                actualResponse.setContactID(String.valueOf(contact.getContactID()));

                // Answer data is empty, so the disposition is identified only by its answer ID.
                actualResponse.setAnswerData("");
                actualResponse.setAnswerID(String.valueOf(answer.getId()));
                break;
            }
        }

        responses[0] = actualResponse;

        postResponses.setResponses(responses);

        // end single contact

        String authToken = app.getAuthToken();
        LinkedMultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();

        String json = new Gson().toJson(postResponses);

        Log.d(TAG, "Post negative json " + json);

        map.add("responses", json);

        // The root URL and Auth-Token header are set on the shared client just before the request.
        restClient.setRootUrl(app.getRedirectURL());
        restClient.setHeader("Auth-Token", authToken);

        // A RestClientException is printed and not rethrown, so the outcome is then judged from
        // recordResponse alone.
        try {
            recordResponse = restClient.recordResponse(postResponses);
        } catch (RestClientException e) {
            e.printStackTrace();
        }
        if (recordResponse != null) {
            // Success means the response text contains "Suc" (case-sensitive), as in "Success".
            // Any other text is shown to the user as the error.
            if (recordResponse.getResponseText().contains("Suc")) {
                negativeResponseSuccess();
            } else {
                recordResponseFail(recordResponse.getResponseText());
            }
        } else {
            recordResponseFail("Response was null.");
        }

    }

    /**
     * Clears the app's recorded answers and stack, stops progress and closes this screen.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void negativeResponseSuccess() {
        app.clearRecordedAnswers();
        app.clearStack();
        app.stopProgress();
        finish();
    }

    /**
     * Stops progress and shows the message; the screen stays open, so the disposition can be
     * tapped again.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void recordResponseFail(String message) {
        app.stopProgress();
        app.showAlertMessage(context, getResources().getString(R.string.alert_error_title), message);
    }


    /**
     * Shows only a toast, or the admin alert while caller buttons are disabled.
     */
    @Click(R.id.newAddVolunteer)
    void clickAddVolunteer() {
        if (!app.shouldDisableCallerButtons()) {
            Toast.makeText(context, getResources().getString(R.string.add_as_volunteer_alert), Toast.LENGTH_SHORT).show();
        } else {
            app.showAlertMessage(context,getResources().getString(R.string.app_name),getResources().getString(R.string.admin_alert));
        }
    }

    /**
     * Runs on a background thread. It builds a Retrofit client with full body logging and a
     * five-minute connect timeout, then asks asynchronously for personalization data for every
     * contact in the household.
     */
    @Background
    void getPersonalizations() {
        app.startProgress(DirectDial_Connected.this);

        String surveyId = "" + app.getSelectedSurveyID();

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(5, TimeUnit.MINUTES);

        // add logging as last interceptor
        httpClient.addInterceptor(logging);

        // This Gson instance does not escape HTML characters in the JSON it writes.
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();

        // A trailing "/" is added because Retrofit requires a base URL that ends with a slash.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getRedirectURL() + "/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient.build())
                .build();

        RetrofitClient apiService =
                retrofit.create(RetrofitClient.class);

        Household houseHold = app.getActiveHousehold();

        StringBuilder sb = new StringBuilder();
        sb.append("Surveys/");
        sb.append(surveyId);
        sb.append("/Contacts/PersonalizationData?");

        // Each contact adds one contactIds parameter. Survey 7 with contacts 11 and 12 gives
        // "Surveys/7/Contacts/PersonalizationData?contactIds=11&contactIds=12".
        for (int i = 0; i < houseHold.getHouseholdContactsPD().length; i++) {
            HouseholdContact householdContact = houseHold.getHouseholdContactsPD()[i];
            if (i == 0) {
                sb.append("contactIds=" + householdContact.getContactID());
            } else {
                sb.append("&" + "contactIds=" + householdContact.getContactID());
            }
        }

        Call<PersonalizationResponse> call = apiService.getPersonalizations(app.getAuthToken(), sb.toString());

        // A one-element array lets the anonymous callback store the body in a final local.
        final PersonalizationResponse[] myBody = {null};

        // enqueue returns at once, and Retrofit delivers the callbacks later on the Android main
        // thread.
        call.enqueue(new Callback<PersonalizationResponse>() {
            @Override
            public void onResponse(Call<PersonalizationResponse> call, Response<PersonalizationResponse> response) {

                PersonalizationResponse personalisationResponse = null;
                // personalSuccess runs after either branch, and gets null when the response was
                // not successful.
                if (response.isSuccessful()) {
                    myBody[0] = response.body();

                    personalisationResponse = myBody[0];
                    Log.d(TAG, "Text " + personalisationResponse.getResponseText());
                    Log.d(TAG, "Level " + personalisationResponse.getResponseLevel());
                    Log.d(TAG, "StatusType " + personalisationResponse.getResponseStatusType());
                    Log.d(TAG, "PayloadLength " + personalisationResponse.getPayload().length);

                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Error " + response.code());
                    sb.append(" - ");
                    sb.append(response.message());
                    Log.d(TAG, "sb " + sb.toString());

                    personalFail(sb.toString());
                }
                personalSuccess(personalisationResponse);
            }

            @Override
            public void onFailure(Call<PersonalizationResponse> call, Throwable t) {
                StringBuilder sb = new StringBuilder();
                sb.append("Error " + t.getMessage());
                Log.d(TAG, "sb " + sb.toString());

                personalFail(sb.toString());
            }

        });

    }

    /**
     * Only stops the progress indicator; the response is not used.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void personalSuccess(PersonalizationResponse personalisationResponse) {
        app.stopProgress();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void personalFail(String errorMsg) {
        app.stopProgress();
        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
    }

    // Adjust the call volume with the phone's volume keys
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int currentVolume;
        int newVolume = 0;

        // Volume keys step the voice-call stream by one, e.g. 5 becomes 4. Returning true consumes
        // the key, so the default volume handling does not run.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            Log.d(TAG,"Current volume -> " + currentVolume);
            newVolume = currentVolume - 1;
            Log.d(TAG,"New volume -> " + newVolume);
            // Flags 0 change the volume without showing the volume panel or playing a sound.
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, newVolume, 0);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            Log.d(TAG,"Current volume -> " + currentVolume);
            newVolume = currentVolume + 1;
            Log.d(TAG,"New volume -> " + newVolume);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, newVolume, 0);
            return true;
        }

        // Every other key gets the default handling.
        return super.onKeyDown(keyCode, event);
    }

}
