package com.i360.calls.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.google.gson.Gson;
import com.i360.calls.R;
import com.i360.calls.application.mainactivity.MainActivity;
import com.i360.calls.data.PDRestClient;
import com.i360.calls.events.PDEventBus;
import com.i360.calls.models.Answer;
import com.i360.calls.models.ConnectedCall;
import com.i360.calls.models.Household;
import com.i360.calls.models.HouseholdContact;
import com.i360.calls.models.RecordAnswer;
import com.i360.calls.models.SurveyFull;
import com.i360.calls.models.TempAnswer;
import com.i360.calls.response.PersonalizationPayload;
import com.i360.calls.response.SurveyInfoScript;
import com.i360.calls.views.TermsAndConditionsDialog;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.rest.spring.annotations.RestService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Stack;

/**
 * Session, survey and call state shared by every screen. PDApplication_ fills the injected fields
 * before onCreate and sends the @UiThread methods to the main thread.
 */
@EApplication
public class PDApplication extends Application {

    @Pref
    PDPreferences_ preferences;
    @StringRes
    String first_name_placeholder;
    @StringRes
    String last_name_placeholder;
    @Bean
    PDEventBus bus;
    @RestService
    PDRestClient restClient;

    public long selectedSurveyID;
    public long organizationID;
    public long volunteerID;
    /** Set from the hub's AgentSupervisorStateChanged; blocks the caller controls while true. */
    public boolean disableCallerButtons;
    /** Dashboard and profile requests started ahead of their screens. */
    public DispatchGroup dashGroup = new DispatchGroup();
    public DispatchGroup profGroup = new DispatchGroup();

    private String authToken;
    private String redirectURL;
    private String organizationIDForSurvey;
    private String twilioToken;
    private int whichApp;
    private Context mainContext;
    private String currentFragmentTag = "login";

    private SurveyFull activeSurvey;
    private Household activeHousehold;
    private HouseholdContact activeContact;
    private ConnectedCall activeCall;

    private ArrayList<RecordAnswer> recordedAnswers = new ArrayList<>();
    private Stack<RecordAnswer> answerStack = new Stack<>();
    /** Answers and contacts already linked; callers only ask whether one is in it. */
    private List<Object> pairs = new ArrayList<>();
    private List<TempAnswer> tempAnswers = new ArrayList<>();
    private PersonalizationPayload[] storedPersonalizations;

    private boolean muteToggle;
    private boolean speakerToggle;
    private boolean waitToggle;
    private boolean disableTakeCall;
    private boolean showDisconnect;
    private boolean[] playlistMemory = new boolean[0];

    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;

    @Override
    public void onCreate() {
        super.onCreate();
        // storedAnswers mirrors recordedAnswers, so it starts as an empty JSON list.
        storeAnswers();
    }

    //region Session
    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * The rootURL setting, always ending in "/": the REST paths on it come with and without a
     * leading slash.
     */
    public String getRootURL() {
        String root = preferences.rootURL().get();
        return root.endsWith("/") ? root : root + "/";
    }

    /** The overrideRedirectURL setting wins when it is set. */
    public String getRedirectURL() {
        String override = preferences.overrideRedirectURL().get();
        return override.isEmpty() ? redirectURL : override;
    }

    public void setRedirectURL(String redirectURL) {
        this.redirectURL = redirectURL;
    }

    public long getSelectedSurveyID() {
        return selectedSurveyID;
    }

    public long getOrganizationID() {
        return organizationID;
    }

    public void setOrganizationID(long organizationID) {
        this.organizationID = organizationID;
    }

    public String getOrganizationIDForSurvey() {
        return organizationIDForSurvey;
    }

    public void setOrganizationIDForSurvey(String organizationIDForSurvey) {
        this.organizationIDForSurvey = organizationIDForSurvey;
    }

    public long getVolunteerID() {
        return volunteerID;
    }

    public void setVolunteerID(long volunteerID) {
        this.volunteerID = volunteerID;
    }

    public String getTwilioToken() {
        return twilioToken;
    }

    public void setTwilioToken(String twilioToken) {
        this.twilioToken = twilioToken;
    }

    /** 0 in-app automated dialing, 1 direct dial, 2 use phone, 3 mobile calls. */
    public int getWhichApp() {
        return whichApp;
    }

    public void setWhichApp(int whichApp) {
        this.whichApp = whichApp;
    }

