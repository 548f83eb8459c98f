/*
 * Runs the screen shown while the volunteer is connected to a caller on their own phone.
 * afterViews builds two groups of buttons: the first question's answers that lead to no next
 * question, shown as negative dispositions, and one button per household contact who has not taken
 * the survey. A negative button, sometimes after a voicemail-script dialog, posts a single answer
 * in the background. On success, the break toggle decides whether the screen posts EventUsePhone
 * or requests the next call and then finishes. A contact button resets every answer's state and
 * opens the survey screen. The questions array and breakToggle are fields shared between the
 * UI-thread and background methods.
 */
package com.i360.calls.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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
import com.i360.calls.events.EventUsePhone;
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
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestClientException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static android.view.Gravity.CENTER_HORIZONTAL;
import static android.view.Gravity.CENTER_VERTICAL;
import static android.widget.LinearLayout.HORIZONTAL;
import static org.androidannotations.annotations.UiThread.Propagation.REUSE;

@EActivity(R.layout.activity_usephone_connectedtocaller_container) public class UsePhone_ConnectedToCaller extends AppCompatActivity {
    /**
     * getClass() returns the runtime class, which under AndroidAnnotations is the generated
     * subclass, so log lines carry that subclass's name.
     */
    private String TAG = getClass().getSimpleName();

    @App PDApplication app;
    @RestService PDRestClient restClient;
    PackageManager pm;
    Context context;
    MainActivity ma;
    @Pref PDPreferences_ preferences;

    @ViewById LinearLayout llActions;
    @ViewById LinearLayout llPeople;
    @ViewById ScrollView svTopContainer_usePhoneConnected;
    @ViewById TextView tvScriptIntro;
    @ViewById TextView tvStatus;
    @ViewById TextView tvQueue;
    @ViewById ImageButton newBreak;
    @ViewById ImageButton newSpeaker;
    @ViewById ImageButton newMute;
    @ViewById ImageButton newAddVolunteer;
    @ViewById RelativeLayout rlDispositions;
    @Bean PDEventBus bus;
    @Bean PDRestErrorHandler restClientErrorHandler;
    /**
     * Filled in afterViews from the scroll view's tag, which varies with the layout resource; it
     * only chooses progButtonSize.
     */
    String layoutType = "";
    private Question[] questions;
    /**
     * Text size for every generated button: 22 for the "xlarge-landscape" layout and 14 for all
     * others.
     */
    int progButtonSize = 0;
    /**
     * Only contact buttons are added here. showDispositions builds the negative buttons only while
     * this list is empty, and onResume replaces it with a new empty list.
     */
    List<Button> dispositionButtons = new ArrayList<>();
    /**
     * Mirrors the app's wait toggle. It is sent to the server as waitBetweenCalls and decides what
     * negativeResponseSuccess does next.
     */
    private boolean breakToggle;
    @ViewById(R.id.toolbar) Toolbar mToolbar;
    @ViewById(R.id.drawer_layout) DrawerLayout mDrawer;
    @ViewById(R.id.drawerView) PlaceHolderView mDrawerView;
    /**
     * Replaced by a new empty stack in onResume and again before each contact opens the survey
     * screen.
     */
    public Stack<Question> questionStack;
    /**
     * Holds the last reply from recordResponse; recordNegativeResponse reads it right after the
     * request.
     */
    private RecordResponsesResponse recordResponse;
    private SurveyFull activeSurvey;
    private AudioManager audioManager;
    @ViewById(R.id.tvPrivacyPolicy_Menu) TextView textViewPrivacyPolicy;
    private AlertDialog dialog;

    /**
     * AndroidAnnotations calls this after injection and before views are bound, so only non-view
     * setup happens here: bus registration, the REST error handler and the active survey.
     */
    @AfterInject void onAfterInject() {
        Log.d(TAG, "after inject");
        context = this;
        bus.register(this);
        restClient.setRestErrorHandler(restClientErrorHandler);
        activeSurvey = app.getActiveSurvey();
    }

