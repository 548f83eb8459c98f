/*
 * Validates the typed user name and password, logs in on a background thread and, on a zero
 * response level, stores the token and the remember-me and fingerprint credentials before it
 * checks whether the terms were accepted. Each @Background step hands its result to a @UiThread
 * step, so network calls stay off the main thread and views and dialogs are touched only on it. A
 * fingerprint match reuses the same path: the dialog shown on resume fills the form from saved
 * credentials and calls clickLogin. The forgot-password dialog runs its own request and reports
 * the result through an alert.
 */
package com.i360.calls.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.i360.calls.R;
import com.i360.calls.application.PDApplication;
import com.i360.calls.application.PDPreferences_;
import com.i360.calls.application.Utils;
import com.i360.calls.data.PDRestClient;
import com.i360.calls.data.PDRestErrorHandler;
import com.i360.calls.events.EventLoginReceived;
import com.i360.calls.events.PDEventBus;
import com.i360.calls.fingerprint.FingerprintDialog;
import com.i360.calls.fingerprint.FingerprintUiHelper;
import com.i360.calls.models.ForgotPasswordModel;
import com.i360.calls.response.ForgotPasswordResponse;
import com.i360.calls.response.LoginResponseOld;
import com.i360.calls.response.TermsResponse;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.rest.spring.annotations.RestService;
import org.springframework.util.LinkedMultiValueMap;

/**
 * The login form shown by MainActivity. A successful login posts EventLoginReceived(null, false),
 * and MainActivity then resolves the organizations. Create it as frag_Login_.
 */
@EFragment(R.layout.fragment_login)
public class frag_Login extends Fragment implements FingerprintUiHelper.Callback {

    /**
     * getClass() returns the runtime class, so when the screen is created as frag_Login_ the log
     * tag is frag_Login_.
     */
    private String TAG = getClass().getSimpleName();

    @Pref
    PDPreferences_ preferences;

    @App
    PDApplication app;

    @Bean
    PDRestErrorHandler restClientErrorHandler;

    @Bean
    PDEventBus bus;

    @RestService
    PDRestClient restClient;

    /**
     * Public because MainActivity saves and restores them and clears the password.
     */
    @ViewById
    public EditText etUser, etPassword;
    @ViewById
    Button btnLogin;
    @ViewById
    public CheckBox cbRemember;
    @ViewById
    CheckBox cbFingerprintAuth;
    @ViewById
    Button btnForgotPassword;
    @ViewById
    RelativeLayout rlParent;
    @ViewById
    TextView tvVersionName;
    @ViewById
    ImageView ivLoginLogo;
    @ViewById
    RelativeLayout llCheckboxes;

    @AfterInject
    void onAfterInject() {
        // A failed request then returns null instead of throwing.
        restClient.setRestErrorHandler(restClientErrorHandler);
    }

    @AfterViews
    void afterViews() {
        // If the package lookup fails, the exception is only logged and the version label keeps
        // whatever the layout gave it.
        try {
            tvVersionName.setText(getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "version name not found " + e.getMessage());
        }
        // Fingerprint login is offered only on a device with a sensor and an enrolled finger.
        if (!fingerprintAvailable()) {
            cbFingerprintAuth.setVisibility(View.GONE);
        }
        // The box shows the saved choice even when it is hidden, so on a device without a sensor a
        // login writes the same flag back.
        cbFingerprintAuth.setChecked(preferences.fingerprint().get());
    }

    @Override
    public void onResume() {
        super.onResume();
        // "login" is also the application's starting tag, so the tag is correct both on first
        // launch and after returning here.
        app.setCurrentFragmentTag("login");
        // Remember me fills the form again each time the login screen comes back.
        if (preferences.rememberMe().get()) {
            etUser.setText(preferences.userName().get());
            etPassword.setText(preferences.userPassword().get());
            cbRemember.setChecked(true);
        }
        // With fingerprint login on, the fingerprint dialog is offered at once, one at a time.
        if (preferences.fingerprint().get() && fingerprintAvailable()
                && getFragmentManager().findFragmentByTag("fingerprint") == null) {
            FingerprintDialog dialog = new FingerprintDialog();
            // The target fragment lets the dialog cast it to Callback and deliver onAuthenticated
            // or onLockout to this fragment.
            dialog.setTargetFragment(this, 0);
            dialog.show(getFragmentManager(), "fingerprint");
        }
    }

