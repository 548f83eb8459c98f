/*
 * Shows a screen whose main button posts a take-call event on the shared event bus, with a preview
 * button, a break toggle, an add-volunteer button and a slide-in drawer menu. Most taps either
 * post events for other bus listeners or change application-wide state held by PDApplication, such
 * as the wait toggle. onAfterInject captures the active survey and the callbacks once. Each
 * onResume rebuilds the button row, toolbar and drawer, and onPause unregisters from the bus.
 * Volume keys are taken over so that they step the voice-call stream one unit at a time.
 */
package com.i360.calls.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.i360.calls.application.PDSingleton;
import com.i360.calls.application.Utils;
import com.i360.calls.application.mainactivity.MainActivity;
import com.i360.calls.data.FirebaseLogging;
import com.i360.calls.data.PDRestClient;
import com.i360.calls.data.PDRestErrorHandler;
import com.i360.calls.events.EventSurveyPreview;
import com.i360.calls.events.EventTakeCall;
import com.i360.calls.events.PDEventBus;
import com.i360.calls.models.SurveyFull;
import com.i360.calls.slidemenu.DrawerHeader;
import com.i360.calls.slidemenu.DrawerMenuItem;
import com.mindorks.placeholderview.PlaceHolderView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.rest.spring.annotations.RestService;

import zendesk.support.guide.HelpCenterActivity;

