/*
 * Subclass that carries out UsePhone_Intro's annotations: it creates the preferences, application,
 * error handler, bus and REST client and calls onAfterInject before Activity creation. It then
 * sets the layout, finds the views, attaches click listeners and calls afterViews. setContentView
 * triggers the view step through a notifier: onViewChanged finds each view by id, wires the clicks
 * and then runs afterViews. The overrides of getAgent, getAgentSuccess and getAgentFail move the
 * work to a background executor or to the UI thread. A nested builder creates intents for this
 * activity and starts it from a context or a support fragment.
 */
package com.i360.calls.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.i360.calls.R;
import com.i360.calls.application.PDApplication_;
import com.i360.calls.application.PDPreferences_;
import com.i360.calls.data.PDRestClient_;
import com.i360.calls.data.PDRestErrorHandler_;
import com.i360.calls.events.PDEventBus_;
import com.i360.calls.response.GetAgentResponse;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UsePhone_Intro_
        extends UsePhone_Intro
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in during init so listeners registered there land on this
        // activity's notifier, and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so onAfterInject sees the injected fields but no
        // views.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout notifies the listener registered in init_, which binds the views and
        // calls afterViews.
        setContentView(R.layout.activity_usephone_intro_container);
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // Unchecked cast to whatever view type the caller assigns the result to.
        return ((T) (findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new PDPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = PDApplication_.getInstance();
        restClientErrorHandler = PDRestErrorHandler_.getInstance_(this);
        bus = PDEventBus_.getInstance_(this);
        restClient = new PDRestClient_(this);
        onAfterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so views are bound again whenever the content
        // changes.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for building an intent to start this activity from a context.
     */
    public static UsePhone_Intro_.IntentBuilder_ intent(Context context) {
        return new UsePhone_Intro_.IntentBuilder_(context);
    }

    public static UsePhone_Intro_.IntentBuilder_ intent(Fragment supportFragment) {
        return new UsePhone_Intro_.IntentBuilder_(supportFragment);
    }

    /**
     * Each click listener is attached only when its view exists in the layout; afterViews runs
     * last, so every field it and onResume use is bound by then.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        svTopContainer_usePhoneIntro = hasViews.internalFindViewById(R.id.svTopContainer_usePhoneIntro);
        btnDialInValue = hasViews.internalFindViewById(R.id.btnDialInValue);
        tvPasscodeValue = hasViews.internalFindViewById(R.id.tvPasscodeValue);
        tvDialInInstructions = hasViews.internalFindViewById(R.id.tvDialInInstructions);
        newMute = hasViews.internalFindViewById(R.id.newMute);
        newBreak = hasViews.internalFindViewById(R.id.newBreak);
        newSpeaker = hasViews.internalFindViewById(R.id.newSpeaker);
        newAddVolunteer = hasViews.internalFindViewById(R.id.newAddVolunteer);
        mDrawerView = hasViews.internalFindViewById(R.id.drawerView);
        mDrawer = hasViews.internalFindViewById(R.id.drawer_layout);
        textViewPrivacyPolicy = hasViews.internalFindViewById(R.id.tvPrivacyPolicy_Menu);
        mToolbar = hasViews.internalFindViewById(R.id.toolbar);
        // The cancel button is looked up only to wire its click; no field keeps it.
        android.view.View view_cancel = hasViews.internalFindViewById(R.id.btnCancel);
        if (view_cancel != null) {
            view_cancel.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    UsePhone_Intro_.this.clickCancel();
                }
            });
        }

        if (newBreak != null) {
            newBreak.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    UsePhone_Intro_.this.clickBreak();
                }
            });
        }

        if (newAddVolunteer != null) {
            newAddVolunteer.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    UsePhone_Intro_.this.clickAddVolunteer();
                }
            });
        }

        if (btnDialInValue != null) {
            btnDialInValue.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    UsePhone_Intro_.this.clickPhoneNumber();
                }
            });
        }
        if (textViewPrivacyPolicy != null) {
            textViewPrivacyPolicy.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    UsePhone_Intro_.this.onPrivacyPolicyOptionSelected();
                }
            });
        }
        afterViews();
    }

    @Override
    void getAgentSuccess(final GetAgentResponse gaResponse) {
        // Already on the main thread the body runs at once; otherwise it is posted to the main
        // thread with no delay.
        if ((Thread.currentThread()) == (Looper.getMainLooper().getThread())) {
            super.getAgentSuccess(gaResponse);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    UsePhone_Intro_.super.getAgentSuccess(gaResponse);
                }
            }, 0L);
        }
    }

    @Override
    void getAgentFail(final String responseText) {
        if ((Thread.currentThread()) == (Looper.getMainLooper().getThread())) {
            super.getAgentFail(responseText);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    UsePhone_Intro_.super.getAgentFail(responseText);
                }
            }, 0L);
        }
    }

    @Override
    void getAgent() {
        // The empty id and serial put the task under no id and no serial queue, and the delay is
        // 0.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    UsePhone_Intro_.super.getAgent();
                } catch (Throwable e) {
                    // Any throwable from the request goes to the thread's default
                    // uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<UsePhone_Intro_.IntentBuilder_> {

        /**
         * Set only by the fragment constructor and used to pick which object starts the activity.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, UsePhone_Intro_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), UsePhone_Intro_.class);
            fragmentSupport_  = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment starts the activity for a result when one was given; otherwise an
            // activity context uses ActivityCompat with the last options, and any other context
            // starts it without a result.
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