    /**
     * A sensor with no enrolled finger returns false, and so does a device where getSystemService
     * returns null.
     */
    private boolean fingerprintAvailable() {
        FingerprintManager fingerprintManager = getActivity().getSystemService(FingerprintManager.class);
        return fingerprintManager != null && fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }

    @Click(R.id.btnLogin)
    void clickLogin() {
        // Only the user name is trimmed; the password is sent exactly as typed, so spaces in it
        // count.
        String user = etUser.getText().toString().trim();
        String password = etPassword.getText().toString();
        // An empty field stops here with an alert, before any progress dialog or orientation lock
        // exists, so nothing has to be undone.
        if (user.equals("") || password.equals("")) {
            app.showAlertMessage(getActivity(), getString(R.string.alert_error_title), "Please enter your user name and password.");
            return;
        }
        if (!app.hasConnectivity()) {
            app.showNoConnectivityDialog(getActivity());
            return;
        }
        // MainActivity stops the progress and unlocks the orientation once the organizations are
        // resolved.
        app.startProgress(getActivity());
        // The lock keeps a rotation from recreating the activity while the request runs; the
        // failure path through onDoLoginFailed unlocks it again.
        Utils.lockOrientation(getActivity());
        doLogin(user, password);
    }

    @Background
    public void doLogin(String user, String password) {
        LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
        params.add("username", user);
        params.add("password", password);
        LoginResponseOld response = null;
        // Kept when the client returns null without throwing, which the installed error handler
        // allows.
        String errorMsg = "Response was null.";
        try {
            // Set before each request in this class, so every call uses the current rootURL
            // preference, which getRootURL always ends with "/".
            restClient.setRootUrl(app.getRootURL());
            response = restClient.doLogin(params);
        } catch (Exception ex) {
            errorMsg = ex.getMessage();
        }
        // Only response level 0 counts as success; for example, level 1 shows whatever
        // responseText the server sent with it.
        if (response != null && response.getResponseLevel() == 0) {
            onDoLoginSuccessOld(response, user, password);
        } else {
            onDoLoginFailed(response != null ? response.getResponseText() : errorMsg);
        }
    }

    /**
     * Called from the background thread, so the call is posted to the main thread; REUSE would run
     * it directly if the caller were already on the main thread.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void onDoLoginSuccessOld(LoginResponseOld response, String passedUser, String passedPassword) {
        app.setAuthToken(response.getAuthToken());
        // A saved override URL takes precedence, so the server's redirect is stored only when no
        // override is set, the same rule getRedirectURL applies.
        if (preferences.overrideRedirectURL().get().equalsIgnoreCase("")) {
            app.setRedirectURL(response.getRedirectURL());
        }
        // The token goes both to memory and to preferences, and the trimmed name is saved whether
        // or not remember me is ticked.
        preferences.accessToken().put(response.getAuthToken());
        preferences.trimmedUserName().put(passedUser.trim());

        // Unticking remember me deletes the saved name and password, and onResume then leaves the
        // form empty.
        if (cbRemember.isChecked()) {
            preferences.rememberMe().put(true);
            preferences.userName().put(passedUser);
            preferences.userPassword().put(passedPassword);
        } else {
            preferences.rememberMe().put(false);
            preferences.userName().remove();
            preferences.userPassword().remove();
        }

        // The fingerprint dialog logs in later with these stored credentials.
        if (cbFingerprintAuth.isChecked()) {
            preferences.fingerprint().put(true);
            preferences.login_touch().put(passedUser);
            preferences.password_touch().put(passedPassword);
        } else {
            // Turning fingerprint login off also deletes its copy of the credentials, and onResume
            // stops offering the dialog.
            preferences.fingerprint().put(false);
            preferences.login_touch().remove();
            preferences.password_touch().remove();
        }

        // The progress indicator stays on through the terms check, and the new token is passed in
        // directly rather than read back from the application.
        checkTerms(response.getAuthToken());
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void onDoLoginFailed(String errorMessage) {
        // Undoes what clickLogin set up, stopping the progress and unlocking the orientation
        // before the alert appears.
        app.stopProgress();
        Utils.unlockOrientation(getActivity());
        app.showAlertMessage(getActivity(), getString(R.string.alert_error_title), errorMessage);
    }

    /**
     * Asks with the login token whether the terms were accepted; the survey list shows them when
     * showTerms is set.
     */
    @Background
    void checkTerms(String authToken) {
        // A failed or null response leaves showTerms false, so the user goes on to the surveys
        // without the terms prompt.
        TermsResponse response = null;
        try {
            restClient.setRootUrl(app.getRootURL());
            restClient.setHeader("Auth-Token", authToken);
            response = restClient.haveTermsBeenAccepted();
        } catch (Exception ex) {
            Log.d(TAG, "terms check failed " + ex.getMessage());
        }
        // A true payload means the terms were accepted, so showTerms is its inverse: a false
        // payload sets showTerms to true.
        preferences.showTerms().put(response != null && !response.isPayload());
        // Reached on every outcome, so a failed terms check never blocks the login.
        goToSurveys();
    }

