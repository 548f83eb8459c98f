/*
 * Shows the active survey's dial-in number and the agent's call pin so the agent can join the call
 * from the device phone. It also offers a break toggle, an add-volunteer notice, a slide-out menu
 * and volume keys that step the voice-call stream. After injection it caches the active survey and
 * registers on the event bus. Once views are bound it posts a direct-dial event, shows progress
 * and loads the agent on a background thread; the result comes back on the UI thread and either
 * fills in the number and passcode or shows an error that closes the screen. Each resume rebuilds
 * the toolbar, the button row and the drawer, and each pause unregisters from the bus.
 */
package com.i360.calls.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;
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
import com.i360.calls.response.GetAgentResponse;
import com.i360.calls.slidemenu.DrawerHeader;
import com.i360.calls.slidemenu.DrawerMenuItem;
import com.mindorks.placeholderview.PlaceHolderView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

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

/**
 * The subclass named with a trailing underscore sets this layout, binds the view fields, fills the
 * application, REST client, error handler, bus and preferences fields, and runs the annotated
 * hooks and threading, so that subclass is the activity to start.
 */
@EActivity(R.layout.activity_usephone_intro_container)
public class UsePhone_Intro extends AppCompatActivity
        implements DrawerHeader.DrawerHeaderCallBack, DrawerMenuItem.DrawerCallBack {

    private String TAG = this.getClass().getSimpleName();

    /**
     * The application's main context, cast to MainActivity on each resume; the survey-list item
     * checks it for null before it hangs up that activity's phone.
     */
    MainActivity ma;
    /**
     * Local copy of the application's wait toggle, re-read on each resume so a break set elsewhere
     * shows here too.
     */
    private boolean breakToggle;

    @ViewById
    Button btnDialInValue;
    @ViewById
    TextView tvPasscodeValue;
    @ViewById
    TextView tvDialInInstructions;
    @ViewById
    ImageButton newMute;
    @ViewById
    ImageButton newBreak;
    @ViewById
    ImageButton newSpeaker;
    @ViewById
    ImageButton newAddVolunteer;
    @ViewById
    ScrollView svTopContainer_usePhoneIntro;

    @App
    PDApplication app;
    @RestService
    PDRestClient restClient;

    @Bean
    PDRestErrorHandler restClientErrorHandler;
    @Bean
    PDEventBus bus;

    @Pref
    PDPreferences_ preferences;

    /**
     * Written by getAgent on the background thread and then handed to getAgentSuccess.
     */
    GetAgentResponse gaResponse;

    @ViewById(R.id.drawerView)
    PlaceHolderView mDrawerView;
    @ViewById(R.id.drawer_layout)
    DrawerLayout mDrawer;
    @ViewById(R.id.toolbar)
    Toolbar mToolbar;
    @ViewById(R.id.tvPrivacyPolicy_Menu)
    TextView textViewPrivacyPolicy;

    /**
     * Read once at injection and used for the toolbar title; the dial-in number is read from the
     * application again each time it is needed.
     */
    private SurveyFull activeSurvey;

    /**
     * Both callbacks are this activity, set in onAfterInject; only the header callback is passed
     * through these fields.
     */
    DrawerHeader.DrawerHeaderCallBack mCallbackHeader;
    DrawerMenuItem.DrawerCallBack mCallbackItem;

    Context context;
    PackageManager pm;
    private AudioManager audioManager;

    /**
     * Null until the agent has loaded, then the call pin followed by "#", e.g. pin 4321 gives
     * "4321#".
     */
    String passCode;
    /** The drawer toggle of the last resume, removed when the next one replaces it. */
    ActionBarDrawerToggle drawerToggle;

    /**
     * The subclass runs this before super.onCreate, so no view is bound yet and only non-view
     * state is prepared here.
     */
    @AfterInject
    void onAfterInject() {
        Log.d(TAG, "after inject");
        context = this;
        bus.register(this);
        // Installed before any request, so failures in getAgent go through this handler.
        restClient.setRestErrorHandler(restClientErrorHandler);
        mCallbackHeader = this;
        mCallbackItem = this;

        activeSurvey = app.getActiveSurvey();
    }

    @AfterViews
    void afterViews() {

        // Kept for the telephony check on tap and for hanging up on logout.
        pm = context.getPackageManager();
        bus.post(new EventDirectDialSignalR());

        // The progress shown here is stopped by getAgentSuccess or getAgentFail, whichever the
        // request ends in.
        app.startProgress(context);
        getAgent();
    }

    /**
     * Runs on every return to the screen, so the bus registration, the main activity reference,
     * the layout tweaks, the toolbar and the drawer are all redone here.
     */
    @Override
    public void onResume() {
        super.onResume();
        bus.register(this);
        app.handleMainActivityRegister();
        ma = (MainActivity) app.getMainContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Speaker and mute are hidden with their labels, and the two remaining buttons and labels
        // each get weight 50 so they share the row equally.
        newSpeaker.setVisibility(View.GONE);
        newMute.setVisibility(View.GONE);

        Utils.setLayoutWeight(newBreak, 50);
        Utils.setLayoutWeight(newAddVolunteer, 50);

        TextView tvSpeaker = findViewById(R.id.tvSpeaker);
        tvSpeaker.setVisibility(View.GONE);

        TextView tvMute = findViewById(R.id.tvMute);
        tvMute.setVisibility(View.GONE);

        TextView tvAddVolunteer = findViewById(R.id.tvAddVolunteer);

        TextView tvBreak = findViewById(R.id.tvBreak);

        Utils.setLayoutWeight(tvBreak, 50);
        Utils.setLayoutWeight(tvAddVolunteer, 50);


        breakToggle = app.getWaitToggle();
        if (breakToggle) {
            newBreak.setImageResource(R.drawable.ios_break_on);
        } else {
            newBreak.setImageResource(R.drawable.ios_break_off);
        }

        // The toolbar takes the survey name as its title; its right icon opens the drawer from the
        // end side and its left icon acts as back.
        Utils.setToolbar(context, mToolbar, true, true, true,
                -1, activeSurvey.getName(), -1);


        mToolbar.findViewById(R.id.ivRightIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawer.openDrawer(Gravity.END);
            }
        });
        mToolbar.findViewById(R.id.ivLeftIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Rebuilt on each resume so a change to the menu preference shows without restarting the
        // screen.
        setupDrawer();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so events are delivered only while the screen is
        // in front.
        bus.unregister(this);
    }



    ////////////////////// CLICK LISTENERS //////////////////////

    @Click(R.id.btnCancel)
    void clickCancel() {

        ExitLogic.CloseAndSurvey(ma, context);

    }

    @Click(R.id.newBreak)
    void clickBreak() {

        // Flips the break state, swaps the icon and stores the new value in the application so
        // later resumes restore it.
        breakToggle = !breakToggle;
        if (breakToggle)
            newBreak.setImageResource(R.drawable.ios_break_on);
        else
            newBreak.setImageResource(R.drawable.ios_break_off);

        app.setWaitToggle(breakToggle);

    }

    @Click(R.id.newAddVolunteer)
    void clickAddVolunteer() {
        Toast.makeText(context, getResources().getString(R.string.add_as_volunteer_alert), Toast.LENGTH_SHORT).show();
    }

    @Click(R.id.btnDialInValue)
    void clickPhoneNumber() {
        // Read fresh from the application, not from the cached survey.
        String callNumber = app.getActiveSurvey().getDialInNumber();

        // Strips dashes, plus signs and brackets, e.g. "+1(234)567-8900" becomes "12345678900".
        String dialNumber = callNumber.replace("-", "")
                .replace("+", "")
                .replace("(", "")
                .replace(")", "");

        // The passcode, once the agent has given it, is dialled after a pause following the number
        if (passCode != null) dialNumber = (dialNumber + "," + passCode);

        String encodeNumber = "";
        Uri call;
        try {

            // Percent-encodes the dial string so the comma and "#" are not read as URI syntax,
            // e.g. "12345678900,4321#" becomes "12345678900%2C4321%23".
            encodeNumber = URLEncoder.encode(dialNumber, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        call = Uri.parse("tel:" + encodeNumber);

        // On a device without telephony no call is attempted; the progress is stopped and an error
        // dialog is shown.
        if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            // ACTION_CALL places the call at once, without the dialer's confirmation, which is why
            // the CALL_PHONE permission is checked before starting it.
            Intent intent = new Intent(Intent.ACTION_CALL, call);

            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // Without the call permission nothing is dialled
                return;
            }

            startActivity(intent);
        } else {
            app.stopProgress();
            app.showAlertMessage(context, getResources().getString(R.string.alert_error_title), "Your device does not have telephony features available.");
        }

    }

    //////////////////////////////////////////////////////////////////

    @Background
    void getAgent() {
        // Runs on a background thread through the subclass; the root URL and the auth header are
        // set on the shared client before each request.
        String authToken = app.getAuthToken();
        restClient.setRootUrl(app.getRedirectURL());
        restClient.setHeader("Auth-Token", authToken);
        gaResponse = restClient.getAgent();
        if (gaResponse != null) {
            // Response level 0 counts as success; any other level passes the server's response
            // text to the error dialog.
            if (gaResponse.getResponseLevel() == 0) {
                getAgentSuccess(gaResponse);

            } else {
                getAgentFail(gaResponse.getResponseText());
            }
        } else {
            getAgentFail("Response was null.");
        }
    }


    /**
     * REUSE runs the body at once when called on the main thread and otherwise posts it there, so
     * view updates are always made on the UI thread.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void getAgentSuccess(GetAgentResponse gaResponse) {

        Log.d(TAG, "agent, dialinintro " + new Gson().toJson(gaResponse.getAgent()));

        if (gaResponse.getAgent() != null) {
            // The household, when present, becomes the application's active household; a missing
            // household does not stop the number and pin from showing.
            if (gaResponse.getAgent().getHouseholdPD() != null) {
                Household h = gaResponse.getAgent().getHouseholdPD();
                app.setActiveHousehold(h);
                Log.d(TAG, "UsePhone intro >> got house and set active");

            }

            // The number is shown as the survey gives it; the characters are stripped only when it
            // is tapped.
            btnDialInValue.setText(app.getActiveSurvey().getDialInNumber());
            tvPasscodeValue.setText(gaResponse.getAgent().getCallPin() + "#");
            // Setting the passcode here is what makes a later tap append it to the dialled number.
            passCode = gaResponse.getAgent().getCallPin() + "#";
            app.stopProgress();
        } else {
            app.stopProgress();
            Toast.makeText(context, "There was a problem obtaining the Household data.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops progress and shows the message in a dialog; its Ok button dismisses it and finishes
     * the activity, because the screen has nothing to show without an agent.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void getAgentFail(String responseText) {
        app.stopProgress();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        alertDialogBuilder.setTitle(getResources().getString(R.string.alert_error_title));
        alertDialogBuilder.setMessage(responseText);
        alertDialogBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                UsePhone_Intro.this.finish();
            }


        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    ///////////////////////////////////////////////////////////////////////////////////////

    ////////////////// slide menu  /////////////////
    @Override
    public void onCloseClicked() {
        mDrawer.closeDrawers();
    }

    /**
     * Hides the disconnect option, hangs up every connection of the main activity's phone when
     * that activity is known, then opens the survey list.
     */
    @Override
    public void onSurveysSelected() {
        mDrawer.closeDrawers();
        app.setShowDisconnect(false);

        if (ma != null) {
            ma.phone.disconnectAll();
        }

        app.stopProgress();

        Intent intent = new Intent(context, SurveyListActivity_.class);
        startActivity(intent);
    }

    @Override
    public void onDashboardSelected() {

        mDrawer.closeDrawers();

        // Dashboard and profile open only when the application reports connectivity; otherwise its
        // no-connectivity dialog is shown.
        if (!app.hasConnectivity()) {
            app.showNoConnectivityDialog(context);
        } else {
            Intent intent = new Intent(context, Dashboard_.class);
            startActivity(intent);
        }
    }

    @Override
    public void onProfileSelected() {
        mDrawer.closeDrawers();

        if (!app.hasConnectivity()) {
            app.showNoConnectivityDialog(context);
        } else {
            Intent profileIntent = new Intent(context, UserProfile_.class);
            startActivity(profileIntent);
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

    /**
     * Bound to the privacy-policy text in the menu layout, separate from the drawer item, and does
     * the same thing.
     */
    @Click(R.id.tvPrivacyPolicy_Menu)
    void onPrivacyPolicyOptionSelected(){
        mDrawer.closeDrawers();
        Utils.getPrivacyPolicy(context);
    }

    @Override
    public void onLogoutSelected() {
        // Any device call is hung up before the exit logic closes the app.
        mDrawer.closeDrawers();
        ExitLogic.hangupDevicePhoneCall(context, pm);
        ExitLogic.CloseAndExit(ma, context);

    }

    @Override
    public void onHelpSelected() {
        mDrawer.closeDrawers();
        HelpCenterActivity.builder()
                .withLabelNames("i360 Call App Articles List")
                .show(context);
    }

    ///////////////////// drawer ///////////////////////

    private void setupDrawer() {

        // Clears the previous items first, since this runs on every resume and would otherwise add
        // the items again.
        mDrawerView.removeAllViews();
        DrawerHeader drawerHeader = new DrawerHeader();
        drawerHeader.setdrawerHeaderCallBack(mCallbackHeader);

        DrawerMenuItem drawerMenuItemSurveys = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_SURVEYS);
        drawerMenuItemSurveys.setDrawerCallBack(this);
        DrawerMenuItem drawerMenuItemDashboard = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_DASHBOARD);
        drawerMenuItemDashboard.setDrawerCallBack(this);
        DrawerMenuItem drawerMenuItemProfile = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_PROFILE);
        drawerMenuItemProfile.setDrawerCallBack(this);
        DrawerMenuItem drawerMenuItemTerms = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_TERMS);
        drawerMenuItemTerms.setDrawerCallBack(this);
        DrawerMenuItem drawerMenuItemHelp = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_HELP);
        drawerMenuItemHelp.setDrawerCallBack(this);
        DrawerMenuItem drawerMenuItemCheckConnectivity = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_CHECKCONNECTIVITY);
        drawerMenuItemCheckConnectivity.setDrawerCallBack(this);
        DrawerMenuItem drawerMenuItemLogout = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_LOGOUT);
        drawerMenuItemLogout.setDrawerCallBack(this);
        DrawerMenuItem drawerMenuItemPrivacyPolicy = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_PRIVACY_POLICY);
        drawerMenuItemPrivacyPolicy.setDrawerCallBack(this);
        // Type -1 is the separator; it gets no callback and only divides the groups.
        DrawerMenuItem drawerMenuItemSeparator = new DrawerMenuItem(getApplicationContext(), -1);


        mDrawerView.addView(drawerHeader)
                .addView(drawerMenuItemSurveys)
                .addView(drawerMenuItemDashboard)
                .addView(drawerMenuItemProfile)
                .addView(drawerMenuItemSeparator);

        // The terms item is shown only when the showMenuPrefs preference is set. The order of
        // the addView calls is the order of the menu.
        if (preferences.showMenuPrefs().get()) {
            mDrawerView.addView(drawerMenuItemTerms);
        }

        mDrawerView.addView(drawerMenuItemHelp)
                .addView(drawerMenuItemCheckConnectivity)
                .addView(drawerMenuItemLogout);

        // When opened, the drawer is locked open so a swipe cannot close it, and it is closed
        // through the menu callbacks instead.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, mToolbar, R.string.open_drawer, R.string.common_google_play_services_enable_button) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };
        // Drops the toggle from the previous resume so drawer listeners do not pile up.
        if (drawerToggle != null) mDrawer.removeDrawerListener(drawerToggle);
        drawerToggle = actionBarDrawerToggle;
        mDrawer.addDrawerListener(actionBarDrawerToggle);
        // Locked closed at first, so a swipe cannot open the drawer; only the toolbar's right icon
        // opens it.
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The hamburger indicator is turned off so the toolbar keeps its own icons.
        actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
        actionBarDrawerToggle.syncState();
    }


    ////////////////// volume buttons  ////////////////


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // Both volume keys change the voice-call stream by one step and consume the event, e.g.
        // level 5 becomes 4 on volume down; flags 0 show no system volume panel.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            int streamType = AudioManager.STREAM_VOICE_CALL;
            int currentVolume = audioManager.getStreamVolume(streamType);
            Log.d(TAG, "Current volume -> " + currentVolume);

            int newVolume = currentVolume - 1;
            Log.d(TAG, "New volume -> " + newVolume);

            audioManager.setStreamVolume(
                    streamType, // Stream type
                    newVolume, // Index
                    0 // Flags
            );
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            int streamType = AudioManager.STREAM_VOICE_CALL;

            int currentVolume = audioManager.getStreamVolume(streamType);
            Log.d(TAG, "Current volume -> " + currentVolume);

            int newVolume = currentVolume + 1;
            Log.d(TAG, "New volume -> " + newVolume);

            audioManager.setStreamVolume(
                    streamType, // Stream type
                    newVolume, // Index
                    0 // Flags
            );
            return true;
        }

        // Every other key keeps its default handling.
        return super.onKeyDown(keyCode, event);
    }

}
