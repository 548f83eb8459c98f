/*
 * Shows a volunteer's dashboard: an actions tab and a leaderboard tab, a three-page slide pager
 * with dot indicators, and a side drawer menu. On resume it waits on the application's dashGroup,
 * then parses cached JSON from preferences for summaries, actions, volunteer ranks and
 * organization ranks, and renders it. A swipe-to-refresh on either tab runs four REST requests in
 * a chain. Each background request passes its result to a UI-thread handler, which counts
 * completions and starts the next request. When the count reaches four, allDashboardCallsCompleted
 * rebuilds the lists, pager and dots from whichever responses succeeded, and drawer callbacks
 * route to other screens, help, terms or logout.
 */
package com.i360.calls.activities.menuactivities;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.i360.calls.R;
import com.i360.calls.activities.surveylist.SurveyListActivity_;
import com.i360.calls.application.ExitLogic;
import com.i360.calls.application.PDApplication;
import com.i360.calls.application.PDPreferences_;
import com.i360.calls.application.Utils;
import com.i360.calls.application.mainactivity.MainActivity;
import com.i360.calls.data.PDRestClient;
import com.i360.calls.events.EventStopHub;
import com.i360.calls.events.PDEventBus;
import com.i360.calls.response.dashboardprofile.RankResponse;
import com.i360.calls.slidemenu.DrawerHeader;
import com.i360.calls.slidemenu.DrawerMenuItem;
import com.mindorks.placeholderview.PlaceHolderView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

import zendesk.support.guide.HelpCenterActivity;

/**
 * AndroidAnnotations generates a Dashboard_ subclass that injects the beans, views and preferences
 * declared below; that generated class is the one the drawer's dashboard item starts.
 */
@EActivity(R.layout.activity_dashboard_container)
public class Dashboard extends AppCompatActivity implements DrawerHeader.DrawerHeaderCallBack, DrawerMenuItem.DrawerCallBack {

    String TAG = getClass().getSimpleName();
    /**
     * Set to this activity in afterInject and used for intents, dialogs, progress and toolbar
     * setup.
     */
    Context context;

    @Bean ActionAdapter adapter;
    @Bean LeaderboardAdapter leaderboardAdapter;

    @RestService PDRestClient restClient;
    @Bean PDEventBus bus;
    DashboardPagerAdapter viewPagerAdapter;

    @App PDApplication app;
    @Pref PDPreferences_ preferences;
    /**
     * Latest parsed responses. Each background request sets its field to null before calling the
     * server, so after a failed request the field stays null and its success flag is false.
     */
    ActionModel[] actionResponse;
    RankResponse[] myRankResponse, orgRankResponse;
    SummaryModel[] summaryResponse;

    Gson gson;

    // Drawer Menu
    DrawerHeader.DrawerHeaderCallBack mCallbackHeader;
    DrawerMenuItem.DrawerCallBack mCallbackItem;
    ActionBarDrawerToggle drawerToggle;
    @ViewById(R.id.tabhost) TabHost tabHost;
    @ViewById ViewPager viewPager;
    @ViewById LinearLayout SliderDots;
    @ViewById ListView lvActions, lvLeaderboard;
    @ViewById LeaderboardRow leaderboardHeader;
    @ViewById SwipeRefreshLayout swipeRefreshActions, swipeRefreshLeaderboard;
    private int dotscount;
    private ImageView[] dots;
    MainActivity ma;
    /**
     * Read once in afterInject and reused for every REST request made by this activity instance.
     */
    long orgID, volID;

    /**
     * Slide data for the pager: index 0 of each list is slide one and index 1 is slide two, and
     * each array holds five entries, one per row.
     */
    List<String[]> labelList = new ArrayList<String[]>(), valueList = new ArrayList<String[]>();
    /**
     * Number of the four dashboard requests finished in the current refresh; zeroed when a refresh
     * starts and compared with 4 in every handler.
     */
    int completedCallCount = 0;
    /**
     * One flag per request; allDashboardCallsCompleted renders only the sections whose flag is
     * true, and onResume sets them from whether the cached JSON parsed to an array.
     */
    boolean actionSummarySuccess = false;
    boolean actionsSuccess = false;
    boolean volunteerRankSuccess = false;
    boolean orgRankSuccess = false;

