/*
 * Hosts the login fragment, listens on the shared event bus and drives the app's server calls from
 * sign-in up to a live call. After login, onLoginSuccess either opens the survey list or fetches
 * child organizations; a single organization is exchanged for a new token, which posts another
 * login event that loops back to open the surveys. Survey selection joins the survey and then
 * loads its details from the redirect URL that the join returned. Call events fetch a call token
 * and open a long-polling hub connection at the redirect URL plus /signalR; that connection
 * registers, may start a phone connection, and hands incoming messages to
 * HubOnDataCallBackService. Each @Background method runs on a worker thread and reports through
 * @UiThread methods, while results are shared through app fields, preferences and the response
 * fields below.
 */
package com.i360.calls.application.mainactivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.i360.calls.R;
import com.i360.calls.activities.ChildOrganizationActivity_;
import com.i360.calls.activities.SurveyQuestionPreviewActivity_;
import com.i360.calls.activities.SurveyStartActivity_;
import com.i360.calls.activities.UseApp_WaitingToConnect_;
import com.i360.calls.activities.UsePhone_PressTakeCall_;
import com.i360.calls.activities.UsePhone_WaitingToConnect_;
import com.i360.calls.activities.surveylist.SurveyListActivity_;
import com.i360.calls.application.ExitLogic;
import com.i360.calls.application.PDApplication;
import com.i360.calls.application.PDPreferences_;
import com.i360.calls.application.PDSingleton;
import com.i360.calls.application.Utils;
import com.i360.calls.data.FirebaseLogging;
import com.i360.calls.data.PDRestClient;
import com.i360.calls.data.PDRestErrorHandler;
import com.i360.calls.events.EventConnectCall;
import com.i360.calls.events.EventDirectDialSignalR;
import com.i360.calls.events.EventHangup;
import com.i360.calls.events.EventLoginReceived;
import com.i360.calls.events.EventMobileCall;
import com.i360.calls.events.EventStopHub;
import com.i360.calls.events.EventSurveyPreview;
import com.i360.calls.events.EventSurveySelected;
import com.i360.calls.events.EventTakeCall;
import com.i360.calls.events.EventUseApp;
import com.i360.calls.events.EventUsePhone;
import com.i360.calls.events.PDEventBus;
import com.i360.calls.fragments.frag_Login_;
import com.i360.calls.listeners.OnDisconnectionRequestedListener;
import com.i360.calls.models.ConnectedCall;
import com.i360.calls.models.MyPhone;
import com.i360.calls.models.SurveyFull;
import com.i360.calls.response.ChildNewTokenResponse;
import com.i360.calls.response.ChildOrg;
import com.i360.calls.response.GenericResponse;
import com.i360.calls.response.GetCallTokenResponse;
import com.i360.calls.response.GetChildOrgResponse;
import com.i360.calls.response.JoinSurveyResponse;
import com.i360.calls.response.JsonError;
import com.i360.calls.response.LoginResponse;
import com.i360.calls.response.LoginResponseOld;
import com.i360.calls.response.SurveyInfoResponse;
import com.i360.calls.response.TakeCallResponse;
import com.squareup.otto.Subscribe;
import com.bralabex.signala.hubs.HubConnection;
import com.bralabex.signala.hubs.HubInvokeCallback;
import com.bralabex.signala.hubs.HubOnDataCallback;
import com.bralabex.signala.hubs.IHubProxy;
import com.bralabex.signala.transport.StateBase;
import com.bralabex.signala.transport.longpolling.LongPollingTransport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.rest.spring.annotations.RestService;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * The android main activity the primary activity that launches multiple fragments.
 * We are capturing all event bus events on this activity to handle many actions across multiple views.
 */

@EActivity(R.layout.activity_main)
public class MainActivity extends AppCompatActivity implements MyPhone.LoginListener, MyPhone.BasicConnectionListener, MyPhone.BasicDeviceListener, OnDisconnectionRequestedListener {

    /**
     * Tag for every log call here, taken from the runtime class, so a generated subclass logs
     * under its own simple name.
     */
    private String TAG = this.getClass().getSimpleName();
    /**
     * Name of the private preferences file shared by prefs and mPrefs.
     */
    String PREFS = "PDPrefs";
    /**
     * Opened in onCreate through the application context; the editor field below is built from it
     * and reused by onGetSurveyInfoSuccess.
     */
    SharedPreferences prefs;
    /**
     * The inter-activity event bus bean object.
     */
    @Bean
    PDEventBus bus;

    /**
     * The application.
     */
    @App
    PDApplication app;

    /**
     * Opened from the same PREFS file in onAfterInject, so reads and writes through it and through
     * prefs see the same stored values.
     */
    SharedPreferences mPrefs;

    /**
     * The context of this activity
     */
    Context context;

    /**
     * The login response passed along when posting a login received event.
     */
    private LoginResponse response;

    private LoginResponseOld responseOld;

    /**
     * One client instance serves calls to both the root URL and the redirect URL, so each request
     * sets the root URL and the Auth-Token header just before it runs instead of relying on
     * earlier settings.
     */
    @RestService
    PDRestClient restClient;

    /**
     * Installed on restClient in onAfterInject, before any request is made.
     */
    @Bean
    PDRestErrorHandler restClientErrorHandler;

    /**
     * Assigned in onAfterViews; connectCall, the hang-up handlers and the hub error path all
     * disconnect or connect through it.
     */
    public MyPhone phone;
    /**
     * Used to show the frag_login view.
     */
    public frag_Login_ fragLogin;
    /**
     * Holds the result of the most recent hangUp request; written on a worker thread.
     */
    GenericResponse genericResponse;

    /**
     * Static copy of the token set in getCallToken, readable through getTwilioToken without an
     * activity reference; null until a call token has arrived.
     */
    static String twilioToken;