    /**
     * The tag check lets one activity serve several layout variants. For example, a tag
     * "xlarge-landscape" gives size 22, and a missing tag becomes "normalsize" and gives 14.
     * Buttons are built only after the size is known.
     */
    @AfterViews void afterViews() {
        pm = context.getPackageManager();
        if (svTopContainer_usePhoneConnected.getTag() != null) {
            layoutType = svTopContainer_usePhoneConnected.getTag().toString();
        } else {
            layoutType = "normalsize";
        }
        if (layoutType.equalsIgnoreCase("xlarge-landscape")) {
            progButtonSize = 22;
        } else {
            progButtonSize = 14;
        }
        showDispositions();
    }

    /**
     * Reloads per-visit state on every resume: the main activity reference, the audio manager used
     * by onKeyDown, fresh button and question collections, and the header texts.
     */
    @Override public void onResume() {
        super.onResume();
        this.app.handleMainActivityRegister();
        // The cast throws ClassCastException unless the app's main context is a MainActivity.
        this.ma = (MainActivity) this.app.getMainContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Resetting the list here runs after afterViews has already built the buttons, so the list
        // starts empty for the next showDispositions call.
        dispositionButtons = new ArrayList<>();
        questionStack = new Stack<>();
        Household household = app.getActiveHousehold();
        Log.d(TAG, "Connected Use Phone house :: " + new Gson().toJson(household));
        tvScriptIntro.setTextColor(ContextCompat.getColor(context, R.color.other_light_gray));
        tvScriptIntro.setText(app.getActiveSurvey().getPrologueText());
        tvQueue.setText(household.getSurveyScreenHeading());
        tvStatus.setText(getResources().getString(R.string.connected));
        TextView tvSpeaker = findViewById(R.id.tvSpeaker);
        TextView tvMute = findViewById(R.id.tvMute);
        TextView tvAddVolunteer = findViewById(R.id.tvAddVolunteer);
        TextView tvBreak = findViewById(R.id.tvBreak);
        // Speaker and mute controls and their labels are hidden, and break and add-volunteer take
        // weight 50 each, so the two visible controls split the row evenly.
        newSpeaker.setVisibility(View.GONE);
        newMute.setVisibility(View.GONE);
        Utils.setLayoutWeight(newBreak, 50);
        Utils.setLayoutWeight(newAddVolunteer, 50);
        tvSpeaker.setVisibility(View.GONE);
        tvMute.setVisibility(View.GONE);
        Utils.setLayoutWeight(tvBreak, 50);
        Utils.setLayoutWeight(tvAddVolunteer, 50);

        // The break icon is restored from the app's stored toggle, which clickBreak keeps in step.
        breakToggle = this.app.getWaitToggle();
        if (breakToggle) {
            newBreak.setImageResource(R.drawable.ios_break_on);
        } else {
            newBreak.setImageResource(R.drawable.ios_break_off);
        }
        Utils.setToolbar(context, mToolbar, false, true, false, -1, app.getActiveSurvey().getName(), -1);
    }

    /**
     * Undoes the bus registration made in onAfterInject.
     */
    @Override protected void onPause() {
        super.onPause();
        this.bus.unregister(this);
    }