    /**
     * Posted on the main thread, as the bus requires.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void goToSurveys() {
        // A fingerprint login reaches this same event, because it also starts from clickLogin.
        bus.post(new EventLoginReceived(null, false));
    }

    @Click(R.id.btnForgotPassword)
    void clickForgotPassword() {
        // The input starts with the user name already in the form, so a filled form needs only OK.
        final EditText input = new EditText(getActivity());
        input.setText(etUser.getText());
        new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle)
                .setTitle("Forgot Password")
                .setMessage("Enter your user name.")
                .setView(input)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Connectivity is checked when OK is pressed, not when the dialog opens,
                        // so a dropped connection is caught just before the request.
                        if (!app.hasConnectivity()) {
                            app.showNoConnectivityDialog(getActivity());
                            return;
                        }
                        ForgotPasswordModel model = new ForgotPasswordModel();
                        // Trimmed in the same way as in clickLogin, so surrounding spaces do not
                        // change the account that is asked for.
                        model.setUsername(input.getText().toString().trim());
                        app.startProgress(getActivity());
                        forgotPassword(model);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Background
    void forgotPassword(ForgotPasswordModel model) {
        ForgotPasswordResponse response = null;
        try {
            restClient.setRootUrl(app.getRootURL());
            response = restClient.forgotPassword(model);
        } catch (Exception ex) {
            Log.d(TAG, "forgot password failed " + ex.getMessage());
        }
        // Any non-null response counts as success and its userMessage is shown unchanged; only a
        // null response, from an exception or the error handler, shows the generic failure.
        if (response != null) {
            forgotPasswordSuccess(response);
        } else {
            forgotPasswordFailure();
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void forgotPasswordSuccess(ForgotPasswordResponse response) {
        app.stopProgress();
        app.showAlertMessage(getActivity(), "Forgot Password", response.getUserMessage());
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void forgotPasswordFailure() {
        // Both outcomes stop the progress started in the OK handler before the alert is shown.
        app.stopProgress();
        app.showAlertMessage(getActivity(), getString(R.string.alert_error_title), "Unable to recover your password, please try again.");
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showSignalRError(String message) {
        // Clears any progress first, so it can be called while a login is still showing the
        // indicator.
        app.stopProgress();
        app.showAlertMessage(getActivity(), "SignalR Error", message);
    }

    /**
     * Fingerprint matched: log in with the credentials stored at the last password login.
     */
    @Override
    public void onAuthenticated() {
        etUser.setText(preferences.login_touch().get());
        etPassword.setText(preferences.password_touch().get());
        // clickLogin validates these fields as if they had been typed, so a password that has
        // since changed on the server fails in the same way a typed one would.
        clickLogin();
    }

    /**
     * Too many failed fingerprints: fingerprint login stays off until it is ticked again.
     */
    @Override
    public void onLockout() {
        // Clearing both the saved flag and the box means onResume stops opening the dialog, while
        // the stored credentials remain until a password login with the box unticked removes them.
        preferences.fingerprint().put(false);
        cbFingerprintAuth.setChecked(false);
    }
}
