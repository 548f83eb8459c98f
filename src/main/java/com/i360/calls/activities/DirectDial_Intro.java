/*
 * Runs the first screen of a direct-dial survey call: it shows the survey prologue, asks the
 * server to switch the agent to self-dial, loads the household the agent must dial, and lets the
 * caller report that the number was dialed. Each onResume starts setSelfDial on a background
 * thread; a response level of 0 chains into getAgentStatus, whose success fills in the phone and
 * address and enables btnNumberDialed. Pressing that button runs numberDialed, and a level 0 reply
 * opens DirectDial_Connected_. Every failure reports on the UI thread through an alert. The three
 * requests share one restClient, so each one sets the root URL and Auth-Token header again before
 * calling. A side drawer rebuilt on each resume routes to surveys, dashboard, profile, help,
 * connectivity check and logout.
 */
package com.i360.calls.activities;

import android.annotation.SuppressLint;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.i360.calls.R;
import com.i360.calls.activities.menuactivities.Dashboard_;
import com.i360.calls.activities.menuactivities.UserProfile_;
import com.i360.calls.activities.surveylist.SurveyListActivity_;
import com.i360.calls.application.ExitLogic;
import com.i360.calls.application.PDApplication;
import com.i360.calls.application.PDPreferences_;
import com.i360.calls.application.Utils;
import com.i360.calls.application.mainactivity.MainActivity;
import com.i360.calls.data.PDRestClient;
import com.i360.calls.data.PDRestErrorHandler;
import com.i360.calls.events.EventDirectDialSignalR;
import com.i360.calls.events.PDEventBus;
import com.i360.calls.models.Household;
import com.i360.calls.models.SurveyFull;
import com.i360.calls.response.GenericResponse;
import com.i360.calls.response.GetAgentResponse;
import com.i360.calls.slidemenu.DrawerHeader;
import com.i360.calls.slidemenu.DrawerMenuItem;
import com.mindorks.placeholderview.PlaceHolderView;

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

import zendesk.support.guide.HelpCenterActivity;

@EActivity(R.layout.activity_directdial_intro_container)
public class DirectDial_Intro extends AppCompatActivity implements DrawerHeader.DrawerHeaderCallBack, DrawerMenuItem.DrawerCallBack {
    @App
    PDApplication app;
    @Bean
    PDEventBus bus;
    /**
     * Shared by all three server calls, so its root URL and header are whatever the last caller
     * set; each call resets both just before its request.
     */
    @RestService
    PDRestClient restClient;
    @Bean
    PDRestErrorHandler restClientErrorHandler;
    @ViewById
    Button btnDirectCancel, btnNumberDialed;
    @ViewById
    TextView tvDirectIntro, tvDirectAddress, tvDialValue, tvDialLabel;

    @ViewById
    ImageButton newMute, newSpeaker, newBreak, newAddVolunteer;
    @ViewById(R.id.tvPrivacyPolicy_Menu)
    TextView textViewPrivacyPolicy;
    @ViewById(R.id.toolbar)
    Toolbar mToolbar;
    @ViewById(R.id.drawer_layout)
    DrawerLayout mDrawer;
    @ViewById(R.id.drawerView)
    PlaceHolderView mDrawerView;
    /**
     * Set to this in onAfterInject; only the drawer header receives it, while the menu items get
     * this directly in setupDrawer.
     */
    DrawerHeader.DrawerHeaderCallBack mCallbackHeader;
    DrawerMenuItem.DrawerCallBack mCallbackItem;
    /**
     * Kept so the next setupDrawer call can remove the previous toggle before adding a new one;
     * setupDrawer runs on every onResume, and without this the listeners would pile up.
     */
    ActionBarDrawerToggle drawerToggle;
    @Pref
    PDPreferences_ preferences;

    /**
     * Assigned in afterViews, which AndroidAnnotations runs during onCreate, so it is set before
     * onResume and every later callback use it.
     */
    Context context;
    /**
     * Read once after injection and later used for the toolbar title in onResume.
     */
    private SurveyFull activeSurvey;
    private AudioManager audioManager;
    private String TAG = this.getClass().getSimpleName();
    /**
     * Holds the most recent alert from getAgentFailure or retryHouseAlertDialog, each of which
     * overwrites it, so onPause can dismiss a visible one.
     */
    AlertDialog dialog;
    GetAgentResponse gaResponse;
    /**
     * Cast in onResume from the application's main context; it is passed to ExitLogic and used in
     * onSurveysSelected to disconnect calls.
     */
    MainActivity ma;
    GenericResponse ndResponse, sdResponse;