    /**
     * With REUSE propagation the method runs at once when called on the UI thread and is posted to
     * it otherwise. It clears both containers, rebuilds the negative answers when no contact
     * buttons are recorded, and then always rebuilds the contact buttons.
     */
    @UiThread(propagation = REUSE) public void showDispositions() {
        List<Answer> negativeAnswers = new ArrayList<>();
        negativeAnswers.clear();
        questions = this.app.getActiveSurvey().getQuestions();
        // The list is pre-filled with nulls up to the answer count so that set(i) below has a slot
        // for each index.
        for (int i = 0; i < questions[0].getAvailableAnswers().length; i++) {
            negativeAnswers.add(null);
        }
        llActions.removeAllViewsInLayout();
        llPeople.removeAllViewsInLayout();
        if (dispositionButtons.size() < 1) {
            for (int i = 0; i < questions[0].getAvailableAnswers().length; i++) {
                negativeAnswers.set(i, questions[0].getAvailableAnswers()[i]);
            }
            // Drops the first answer of the first question, so it never becomes a negative button.
            // For example, 5 available answers leave 4 candidates.
            negativeAnswers.remove(0);
            LinearLayout ll = null;
            int index = 0;

            /**
             * This section is holding the code for the NEGATIVE RESPONSES
             */
            for (final Answer a : negativeAnswers) {
                // Only answers whose next question id is -1 become buttons. Skipped answers do not
                // advance index, so the two-column packing stays dense.
                if (a.getNextQuestionId() == -1) {
                    // Even index starts a new row and flushes the previous one. For example, three
                    // qualifying answers give index 0 (new row), 1 (same row), 2 (flush, new row),
                    // and the last row is added after the loop.
                    int column = index % 2;
                    if (column == 0) {
                        if (ll != null) {
                            llActions.addView(ll);
                        }
                        ll = new LinearLayout(context);
                        ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                        ll.setOrientation(HORIZONTAL);
                    }
                    RobotoBoldButtonView dispositionButton = new RobotoBoldButtonView(context);
                    dispositionButton.setText(a.getText());
                    dispositionButton.setTextColor(ContextCompat.getColor(context, R.color.navy_blue));
                    dispositionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.segment_unselected_button));
                    dispositionButton.setTextSize(progButtonSize);
                    dispositionButton.setGravity(CENTER_VERTICAL);
                    dispositionButton.setGravity(CENTER_VERTICAL | CENTER_HORIZONTAL);
                    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
                    // The left button gets an 8dp right margin and the right button an 8dp left
                    // margin, giving a 16dp gap; both get 8dp on top.
                    if (column == 0) {
                        if (index != -1) {
                            lp.setMargins(app.convertDpToPixel(context, 0), app.convertDpToPixel(context, 8), app.convertDpToPixel(context, 8), 0);
                        } else {
                            lp.setMargins(app.convertDpToPixel(context, 0), app.convertDpToPixel(context, 8), app.convertDpToPixel(context, 0), 0);
                        }
                    } else {
                        lp.setMargins(app.convertDpToPixel(context, 8), app.convertDpToPixel(context, 8), app.convertDpToPixel(context, 0), 0);
                    }
                    dispositionButton.setLayoutParams(lp);
                    // The content description embeds the button text, so each disposition button
                    // has a distinct description.
                    dispositionButton.setContentDescription("btnNegativeDisposition_" + dispositionButton.getText());
                    ll.addView(dispositionButton);
                    index++;
                    // The voicemail text is read once per button and captured by its listener.
                    final String vm = app.getActiveSurvey().getVoicemailScriptText();
                    dispositionButton.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            // Only an answer whose text equals "Answering Machine", ignoring case,
                            // goes through the voicemail dialog, and only when the survey has
                            // non-empty voicemail text. Every other answer records at once.
                            if (a.getText().equalsIgnoreCase("Answering Machine") && vm != null && !vm.equalsIgnoreCase("")) {
                                voicemailDialog(a);
                            } else {
                                handleNegativeResponseClick(a);
                            }
                        }
                    });
                }
            }
            // Flushes the last open row; ll is null when no answer qualified, and then nothing is
            // added.
            if (questions.length > 0 && ll != null) {
                llActions.addView(ll);
                ll.invalidate();
            }
        }
        // Keeps the action area at least 150dp tall even with few or no negative buttons.
        llActions.setMinimumHeight(app.convertDpToPixel(context, 150));
        llPeople.removeAllViewsInLayout();
        llPeople.invalidate();
        HouseholdContact[] contacts = app.getActiveHousehold().getHouseholdContactsPD();
        LinearLayout ll = null;
        int index = 0;
        // Each contact who has not taken the survey gets its own full-width row. As with the
        // answers above, a row is attached when the next one starts or after the loop.
        for (final HouseholdContact contact : contacts) {
            if (!contact.getTookSurvey()) {
                if (ll != null) {
                    llPeople.addView(ll);
                }
                ll = new LinearLayout(context);
                ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                ll.setOrientation(HORIZONTAL);
                RobotoBoldButtonView contactButton = new RobotoBoldButtonView(context);
                StringBuilder sb = new StringBuilder();
                // Label example: first "Ann", last "Lee", age 40, gender "F" and primary contact 1
                // give "★ Ann Lee (40, F)". An empty first name with last "Lee" gives " Lee (40,
                // F)".
                if (!contact.getNameFirst().equalsIgnoreCase("")) {
                    sb.append(contact.getNameFirst());
                }
                if (!contact.getNameLast().equalsIgnoreCase("")) {
                    sb.append(" ");
                    sb.append(contact.getNameLast());
                }
                sb.append(" (");
                sb.append(contact.getAge());
                sb.append(", ");
                sb.append(contact.getGender());
                sb.append(")");
                if (contact.getPrimaryContact() == 1) {
                    sb.insert(0, "★ ");
                }
                contactButton.setText(sb.toString());
                contactButton.setTextSize(progButtonSize);
                contactButton.setBackground(ContextCompat.getDrawable(context, R.drawable.segment_selected_button));
                contactButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                // Iconify scans the button text for icon tokens and replaces them with icon
                // glyphs.
                Iconify.addIcons(contactButton);
                LayoutParams lpContact = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
                lpContact.setMargins(0, app.convertDpToPixel(context, 10), 0, app.convertDpToPixel(context, 5));
                contactButton.setLayoutParams(lpContact);
                // The index counts only contacts shown, so descriptions run btnTakeSurvey_0, _1, …
                // over visible buttons.
                contactButton.setContentDescription("btnTakeSurvey_" + index);
                contactButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        // When the app is not disabling caller buttons, the click resets the
                        // survey before opening it. It sets the active contact, clears isAnswered
                        // on every answer of every question and writes the array back. It also
                        // records the take-survey answer, clears the app's pairs and the
                        // singleton's saved answers and direct-dial state, then starts the
                        // generated survey-screen activity.
                        if (!app.shouldDisableCallerButtons()) {
                            app.setActiveContact(contact);
                            questionStack = new Stack<>();
                            Question[] questions = app.getActiveSurvey().getQuestions();
                            for (Question q : questions) {
                                for (Answer a : q.getAvailableAnswers()) {
                                    a.setIsAnswered(false);
                                }
                            }
                            app.getActiveSurvey().setQuestions(questions);
                            app.addAnswer(app.getTakeSurvey());
                            app.clearPairs();
                            PDSingleton.getInstance().clearSavedAnswers();
                            PDSingleton.getInstance().setDirectdial_lastQuestion(null);
                            PDSingleton.getInstance().setDirectdial_questionStack(null);
                            Intent i = new Intent(context, UsePhone_SurveyScreen_.class);
                            startActivity(i);
                        } else {
                            app.showAlertMessage(context, getResources().getString(R.string.app_name), getResources().getString(R.string.admin_alert));
                        }
                    }
                });
                // Adding here makes the list non-empty, which showDispositions checks before
                // building negative buttons.
                dispositionButtons.add(contactButton);
                ll.addView(contactButton);
                index++;
            }
        }
        // Attaches the last contact row; ll stays null when every contact has already taken the
        // survey.
        if (contacts.length > 0 && ll != null) {
            llPeople.addView(ll);
        }
    }

    /**
     * The dialog cannot be cancelled, so Done is the only way out, and Done always records the
     * answer before dismissing. The dialog is kept in a field.
     */
    @UiThread(propagation = REUSE) void voicemailDialog(final Answer a) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        alert.setTitle("Voicemail Script");
        alert.setMessage(app.getActiveSurvey().getVoicemailScriptText());
        alert.setCancelable(false);
        alert.setNeutralButton("Done", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                handleNegativeResponseClick(a);
                dialogInterface.dismiss();
            }
        });
        dialog = alert.create();
        dialog.show();
    }

    /**
     * Checks run in order: an admin-disabled state shows an alert, missing connectivity shows its
     * dialog, and otherwise a progress indicator starts before the background post.
     * negativeResponseSuccess or recordResponseFail stops it.
     */
    @UiThread(propagation = REUSE) void handleNegativeResponseClick(Answer answer) {
        if (!app.shouldDisableCallerButtons()) {
            if (!this.app.hasConnectivity()) {
                app.showNoConnectivityDialog(context);
            } else {
                app.startProgress(context);
                recordNegativeResponse(answer);
            }
        } else {
            app.showAlertMessage(context, getResources().getString(R.string.app_name), getResources().getString(R.string.admin_alert));
        }
    }

    /**
     * Runs on a background thread. It clears isAnswered on the questions array that
     * showDispositions loaded, then posts one answer for the household.
     */
    @Background void recordNegativeResponse(Answer answer) {
        for (Question q : questions) {
            for (Answer a : q.getAvailableAnswers()) {
                a.setIsAnswered(false);
            }
        }
        RecordResponse recordResponse = new RecordResponse();
        RecordAnswer responseAnswer = new RecordAnswer();
        // The request always carries exactly one response, the negative disposition.
        RecordAnswer[] responses = new RecordAnswer[1];
        recordResponse.setSurveyId(String.valueOf(app.getSelectedSurveyID()));
        recordResponse.setWaitBetweenCalls(breakToggle);
        HouseholdContact[] contacts = this.app.getActiveHousehold().getHouseholdContactsPD();
        // Only the first contact flagged as primary (value 1) fills in contact id, empty answer
        // data and the answer id. Without a primary contact the response object is sent with those
        // fields unset.
        for (HouseholdContact contact : contacts) {
            if (contact.getPrimaryContact() == 1) {
                responseAnswer.setContactID(String.valueOf(contact.getContactID()));
                responseAnswer.setAnswerData("");
                responseAnswer.setAnswerID(String.valueOf(answer.getId()));
                break;
            }
        }
        responses[0] = responseAnswer;
        recordResponse.setResponses(responses);
        String headerUserToken = app.getAuthToken();
        final LinkedMultiValueMap<String, Object> postData = new LinkedMultiValueMap<>();
        String dataPost = new Gson().toJson(recordResponse);
        Log.d(TAG, "Post negative json " + dataPost);
        postData.add("responses", dataPost);
        // Root URL and auth token are set on the shared REST client right before each request, so
        // the current redirect URL and token are used.
        restClient.setRootUrl(this.app.getRedirectURL());
        restClient.setHeader("Auth-Token", headerUserToken);
        // A RestClientException is caught and dropped, and the branch below decides the outcome
        // from the field.
        try {
            this.recordResponse = restClient.recordResponse(recordResponse);
        } catch (RestClientException ignored) {
        }
        if (this.recordResponse != null) {
            // Success is any reply text containing "Suc". Any other text is shown as the error
            // message, and a null reply shows "Response was null.".
            if (this.recordResponse.getResponseText().contains("Suc")) {
                this.negativeResponseSuccess();
            } else {
                this.recordResponseFail(this.recordResponse.getResponseText());
            }
        } else {
            this.recordResponseFail("Response was null.");
        }
    }

    /**
     * Clears the app's recorded answers and stack and stops progress. With break on, it sets the
     * singleton flag and posts EventUsePhone for a listener to handle. With break off, it clears
     * the flag and asks the server for the next call.
     */
    @UiThread(propagation = REUSE) void negativeResponseSuccess() {
        this.app.clearRecordedAnswers();
        this.app.clearStack();
        this.app.stopProgress();
        if (breakToggle) {
            PDSingleton.getInstance().setUsePhoneStartPressTakeCall(true);
            bus.post(new EventUsePhone());
        } else {
            PDSingleton.getInstance().setUsePhoneStartPressTakeCall(false);
            /* take to next*/
            takeCall();
        }
    }

    /**
     * Stops progress and shows the server's text or the null-reply message under the error title.
     */
    @UiThread(propagation = REUSE) void recordResponseFail(String text) {
        this.app.stopProgress();
        this.app.showAlertMessage(context, getResources().getString(R.string.alert_error_title), text);
    }

    /**
     * A response level of 0 means the next call was taken, and the activity finishes. Any other
     * level shows the server's text, and a null reply shows "Response was null.".
     */
    @Background void takeCall() {
        String authToken = app.getAuthToken();
        restClient.setRootUrl(this.app.getRedirectURL());
        restClient.setHeader("Auth-Token", authToken);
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

    /**
     * Finishing returns control to whatever screen launched this one.
     */
    @UiThread(propagation = REUSE) void takeCallSuccess() {
        Log.d(TAG, "(Callstatus) takecall success");
        this.app.stopProgress();
        finish();
    }

    @UiThread(propagation = REUSE) void takeCallFail(String text) {
        this.app.stopProgress();
        this.app.showAlertMessage(context, getResources().getString(R.string.alert_error_title), text);
    }

    /**
     * Clicks are refused with an admin alert while caller buttons are disabled. Otherwise the flag
     * flips, the icon follows, and the app stores the value so onResume and later responses see
     * it.
     */
    @Click(R.id.newBreak) void clickBreak() {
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
     * Only shows a short confirmation toast; no request is sent from here.
     */
    @Click(R.id.newAddVolunteer) void clickAddVolunteer() {
        if (!app.shouldDisableCallerButtons()) {
            Toast.makeText(context, getResources().getString(R.string.add_as_volunteer_alert), Toast.LENGTH_SHORT).show();
        } else {
            app.showAlertMessage(context, getResources().getString(R.string.app_name), getResources().getString(R.string.admin_alert));
        }
    }

    /**
     * Builds a one-off Retrofit client with two-minute timeouts and full body logging against the
     * redirect URL. It then requests personalization data for every household contact. For
     * example, survey 7 with contacts 11 and 12 gives
     * "Surveys/7/Contacts/PersonalizationData?contactIds=11&contactIds=12".
     */
    @Background void getPersonalizations() {
        app.startProgress(context);
        String surveyId = String.valueOf(app.getSelectedSurveyID());
        final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.connectTimeout(2, TimeUnit.MINUTES);
        client.callTimeout(2, TimeUnit.MINUTES);
        client.readTimeout(2, TimeUnit.MINUTES);
        client.writeTimeout(2, TimeUnit.MINUTES);
        client.addInterceptor(interceptor);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        // The base URL gets a trailing slash because Retrofit requires base URLs to end with "/"
        // before relative paths are resolved.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(app.getRedirectURL() + "/").addConverterFactory(GsonConverterFactory.create(gson)).client(client.build()).build();
        RetrofitClient rc = retrofit.create(RetrofitClient.class);
        StringBuilder sb = new StringBuilder();
        sb.append("Surveys/");
        sb.append(surveyId);
        sb.append("/Contacts/PersonalizationData?");
        for (int i = 0; i < app.getActiveHousehold().getHouseholdContactsPD().length; i++) {
            HouseholdContact hc = app.getActiveHousehold().getHouseholdContactsPD()[i];
            if (i == 0) {
                sb.append("contactIds=" + hc.getContactID());
            } else {
                sb.append("&contactIds=" + hc.getContactID());
            }
        }
        Call<PersonalizationResponse> call = rc.getPersonalizations(app.getAuthToken(), sb.toString());
        // A one-element array lets the anonymous callback store the body, since captured locals
        // must be effectively final.
        final PersonalizationResponse[] myBody = {null};
        // enqueue returns at once; the result arrives later in onResponse or onFailure.
        call.enqueue(new Callback<PersonalizationResponse>() {
            @Override public void onResponse(Call<PersonalizationResponse> call, Response<PersonalizationResponse> response) {
                // A successful HTTP status logs the response fields and hands the body on. Any
                // other status builds "Error <code> - <message>" for the toast.
                if (response.isSuccessful()) {
                    myBody[0] = response.body();
                    PersonalizationResponse body = myBody[0];
                    Log.d(TAG, "Text " + body.getResponseText());
                    Log.d(TAG, "Level " + body.getResponseLevel());
                    Log.d(TAG, "StatusType " + body.getResponseStatusType());
                    Log.d(TAG, "PayloadLength " + body.getPayload().length);
                    personalSuccess(body);
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Error " + response.code());
                    sb.append(" - ");
                    sb.append(response.message());
                    Log.d(TAG, "sb " + sb.toString());
                    personalFail(sb.toString());
                    personalSuccess(null);
                }
            }

            // Network or conversion failures arrive here and become "Error <message>".
            @Override public void onFailure(Call<PersonalizationResponse> call, Throwable t) {
                StringBuilder sb = new StringBuilder();
                sb.append("Error ");
                sb.append(t.getMessage());
                Log.d(TAG, "sb " + sb.toString());
                personalFail(sb.toString());
            }
        });
    }

    /**
     * Only stops the progress indicator started in getPersonalizations.
     */
    @UiThread(propagation = REUSE) void personalSuccess(PersonalizationResponse pr) {
        app.stopProgress();
    }

    /**
     * Stops progress and shows the error text as a short toast.
     */
    @UiThread(propagation = REUSE) void personalFail(String errorText) {
        app.stopProgress();
        Toast.makeText(context, errorText, Toast.LENGTH_SHORT).show();
    }

    /**
     * Back presses are only logged, so the back key cannot leave this screen.
     */
    @Override public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // disabled
    }

    /**
     * The volume keys change the voice-call stream by one step, with flags 0 so no volume panel or
     * sound appears. Returning true consumes the key. For example, a level of 5 goes to 4 on
     * volume down. All other keys use the default handling.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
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