    /**
     * Each response field holds the last result of its matching background request and is reset or
     * overwritten by that request before it is read.
     */
    SurveyInfoResponse siResponse;
    JoinSurveyResponse jsResponse;
    GetCallTokenResponse ctResponse;
    TakeCallResponse tcResponse;
    GetChildOrgResponse childOrgResponse;
    ChildNewTokenResponse newTokenResponse;

    /**
     * Fetched in onAfterViews and again in onResume; onKeyDown uses it to step the voice-call
     * volume.
     */
    AudioManager audioManager;

    /**
     * Used to create the frag_Login_ fragment.
     */
    FragmentTransaction ft;
    /**
     * Re-read in onAfterViews, onResume and onRestoreInstanceState before each new transaction,
     * because each commit needs a fresh transaction.
     */
    public FragmentManager fm;

    /**
     * Built anew on each hub error; only shown while signalRErrorIsShowing is false, so repeated
     * errors do not stack dialogs until Retry clears the flag.
     */
    AlertDialog signalRDialog;
    boolean signalRErrorIsShowing = false;

    /**
     * Counts back presses on the login fragment; static, so the count is shared by every instance
     * and reset through setBackButtonCount.
     */
    static int backButtonCount;

    private FirebaseAnalytics mFirebaseAnalytics;
    @Pref
    PDPreferences_ preferences;
    /**
     * Replaced for every call in each hub message batch; holds the service built for the last call
     * handled.
     */
    HubOnDataCallBackServiceInterface hubOnDataCallBackServiceInterfaceListener;
    /**
     * Last batch of calls parsed from a changeAgentStatus hub message.
     */
    ConnectedCall[] calls;
    /**
     * Created in onCreate and kept open; later writes go through it and are applied
     * asynchronously.
     */
    SharedPreferences.Editor editor;


    /**
     * AndroidAnnotations runs this after injection and before the views exist. It installs the
     * error handler and a request factory whose connect timeout comes from resources, reuses the
     * login fragment held by PDSingleton so the same instance survives re-creation, pushes the
     * current survey, organization and volunteer IDs into the Firebase logging globals, and
     * records this activity as the app's main context before registering on the bus.
     */
    @AfterInject
    void onAfterInject() {
        // Use Spring's SimpleClientHttpRequestFactory as the request factory of the rest client.
        Log.d(TAG, "Inside onAfterInject");

        restClient.setRestErrorHandler(restClientErrorHandler);
        // The connect timeout is read from an integer resource, so it can change without touching
        // code.
        SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
        factory.setConnectTimeout(getResources().getInteger(R.integer.main_connect_timeout));
        mPrefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        restClient.getRestTemplate().setRequestFactory(factory);

        // Creates the login fragment only once per process; later activities reuse the one stored
        // in the singleton.
        if (PDSingleton.getInstance().getFragLogin() == null) {
            fragLogin = new frag_Login_();
            PDSingleton.getInstance().setFragLogin(fragLogin);
        } else {
            fragLogin = PDSingleton.getInstance().getFragLogin();
        }

        // Analytics is set only when the logging singleton has none yet, so an existing instance
        // is kept.
        if (FirebaseLogging.getInstance().firebaseAnalytics == null) {
            FirebaseLogging.getInstance().setFirebaseAnalytics(FirebaseAnalytics.getInstance(this));
        }
        FirebaseLogging.getInstance().setGlobals(app.selectedSurveyID, app.organizationID, app.volunteerID, true);
        // Cleared here; it is set again only by AgentSupervisorStateChanged hub messages.
        app.disableCallerButtons = false;
        context = this;
        app.setMainContext(context);
        bus.register(this);
    }

    /**
     * Runs after the layout is set. It gets the phone, registers this activity for its login,
     * connection and device callbacks (the fourth slot is null), stores the phone in PDSingleton
     * and reads it back, then shows the login fragment and resets the wait, mute and speaker
     * toggles.
     */
    @AfterViews
    void onAfterViews() {
        Log.d(TAG, "Inside onAfterViews");
        phone = MyPhone.getInstance(this.getApplicationContext());
        phone.setListeners(this, this, this, null);
        storeInSharedPref();
        PDSingleton.getInstance().setPhone(phone);
        // The phone is re-read from the singleton, so later code uses whatever instance
        // PDSingleton hands back.
        phone = PDSingleton.getInstance().getPhone(context);
        setBackButtonCount(0);
        context = this;
        app.setMainContext(context);
        fm = getFragmentManager();
        ft = fm.beginTransaction();
        // commitAllowingStateLoss lets the replace go through even after state has been saved; a
        // plain commit would throw then. The back stack entry is tagged "login".
        ft.replace(R.id.container, fragLogin).addToBackStack("login").commitAllowingStateLoss();
        app.setWaitToggle(false);
        app.setMuteToggle(false);
        app.setSpeakerToggle(false);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        RestTemplate restTemplate = new RestTemplate();
        ((SimpleClientHttpRequestFactory) restTemplate.getRequestFactory())
                .setReadTimeout(60000);
        ((SimpleClientHttpRequestFactory) restTemplate.getRequestFactory())
                .setConnectTimeout(60000);
    }

    private void storeInSharedPref() {

    }

