/*
 * Adds dependency wiring, view binding and thread routing on top of Dashboard. onCreate makes a
 * private OnViewChangedNotifier current while init_ injects the dependencies, then restores the
 * previous notifier. It then sets the container layout, and the setContentView overrides fire that
 * notifier so onViewChanged looks up each view and calls afterViews. The four fetch methods run
 * the superclass bodies on background tasks in the "dash" serial group, and the handle* callbacks
 * and allDashboardCallsCompleted run theirs on the main thread. IntentBuilder_ starts this
 * activity from a Context or a support Fragment.
 */
package com.i360.calls.activities.menuactivities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.i360.calls.R;
import com.i360.calls.application.PDApplication_;
import com.i360.calls.application.PDPreferences_;
import com.i360.calls.data.PDRestClient_;
import com.i360.calls.events.PDEventBus_;
import com.mindorks.placeholderview.PlaceHolderView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Dashboard_
    extends com.i360.calls.activities.menuactivities.Dashboard
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered while it is the current notifier. init_ registers this
     * activity with it, so each later setContentView call delivers onViewChanged back to this
     * activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier being replaced is kept so it can be put back after super.onCreate.
        // Registrations made in between, including the one in init_, go to this activity's own
        // notifier and not to whichever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so preferences, app, bus, both adapters and
        // restClient are already set when the superclass onCreate body runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here goes through the override below, so views are bound and
        // afterViews runs only after super.onCreate has returned and the previous notifier is back
        // in place.
        setContentView(R.layout.activity_dashboard_container);
    }

    /**
     * Lets onViewChanged look views up through the HasViews interface; it simply delegates to
     * Activity.findViewById.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * app comes from PDApplication_.getInstance(); every other field is built from this activity
     * through a getInstance_ call or a constructor. afterInject runs last, so it can rely on all
     * six fields being set.
     */
    private void init_(Bundle savedInstanceState) {
        preferences = new PDPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = PDApplication_.getInstance();
        bus = PDEventBus_.getInstance_(this);
        adapter = ActionAdapter_.getInstance_(this);
        leaderboardAdapter = LeaderboardAdapter_.getInstance_(this);
        restClient = new PDRestClient_(this);
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after each content change rebinds every view field and reruns afterViews, so
        // calling setContentView twice also runs afterViews twice.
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
     * The returned builder targets Dashboard_; the Fragment overload below makes startForResult
     * deliver the result to that fragment instead of to an activity.
     */
    public static Dashboard_.IntentBuilder_ intent(Context context) {
        return new Dashboard_.IntentBuilder_(context);
    }

    public static Dashboard_.IntentBuilder_ intent(Fragment supportFragment) {
        return new Dashboard_.IntentBuilder_(supportFragment);
    }

    /**
     * Runs once per setContentView. A field ends up null when its id is absent from the current
     * layout, which is why the privacy-policy click listener is attached only when that view was
     * found.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mDrawerView = ((PlaceHolderView) hasViews.internalFindViewById(R.id.drawerView));
        mDrawer = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        textViewPrivacyPolicy = ((TextView) hasViews.internalFindViewById(R.id.tvPrivacyPolicy_Menu));
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        SliderDots = ((LinearLayout) hasViews.internalFindViewById(R.id.SliderDots));
        tabHost = ((TabHost) hasViews.internalFindViewById(R.id.tabhost));
        lvActions = ((ListView) hasViews.internalFindViewById(R.id.lvActions));
        leaderboardHeader = ((LeaderboardRow) hasViews.internalFindViewById(R.id.leaderboardHeader));
        lvLeaderboard = ((ListView) hasViews.internalFindViewById(R.id.lvLeaderboard));
        swipeRefreshActions = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshActions));
        swipeRefreshLeaderboard = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLeaderboard));
        {
            if (textViewPrivacyPolicy != null) {
                textViewPrivacyPolicy.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // Forwards the click to the onPrivacyPolicyOptionSelected hook in
                        // Dashboard.
                        Dashboard_.this.onPrivacyPolicyOptionSelected();
                    }
                });
            }
        }
        // afterViews runs only after all twelve view fields above are assigned, so it can use any
        // of them.
        afterViews();
    }

    /**
     * Runs the superclass handler on the main thread so it may touch views. From the main thread
     * it runs at once, before this method returns; from any other thread it is posted with zero
     * delay and this method returns before the handler runs.
     */
    @Override
    void handleGetActionSummaries(final boolean success, final String msg) {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                Dashboard_.super.handleGetActionSummaries(success, msg);
            }
        }
        ;
        // Checking for the main looper's thread avoids a needless post, so callers already on the
        // UI thread see the handler's effects as soon as the call returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    /**
     * Same main-thread dispatch as handleGetActionSummaries, applied to the result of the actions
     * request.
     */
    @Override
    void handleGetActions(final boolean success, final String msg) {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                Dashboard_.super.handleGetActions(success, msg);
            }
        }
        ;
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    /**
     * Same main-thread dispatch, applied to the current volunteer's rank result.
     */
    @Override
    void handleGetMyRank(final boolean success, final String msg) {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                Dashboard_.super.handleGetMyRank(success, msg);
            }
        }
        ;
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    /**
     * Same main-thread dispatch, applied to the organisation ranks result.
     */
    @Override
    void handleGetOrgRanks(final boolean success, final String msg) {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                Dashboard_.super.handleGetOrgRanks(success, msg);
            }
        }
        ;
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    /**
     * Same main-thread dispatch, so the completion step can safely update views such as the
     * refresh indicators.
     */
    @Override
    void allDashboardCallsCompleted() {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                Dashboard_.super.allDashboardCallsCompleted();
            }
        }
        ;
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    /**
     * Returns at once and runs the superclass fetch on a background thread. Each fetch task uses
     * the serial key "dash", so the four fetch methods run one after another in the order
     * submitted and never run at the same time.
     */
    @Override
    void getActionSummaries() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "dash") {


            @Override
            public void execute() {
                try {
                    Dashboard_.super.getActionSummaries();
                } catch (Throwable e) {
                    // Any throwable from the fetch goes to the default uncaught-exception handler
                    // rather than being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Background dispatch in the same "dash" serial group as getActionSummaries.
     */
    @Override
    void getActions() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "dash") {


            @Override
            public void execute() {
                try {
                    Dashboard_.super.getActions();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Background dispatch in the same "dash" serial group, so it waits for any earlier fetch to
     * finish.
     */
    @Override
    void getVolunteerRanks() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "dash") {


            @Override
            public void execute() {
                try {
                    Dashboard_.super.getVolunteerRanks();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Background dispatch in the same "dash" serial group as the other three fetch methods.
     */
    @Override
    void getOrgRanks() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "dash") {


            @Override
            public void execute() {
                try {
                    Dashboard_.super.getOrgRanks();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Builds the Intent for Dashboard_ and decides who starts it, so that a result reaches the
     * right receiver.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<Dashboard_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, Dashboard_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the Intent's context; the fragment itself is
            // kept so startForResult can start from it.
            super(fragment.getActivity(), Dashboard_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Three cases. With a fragment, the fragment starts the activity and receives the
            // result. With an Activity context, ActivityCompat starts it with the request code and
            // any options. Any other context starts it without a request code, so no result comes
            // back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
