/*
 * Subclass of UserProfileEdit that supplies the injection, view binding and threading its
 * annotations ask for. onCreate injects the preferences, application and REST client and calls
 * afterInject before the framework onCreate, then sets the layout. Setting the layout fires the
 * view notifier, which binds every view field, wires the privacy-policy click and calls
 * afterViews. The overrides of the annotated methods send UI work to the main thread and network
 * work to the background executor. A nested builder creates intents that start this screen,
 * optionally for a result from an activity or fragment.
 */
package com.i360.calls.activities.menuactivities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.i360.calls.R;
import com.i360.calls.application.PDApplication_;
import com.i360.calls.application.PDPreferences_;
import com.i360.calls.data.PDRestClient_;
import com.mindorks.placeholderview.PlaceHolderView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserProfileEdit_
    extends UserProfileEdit
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier. setContentView notifies it, and the notice reaches onViewChanged
     * because init_ registers this activity while this notifier is current.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this one only while init_ and super.onCreate run and
        // is then restored, so registrations made in that window attach to this screen.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so views are bound and afterViews runs only
        // after afterInject.
        setContentView(R.layout.userprofile_edit_container);
    }

    /**
     * View lookup used by onViewChanged; it is a plain findViewById on the activity.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Order matters here: fields are injected before afterInject, which reads app and the intent.
     */
    private void init_(Bundle savedInstanceState) {
        preferences = new PDPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = PDApplication_.getInstance();
        restClient = new PDRestClient_(this);
        afterInject();
    }

    /**
     * Each setContentView overload binds all views again after the layout changes, so calling any
     * of them a second time runs afterViews again and refills the form from thisProfile.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Static entry points that build a start intent from a context or from a fragment.
     */
    public static UserProfileEdit_.IntentBuilder_ intent(Context context) {
        return new UserProfileEdit_.IntentBuilder_(context);
    }

    public static UserProfileEdit_.IntentBuilder_ intent(Fragment fragment) {
        return new UserProfileEdit_.IntentBuilder_(fragment);
    }

    /**
     * Binds each field by id. A missing id leaves its field null, and only the privacy-policy view
     * is null-checked before a listener is attached. afterViews runs last, so the form is filled
     * after every field is bound.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mDrawerView = ((PlaceHolderView) hasViews.internalFindViewById(R.id.drawerView));
        mDrawer = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        textViewPrivacyPolicy = ((TextView) hasViews.internalFindViewById(R.id.tvPrivacyPolicy_Menu));
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        etFirstName = ((EditText) hasViews.internalFindViewById(R.id.etFirstName));
        etLastName = ((EditText) hasViews.internalFindViewById(R.id.etLastName));
        etDOB = ((EditText) hasViews.internalFindViewById(R.id.etDOB));
        etAddress1 = ((EditText) hasViews.internalFindViewById(R.id.etAddress1));
        etAddress2 = ((EditText) hasViews.internalFindViewById(R.id.etAddress2));
        etCity = ((EditText) hasViews.internalFindViewById(R.id.etCity));
        etZipCode = ((EditText) hasViews.internalFindViewById(R.id.etZipCode));
        spState = ((Spinner) hasViews.internalFindViewById(R.id.spState));
        spGender = ((Spinner) hasViews.internalFindViewById(R.id.spGender));
        etPhone1 = ((EditText) hasViews.internalFindViewById(R.id.etPhone1));
        etPhone2 = ((EditText) hasViews.internalFindViewById(R.id.etPhone2));
        etEmail = ((EditText) hasViews.internalFindViewById(R.id.etEmail));
        etFacebook = ((EditText) hasViews.internalFindViewById(R.id.etFacebook));
        etTwitter = ((EditText) hasViews.internalFindViewById(R.id.etTwitter));
        etUsername = ((EditText) hasViews.internalFindViewById(R.id.etUsername));
        etCurrentPassword = ((EditText) hasViews.internalFindViewById(R.id.etCurrentPassword));
        etNewPassword = ((EditText) hasViews.internalFindViewById(R.id.etNewPassword));
        txtclientOrgId = ((EditText) hasViews.internalFindViewById(R.id.txtclientOrgId));
        if (textViewPrivacyPolicy!= null) {
            textViewPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserProfileEdit_.this.onPrivacyPolicyOptionSelected();
                }
            });
        }
        afterViews();
    }

    /**
     * Runs inline on the main thread; from any other thread it is posted to the main thread with
     * no delay.
     */
    @Override
    void populateProfileDetails() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.populateProfileDetails();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    UserProfileEdit_.super.populateProfileDetails();
                }
            }
            , 0);
        }
    }

    /**
     * Uses the same main-thread dispatch. The parameters are final so the posted task can capture
     * them.
     */
    @Override
    void handleCredentialUpdate(final boolean success, final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.handleCredentialUpdate(success, message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    UserProfileEdit_.super.handleCredentialUpdate(success, message);
                }
            }
            , 0);
        }
    }

    /**
     * Queued with serial id profile, so saves run one at a time. Any Throwable that escapes the
     * task goes to the default uncaught handler.
     */
    @Override
    void putUpdatedCredentials() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "profile") {
            @Override
            public void execute() {
                try {
                    UserProfileEdit_.super.putUpdatedCredentials();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Queued with no delay, and a Throwable that escapes it is passed on to the default uncaught
     * handler in the same way.
     */
    @Override
    void getVolunteerContactDetails() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    UserProfileEdit_.super.getVolunteerContactDetails();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Fills an intent for this class. A builder made from a fragment starts through that fragment,
     * so the result comes back to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<UserProfileEdit_.IntentBuilder_>
    {

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, UserProfileEdit_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), UserProfileEdit_.class);
            fragment_ = fragment;
        }

        /**
         * A result needs a fragment or an Activity context. Any other context just starts the
         * screen, and requestCode is not used. lastOptions come from the base builder.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
