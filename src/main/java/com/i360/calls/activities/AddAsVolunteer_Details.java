/*
 * Shows a form for adding the active contact as a volunteer and sends it to the server. The form
 * is pre-filled from the app's active household, the active contact and an "email" extra from the
 * launching intent. Injection registers the event bus and the REST error handler, and view binding
 * fills the spinners before the populate methods select entries by index. The toolbar's save item
 * copies the form into the thisContact field and checks it with Utils.canAddVolunteer.
 * doVolunteerUpdate then posts it off the UI thread and either finishes with RESULT_OK or shows an
 * alert. Volume keys adjust the voice-call stream while this screen is in front.
 */
package com.i360.calls.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;
import com.i360.calls.R;
import com.i360.calls.application.PDApplication;
import com.i360.calls.application.PDPreferences_;
import com.i360.calls.application.Utils;
import com.i360.calls.application.mainactivity.MainActivity;
import com.i360.calls.data.PDRestClient;
import com.i360.calls.data.PDRestErrorHandler;
import com.i360.calls.enums.Gender;
import com.i360.calls.enums.USState;
import com.i360.calls.events.PDEventBus;
import com.i360.calls.models.AddAsVolunteerModel;
import com.i360.calls.models.Household;
import com.i360.calls.models.HouseholdContact;
import com.i360.calls.models.HouseholdContactToSend;
import com.i360.calls.response.AddAsVolunteerResponse;
import com.mindorks.placeholderview.PlaceHolderView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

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
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;

/**
 * AndroidAnnotations generates a subclass of this activity that inflates the layout, injects the
 * annotated fields and calls the annotated lifecycle methods.
 */
@EActivity(R.layout.activity_addvolunteer_details_container)
public class AddAsVolunteer_Details extends AppCompatActivity {
    /**
     * Set to this activity in both onAfterViews and onResume, and used for the toolbar, dialogs,
     * progress and alerts.
     */
    Context context;
    /**
     * Created in onResume; the date picker callback writes the chosen date into it before
     * formatting it into etDOB.
     */
    Calendar calendar;

    // Shared Preferences
    @Pref
    PDPreferences_ preferences;

    // App
    @App
    PDApplication app;

    // Events bus
    @Bean
    PDEventBus bus;

    // Toolbar
    @ViewById(R.id.toolbar)
    Toolbar mToolbar;

    // Main Activity
    MainActivity ma;

    // Menu option
    @ViewById(R.id.tvPrivacyPolicy_Menu)
    TextView textViewPrivacyPolicy;

    // Drawer view and layout
    @ViewById(R.id.drawerView)
    PlaceHolderView mDrawerView;

    @ViewById(R.id.drawer_layout)
    DrawerLayout mDrawer;

    // Household Spinner selection
    @ViewById
    Spinner spSalutation, spSuffix, spState, spGender;

    // Household Form Elements
    @ViewById
    EditText etFirstName, etLastName, etAddress, etAddress2, etCity, etZip, etCounty, etPhone, etEmail, etOccupation, etEmployer, etFacebook, etTwitter;

    // Dates
    @ViewById
    EditText etDOB;

    // Checkboxes
    @ViewById
    CheckBox cbPhone;


    // Global Elements
    HouseholdContactToSend thisContact;

    /**
     * Log tag taken from the runtime class name.
     */
    private String TAG = getClass().getSimpleName();

    // Rest API
    @RestService
    PDRestClient restClient;

    // Rest API Error Handler
    @Bean
    PDRestErrorHandler restClientErrorHandler;


    /**
     * Runs after injection and before views are bound, so the REST client has its error handler
     * before any request is made.
     */
    @AfterInject
    void onAfterInject() {
        // To communicate on an EventBus.
        bus.register(this);

        restClient.setRestErrorHandler(restClientErrorHandler);
    }

    /**
     * The adapters must be set before populateHouseData and populateContactData call setSelection,
     * because those select positions in the adapters' lists.
     */
    @AfterViews
    void onAfterViews() {
        context = this;

        // Each form control gets a fixed content description string, set once when the views are
        // bound.
        spSalutation.setContentDescription("editSalutation");
        etFirstName.setContentDescription("editFirstName");
        etLastName.setContentDescription("editLastName");
        spSuffix.setContentDescription("editSuffix");
        etDOB.setContentDescription("editDOB");
        etAddress.setContentDescription("editAddress1");
        etAddress2.setContentDescription("editAddress2");
        etCity.setContentDescription("editCity");
        etZip.setContentDescription("editZip");
        spState.setContentDescription("editState");
        etCounty.setContentDescription("editCounty");
        spGender.setContentDescription("editGender");
        etPhone.setContentDescription("editPhone");
        cbPhone.setContentDescription("editPhoneType");
        etEmail.setContentDescription("editEmail");
        etOccupation.setContentDescription("editOccupation");
        etEmployer.setContentDescription("editEmployer");
        etFacebook.setContentDescription("editFacebook");
        etTwitter.setContentDescription("editTwitter");

        initializeSpinners();

        populateHouseData();

        populateContactData();
    }


