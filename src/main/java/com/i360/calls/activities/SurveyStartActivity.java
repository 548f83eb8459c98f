/*
 * Shows the waiting screen where a caller gets ready for, and takes, automated calls for the
 * active survey. After injection it registers on the event bus and reads the active survey. After
 * views, it restores the mute, speaker and break toggles from the application and applies the
 * first two to the shared phone, whose connection callbacks end the screen on failure or
 * disconnect. Each resume re-gates the take-call button until an EventCallReady arrives, rebuilds
 * the toolbar and drawer, and the buttons post preview or take-call events for other subscribers.
 * Drawer callbacks move to other screens, gated on connectivity where needed.
 */
package com.i360.calls.activities;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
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
import com.i360.calls.events.EventCallReady;
import com.i360.calls.events.EventSurveyPreview;
import com.i360.calls.events.EventTakeCall;
import com.i360.calls.events.PDEventBus;
import com.i360.calls.models.MyPhone;
import com.i360.calls.models.SurveyFull;
import com.i360.calls.slidemenu.DrawerHeader;
import com.i360.calls.slidemenu.DrawerMenuItem;
import com.mindorks.placeholderview.PlaceHolderView;
import com.squareup.otto.Subscribe;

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

@EActivity(R.layout.activity_survey_start_container)
public class SurveyStartActivity extends AppCompatActivity implements DrawerHeader.DrawerHeaderCallBack,
                                                              DrawerMenuItem.DrawerCallBack,