    /**
     * Opens prefs and keeps its editor for later writes; the MyPhoneObject key gets the current
     * phone field serialized to JSON by Gson.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Inside onCreate");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        prefs = getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(phone);
        editor.putString("MyPhoneObject", json);
        editor.apply();

    }

    /**
     * Stops the hub and disconnects the phone before unregistering. reregisterBus sets the stored
     * flag to true, so the check below then takes the else branch: it unregisters and stores
     * false. Traced: register → flag true → get() is true → unregister → flag false.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopSignalA();
        if (phone != null) {
            phone.disconnect();
            phone.disconnectAll();
        }
        reregisterBus();

        if (!preferences.mainActivityRegistered().get()) {
            bus.register(this);
            preferences.mainActivityRegistered().put(true);
        } else {
            try {
                bus.unregister(this);
                preferences.mainActivityRegistered().put(false);
            } catch (Exception ex) {
                Log.d(TAG, "could not unregister MainActivity: " + ex.getMessage());
            }
        }
        Log.d(TAG, "Activity destroyed, need to re-enable bus");
    }

    /**
     * Repeats the onAfterViews setup after app.handleMainActivityRegister, so every resume resets
     * the back count, re-registers on the bus, shows the login fragment again and resets the three
     * call toggles.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "Inside onResume");
        app.handleMainActivityRegister();
        setBackButtonCount(0);
        context = this;
        app.setMainContext(context);
        bus.register(this);
        fm = getFragmentManager();
        ft = fm.beginTransaction();
        ft.replace(R.id.container, fragLogin).addToBackStack("login").commitAllowingStateLoss();
        app.setWaitToggle(false);
        app.setMuteToggle(false);
        app.setSpeakerToggle(false);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        RestTemplate restTemplate = new RestTemplate();
        ((SimpleClientHttpRequestFactory) restTemplate.getRequestFactory())
                .setReadTimeout(60000);
        ((SimpleClientHttpRequestFactory) restTemplate.getRequestFactory())
                .setConnectTimeout(60000);

    }

    /**
     * Unregisters only when the stored flag says the activity is not registered; when the flag is
     * true, the bus registration is left as it is.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!preferences.mainActivityRegistered().get()) {
            bus.unregister(this);
            preferences.mainActivityRegistered().put(false);
        }

    }

    /**
     * Saves which fragment is shown and the text fields of the login fragment.
     * @param outState Bundle in which to place state
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // The "fragment" key is written only while the login fragment is attached, but the text
        // fields are read whenever fragLogin exists, so its etUser, etPassword and cbRemember
        // views must already be bound here.
        super.onSaveInstanceState(outState);
        Log.d(TAG, "main activity save instance state");
        if (fragLogin != null) {
            if (fragLogin.isAdded()) {
                outState.putString("fragment", "login");
            }
        }
        if (fragLogin != null) {
            outState.putString("username", fragLogin.etUser.getText().toString());
            outState.putString("password", fragLogin.etPassword.getText().toString());
            outState.putBoolean("remember", fragLogin.cbRemember.isChecked());
        }

    }

    /**
     * Restores the frag_Login_ text fields and shows the login fragment again.
     *
     * @param savedInstanceState Bundle of the state to resume
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Text fields are restored only when the fragment is attached. Both branches below replace
        // the container with the same login fragment, so it is shown again whatever the "fragment"
        // key holds, including when the key is missing.
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(TAG, "main activity restore instance state");
        fm = getFragmentManager();
        ft = fm.beginTransaction();
        if (fragLogin != null) {
            if (fragLogin.isAdded()) {
                fragLogin.etUser.setText(savedInstanceState.getString("username"));
                fragLogin.etPassword.setText(savedInstanceState.getString("password"));
                fragLogin.cbRemember.setChecked(savedInstanceState.getBoolean("remember"));
            }
        }
        //Restore fragments
        String fragment = savedInstanceState.getString("fragment");
        if (fragment != null && fragment.equalsIgnoreCase("login")) {
            ft.replace(R.id.container, fragLogin).addToBackStack("login").commitAllowingStateLoss();
        } else {
            ft.replace(R.id.container, fragLogin).addToBackStack("login").commitAllowingStateLoss();
        }
    }

    /**
     * Shows a Toast
     *
     * @param msg Message to display
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void showToast(String msg) {
        // REUSE runs the body at once when the caller is already on the UI thread and posts it
        // otherwise; the progress indicator is stopped first so the toast is not hidden behind it.
        app.stopProgress();
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The UI thread broadcasted by callback on failed response the message is displayed in a dialog.
     *
     * @param msg Message to display
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void responseFail(String msg) {
        // Used by every request path below to report a non-zero response level or a failed request
        // in an error dialog.
        app.stopProgress();
        app.showAlertMessage(this, getResources().getString(R.string.alert_error_title), msg);
    }

    /**
     * Returns the value last stored by getCallToken, or null before any call token has been
     * received.
     */
    public static String getTwilioToken() {
        return twilioToken;
    }

    /**
     * Process for the successful login
     *
     * @param evt The bus event
     */
    @Subscribe
    public void onLoginSuccess(EventLoginReceived evt) {
        // Hides the soft keyboard when a view has focus. EventLoginReceived with goToSurveys set
        // opens the survey list; that is also the event newTokenSuccess and goToSurveys post, so
        // the organization path ends here too. Otherwise child organizations are fetched. The
        // password field is cleared in both branches.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (this.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
        Log.d(TAG, "survey list :: on login success subscribe");
        if (evt.isGoToSurveys()) {
            app.stopProgress();
            startActivity(new Intent(context, SurveyListActivity_.class));
            if (fragLogin != null && fragLogin.etPassword != null) {
                fragLogin.etPassword.setText("");
            }

        } else {
            getChildOrganizations();
            if (fragLogin != null && fragLogin.etPassword != null) {
                fragLogin.etPassword.setText("");
            }
        }
    }

    /**
     * Runs on a worker thread. errorMsg is filled only when the request throws. A response level
     * of 0 counts as success and stores the volunteer ID before choosing between the direct-token
     * path and the organization list.
     */
    @Background
    void getChildOrganizations() {
        String errorMsg = "";
        childOrgResponse = null;
        try {
            restClient.setHeader("Auth-Token", app.getAuthToken());
            restClient.setRootUrl(app.getRootURL());
            childOrgResponse = restClient.getChildOrganizations();
        } catch (Exception ex) {
            errorMsg = ex.getMessage();
        }
        if (childOrgResponse != null) {
            if (childOrgResponse.getResponseLevel() == 0) {
                app.setVolunteerID(childOrgResponse.getPayload().getVolunteerId());
                ArrayList<ChildOrg> orgChildrenArry = new ArrayList<>();
                ArrayList<String> orgChildrenNamesArry = new ArrayList<>();
                for (ChildOrg org : childOrgResponse.getPayload().getClientOrgs()) {
                    orgChildrenArry.add(org);
                    orgChildrenNamesArry.add(org.getClientOrgName());
                }

                // Exactly one organization skips the picker: for one org, its ID is stored and ""
                // + id turns the numeric ID into the string that getNewToken sends. Zero or two or
                // more organizations go to orgSuccess and the list activity.
                if (childOrgResponse.getPayload().getClientOrgs().length == 1) {
                    app.setOrganizationID(childOrgResponse.getPayload().getClientOrgs()[0].getOrgId());
                    getNewToken("" + childOrgResponse.getPayload().getClientOrgs()[0].getOrgId());
                } else {
                    //Launch orgs list activity
                    orgSuccess(childOrgResponse);
                }
            } else {
                orgsError(errorMsg);
            }
        } else {
            orgsError(errorMsg);
        }
    }

