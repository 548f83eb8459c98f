/*
 * Shows the active survey's description and disclaimer and lets the caller choose how to make
 * calls. Each of the four call buttons records its own mode number with setWhichApp and clears the
 * playlist memory. Auto dial and mobile calls then post a bus event, while use phone and direct
 * dial open an intro screen. onAfterInject caches the survey and registers on the bus; onResume
 * re-reads the survey, re-registers, wires the main activity's phone listeners, sets up the
 * toolbar and rebuilds the side drawer; onPause unregisters. Drawer callbacks close the drawer
 * before navigating, showing a dialog or exiting, and the volume keys are redirected to the
 * voice-call stream.
 */
package com.i360.calls.activities.surveyintro;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.i360.calls.R;
import com.i360.calls.activities.DirectDial_Intro_;
import com.i360.calls.activities.UsePhone_Intro_;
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
import com.i360.calls.events.EventMobileCall;
import com.i360.calls.events.EventSurveyPreview;
import com.i360.calls.events.EventUseApp;
import com.i360.calls.events.PDEventBus;
import com.i360.calls.models.SurveyFull;
import com.i360.calls.response.GenericResponse;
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

@EActivity(R.layout.activity_survey_intro_container)
public class SurveyIntroActivity extends AppCompatActivity implements
		DrawerHeader.DrawerHeaderCallBack,
		DrawerMenuItem.DrawerCallBack {

    /**
     * The log tag comes from the runtime class, so log lines carry the name of whichever subclass
     * is actually instantiated.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * Copied from the application in onAfterInject and refreshed on every resume; afterViews and
     * onResume dereference it without a null check, so it must be non-null by then.
     */
    SurveyFull activeSurvey;

    @Pref
    PDPreferences_ preferences;

	@ViewById(R.id.tvDescription)
	TextView tvDescription;

	@ViewById(R.id.tvDisclaimer)
	TextView tvDisclaimer;

	/**
	 * Obtained from the application on each resume. Its phone object gets listeners there, is
	 * disconnected from the surveys item and is handed to the exit logic on logout.
	 */
	MainActivity ma;

	@ViewById(R.id.tvAutoDialHelper)
	TextView tvAutoDialHelper;

	@ViewById(R.id.tvUsePhoneHelper)
	TextView tvUsePhoneHelper;

	@ViewById(R.id.tvDirectDialHelper)
	TextView tvDirectDialHelper;

	@ViewById(R.id.btnDirectDial)
	Button btnDirectDial;

	@ViewById(R.id.btnUsePhone)
	Button btnUsePhone;

	@ViewById(R.id.tvPrivacyPolicy_Menu)
	TextView textViewPrivacyPolicy;

	@RestService
	PDRestClient restClient;

	@App
	PDApplication app;

	@Bean
	PDRestErrorHandler restClientErrorHandler;

	@Bean
	PDEventBus bus;

	GenericResponse setDedicatedWebResponse;

	/**
	 * Set to this activity in onAfterInject and passed wherever a Context is needed.
	 */
	private Context context;

	/**
	 * Assigned in onResume and used only by onKeyDown for the volume keys.
	 */
	private AudioManager audioManager;

	/**
	 * Runs once after injection and before the layout exists, so it touches only injected fields.
	 * It registers for bus events, sets the caller-buttons flag back to false, points both drawer
	 * callback fields at this activity and caches the survey for afterViews.
	 */
	@AfterInject
	void onAfterInject() {
		context = this;
		bus.register(this);
		app.disableCallerButtons= false;
		mCallbackHeader = this;
		mCallbackItem = this;
        activeSurvey = app.getActiveSurvey();
	}

	/**
	 * Runs once the layout is bound and fills the two text views from the survey cached in
	 * onAfterInject.
	 */
	@AfterViews
	void afterViews() {
        Log.d(TAG, "after views");
		tvDescription.setText(activeSurvey.getDescription());
		tvDisclaimer.setText(activeSurvey.getDisclaimer());
	}

	/**
	 * Pairs with the register in onResume, so bus events stop arriving while the activity is not
	 * in the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		bus.unregister(this);
	}

	/**
	 * Does no navigation itself; it only posts a preview event for its bus subscriber to act on.
	 */
	@Click(R.id.btnPreviewQuestions)
	void previewQuestions() {
		FirebaseLogging.LogClickEvent("Preview_Survey_Intro_Screen");
		bus.post(new EventSurveyPreview());
	}

	/**
	 * Mode 0. Take-call is disabled and the use-phone start flag cleared before the connectivity
	 * check, so both hold even when offline. Offline, a dialog is shown and progress stopped;
	 * online, an EventUseApp with getToken set is posted and its subscriber carries the flow on.
	 */
	@Click(R.id.btnAutoDial)
	void useThisApp() {
		FirebaseLogging.LogClickEvent("Automated_Dialing");
		app.setDisableTakeCall(true);
		app.clearPlaylistMemory();
		app.setWhichApp(0);
		PDSingleton.getInstance().setUsePhoneStartPressTakeCall(false);
		if (!app.hasConnectivity()) {
			app.showNoConnectivityDialog(context);
			app.stopProgress();
		} else {
			EventUseApp eventUseApp = new EventUseApp();
			eventUseApp.setGetToken(true);
			bus.post(eventUseApp);
		}
	}

	/**
	 * Same flow as useThisApp but with mode 3 and an EventMobileCall. The progress indicator is
	 * started first, so the offline branch has one to stop.
	 */
	@Click(R.id.btnMobileCalls)
	void clickMobileCalls() {
		FirebaseLogging.LogClickEvent("Mobile_Calls");
		app.startProgress(context);
		app.setDisableTakeCall(true);
		PDSingleton.getInstance().setUsePhoneStartPressTakeCall(false);
		app.clearPlaylistMemory();
		app.setWhichApp(3);
		if (!app.hasConnectivity()) {
			app.showNoConnectivityDialog(context);
			app.stopProgress();
		} else {
			EventMobileCall eventMobileCall = new EventMobileCall();
			eventMobileCall.setGetToken(true);
			bus.post(eventMobileCall);
		}
	}

	/**
	 * Mode 2, and the only button that sets the use-phone start flag to true; it opens the
	 * use-phone intro screen without checking connectivity.
	 */
	@Click(R.id.btnUsePhone)
	void usePhone() {
		FirebaseLogging.LogClickEvent("Use_Phone");
		app.clearPlaylistMemory();
		app.setWhichApp(2);
		PDSingleton.getInstance().setUsePhoneStartPressTakeCall(true);
		Intent intent = new Intent(context,UsePhone_Intro_.class);
		startActivity(intent);
	}

	/**
	 * Mode 1; it clears the use-phone start flag and opens the direct-dial intro screen, also
	 * without a connectivity check.
	 */
	@Click(R.id.btnDirectDial)
	void directDial() {
		FirebaseLogging.LogClickEvent("Direct_Dialing");
		app.clearPlaylistMemory();
		app.setWhichApp(1);
		PDSingleton.getInstance().setUsePhoneStartPressTakeCall(false);
		Intent intent = new Intent(context,DirectDial_Intro_.class);
		startActivity(intent);
	}

	/**
	 * Repeats the setup on every return to the foreground, so the texts and toolbar title follow
	 * the application's current active survey.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The application's main context is cast to MainActivity; any other type would throw
		// ClassCastException here.
		ma = (MainActivity) app.getMainContext();
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The first three phone listeners point at the main activity and the fourth is left null.
		ma.phone.setListeners(ma, ma, ma, null);
		activeSurvey = app.getActiveSurvey();
		tvDescription.setText(activeSurvey.getDescription());
		tvDisclaimer.setText(activeSurvey.getDisclaimer());
        // Re-registers after the unregister done in onPause.
        bus.register(this);
		app.handleMainActivityRegister();
		Utils.setToolbar(context, mToolbar, true,
			true, true, -1, activeSurvey.getName(),-1);
		// Opens the drawer from the end side. This works even though setupDrawer locks the drawer
		// closed, because lock mode blocks only user gestures and not programmatic opening.
		mToolbar.findViewById(R.id.ivRightIcon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawer.openDrawer(Gravity.END);
			}
		});
		// The left toolbar icon behaves like the system back button.
		mToolbar.findViewById(R.id.ivLeftIcon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
        setupDrawer();
	}

	/**
	 * The header's close action only shuts the drawer.
	 */
	@Override
	public void onCloseClicked() {
		mDrawer.closeDrawers();
	}

	/**
	 * Before moving to the survey list, hides the disconnect option, drops every call on the main
	 * activity's phone when one is known, and stops progress.
	 */
	@Override
	public void onSurveysSelected() {
		mDrawer.closeDrawers();
		app.setShowDisconnect(false);
		if (ma != null)
			ma.phone.disconnectAll();
		app.stopProgress();
		Intent intent = new Intent(context, SurveyListActivity_.class);
		startActivity(intent);
	}

	/**
	 * When offline it shows the dialog and returns before any intent is started, so the dashboard
	 * opens only with connectivity.
	 */
	@Override
	public void onDashboardSelected() {
		mDrawer.closeDrawers();
		Intent intent;
		if (!app.hasConnectivity()) {
			app.showNoConnectivityDialog(context);
			return;
		} else {
			intent = new Intent(context,Dashboard_.class);
		}
		startActivity(intent);
	}

	/**
	 * Applies the same connectivity gate as the dashboard item, for the profile screen.
	 */
	@Override
	public void onProfileSelected() {
		mDrawer.closeDrawers();
		if (!app.hasConnectivity()) {
			app.showNoConnectivityDialog(context);
			return;
		}
		Intent intent = new Intent(context, UserProfile_.class);
		startActivity(intent);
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
	 * Text-view route to the same privacy policy action as the drawer callback above.
	 */
	@Click(R.id.tvPrivacyPolicy_Menu)
	void onPrivacyPolicyOptionSelected() {
		mDrawer.closeDrawers();
		Utils.getPrivacyPolicy(context);
	}

	/**
	 * Passes both the main activity and this activity to the exit logic; ma is still null if
	 * onResume has not run yet.
	 */
	@Override
	public void onLogoutSelected() {
		mDrawer.closeDrawers();
		ExitLogic.CloseAndExit(ma, context);
	}

	/**
	 * Opens the help center listing only articles that carry the given label.
	 */
	@Override
	public void onHelpSelected() {
		mDrawer.closeDrawers();
		HelpCenterActivity.builder()
			.withLabelNames("i360 Call App Articles List")
			.show(context);
	}

	/**
	 * Both fields are set to this activity in onAfterInject; setupDrawer hands the header one to
	 * the drawer header.
	 */
	DrawerHeader.DrawerHeaderCallBack mCallbackHeader;
	DrawerMenuItem.DrawerCallBack mCallbackItem;
	@ViewById(R.id.drawer_layout)
	DrawerLayout mDrawer;
	@ViewById(R.id.drawerView)
	PlaceHolderView mDrawerView;
	@ViewById(R.id.toolbar)
	Toolbar mToolbar;

	/**
	 * Holds the toggle from the latest setupDrawer call, so the next call can remove it as a
	 * listener.
	 */
	ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Rebuilds the drawer contents on every resume. removeAllViews must come first because the
	 * items are created anew each time, and without it they would pile up.
	 */
	private void setupDrawer() {
		mDrawerView.removeAllViews();
		DrawerHeader drawerHeader = new DrawerHeader();
		drawerHeader.setdrawerHeaderCallBack(mCallbackHeader);
		DrawerMenuItem surveys = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_SURVEYS);
		surveys.setDrawerCallBack(this);
		DrawerMenuItem dashboard = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_DASHBOARD);
		dashboard.setDrawerCallBack(this);
		DrawerMenuItem profile = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_PROFILE);
		profile.setDrawerCallBack(this);
		DrawerMenuItem terms = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_TERMS);
		terms.setDrawerCallBack(this);
		DrawerMenuItem help = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_HELP);
		help.setDrawerCallBack(this);
		DrawerMenuItem connectivity = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_CHECKCONNECTIVITY);
		connectivity.setDrawerCallBack(this);
		DrawerMenuItem logout = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_LOGOUT);
		logout.setDrawerCallBack(this);
		// Created but never added to the drawer
		DrawerMenuItem privacyPolicy = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_PRIVACY_POLICY);
		privacyPolicy.setDrawerCallBack(this);
		// An item of type -1, added after profile, separates the upper group of items from the
		// lower one.
		DrawerMenuItem space = new DrawerMenuItem(getApplicationContext(), -1);
		mDrawerView.addView(drawerHeader)
			.addView(surveys)
			.addView(dashboard)
			.addView(profile)
			.addView(space);
		// The terms item is shown only while the showMenuPrefs preference is true.
		if (preferences.showMenuPrefs().get())
			mDrawerView.addView(terms);
		mDrawerView.addView(help);
		mDrawerView.addView(connectivity)
			.addView(logout);
		// The two strings are the accessibility descriptions announced when the drawer opens and
		// closes. The toggle of an earlier resume is removed first, so only one listens.
		if (mDrawerToggle != null) mDrawer.removeDrawerListener(mDrawerToggle);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, mToolbar, R.string.open_drawer, R.string.common_google_play_services_enable_button) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// Once open, the drawer is locked open so a swipe cannot dismiss it; the menu
				// callbacks shut it with closeDrawers.
				mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
			}

			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}
		};
		mDrawer.addDrawerListener(mDrawerToggle);
		// Starts locked closed so edge swipes do not open it; only the right toolbar icon does.
		mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		// Hides the toggle's own indicator, because the toolbar's left and right icons handle back
		// and open.
		mDrawerToggle.setDrawerIndicatorEnabled(false);
		mDrawerToggle.syncState();
	}


	/**
	 * The volume keys move the voice-call stream by one step instead of the default stream; for
	 * example, a current level of 4 becomes 3 on volume down. Flags of 0 show no volume panel, and
	 * returning true stops the system applying its own change. Every other key goes to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			int curr = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			Log.d(TAG, "Current volume -> " + curr);
			int target = curr - 1;
			Log.d(TAG, "New volume -> " + target);
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, target, 0);
			return true;
		}
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
			int curr = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			Log.d(TAG, "Current volume -> " + curr);
			int target = curr + 1;
			Log.d(TAG, "New volume -> " + target);
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, target, 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


}
