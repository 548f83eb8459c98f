/*
 * Lets a volunteer view a profile passed in as JSON and sends only the username and password back
 * to the dashboard service. The profile is parsed once after injection and copied into the form
 * once the views exist; gender and state are shown read-only. Tapping the toolbar's text button
 * sends the credentials on a background thread. On success it refreshes the profile stored in
 * preferences and closes the screen; back closes with an empty profile result. Each resume
 * rebuilds the side drawer, whose callbacks open other screens, help, connectivity checks and
 * logout.
 */
package com.i360.calls.activities.menuactivities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import com.i360.calls.enums.Gender;
import com.i360.calls.enums.USState;
import com.i360.calls.response.dashboardprofile.PutCredentialRequest;
import com.i360.calls.response.dashboardprofile.PutCredentialsResponse;
import com.i360.calls.response.dashboardprofile.VolunteerContactDetails;
import com.i360.calls.slidemenu.DrawerHeader;
import com.i360.calls.slidemenu.DrawerMenuItem;
import com.mindorks.placeholderview.PlaceHolderView;

import java.util.StringTokenizer;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.rest.spring.annotations.RestService;

import zendesk.support.guide.HelpCenterActivity;

@EActivity(R.layout.userprofile_edit_container)
public class UserProfileEdit extends AppCompatActivity
        implements DrawerHeader.DrawerHeaderCallBack,
        DrawerMenuItem.DrawerCallBack {

    String TAG = getClass().getSimpleName();
    /**
     * Main screen taken from the application on each resume; it may be null, which
     * onSurveysSelected checks before using its phone.
     */
    MainActivity ma;
    /**
     * Set to this activity in afterInject. MySpinnerAdapter loads its font through it, so it must
     * be set before populateProfileDetails builds an adapter.
     */
    Context context;
    Gson gson;

    @App PDApplication app;
    @Pref PDPreferences_ preferences;
    @RestService PDRestClient restClient;

    @ViewById(R.id.drawer_layout) DrawerLayout mDrawer;
    @ViewById(R.id.drawerView) PlaceHolderView mDrawerView;
    @ViewById(R.id.toolbar) Toolbar mToolbar;

    @ViewById EditText etFirstName;
    @ViewById EditText etLastName;
    @ViewById EditText etDOB;

    @ViewById EditText etAddress1;
    @ViewById EditText etAddress2;
    @ViewById EditText etCity;
    @ViewById EditText etZipCode;
    @ViewById Spinner spState;
    @ViewById Spinner spGender;

    @ViewById EditText etPhone1;
    @ViewById EditText etPhone2;
    @ViewById EditText etEmail;
    @ViewById EditText etFacebook;
    @ViewById EditText etTwitter;

    @ViewById EditText etUsername;
    @ViewById EditText etCurrentPassword;
    @ViewById EditText etNewPassword;
    @ViewById EditText txtclientOrgId;

    @ViewById(R.id.tvPrivacyPolicy_Menu) TextView textViewPrivacyPolicy;

    DrawerHeader.DrawerHeaderCallBack mCallbackHeader;
    DrawerMenuItem.DrawerCallBack mCallbackItem;
    ActionBarDrawerToggle mToggle;

    /**
     * Organization and volunteer ids read once in afterInject; orgID is also used to split the
     * username into a locked prefix and an editable part.
     */
    long orgID;
    long volID;
    /**
     * Holds the last PUT reply; it is cleared at the start of each save, so a failed call leaves
     * it null.
     */
    PutCredentialsResponse credentialsResponse;

    /**
     * Profile parsed from the intent extra, and the source of every form field. updatedProfile
     * refers to the same object, not a copy.
     */
    VolunteerContactDetails thisProfile;
    VolunteerContactDetails updatedProfile;

    /**
     * Cached enum order. Its indexes match the state spinner's positions because the adapter is
     * filled from USState.values() in the same order.
     */
    USState[] states;


    final int RESULT_EDIT = R.integer.RESULT_EDIT;

    /**
     * Runs before the layout is set, so only injected beans and the intent are used here. The
     * launching intent must carry extras holding the profile JSON under the key profile, because
     * getExtras is dereferenced directly.
     */
    @AfterInject
    void afterInject() {

        context = this;
        gson = new Gson();

        mCallbackHeader = this;
        mCallbackItem = this;

        orgID = app.getOrganizationID();
        volID = app.getVolunteerID();

        Bundle extras = getIntent().getExtras();
        String prof = extras.getString("profile", "");

        thisProfile = gson.fromJson(prof, VolunteerContactDetails.class);

        updatedProfile = thisProfile;

        states = USState.values();
    }

    @AfterViews
    void afterViews() {

        // Filled once, so edits survive leaving the screen and coming back.
        populateProfileDetails();
    }

    /**
     * Runs on every return to the screen, so the toolbar title, the drawer and both toolbar click
     * listeners are set again each time; setupDrawer clears the old drawer items first. The main
     * context is fetched again on each resume.
     */
    @Override
    protected void onResume() {

        super.onResume();

        ma = (MainActivity) app.getMainContext();

        Utils.setToolbar(context, mToolbar, true, true,
                true, -1, "Edit Profile", 100);

        setupDrawer();

        // The toolbar's text button saves. putUpdatedCredentials is queued on the background
        // executor, so the click returns at once.
        mToolbar.findViewById(R.id.tvMenuTextOne).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfileEdit.this.putUpdatedCredentials();
            }
        });

        // The left icon behaves like back and returns the empty-profile result.
        mToolbar.findViewById(R.id.ivLeftIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfileEdit.this.onBackPressed();
            }
        });
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Hides the keyboard using the first-name field's window token, so it does not stay over
        // the next screen.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etFirstName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Fills every field from thisProfile. REUSE propagation runs it inline when already on the
     * main thread, which is the case when afterViews calls it.
     */
    @UiThread (propagation = UiThread.Propagation.REUSE)
    void populateProfileDetails() {

        etFirstName.setText(thisProfile.getFirstName());
        etLastName.setText(thisProfile.getLastName());
        if (thisProfile.getDateOfBirth() != null) {
            // Keeps only the text before the first space: 1980-01-02 00:00:00 becomes 1980-01-02.
            // A null date leaves the field as it was laid out.
            StringTokenizer st = new StringTokenizer(thisProfile.getDateOfBirth(), " ");
            String dob = (st.hasMoreTokens()) ? st.nextToken() : "";
            etDOB.setText(dob);
        }

        // Gender names go in in enum order. The fixed indexes below pick 0, 1 and 2 for a full
        // word or an initial, matched case-insensitively; any other value leaves the spinner at
        // its first entry.
        MySpinnerAdapter adapter = new MySpinnerAdapter(context, android.R.layout.simple_spinner_item);
        Gender[] genders = Gender.values();
        for (Gender g : genders) adapter.add(g.toString());

        spGender.setAdapter(adapter);
        String g = thisProfile.getGender();
        if (g.equalsIgnoreCase("Male") || g.equalsIgnoreCase("M")) spGender.setSelection(0);
        else if (g.equalsIgnoreCase("Female") || g.equalsIgnoreCase("F")) spGender.setSelection(1);
        else if (g.equalsIgnoreCase("Other") || g.equalsIgnoreCase("O")) spGender.setSelection(2);

        // Gender, like state, is display-only on this screen.
        spGender.setEnabled(false);

        etAddress1.setText(thisProfile.getAddress1());
        etAddress2.setText(thisProfile.getAddress2());
        etCity.setText(thisProfile.getCity());

        MySpinnerAdapter stateAdapter = new MySpinnerAdapter(context, android.R.layout.simple_spinner_item);
        // This local array shadows the field but has the same order, so adapter positions line up
        // with the this.states indexes used in the loop below.
        USState[] states = USState.values();
        for (USState s : states) stateAdapter.add(s.toString());
        spState.setAdapter(stateAdapter);

        // Every state is checked and the last abbreviation match wins; no match leaves the spinner
        // at position 0.
        for (int i=0; i<this.states.length; i++) {
            if (thisProfile.getState().equalsIgnoreCase(this.states[i].getAbbreviation())) spState.setSelection(i);
        }
        spState.setEnabled(false);

        etZipCode.setText(thisProfile.getZip());
        etPhone1.setText(thisProfile.getPhoneNumber1().getNumber());
        etPhone2.setText(thisProfile.getPhoneNumber2().getNumber());
        etFacebook.setText(thisProfile.getFacebookPage());
        etTwitter.setText(thisProfile.getTwitterHandle());
        etEmail.setText(thisProfile.getEmail());

        // Splits the stored username into an organization prefix and the part the user edits. With
        // orgID 42, the name 42.alice shows 42. in the locked prefix field and alice in the
        // username field, while 42alice shows 42 and alice. putUpdatedCredentials joins the two
        // fields again, so the saved name keeps the same prefix. A username without the prefix is
        // shown whole, and the prefix field keeps its layout contents.
        String orgIDtext = Long.toString(orgID);
        String username = thisProfile.getCredentials().getUsername();

        //strip the orgID
        if (username.startsWith(orgIDtext)) {

            if (username.startsWith(orgIDtext + ".")) {
                username  = username.replaceFirst(orgIDtext + ".", "");
                orgIDtext += ".";
            } else {
                username = username.replaceFirst(orgIDtext, "");
            }
            txtclientOrgId.setText(orgIDtext);
            txtclientOrgId.setEnabled(false);
        }
        etUsername.setText(username);
        // The current password is shown so it can be sent again unchanged when the new-password
        // field is left empty.
        etCurrentPassword.setText(thisProfile.getCredentials().getPassword());
        etNewPassword.setText("");
    }

    /**
     * Closes the drawer and opens the help center, filtered to one label.
     */
    @Override
    public void onHelpSelected(){

        mDrawer.closeDrawers();

        HelpCenterActivity.builder()
                .withLabelNames("i360 Call App Articles List")
                .show(context);
    }

    /**
     * Rebuilt on each resume; removeAllViews keeps items from being duplicated. The order is
     * header, surveys, dashboard, profile, a blank spacer, then terms only when the showMenuPrefs
     * preference is on, then help, connectivity check and logout. Each item reports taps back
     * through this activity's callbacks.
     */
    private void setupDrawer() {

        mDrawerView.removeAllViews();

        DrawerHeader header = new DrawerHeader();
        header.setdrawerHeaderCallBack(mCallbackHeader);

        DrawerMenuItem dItemSurveys =
                new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_SURVEYS);
        dItemSurveys.setDrawerCallBack(this);

        DrawerMenuItem dItemDashboard =
                new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_DASHBOARD);
        dItemDashboard.setDrawerCallBack(this);

        DrawerMenuItem dItemProfile =
                new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_PROFILE);
        dItemProfile.setDrawerCallBack(this);

        DrawerMenuItem dItemTerms =
                new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_TERMS);
        dItemTerms.setDrawerCallBack(this);

        DrawerMenuItem dItemHelp =
                new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_HELP);
        dItemHelp.setDrawerCallBack(this);

        DrawerMenuItem dItemCheckConnectivity =
                new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_CHECKCONNECTIVITY);
        dItemCheckConnectivity.setDrawerCallBack(this);

        DrawerMenuItem dItemLogout =
                new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_LOGOUT);
        dItemLogout.setDrawerCallBack(this);

        DrawerMenuItem dItemPrivacyPolicy =
                new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_PRIVACY_POLICY);
        dItemPrivacyPolicy.setDrawerCallBack(this);

        // Id -1 with no callback serves as a spacer row.
        DrawerMenuItem dItemBlank =
                new DrawerMenuItem(getApplicationContext(), -1);

        mDrawerView
                .addView(header)
                .addView(dItemSurveys)
                .addView(dItemDashboard)
                .addView(dItemProfile)
                .addView(dItemBlank);

        if (preferences.showMenuPrefs().get()) mDrawerView.addView(dItemTerms);

        mDrawerView
                .addView(dItemHelp)
                .addView(dItemCheckConnectivity)
                .addView(dItemLogout);

        // The toggle added on the previous resume is removed first.
        if (mToggle != null) mDrawer.removeDrawerListener(mToggle);
        // The drawer starts locked closed and is locked open once it opens, so it closes only
        // through the closeDrawers calls in the callbacks. The hamburger indicator is turned off
        // below.
        mToggle = new ActionBarDrawerToggle(this, mDrawer, mToolbar, R.string.open_drawer, R.string.common_google_play_services_enable_button) {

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

        mDrawer.addDrawerListener(mToggle);
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        mToggle.setDrawerIndicatorEnabled(false);

        mToggle.syncState();
    }

    /**
     * Finishes with RESULT_EDIT and an empty profile extra, so the caller gets no edited profile
     * on this path.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent();
        intent.putExtra("profile", "");
        setResult(RESULT_EDIT, intent);
        finish();
    }

    @Override
    public void onCloseClicked() {

        mDrawer.closeDrawers();
    }

    /**
     * Clears the application's disconnect flag, disconnects everything on the main screen's phone
     * if that screen exists, stops the progress indicator and opens the survey list. Unlike the
     * dashboard and profile items, it does no connectivity check.
     */
    @Override
    public void onSurveysSelected() {
        mDrawer.closeDrawers();
        app.setShowDisconnect(false);

        if (ma != null ) ma.phone.disconnectAll();
        app.stopProgress();
        startActivity(new Intent(context, SurveyListActivity_.class));
    }

    /**
     * The dashboard and profile screens need the network; without it a dialog is shown and nothing
     * opens.
     */
    @Override
    public void onDashboardSelected() {

        mDrawer.closeDrawers();

        if (!app.hasConnectivity()) {
            app.showNoConnectivityDialog(context);
            return;
        }

        startActivity(new Intent(context, Dashboard_.class));
    }

    @Override
    public void onProfileSelected() {

        mDrawer.closeDrawers();

        if (!app.hasConnectivity()) {
            app.showNoConnectivityDialog(context);
            return;
        }

        startActivity(new Intent(context, UserProfile_.class));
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
     * Same action as the drawer's privacy-policy callback, bound to a text view in the layout.
     */
    @Click (R.id.tvPrivacyPolicy_Menu )
    void onPrivacyPolicyOptionSelected() {

        mDrawer.closeDrawers();
        Utils.getPrivacyPolicy(context);

    }

    /**
     * Passes the main screen, possibly null, and this context to the shared exit routine.
     */
    @Override
    public void onLogoutSelected() {

        mDrawer.closeDrawers();

        ExitLogic.CloseAndExit(ma, context);

    }

    /**
     * Runs on the profile serial queue, so repeated taps send one request after another rather
     * than at the same time. The root URL and bearer header are set from preferences on each call.
     * Any exception is turned into a failure callback carrying its message, and the success path
     * runs only after the PUT returns.
     */
    @Background(serial = "profile")
    void putUpdatedCredentials() {

        app.startProgress(context);

        credentialsResponse = null;

        try {
            restClient.setRootUrl(preferences.dashURL().get());
            restClient.setHeader("Authorization", "VolToken Bearer " + preferences.accessToken().get());

            // A blank new password sends the current one again, so the request always carries a
            // password.
            String newpassword = "";
            if (etNewPassword.getText().toString().length() > 0) {
                newpassword = etNewPassword.getText().toString();
            } else {
                newpassword = etCurrentPassword.getText().toString();
            }

            PutCredentialRequest body = new PutCredentialRequest();
            // Prefix field text plus the edited name: 42. plus alice gives 42.alice.
            body.setUsername(new StringBuilder().append(txtclientOrgId.getText()).append(etUsername.getText().toString()).toString());
            body.setPassword(newpassword);
            body.setNotify(true);

            credentialsResponse = restClient.putVolunteerCredentials(orgID, volID, body);

            handleCredentialUpdate(true, "");

        } catch (Exception e) {
            Log.d(TAG, "catch e "  + e.getMessage());
            handleCredentialUpdate(false, e.getMessage());
        }
    }

    /**
     * On success the profile group is entered before the refresh starts, and
     * getVolunteerContactDetails leaves it on both of its paths, so enter and leave stay paired.
     * The activity finishes at once without waiting, and the refresh goes on in the background. On
     * failure an error dialog shows the exception message and the screen stays open for another
     * try.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void handleCredentialUpdate(boolean success, String message) {

        if (success) {

            app.stopProgress();

            //update profile in preferences
            app.profGroup.enter();
            getVolunteerContactDetails();

            Toast.makeText(context, "You have successfully updated your credentials.", Toast.LENGTH_SHORT).show();

            finish();

        } else {

            app.stopProgress();
            app.showErrorDialog(context, message);
        }
    }

    /**
     * Fetches the current profile and replaces the JSON stored in preferences. If the fetch
     * throws, it only logs, and the stored value is left as it was.
     */
    @Background
    void getVolunteerContactDetails() {

        try {

            restClient.setRootUrl(preferences.dashURL().get());
            restClient.setHeader("Authorization", "VolToken Bearer " + preferences.accessToken().get());

            VolunteerContactDetails vcd = restClient.getVolunteerContactDetails(app.getOrganizationID(), app.getVolunteerID());

            preferences.storedUserProfileData().remove();
            preferences.storedUserProfileData().put(gson.toJson(vcd));

            app.profGroup.leave();

        } catch (Exception e) {
            Log.d(TAG, "get vol exception " + e.getMessage());
            app.profGroup.leave();
        }
    }

    /**
     * Draws both the closed spinner and its dropdown rows in Roboto Bold. The font is loaded from
     * assets once per adapter through the outer context, so that context must be set before an
     * adapter is built.
     */
    private class MySpinnerAdapter extends ArrayAdapter<String> {

        Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");

        private MySpinnerAdapter(Context context, int textViewResourceId){
            super(context, textViewResourceId);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

            // The cast relies on the root of simple_spinner_item being a TextView.
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setTypeface(face);

            return view;
        }

        @Override
        public View getDropDownView(int position, View
                convertView, @NonNull ViewGroup parent) {
            TextView view = (TextView) super.getDropDownView(position, convertView, parent);

            view.setTypeface(face);
            // Dropdown rows also get padding in pixels: 6 on the left and right, 16 on the top and
            // bottom.
            view.setPadding(6, 16, 6, 16);
            return view;
        }
    }
}
