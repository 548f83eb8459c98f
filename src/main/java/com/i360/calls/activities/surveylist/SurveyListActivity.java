/*
 * Loads the organization's surveys into a ListView that can be filtered. On a tap it joins that
 * survey, fetches the survey's details and opens the survey intro screen. Each survey request runs
 * as a background method that resets restClient's root URL just before the call. Its outcome then
 * goes to a UI-thread method that either continues the chain or stops the spinner and shows an
 * error. Alongside, doNewAuth trades the organization token for a dashboard token on a second
 * client and, if that works, starts the profile, dashboard and logger-config fetches, which store
 * JSON in preferences and leave app.profGroup or app.dashGroup.
 */
package com.i360.calls.activities.surveylist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;
import com.i360.calls.R;
import com.i360.calls.activities.menuactivities.ActionModel;
import com.i360.calls.activities.menuactivities.Dashboard_;
import com.i360.calls.activities.menuactivities.SummaryModel;
import com.i360.calls.activities.menuactivities.UserProfile_;
import com.i360.calls.activities.surveyintro.SurveyIntroActivity_;
import com.i360.calls.adapters.SurveyListAdapter;
import com.i360.calls.application.ExitLogic;
import com.i360.calls.application.PDApplication;
import com.i360.calls.application.PDPreferences_;
import com.i360.calls.application.Utils;
import com.i360.calls.application.mainactivity.MainActivity;
import com.i360.calls.data.FirebaseLogging;
import com.i360.calls.data.PDRestClient;
import com.i360.calls.data.PDRestClient_;
import com.i360.calls.data.PDRestErrorHandler;
import com.i360.calls.events.EventStopHub;
import com.i360.calls.events.PDEventBus;
import com.i360.calls.models.Survey;
import com.i360.calls.response.GetSurveyResponse;
import com.i360.calls.response.JoinSurveyResponse;
import com.i360.calls.response.LoggerConfigResponse;
import com.i360.calls.response.SurveyInfoResponse;
import com.i360.calls.response.TermsResponse;
import com.i360.calls.response.dashboardprofile.AuthResponse;
import com.i360.calls.response.dashboardprofile.RankResponse;
import com.i360.calls.response.dashboardprofile.VolunteerContactDetails;
import com.i360.calls.slidemenu.DrawerHeader;
import com.i360.calls.slidemenu.DrawerMenuItem;
import com.mindorks.placeholderview.PlaceHolderView;

import java.util.ArrayList;
import java.util.Arrays;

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

import zendesk.support.guide.HelpCenterActivity;

/**
 * Lists the surveys of the organization and joins the one tapped, then opens SurveyIntroActivity_.
 * It also gets the dashboard token and fills the dashboard and profile caches that Dashboard and
 * UserProfile wait for through app.dashGroup and app.profGroup. Launch SurveyListActivity_.
 */
@EActivity(R.layout.activity_surveylist_container)
public class SurveyListActivity extends AppCompatActivity implements DrawerHeader.DrawerHeaderCallBack, DrawerMenuItem.DrawerCallBack {

    /**
     * getClass() is read at runtime, so the generated subclass that is actually launched logs as
     * SurveyListActivity_.
     */
    String TAG = getClass().getSimpleName();
    /**
     * Set to this activity in onAfterInject; every dialog, intent and progress call here uses it.
     */
    Context context;

    @Pref
    PDPreferences_ preferences;
    /**
     * Shared application state: tokens, URLs, the selected and active survey, the progress spinner
     * and the two dispatch groups.
     */
    @App
    PDApplication app;
    @Bean
    PDRestErrorHandler restClientErrorHandler;
    @Bean
    PDEventBus bus;
    /**
     * Injected with this activity as its root context; it keeps both the full survey list and the
     * filtered one the ListView shows.
     */
    @Bean
    SurveyListAdapter adapter;
    /**
     * Survey-side client. getSurveyInfo points it at the redirect URL, so every other survey call
     * sets the root URL again first.
     */
    @RestService
    PDRestClient restClient;