    /**
     * Runs once after injection and before the views exist, so it may touch only injected beans
     * and the application, not views.
     */
    @AfterInject
    void onAfterInject() {
        bus.register(this);
        restClient.setRestErrorHandler(restClientErrorHandler);
        // Reset on entering this screen, so the caller buttons start out enabled.
        app.disableCallerButtons = false;
        mCallbackHeader = this;
        mCallbackItem = this;
        activeSurvey = app.getActiveSurvey();
    }

    @AfterViews
    void afterViews() {
        btnNumberDialed.setVisibility(View.VISIBLE);
        context = this;
        // Uses the survey from the application rather than the activeSurvey field, though both are
        // read from app.getActiveSurvey().
        tvDirectIntro.setText(app.getActiveSurvey().getPrologueText());
        EventDirectDialSignalR event = new EventDirectDialSignalR();
        // Announces the direct-dial screen to bus subscribers; the event carries no data set here.
        bus.post(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stays disabled until getAgentSuccess has a household, so a number cannot be reported as
        // dialed before one is shown.
        btnNumberDialed.setEnabled(false);
        ma = (MainActivity) app.getMainContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        bus.register(this);
        // Only the add-volunteer control is used here; the other three buttons and their labels
        // are hidden, and giving add-volunteer a weight of 100 lets it take the row's width.
        newSpeaker.setVisibility(View.GONE);
        newMute.setVisibility(View.GONE);
        newBreak.setVisibility(View.GONE);
        Utils.setLayoutWeight(newAddVolunteer, 100);
        TextView tv = findViewById(R.id.tvSpeaker);
        tv.setVisibility(View.GONE);
        tv = findViewById(R.id.tvMute);
        tv.setVisibility(View.GONE);
        tv = findViewById(R.id.tvBreak);
        tv.setVisibility(View.GONE);
        tv = findViewById(R.id.tvAddVolunteer);
        Utils.setLayoutWeight(tv, 100);

        // Starts the self-dial then get-agent chain on every resume, so returning to this screen
        // fetches the household again.
        setSelfDial();
        Utils.setToolbar(context, mToolbar, true, true, true, -1, activeSurvey.getName(), -1);
        mToolbar.findViewById(R.id.ivRightIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawer.openDrawer(Gravity.END);
            }
        });
        mToolbar.findViewById(R.id.ivLeftIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Rebuilt on each resume, because setupDrawer reads the showMenuPrefs preference that
        // decides whether Terms is listed.
        setupDrawer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        bus.unregister(this);
        // Dismissed here so an open alert does not outlive the paused activity's window.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @Click(R.id.btnDirectCancel)
    void clickedCancel() {
        ExitLogic.CloseAndSurvey(ma, context);
    }

    @Click(R.id.btnNumberDialed)
    void clickedNumDialed() {
        // The spinner is stopped here only on failure; numDialedSuccess starts the next screen
        // without stopping it.
        app.startProgress(context);
        numberDialed();
    }

    /**
     * Runs on a background thread. Level 0 means success, any other level passes the server's text
     * to numDialedFailure, and a null reply reports a fixed message.
     */
    @Background
    void numberDialed() {
        String authToken = app.getAuthToken();
        restClient.setRootUrl(app.getRedirectURL());
        restClient.setHeader("Auth-Token", authToken);
        ndResponse = restClient.numberDialed();

        if (ndResponse != null) {
            Log.d(TAG, "number dialed " + ndResponse.getResponseText() + " " + ndResponse.getResponseLevel());
            if (ndResponse.getResponseLevel() == 0) {
                numDialedSuccess();
            } else {
                numDialedFailure(ndResponse.getResponseText());
            }
        } else
            numDialedFailure("Response was null.");
    }

    /**
     * REUSE runs the method directly when already on the UI thread and posts it there otherwise.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void numDialedSuccess() {
        Intent i = new Intent(context, DirectDial_Connected_.class);
        startActivity(i);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void numDialedFailure(String message) {
        app.stopProgress();
        app.showAlertMessage(context, this.getResources().getString(R.string.alert_error_title), message);
    }

    /**
     * First step of the chain; level 0 queues getAgentStatus as a further background task,
     * anything else or null goes to selfDialFail.
     */
    @Background
    void setSelfDial() {
        String authToken = app.getAuthToken();
        restClient.setRootUrl(app.getRedirectURL());
        restClient.setHeader("Auth-Token", authToken);
        sdResponse = restClient.setSelfDial();

        if (sdResponse != null) {
            Log.d(TAG, "self dial " + sdResponse.getResponseText() + " " + sdResponse.getResponseLevel());
            if (sdResponse.getResponseLevel() == 0) {
                getAgentStatus();
            } else
                selfDialFail(sdResponse.getResponseText());
        } else
            selfDialFail("SelfDial response was null.");
    }

    /**
     * Leaves the activity open with btnNumberDialed still disabled from onResume, so the caller
     * can only cancel or use the drawer.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void selfDialFail(String message) {
        app.showAlertMessage(context, this.getResources().getString(R.string.alert_error_title), message);
        app.stopProgress();
    }

    /**
     * Same pattern as the other requests: a level 0 reply goes to getAgentSuccess, other levels
     * and null to getAgentFailure, which closes the screen.
     */
    @Background
    void getAgentStatus() {
        String authToken = app.getAuthToken();
        restClient.setRootUrl(app.getRedirectURL());
        restClient.setHeader("Auth-Token", authToken);
        gaResponse = restClient.getAgent();

        if (gaResponse != null) {
            Log.d(TAG, "get agent " + gaResponse.getResponseText() + " " + gaResponse.getResponseLevel());
            if (gaResponse.getResponseLevel() == 0) {
                getAgentSuccess(gaResponse);
            } else {
                getAgentFailure(gaResponse.getResponseText());
            }
        } else {
            getAgentFailure("AgentStatus response was null.");
        }
    }

    @SuppressLint("WrongConstant")
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void getAgentSuccess(GetAgentResponse response) {
        if (response.getAgent() != null) {
            if (response.getAgent().getHouseholdPD() != null) {
                Household h = response.getAgent().getHouseholdPD();
                // Stored in the application so later screens can read the active household.
                app.setActiveHousehold(h);
                tvDialValue.setText(h.getPhone());
                // Builds three lines, for example "1 Main St", "Apt 2" and "Springfield, IL".
                tvDirectAddress.setText(h.getAddressLine1() + "\n" + h.getAddressLine2() + "\n" + h.getCity() + ", " + h.getState());
                app.stopProgress();
                btnNumberDialed.setVisibility(View.VISIBLE);
                btnNumberDialed.setEnabled(true);
            } else {
                if (response.getAgent().getStatusText() != null
                        && response.getAgent().getStatusText().contains("too early or too late")) {
                    Intent intent = new Intent(context, DisconnectActivity_.class);
                    // Hands the status text to DisconnectActivity_ along with a dialog flag of
                    // true.
                    intent.putExtra("dialog", true);
                    intent.putExtra("statustext", response.getAgent().getStatusText());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    if (response.getAgent().getStatusText() != null)
                        retryHouseAlertDialog(response.getAgent().getStatusText());
                    else
                        retryHouseAlertDialog("There was a problem obtaining Household data, please try again.");
                }
                Log.d(TAG, "Trying get agent again.");
                // Hidden on both no-household paths, so the only way forward is the alert that was
                // just shown or the disconnect screen.
                btnNumberDialed.setVisibility(View.GONE);
            }
        } else {
            // No agent record at all gets the same fixed retry message as a missing household
            // without status text.
            retryHouseAlertDialog("There was a problem obtaining Household data, please try again.");
            Log.d(TAG, "Trying get agent again.");
            btnNumberDialed.setVisibility(View.GONE);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void getAgentFailure(String message) {
        app.stopProgress();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        builder.setTitle(this.getResources().getString(R.string.alert_error_title));
        builder.setMessage(message);
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ExitLogic.CloseAndSurvey(ma, context);
                        finish();
                    }
                }
        );
        dialog = builder.create();
        dialog.show();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void retryHouseAlertDialog(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        builder.setMessage(message);
        builder.setNeutralButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }
        );
        dialog = builder.create();
        dialog.show();
    }

    @Click(R.id.newAddVolunteer)
    void clickAddVolunteer() {
        Toast.makeText(context, this.getResources().getString(R.string.add_as_volunteer_alert), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCloseClicked() {
        mDrawer.closeDrawers();
    }

    @Override
    public void onSurveysSelected() {
        mDrawer.closeDrawers();
        app.setShowDisconnect(false);
        if (ma != null) {
            ma.phone.disconnectAll();
        }
        app.stopProgress();
        Intent i = new Intent(context, SurveyListActivity_.class);
        startActivity(i);
    }

    @Override
    public void onDashboardSelected() {
        mDrawer.closeDrawers();
        if (!app.hasConnectivity())
            app.showNoConnectivityDialog(context);
        else {
            Intent intent = new Intent(context, Dashboard_.class);
            startActivity(intent);
        }
    }

    @Override
    public void onProfileSelected() {
        mDrawer.closeDrawers();
        if (!app.hasConnectivity())
            app.showNoConnectivityDialog(context);
        else {
            Intent intent = new Intent(context, UserProfile_.class);
            startActivity(intent);
        }
    }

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

    @Click(R.id.tvPrivacyPolicy_Menu)
    void onPrivacyPolicyOptionSelected() {
        mDrawer.closeDrawers();
        Utils.getPrivacyPolicy(context);
    }

    @Override
    public void onLogoutSelected() {
        mDrawer.closeDrawers();
        ExitLogic.CloseAndExit(ma, context);
    }

    @Override
    public void onHelpSelected() {
        mDrawer.closeDrawers();
        HelpCenterActivity.builder()
                .withLabelNames("i360 Call App Articles List")
                .show(context);
    }

    /**
     * Clears the drawer first so the repeated calls from onResume do not duplicate entries. The
     * order is header, surveys, dashboard, profile, divider, optional terms, help, check
     * connectivity and logout; the divider is an item of type -1.
     */
    private void setupDrawer() {
        mDrawerView.removeAllViews();
        DrawerHeader header = new DrawerHeader();
        header.setdrawerHeaderCallBack(mCallbackHeader);

        DrawerMenuItem itemSurveys = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_SURVEYS);
        itemSurveys.setDrawerCallBack(this);

        DrawerMenuItem itemDashboard = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_DASHBOARD);
        itemDashboard.setDrawerCallBack(this);

        DrawerMenuItem itemProfile = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_PROFILE);
        itemProfile.setDrawerCallBack(this);

        DrawerMenuItem itemTerms = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_TERMS);
        itemTerms.setDrawerCallBack(this);

        DrawerMenuItem itemHelp = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_HELP);
        itemHelp.setDrawerCallBack(this);

        DrawerMenuItem itemCheckConnectivity = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_CHECKCONNECTIVITY);
        itemCheckConnectivity.setDrawerCallBack(this);

        DrawerMenuItem itemLogout = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_LOGOUT);
        itemLogout.setDrawerCallBack(this);

        new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_PRIVACY_POLICY).setDrawerCallBack(this);

        DrawerMenuItem itemDivider = new DrawerMenuItem(getApplicationContext(), -1);

        mDrawerView.addView(header)
                .addView(itemSurveys)
                .addView(itemDashboard)
                .addView(itemProfile)
                .addView(itemDivider);

        // Terms & Conditions is listed only when the showMenuPrefs preference is set.
        if (preferences.showMenuPrefs().get())
            mDrawerView.addView(itemTerms);

        mDrawerView.addView(itemHelp);
        mDrawerView.addView(itemCheckConnectivity)
                .addView(itemLogout);


        // The toggle is used for its listener hooks; once the drawer opens, it is locked open so a
        // swipe cannot close it, and the menu callbacks close it with closeDrawers.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, mToolbar, R.string.open_drawer, R.string.common_google_play_services_enable_button) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };

        if (drawerToggle != null)
            mDrawer.removeDrawerListener(drawerToggle);
        drawerToggle = actionBarDrawerToggle;
        mDrawer.addDrawerListener(actionBarDrawerToggle);
        // Starts locked closed, so a swipe cannot open the drawer and only ivRightIcon opens it,
        // through openDrawer(Gravity.END).
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // With the indicator off, the toolbar keeps the icons set by Utils.setToolbar instead of
        // the toggle's drawer icon.
        actionBarDrawerToggle.setDrawerIndicatorEnabled(false);

        actionBarDrawerToggle.syncState();
    }

    /**
     * The volume up and volume down keys adjust the voice-call stream rather than the default
     * stream, with no flags, so no volume UI is shown. Returning true consumes the key. Example:
     * level 4 becomes 3 on volume down.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            //  Lower volume
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            Log.d(TAG, "Current volume -> " + currentVolume);
            int newVolume = currentVolume - 1;
            Log.d(TAG, "New volume -> " + newVolume);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, newVolume, 0);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            //  Raise volume
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            Log.d(TAG, "Current volume -> " + currentVolume);
            int newVolume = currentVolume + 1;
            Log.d(TAG, "New volume -> " + newVolume);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, newVolume, 0);
            return true;
        }
        // All other keys, such as back, get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