@EActivity(R.layout.activity_usephone_presstakecall_container)
public class UsePhone_PressTakeCall extends AppCompatActivity
        implements DrawerHeader.DrawerHeaderCallBack, DrawerMenuItem.DrawerCallBack {

    @Bean PDEventBus bus;
    @App PDApplication app;
    @RestService PDRestClient restClient;
    @Bean PDRestErrorHandler restClientErrorHandler;
    /**
     * Set to this activity in onAfterInject and used as the Context for dialogs, intents, toasts
     * and system services.
     */
    Context context;


    @Pref PDPreferences_ preferences;

    private String TAG = this.getClass().getSimpleName();
    SurveyFull activeSurvey;
    private String layoutType = "";

    DrawerHeader.DrawerHeaderCallBack mCallbackHeader;
    DrawerMenuItem.DrawerCallBack mCallbackItem;
    PackageManager pm;
    /** The drawer toggle of the last resume, removed when the next one replaces it. */
    ActionBarDrawerToggle drawerToggle;

    /**
     * Runs from init_ before super.onCreate and before any view is bound, so only non-view state
     * may be touched here; activeSurvey is read once, and a survey changed in the application
     * later is not seen by this instance.
     */
    @AfterInject
    void onAfterInject() {
        Log.d(TAG, "after inject");
        context = this;
        bus.register(this);
        restClient.setRestErrorHandler(restClientErrorHandler);
        mCallbackHeader = this;
        mCallbackItem = this;
        // Must be non-null, because onResume calls getName() on it for the toolbar title.
        activeSurvey = app.getActiveSurvey();
    }

    @AfterViews
    void afterViews() {
        // Kept for ExitLogic.hangupDevicePhoneCall in the Surveys and Logout menu callbacks.
        pm = context.getPackageManager();
    }

    @ViewById
    Button btnTakeCall;
    @ViewById
    TextView tvTakeCall;
    @ViewById
    ImageButton newMute, newBreak, newSpeaker,newAddVolunteer;
    @ViewById(R.id.drawerView) PlaceHolderView mDrawerView;
    @ViewById(R.id.drawer_layout) DrawerLayout mDrawer;
    @ViewById(R.id.toolbar) Toolbar mToolbar;
    @ViewById(R.id.tvPrivacyPolicy_Menu) TextView textViewPrivacyPolicy;

    @Override
    public void onResume() {
        super.onResume();
        bus.register(this);
        // The cast throws if the main context is not a MainActivity; a null main context stays
        // null, which onSurveysSelected guards against.
        ma = (MainActivity) app.getMainContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Speaker and mute buttons and their labels are hidden, and the break and add-volunteer
        // buttons and labels all get the same weight of 50 so the two remaining controls are sized
        // alike.
        newSpeaker.setVisibility(View.GONE);
        newMute.setVisibility(View.GONE);
        Utils.setLayoutWeight(newBreak,50);
        Utils.setLayoutWeight(newAddVolunteer,50);
        TextView textViewSpeaker = findViewById(R.id.tvSpeaker);
        textViewSpeaker.setVisibility(View.GONE);
        TextView textViewMute =  findViewById(R.id.tvMute);
        textViewMute.setVisibility(View.GONE);
        TextView textViewAdd =  findViewById(R.id.tvAddVolunteer);

        TextView breakTextView=findViewById(R.id.tvBreak);
        Utils.setLayoutWeight(breakTextView,50);
        Utils.setLayoutWeight(textViewAdd,50);

        // The break state lives in the application, so a new instance of this screen shows the
        // icon that matches the last state clickBreak stored.
        breakToggle =  app.getWaitToggle();
        if (breakToggle)
            newBreak.setImageResource(R.drawable.ios_break_on);
        else
            newBreak.setImageResource(R.drawable.ios_break_off);
        app.handleMainActivityRegister();
        // Throws if activeSurvey is null, since its name is read for the title.
        Utils.setToolbar(context, mToolbar, false, true, false, -1, activeSurvey.getName(), -1);
        mToolbar.findViewById(R.id.ivRightIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawer.openDrawer(Gravity.END);
            }
        });
        // Runs on every resume, which is why setupDrawer clears the menu and replaces the previous
        // drawer toggle.
        setupDrawer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        bus.unregister(this);
        // Clears the flag in PDSingleton whenever this screen leaves the foreground.
        PDSingleton.getInstance().setUsePhoneStartPressTakeCall(false);
    }

    @Click(R.id.btnPreviewQuestions)
    void previewQuestions() {
        FirebaseLogging.LogClickEvent("Preview_Mobile_Calls_Screen");
        bus.post(new EventSurveyPreview());
    }

    /**
     * Without connectivity only the dialog is shown and no EventTakeCall is posted, so no bus
     * listener reacts.
     */
    @Click(R.id.btnTakeCall)
    void takeCall() {
        FirebaseLogging.LogClickEvent("Call_Number_Mobile_Calls_Screen");
        if(!app.hasConnectivity()) app.showNoConnectivityDialog(context);
        else bus.post(new EventTakeCall());
    }


    private boolean breakToggle;

    /**
     * Example: stored state false becomes true, the icon switches to ios_break_on, and true is
     * written back through app.setWaitToggle.
     */
    @Click(R.id.newBreak)
    void clickBreak() {
        breakToggle = !breakToggle;
        if (breakToggle) newBreak.setImageResource(R.drawable.ios_break_on);
        else newBreak.setImageResource(R.drawable.ios_break_off);
        app.setWaitToggle(breakToggle);
    }
     /**
      * Only shows a toast; no state changes.
      */
     @Click(R.id.newAddVolunteer)
    void clickAddVolunteer(){
         Toast.makeText(context,getResources().getString(R.string.add_as_volunteer_alert), Toast.LENGTH_SHORT).show();
     }
    MainActivity ma;

    /**
     * Does not call super, so the back key only logs and never closes this screen.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
    }

    @Override
    public void onCloseClicked() {
        mDrawer.closeDrawers();
    }

    /**
     * Hangs up the device call and, when ma is set, disconnects all calls through its phone,
     * clears the disconnect flag and stops progress before opening the survey list.
     */
    @Override
    public void onSurveysSelected() {
        mDrawer.closeDrawers();
        app.setShowDisconnect(false);
        ExitLogic.hangupDevicePhoneCall(context,pm);
        if (ma != null) ma.phone.disconnectAll();
        app.stopProgress();
        startActivity(new Intent(context, SurveyListActivity_.class));
    }

    /**
     * Dashboard and Profile open only with connectivity; otherwise the dialog is shown and the
     * drawer is already closed.
     */
    @Override
    public void onDashboardSelected() {
        mDrawer.closeDrawers();
        if(!app.hasConnectivity()) app.showNoConnectivityDialog(context);
        else startActivity(new Intent(context, Dashboard_.class));
    }

    @Override
    public void onProfileSelected() {
        mDrawer.closeDrawers();

        if(!app.hasConnectivity()) app.showNoConnectivityDialog(context);
        else startActivity(new Intent(context, UserProfile_.class));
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
    void onPrivacyPolicyOptionSelected(){
        mDrawer.closeDrawers();
        Utils.getPrivacyPolicy(context);
    }

    /**
     * Hangs up the device call first, then passes ma, which may be null, to
     * ExitLogic.CloseAndExit.
     */
    @Override
    public void onLogoutSelected() {
        mDrawer.closeDrawers();
        ExitLogic.hangupDevicePhoneCall(context,pm);
        ExitLogic.CloseAndExit(ma, context);
    }

    /**
     * Opens the help center limited to articles with this label.
     */
    @Override
    public void onHelpSelected() {
        mDrawer.closeDrawers();
        HelpCenterActivity
                .builder()
                .withLabelNames("i360 Call App Articles List")
                .show(context);
    }

    private void setupDrawer() {
        // Cleared first because this runs on each resume; otherwise every resume would append
        // another copy of the menu.
        mDrawerView.removeAllViews();

        DrawerMenuItem itemSurveys, itemDashboard, itemTerms, itemProfile, itemCheckConnectivity, itemLogout, itemHelp, itemGap;
        DrawerHeader drawerHeader = new DrawerHeader();
        drawerHeader.setdrawerHeaderCallBack(mCallbackHeader);

        // Order shown: header, Surveys, Dashboard, Profile, gap, then Terms only if showMenuPrefs
        // is set, then Help, Check Connectivity, Logout.
        itemSurveys = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_SURVEYS);
        itemSurveys.setDrawerCallBack(this);
        itemDashboard = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_DASHBOARD);
        itemDashboard.setDrawerCallBack(this);
        itemTerms = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_TERMS);
        itemTerms.setDrawerCallBack(this);
        itemProfile = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_PROFILE);
        itemProfile.setDrawerCallBack(this);

        itemCheckConnectivity = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_CHECKCONNECTIVITY);
        itemCheckConnectivity.setDrawerCallBack(this);
        itemLogout = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_LOGOUT);
        itemLogout.setDrawerCallBack(this);

        itemHelp = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_HELP);
        itemHelp.setDrawerCallBack(this);

        new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_PRIVACY_POLICY).setDrawerCallBack(this);

        // gap entry in the menu
        itemGap = new DrawerMenuItem(getApplicationContext(), -1);

        mDrawerView
                .addView(drawerHeader)
                .addView(itemSurveys)
                .addView(itemDashboard)
                .addView(itemProfile)
                .addView(itemGap)
        ;

        // Terms appears between the gap and Help only when the showMenuPrefs preference is true.
        if(preferences.showMenuPrefs().get()) {
            mDrawerView.addView(itemTerms);
        }

        mDrawerView
                .addView(itemHelp)
                .addView(itemCheckConnectivity)
                .addView(itemLogout)
        ;

        // Once the drawer opens it is locked open, so a swipe cannot close it; the menu callbacks
        // close it with closeDrawers().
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

        if (drawerToggle != null) mDrawer.removeDrawerListener(drawerToggle);
        drawerToggle = actionBarDrawerToggle;
        mDrawer.addDrawerListener(actionBarDrawerToggle);
        // Starts locked closed, so an edge swipe cannot open the drawer; the toolbar's right icon
        // set in onResume is the way in.
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The toggle's indicator is hidden, so the drawer is opened from the right icon instead of
        // a toolbar indicator.
        actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
        actionBarDrawerToggle.syncState();
    }
    /**
     * Set in onResume, before any key event reaches onKeyDown.
     */
    private AudioManager audioManager;
    /**
     * Each volume key moves the voice-call stream by one step, e.g. volume 5 becomes 4 on volume
     * down; flags 0 shows no volume UI, and returning true consumes the key so the system does not
     * change another stream. Other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            Log.d(TAG, "Current volume -> " + currentVolume);
            int newVolume = currentVolume - 1;
            Log.d(TAG, "New volume -> " + newVolume);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    newVolume, 0);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            Log.d(TAG, "Current volume -> " + currentVolume);
            int newVolume = currentVolume + 1;
            Log.d(TAG, "New volume -> " + newVolume);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    newVolume, 0);
            return true;
        }
        return super.onKeyDown(keyCode, e);
    }
}