    /**
     * Obtained in onResume and read by onKeyDown for the voice-call volume.
     */
    private AudioManager audioManager;
    @Override
    protected void onResume() {
        super.onResume();
        context = this;

        // The cast throws ClassCastException if the application's main context is not a
        // MainActivity.
        ma = (MainActivity) app.getMainContext();
        calendar = Calendar.getInstance();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        app.handleMainActivityRegister();

        Utils.setToolbar(context, mToolbar, true, true, false,
                -1, "Add as Volunteer", 100);

        // The left toolbar icon behaves like the system back button.
        mToolbar.findViewById(R.id.ivLeftIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Handle the listener for the save button
        mToolbar.findViewById(R.id.tvMenuTextOne).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                saveVolunteerOptionsItem();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        bus.unregister(this);
    }

    /**
     * Rebuilds thisContact from the current field values on every save tap; doVolunteerUpdate
     * later reads this same field on a background thread.
     */
    private void saveVolunteerOptionsItem () {
        // The date of birth is the one the field shows: the contact's own, or the one picked.
        String dateOfBirth = etDOB.getText().toString();
        Log.d(TAG, dateOfBirth);
        thisContact = new HouseholdContactToSend();
        // The contact ID comes from the app's active contact, not from the form.
        thisContact.setContactID(app.getActiveContact().getContactID());

        thisContact.setNamePrefix(spSalutation.getSelectedItem().toString());
        thisContact.setNameFirst(etFirstName.getText().toString());
        thisContact.setNameLast(etLastName.getText().toString());
        thisContact.setNameSuffix(spSuffix.getSelectedItem().toString());
        thisContact.setDob(dateOfBirth);
        thisContact.setAddressLine1(etAddress.getText().toString());
        thisContact.setAddressLine2(etAddress2.getText().toString());
        thisContact.setCity(etCity.getText().toString());
        thisContact.setZip(etZip.getText().toString());
        // The state spinner lists USState.toString() values, so the selected text is matched
        // case-insensitively back to its constant, and that constant's abbreviation is stored; if
        // nothing matches, setState is never called.
        for(USState state : USState.values()) {
            if(state.toString().equalsIgnoreCase( spState.getSelectedItem().toString() )) {
                thisContact.setState(state.getAbbreviation());
                break;
            }
        }
        thisContact.setCounty(etCounty.getText().toString());
        thisContact.setGender(spGender.getSelectedItem().toString());
        thisContact.setPhone(etPhone.getText().toString());
        // The "C" type is set only when the box is checked and a phone number is present; a
        // checked box with an empty phone sends null.
        if ( cbPhone.isChecked() && etPhone.getText().toString().length() > 0 ) {
            thisContact.setPhoneType("C");
        } else {
            thisContact.setPhoneType(null);
        }
        thisContact.setEmail(etEmail.getText().toString());
        thisContact.setOccupation(etOccupation.getText().toString());
        thisContact.setEmployer(etEmployer.getText().toString());
        thisContact.setFacebook(etFacebook.getText().toString());
        thisContact.setTwitter(etTwitter.getText().toString());

        Log.d(TAG, "Save this person: " + new Gson().toJson(thisContact));

        // Check that the contact really can be saved as a volunteer.
        boolean result = Utils.canAddVolunteer(context, thisContact.getEmail(), thisContact.getState(), thisContact.getContactID());

        // When the check fails, only the validation dialog is shown and no request is made.
        if (result) {
            doVolunteerUpdate();
        } else {
            Utils.buildValidationErrorDialog(context).show();
        }
    }

    // Initialize all of the screen spinners
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void initializeSpinners () {
        // 1. Prefix spinner
        ArrayAdapter<String> salutationAdapter = new ArrayAdapter(this, R.layout.spinner_item, getResources().getStringArray(R.array.prefix_spinner));
        salutationAdapter.setDropDownViewResource(R.layout.spinner_item);
        spSalutation.setAdapter(salutationAdapter);

        // 2. Suffix spinner
        ArrayAdapter<String> suffixAdapter = new ArrayAdapter(this, R.layout.spinner_item, getResources().getStringArray(R.array.suffix_spinner));
        suffixAdapter.setDropDownViewResource(R.layout.spinner_item);
        spSuffix.setAdapter(suffixAdapter);

        // 3. With the enum, we'll iterate over the list to populate the dropdown state listing.
        ArrayAdapter<String> stateAdapter = new ArrayAdapter(this, R.layout.spinner_item);
        stateAdapter.setDropDownViewResource(R.layout.spinner_item);
        USState states[] = USState.values();
        for (USState state : states) {
            stateAdapter.add(state.toString());
        }
        spState.setAdapter(stateAdapter);

        // 4. Gender adapter (for spinners)
        ArrayAdapter<String> genderAdapter = new ArrayAdapter(this, R.layout.spinner_item);
        genderAdapter.setDropDownViewResource(R.layout.spinner_item);
        Gender genders[] = Gender.values();
        for (Gender gender : genders) {
            genderAdapter.add(gender.toString());
        }
        spGender.setAdapter(genderAdapter);
    }

    // Pre-populate the GUI elements with the values of the active household.
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void populateHouseData() {
        Household thisHouse = app.getActiveHousehold();
        etPhone.setText(thisHouse.getPhone());
        etAddress.setText(thisHouse.getAddressLine1());
        etAddress2.setText(thisHouse.getAddressLine2());
        etCity.setText(thisHouse.getCity());
        etZip.setText(thisHouse.getZip());

        // The loop does not break, so if several abbreviations matched, the last match would win;
        // with none, the spinner keeps its default position.
        USState[] states = USState.values();
        for (int i=0; i< states.length; i++) {
            if (thisHouse.getState().equalsIgnoreCase(states[i].getAbbreviation())) {
                spState.setSelection(i);
            }
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void populateContactData() {
        // This local shadows the thisContact field; it is the stored contact being read, not the
        // one that will be sent.
        HouseholdContact thisContact = app.getActiveContact();

        // Dropdown menus
        String[] prefixes = getResources().getStringArray(R.array.prefix_spinner);
        // A null prefix, or one not in the array, leaves the salutation spinner at its default
        // position.
        for (int i=0; i<prefixes.length; i++) {
            if (!(thisContact.getNamePrefix() == null)) {
                if (thisContact.getNamePrefix().equalsIgnoreCase(prefixes[i])) {
                    spSalutation.setSelection(i);
                }
            }
        }
        etFirstName.setText(thisContact.getNameFirst());
        etLastName.setText(thisContact.getNameLast());

        String[] suffixes = getResources().getStringArray(R.array.suffix_spinner);
        for (int i=0; i<suffixes.length; i++) {
            if (!(thisContact.getNameSuffix() == null)) {  // Ensure it's not null.
                if (thisContact.getNameSuffix().equalsIgnoreCase(suffixes[i])) {
                    spSuffix.setSelection(i);
                }
            }
        }

        // The email comes from the launching intent, not from the contact; without the extra,
        // getStringExtra returns null.
        String emailAddress = getIntent().getStringExtra("email");
        etEmail.setText(emailAddress);

        Gender[] genders = Gender.values();
        for (int i=0; i<genders.length; i++) {
            // The stored gender is matched against getValue(), while the spinner shows toString()
            // and saveVolunteerOptionsItem sends that display text.
            if (thisContact.getGender().equals(genders[i].getValue())) {
                spGender.setSelection(i);
            }
        }

        // touchDOB parses whatever text this puts into the field.
        etDOB.setText(thisContact.getDob());
    }

    @Click(R.id.etDOB)
    void touchDOB() {
        // The dialog opens on today's date, then is moved to the field's date below if the field
        // has text.
        Calendar calendar = Calendar.getInstance();
        int yy = calendar.get(Calendar.YEAR);
        int mm = calendar.get(Calendar.MONTH);
        int dd = calendar.get(Calendar.DAY_OF_MONTH);
        // Example: picking 5 March 1990 gives "03/05/1990".
        final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        DatePickerDialog dialog = new DatePickerDialog(context, R.style.DateDialog, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // This writes to the activity's calendar field, not the local one declared above.
                // saveVolunteerOptionsItem saves the date of birth that etDOB then shows.
                AddAsVolunteer_Details.this.calendar.set(year, monthOfYear, dayOfMonth);
                etDOB.setText(sdf.format(AddAsVolunteer_Details.this.calendar.getTime()));
            }

        }, yy, mm, dd);
        // The dialog is already showing; updateDate below changes the date it displays.
        dialog.show();

        if (etDOB.length() > 0) {
            // Example: "03/05/1990 00:00:00" splits into "03", "05" and "1990 00:00:00", and the
            // year part is cut at the space to "1990".
            String[] dateparts = etDOB.getText().toString().split("/");
            String month = dateparts[0];
            String day = dateparts[1];
            String[] yearparts = dateparts[2].split(" ");  // This removes any time that might be present
            String year = yearparts[0];

            int theMonth = Integer.parseInt(month);
            int theDay = Integer.parseInt(day);
            int theYear = Integer.parseInt(year);

            // DatePicker months are zero-based, so month 3 is passed as 2.
            dialog.updateDate(theYear, theMonth - 1, theDay);
        }

    }

    @Background
    void doVolunteerUpdate () {
        app.startProgress(context);

        AddAsVolunteerResponse response;
        AddAsVolunteerModel addAsVolunteerModel = new AddAsVolunteerModel();
        String nativeErrorMessage = "";

        addAsVolunteerModel.setState(thisContact.getState());
        addAsVolunteerModel.setEmail(thisContact.getEmail());
        // The ID is turned into a string by concatenation, e.g. 42 becomes "42".
        addAsVolunteerModel.setContactId("" + thisContact.getContactID());
        addAsVolunteerModel.setFirstName(thisContact.getNameFirst());
        addAsVolunteerModel.setLastName(thisContact.getNameLast());
        addAsVolunteerModel.setDOB(thisContact.getDob());
        addAsVolunteerModel.setOccupation(thisContact.getOccupation());
        addAsVolunteerModel.setEmployer(thisContact.getEmployer());
        addAsVolunteerModel.setGender(thisContact.getGender());
        addAsVolunteerModel.setPhone(thisContact.getPhone());
        addAsVolunteerModel.setPhoneType(thisContact.getPhoneType());
        addAsVolunteerModel.setCounty(thisContact.getCounty());
        addAsVolunteerModel.setZip(thisContact.getZip());
        addAsVolunteerModel.setCity(thisContact.getCity());
        addAsVolunteerModel.setAddressLine2(thisContact.getAddressLine2());
        addAsVolunteerModel.setAddressLine1(thisContact.getAddressLine1());
        addAsVolunteerModel.setFacebookPage(thisContact.getFacebook());
        addAsVolunteerModel.setTwitterHandle(thisContact.getTwitter());
        addAsVolunteerModel.setSuffix(thisContact.getNameSuffix());
        addAsVolunteerModel.setSalutation(thisContact.getNamePrefix());

        try {
            // The root URL and auth token are read from the app and applied before every request.
            restClient.setRootUrl(app.getRedirectURL());
            restClient.setHeader("Auth-Token", app.getAuthToken());


            // The volunteer is added within the survey currently selected in the app.
            response = restClient.addContactAsVolunteer(app.getSelectedSurveyID(), addAsVolunteerModel);
        } catch (HttpClientErrorException|HttpServerErrorException e) {
            Log.d(TAG, e.getResponseBodyAsString());
            // The error body is read as a LoginResponseFailed, and its payload message is the text
            // later shown to the user. A body that is empty, not JSON or without a payload shows the
            // HTTP status.
            nativeErrorMessage = Utils.errorBodyMessage(e);
            response = null;
        }

        // A null response takes the else branch, which shows nativeErrorMessage; that is the empty
        // string if no exception was caught.
        if (response != null) {
            // A response level of 0 means success. Any other level shows the response's own text.
            if (response.getResponseLevel()==0) {
                // Success condition here..
                handleNetworkSuccess();
            } else {
                // Failed condition here..
                handleNetworkError(response.getResponseText());
            }
        } else {
            handleNetworkError(nativeErrorMessage);
        }
    }

    /**
     * Stops the progress indicator and shows the message in an alert titled with the app name.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void handleNetworkError(String message) {
        app.stopProgress();
        app.showAlertMessage(context, getResources().getString(R.string.app_name), message);
    }

    /**
     * Returns RESULT_OK with an empty intent to the caller and closes the screen.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void handleNetworkSuccess () {
        app.stopProgress();

        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Volume keys are consumed here, moving the voice-call stream by one step with no flags, e.g.
     * volume 5 becomes 4 on volume down. Every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        int currentVolume = 0;

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            Log.d(TAG, "Current volume -> " + currentVolume);
            currentVolume -=  1;
            Log.d(TAG, "New volume -> " + currentVolume);

            audioManager.setStreamVolume (AudioManager.STREAM_VOICE_CALL, currentVolume, 0);
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            Log.d(TAG, "Current volume -> " + currentVolume);
            currentVolume += 1;
            Log.d(TAG, "New volume -> " + currentVolume);
            audioManager.setStreamVolume (AudioManager.STREAM_VOICE_CALL, currentVolume, 0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
