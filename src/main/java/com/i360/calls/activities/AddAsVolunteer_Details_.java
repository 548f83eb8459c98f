/*
 * Subclass of AddAsVolunteer_Details that fills its collaborators, binds its views and fixes which
 * thread chosen methods run on. onCreate installs this activity's view-change notifier and fills
 * the preferences, application, error handler, event bus and REST client fields. It then lets the
 * parent run onCreate and sets the container layout, which fires onViewChanged to look up every
 * widget, attach the date-of-birth click handler and call onAfterViews. The UI-bound methods run
 * inline on the main thread and are posted there otherwise, while doVolunteerUpdate is always
 * handed to a background executor.
 */
package com.i360.calls.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
import com.i360.calls.data.PDRestErrorHandler_;
import com.i360.calls.events.PDEventBus_;
import com.mindorks.placeholderview.PlaceHolderView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddAsVolunteer_Details_
    extends AddAsVolunteer_Details
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered in init_, and is told to notify them from each
     * setContentView overload, which is how onViewChanged gets called.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current notifier is process-wide while init_ runs, so registerOnViewChangedListener
        // lands on this activity's instance; the previous one is put back after the parent's
        // onCreate so other registrations are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fields are filled before super.onCreate so that the parent's onCreate and onAfterInject
        // already see the preferences, bus and REST client.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the parent's onCreate, so every injected field exists by the time
        // onViewChanged and onAfterViews run from this call.
        setContentView(R.layout.activity_addvolunteer_details_container);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever type the caller assigns; a widget of another class fails with
        // ClassCastException at the caller, and a missing id yields null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new PDPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = PDApplication_.getInstance();
        restClientErrorHandler = PDRestErrorHandler_.getInstance_(this);
        bus = PDEventBus_.getInstance_(this);
        // Constructed fresh for this activity, whereas the application, error handler and bus come
        // from getInstance calls.
        restClient = new PDRestClient_(this);
        // Runs after every injection above, so the hook can use all of them, but views are not
        // bound yet.
        onAfterInject();
    }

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

    public static AddAsVolunteer_Details_ .IntentBuilder_ intent(Context context) {
        return new AddAsVolunteer_Details_ .IntentBuilder_(context);
    }

    public static AddAsVolunteer_Details_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new AddAsVolunteer_Details_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up on the given HasViews, which is this activity; an id absent from
        // the current layout leaves its field null.
        spSalutation = ((Spinner) hasViews.internalFindViewById(R.id.spSalutation));
        etFirstName = ((EditText) hasViews.internalFindViewById(R.id.etFirstName));
        etLastName = ((EditText) hasViews.internalFindViewById(R.id.etLastName));
        spSuffix = ((Spinner) hasViews.internalFindViewById(R.id.spSuffix));
        etDOB = ((EditText) hasViews.internalFindViewById(R.id.etDOB));
        etAddress = ((EditText) hasViews.internalFindViewById(R.id.etAddress));
        etAddress2 = ((EditText) hasViews.internalFindViewById(R.id.etAddress2));
        etCity = ((EditText) hasViews.internalFindViewById(R.id.etCity));
        etZip = ((EditText) hasViews.internalFindViewById(R.id.etZip));
        spState = ((Spinner) hasViews.internalFindViewById(R.id.spState));
        etCounty = ((EditText) hasViews.internalFindViewById(R.id.etCounty));
        spGender = ((Spinner) hasViews.internalFindViewById(R.id.spGender));
        etPhone = ((EditText) hasViews.internalFindViewById(R.id.etPhone));
        cbPhone = ((CheckBox) hasViews.internalFindViewById(R.id.cbPhone));
        etEmail = ((EditText) hasViews.internalFindViewById(R.id.etEmail));
        etOccupation = ((EditText) hasViews.internalFindViewById(R.id.etOccupation));
        etEmployer = ((EditText) hasViews.internalFindViewById(R.id.etEmployer));
        etFacebook = ((EditText) hasViews.internalFindViewById(R.id.etFacebook));
        etTwitter = ((EditText) hasViews.internalFindViewById(R.id.etTwitter));
        mDrawerView = ((PlaceHolderView) hasViews.internalFindViewById(R.id.drawerView));
        mDrawer = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        textViewPrivacyPolicy = ((TextView) hasViews.internalFindViewById(R.id.tvPrivacyPolicy_Menu));
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // Guarded because a null field means the layout has no etDOB; a tap on the date field is
        // routed to touchDOB.
        if (etDOB!= null) {
            etDOB.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddAsVolunteer_Details_.this.touchDOB();
                }

            }
            );
        }
        // Called last so that the parent's setup sees every widget and the date-of-birth handler
        // already attached.
        onAfterViews();
    }

    @Override
    void initializeSpinners() {
        // On the main thread the parent runs inline and synchronously; from any other thread it is
        // posted to the main looper with no delay and an empty id, so the caller returns before it
        // runs. The four methods below follow the same pattern.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.initializeSpinners();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    AddAsVolunteer_Details_.super.initializeSpinners();
                }
            }
            , 0L);
        }
    }

    @Override
    void populateHouseData() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.populateHouseData();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    AddAsVolunteer_Details_.super.populateHouseData();
                }
            }
            , 0L);
        }
    }

    @Override
    void populateContactData() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.populateContactData();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    AddAsVolunteer_Details_.super.populateContactData();
                }
            }
            , 0L);
        }
    }

    @Override
    void handleNetworkError(final String message) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.handleNetworkError(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    AddAsVolunteer_Details_.super.handleNetworkError(message);
                }
            }
            , 0L);
        }
    }

    @Override
    void handleNetworkSuccess() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.handleNetworkSuccess();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    AddAsVolunteer_Details_.super.handleNetworkSuccess();
                }
            }
            , 0L);
        }
    }

    @Override
    void doVolunteerUpdate() {
        // Never runs on the calling thread: the parent's body is queued on the background executor
        // with an empty id and no delay, so the caller gets control back before the update starts.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AddAsVolunteer_Details_.super.doVolunteerUpdate();
                } catch (Throwable e) {
                    // Any throwable, errors included, is passed to the default uncaught-exception
                    // handler instead of ending silently inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the intent for this activity and starts it from either a plain context or a support
     * fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<AddAsVolunteer_Details_ .IntentBuilder_>
    {

        /**
         * Non-null only when the builder was made from a fragment, and then it decides where the
         * result is delivered.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AddAsVolunteer_Details_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity supplies the context the intent is built with.
            super(fragment.getActivity(), AddAsVolunteer_Details_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment start routes the result to the fragment's onActivityResult; an Activity
            // context starts for result with any options set earlier; any other context just
            // starts the activity, so requestCode is ignored and no result comes back.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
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
