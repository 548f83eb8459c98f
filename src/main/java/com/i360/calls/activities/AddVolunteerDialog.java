/*
 * Dialog-styled activity that signs the current contact up as a volunteer, either straight from a
 * typed email or through the detailed form. onAfterViews sizes the window and builds thisContact
 * from the app's active contact. Submit copies household address and phone onto it, validates the
 * email and runs doVolunteerUpdate off the main thread, whose REST result goes to
 * handleNetworkSuccess or handleNetworkError. Add Details instead opens AddAsVolunteer_Details_
 * with request code 1, and an OK result from it shows the same confirmation view as a successful
 * submit. Volume keys are captured to change the voice-call volume.
 */
package com.i360.calls.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.i360.calls.R;
import com.i360.calls.application.PDApplication;
import com.i360.calls.application.Utils;
import com.i360.calls.data.PDRestClient;
import com.i360.calls.models.AddAsVolunteerModel;
import com.i360.calls.models.Household;
import com.i360.calls.models.HouseholdContactToSend;
import com.i360.calls.response.AddAsVolunteerResponse;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.rest.spring.annotations.RestService;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestClientException;

@EActivity(R.layout.dialog_add_volunteer)

public class AddVolunteerDialog extends Activity {

    /**
     * Taken from the runtime class, so an instance of the AddVolunteerDialog_ subclass logs under
     * that name.
     */
    private String TAG = this.getClass().getSimpleName();
    /**
     * Set in onAfterViews and null before it; the click handlers and alert calls rely on it.
     */
    private Context context;
    private AudioManager audioManager;

    @App
    PDApplication app;

    @RestService
    PDRestClient restClient;

    Gson gson;

    /**
     * The contact being submitted: its address and phone are overwritten from the household on
     * Submit, and its first name feeds the confirmation text.
     */
    HouseholdContactToSend thisContact;

    @ViewById
    LinearLayout llNoEmailBlock;

    @ViewById
    ConstraintLayout llEndButtonContainer;

    @ViewById
    TextView tvNoEmailName, textView3;

    @ViewById
    Button btnSuccessOK;

    @ViewById
    EditText etEmailEntry;

