/*
 * Screen shown before a mobile call: it shows the active household's phone number and address,
 * asks the server to dial that household, and controls mute, speaker and voice-call volume on the
 * shared phone object. Each resume registers on the event bus, puts the UI back in its ready state
 * with a progress indicator, restores mute and speaker state from the application, attaches this
 * screen as the phone's connection listener, rebuilds the side drawer and starts a background
 * request for dedicated web dialing. An EventMobileCallReady event enables the Call button and
 * fills in the household details, and Call then starts the dial request. Both network requests run
 * on background threads and report back through UI-thread methods that stop the progress indicator
 * and show errors. When the phone connection fails or disconnects, the screen finishes.
 */
package com.i360.calls.activities.mobilecalls;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.google.gson.Gson;
import com.i360.calls.R;
import com.i360.calls.activities.menuactivities.Dashboard_;
import com.i360.calls.activities.menuactivities.UserProfile_;
import com.i360.calls.activities.surveylist.SurveyListActivity_;
import com.i360.calls.application.ExitLogic;
import com.i360.calls.application.PDApplication;
import com.i360.calls.application.PDPreferences_;
import com.i360.calls.application.PDSingleton;
import com.i360.calls.application.Utils;
import com.i360.calls.application.mainactivity.MainActivity;
import com.i360.calls.data.PDRestClient;
import com.i360.calls.data.PDRestErrorHandler;
import com.i360.calls.events.EventMobileCallReady;
import com.i360.calls.events.EventSurveyPreview;
import com.i360.calls.events.PDEventBus;
import com.i360.calls.models.Household;
import com.i360.calls.models.MyPhone;
import com.i360.calls.models.SurveyFull;
import com.i360.calls.response.GenericResponse;
import com.i360.calls.slidemenu.DrawerHeader;
import com.i360.calls.slidemenu.DrawerMenuItem;
import com.mindorks.placeholderview.PlaceHolderView;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterInject;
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

import zendesk.support.guide.HelpCenterActivity;

/**
 * AndroidAnnotations builds a subclass from these annotations that binds the layout, views, click
 * handlers and injected beans. The other screens in this code are opened through such
 * underscore-suffixed subclasses.
 */
