/*
 * Shows the user's contact profile on a screen with a side drawer menu and an edit button. On each
 * resume it registers with the event bus, rebuilds the toolbar and drawer, and, if the
 * application's profile group exists, hands it a callback that parses the profile JSON stored in
 * preferences into contactResponse and fills the text views. Each getX helper formats one field of
 * contactResponse and falls back to a bare label or empty text when no profile is loaded. Drawer
 * callbacks close the drawer, then navigate, log out, or open help, terms and privacy screens.
 */
package com.i360.calls.activities.menuactivities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;
import com.i360.calls.R;
import com.i360.calls.activities.surveylist.SurveyListActivity_;
import com.i360.calls.application.ExitLogic;
import com.i360.calls.application.PDApplication;
import com.i360.calls.application.PDPreferences_;
import com.i360.calls.application.Utils;
import com.i360.calls.application.mainactivity.MainActivity;
import com.i360.calls.data.PDRestClient;
import com.i360.calls.events.EventStopHub;
import com.i360.calls.events.PDEventBus;
import com.i360.calls.response.dashboardprofile.VolunteerContactDetails;
import com.i360.calls.slidemenu.DrawerHeader;
import com.i360.calls.slidemenu.DrawerMenuItem;
import com.mindorks.placeholderview.PlaceHolderView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.rest.spring.annotations.RestService;

import zendesk.support.guide.HelpCenterActivity;

@EActivity(R.layout.userprofile_container)
public class UserProfile extends AppCompatActivity implements DrawerHeader.DrawerHeaderCallBack, DrawerMenuItem.DrawerCallBack {

	/**
	 * Taken from the runtime class, so when the generated UserProfile_ subclass is running, log
	 * lines are tagged with that subclass's name.
	 */
	String TAG = this.getClass().getSimpleName();
	@App
	PDApplication app;
	@Pref
	PDPreferences_ preferences;

	@Bean
	PDEventBus bus;

	@RestService
	PDRestClient restClient;

	@ViewById(R.id.drawerView)
	PlaceHolderView mDrawerView;

	@ViewById(R.id.drawer_layout)
	DrawerLayout mDrawer;

	@ViewById(R.id.toolbar)
	Toolbar mToolbar;
	
	@ViewById(R.id.tvPrivacyPolicy_Menu)
	TextView textViewPrivacyPolicy;

	@ViewById
	TextView tvNameCircle;
	@ViewById
	TextView tvFullName;
	@ViewById
	TextView tvAddress;
	@ViewById
	TextView tvAddress2;

	@ViewById
	TextView tvMobilePhone;
	@ViewById
	TextView tvLandlinePhone;
	@ViewById
	TextView tvEmail;

	@ViewById
	TextView tvUsername;
	@ViewById
	TextView tvPassword;

	@ViewById
	ScrollView svContactTag;

	long orgID, volID;
	Gson gson;
	Context context;

	MainActivity ma;

	/**
	 * Parsed profile, or null until the profile group's callback has run. Every display helper
	 * checks it for null before reading fields.
	 */
	VolunteerContactDetails contactResponse;

	/**
	 * Both callback fields hold this activity and are set in afterInject. The header uses
	 * mCallbackHeader, while menu items are given this directly.
	 */
	DrawerHeader.DrawerHeaderCallBack mCallbackHeader;
    DrawerMenuItem.DrawerCallBack mCallbackItem;
    /**
     * Kept between resumes so setupDrawer can remove the previous toggle before adding a new one.
     */
    ActionBarDrawerToggle drawerToggle;

	@AfterInject
	void afterInject() {
		// Runs after injection, so app is already available to supply the organization and
		// volunteer IDs. Views are not bound yet.
		context = this;
		gson = new Gson();
		mCallbackHeader = this;
		mCallbackItem = this;
		orgID = app.getOrganizationID();
		volID = app.getVolunteerID();
	}