    // Views for menu
    @ViewById(R.id.tvPrivacyPolicy_Menu) TextView textViewPrivacyPolicy;

    @ViewById(R.id.drawer_layout) DrawerLayout mDrawer;
    @ViewById(R.id.drawerView) PlaceHolderView mDrawerView;
    @ViewById(R.id.toolbar) Toolbar mToolbar;

    /**
     * Runs after injection but before views are bound, so only non-view state is prepared here.
     */
    @AfterInject
    void afterInject() {
        context = this;
        gson = new Gson();

        // Both callbacks point at this activity; setupDrawer hands them to the header and the menu
        // items.
        mCallbackHeader = this;
        mCallbackItem = this;

        // Cache Organization and Volunteer IDs
        orgID = app.getOrganizationID();
        volID = app.getVolunteerID();

        Log.d(TAG, "Org ID: " + orgID + " vol ID "+ volID);

    }

    @AfterViews
    void afterViews() {

        // A TabHost found by id needs setup() before tabs can be added.
        tabHost.setup();

        // Tab 1
        TabHost.TabSpec actionsSpec = tabHost.newTabSpec("Actions");
        actionsSpec.setIndicator("Actions");
        // Tab contents are existing views in the layout, tab1 and tab2, not separate activities.
        actionsSpec.setContent(R.id.tab1);

        // Tab 2
        TabHost.TabSpec leaderboardSpec = tabHost.newTabSpec("Leaderboard");
        leaderboardSpec.setIndicator("Leaderboard");
        leaderboardSpec.setContent(R.id.tab2);

        tabHost.addTab(actionsSpec);
        tabHost.addTab(leaderboardSpec);
        tabHost.setCurrentTab(0);

        tabHost.getTabWidget().getChildTabViewAt(0).setContentDescription("Actions");
        tabHost.getTabWidget().getChildTabViewAt(1).setContentDescription("Leaderboard");

        // The slide pager and its dots are shown only while the actions tab (index 0) is current.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
        {
            public void onTabChanged(String tabId)
            {
                if (tabHost.getCurrentTab() == 0) {
                    viewPager.setVisibility(View.VISIBLE);
                    SliderDots.setVisibility(View.VISIBLE);
                } else {
                    viewPager.setVisibility(View.GONE);
                    SliderDots.setVisibility(View.GONE);
                }
             }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onSurveysSelected checks ma for null before using it.
        ma = (MainActivity) app.getMainContext();

        // Registration here is paired with unregister in onPause, so bus events reach this screen
        // only while it is resumed.
        bus.register(this);
        bus.post(new EventStopHub());

        // Setup toolbar
        Utils.setToolbar(context, mToolbar, true, true, false, R.drawable.ic_menu_white_24dp, "Dashboard", -1);

        // Rerun on every resume; setupDrawer clears its own earlier views and toggle first.
        setupDrawer();
        mToolbar.findViewById(R.id.ivLeftIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is locked closed, so this toolbar icon is the way to open it, from
                // the END edge.
                mDrawer.openDrawer(GravityCompat.END);
            }
        });

