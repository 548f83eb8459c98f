package com.i360.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.i360.calls.activities.DisconnectActivity_;
import com.i360.calls.activities.UsePhone_Intro_;
import com.i360.calls.activities.UsePhone_PressTakeCall_;
import com.i360.calls.activities.surveyintro.SurveyIntroActivity_;
import com.i360.calls.activities.surveylist.SurveyListActivity_;
import com.i360.calls.application.mainactivity.MainActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import zendesk.support.guide.HelpCenterActivity;

/** The drawer's rows (J31-J36) and the disconnect screen (J26), taken from the survey intro. */
public class MenuTest extends AppTest {

    /** Signed in as alice, the first survey tapped on the list: its intro. */
    static SurveyIntroActivity_ surveyIntro(AppTest t) throws Exception {
        t.logIn("alice", "alice123");
        SurveyListActivity_ list = t.next(SurveyListActivity_.class);
        ListView lv = list.findViewById(R.id.lvSurveys);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0
                && t.app.dashGroup.count == 0 && t.app.profGroup.count == 0);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        return t.next(SurveyIntroActivity_.class);
    }

    /** Taps the drawer row with this label; the drawer is opened first by the given toolbar icon. */
    static void tapMenu(Activity screen, int opener, String label) {
        screen.findViewById(opener).performClick();
        waitFor(() -> true);
        ViewGroup rows = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.drawerView)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.itemNameTxt);
            if (name != null && label.contentEquals(name.getText())) {
                rows.getChildAt(i).performClick();
                waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no drawer row " + label + " in\n" + texts(rows));
    }

    /** The alert dialog shown last, once it shows (a progress dialog is not one). */
    static AlertDialog alert() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String alertMessage() {
        return shadowOf(alert()).getMessage().toString();
    }

    private String drawerRows(Activity screen) {
        return texts(screen.findViewById(R.id.drawerView));
    }

    @Test
    public void drawerRowsAndHelpCentre() throws Exception {
        SurveyIntroActivity_ intro = surveyIntro(this);
        assertEquals("Close\nSurveys\nDashboard\nProfile\nHelp\nCheck Connectivity\nLogout\n", drawerRows(intro));
        tapMenu(intro, R.id.ivRightIcon, "Help");
        HelpCenterActivity help = next(HelpCenterActivity.class);
        assertTrue(texts(help).contains("i360 Call App Articles List"));
    }

    @Test
    public void termsRowWhenPreferenceSetShowsTheTerms() throws Exception {
        prefs.showMenuPrefs().put(true);
        SurveyIntroActivity_ intro = surveyIntro(this);
        assertTrue(drawerRows(intro).contains("Profile\nTerms & Conditions\nHelp\n"));
        tapMenu(intro, R.id.ivRightIcon, "Terms & Conditions");
        waitFor(() -> intro.getFragmentManager().findFragmentByTag("terms") != null);
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        assertTrue(texts(terms.getWindow().getDecorView()).contains("Close"));
    }

    @Test
    public void privacyPolicyAndConnectivityOpenTheBrowser() throws Exception {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        SurveyIntroActivity_ intro = surveyIntro(this);

        intro.findViewById(R.id.tvPrivacyPolicy_Menu).performClick();
        Intent privacy = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(privacy.getDataString(), privacy.getDataString().contains("privacy-policy"));

        tapMenu(intro, R.id.ivRightIcon, "Check Connectivity");
        Intent speed = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, speed.getAction());
        assertEquals("https://fast.com/", speed.getDataString());
    }

    @Test
    public void dashboardAndProfileOfflineShowTheNoConnectivityDialog() throws Exception {
        SurveyIntroActivity_ intro = surveyIntro(this);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (String row : new String[]{"Dashboard", "Profile"}) {
            tapMenu(intro, R.id.ivRightIcon, row);
            assertNull(shadowOf(app).getNextStartedActivity());
            assertTrue(alertMessage().startsWith("No internet connection"));
        }
    }

    @Test
    public void surveysRowAndCancelGoBackToTheSurveyList() throws Exception {
        SurveyIntroActivity_ intro = surveyIntro(this);
        tapMenu(intro, R.id.ivRightIcon, "Surveys");
        next(SurveyListActivity_.class);

        intro.findViewById(R.id.btnUsePhone).performClick();
        UsePhone_Intro_ usePhone = next(UsePhone_Intro_.class);
        usePhone.findViewById(R.id.btnCancel).performClick();
        next(SurveyListActivity_.class);
    }

    @Test
    public void logoutStopsTheHubAndANewLoginWorks() throws Exception {
        SurveyIntroActivity_ intro = surveyIntro(this);
        StandInServer.Session session = server.session(app.getAuthToken());
        intro.findViewById(R.id.btnUsePhone).performClick();
        next(UsePhone_Intro_.class);
        // the hub is registered: it sends the Use Phone mode on to Take Call
        UsePhone_PressTakeCall_ takeCall = next(UsePhone_PressTakeCall_.class);
        assertEquals("Connected", session.connectionStatus);

        tapMenu(takeCall, R.id.ivRightIcon, "Logout");
        waitFor(() -> session.connectionStatus.equals("Disconnected"));
        MainActivity_ login = next(MainActivity_.class);
        waitFor(() -> login.fragLogin != null && login.fragLogin.getView() != null);
        assertTrue(login.fragLogin.etUser.isShown());

        login.fragLogin.etUser.setText("alice");
        login.fragLogin.etPassword.setText("alice123");
        login.fragLogin.getView().findViewById(R.id.btnLogin).performClick();
        next(SurveyListActivity_.class);
    }

    @Test
    public void disconnectScreenShowsTheStatusAndOkGoesToTheSurveyList() throws Exception {
        surveyIntro(this);
        String status = "It is too early or too late to call households for this survey.";
        Intent intent = new Intent(app, DisconnectActivity_.class).putExtra("dialog", true).putExtra("statustext", status);
        DisconnectActivity_ disconnect = Robolectric.buildActivity(DisconnectActivity_.class, intent).setup().get();
        assertEquals(status, alertMessage());
        disconnect.findViewById(R.id.btnDisconnectOK).performClick();
        next(SurveyListActivity_.class);
    }
}
