/*
 * Extends SurveyListActivity to fill its dependencies, bind its views and move selected methods
 * onto the right thread. During onCreate it assigns the injected fields and calls onAfterInject,
 * then runs the base onCreate. After that it sets the layout, which notifies this object so that
 * onViewChanged looks up the views, hooks the privacy-policy click and calls afterViews. The first
 * group of overridden methods runs directly when already on the main thread and is otherwise
 * posted to it, while the second group is always handed to a background executor and returns at
 * once. The nested builder makes the Intent that opens this screen from a Context or a support
 * Fragment.
 */
package com.i360.calls.activities.surveylist;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.i360.calls.R;
import com.i360.calls.adapters.SurveyListAdapter_;
import com.i360.calls.application.PDApplication_;
import com.i360.calls.application.PDPreferences_;
import com.i360.calls.data.PDRestClient_;
import com.i360.calls.data.PDRestErrorHandler_;
import com.i360.calls.events.PDEventBus_;
import com.i360.calls.response.JoinSurveyResponse;
import com.mindorks.placeholderview.PlaceHolderView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SurveyListActivity_ extends SurveyListActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners to tell once the content view exists; it is made the current notifier
     * only while init_ and the base onCreate run, so registrations made in that span land here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier first is what makes the
        // registerOnViewChangedListener call in init_ attach to onViewChangedNotifier_; the
        // previous notifier is kept so it can be put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fields are injected before super.onCreate, so the base class's onCreate can already use
        // preferences, bus, restClient and the rest.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the saved notifier keeps later registrations by other objects from landing on
        // this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last goes through the override below, which fires onViewChanged, so
        // views are bound and afterViews runs only after onAfterInject and the base onCreate have
        // finished.
        setContentView(R.layout.activity_surveylist_container);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Assigns every injected field and only then calls onAfterInject, so that hook can rely on all
     * of them being set; views are not bound yet at this point.
     */
    private void init_(Bundle savedInstanceState) {
        preferences = new PDPreferences_(this);
        // Registers with whichever notifier is current, which onCreate has just made
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = PDApplication_.getInstance();
        restClientErrorHandler = PDRestErrorHandler_.getInstance_(this);
        bus = PDEventBus_.getInstance_(this);
        adapter = SurveyListAdapter_.getInstance_(this);
        restClient = new PDRestClient_(this);
        onAfterInject();
    }

    /**
     * Each setContentView variant notifies only after the layout is in place, so any later call to
     * setContentView binds the views again and runs afterViews again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Same notify-after-set order as the layout-id variant above.
     */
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
     * Entry point for opening this screen, as in intent(context).start() or startForResult(code);
     * the Fragment overload makes the result go back to that fragment.
     */
    public static SurveyListActivity_.IntentBuilder_ intent(Context context) {
        return new SurveyListActivity_.IntentBuilder_(context);
    }

    public static SurveyListActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new SurveyListActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mDrawerView = (PlaceHolderView) hasViews.internalFindViewById(R.id.drawerView);
        mDrawer = (DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout);
        this.textViewPrivacyPolicy = (TextView) hasViews.internalFindViewById(R.id.tvPrivacyPolicy_Menu);
        mToolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        lvSurveys = (ListView) hasViews.internalFindViewById(R.id.lvSurveys);
        searchFilter = (EditText) hasViews.internalFindViewById(R.id.searchFilter);
        if (this.textViewPrivacyPolicy != null) {
            this.textViewPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SurveyListActivity_.this.onPrivacyPolicyOptionSelected();
                }
            });
        }
        afterViews();
    }

    /**
     * Runs the base method on the main thread: a call already there runs at once and finishes
     * before returning, while a call from another thread is posted with zero delay and returns
     * before the base method runs. The same pattern wraps each method from buildList through
     * handleNewAuth below.
     */
    @Override
    void surveysError(final String message) {
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.surveysError(message);
        } else {
            // The message is captured by the Runnable, which is why the parameter is final; the
            // same holds for response and newAuth further down.
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SurveyListActivity_.super.surveysError(message);
                }
            }, 0);
        }
    }

    @Override
    void buildList() {
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.buildList();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SurveyListActivity_.super.buildList();
                }
            }, 0);
        }
    }

    @Override
    void loginTermsAndConditions() {
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.loginTermsAndConditions();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SurveyListActivity_.super.loginTermsAndConditions();
                }
            }, 0);
        }
    }

    @Override
    void onSurveySelected() {
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.onSurveySelected();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SurveyListActivity_.super.onSurveySelected();
                }
            }, 0);
        }
    }

    @Override
    void onJoinSurveySuccess(final JoinSurveyResponse response) {
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.onJoinSurveySuccess(response);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SurveyListActivity_.super.onJoinSurveySuccess(response);
                }
            }, 0);
        }
    }

    @Override
    void onGetSurveyInfoSuccess() {
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.onGetSurveyInfoSuccess();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SurveyListActivity_.super.onGetSurveyInfoSuccess();
                }
            }, 0);
        }
    }

    @Override
    void responseFail(final String message) {
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.responseFail(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SurveyListActivity_.super.responseFail(message);
                }
            }, 0);
        }
    }

    @Override
    void handleNewAuth(final boolean newAuth) {
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.handleNewAuth(newAuth);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SurveyListActivity_.super.handleNewAuth(newAuth);
                }
            }, 0);
        }
    }

    /**
     * Runs the base getSurveys on a background thread and returns at once, so the caller gets no
     * result back and any effect on the screen has to come through other calls, such as the
     * main-thread wrappers above.
     */
    @Override
    void getSurveys() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SurveyListActivity_.super.getSurveys();
                } catch (Throwable e) {
                    // A Throwable from the base method is passed to the default uncaught exception
                    // handler along with the worker thread, so it is reported as if it had escaped
                    // that thread instead of being swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Same background pattern as getSurveys, with zero delay, so the task starts as soon as the
     * executor can take it.
     */
    @Override
    void acceptTerms() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SurveyListActivity_.super.acceptTerms();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void joinSurvey() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SurveyListActivity_.super.joinSurvey();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getSurveyInfo() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SurveyListActivity_.super.getSurveyInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void doNewAuth() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SurveyListActivity_.super.doNewAuth();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getVolunteerContactDetails() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SurveyListActivity_.super.getVolunteerContactDetails();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The four calls from getActionSummaries through getOrgRanks share the serial key "dash",
     * which makes the executor run them one at a time in submission order instead of in parallel;
     * the other background calls do not use that key.
     */
    @Override
    void getActionSummaries() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "dash") {
            @Override
            public void execute() {
                try {
                    SurveyListActivity_.super.getActionSummaries();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getActions() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "dash") {
            @Override
            public void execute() {
                try {
                    SurveyListActivity_.super.getActions();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getVolunteerRanks() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "dash") {
            @Override
            public void execute() {
                try {
                    SurveyListActivity_.super.getVolunteerRanks();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getOrgRanks() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "dash") {
            @Override
            public void execute() {
                try {
                    SurveyListActivity_.super.getOrgRanks();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * This override is public, so code outside the package can start it; it runs in the background
     * and reports failures the same way as the others.
     */
    @Override
    public void getLoggerConfig() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SurveyListActivity_.super.getLoggerConfig();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the Intent for this activity; the intent and lastOptions prepared through the base
     * builder are what startForResult uses.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        /**
         * Set only by the Fragment constructor; when present, the result is routed to that
         * fragment.
         */
        private Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, SurveyListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the context, so the fragment needs to be
            // attached to an activity when the builder is made.
            super(fragment.getActivity(), SurveyListActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The fragment case is checked first, so the fragment, not its activity, receives the
            // onActivityResult callback for requestCode.
            if (fragmentSupport != null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                // Only an Activity can receive a result, so ActivityCompat is used with the
                // request code and any options set on the builder.
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                } else {
                    // A plain Context cannot get a result back, so the activity is simply started
                    // and requestCode is not used; startForResult(5) from such a context only
                    // opens the screen.
                    context.startActivity(intent);
                }
            }
            // Returned on every path so the caller can chain a transition animation on the same
            // context.
            return new PostActivityStarter(context);
        }
    }

}