        // Only this listener is added to the pager; the one from the previous resume goes first.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // All dots go inactive first, then the selected page's dot is marked active; dots
                // and dotscount come from the latest run of allDashboardCallsCompleted.
                for (int i = 0; i < dotscount; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.non_active_dot));
                }

                dots[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Setup the refresh layout to get Dashboard data
        swipeRefreshActions.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The counter is zeroed so the chain counts 1 (summaries), 2 (actions), 3
                // (volunteer rank), 4 (org ranks), and only the fourth handler triggers rendering.
                completedCallCount = 0;
                dotscount = 0;
                getActionSummaries();
            }
        });

        swipeRefreshLeaderboard.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same reset and restart as the actions tab, so pulling either list refreshes
                // both.
                completedCallCount = 0;
                dotscount = 0;
                getActionSummaries();
            }
        });

        // Check to see if dashboard calls are still running
        if (app.dashGroup.count > 0) {
            // We are making dashboard calls, keep spinner spinning
            app.startProgress(context);
        }

        // Add a runnable to run when the above calls are complete
        app.dashGroup.notify(new Runnable() {

            // Renders from the preference cache rather than from fresh requests;
            // allDashboardCallsCompleted stops the progress spinner that may have been started
            // above.
            @Override
            public void run() {

                // Load the cached results
                summaryResponse = gson.fromJson(preferences.storedActionSummaries().get(), SummaryModel[].class);
                actionResponse = gson.fromJson(preferences.storedActions().get(), ActionModel[].class);
                myRankResponse = gson.fromJson(preferences.storedVolunteerRanks().get(), RankResponse[].class);
                orgRankResponse = gson.fromJson(preferences.storedOrgRanks().get(), RankResponse[].class);

                // Get the initial states
                actionSummarySuccess = summaryResponse != null ? true : false;
                // A section renders from cache only when its JSON parsed to an array; otherwise
                // its flag is false and that section is skipped.
                actionsSuccess =  actionResponse != null ? true : false;

                volunteerRankSuccess = myRankResponse != null ? true : false;

                orgRankSuccess = orgRankResponse != null ? true : false;

                // Called directly rather than through the counter, so the cached view appears
                // without any request running.
                allDashboardCallsCompleted();

            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    /**
     * The serial id "dash" queues all four background requests on one serial executor, so no two
     * of them run at the same time.
     */
    @Background(serial = "dash")
    void getActionSummaries() {

        // Started at the head of the chain and stopped at the end of allDashboardCallsCompleted.
        app.startProgress(context);
        summaryResponse = null;

        try {

            // Make request to get the summary of actions performed by volunteer
            restClient.setRootUrl(preferences.dashURL().get());
            // The root URL and bearer token are reread from preferences on every request, so a
            // token stored between requests is used by the next one.
            restClient.setHeader("Authorization", "VolToken Bearer " + preferences.accessToken().get());
            summaryResponse = restClient.getVolunteerSummary(orgID, volID);

            handleGetActionSummaries(true, "");

        } catch (Exception e) {
            Log.d(TAG, "catch e " + e.getMessage());
            // Any exception is reported as a failure and the chain still continues from the
            // handler.
            handleGetActionSummaries(false, e.getMessage());
        }
    }

    /**
     * With REUSE the body runs directly when already on the UI thread and is posted there
     * otherwise, so the counter and flags are only touched on the UI thread.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void handleGetActionSummaries(boolean success, String errorMessage) {

        completedCallCount += 1;

        if (success) {
            actionSummarySuccess = true;
        } else {
            actionSummarySuccess = false;
        }

        // We need to wait for all calls to complete then update the UI.
        if (completedCallCount == 4)
            allDashboardCallsCompleted();

        // The next request starts whether or not this one succeeded, so one failure doesn't stop
        // the rest of the chain.
        getActions();

    }

    @Background(serial = "dash")
    void getActions() {

        actionResponse = null;

        try {
            // Make request to get actions performed by volunteer
            restClient.setRootUrl(preferences.dashURL().get());
            restClient.setHeader("Authorization", "VolToken Bearer " + preferences.accessToken().get());
            actionResponse = restClient.getVolunteerActions(orgID, volID);

            handleGetActions(true, "");

        } catch (Exception e) {
            Log.d(TAG, "catch e " + e.getMessage());
            handleGetActions(false, e.getMessage());
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void handleGetActions(boolean success, String errorMessage) {

        completedCallCount += 1;

        if (success) {
            actionsSuccess = true;
        } else {
            actionsSuccess = false;
        }

        // We need to wait for all calls to complete then update the UI.
        if (completedCallCount == 4)
            allDashboardCallsCompleted();

        // Third link of the chain, started after the actions result has been counted.
        getVolunteerRanks();

    }

    @Background(serial = "dash")
    void getVolunteerRanks() {

        myRankResponse = null;

        try {
            // Make request to get the volunteer's rank
            restClient.setRootUrl(preferences.dashURL().get());
            restClient.setHeader("Authorization", "VolToken Bearer " + preferences.accessToken().get());
            myRankResponse = restClient.getRankPerVolunteer(orgID, volID);
            handleGetMyRank(true, "");
        } catch (Exception e) {
            Log.d(TAG, "get vol rank exception " + e.getMessage());
            handleGetMyRank(false, e.getMessage());
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void handleGetMyRank(boolean success, String errorMessage) {

        completedCallCount += 1;

        if (success) {
            volunteerRankSuccess = true;
        } else {
            volunteerRankSuccess = false;
        }

        // We need to wait for all calls to complete then update the UI.
        if (completedCallCount == 4)
            allDashboardCallsCompleted();

        // Last link of the chain; its handler starts no further request.
        getOrgRanks();
    }

    @Background(serial = "dash")
    void getOrgRanks() {

        orgRankResponse = null;

        try {
            restClient.setRootUrl(preferences.dashURL().get());
            restClient.setHeader("Authorization", "VolToken Bearer " + preferences.accessToken().get());
            orgRankResponse = restClient.getRankPerOrganization(orgID);

            handleGetOrgRanks(true, "");
        } catch (Exception e) {
            Log.d(TAG, "get org rank exception " + e.getMessage());
            handleGetOrgRanks(false, e.getMessage());
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void handleGetOrgRanks(boolean success, String errorMessage) {

        // In a refresh that started at zero, this is the handler that brings the count to 4.
        completedCallCount += 1;

        if (success) {
            orgRankSuccess = true;
        } else {
            orgRankSuccess = false;
        }

        // We need to wait for all calls to complete then update the UI.
        if (completedCallCount == 4)
            allDashboardCallsCompleted();
    }

    /**
     * Rendering entry point, called from the cache runnable in onResume and from whichever handler
     * brings the count to 4; each section uses its response field only when its flag is true.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void allDashboardCallsCompleted() {

        Log.d(TAG, "All dashboard calls completed");

        // Both spinners are stopped because either tab's refresh may have started the chain.
        swipeRefreshActions.setRefreshing(false);
        swipeRefreshLeaderboard.setRefreshing(false);

        // Load up labels array
        String labelsOne[] = getResources().getStringArray(R.array.labelsSlideOne);
        String labelsTwo[] = getResources().getStringArray(R.array.labelsSlideTwo);

        // Label arrays are reloaded from resources on every call; slide one's labels are index 0
        // and slide two's labels are index 1.
        labelList = new ArrayList<String[]>();
        labelList.clear();

        labelList.add(labelsOne);
        labelList.add(labelsTwo);

        if (actionSummarySuccess) {

            // Only the first summary element is used; on failure or an empty array, valueList
            // keeps its previous contents (at first an empty list), and the pager then leaves the
            // values blank.
            if (summaryResponse.length > 0) {
                // Create arrays for values
                SummaryModel summary = summaryResponse[0];

                // Value order must match the five entries of labelsSlideOne and labelsSlideTwo,
                // since the pager pairs them by index.
                String[] valuesOne = { summary.getWalksAttempts(), summary.getWalksCompletes(), summary.getCallsAttempts(), summary.getCallsCompletes(), summary.getPetitionsSigned() };
                String[] valuesTwo = {summary.getShareAndRecruit(), summary.getElectedOfficialsCalled(), summary.getElectedOfficialsEmailed(), summary.getTookSurveys(), summary.getJoinedCustomActions()};

                valueList = new ArrayList<String[]>();
                valueList.clear();

                valueList.add(valuesOne);
                valueList.add(valuesTwo);
            }
        }


        if (actionsSuccess) {
            // Populate actions list adapter
            ArrayList<ActionModel> actionList = new ArrayList<ActionModel>(Arrays.asList(actionResponse));
            adapter.setActionList(actionList);
            lvActions.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        // The pager and its dots are rebuilt only in this branch, so if the volunteer-rank request
        // fails the pager keeps its previous adapter, or has none on a first load.
        if (volunteerRankSuccess) {

            // Values for the totals slide
            List<String> totalValueList = new ArrayList<String>();

            // Totals slide order is fixed: index 0 rank, 1 points, 2 total actions. The adapter
            // reads them by these positions.
            // A volunteer with no ranking yet gets an empty array: the rank stays blank.
            totalValueList.add(myRankResponse.length > 0 ? myRankResponse[0].getOrgRank() + "" : "");     // Rank
            totalValueList.add("x");             // Points

            if (actionResponse != null) {
                // Without actions the list has only two entries, and the pager adapter checks the
                // size before reading index 2. Example: rank 5 and 12 actions give ["5", "x",
                // "12"].
                totalValueList.add(actionResponse.length + "");    // Total actions
            }

            // A new adapter is made on each render, taking the current label, value and totals
            // lists.
            viewPagerAdapter = new DashboardPagerAdapter(context, labelList, valueList, totalValueList);

            viewPager.setAdapter(viewPagerAdapter);
            viewPagerAdapter.notifyDataSetChanged();
            SliderDots.removeAllViews();

            // getCount is fixed at 3, so three dots are built.
            dotscount = viewPagerAdapter.getCount();
            dots = new ImageView[dotscount];

            for (int i = 0; i < dotscount; i++) {

                dots[i] = new ImageView(this);
                dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.non_active_dot));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Side margins of 8 pixels space the dots apart horizontally.
                params.setMargins(8, 0, 8, 0);
                SliderDots.addView(dots[i], params);
            }

            // The first dot starts active to match the first page.
            dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

            // Add list header
            if (myRankResponse.length > 0)
                leaderboardHeader.bind(myRankResponse[0]);
        }

        if (orgRankSuccess) {

            // Populate leaderboard list adapter with at most the top ten
            ArrayList<RankResponse> rankList = new ArrayList<RankResponse>();

            // Keeps at most the first ten entries: 25 entries give indexes 0 to 9, and 7 entries
            // give all 7.
            if (orgRankResponse.length > 9) {
                for (int i=0; i<10; i++)
                    rankList.add(orgRankResponse[i]);
            } else {
                for (RankResponse rr : orgRankResponse) {
                    rankList.add(rr);
                }
            }

            leaderboardAdapter.setRankList(rankList);
            lvLeaderboard.setAdapter(leaderboardAdapter);
            leaderboardAdapter.notifyDataSetChanged();
        }

        // Ends the progress started in getActionSummaries or by the dashGroup check in onResume.
        app.stopProgress();

    }

    @Override
    public void onCloseClicked() {
        // Called by the drawer header's close action.
        mDrawer.closeDrawers();
    }

    // Menu items
    @Override
    public void onSurveysSelected() {
        mDrawer.closeDrawers();
        // The disconnect display is turned off and the main activity's phone is told to disconnect
        // before the survey list opens.
        app.setShowDisconnect(false);
        if (ma != null)
            ma.phone.disconnectAll();
        app.stopProgress();
        startActivity(new Intent(context, SurveyListActivity_.class));
    }

    @Override
    public void onDashboardSelected() {

        mDrawer.closeDrawers();

        // Without connectivity only a dialog is shown and no screen is started.
        if (!app.hasConnectivity()) {
            app.showNoConnectivityDialog(context);
        } else {
            // Starts a new instance of this activity through its generated subclass, which loads
            // again in onResume.
            startActivity(new Intent(context, Dashboard_.class));
        }
    }

    @Override
    public void onProfileSelected() {

        mDrawer.closeDrawers();

        if (!app.hasConnectivity()) {
            app.showNoConnectivityDialog(context);
        } else {
            startActivity(new Intent(context, UserProfile_.class));
        }
    }

    @Override
    public void onTermsSelected() {
        mDrawer.closeDrawers();
        // Uses the platform fragment manager, not the support one.
        app.showTermsAndConditions(context, getFragmentManager());
    }

    @Override
    public void onCheckConnectivitySelected() {
        mDrawer.closeDrawers();
        // Drawer menu action that hands the connectivity check to Utils.
        Utils.haveNetworkConnection(context);
    }

    @Override
    public void onPrivacyPolicySelected() {
        mDrawer.closeDrawers();
        Utils.getPrivacyPolicy(context);
    }

    @Click(R.id.tvPrivacyPolicy_Menu)
    void onPrivacyPolicyOptionSelected() {
        mDrawer.closeDrawers();
        Utils.getPrivacyPolicy(context);
    }

    @Override
    public void onLogoutSelected() {
        mDrawer.closeDrawers(); // close the menu drawer on logout
        // Closing and exiting is delegated to ExitLogic with the cached main activity and this
        // context.
        ExitLogic.CloseAndExit(ma, context);
    }

    @Override
    public void onHelpSelected() {
        // Help opens the Zendesk Help Center limited to articles carrying the given label name.
        mDrawer.closeDrawers();

        // Show Help Center filtered by label
        HelpCenterActivity.builder()
                .withLabelNames("i360 Call App Articles List")
                .show(context);

    }

    private void setupDrawer() {

        // Cleared first because this runs on every resume and would otherwise stack duplicate
        // items.
        mDrawerView.removeAllViews();

        // Setup header to handle menu clicks
        DrawerHeader mDrawerHeader = new DrawerHeader();
        mDrawerHeader.setdrawerHeaderCallBack(mCallbackHeader);

        // Create the drawer items
        DrawerMenuItem surveysItem = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_SURVEYS);
        surveysItem.setDrawerCallBack(this);

        DrawerMenuItem dashboardItem = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_DASHBOARD);
        dashboardItem.setDrawerCallBack(this);

        DrawerMenuItem profileItem = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_PROFILE);
        profileItem.setDrawerCallBack(this);

        DrawerMenuItem termsItem = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_TERMS);
        termsItem.setDrawerCallBack(this);

        DrawerMenuItem helpItem = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_HELP);
        helpItem.setDrawerCallBack(this);

        DrawerMenuItem connectivityItem = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_CHECKCONNECTIVITY);
        connectivityItem.setDrawerCallBack(this);

        DrawerMenuItem logoutItem = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_LOGOUT);
        logoutItem.setDrawerCallBack(this);

        DrawerMenuItem privacyPolicyItem = new DrawerMenuItem(getApplicationContext(), DrawerMenuItem.DRAWER_MENU_ITEM_PRIVACY_POLICY);
        privacyPolicyItem.setDrawerCallBack(this);

        // A menu item of type -1 is added as a spacer between the main items and the rest.
        DrawerMenuItem space = new DrawerMenuItem(getApplicationContext(), -1);

        // Drawer order is header, surveys, dashboard, profile and spacer, then terms when enabled,
        // then help, connectivity check and logout.
        mDrawerView.addView(mDrawerHeader).addView(surveysItem).addView(dashboardItem).addView(profileItem).addView(space);

        if (preferences.showMenuPrefs().get())
            mDrawerView.addView(termsItem); // Only show if prefs are ON

        mDrawerView.addView(helpItem);
        mDrawerView.addView(connectivityItem).addView(logoutItem);

        // Show toggle icon on drawer; the one added on the previous resume is removed first.
        if (drawerToggle != null)
            mDrawer.removeDrawerListener(drawerToggle);
        drawerToggle = new ActionBarDrawerToggle(this, mDrawer, mToolbar, R.string.open_drawer, R.string.common_google_play_services_enable_button) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Once opened from the icon, the drawer is locked open so a swipe can't close it;
                // the menu callbacks close it through closeDrawers.
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };

        mDrawer.addDrawerListener(drawerToggle);
        // Locked closed so an edge swipe can't open the drawer; the toolbar icon opens it instead.
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerToggle.setDrawerIndicatorEnabled(false); // This prevents the forward/back arrow but still give me the MENU icon on the left
        // Syncs the toggle with the drawer's current open or closed state.
        drawerToggle.syncState();
    }

    /**
     * Back press only logs; super isn't called, so the back key doesn't leave this screen.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
    }
}