    public Context getMainContext() {
        return mainContext;
    }

    public void setMainContext(Context mainContext) {
        this.mainContext = mainContext;
    }

    public String getCurrentFragmentTag() {
        return currentFragmentTag;
    }

    public void setCurrentFragmentTag(String currentFragmentTag) {
        this.currentFragmentTag = currentFragmentTag;
    }

    /**
     * MainActivity leaves the bus when it pauses; each screen calls this on resume so events it
     * posts still reach MainActivity.
     */
    public void handleMainActivityRegister() {
        if (mainContext instanceof MainActivity) {
            ((MainActivity) mainContext).reregisterBus();
        }
    }
    //endregion

    //region Survey and call
    public SurveyFull getActiveSurvey() {
        return activeSurvey;
    }

    public void setActiveSurvey(SurveyFull activeSurvey) {
        this.activeSurvey = activeSurvey;
    }

    public Household getActiveHousehold() {
        return activeHousehold;
    }

    public void setActiveHousehold(Household activeHousehold) {
        this.activeHousehold = activeHousehold;
    }

    public HouseholdContact getActiveContact() {
        return activeContact;
    }

    public void setActiveContact(HouseholdContact activeContact) {
        this.activeContact = activeContact;
    }

    public void setActiveCall(ConnectedCall activeCall) {
        this.activeCall = activeCall;
    }

    /** The household response answer: the first answer of the first question. */
    public Answer getTakeSurvey() {
        return activeSurvey.getQuestions()[0].getAvailableAnswers()[0];
    }

    /**
     * Takes the greeting and farewell of the script that starts at the active contact's first
     * question, with the contact's names in place of the name placeholders.
     */
    public void updateActiveSurveyWithGreetingText() {
        if (activeSurvey == null || activeSurvey.getScripts() == null || activeContact == null) {
            return;
        }
        for (SurveyInfoScript script : activeSurvey.getScripts()) {
            if (script.getStartingQuestionId() == activeContact.getStartingQuestionID()) {
                activeSurvey.setPrologueText(fillNames(script.getGreeting()));
                activeSurvey.setEpilogueText(fillNames(script.getFarewell()));
                return;
            }
        }
    }

    private String fillNames(String text) {
        if (text == null) {
            return null;
        }
        if (activeContact.getNameFirst() != null) {
            text = text.replace(first_name_placeholder, activeContact.getNameFirst());
        }
        if (activeContact.getNameLast() != null) {
            text = text.replace(last_name_placeholder, activeContact.getNameLast());
        }
        return text;
    }
    //endregion

    //region Recorded answers
    /** Replaces an answer with the same question, answer and contact. */
    public void addAnswer(RecordAnswer answer) {
        int i = indexOfAnswer(answer);
        if (i >= 0) {
            recordedAnswers.set(i, answer);
        } else {
            recordedAnswers.add(answer);
        }
        storeAnswers();
    }

    /** Records an answer of the first question for the active contact. */
    public void addAnswer(Answer answer) {
        RecordAnswer ra = new RecordAnswer();
        ra.setAnswerID(String.valueOf(answer.getId()));
        ra.setContactID(String.valueOf(activeContact.getContactID()));
        ra.setAnswerData(answer.getResponseText() != null ? answer.getResponseText() : "");
        ra.setQuestionID(activeSurvey.getQuestions()[0].getId());
        addAnswer(ra);
    }

    /** Callers pass a new object, so it is matched by question, answer and contact. */
    public void removeAnswer(RecordAnswer answer) {
        int i = indexOfAnswer(answer);
        if (i >= 0) {
            recordedAnswers.remove(i);
            storeAnswers();
        }
    }

    private int indexOfAnswer(RecordAnswer answer) {
        for (int i = 0; i < recordedAnswers.size(); i++) {
            RecordAnswer r = recordedAnswers.get(i);
            if (r.getQuestionID() == answer.getQuestionID()
                    && Objects.equals(r.getAnswerID(), answer.getAnswerID())
                    && Objects.equals(r.getContactID(), answer.getContactID())) {
                return i;
            }
        }
        return -1;
    }

    /** The storedAnswers preference holds the list as JSON; two screens post it from there. */
    private void storeAnswers() {
        preferences.storedAnswers().put(new Gson().toJson(recordedAnswers));
    }

    public ArrayList<RecordAnswer> getRecordedAnswers() {
        return recordedAnswers;
    }