    /**
     * The dashboard, profile and logger requests run beside the survey requests, so they get their
     * own client and never change restClient's root URL or headers under them.
     */
    PDRestClient dashRestClient;

    /**
     * Replaced on each successful load, never edited in place; the adapter keeps this list as its
     * full list.
     */
    ArrayList<Survey> surveys = new ArrayList<Survey>();
    /**
     * Turns the active survey and each dashboard result into JSON strings for preferences.
     */
    Gson gson = new Gson();
    /**
     * Refreshed on every resume and handed to ExitLogic on logout, which accepts null.
     */
    MainActivity ma;

    @ViewById(R.id.drawerView)
    PlaceHolderView mDrawerView;
    @ViewById(R.id.drawer_layout)
    DrawerLayout mDrawer;
    @ViewById(R.id.tvPrivacyPolicy_Menu)
    TextView textViewPrivacyPolicy;
    @ViewById(R.id.toolbar)
    Toolbar mToolbar;
    @ViewById
    ListView lvSurveys;
    @ViewById
    EditText searchFilter;

    /**
     * Runs after injection and before the views are bound, so both clients have the error handler
     * before afterViews starts any request.
     */
    @AfterInject
    void onAfterInject() {
        context = this;
        restClient.setRestErrorHandler(restClientErrorHandler);
        dashRestClient = new PDRestClient_(this);
        dashRestClient.setRestErrorHandler(restClientErrorHandler);
    }

