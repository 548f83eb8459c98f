/*
 * Subclass of AddVolunteerDialog that supplies its application and REST client, binds the dialog's
 * widgets and click handlers, and keeps the parent's methods on the threads they expect. onCreate
 * installs this activity's notifier, fills the fields, runs the parent's onCreate and then sets
 * the dialog layout. That layout call triggers onViewChanged, which binds the views, wires the
 * four buttons and calls onAfterViews. Request code 1 from the details screen is forwarded to
 * onResult. UI-facing methods run on the main thread, inline when already there, and
 * doVolunteerUpdate is always sent to a background executor.
 */
package com.i360.calls.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.i360.calls.R;
import com.i360.calls.application.PDApplication_;
import com.i360.calls.data.PDRestClient_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddVolunteerDialog_
    extends AddVolunteerDialog
    implements HasViews, OnViewChangedListener
{

    /**
     * Gets this activity as listener in init_ and fires onViewChanged from each setContentView
     * overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The application comes from getInstance while the REST client is built new for this
        // activity.
        app = PDApplication_.getInstance();
        restClient = new PDRestClient_(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so the registration in init_ targets it, and restores
        // the previous one once the parent's onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The parent's onCreate calls requestWindowFeature, which must happen before any content
        // is set; setting the layout only afterwards keeps that order.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call binds the widgets and runs onAfterViews, so the window sizing and thisContact
        // setup happen here.
        setContentView(R.layout.dialog_add_volunteer);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's target type; a missing id yields null.
        return ((T) findViewById(id));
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

    public static AddVolunteerDialog_ .IntentBuilder_ intent(Context context) {
        return new AddVolunteerDialog_ .IntentBuilder_(context);
    }

    public static AddVolunteerDialog_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new AddVolunteerDialog_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null, which the listener guards below
        // check for.
        llNoEmailBlock = ((LinearLayout) hasViews.internalFindViewById(R.id.llNoEmailBlock));
        llEndButtonContainer = ((ConstraintLayout) hasViews.internalFindViewById(R.id.llEndButtonContainer));
        tvNoEmailName = ((TextView) hasViews.internalFindViewById(R.id.tvNoEmailName));
        textView3 = ((TextView) hasViews.internalFindViewById(R.id.textView3));
        btnSuccessOK = ((Button) hasViews.internalFindViewById(R.id.btnSuccessOK));
        etEmailEntry = ((EditText) hasViews.internalFindViewById(R.id.etEmailEntry));
        btnCancel = ((Button) hasViews.internalFindViewById(R.id.btnCancel));
        btnAddDetails = ((Button) hasViews.internalFindViewById(R.id.btnAddDetails));
        btnSubmit = ((Button) hasViews.internalFindViewById(R.id.btnSubmit));
        if (btnCancel!= null) {
            btnCancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddVolunteerDialog_.this.clickCancel();
                }

            }
            );
        }
        // The success OK button shares clickCancel with Cancel, so both stop progress and close
        // the dialog.
        if (btnSuccessOK!= null) {
            btnSuccessOK.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddVolunteerDialog_.this.clickCancel();
                }

            }
            );
        }
        if (btnAddDetails!= null) {
            btnAddDetails.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddVolunteerDialog_.this.clickAddDetails();
                }

            }
            );
        }
        if (btnSubmit!= null) {
            btnSubmit.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddVolunteerDialog_.this.clickSubmit();
                }

            }
            );
        }
        // Runs only after all fields and listeners are set, since it writes to tvNoEmailName and
        // textView3.
        onAfterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent is called first; only request code 1, from the details screen started by
        // clickAddDetails, reaches onResult, and other codes are ignored here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  1 :
                onResult(resultCode, data);
                break;
        }
    }

    @Override
    void handleNetworkError(final String message) {
        // On the main thread the parent runs at once; from the background update thread it is
        // posted to the main looper with no delay, so progress and alert calls run on the UI
        // thread in both cases.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.handleNetworkError(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    AddVolunteerDialog_.super.handleNetworkError(message);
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
                    AddVolunteerDialog_.super.handleNetworkSuccess();
                }
            }
            , 0L);
        }
    }

    /**
     * Reached inline from onResult and from handleNetworkSuccess, both on the main thread, and
     * posted there when called from any other thread.
     */
    @Override
    void showAddConfirmationUI() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.showAddConfirmationUI();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    AddVolunteerDialog_.super.showAddConfirmationUI();
                }
            }
            , 0L);
        }
    }

    @Override
    void doVolunteerUpdate() {
        // The parent's request never runs on the calling thread, so clickSubmit returns before any
        // network work begins.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AddVolunteerDialog_.super.doVolunteerUpdate();
                } catch (Throwable e) {
                    // Throwables from the update go to the default uncaught-exception handler
                    // instead of ending inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Starts the dialog from a context or a support fragment; for a fragment, its activity becomes
     * the intent's context.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<AddVolunteerDialog_ .IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AddVolunteerDialog_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AddVolunteerDialog_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment receives the result in its own onActivityResult; an Activity context
            // starts for result with stored options; any other context starts plainly, so
            // requestCode is dropped and no result returns.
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