    public void setRecordedAnswers(ArrayList<RecordAnswer> recordedAnswers) {
        this.recordedAnswers = recordedAnswers;
        storeAnswers();
    }

    public void clearRecordedAnswers() {
        setRecordedAnswers(new ArrayList<RecordAnswer>());
    }

    public void pushStack(RecordAnswer answer) {
        answerStack.push(answer);
    }

    public RecordAnswer popStack() {
        return answerStack.isEmpty() ? null : answerStack.pop();
    }

    public void clearStack() {
        answerStack.clear();
    }

    public void addLink(Answer answer, HouseholdContact contact) {
        pairs.add(answer);
        pairs.add(contact);
    }

    public List<Object> getPairs() {
        return pairs;
    }

    public void clearPairs() {
        pairs.clear();
    }

    public List<TempAnswer> getTempAnswers() {
        return tempAnswers;
    }

    public void setTempAnswers(List<TempAnswer> tempAnswers) {
        this.tempAnswers = tempAnswers;
    }

    public PersonalizationPayload[] getStoredPersonalizations() {
        return storedPersonalizations;
    }

    public void setStoredPersonalizations(PersonalizationPayload[] storedPersonalizations) {
        this.storedPersonalizations = storedPersonalizations;
    }
    //endregion

    //region Toggles and flags
    public boolean getMuteToggle() {
        return muteToggle;
    }

    public void setMuteToggle(boolean muteToggle) {
        this.muteToggle = muteToggle;
    }

    public boolean getSpeakerToggle() {
        return speakerToggle;
    }

    public void setSpeakerToggle(boolean speakerToggle) {
        this.speakerToggle = speakerToggle;
    }

    public boolean getWaitToggle() {
        return waitToggle;
    }

    public void setWaitToggle(boolean waitToggle) {
        this.waitToggle = waitToggle;
    }

    public boolean isDisableTakeCall() {
        return disableTakeCall;
    }

    public void setDisableTakeCall(boolean disableTakeCall) {
        this.disableTakeCall = disableTakeCall;
    }

    public void setShowDisconnect(boolean showDisconnect) {
        this.showDisconnect = showDisconnect;
    }

    public boolean shouldDisableCallerButtons() {
        return disableCallerButtons;
    }

    /** Which playlists were ticked on the waiting screen; empty, never null. */
    public boolean[] getPlaylistMemory() {
        return playlistMemory;
    }

    public void setPlaylistMemory(boolean[] playlistMemory) {
        this.playlistMemory = playlistMemory;
    }

    public void clearPlaylistMemory() {
        playlistMemory = new boolean[0];
    }

    /**
     * A true result would stop HubOnDataCallBackService from routing the update. No status the
     * hub sends names a forced drop, so every update is routed.
     */
    public boolean checkForceDropStatus(Context context, String connectionStatus, String callStatus, String statusText) {
        return false;
    }
    //endregion

    //region UI helpers
    @UiThread
    public void showNoConnectivityDialog(Context c) {
        showAlertMessage(c, getString(R.string.app_name), "No internet connection. Please check your connection and try again.");
    }

    /** One progress indicator at a time; a new start replaces the one showing. */
    @UiThread
    public void startProgress(Context c) {
        stopProgress();
        if (c instanceof Activity && ((Activity) c).isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(c);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @UiThread
    public void stopProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (RuntimeException e) {
                // its window is already gone
            }
        }
        progressDialog = null;
    }

    /** Kept so dismissAlert can close it. */
    @UiThread
    public void showAlertMessage(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton("OK", null);
        alertDialog = builder.create();
        alertDialog.show();
    }

    @UiThread
    public void dismissAlert() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;
    }

    @UiThread
    public void bindLogout(Context c) {
        ExitLogic.CloseAndExit(mainContext instanceof MainActivity ? (MainActivity) mainContext : null, c);
    }

    @UiThread
    public void showAutoDismissMessage(Context c, String msg) {
        Toast.makeText(c, msg, Toast.LENGTH_LONG).show();
    }

    /** Must be called on the main thread. */
    public void showErrorDialog(Context c, String message) {
        showAlertMessage(c, getString(R.string.alert_error_title), message);
    }

    public void showTermsAndConditions(Context c, FragmentManager fm) {
        new TermsAndConditionsDialog().show(fm, "terms");
    }

    public boolean hasConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public int convertDpToPixel(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
    //endregion
}