    /**
     * Passes the whole response to ChildOrganizationActivity_ as a Gson JSON string under the
     * "orgs" extra, and clears the password field after leaving.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void orgSuccess(GetChildOrgResponse response) {
        Gson gson = new Gson();
        String orgResponse = gson.toJson(response);
        app.stopProgress();
        Intent intent = new Intent(context, ChildOrganizationActivity_.class);
        intent.putExtra("orgs", orgResponse);
        startActivity(intent);
        if (fragLogin != null && fragLogin.etPassword != null) {
            fragLogin.etPassword.setText("");
        }
    }

    /**
     * Exchanges the current auth token for one scoped to the given organization; a level-0 reply
     * passes the new token string to newTokenSuccess, and anything else shows the error dialog.
     */
    @Background
    void getNewToken(String orgID) {
        String errorMsg = "";
        newTokenResponse = null;
        try {
            restClient.setHeader("Auth-Token", app.getAuthToken());
            restClient.setRootUrl(app.getRootURL());
            newTokenResponse = restClient.getChildOrgNewToken(orgID);
        } catch (Exception ex) {
            errorMsg = ex.getMessage();
        }
        if (newTokenResponse != null) {
            if (newTokenResponse.getResponseLevel() == 0) {
                //We should go directly to the surveys activity
                newTokenSuccess(newTokenResponse.getPayload());
            } else {
                orgsError(errorMsg);
            }
        } else {
            orgsError(errorMsg);
        }
    }

    /**
     * Stores the token both in the app and in preferences, then posts a login event with
     * goToSurveys true. That event reaches onLoginSuccess, which opens the survey list.
     * Orientation is unlocked last.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void newTokenSuccess(String newToken) {
        app.setAuthToken(newToken);
        preferences.accessToken().put(newToken);
        app.stopProgress();
        bus.post(new EventLoginReceived(null, true));
        Utils.unlockOrientation(this);
    }

    /**
     * The single OK button dismisses the dialog and hands control to ExitLogic.CloseAndSurvey with
     * this activity and the context.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void orgsError(String msg) {
        app.stopProgress();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        alertDialogBuilder.setTitle(getResources().getString(R.string.alert_error_title));
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ExitLogic.CloseAndSurvey(MainActivity.this, context);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Process for when a survey is selected.
     *
     * @param evt The bus event
     */
    @Subscribe
    public void onSurveySelected(EventSurveySelected evt) {
        // The root URL is set on the UI thread before joinSurvey runs; without connectivity, no
        // request is made and the progress indicator is stopped.
        restClient.setRootUrl(app.getRootURL());
        if (app.hasConnectivity()) {
            joinSurvey();
        } else {
            app.showNoConnectivityDialog(MainActivity.this);
            app.stopProgress();
        }
    }

