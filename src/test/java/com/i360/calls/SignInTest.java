package com.i360.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.i360.calls.activities.ChildOrganizationActivity_;
import com.i360.calls.activities.SurveyQuestionPreviewActivity_;
import com.i360.calls.activities.surveyintro.SurveyIntroActivity_;
import com.i360.calls.activities.surveylist.SurveyListActivity_;
import com.i360.calls.application.mainactivity.MainActivity_;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Jobs J1-J9 and J37: sign in, choose an organization and a survey, preview it, close the app.
 * Each screen pauses when it starts the next, as on a device.
 */
public class SignInTest extends AppTest {

    private ActivityController<MainActivity_> mc;

    private MainActivity_ start() {
        mc = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = mc.get();
        waitFor(() -> main.fragLogin.getView() != null);
        return main;
    }

    private MainActivity_ login(String user, String password) {
        MainActivity_ main = start();
        main.fragLogin.etUser.setText(user);
        main.fragLogin.etPassword.setText(password);
        main.fragLogin.getView().findViewById(R.id.btnLogin).performClick();
        return main;
    }

    /** Waits for the screen that `from` starts, pauses `from` and brings the new one up. */
    private <T extends Activity> ActivityController<T> go(ActivityController<?> from, Class<T> to) {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(to.getName(), intent[0].getComponent().getClassName());
        from.pause();
        ActivityController<T> next = Robolectric.buildActivity(to, intent[0]).setup();
        from.stop();
        return next;
    }

