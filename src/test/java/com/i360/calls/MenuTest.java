/*
 * Checks each drawer row of the survey intro and where it leads, plus the disconnect screen. The
 * static tapMenu opens the drawer with a toolbar icon and taps a row by its label, and
 * DashboardProfileTest reuses it for its own navigation. Most tests start from surveyIntro, tap a
 * row, then follow the started screen with next or read the started intent. Settings and network
 * state are changed before or after log-in depending on which screen has to see them.
 */
package com.i360.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.TextView;

import com.i360.calls.activities.DisconnectActivity_;
import com.i360.calls.activities.UsePhone_Intro_;
import com.i360.calls.activities.UsePhone_PressTakeCall_;
import com.i360.calls.activities.surveyintro.SurveyIntroActivity_;
import com.i360.calls.activities.surveylist.SurveyListActivity_;
import com.i360.calls.application.mainactivity.MainActivity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import zendesk.support.guide.HelpCenterActivity;

/** The drawer's rows (J31-J36) and the disconnect screen (J26), taken from the survey intro. */
public class MenuTest extends AppTest {

    /** Taps the drawer row with this label; the drawer is opened first by the given toolbar icon. */
    static void tapMenu(Activity screen, int opener, String label) {
        // The drawer rows only exist once the opener's click has run on the main looper.
        screen.findViewById(opener).performClick();
        waitFor(() -> true);
        // The rows sit in the first child of the drawer view.
        ViewGroup rows = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.drawerView)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.itemNameTxt);
            // Matches the whole label, not a prefix; rows without a name view are skipped and the
            // first match wins.
            if (name != null && label.contentEquals(name.getText())) {
                rows.getChildAt(i).performClick();
                waitFor(() -> true);
                return;
            }
        }
        // Lists the rows found, so a renamed label shows in the failure.
        throw new AssertionError("no drawer row " + label + " in\n" + texts(rows));
    }

    /**
     * Includes the Close row as well, one label per line.
     */
    private String drawerRows(Activity screen) {
        return texts(screen.findViewById(R.id.drawerView));
    }

    @Test
    public void drawerRowsAndHelpCentre() {
        SurveyIntroActivity_ intro = surveyIntro();
        // The default order, with no terms row.
        assertEquals("Close\nSurveys\nDashboard\nProfile\nHelp\nCheck Connectivity\nLogout\n", drawerRows(intro));
        tapMenu(intro, R.id.ivRightIcon, "Help");
        HelpCenterActivity help = next(HelpCenterActivity.class);
        assertTrue(texts(help).contains("i360 Call App Articles List"));
    }

    @Test
    public void termsRowWhenPreferenceSetShowsTheTerms() {
        // Set before log-in so the drawer is built with the extra row.
        prefs.showMenuPrefs().put(true);
        SurveyIntroActivity_ intro = surveyIntro();
        assertTrue(drawerRows(intro).contains("Profile\nTerms & Conditions\nHelp\n"));
        tapMenu(intro, R.id.ivRightIcon, "Terms & Conditions");
        // The terms show in a fragment tagged "terms"; its dialog then becomes the latest one.
        waitFor(() -> intro.getFragmentManager().findFragmentByTag("terms") != null);
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        assertTrue(texts(terms.getWindow().getDecorView()).contains("Close"));
    }

    @Test
    public void privacyPolicyAndConnectivityOpenTheBrowser() {
        // Registers a browser for web VIEW intents so the app's link intents have an activity to
        // resolve to.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        SurveyIntroActivity_ intro = surveyIntro();

        intro.findViewById(R.id.tvPrivacyPolicy_Menu).performClick();
        // The intent is read directly, since the browser is not a screen of the app to run.
        Intent privacy = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(privacy.getDataString(), privacy.getDataString().contains("privacy-policy"));

        tapMenu(intro, R.id.ivRightIcon, "Check Connectivity");
        Intent speed = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, speed.getAction());
        // Check Connectivity opens a fixed speed-test page.
        assertEquals("https://fast.com/", speed.getDataString());
    }

    @Test
    public void dashboardAndProfileOfflineShowTheNoConnectivityDialog() {
        SurveyIntroActivity_ intro = surveyIntro();
        // Offline only after log-in, so the intro still loaded; each row then starts nothing and
        // shows the no-connection alert instead.
        offline();
        for (String row : new String[]{"Dashboard", "Profile"}) {
            tapMenu(intro, R.id.ivRightIcon, row);
            assertNull(shadowOf(app).getNextStartedActivity());
            assertTrue(alertMessage().startsWith("No internet connection"));
        }
    }

    @Test
    public void surveysRowAndCancelGoBackToTheSurveyList() {
        SurveyIntroActivity_ intro = surveyIntro();
        tapMenu(intro, R.id.ivRightIcon, "Surveys");
        next(SurveyListActivity_.class);

        intro.findViewById(R.id.btnUsePhone).performClick();
        UsePhone_Intro_ usePhone = next(UsePhone_Intro_.class);
        // Cancel on the use-phone intro also returns to the survey list.
        usePhone.findViewById(R.id.btnCancel).performClick();
        next(SurveyListActivity_.class);
    }

    @Test
    public void logoutStopsTheHubAndANewLoginWorks() {
        SurveyIntroActivity_ intro = surveyIntro();
        // Kept before logout so its status can still be watched once the caller is signed out.
        StandInServer.Session session = session();
        intro.findViewById(R.id.btnUsePhone).performClick();
        next(UsePhone_Intro_.class);
        // the hub is registered: it sends the Use Phone mode on to Take Call
        UsePhone_PressTakeCall_ takeCall = next(UsePhone_PressTakeCall_.class);
        // Connected means the hub is registered with the server.
        assertEquals("Connected", session.connectionStatus);

        tapMenu(takeCall, R.id.ivRightIcon, "Logout");
        // Logout must tell the server the hub disconnected before the log-in screen comes back.
        waitFor(() -> session.connectionStatus.equals("Disconnected"));
        MainActivity_ login = next(MainActivity_.class);
        waitFor(() -> login.fragLogin != null && login.fragLogin.getView() != null);
        assertTrue(login.fragLogin.etUser.isShown());

        logIn(login, "alice", "alice123");
        next(SurveyListActivity_.class);
    }

    @Test
    public void disconnectScreenShowsTheStatusAndOkGoesToTheSurveyList() {
        surveyIntro();
        String status = "It is too early or too late to call households for this survey.";
        // Built by hand with the extras the disconnect screen reads.
        Intent intent = new Intent(app, DisconnectActivity_.class).putExtra("dialog", true).putExtra("statustext", status);
        DisconnectActivity_ disconnect = show(DisconnectActivity_.class, intent);
        assertEquals(status, alertMessage());
        disconnect.findViewById(R.id.btnDisconnectOK).performClick();
        next(SurveyListActivity_.class);
    }
}