@EActivity(R.layout.activity_mobile_call_intro_container)
public class MobileCallIntro
        extends AppCompatActivity
        implements DrawerHeader.DrawerHeaderCallBack,
                    DrawerMenuItem.DrawerCallBack,
                    MyPhone.BasicConnectionListener {

    @App PDApplication app;
    /**
     * Taken from the application at inject time. It may still be null, in which case onResume
     * tries the application again and then the stored JSON.
     */
    SurveyFull activeSurvey;
    /**
     * Looked up again on every resume and may be null. Each use of its phone is guarded by a null
     * check.
     */
    MainActivity ma;
    private Context context;
    private String TAG = getClass().getSimpleName();
    String PREFS = "PDPrefs";
    /**
     * Local copy of the application-wide flag. Each click writes it back to the application, so
     * the state carries over to the next resume.
     */
    boolean muteToggle;
    boolean speakerToggle;
    private AudioManager audioManager;
    MyPhone phone;
    /**
     * Set to null before each request, so a result from an earlier request is never read as the
     * current one.
     */
    private GenericResponse dialDedicatedNumberResponse;
    GenericResponse setDedicatedWebResponse;
    SharedPreferences mPrefs;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Gson gson;
    /**
     * Stays null until onCallReady runs. After that it supplies the number that
     * dialDedicatedFailure puts back on the Call button.
     */
    Household mHouse;
    ActionBarDrawerToggle mDrawerToggle;
    @ViewById(R.id.drawer_layout)
    DrawerLayout mDrawer;
    @ViewById(R.id.drawerView)
    PlaceHolderView mDrawerView;
    DrawerHeader.DrawerHeaderCallBack mCallbackHeader;
    DrawerMenuItem.DrawerCallBack mCallbackItem;
    @ViewById(R.id.toolbar)
    Toolbar mToolbar;
    @RestService
    PDRestClient restClient;
    @Bean
    PDRestErrorHandler restClientErrorHandler;
    @Pref
    PDPreferences_ preferences;
    @Bean
    PDEventBus bus;
    @ViewById
    TextView tvStatus;
    @ViewById
    ImageButton newMute;
    @ViewById
    ImageButton newBreak;
    @ViewById
    ImageButton newSpeaker;
    @ViewById
    ImageButton newAddVolunteer;
    @ViewById
    Button btnDialNumber;
    @ViewById
    Button btnPreviewQuestions;
    @ViewById
    TextView tvPhoneNumber;
    @ViewById
    TextView tvAddressInfo;
    @ViewById(R.id.tvPrivacyPolicy_Menu)
    TextView textViewPrivacyPolicy;

    /**
     * Runs once after the beans and preferences are injected, before onResume. The REST error
     * handler is set here so it is in place before either request runs.
     */
    @AfterInject
    void onAfterInject() {
        context = this;
        gson = new Gson();
        bus.register(this);
        restClient.setRestErrorHandler(restClientErrorHandler);
        // mPrefs and prefs open the same "PDPrefs" file.
        mPrefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs = getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        editor = prefs.edit();
        mCallbackHeader = this;
        mCallbackItem = this;
        activeSurvey = app.getActiveSurvey();
    }

    @Override
    protected void onResume() {

        super.onResume();
        bus.register(this);

        app.handleMainActivityRegister();

        ma = (MainActivity) app.getMainContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // While the application blocks taking calls, the Call button is disabled and dimmed to 30%
        // alpha. Only onCallReady enables it again.
        if (app.isDisableTakeCall()) {
            btnDialNumber.setEnabled(false);
            app.startProgress(context);
            btnDialNumber.setAlpha(.3f);
        }

        // Resets to the ready text. clickDialNumber compares the status against the dialing
        // string, so this reset also lets Call dial again.
        tvStatus.setText(getString(R.string.dial));
        btnDialNumber.setText(getString(R.string.call));

        // The indicator stays up until onCallReady or one of the request result methods stops it.
        app.startProgress(context);

        newMute.setVisibility(ImageButton.VISIBLE);
        newBreak.setVisibility(ImageButton.GONE);
        newSpeaker.setVisibility(ImageButton.VISIBLE);
        newAddVolunteer.setVisibility(ImageButton.VISIBLE);

        // The break control is hidden, so the three visible buttons and their labels share the row
        // equally at weight 33 each.
        Utils.setLayoutWeight(newMute, 33);
        Utils.setLayoutWeight(newSpeaker, 33);
        Utils.setLayoutWeight(newAddVolunteer, 33);

        TextView tvMute = findViewById(R.id.tvMute);
        tvMute.setVisibility(TextView.VISIBLE);

        TextView tvBreak = findViewById(R.id.tvBreak);
        tvBreak.setVisibility(TextView.GONE);

        TextView tvSpeaker = findViewById(R.id.tvSpeaker);
        tvSpeaker.setVisibility(TextView.VISIBLE);

        TextView tvAddVolunteer = findViewById(R.id.tvAddVolunteer);
        tvAddVolunteer.setVisibility(TextView.VISIBLE);

        newAddVolunteer.setImageResource(R.drawable.ios_volunteer_off);

        Utils.setLayoutWeight(tvMute, 33);
        Utils.setLayoutWeight(tvSpeaker, 33);
        Utils.setLayoutWeight(tvAddVolunteer, 33);

        speakerToggle = app.getSpeakerToggle();
        muteToggle = app.getMuteToggle();

        if (muteToggle) {
            newMute.setImageResource(R.drawable.ios_mute_on);
        }
        else {
            newMute.setImageResource(R.drawable.ios_mute_off);
        }

        if(speakerToggle){
            newSpeaker.setImageResource(R.drawable.ios_speaker_on);
        }
        else {
            newSpeaker.setImageResource(R.drawable.ios_speaker_off);
        }

        // The phone is created once through MyPhone.getInstance and kept in the singleton. Later
        // resumes reuse that same object.
        if(PDSingleton.getInstance().getPhone(context) == null){
            PDSingleton.getInstance().setPhone(MyPhone.getInstance(getApplicationContext()));
        }

        phone = PDSingleton.getInstance().getPhone(context);

        if(phone != null){
            // Only the second listener slot gets this activity, so the connection callbacks
            // further down receive events. The saved speaker and mute state is then applied to the
            // live call.
            phone.setListeners(null, this, null, null);
            phone.setSpeakerEnabled(speakerToggle);
            phone.setCallMuted(muteToggle);
        }

        if(activeSurvey == null){
            if(app.getActiveSurvey() != null){
                activeSurvey = app.getActiveSurvey();
            }
            else {
                // Last fallback: the survey is deserialized from the JSON stored under "surveyInfoSuccessObject".
                activeSurvey = new Gson().fromJson(mPrefs.getString("surveyInfoSuccessObject", ""), SurveyFull.class);
            }
        }

        // The title is the survey name, or an empty string when no survey was found at any of the
        // three sources.
        Utils.setToolbar(context,
                mToolbar,
                false,
                true,
                false,
                -10,
                activeSurvey != null ? activeSurvey.getName() : "",
                -1);

        // The drawer is locked closed in setupDrawer, so tapping this icon is the only way to open
        // it from the end edge.
        mToolbar.findViewById(R.id.ivRightIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawer.openDrawer(Gravity.END);
            }
        });

        mToolbar.findViewById(R.id.tvMenuTextTwo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every call on the main activity's phone is disconnected before leaving for the
                // survey. Disconnecting is skipped when no main activity was found.
                if(ma != null) {
                    ma.phone.disconnectAll();
                }
                ExitLogic.CloseAndSurvey(ma, context);
            }
        });

        // Runs on every resume. setupDrawer clears the old items first, so items don't pile up.
        setupDrawer();

        setDedicatedWebDial();

        // Shown again because clickDialNumber hides it while dialing.
        btnPreviewQuestions.setVisibility(View.VISIBLE);
    }

    /**
     * Unregistering means bus events such as EventMobileCallReady don't reach a paused screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    /**
     * Clears the block on taking calls before posting the preview event. The preview itself is
     * handled by whoever subscribes to that event.
     */
    @Click(R.id.btnPreviewQuestions)
    void previewQuestions() {

        app.setDisableTakeCall(false);

        bus.post(new EventSurveyPreview());
    }

    /**
     * Bus subscriber. It re-enables and fully restores the Call button, stops the progress
     * indicator and clears the block on taking calls.
     */
    @Subscribe
    public void onCallReady(EventMobileCallReady eventMobileCallReady) {
        btnDialNumber.setEnabled(true);

        app.stopProgress();
        btnDialNumber.setAlpha(1f);

        app.setDisableTakeCall(false);

        mHouse = app.getActiveHousehold();

        if (mHouse != null) {
            // While dialing, the button shows the dialing string rather than text containing
            // "Call", so the number is only added in the ready state; for example "Call" becomes
            // "Call " followed by the household phone.
            if (btnDialNumber.getText().toString().contains("Call")) {
                btnDialNumber.setText("Call " + mHouse.getPhone());
            }
            else {
                Log.d(TAG, "In dialing state, don't change button text");
            }

            // Four parts: two address lines on separate lines, then city and state joined by a
            // comma on a third line.
            tvAddressInfo.setText(mHouse.getAddressLine1() + "\n"
                + mHouse.getAddressLine2() + "\n"
                + mHouse.getCity() + ", "
                + mHouse.getState());

            tvPhoneNumber.setText(mHouse.getPhone());
        }
    }

    @Click(R.id.btnDialNumber)
    void clickDialNumber() {
        // The case-insensitive comparison with the dialing string ignores repeat taps. Only one
        // request is sent until dialDedicatedFailure or onResume resets the status.
        if (!tvStatus.getText().toString().equalsIgnoreCase(getString(R.string.dialing))) {
            tvStatus.setText(getString(R.string.dialing));
            btnDialNumber.setText(getString(R.string.dialing));

            btnPreviewQuestions.setVisibility(View.INVISIBLE);

            dialDedicatedNumber();
        }
    }

    /**
     * Runs on a background thread. Root URL and auth header are set on the shared REST client
     * before each request because setDedicatedWebDial uses the same client. A reply counts as
     * success only when its text contains "Suc"; any other text is passed to the failure path
     * unchanged.
     */
    @Background
    void dialDedicatedNumber(){

        dialDedicatedNumberResponse = null;

        String token = app.getAuthToken();

        try {
            restClient.setRootUrl(app.getRedirectURL());
            restClient.setHeader("Auth-Token", token);
            dialDedicatedNumberResponse = restClient.dialDedicatedNumber();
        }
        catch (RestClientException e) {
            Log.d(TAG, "Set Dedicated Exception: " + e.getMessage());
        }

        if (dialDedicatedNumberResponse != null) {

            if (dialDedicatedNumberResponse.getResponseText().contains("Suc")) {
                dialDedicatedSuccess();
            }
            else {
                dialDedicatedFailure(dialDedicatedNumberResponse.getResponseText());
            }
        }
        else {
            dialDedicatedFailure("Response was null.");
        }
    }

    /**
     * REUSE runs the method directly when the caller is already on the UI thread, and posts it
     * there otherwise. On success nothing changes, so the screen stays in its dialing state.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void dialDedicatedSuccess(){

    }

    /**
     * Shows the error in an alert after stopping the progress indicator. mHouse may still be null,
     * in which case the button gets the plain call text.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void dialDedicatedFailure(String error){
        app.stopProgress();
        // Back to the ready state, so Call can dial again.
        tvStatus.setText(getString(R.string.dial));
        btnDialNumber.setText(mHouse != null ? "Call " + mHouse.getPhone() : getString(R.string.call));
        app.showAlertMessage(context, getResources().getString(R.string.alert_error_title), error);
    }

    @Click(R.id.newMute)
    void clickMute() {
        // The phone is updated first, then the icon, then the application flag, so the next resume
        // restores the same state.
        boolean isMuted = !muteToggle;

        phone.setCallMuted(isMuted);

        muteToggle = isMuted;

        if (muteToggle) {
            newMute.setImageResource(R.drawable.ios_mute_on);
        }
        else {
            newMute.setImageResource(R.drawable.ios_mute_off);
        }

        app.setMuteToggle(muteToggle);
    }

    @Click(R.id.newSpeaker)
    void clickSpeaker() {
        // Same order as clickMute: phone first, then icon, then the application flag.
        boolean isSpeaker = !speakerToggle;

        phone.setSpeakerEnabled(isSpeaker);

        speakerToggle = isSpeaker;

        if (speakerToggle) {
            newSpeaker.setImageResource(R.drawable.ios_speaker_on);
        }
        else {
            newSpeaker.setImageResource(R.drawable.ios_speaker_off);
        }

        app.setSpeakerToggle(speakerToggle);
    }

    @Click(R.id.newAddVolunteer)
    void clickAddVolunteer() {
        // Only shows a short message; no request is sent.
        Toast.makeText(context, getResources().getString(R.string.add_as_volunteer_alert), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCloseClicked() {
        mDrawer.closeDrawers();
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

    /**
     * Clears the disconnect flag, hangs up every call on the main activity's phone when there is
     * one, and stops progress before opening the survey list. This screen is not finished here.
     */
    @Override
    public void onSurveysSelected() {
        mDrawer.closeDrawers();
        app.setShowDisconnect(false);

        if(ma != null) {
            ma.phone.disconnectAll();
        }

        app.stopProgress();

        Intent goToSurveyList = new Intent(context,  SurveyListActivity_.class);
        startActivity(goToSurveyList);
    }

    @Override
    public void onDashboardSelected() {
        mDrawer.closeDrawers();

        // Without connectivity only a dialog is shown and the screen stays where it is.
        if(!app.hasConnectivity()){
            app.showNoConnectivityDialog(context);
        }
        else{
            Intent goToDashboard = new Intent(context,  Dashboard_.class);
            startActivity(goToDashboard);
        }
    }

    @Override
    public void onProfileSelected() {
        mDrawer.closeDrawers();

        if(!app.hasConnectivity()){
            app.showNoConnectivityDialog(context);
        }
        else{
            Intent goToProfile = new Intent(context,  UserProfile_.class);
            startActivity(goToProfile);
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
    public void onLogoutSelected() {
        mDrawer.closeDrawers();
        // ma may be null here; ExitLogic receives it as is.
        ExitLogic.CloseAndExit(ma, context);
    }

    @Override
    public void onHelpSelected() {
        mDrawer.closeDrawers();
        // The help center list is filtered by this label name.
        HelpCenterActivity.builder()
                .withLabelNames("i360 Call App Articles List")
                .show(context);
    }


    /**
     * Drawer order: header, Surveys, Dashboard, Profile, a spacer item with type -1 and no
     * callback, Terms only when showMenuPrefs is true, then Help, Check Connectivity and Logout.
     */
    private void setupDrawer(){

        mDrawerView.removeAllViews();

        DrawerHeader drawerHeader = new DrawerHeader();
        drawerHeader.setdrawerHeaderCallBack(mCallbackHeader);

        DrawerMenuItem drawerMenuItemSurveys = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_SURVEYS);
        drawerMenuItemSurveys.setDrawerCallBack(this);

        DrawerMenuItem drawerMenuItemDashboard = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_DASHBOARD);
        drawerMenuItemDashboard.setDrawerCallBack(this);

        DrawerMenuItem drawerMenuItemProfile = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_PROFILE);
        drawerMenuItemProfile.setDrawerCallBack(this);

        DrawerMenuItem drawerMenuItemHelp = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_HELP);
        drawerMenuItemHelp.setDrawerCallBack(this);

        DrawerMenuItem drawerMenuItemTerms = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_TERMS);
        drawerMenuItemTerms.setDrawerCallBack(this);

        DrawerMenuItem drawerMenuItemCheckConnectivity = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_CHECKCONNECTIVITY);
        drawerMenuItemCheckConnectivity.setDrawerCallBack(this);

        DrawerMenuItem drawerMenuItemLogout = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_LOGOUT);
        drawerMenuItemLogout.setDrawerCallBack(this);

        DrawerMenuItem drawerMenuItemPrivacyPolicy = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_PRIVACY_POLICY);
        drawerMenuItemPrivacyPolicy.setDrawerCallBack(this);

        DrawerMenuItem drawerMenuItemSpace = new DrawerMenuItem(getApplicationContext(), -1);

        mDrawerView
                .addView(drawerHeader)
                .addView(drawerMenuItemSurveys)
                .addView(drawerMenuItemDashboard)
                .addView(drawerMenuItemProfile)
                .addView(drawerMenuItemSpace);

        if (preferences.showMenuPrefs().get()) {
            mDrawerView.addView(drawerMenuItemTerms);
        }

        mDrawerView.addView(drawerMenuItemHelp);

        mDrawerView
                .addView(drawerMenuItemCheckConnectivity)
                .addView(drawerMenuItemLogout);


        // The toggle of an earlier resume is removed, so toggles don't pile up on the drawer.
        if (mDrawerToggle != null) {
            mDrawer.removeDrawerListener(mDrawerToggle);
        }
        // The drawer indicator is disabled below, so the toolbar's right icon replaces the usual
        // hamburger button. syncState runs last so the toggle matches the current drawer state.
        mDrawerToggle = new ActionBarDrawerToggle(this,
                mDrawer,
                mToolbar,
                R.string.open_drawer,
                R.string.common_google_play_services_enable_button) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Once open, the drawer is locked so a swipe can't dismiss it. Menu callbacks
                // close it with closeDrawers.
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };

        mDrawer.addDrawerListener(mDrawerToggle);
        // Locked closed, the drawer can't be swiped open from the edge.
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConnectionConnecting() {}

    /**
     * The isFinishing check keeps finish from running twice when several failure callbacks arrive
     * in a row. Progress is stopped first so the indicator doesn't outlive the screen.
     */
    @Override
    public void onConnectionFailedConnecting(Exception exception) {
        Log.d(TAG, "connection failed connecting");
        if(!this.isFinishing()) {
            app.stopProgress();
            finish();
        }
    }

    @Override
    public void onConnectionConnected() {}

    @Override
    public void onConnectionDisconnecting() {

    }

    /**
     * Same handling as a failed connect: a dropped call ends this screen.
     */
    @Override
    public void onConnectionDisconnected() {
        Log.d(TAG, "connection disconnected");
        if(!this.isFinishing()) {
            app.stopProgress();
            finish();
        }
    }

    @Override
    public void onIncomingConnectionDisconnected() {

    }

    @Override
    public void onConnectionFailed(Exception exception) {
        Log.d(TAG, "connection failed");
        if(!this.isFinishing()) {
            app.stopProgress();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys move the voice-call stream by one step, with flags 0 so no system volume
        // panel appears. For example, volume 4 with volume down becomes 3. Returning true keeps
        // the default handling from running.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

            Log.d(TAG, "Current volume -> " + currentVolume);

            int newVolume = currentVolume - 1;

            Log.d(TAG, "New volume -> " + newVolume);

            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, newVolume, 0);

            return true; // prevent further processing

        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

            Log.d(TAG, "Current volume -> " + currentVolume);

            int newVolume = currentVolume + 1;

            Log.d(TAG, "New volume -> " + newVolume);

            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, newVolume, 0);

            return true; // prevent further processing
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * super is not called, so the back key only logs. The screen is left through the toolbar text
     * or the drawer.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
    }

    /**
     * Same request pattern as dialDedicatedNumber, started on each resume. Whichever result comes
     * back stops the progress indicator started in onResume, unless onCallReady has stopped it
     * already.
     */
    @Background
    void setDedicatedWebDial(){

        setDedicatedWebResponse = null;

        String token = app.getAuthToken();

        try {
            restClient.setRootUrl(app.getRedirectURL());
            restClient.setHeader("Auth-Token", token);
            setDedicatedWebResponse = restClient.setDedicatedWebDial();
        }
        catch (RestClientException e) {
            Log.d(TAG, "Set Dedicated Exception: " + e.getMessage());
        }

        if (setDedicatedWebResponse != null) {

            if (setDedicatedWebResponse.getResponseText().contains("Suc")) {
                setDedicatedSuccess();
            }
            else {
                setDedicatedFailure(setDedicatedWebResponse.getResponseText());
            }
        }
        else {
            setDedicatedFailure("Response was null.");
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void setDedicatedSuccess(){
        // Even after a successful reply, the device's connectivity is checked again and a dialog
        // is shown when it is offline.
        if(!app.hasConnectivity()){
            app.showNoConnectivityDialog(context);
            app.stopProgress();
        }
        else{
            app.stopProgress();
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void setDedicatedFailure(String error){
        app.stopProgress();
        app.showAlertMessage(context, getResources().getString(R.string.alert_error_title), error);
    }
}