    @ViewById
    Button btnCancel, btnAddDetails, btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @AfterViews
    void onAfterViews () {

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The dialog spans the screen width less 100 pixels and wraps its content in height; on a
        // 1080-pixel-wide display the window is 980 pixels wide.
        int width = size.x;
        getWindow().setLayout(width - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        context = this;

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        gson = new Gson();

        // thisContact stays null until views are bound, so Submit and the confirmation view depend
        // on this step having run.
        thisContact = Utils.copyContactToSendContact(app.getActiveContact());
        tvNoEmailName.setVisibility(View.VISIBLE);
        tvNoEmailName.setText("Add As Volunteer");

        // The message line starts empty and is filled only by showAddConfirmationUI.
        textView3.setVisibility(View.VISIBLE);
        textView3.setText("");
    }

    @Click({R.id.btnCancel, R.id.btnSuccessOK})
    void clickCancel () {

        // Stops any running progress indicator before closing; the same handler serves Cancel and
        // the OK button shown after success.
        app.stopProgress();

        finish();
    }

    @Click(R.id.btnAddDetails)
    void clickAddDetails () {

        Intent intent = new Intent(context, AddAsVolunteer_Details_.class);
        // The typed email travels under the key "email" to the details form; request code 1 pairs
        // with onResult below.
        intent.putExtra("email", etEmailEntry.getText().toString());

        startActivityForResult(intent, 1);
    }

    @Click(R.id.btnSubmit)
    void clickSubmit () {
        // copy the household address and phone to the contact
        Household thisHH = app.getActiveHousehold();

        // The household values replace whatever the contact held on every Submit, even when
        // validation then fails; the phone goes through stripPhone first.
        thisContact.setState(thisHH.getState());
        thisContact.setPhone(Utils.stripPhone(thisHH.getPhone()));
        thisContact.setZip(thisHH.getZip());
        thisContact.setCity(thisHH.getCity());
        thisContact.setAddressLine2(thisHH.getAddressLine2());
        thisContact.setAddressLine1(thisHH.getAddressLine1());

        // validate
        if (Utils.canAddVolunteer(context, etEmailEntry.getText().toString(), thisContact.getState(), thisContact.getContactID())) {
            // The email is stored only after validation passes, so a rejected entry never reaches
            // thisContact.
            thisContact.setEmail(etEmailEntry.getText().toString());
            // Returns at once; the request itself runs on a background thread.
            doVolunteerUpdate();

        } else {
            // validation error
            Utils.buildValidationErrorDialog(context).show();
        }
    }

    @Background
    void doVolunteerUpdate () {
        app.startProgress(context);

        AddAsVolunteerModel addVolunteerModel = new AddAsVolunteerModel();
        addVolunteerModel.setState(thisContact.getState());
        addVolunteerModel.setEmail(thisContact.getEmail());
        // Appending an empty string gives the contact ID in string form, e.g. an ID of 42 becomes
        // "42".
        addVolunteerModel.setContactId(thisContact.getContactID() + "");
        addVolunteerModel.setFirstName(thisContact.getNameFirst());
        addVolunteerModel.setLastName(thisContact.getNameLast());
        addVolunteerModel.setDOB(thisContact.getDob());
        addVolunteerModel.setOccupation(thisContact.getOccupation());
        addVolunteerModel.setEmployer(thisContact.getEmployer());
        addVolunteerModel.setGender(thisContact.getGender());
        addVolunteerModel.setPhone(thisContact.getPhone());
        addVolunteerModel.setPhoneType(thisContact.getPhoneType());
        addVolunteerModel.setCounty(thisContact.getCounty());
        addVolunteerModel.setZip(thisContact.getZip());
        addVolunteerModel.setCity(thisContact.getCity());
        addVolunteerModel.setAddressLine2(thisContact.getAddressLine2());
        addVolunteerModel.setAddressLine1(thisContact.getAddressLine1());
        addVolunteerModel.setFacebookPage(thisContact.getFacebook());
        addVolunteerModel.setTwitterHandle(thisContact.getTwitter());
        addVolunteerModel.setSuffix(thisContact.getNameSuffix());
        addVolunteerModel.setSalutation(thisContact.getNamePrefix());

        AddAsVolunteerResponse networkResponse = null;
        // This stays empty unless the request fails. A non-zero response level is reported with the
        // response's own text.
        String errorMessage = "";

        try {
            // Root URL and auth header are applied again before each call, so the application's
            // current redirect URL and token are used.
            restClient.setRootUrl(app.getRedirectURL());
            restClient.setHeader("Auth-Token", app.getAuthToken());
            networkResponse = restClient.addContactAsVolunteer(app.getSelectedSurveyID(), addVolunteerModel);

        } catch (HttpClientErrorException | HttpServerErrorException e){
            // This catch must precede the RestClientException one because both exception types
            // extend it; the later catch then takes only failures without an HTTP error status.
            Log.d(TAG, e.getResponseBodyAsString());

            // The error body is read as LoginResponseFailed and its payload message becomes the
            // alert text. A body that is empty, not JSON or without a payload shows the HTTP status.
            errorMessage = Utils.errorBodyMessage(e);
        } catch (RestClientException e) {
            // No answer at all, e.g. offline or timed out.
            Log.d(TAG, "Add volunteer exception: " + e.getMessage());
            errorMessage = e.getMessage();
        }

        // Level 0 means success; any other level shows the server's own text, and a missing
        // response shows errorMessage from the catch blocks.
        if (networkResponse != null) {
            if (networkResponse.getResponseLevel() == 0) {
                handleNetworkSuccess();
            } else {
                handleNetworkError(networkResponse.getResponseText());
            }
        } else {
            handleNetworkError(errorMessage);
        }
    }

    /**
     * Runs inline if already on the main thread, otherwise posted there; the progress indicator is
     * stopped before the alert, titled with the app name, is shown.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void handleNetworkError (String message) {
        app.stopProgress();
        app.showAlertMessage(context, getResources().getString(R.string.app_name), message);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void handleNetworkSuccess () {
        // The dialog stays open on success and switches to its confirmation view.
        app.stopProgress();

        showAddConfirmationUI();
    }

    @OnActivityResult(1)
    void onResult(int resultCode, Intent data) {

        // Only RESULT_OK acts; any other result leaves the email entry view as it was, so the user
        // can still submit or cancel.
        if (resultCode == RESULT_OK) {

            app.stopProgress();

            showAddConfirmationUI();
        }
    }

    /**
     * Turns the entry view into a confirmation by hiding the email field and the end button
     * container and showing OK; the name comes from thisContact as held here.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void showAddConfirmationUI () {

        tvNoEmailName.setVisibility(View.VISIBLE);
        tvNoEmailName.setText("Add As Volunteer");

        textView3.setVisibility(View.VISIBLE);
        textView3.setText(thisContact.getNameFirst() + " has been added as a volunteer.");

        etEmailEntry.setVisibility(View.GONE);

        llEndButtonContainer.setVisibility(View.GONE);

        btnSuccessOK.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Intercept the volume up and volume down
        if (keyCode==KeyEvent.KEYCODE_VOLUME_DOWN) {
            int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            Log.d (TAG, "Current volume -> " + curVolume);

            // Steps the voice-call stream by one, e.g. 5 becomes 4; flag 0 changes the level
            // without showing the system volume UI.
            int newVolume = curVolume - 1;
            Log.d (TAG, "New volume -> " + newVolume);

            audioManager.setStreamVolume (AudioManager.STREAM_VOICE_CALL, newVolume, 0);

            // Returning true consumes the key so the default volume handling does not also run.
            return true;
        }

        if (keyCode==KeyEvent.KEYCODE_VOLUME_UP) {

            int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            Log.d (TAG, "Current volume -> " + curVolume);

            int newVolume = curVolume + 1;
            Log.d (TAG, "New volume -> " + newVolume);

            audioManager.setStreamVolume (AudioManager.STREAM_VOICE_CALL, newVolume, 0);

            return true;
        }

        // Every other key, including back, gets the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