    private static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView tv = d == null ? null : d.findViewById(android.R.id.message);
        return tv == null ? null : tv.getText().toString();
    }

    private static void waitForMessage(String text) {
        waitFor(() -> text.equals(message()));
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private ActivityController<SurveyListActivity_> surveyList(String user, String password) {
        login(user, password);
        return go(mc, SurveyListActivity_.class);
    }

    private ActivityController<SurveyIntroActivity_> intro() {
        ActivityController<SurveyListActivity_> lc = surveyList("alice", "alice123");
        ListView lv = lc.get().findViewById(R.id.lvSurveys);
        waitFor(() -> rows(lv) == 1);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        return go(lc, SurveyIntroActivity_.class);
    }

    // J1: a user of one organization lands on its survey list, with that organization's token.
    @Test
    public void logInWithOneOrganizationOpensItsSurveyList() {
        surveyList("alice", "alice123");
        assertEquals(101, app.getOrganizationID());
        assertEquals(101, server.session(app.getAuthToken()).orgId);
        assertEquals(501, app.getVolunteerID());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        login("alice", "nope");
        waitForMessage("Invalid username or password.");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void emptyFieldOrNoNetworkIsRefusedBeforeAnyRequest() {
        login("alice", "");
        assertEquals("Please enter your user name and password.", message());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        mc.get().fragLogin.etPassword.setText("alice123");
        mc.get().fragLogin.getView().findViewById(R.id.btnLogin).performClick();
        waitForMessage("No internet connection. Please check your connection and try again.");
        assertTrue(server.sessions().isEmpty());
    }

    // J2
    @Test
    public void rememberMeFillsTheFormOnTheNextStart() {
        MainActivity_ main = start();
        main.fragLogin.cbRemember.setChecked(true);
        main.fragLogin.etUser.setText("alice");
        main.fragLogin.etPassword.setText("alice123");
        main.fragLogin.getView().findViewById(R.id.btnLogin).performClick();
        go(mc, SurveyListActivity_.class);
        mc.destroy();
        MainActivity_ again = start();
        assertEquals("alice", again.fragLogin.etUser.getText().toString());
        assertEquals("alice123", again.fragLogin.etPassword.getText().toString());
        assertTrue(again.fragLogin.cbRemember.isChecked());
    }

    // J4
    @Test
    public void forgotPasswordSendsTheUserNameAndShowsTheAnswer() {
        MainActivity_ main = start();
        main.fragLogin.etUser.setText("alice");
        main.fragLogin.getView().findViewById(R.id.btnForgotPassword).performClick();
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitForMessage("If the account exists, instructions to reset the password were sent to its email address.");
    }

    // J3: ticked at a password log-in, the next start offers the fingerprint dialog.
    @Test
    public void fingerprintRejectedSaysSoAndAcceptedLogsIn() {
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        MainActivity_ main = start();
        main.fragLogin.getView().findViewById(R.id.cbFingerprintAuth).performClick();
        main.fragLogin.etUser.setText("alice");
        main.fragLogin.etPassword.setText("alice123");
        main.fragLogin.getView().findViewById(R.id.btnLogin).performClick();
        go(mc, SurveyListActivity_.class);
        mc.destroy();

        MainActivity_ again = start();
        Dialog dialog = ((android.app.DialogFragment) again.getFragmentManager().findFragmentByTag("fingerprint")).getDialog();
        sensor.authenticationFails();
        assertEquals(app.getString(R.string.fingerprint_not_recognized),
                ((TextView) dialog.findViewById(R.id.tvFingerprintStatus)).getText().toString());
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        go(mc, SurveyListActivity_.class);
        assertEquals(101, server.session(app.getAuthToken()).orgId);
    }

    // J5: asked once, and the acceptance is stored on the server.
    @Test
    public void termsAreAskedOnceAndStoredOnTheServer() {
        JsonObject alice = server.data().getAsJsonArray("users").get(0).getAsJsonObject();
        alice.addProperty("termsAccepted", false);
        ActivityController<SurveyListActivity_> lc = surveyList("alice", "alice123");
        assertEquals(1, termsDialogs().size());
        termsDialogs().get(0).findViewById(R.id.btnAgree).performClick();
        waitFor(() -> alice.get("termsAccepted").getAsBoolean());
        assertFalse(termsDialogs().get(0).isShowing());
        lc.pause().stop().destroy();
        mc.destroy();
        ListView lv = surveyList("alice", "alice123").get().findViewById(R.id.lvSurveys);
        waitFor(() -> rows(lv) == 1);
        assertEquals(1, termsDialogs().size());
    }

    private static List<Dialog> termsDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.btnAgree) != null).collect(Collectors.toList());
    }

    // J6: a user of several organizations picks one; its surveys are listed.
    @Test
    public void choosingAnOrganizationListsItsSurveys() {
        server.data().getAsJsonArray("users").get(1).getAsJsonObject().addProperty("termsAccepted", true);
        login("bob", "bob123");
        ActivityController<ChildOrganizationActivity_> oc = go(mc, ChildOrganizationActivity_.class);
        ListView orgs = oc.get().findViewById(R.id.lvOrgs);
        assertEquals("Riverside Volunteers\nHillcrest Civic League\n", texts(orgs));
        orgs.performItemClick(orgs.getChildAt(1), 1, 1);
        ListView lv = go(oc, SurveyListActivity_.class).get().findViewById(R.id.lvSurveys);
        waitFor(() -> rows(lv) == 1);
        assertTrue(texts(lv).startsWith("Library Hours\n"));
        assertEquals(102, server.session(app.getAuthToken()).orgId);
    }

    // J7, J8: the search field filters; tapping a survey joins it and opens its intro.
    @Test
    public void searchThenSelectJoinsTheSurveyAndShowsItsIntro() {
        ActivityController<SurveyListActivity_> lc = surveyList("alice", "alice123");
        ListView lv = lc.get().findViewById(R.id.lvSurveys);
        TextView search = lc.get().findViewById(R.id.searchFilter);
        waitFor(() -> rows(lv) == 1);
        search.setText("zzz");
        assertEquals(0, rows(lv));
        search.setText("NEIGH");
        assertEquals(1, rows(lv));
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        SurveyIntroActivity_ intro = go(lc, SurveyIntroActivity_.class).get();
        assertEquals(7, server.session(app.getAuthToken()).surveyId);
        assertEquals("Neighborhood Priorities", ((TextView) intro.findViewById(R.id.ABTitle)).getText().toString());
        String shown = texts(intro);
        assertTrue(shown, shown.contains("Ask residents which local issues matter most.\n"));
        assertTrue(shown, shown.contains("Answers are kept by Riverside Volunteers.\n"));
    }

    @Test
    public void surveyRefusedByTheServerOrOfflineShowsWhy() {
        ActivityController<SurveyListActivity_> lc = surveyList("alice", "alice123");
        ListView lv = lc.get().findViewById(R.id.lvSurveys);
        waitFor(() -> rows(lv) == 1);
        server.data().getAsJsonArray("surveys").get(0).getAsJsonObject().addProperty("orgId", 102);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        waitForMessage("This survey is not available to you.");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        waitForMessage("No internet connection. Please check your connection and try again.");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // J9: the preview lists the questions (not the household response) with their answers.
    @Test
    public void previewListsTheQuestionsWithTheirAnswers() {
        ActivityController<SurveyIntroActivity_> ic = intro();
        ic.get().findViewById(R.id.btnPreviewQuestions).performClick();
        SurveyQuestionPreviewActivity_ preview = go(ic, SurveyQuestionPreviewActivity_.class).get();
        android.widget.ExpandableListView questions = preview.findViewById(R.id.elvQuestions);
        assertEquals(3, questions.getExpandableListAdapter().getGroupCount());
        questions.expandGroup(0);
        questions.measure(0, 0);
        questions.layout(0, 0, 1000, 5000);
        assertEquals("[FirstName], which issue matters most to you in [City]?\nRoads\nSchools\nParks\nSomething else\n"
                + "Which of these events would you attend?\nMay we contact you again?\n", texts(questions));
    }

    // J37
    @Test
    public void backTwiceOnTheLoginScreenClosesTheApp() {
        MainActivity_ main = start();
        main.onBackPressed();
        assertEquals("Press back again to close the application.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