    /**
     * Throws a background worker thread.
     * Joins the selected survey.
     */
    @Background
    void joinSurvey() {

        // Sends the selected survey ID as a form field named surveyId with the current auth token;
        // a level-0 reply leads to onJoinSurveySuccess, and any other reply or a thrown error
        // shows responseFail.
        String authToken = app.getAuthToken();
        long selectedSurveyID = app.getSelectedSurveyID();
        Log.d(TAG, "Survey in join survey " + String.valueOf(selectedSurveyID));
        LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();

        params.add("surveyId", String.valueOf(selectedSurveyID));
        String errormsg = "";
        jsResponse = null;
        try {
            restClient.setHeader("Auth-Token", authToken);
            restClient.setRootUrl(app.getRootURL());
            jsResponse = restClient.doJoinSurvey(params);

        } catch (Exception ex) {
            errormsg = ex.getMessage();
        }

        if (jsResponse != null) {
            Long responseLvl = jsResponse.getResponseLevel();
            if (responseLvl == 0) {
                onJoinSurveySuccess(jsResponse);
            } else {
                responseFail(jsResponse.getResponseText());
            }
        } else {
            responseFail(errormsg);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void onJoinSurveySuccess(JoinSurveyResponse response) {

        //Use the returned redirect url unless one is overridden in the preferences
        if (preferences.overrideRedirectURL().get().equalsIgnoreCase("")) {
            app.setRedirectURL(response.getRedirectURL());
        }

        getSurveyInfo();
    }

    /**
     * Round-trips the survey through Gson JSON to turn it into a SurveyFull, stores that JSON
     * under surveyInfoSuccessObject and makes it the app's active survey.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void onGetSurveyInfoSuccess(SurveyInfoResponse response) {
        Gson gson = new Gson();
        SurveyFull surveyInfo = gson.fromJson(gson.toJson(response.getSurvey()), SurveyFull.class);
        editor.putString("surveyInfoSuccessObject", gson.toJson(surveyInfo));
        editor.apply();
        app.setActiveSurvey(surveyInfo);
        app.stopProgress();
    }

    /**
     * Sent to the redirect URL rather than the root URL. Only HTTP client and server errors are
     * caught; their response body is parsed as JsonError to get the message shown by responseFail.
     */
    @Background
    void getSurveyInfo() {
        String errormsg = "";
        try {
            restClient.setRootUrl(app.getRedirectURL());
            siResponse = restClient.getSurveyInfo(String.valueOf(app.getSelectedSurveyID()));
        } catch (final HttpClientErrorException | HttpServerErrorException ex) {
            Gson gson = new Gson();
            JsonError jsonError = gson.fromJson(ex.getResponseBodyAsString(), JsonError.class);
            errormsg = jsonError.getMessage();
        }

        if (siResponse != null) {
            if (siResponse.getResponseLevel() == 0) {
                onGetSurveyInfoSuccess(siResponse);
            } else {
                responseFail(siResponse.getResponseText());
            }
        } else {
            responseFail(errormsg);
        }
    }

    /**
     * Process for the successful Survey Preview
     *
     * @param evt The bus event
     */

    @Subscribe
    public void onSurveyPreview(EventSurveyPreview evt) {
        // Opens the question preview and then stops the progress indicator.
        startActivity(new Intent(context, SurveyQuestionPreviewActivity_.class));
        app.stopProgress();
    }

    @Subscribe
    public void onHangUp(final EventHangup evt) {
        // The phone is dropped at once, before the server hang-up request is sent on a worker
        // thread.
        phone.disconnectAll();
        hangUp();

    }

    /**
     * Success is decided by the response text containing "Suc": "Success" goes to onHangUpSuccess,
     * while any other text or a null response goes to onHangUpFailed.
     */
    @Background
    void hangUp() {
        String authToken = app.getAuthToken();
        restClient.setRootUrl(app.getRedirectURL());
        restClient.setHeader("Auth-Token", authToken);
        genericResponse = restClient.hangUp();

        if (genericResponse != null) {
            String hangupMessage = genericResponse.getResponseText();
            if (hangupMessage.contains("Suc")) {
                onHangUpSuccess();
            } else {
                onHangUpFailed(genericResponse);
            }
        } else {
            onHangUpFailed(genericResponse);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void onHangUpSuccess() {
        Log.d(TAG, "Hangup Success");
        // Setting this flag lets the next EventUsePhone open UsePhone_PressTakeCall_. The hub is
        // stopped and the phone disconnected again after the server confirms.
        PDSingleton.getInstance().setUsePhoneStartPressTakeCall(true);
        stopSignalA();
        phone.disconnect();
        phone.disconnectAll();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void onHangUpFailed(GenericResponse genResponse) {
        // Only logs the failure and stops progress; the call state is left unchanged.
        if (genResponse != null) {
            String errmsg = genResponse.getResponseText();
            Log.d(TAG, "Hangup Failed " + errmsg);
        } else {
            Log.d(TAG, "Hangup Failed no response");
        }
        app.stopProgress();
    }

    @Subscribe
    public void onUseApp(final EventUseApp evt) {

        // Re-enables message handling that onHubStop turned off. With no stored call token,
        // getCallToken fetches one and then opens the hub itself; otherwise the hub is opened
        // straight away with the existing token. SurveyStartActivity_ is started in every case.
        listenToMessages = true;
        if (evt.isGetToken()) {
            //if there is no token make new request and start listening, else just start listening
            if (app.getTwilioToken() == null) {
                getCallToken();
            } else {
                ConnectionRequested(Uri.parse(app.getRedirectURL() + "/signalR"));
            }
            app.startProgress(context);
        }

        startActivity(new Intent(context, SurveyStartActivity_.class));
    }

    @Subscribe
    public void onMobileCall(final EventMobileCall evt) {

        // Same token and hub logic as onUseApp, but without starting progress or opening an
        // activity.
        listenToMessages = true;
        if (evt.isGetToken()) {
            if (app.getTwilioToken() == null) {
                getCallToken();
            } else {
                ConnectionRequested(Uri.parse(app.getRedirectURL() + "/signalR"));
            }
        }
        if (!evt.isGetToken()) {
        }

    }

    @Subscribe
    @SuppressLint("WrongConstant")
    public void onUsePhone(final EventUsePhone evt) {
        // Acts only when the flag set by onHangUpSuccess is true; SINGLE_TOP reuses an existing
        // PressTakeCall instance at the top of the stack instead of stacking a new one.
        if (PDSingleton.getInstance().isUsePhoneStartPressTakeCall()) {
            Intent intent = new Intent(context, UsePhone_PressTakeCall_.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    @Subscribe
    public void onConnectCall(final EventConnectCall evt) {
        getCallToken();
    }

    /**
     * Runs on a worker thread. A level-0 reply stores the token in the app and in the static
     * field, then opens the hub connection; any other reply or a null response shows responseFail.
     */
    @Background
    void getCallToken() {
        String authToken = app.getAuthToken();
        Log.d(TAG, "getting call token");
        restClient.setRootUrl(app.getRedirectURL());
        restClient.setHeader("Auth-Token", authToken);
        ctResponse = restClient.getCallToken();
        if (ctResponse != null) {
            Long responseLvl = ctResponse.getResponseLevel();
            if (responseLvl == 0) {
                Log.d(TAG, "Call token response received");
                app.setTwilioToken(ctResponse.getToken());
                twilioToken = app.getTwilioToken();
                // For a redirect URL R, the hub address is R + "/signalR". ConnectionRequested
                // stops any earlier connection before building the new one.
                ConnectionRequested(Uri.parse(app.getRedirectURL() + "/signalR"));
            } else {
                responseFail(ctResponse.getResponseText());
            }
        } else {
            responseFail("Response was null.");
        }
    }

    @Subscribe
    public void getAgentSignalKickoff(EventDirectDialSignalR evt) {
        Log.d(TAG, "Get Agent Success, signalR start");
        // Opens a new hub connection with whatever call token is already stored, without
        // requesting a new one.
        ConnectionRequested(Uri.parse(app.getRedirectURL() + "/signalR"));
    }

    @Subscribe
    public void onTakeCall(final EventTakeCall evt) {
        takeCall();
    }


    /**
     * A level-0 reply picks the waiting screen by app.getWhichApp(): 0 opens
     * UseApp_WaitingToConnect_ and 2 opens UsePhone_WaitingToConnect_; 1 or any other value opens
     * nothing. Activities start through startMyIntent because this method runs on a worker thread.
     */
    @Background
    void takeCall() {
        String authToken = app.getAuthToken();
        restClient.setRootUrl(app.getRedirectURL());
        restClient.setHeader("Auth-Token", authToken);
        tcResponse = restClient.takeCall();
        if (tcResponse != null) {
            if (tcResponse.getResponseLevel() == 0) {
                int whichapp = app.getWhichApp();
                switch (whichapp) {
                    case 0:
                        Intent intentUA = new Intent(context, UseApp_WaitingToConnect_.class);
                        startMyIntent(intentUA);
                        break;
                    case 1://('MobileUseApp')
                        break;
                    case 2://('MobileUsePhone')
                        Intent intentUP = new Intent(context, UsePhone_WaitingToConnect_.class);
                        startMyIntent(intentUP);
                        break;
                }
            } else {
                responseFail(tcResponse.getResponseText());
            }
        } else {
            responseFail("Response was null.");
        }
    }

    /**
     * Lets background methods start an activity on the UI thread.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void startMyIntent(Intent intent) {
        startActivity(intent);
    }

    @Subscribe
    public void onHubStop(EventStopHub evt) {
        //STOP listening for messages
        app.setTwilioToken(null);
        listenToMessages = false;
        if (phone != null) {
            phone.disconnectAll();
        }
    }

    // <editor-fold defaultstate="collapsed" desc="SignalR">
    public HubConnection con = null;
    /**
     * Proxy for "surveyManagerHub" on the current connection; handlers are attached in
     * ConnectionRequested and hubRegister invokes methods through it.
     */
    protected IHubProxy hub = null;


    /**
     * Stops any previous connection, then builds a long-polling hub connection. Reaching Connected
     * re-enables message handling and registers with the hub. Handlers for both hub messages are
     * attached before startSignalA, so messages arriving right after the start are already
     * handled.
     */
    public void ConnectionRequested(Uri prefillUri) {
        Log.d(TAG, "Connection Requested");
        stopSignalA();

        con = new HubConnection(prefillUri.toString(), this, new LongPollingTransport()) {


            @Override
            public void OnStateChanged(StateBase oldState, StateBase newState) {
                Log.d(TAG, "SignalR con: onstatechanged: " + oldState.getState().toString() + " -> " + newState.getState().toString());

                switch (newState.getState()) {
                    case Connected:

                        Log.d(TAG, "SignalR connected");
                        listenToMessages = true;
                        hubRegister();
                        break;
                    case Disconnected:

                        Log.d(TAG, "SignalR disconnected");
                        break;
                    default:
                        break;
                }
            }

            // On any hub error, it stops progress, stops the connection and drops the phone, then
            // shows one error dialog. Retry hangs up the device call and runs
            // ExitLogic.CloseAndSurvey. The dialog is skipped while the activity is finishing,
            // since showing it then would fail.
            @Override
            public void OnError(Exception ex) {
                Log.d(TAG, "signalR Hub OnError- " + ex.getMessage());
                app.stopProgress();
                stopSignalA();
                phone.disconnect();
                phone.disconnectAll();

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                alertDialogBuilder.setTitle("SignalR Error");
                alertDialogBuilder.setMessage(ex.getMessage());
                alertDialogBuilder.setNeutralButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        signalRErrorIsShowing = false;
                        PackageManager pm = context.getPackageManager();
                        ExitLogic.hangupDevicePhoneCall(context, pm);
                        ExitLogic.CloseAndSurvey(MainActivity.this, context);
                    }
                });
                signalRDialog = alertDialogBuilder.create();
                if (!signalRErrorIsShowing) {
                    if (!isFinishing()){
                        signalRDialog.show();
                        signalRErrorIsShowing = true;
                        Log.d(TAG, "not is finishing");
                    } else {
                        Log.d(TAG, "yes is finishing");
                    }
                }
            }
        };
        try {
            hub = con.CreateHubProxy("surveyManagerHub");
            Log.d(TAG, "SignalR hub " + hub);
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        hub.On("AgentSupervisorStateChanged", new HubOnDataCallback() {
            @Override
            public void OnReceived(JSONArray args) {
                // For each element, disableCallerButtons becomes true only when
                // SupervisorCallState.CallState equals 1 and false for any other value; with
                // several elements the last one decides. An element missing either key only logs
                // the JSONException.
                for (int i = 0; i < args.length(); i++) {
                    // get message object from JSON
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = args.getJSONObject(i);
                        Log.d(TAG, "AAAGENT -- " + jsonObject.toString());
                        app.disableCallerButtons = jsonObject.getJSONObject("SupervisorCallState").getInt("CallState") == 1;
                    } catch (JSONException ex) {
                        Log.d(TAG, "AgentSupervisorStateChanged catch " + ex.getMessage());
                    }
                }
            }
        });

        // changeAgentStatus messages go to regularCallback, which reads listenToMessages before
        // doing anything.
        hub.On("changeAgentStatus", regularCallback);

        startSignalA();
    }



    /**
     * Turned on by onUseApp, onMobileCall and a Connected state, and off by onHubStop;
     * regularCallback ignores messages while it is false.
     */
    public boolean listenToMessages = true;

    /**
     * Invokes the hub's register method with two arguments in this order: the selected survey ID
     * as a string and the auth token. On success, connectCall runs only when whichApp is 0 or 3. A
     * failed result is passed to the callback's own OnError, which only logs.
     */
    public void hubRegister() {
        Log.d(TAG, "hub register method");
        HubInvokeCallback myHubInvokeCallback = new HubInvokeCallback() {
            @Override
            public void OnResult(boolean succeeded, String response) {
                Log.d(TAG, "Hub Register Callback-Result " + response + ". succeeded- " + succeeded);
                if (succeeded) {
                    if (app.getWhichApp() == 0) {
                        connectCall();
                    }

                    if (app.getWhichApp() == 3) {
                        connectCall();
                    }

                } else {
                    OnError(new Exception(response));
                }

            }

            @Override
            public void OnError(Exception ex) {
                Log.d(TAG, "Hub Register Callback-Error " + ex.getMessage());
            }
        };
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(app.getSelectedSurveyID()));
        args.add(app.getAuthToken());
        hub.Invoke("register", args, myHubInvokeCallback);
    }

    /**
     * Drops any existing phone connection before connecting again. Pin carries the auth token and
     * CallType is VOIP_WEB. The listener passed in is the app's main context cast to MainActivity,
     * so that context must be a MainActivity, as set in onAfterInject, onAfterViews and onResume.
     */
    public void connectCall() {
        //disconnect twilio
        phone.disconnect();
        phone.disconnectAll();

        Log.d(TAG, "Connect call method");
        Map<String, String> params = new HashMap<>();
        params.put("Pin", app.getAuthToken());   //auth
        params.put("CallType", "VOIP_WEB");

        phone.connect(params, ((MainActivity) app.getMainContext()));
        Log.d(TAG, "Connect call method end");
    }

    /**
     * Hangs up the device phone call before ExitLogic.CloseAndExit closes things down.
     */
    @Override
    public void DisconnectionRequested() {
        Log.d(TAG, "Disconnection Requested : 'finished' status");
        PackageManager pm = context.getPackageManager();
        ExitLogic.hangupDevicePhoneCall(context, pm);

        ExitLogic.CloseAndExit(MainActivity.this, context);
    }

    /**
     * While listening, logs each array element, sends the whole payload to Firebase, and parses it
     * with Gson as an array of ConnectedCall. Each call gets a new HubOnDataCallBackService that
     * handles it with this context and the bus. An empty array creates no service.
     */
    public HubOnDataCallback regularCallback = new HubOnDataCallback() {
        @Override
        @SuppressLint("WrongConstant")
        public void OnReceived(JSONArray args) {
            if (listenToMessages) {
                for (int i = 0; i < args.length(); i++) {
                    // get message object from JSON
                    JSONObject jsonObject;
                    try {
                        jsonObject = args.getJSONObject(i);
                        Log.d(TAG, "SignalRMessage -- " + jsonObject.toString());
                    } catch (JSONException ex) {
                        Log.d(TAG, "Change agent status catch " + ex.getMessage());
                    }
                }
                FirebaseLogging.LogSignalR(args.toString());
                Gson gson = new Gson();
                calls = gson.fromJson(args.toString(), ConnectedCall[].class);
                for (ConnectedCall call : calls) {
                    hubOnDataCallBackServiceInterfaceListener = new HubOnDataCallBackService(context, call, bus);
                    hubOnDataCallBackServiceInterfaceListener.regularCallBackService(context, call, bus);
                }
            }
        }
    };

    /**
     * Does nothing until ConnectionRequested has built a connection.
     */
    public void startSignalA() {
        Log.d(TAG, "Start signalA called");
        if (con != null) {
            con.Start();
            Log.d(TAG, "signalA did start");
        }
    }

    /**
     * Safe to call before any connection exists; it is also called at the start of
     * ConnectionRequested to close the previous connection.
     */
    public void stopSignalA() {
        Log.d(TAG, "Stop signalA called");
        if (con != null) {
            con.Stop();
            Log.d(TAG, "signalA did stop");
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Volume Control">
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys step the voice-call stream down or up by one; flags 0 means no system
        // volume UI is shown, and returning true consumes the key. Any other key falls through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            int currVol = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            Log.d(TAG, "Current volume -> " + currVol);
            int newVol = currVol - 1;
            Log.d(TAG, "New volume -> " + newVol);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, newVol, 0);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            int currVol = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            Log.d(TAG, "Current volume -> " + currVol);
            int newVol = currVol + 1;
            Log.d(TAG, "New volume -> " + newVol);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, newVol, 0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    // </editor-fold>

    /**
     * Called to add a listener on the event bus for this activity.
     */
    public void reregisterBus() {
        // Records the registration in the mainActivityRegistered preference, which onPause and
        // onDestroy read to decide whether to unregister.
        bus.register(this);
        preferences.mainActivityRegistered().put(true);
    }

    /**
     * Called to remove a listener on the event bus for this activity.
     */
    public void unregisterBus() {
        // Keeps the stored flag in step with the actual bus registration.
        bus.unregister(this);
        preferences.mainActivityRegistered().put(false);
    }

    @Override
    public void onBackPressed() {
        // Acts only while the current fragment tag is "login", compared case-insensitively. The
        // first press shows a toast and sets the count to 1; the next press resets the count and
        // finishes. Under any other tag the press is consumed and nothing happens, since super is
        // not called.
        String tag = app.getCurrentFragmentTag();
        if (tag.equalsIgnoreCase("login")) {
            if (backButtonCount >= 1) {
                backButtonCount = 0;
                finish();
            } else {
                showToast("Press back again to close the application.");
                backButtonCount++;
            }
        }
    }

    public frag_Login_ getFragLogin() {
        return fragLogin;
    }

    @Background
    public void getNewTokenForSurvey() {

    }

    /**
     * Same token exchange as getNewToken, but it uses the organization ID already stored in the
     * app and finishes through goToSurveys instead of newTokenSuccess.
     */
    @Background
    void getNewTokenSurveyList() {
        app.startProgress(context);
        String orgID = String.valueOf(app.getOrganizationID());
        String errorMsg = "";
        newTokenResponse = null;
        try {
            restClient.setHeader("Auth-Token", app.getAuthToken());
            restClient.setRootUrl(app.getRootURL());
            newTokenResponse = restClient.getChildOrgNewToken(orgID);
        } catch (Exception ex) {
            errorMsg = ex.getMessage();
        }
        if (newTokenResponse != null) {
            if (newTokenResponse.getResponseLevel() == 0) {
                goToSurveys(newTokenResponse.getPayload());
            } else {
                orgsError(errorMsg);
            }
        } else {
            orgsError(errorMsg);
        }
    }

    /**
     * Stores the new token in the app and in preferences, then posts the login event with the
     * response field and goToSurveys true, so onLoginSuccess opens the survey list.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void goToSurveys(String newToken) {
        app.setAuthToken(newToken);
        preferences.accessToken().put(newToken);
        bus.post(new EventLoginReceived(response, true));
    }


    private void saveTokenCredentials(String login, String password) {

        SharedPreferences.Editor editor = mPrefs.edit();

        editor.putString("token_login", login);
        editor.putString("token_password", password);

        editor.apply();

    }

    // ------------------------------------------
    // Methods implementation for BasicConnectionListener
    // ------------------------------------------

    /**
     * On incoming connection disconnected.
     */
    @Override
    public void onIncomingConnectionDisconnected() {
        Log.d(TAG, "Twilio on incoming connection disconnected");
        // addStatusMessage only writes to the log, so this callback's status text goes only to the
        // log and to the Firebase event.
        addStatusMessage(R.string.incoming_disconnected);
        FirebaseLogging.LogTwilio("twilioDisconnected");
    }

    /**
     * On connection connecting.
     */
    @Override
    public void onConnectionConnecting() {
        Log.d(TAG, "Twilio on connection connecting");
        addStatusMessage(R.string.attempting_to_connect);
        FirebaseLogging.LogTwilio("twilioStartedConnecting");
    }

    /**
     * On connection connected.
     */
    @Override
    public void onConnectionConnected() {
        Log.d(TAG, "Twilio on connection connected");
        addStatusMessage(R.string.connected);
        FirebaseLogging.LogTwilio("twilioConnected");
    }

    /**
     * On connection failed connecting.
     *
     * @param e the e
     */
    @Override
    public void onConnectionFailedConnecting(Exception e) {
        Log.d(TAG, "Twilio on connection failed connecting");
        if (e != null) {
            // The format resource takes the exception's localized message; only the non-null
            // branch logs to Firebase.
            addStatusMessage(String.format(getString(R.string.couldnt_establish_outgoing_fmt), e.getLocalizedMessage()));
            FirebaseLogging.LogTwilio("twilioError", e.getLocalizedMessage());
        } else {
            addStatusMessage(R.string.couldnt_establish_outgoing);
        }
        // Stops the progress indicator so a failed connection attempt does not leave it running.
        app.stopProgress();
    }

    /**
     * On connection disconnecting.
     */
    @Override
    public void onConnectionDisconnecting() {
        Log.d(TAG, "Twilio on connection disconnecting");
        addStatusMessage(R.string.disconnect_attempt);
    }

    /**
     * On connection disconnected.
     */
    @Override
    public void onConnectionDisconnected() {
        Log.d(TAG, "Twilio on connection disconnected");
        addStatusMessage(R.string.disconnected);
        FirebaseLogging.LogTwilio("twilioDisconnected");
    }

    /**
     * On connection failed.
     *
     * @param e the e
     */
    @Override
    public void onConnectionFailed(Exception e) {
        Log.d(TAG, "Twilio on connection failed");
        if (e != null) {
            // Only logs; unlike a failed connecting attempt, progress is left as it is.
            addStatusMessage(String.format(getString(R.string.connection_error_fmt), e.getLocalizedMessage()));
        } else {
            addStatusMessage(R.string.connection_error);
        }
    }

    // ----------------------------------------------
    // Methods implementation for BasicDeviceListener
    // ----------------------------------------------

    /**
     * On device started listening.
     */
    @Override
    public void onDeviceStartedListening() {
        Log.d(TAG, "Twilio on device started listening");
        addStatusMessage(R.string.device_listening);
    }

    /**
     * On device stopped listening.
     *
     * @param e the e
     */
    @Override
    public void onDeviceStoppedListening(Exception e) {
        Log.d(TAG, "Twilio on device stopped listening");
        if (e != null) {
            // A null exception means listening stopped without an error, which logs the plain
            // not-listening message.
            addStatusMessage(String.format(getString(R.string.device_listening_error_fmt), e.getLocalizedMessage()));
        } else {
            addStatusMessage(R.string.device_not_listening);
        }
    }

    // ----------------------------------------------
    // Helper methods
    // ----------------------------------------------

    private void addStatusMessage(String message) {
        // Both overloads only log; the int overload logs the resource ID itself, not the resolved
        // text.
        Log.d(TAG, "Twilio add status message " + message);
    }

    private void addStatusMessage(int messageId) {
        Log.d(TAG, "Twilio add status message id " + messageId);
    }

    // ----------------------------------------------
    // Methods implementation for LoginListener
    // ----------------------------------------------

    /**
     * On login started.
     */
    @Override
    public void onLoginStarted() {
        Log.d(TAG, "Twilio on login started");
        addStatusMessage(R.string.logging_in);
    }

    /**
     * On login finished.
     */
    @Override
    public void onLoginFinished() {
        Log.d(TAG, "Twilio on login finished");
        // Reports the phone's outgoing and incoming abilities as two separate status messages.
        addStatusMessage(phone.canMakeOutgoing() ? R.string.outgoing_ok : R.string.no_outgoing_capability);
        addStatusMessage(phone.canAcceptIncoming() ? R.string.incoming_ok : R.string.no_incoming_capability);
    }

    /**
     * On login error.
     *
     * @param e the e
     */
    @Override
    public void onLoginError(Exception e) {
        Log.d(TAG, "Twilio on login error");
        if (e != null) {
            // A null exception falls back to the unknown-error message.
            addStatusMessage(String.format(getString(R.string.login_error_fmt), e.getLocalizedMessage()));
        } else {
            addStatusMessage(R.string.login_error_unknown);
        }
    }

    /**
     * A setter to alert the class of the backButtonCount
     *
     * @param num backButtonCount
     */
    public static void setBackButtonCount(int num) {
        // Static, so it resets the count shared by every instance; onAfterViews and onResume call
        // it with 0.
        backButtonCount = num;
    }
}