    /**
     * Sets up the toolbar and drawer, wires search and taps, then starts the survey load and the
     * dashboard auth side by side.
     */
    @AfterViews
    void afterViews() {
        Utils.setToolbar(context, mToolbar, true, true, false, R.drawable.ic_menu_white_24dp, "Surveys", -1);
        // The drawer is locked closed in setupDrawer, so this toolbar icon is the only way to open
        // it, from the end side.
        mToolbar.findViewById(R.id.ivLeftIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawer.openDrawer(GravityCompat.END);
            }
        });
        setupDrawer();

        // Only afterTextChanged does work; the other two callbacks are required by TextWatcher.
        searchFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.filter(s.toString());
            }
        });

        // position indexes the filtered list, since getItem reads filteredList. With two of ten
        // surveys matching the filter, position 1 is the second match, not the tenth survey.
        lvSurveys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept on the application because joinSurvey and getSurveyInfo read it back from
                // there on background threads.
                app.selectedSurveyID = adapter.getItem(position).getId();
                onSurveySelected();
            }
        });

        // Only buildList or surveysError stop this spinner; doNewAuth runs beside the load and
        // never touches it.
        app.startProgress(context);
        getSurveys();
        // Independent of the list load: if it fails, it only logs and skips the dashboard
        // prefetch.
        doNewAuth();

        // Set at login when the terms have not been accepted yet.
        if (preferences.showTerms().get()) {
            loginTermsAndConditions();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getMainContext must give a MainActivity or null; any other type would throw
        // ClassCastException here.
        ma = (MainActivity) app.getMainContext();
        app.handleMainActivityRegister();
        // Back on the list, any call mode left running is stopped, as on the other menu screens.
        bus.post(new EventStopHub());
    }

    @Click(R.id.tvPrivacyPolicy_Menu)
    void onPrivacyPolicyOptionSelected() {
        mDrawer.closeDrawers();
        Utils.getPrivacyPolicy(context);
    }

    /**
     * The request runs off the UI thread. errorMsg keeps "Response was null." when the call
     * returns null without throwing; an exception replaces it with the exception's message.
     */
    @Background
    void getSurveys() {
        GetSurveyResponse response = null;
        String errorMsg = "Response was null.";
        try {
            restClient.setRootUrl(app.getRootURL());
            restClient.setHeader("Auth-Token", app.getAuthToken());
            response = restClient.getSurveyList();
        } catch (Exception ex) {
            errorMsg = ex.getMessage();
        }
        // Only response level 0 leads to the list; any other level shows the server's responseText
        // instead.
        if (response != null && response.getResponseLevel() == 0) {
            // Arrays.asList gives a fixed-size view, so it is copied into an ArrayList for the
            // adapter.
            surveys = new ArrayList<Survey>(Arrays.asList(response.getSurveys()));
            buildList();
        } else {
            surveysError(response != null ? response.getResponseText() : errorMsg);
        }
    }

    /**
     * REUSE runs the body directly when the caller is already on the UI thread and posts it
     * otherwise; getSurveys always calls from a background thread.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void buildList() {
        adapter.setSurveyList(surveys);
        lvSurveys.setAdapter(adapter);
        // Text typed while the list was loading still applies.
        adapter.filter(searchFilter.getText().toString());
        app.stopProgress();
    }

    /**
     * Ends a failed list load: the spinner stops and the message appears under the error title.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void surveysError(String message) {
        app.stopProgress();
        app.showAlertMessage(context, getResources().getString(R.string.alert_error_title), message);
    }

    /**
     * The terms with an Agree button that accepts them on the server.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void loginTermsAndConditions() {
        // A null parent is fine because the dialog supplies the container through setView.
        View view = getLayoutInflater().inflate(R.layout.dialog_terms_and_conditions, null);
        ((TextView) view.findViewById(R.id.tvDialogTitle)).setText(getResources().getString(R.string.termsMenuItem));
        // Not cancelable, so neither back nor an outside tap closes it; Agree is the only way out.
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).create();
        view.findViewById(R.id.btnAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes at once. If acceptance then fails, showTerms stays true and
                // the dialog appears again the next time afterViews runs.
                dialog.dismiss();
                acceptTerms();
            }
        });
        dialog.show();
    }

    /**
     * Posts the acceptance with the organization token; only a level 0 response clears showTerms.
     */
    @Background
    void acceptTerms() {
        TermsResponse response = null;
        String errorMsg = "Response was null.";
        try {
            restClient.setRootUrl(app.getRootURL());
            restClient.setHeader("Auth-Token", app.getAuthToken());
            response = restClient.acceptTerms();
        } catch (Exception ex) {
            errorMsg = ex.getMessage();
        }
        if (response != null && response.getResponseLevel() == 0) {
            preferences.showTerms().put(false);
        } else {
            responseFail(response != null ? response.getResponseText() : errorMsg);
        }
    }

    /**
     * Connectivity is checked before the spinner starts, so an offline tap shows its dialog
     * without leaving a spinner up.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void onSurveySelected() {
        if (!app.hasConnectivity()) {
            app.showNoConnectivityDialog(context);
            return;
        }
        app.startProgress(context);
        // Starts the chain joinSurvey, onJoinSurveySuccess, getSurveyInfo, onGetSurveyInfoSuccess;
        // a failure at any step ends in responseFail, which stops the spinner.
        joinSurvey();
    }

    @Background
    void joinSurvey() {
        LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
        // The ID is sent as a string, so survey 42 goes as "42".
        params.add("surveyId", String.valueOf(app.getSelectedSurveyID()));
        JoinSurveyResponse response = null;
        String errorMsg = "Response was null.";
        try {
            restClient.setRootUrl(app.getRootURL());
            restClient.setHeader("Auth-Token", app.getAuthToken());
            response = restClient.doJoinSurvey(params);
        } catch (Exception ex) {
            errorMsg = ex.getMessage();
        }
        // On success the chain moves back to the UI thread before the next request.
        if (response != null && response.getResponseLevel() == 0) {
            onJoinSurveySuccess(response);
        } else {
            responseFail(response != null ? response.getResponseText() : errorMsg);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void onJoinSurveySuccess(JoinSurveyResponse response) {
        // Use the returned redirect url unless one is overridden in the preferences
        if (preferences.overrideRedirectURL().get().equalsIgnoreCase("")) {
            // Only an empty override counts as none; any non-empty value leaves app's redirect URL
            // as it is.
            app.setRedirectURL(response.getRedirectURL());
        }
        getSurveyInfo();
    }

    /**
     * The join can send back another server, so this request goes to the redirect URL rather than
     * the root URL.
     */
    @Background
    void getSurveyInfo() {
        SurveyInfoResponse response = null;
        String errorMsg = "Response was null.";
        try {
            restClient.setRootUrl(app.getRedirectURL());
            // The survey ID goes as its string form, the same value the join sent.
            response = restClient.getSurveyInfo(String.valueOf(app.getSelectedSurveyID()));
        } catch (Exception ex) {
            errorMsg = ex.getMessage();
        }
        if (response != null && response.getResponseLevel() == 0) {
            // Saved on the application before the UI step, so the intro screen and the JSON copy
            // read the same survey.
            app.setActiveSurvey(response.getSurvey());
            onGetSurveyInfoSuccess();
        } else {
            responseFail(response != null ? response.getResponseText() : errorMsg);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void onGetSurveyInfoSuccess() {
        // MobileCallIntro falls back to this copy when the application has no active survey.
        getSharedPreferences("PDPrefs", Context.MODE_PRIVATE).edit()
                .putString("surveyInfoSuccessObject", gson.toJson(app.getActiveSurvey())).apply();
        // The spinner stops just before the intro opens; this activity stays in the back stack
        // beneath it.
        app.stopProgress();
        startActivity(new Intent(context, SurveyIntroActivity_.class));
    }

    /**
     * Failure path shared by terms, join and survey info; it works the same way as surveysError.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void responseFail(String message) {
        app.stopProgress();
        app.showAlertMessage(context, getResources().getString(R.string.alert_error_title), message);
    }

    /**
     * The dashboard service sits on the same server as the root URL. Its token is asked for with
     * the organization token (app.getAuthToken) and replaces it in accessToken.
     */
    @Background
    void doNewAuth() {
        // Both dashboard URLs come from the root URL. With a root URL that ends in "/", the auth
        // URL is that URL plus "auth/token"; without the slash the two would run together.
        preferences.dashURL().put(app.getRootURL());
        preferences.dashAuthURL().put(app.getRootURL() + "auth/token");
        AuthResponse response = null;
        try {
            LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
            // The trimmed user name names the volunteer in the token request.
            params.add("username", preferences.trimmedUserName().get());
            dashRestClient.setRootUrl(preferences.dashAuthURL().get());
            // This one request carries the organization token; setDashClient later swaps in the
            // dashboard token.
            dashRestClient.setHeader("Authorization", "VolToken Bearer " + app.getAuthToken());
            response = dashRestClient.newAuth(params);
        } catch (Exception ex) {
            Log.d(TAG, "new auth exception " + ex.getMessage());
        }
        // On failure any older accessToken stays in preferences, but handleNewAuth then skips
        // every dashboard fetch.
        if (response != null) {
            preferences.accessToken().put(response.getAccessToken());
            preferences.expiresIn().put(response.getExpiresIn());
            preferences.tokenType().put(response.getTokenType());
        }
        // Only success or failure crosses to the UI thread; the token itself is already in
        // preferences.
        handleNewAuth(response != null);
    }

    /**
     * With the dashboard token in place, the profile and the four dashboard results are fetched
     * into preferences; each fetch leaves its group when done.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void handleNewAuth(boolean newAuth) {
        // Without a token no group is entered, so any runnable given to notify on either group
        // runs at once instead of waiting here.
        if (!newAuth) {
            Log.d(TAG, "new auth failed, dashboard not prefetched");
            return;
        }
        // Entered on the UI thread before the fetch starts, so a notify registered after this
        // point waits for the fetch.
        app.profGroup.enter();
        getVolunteerContactDetails();
        // Four entries match the four "dash" fetches below. Each leaves once, even when it throws,
        // so the count goes 4, 3, 2, 1, 0 and waiting runnables run after the last one. Changing
        // the number of fetches means changing this loop.
        for (int i = 0; i < 4; i++) {
            app.dashGroup.enter();
        }
        getActionSummaries();
        getActions();
        getVolunteerRanks();
        getOrgRanks();
        // Sits outside both groups, so nothing waits on it.
        getLoggerConfig();
    }

    /**
     * Points dashRestClient at the dashboard with the dashboard token.
     */
    private void setDashClient() {
        // Each dashboard fetch calls this first, because doNewAuth last left the client on the
        // auth URL with the organization token.
        dashRestClient.setRootUrl(preferences.dashURL().get());
        dashRestClient.setHeader("Authorization", "VolToken Bearer " + preferences.accessToken().get());
    }

    /**
     * Uses the default background pool rather than the "dash" queue, so it may run at the same
     * time as the dashboard fetches.
     */
    @Background
    void getVolunteerContactDetails() {
        try {
            setDashClient();
            VolunteerContactDetails vcd = dashRestClient.getVolunteerContactDetails(app.getOrganizationID(), app.getVolunteerID());
            // Stored as JSON; UserProfile, waiting on profGroup, reads it from here.
            preferences.storedUserProfileData().put(gson.toJson(vcd));
        } catch (Exception e) {
            Log.d(TAG, "get vol exception " + e.getMessage());
        }
        // Outside the try, so the count drops even when the request throws; the stored profile
        // then keeps its old value.
        app.profGroup.leave();
    }

    /**
     * Tasks sharing the "dash" serial run one after another in the order they were called.
     */
    @Background(serial = "dash")
    void getActionSummaries() {
        try {
            setDashClient();
            SummaryModel[] summaries = dashRestClient.getVolunteerSummary(app.getOrganizationID(), app.getVolunteerID());
            // Stored as a JSON array for the Dashboard, which waits on dashGroup.
            preferences.storedActionSummaries().put(gson.toJson(summaries));
        } catch (Exception e) {
            Log.d(TAG, "get action summaries exception " + e.getMessage());
        }
        // Reached on success and failure alike, as in the other three "dash" fetches.
        app.dashGroup.leave();
    }

    @Background(serial = "dash")
    void getActions() {
        try {
            setDashClient();
            ActionModel[] actions = dashRestClient.getVolunteerActions(app.getOrganizationID(), app.getVolunteerID());
            preferences.storedActions().put(gson.toJson(actions));
        } catch (Exception e) {
            Log.d(TAG, "get actions exception " + e.getMessage());
        }
        app.dashGroup.leave();
    }

    @Background(serial = "dash")
    void getVolunteerRanks() {
        try {
            setDashClient();
            RankResponse[] ranks = dashRestClient.getRankPerVolunteer(app.getOrganizationID(), app.getVolunteerID());
            preferences.storedVolunteerRanks().put(gson.toJson(ranks));
        } catch (Exception e) {
            Log.d(TAG, "get vol rank exception " + e.getMessage());
        }
        app.dashGroup.leave();
    }

    @Background(serial = "dash")
    void getOrgRanks() {
        try {
            setDashClient();
            // The organization ranking needs only the organization ID.
            RankResponse[] ranks = dashRestClient.getRankPerOrganization(app.getOrganizationID());
            preferences.storedOrgRanks().put(gson.toJson(ranks));
        } catch (Exception e) {
            Log.d(TAG, "get org rank exception " + e.getMessage());
        }
        app.dashGroup.leave();
    }

    /**
     * A null response leaves logging unchanged; an exception is only logged.
     */
    @Background
    public void getLoggerConfig() {
        try {
            setDashClient();
            LoggerConfigResponse response = dashRestClient.getLoggerConfig();
            if (response != null) {
                FirebaseLogging.SetLoggerEnabled(response.getloggingEnabled());
            }
        } catch (Exception e) {
            Log.d(TAG, "get logger config exception " + e.getMessage());
        }
    }

    /**
     * Close button in the drawer header.
     */
    @Override
    public void onCloseClicked() {
        mDrawer.closeDrawers();
    }

    // Menu items
    @Override
    public void onSurveysSelected() {
        // Already on the surveys screen, so this item only closes the drawer.
        mDrawer.closeDrawers();
    }

    /**
     * Dashboard and Profile open only with connectivity; otherwise the shared no-connectivity
     * dialog appears.
     */
    @Override
    public void onDashboardSelected() {
        mDrawer.closeDrawers();
        if (!app.hasConnectivity()) {
            app.showNoConnectivityDialog(context);
        } else {
            startActivity(new Intent(context, Dashboard_.class));
        }
    }

    @Override
    public void onProfileSelected() {
        mDrawer.closeDrawers();
        if (!app.hasConnectivity()) {
            app.showNoConnectivityDialog(context);
        } else {
            startActivity(new Intent(context, UserProfile_.class));
        }
    }

    /**
     * Shows the terms read-only through the application, unlike the Agree dialog shown after
     * login.
     */
    @Override
    public void onTermsSelected() {
        mDrawer.closeDrawers();
        app.showTermsAndConditions(context, getFragmentManager());
    }

    @Override
    public void onCheckConnectivitySelected() {
        mDrawer.closeDrawers();
        Utils.haveNetworkConnection(context);
    }

    @Override
    public void onPrivacyPolicySelected() {
        mDrawer.closeDrawers();
        Utils.getPrivacyPolicy(context);
    }

    /**
     * ExitLogic stops the call flow, drops the session and returns to the login screen; ma may be
     * null if onResume found no main activity.
     */
    @Override
    public void onLogoutSelected() {
        mDrawer.closeDrawers();
        ExitLogic.CloseAndExit(ma, context);
    }

    /**
     * Opens the help center limited to one article label.
     */
    @Override
    public void onHelpSelected() {
        mDrawer.closeDrawers();
        HelpCenterActivity.builder()
                .withLabelNames("i360 Call App Articles List")
                .show(context);
    }

    /**
     * Rebuilds the drawer each time; removeAllViews keeps a second call from adding the items
     * twice.
     */
    private void setupDrawer() {
        mDrawerView.removeAllViews();
        DrawerHeader drawerHeader = new DrawerHeader();
        drawerHeader.setdrawerHeaderCallBack(this);
        // The number picks the item; -1 is a spacer.
        DrawerMenuItem surveysItem = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_SURVEYS);
        surveysItem.setDrawerCallBack(this);
        DrawerMenuItem dashboardItem = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_DASHBOARD);
        dashboardItem.setDrawerCallBack(this);
        DrawerMenuItem profileItem = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_PROFILE);
        profileItem.setDrawerCallBack(this);
        DrawerMenuItem termsItem = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_TERMS);
        termsItem.setDrawerCallBack(this);
        DrawerMenuItem helpItem = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_HELP);
        helpItem.setDrawerCallBack(this);
        DrawerMenuItem connectivityItem = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_CHECKCONNECTIVITY);
        connectivityItem.setDrawerCallBack(this);
        DrawerMenuItem logoutItem = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_LOGOUT);
        logoutItem.setDrawerCallBack(this);
        DrawerMenuItem space = new DrawerMenuItem(getApplicationContext(), -1);

        // The order of addView calls is the on-screen order: header, surveys, dashboard, profile,
        // spacer, then terms when enabled, help, connectivity, logout.
        mDrawerView.addView(drawerHeader).addView(surveysItem).addView(dashboardItem).addView(profileItem).addView(space);
        if (preferences.showMenuPrefs().get())
            mDrawerView.addView(termsItem); // Only show if prefs are ON
        mDrawerView.addView(helpItem).addView(connectivityItem).addView(logoutItem);

        // The toggle only supplies the open callback; its own indicator is turned off below, since
        // the toolbar icon opens the drawer.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, mDrawer, mToolbar, R.string.open_drawer, R.string.common_google_play_services_enable_button) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Once opened, the drawer locks open, so the user can't swipe it shut; the menu
                // callbacks close it in code with closeDrawers.
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            }
        };
        mDrawer.addDrawerListener(drawerToggle);
        // Starts locked closed so a swipe can't open it.
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.syncState();
    }
}