MyPhone.BasicConnectionListener {

  private String TAG = getClass().getSimpleName();

  @App
  PDApplication app;

  @Bean
  PDEventBus bus;

  @RestService
  PDRestClient restClient;

  @Bean
  PDRestErrorHandler restClientErrorHandler;

  @Pref
  PDPreferences_ preferences;

  /**
   * Both point to this activity; the header callback is what setupDrawer hands to the drawer
   * header.
   */
  DrawerHeader.DrawerHeaderCallBack mCallbackHeader;
  DrawerMenuItem.DrawerCallBack mCallbackItem;

  @ViewById(R.id.drawerView)
  PlaceHolderView mDrawerView;

  @ViewById(R.id.drawer_layout)
  DrawerLayout mDrawer;

  @ViewById(R.id.toolbar)
  Toolbar mToolbar;

  @ViewById
  Button btnTakeCall;

  @ViewById
  ImageButton newMute;

  @ViewById
  ImageButton newSpeaker;

  @ViewById
  ImageButton newBreak;

  @ViewById
  ImageButton newAddVolunteer;

  @ViewById
  TextView tvTakeCall;

  @ViewById
  TextView tvRecommend;

  @ViewById(R.id.tvPrivacyPolicy_Menu)
  TextView textViewPrivacyPolicy;

  private Context context;
  SurveyFull activeSurvey;
  /**
   * Read from the application on each resume, and used to disconnect calls and to log out; the
   * survey-list path checks it for null.
   */
  MainActivity ma;
  private AudioManager audioManager;

  /**
   * These mirror application-level flags: they are read in afterViews and written back on each
   * click, so a new instance of the screen shows the same state.
   */
  boolean muteToggle;
  boolean speakerToggle;
  boolean breakToggle;
  MyPhone phone;
  /**
   * Kept between resumes so setupDrawer can detach the earlier toggle before adding a new one.
   */
  ActionBarDrawerToggle drawerToggle;

  @AfterInject
  void onAfterInject() {
    context = this;
    bus.register(this);
    // REST failures from this screen's client go to the injected error handler.
    restClient.setRestErrorHandler(restClientErrorHandler);
    // Set drawer callbacks
    mCallbackHeader = this;
    mCallbackItem = this;

    // Active Survey object
    activeSurvey = app.getActiveSurvey();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @AfterViews
  void afterViews() {

    Log.d(TAG, "survey start after views");

    // The icons are set from the stored flags so they match what the phone is told below.
    speakerToggle = app.getSpeakerToggle();
    muteToggle = app.getMuteToggle();
    breakToggle = app.getWaitToggle();

    if(muteToggle){
      newMute.setImageResource(R.drawable.ios_mute_on);
    }
    else{
      newMute.setImageResource(R.drawable.ios_mute_off);
    }

    if(speakerToggle){
      newSpeaker.setImageResource(R.drawable.ios_speaker_on);
    }
    else{
      newSpeaker.setImageResource(R.drawable.ios_speaker_off);
    }

    if(breakToggle){
      newBreak.setImageResource(R.drawable.ios_break_on);
    }
    else{
      newBreak.setImageResource(R.drawable.ios_break_off);
    }

    tvRecommend.setText(R.string.to_take_calls);
    tvTakeCall.setText(R.string.call_ready);

    // Only the basic connection listener slot is set to this activity, and the others are null.
    // The phone then gets the restored speaker and mute state.
    phone = PDSingleton.getInstance().getPhone(context);
    phone.setListeners(null, this, null, null);
    phone.setSpeakerEnabled(speakerToggle);
    phone.setCallMuted(muteToggle);
  }

  @Override
  public void onResume() {
    super.onResume();
    bus.register(this);

    app.setShowDisconnect(true);

    // The application's main context must be a MainActivity, or this cast throws.
    ma = (MainActivity) app.getMainContext();
    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    // Keep the take call button disabled until the call is ready.
    if(app.isDisableTakeCall()){
      btnTakeCall.setEnabled(false);
      app.startProgress(context);
      btnTakeCall.setAlpha(0.3f);
    }

    app.handleMainActivityRegister();

    Utils.setToolbar(context, mToolbar, false, true, false, -1, activeSurvey.getName(), -1);

    // The right toolbar icon is the way to open the drawer, which setupDrawer locks against swipe
    // opening.
    mToolbar.findViewById(R.id.ivRightIcon).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mDrawer.openDrawer(Gravity.END);
      }
    });

    setupDrawer();

  }

  @Override
  protected void onPause() {
    super.onPause();
    bus.unregister(this);
  }

  @Click(R.id.btnQuestionPReview)
  void previewQuestions(){
    FirebaseLogging.LogClickEvent("Preview_Automated_Dialing_Screen");
    // The flag is cleared before the preview event is posted, so returning to this screen does not
    // disable the take-call button again.
    app.setDisableTakeCall(false);
    bus.post(new EventSurveyPreview());
  }

  @Click(R.id.newMute)
  void clickMute(){
    FirebaseLogging.LogClickEvent("Mute");
    // The new value goes to the phone, then the icon, then the application, so the state survives
    // beyond this instance.
    muteToggle = !muteToggle;

    phone.setCallMuted(muteToggle);

    if(muteToggle){
      newMute.setImageResource(R.drawable.ios_mute_on);
    }
    else{
      newMute.setImageResource(R.drawable.ios_mute_off);
    }

    app.setMuteToggle(muteToggle);
  }

  @Click(R.id.newSpeaker)
  void clickSpeaker(){
    FirebaseLogging.LogClickEvent("Speaker");
    speakerToggle = !speakerToggle;
    phone.setSpeakerEnabled(speakerToggle);

    if(speakerToggle){
      newSpeaker.setImageResource(R.drawable.ios_speaker_on);
    }
    else{
      newSpeaker.setImageResource(R.drawable.ios_speaker_off);
    }

    app.setSpeakerToggle(speakerToggle);
  }

  @Click(R.id.newBreak)
  void clickBreak(){
    FirebaseLogging.LogClickEvent("Break_Between_Calls");
    // Unlike mute and speaker, the break toggle is not sent to the phone; it is only stored as the
    // application's wait flag.
    breakToggle = !breakToggle;
    if(breakToggle){
      newBreak.setImageResource(R.drawable.ios_break_on);
    }
    else{
      newBreak.setImageResource(R.drawable.ios_break_off);
    }

    app.setWaitToggle(breakToggle);
  }

  @Click(R.id.newAddVolunteer)
  void clickAddVolunteer(){
    FirebaseLogging.LogClickEvent("Add_as_Volunteer");
    Toast.makeText(context, getResources().getString(R.string.add_as_volunteer_alert) ,Toast.LENGTH_SHORT).show();
  }

  @Subscribe
  public void onCallReady(EventCallReady event){
    btnTakeCall.setEnabled(true);
    app.stopProgress();
    btnTakeCall.setAlpha(1.0f);
    app.setDisableTakeCall(false);
  }

  @Click(R.id.btnTakeCall)
  void takeCall() {
    FirebaseLogging.LogClickEvent("Take_Call_Automated_Dialing_Screen");
    // The take-call event is posted only with connectivity; otherwise the no-connectivity dialog
    // appears and nothing is posted.
    if (app.hasConnectivity()) {
      bus.post(new EventTakeCall());
    } else {
      app.showNoConnectivityDialog(context);
    }
  }

  @Override
  public void onBackPressed() {
    Log.d(TAG, "onBackPressed");
  }


   /*
   DRAWER EVENTS
    */

  @Override
  public void onCloseClicked() {
    mDrawer.closeDrawers();
  }

  @Override
  public void onSurveysSelected() {
    mDrawer.closeDrawers();
    // The disconnect flag is cleared before any calls on the main activity's phone are
    // disconnected, then progress stops and the survey list opens.
    app.setShowDisconnect(false);

    if(ma != null) {
      ma.phone.disconnectAll();
    }
    app.stopProgress();
    startActivity(new Intent(context, SurveyListActivity_.class));
  }

  @Override
  public void onDashboardSelected() {
    mDrawer.closeDrawers();
    // Dashboard and profile open only with connectivity; otherwise the same dialog as take-call is
    // shown.
    if (app.hasConnectivity()) {
      startActivity(new Intent(context, Dashboard_.class));
    } else {
      app.showNoConnectivityDialog(context);
    }
  }

  @Override
  public void onProfileSelected() {
    mDrawer.closeDrawers();
    if (app.hasConnectivity()) {
      startActivity(new Intent(context, UserProfile_.class));
    } else {
      app.showNoConnectivityDialog(context);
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
    // The help center is shown filtered to the given label.
    HelpCenterActivity.builder().withLabelNames("i360 Call App Articles List").show(context);
  }

  private void setupDrawer() {
    // Clearing first matters because this runs on every resume; without it the items would be
    // added again each time.
    mDrawerView.removeAllViews();
    DrawerHeader dh = new DrawerHeader();
    dh.setdrawerHeaderCallBack(mCallbackHeader);

    // Menu item type codes; -1 is a spacer entry.
    DrawerMenuItem surveyMenuItem = new DrawerMenuItem(context.getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_SURVEYS);
    surveyMenuItem.setDrawerCallBack(this);

    DrawerMenuItem dashboard = new DrawerMenuItem(context.getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_DASHBOARD);
    dashboard.setDrawerCallBack(this);

    DrawerMenuItem profile = new DrawerMenuItem(context.getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_PROFILE);
    profile.setDrawerCallBack(this);

    DrawerMenuItem termsMenuItem = new DrawerMenuItem(context.getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_TERMS);
    termsMenuItem.setDrawerCallBack(this);

    DrawerMenuItem helpMenuItem = new DrawerMenuItem(context.getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_HELP);
    helpMenuItem.setDrawerCallBack(this);

    DrawerMenuItem connectivityMenuItem = new DrawerMenuItem(context.getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_CHECKCONNECTIVITY);
    connectivityMenuItem.setDrawerCallBack(this);

    DrawerMenuItem logoutMenuItem = new DrawerMenuItem(context.getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_LOGOUT);
    logoutMenuItem.setDrawerCallBack(this);

    DrawerMenuItem privacyPolicyMenuItem = new DrawerMenuItem(context.getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_PRIVACY_POLICY);
    privacyPolicyMenuItem.setDrawerCallBack(this);

    // The spacer gets no callback. Display order is header, surveys, dashboard, profile, spacer,
    // then terms (only when the menu preference is set), help, connectivity and logout. The
    // privacy policy item is made but not added.
    DrawerMenuItem emptyMenuItem = new DrawerMenuItem(context.getApplicationContext(), -1);

    mDrawerView
        .addView(dh)
        .addView(surveyMenuItem)
        .addView(dashboard)
        .addView(profile)
        .addView(emptyMenuItem);

    if (preferences.showMenuPrefs().get()) {
      mDrawerView.addView(termsMenuItem);
    }

    mDrawerView
        .addView(helpMenuItem);
    mDrawerView
        .addView(connectivityMenuItem)
        .addView(logoutMenuItem);

    // The toggle of an earlier resume is removed first, so only one listens to the drawer.
    if (drawerToggle != null) mDrawer.removeDrawerListener(drawerToggle);
    // Once the drawer opens it is locked open, so a swipe cannot close it; the menu callbacks
    // close it with closeDrawers.
    drawerToggle = new ActionBarDrawerToggle(SurveyStartActivity.this, mDrawer, mToolbar, R.string.open_drawer, R.string.common_google_play_services_enable_button) {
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
    mDrawer.addDrawerListener(drawerToggle);
    // Locked closed, so swiping cannot open it; the indicator is turned off and the toolbar's
    // right icon opens it instead.
    mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    drawerToggle.setDrawerIndicatorEnabled(false);
    drawerToggle.syncState();
  }


  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    int currVolume;
    int updateVolume;

    // The volume keys step the voice-call stream by one, for example 5 down to 4, with no flags,
    // and return true so the default volume handling does not run. Other keys go to the parent.
    // audioManager is set in onResume.
    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
      currVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
      Log.d(TAG, "Current volume -> " + currVolume);
      updateVolume = currVolume - 1;
      Log.d(TAG, "New volume -> " + updateVolume);
      audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, updateVolume, 0);
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
      currVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
      Log.d(TAG,"Current volume -> " + currVolume);

      updateVolume = currVolume + 1;
      Log.d(TAG, "New volume -> " + updateVolume);

      audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, updateVolume, 0);

      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onConnectionFailedConnecting(Exception e) {
    Log.d(TAG, "connection failed connecting");
    // The isFinishing check keeps a second failure or disconnect callback from stopping progress
    // and finishing again.
    if(!isFinishing()) {
      app.stopProgress();
      finish();
    }
  }

  /**
   * Connected, connecting and disconnecting need no action on this screen.
   */
  @Override
  public void onConnectionConnected() {

  }

  @Override
  public void onConnectionConnecting() {

  }

  @Override
  public void onConnectionDisconnected() {
    Log.d(TAG, "connection disconnected");
    if(!isFinishing()) {
      app.stopProgress();
      finish();
    }
  }

  @Override
  public void onConnectionDisconnecting() {

  }

  /**
   * An incoming connection ending needs no action here.
   */
  @Override
  public void onIncomingConnectionDisconnected() {

  }

  @Override
  public void onConnectionFailed(Exception e) {
    Log.d(TAG, "connection failed");
    // As with the other failure paths, progress stops and the screen closes once.
    if(!isFinishing()) {
      app.stopProgress();
      finish();
    }
  }
}