	@AfterViews
	void afterViews() {

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on each resume and used by the survey and logout callbacks. It stays null if
		// the application has no main context.
		ma = (MainActivity) app.getMainContext();
		// Paired with bus.unregister in onPause, so the activity receives bus events only while it
		// is in the foreground.
		bus.register(this);
		bus.post(new EventStopHub());

		Utils.setToolbar(context, mToolbar, true, true, true, R.drawable.ic_menu_white_24dp, "My Profile", R.drawable.ic_edit);

		// Run on every resume: it clears the drawer view and replaces the toggle, so items and
		// listeners do not pile up.
		setupDrawer();
		mToolbar.findViewById(R.id.ivRightIcon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current profile is sent as JSON under the "profile" extra. If nothing has
				// loaded yet, contactResponse is null and that null is what gets serialized.
				Intent i = new Intent(context, UserProfileEdit_.class);
				i.putExtra("profile", gson.toJson(contactResponse));
				i.setAction(Intent.ACTION_EDIT);
				startActivityForResult(i, 0);
			}
		});

		mToolbar.findViewById(R.id.ivLeftIcon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The drawer slides in from the end edge. The toolbar's left icon opens it because
				// the toggle's own indicator is turned off in setupDrawer.
				mDrawer.openDrawer(Gravity.END);
			}
		});

		//MAKE SURE THE HEADER ICON IS WHITE
		ImageView headerIcon = mToolbar.findViewById(R.id.ivRightIcon);
		// The icon's drawable is tinted white in SRC_IN mode, which keeps the icon's shape and
		// replaces its colour.
		Drawable iconRight = headerIcon.getDrawable();
		DrawableCompat.setTint(iconRight, getResources().getColor(R.color.white));
		DrawableCompat.setTintMode(iconRight, PorterDuff.Mode.SRC_IN);

		// A count above zero on the profile group triggers a progress indicator. displayUserData
		// stops it once the data has been shown.
		if (app.profGroup != null && app.profGroup.count > 0) {
			Log.d(TAG, "Profile group leave count more than 0, show progress");
			app.startProgress(context);
		}

		// With no profile group, nothing is loaded or displayed, and the views keep whatever text
		// they had before.
		if (app.profGroup != null) {
			app.profGroup.notify(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "Profile group leave // Group Notify Ran");
					// Reads the profile from the stored preference rather than from a network
					// response held in memory.
					contactResponse = gson.fromJson(preferences.storedUserProfileData().get(), VolunteerContactDetails.class);
					displayUserData();
				}
			});
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		bus.unregister(this);
	}

	/**
	 * With REUSE, the method runs at once when called on the UI thread and is posted there
	 * otherwise, so the callback may call it from any thread.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	void displayUserData() {
		tvNameCircle.setText(getInitials());
		tvFullName.setText(getFullName());
		tvAddress.setText(getAddress());

		if(contactResponse != null){
			tvAddress2.setVisibility(!contactResponse.getAddress2().equals("") ? View.VISIBLE : View.GONE);
			tvAddress2.setText(contactResponse.getAddress2());
		} else {
			tvAddress2.setVisibility(View.GONE);
		}

		tvMobilePhone.setText(getMobile());
		tvLandlinePhone.setText(getLandline());
		tvEmail.setText(getEmail());

		tvUsername.setText(getUsername());
		tvPassword.setText(getPassword());

		// Stops the progress started in onResume. It runs even when contactResponse is null.
		app.stopProgress();
	}

	private String getInitials(){
		if(contactResponse != null) {
			String f = contactResponse.getFirstName();
			String l = contactResponse.getLastName();
			// Takes the first character of each name, so "Ann" and "Lee" give "AL". An empty first
			// name leaves just the last initial.
			f = f.length() > 0 ? f.substring(0, 1) : f;
			l = l.length() > 0 ? l.substring(0, 1) : l;
			return f+l;
		} else {
			return "";
		}
	}

	private String getFullName(){
		if(contactResponse != null) {
			String f = contactResponse.getFirstName();
			String l = contactResponse.getLastName();
			// Always puts a single space between the names, so an empty last name leaves a
			// trailing space.
			return f+" "+l;
		} else {
			return "";
		}
	}

	private String getAddress(){
		String address1, city, state, zip;

		StringBuilder sb = new StringBuilder();

		if(contactResponse != null) {
			address1 = contactResponse.getAddress1();
			city = ", " + contactResponse.getCity();
			state = ", " + contactResponse.getState();
			zip = " " + contactResponse.getZip();
			// Fixed separators: address1 "A", city "B", state "C" and zip "D" produce "A, B, C D".
			return sb.append(address1).append(city).append(state).append(zip).toString();
		} else {
			return "";
		}
	}

	private String getMobile(){
		StringBuilder sb = new StringBuilder();
		String m;
		if(contactResponse != null) {
			// Phone number 1 is formatted by Utils. Without a profile, the label has no trailing
			// space, unlike the loaded form "Phone 1: ".
			m = Utils.formatStringAsPhoneNumber(contactResponse.getPhoneNumber1().getNumber());
			return sb.append("Phone 1: ").append(m).toString();
		} else {
			return "Phone 1:";
		}
	}

	private String getLandline(){
		StringBuilder sb = new StringBuilder();
		String l;
		if(contactResponse != null) {
			l = Utils.formatStringAsPhoneNumber(contactResponse.getPhoneNumber2().getNumber());
			return sb.append("Phone 2: ").append(l).toString();
		} else {
			return "Phone 2:";
		}
	}

	private String getEmail(){
		if(contactResponse != null) {
			return "Email: "+contactResponse.getEmail();
		} else {
			return "Email:";
		}
	}

	private String getUsername(){
		if(contactResponse != null) {
			return "Username: "+contactResponse.getCredentials().getUsername();
		} else {
			return "Username:";
		}
	}

	private String getPassword(){
		if(contactResponse != null) {
			// Shows the masked password value from the credentials object, never a raw field.
			return "Password: "+contactResponse.getCredentials().getPasswordMasked();
		} else {
			return "Password:";
		}
	}

	/**
     * Close the drawer
     */
    @Override
    public void onCloseClicked() {
        mDrawer.closeDrawers();
    }

    @Override
    public void onSurveysSelected() {
        // Display of the disconnect prompt is switched off before every call on the main
        // activity's phone is disconnected, then any running progress is stopped before the survey
        // list opens.
        mDrawer.closeDrawers();
        app.setShowDisconnect(false);
		if(ma != null){
			ma.phone.disconnectAll();
		}
        app.stopProgress();
        Intent intent = new Intent(context, SurveyListActivity_.class);
        startActivity(intent);
    }

    @Override
    public void onDashboardSelected() {
        mDrawer.closeDrawers();

        /** Check to see if still online **/
        if(!app.hasConnectivity()){

        	app.showNoConnectivityDialog(context);

        } else {

        	Intent i = new Intent(context, Dashboard_.class);
            startActivity(i);

        }

    }

    @Override
    public void onProfileSelected() {
        mDrawer.closeDrawers();

        /** Check to see if still online **/
        if(!app.hasConnectivity()){

        	app.showNoConnectivityDialog(context);

        } else {

    		// Starts a fresh instance of this same profile screen rather than staying on the
    		// current one.
    		Intent i = new Intent(context, UserProfile_.class);
            startActivity(i);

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
    
    //VIEW PRIVACY POLICY FOR i360, CALLS
    @Override
    public void onPrivacyPolicySelected(){
    	mDrawer.closeDrawers();
		Utils.getPrivacyPolicy(context);
    }
    
    //VIEW PRIVACY POLICY FOR i360, CALLS
    @Click(R.id.tvPrivacyPolicy_Menu)
    void onPrivacyPolicyOptionSelected(){
    	// Handles the privacy policy text view in the layout. It does the same work as the drawer
    	// item callback above.
    	mDrawer.closeDrawers();
		Utils.getPrivacyPolicy(context);
    }

    @Override
    public void onLogoutSelected() {
        mDrawer.closeDrawers();
    	// Receives ma, which may be null if the application had no main context on the last
    	// resume.
    	ExitLogic.CloseAndExit(ma, context);
    }

	@Override
	public void onHelpSelected() {
		mDrawer.closeDrawers();
		HelpCenterActivity
				.builder()
				.withLabelNames("i360 Call App Articles List")
				.show(context);
	}

    private void setupDrawer() {
        //DATA SETTINGS
        mDrawerView.removeAllViews();

        //HEADER SETTINGS
        DrawerHeader header = new DrawerHeader();
        header.setdrawerHeaderCallBack(mCallbackHeader);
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
        DrawerMenuItem privacyPolicyItem = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_PRIVACY_POLICY);
        privacyPolicyItem.setDrawerCallBack(this);
        // An id of -1 with no callback, used as a spacer between the navigation items and the
        // rest.
        DrawerMenuItem space = new DrawerMenuItem(getApplicationContext(), -1);

        mDrawerView.addView(header)
                .addView(surveysItem)
                .addView(dashboardItem)
                .addView(profileItem)
                .addView(space);

        //ONLY SHOW THIS ITEM WHEN THE MENU PREFERENCE ALLOWS IT
        if(preferences.showMenuPrefs().get()){
	        mDrawerView.addView(termsItem);
        }
        mDrawerView.addView(helpItem);
        mDrawerView.addView(connectivityItem)
				.addView(logoutItem);

        // SETUP TOGGLE; the one added on the previous resume is removed first.
        if (drawerToggle != null)
            mDrawer.removeDrawerListener(drawerToggle);
        drawerToggle = new ActionBarDrawerToggle
                (this, mDrawer, mToolbar, R.string.open_drawer, R.string.common_google_play_services_enable_button){
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Once open, the drawer is locked so a swipe cannot close it. The menu callbacks
                // close it through closeDrawers, which still works while the drawer is locked.
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

            }
        };

        mDrawer.addDrawerListener(drawerToggle);
        // Swiping cannot open the drawer; only the toolbar's left icon does.
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The toggle does not draw its own indicator, because the toolbar supplies the menu icon.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.syncState();

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so the back button only logs and leaves the
        // activity open.
        Log.d(TAG, "onBackPressed");

    }

}
