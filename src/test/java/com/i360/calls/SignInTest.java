/*
 * Drives sign-in and the screens around it through the base class helpers. A test acts on a
 * screen, takes the next one with next or waits for an alert with waitFor, then asserts on the
 * server's session, the app's stored IDs, alert or toast text, or the intents still pending. The
 * screens stack and the server data are shared across steps within a test. Many tests change that
 * data before the step that reads it, such as a user's termsAccepted flag or the survey's orgId,
 * so each case is set up inside its own test. surveyList and closeLauncher let a test log in, drop
 * the first launcher, and start the app again as a fresh launch would.
 */
package com.i360.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.i360.calls.activities.ChildOrganizationActivity_;
import com.i360.calls.activities.SurveyQuestionPreviewActivity_;
import com.i360.calls.activities.surveyintro.SurveyIntroActivity_;
import com.i360.calls.activities.surveylist.SurveyListActivity_;
import com.i360.calls.application.mainactivity.MainActivity_;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Jobs J1-J9 and J37: sign in, choose an organization and a survey, preview it, close the app.
 * Each screen pauses when it starts the next, as on a device.
 */
public class SignInTest extends AppTest {

    /** Logs in: the survey list. */
    private SurveyListActivity_ surveyList(String user, String password) {
        logIn(user, password);
        return next(SurveyListActivity_.class);
    }

    /** The first launcher screen closes. */
    private void closeLauncher() {
        // removeLast takes the launcher, which sits at the end of the stack, while pop elsewhere
        // takes the newest screen. Destroying it means the next launcher() builds a new screen
        // that must read back whatever the first one saved.
        screens.removeLast().destroy();
    }

    // J1: a user of one organization lands on its survey list, with that organization's token.
    @Test
    public void logInWithOneOrganizationOpensItsSurveyList() {
        surveyList("alice", "alice123");
        // The app's organization and the server session's orgId must both be 101, which ties the
        // token in use to the one organization alice belongs to.
        assertEquals(101, app.getOrganizationID());
        assertEquals(101, session().orgId);
        assertEquals(501, app.getVolunteerID());
    }

    // J1 again after Back: an organization or token request that fails (a proxy's 522, which the REST client throws on) shows an error, not the earlier answer.
    @Test
    public void failedOrganizationOrTokenRequestOnALaterLogInShowsAnError() {
        MainActivity_ main = launcher();
        logIn(main, "alice", "alice123");
        // Back from the survey list, then back(), returns to the same launcher, so the next logIn
        // repeats requests that already succeeded once on this screen.
        next(SurveyListActivity_.class).onBackPressed();
        back();
        String orgs = "/volunteers/currentlyloggedin/volunteer/clientorgs";
        // The organization list is failed first, then the token request for organization 101,
        // which is only reached once the organization list succeeds.
        for (String path : new String[] {orgs, orgs + "/101/newtoken"}) {
            // Clearing first leaves only this round's path failing; otherwise the second round
            // would stop at the organization list again and never reach the token request.
            server.failStatus.clear();
            server.failStatus.put(path, 522);
            logIn(main, "alice", "alice123");
            // Dismissing the alert makes the next round read its own alert, not this one.
            alert().dismiss();
            // The path is the assertion message, so a failure names the request after which a
            // screen was still started.
            assertNull(path, shadowOf(app).getNextStartedActivity());
        }
    }

    // J1, J4: analytics get each request's field names, never what the user typed.
    @Test
    public void analyticsGetNoNamesOrPasswords() {
        MainActivity_ main = launcher();
        main.fragLogin.etUser.setText("alice");
        main.fragLogin.getView().findViewById(R.id.btnForgotPassword).performClick();
        // Confirming the forgot-password dialog sends a second request, so the check below covers
        // both requests' events.
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> alertText().startsWith("If the account exists"));
        logIn(main, "alice", "alice123");
        next(SurveyListActivity_.class);
        // Every message logged under the analytics tag is joined into one string, so one contains
        // check covers every event.
        String logged = ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
        assertTrue(logged, logged.contains("request_login") && logged.contains(" password="));
        // The password alice123 contains alice, so this single check also catches a logged
        // password.
        assertFalse(logged, logged.contains("alice"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        logIn("alice", "nope");
        waitFor(() -> alertText().equals("Invalid username or password."));
        // No started intent means the user stays on the launcher.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void emptyFieldOrNoNetworkIsRefusedBeforeAnyRequest() {
        MainActivity_ main = logIn("alice", "");
        // alertText is read without waitFor, so the empty-field alert must already be shown when
        // logIn returns.
        assertEquals("Please enter your user name and password.", alertText());
        offline();
        logIn(main, "alice", "alice123");
        waitFor(() -> alertText().equals("No internet connection. Please check your connection and try again."));
        // An empty session list shows that neither the empty-field attempt nor the offline attempt
        // reached the server.
        assertTrue(server.sessions().isEmpty());
    }

    // J2
    @Test
    public void rememberMeFillsTheFormOnTheNextStart() {
        MainActivity_ main = launcher();
        main.fragLogin.cbRemember.setChecked(true);
        logIn(main, "alice", "alice123");
        next(SurveyListActivity_.class);
        // The second launcher is only a fresh start if the first is gone, so the filled fields
        // below can only come from what was saved.
        closeLauncher();
        MainActivity_ again = launcher();
        assertEquals("alice", again.fragLogin.etUser.getText().toString());
        assertEquals("alice123", again.fragLogin.etPassword.getText().toString());
        assertTrue(again.fragLogin.cbRemember.isChecked());
    }

    // J4
    @Test
    public void forgotPasswordSendsTheUserNameAndShowsTheAnswer() {
        MainActivity_ main = launcher();
        main.fragLogin.etUser.setText("alice");
        main.fragLogin.getView().findViewById(R.id.btnForgotPassword).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> alertText().equals("If the account exists, instructions to reset the password were sent to its email address."));
    }

    // J3: ticked at a password log-in, the next start offers the fingerprint dialog.
    @Test
    public void fingerprintRejectedSaysSoAndAcceptedLogsIn() {
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        // Hardware plus one enrolled fingerprint lets the log-in screen offer the fingerprint
        // option.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        MainActivity_ main = launcher();
        // performClick, unlike setChecked, also runs the checkbox's click listener.
        main.fragLogin.getView().findViewById(R.id.cbFingerprintAuth).performClick();
        logIn(main, "alice", "alice123");
        next(SurveyListActivity_.class);
        closeLauncher();

        MainActivity_ again = launcher();
        // The dialog is found through the fragment tagged fingerprint that the second launcher
        // shows at start.
        Dialog dialog = ((android.app.DialogFragment) again.getFragmentManager().findFragmentByTag("fingerprint")).getDialog();
        sensor.authenticationFails();
        assertEquals(app.getString(R.string.fingerprint_not_recognized),
                ((TextView) dialog.findViewById(R.id.tvFingerprintStatus)).getText().toString());
        sensor.authenticationSucceeds();
        // Idling the main looper for 500 ms lets delayed work after the accepted print run before
        // the survey list is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        next(SurveyListActivity_.class);
        assertEquals(101, session().orgId);
    }

    // J5: asked once, and the acceptance is stored on the server.
    @Test
    public void termsAreAskedOnceAndStoredOnTheServer() {
        // alice is the first user in the server data; setting termsAccepted to false makes the
        // terms dialog appear at log-in.
        JsonObject alice = server.data().getAsJsonArray("users").get(0).getAsJsonObject();
        alice.addProperty("termsAccepted", false);
        surveyList("alice", "alice123");
        assertEquals(1, termsDialogs().size());
        termsDialogs().get(0).findViewById(R.id.btnAgree).performClick();
        // Waiting on the server's own copy of the flag proves that the acceptance was sent, not
        // only that the dialog closed.
        waitFor(() -> alice.get("termsAccepted").getAsBoolean());
        assertFalse(termsDialogs().get(0).isShowing());
        // pop takes the survey list from the top and walks it through pause, stop and destroy as a
        // device would. Closing the launcher after it makes the second log-in a fresh start.
        screens.pop().pause().stop().destroy();
        closeLauncher();
        ListView lv = surveyList("alice", "alice123").findViewById(R.id.lvSurveys);
        // Waiting for the surveys to load gives any second terms dialog time to appear before the
        // count is checked.
        waitFor(() -> rows(lv) == 1);
        assertEquals(1, termsDialogs().size());
    }

    /**
     * Keeps every shown dialog that holds the Agree button. Dismissed dialogs stay in this list
     * (see the isShowing check above), so the count of 1 after the second log-in means no new
     * dialog appeared.
     */
    private static List<Dialog> termsDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.btnAgree) != null).collect(Collectors.toList());
    }

    // J6: a user of several organizations picks one; its surveys are listed.
    @Test
    public void choosingAnOrganizationListsItsSurveys() {
        // bob is the second user; accepting his terms up front keeps the terms dialog out of the
        // way.
        server.data().getAsJsonArray("users").get(1).getAsJsonObject().addProperty("termsAccepted", true);
        logIn("bob", "bob123");
        ListView orgs = next(ChildOrganizationActivity_.class).findViewById(R.id.lvOrgs);
        assertEquals("Riverside Volunteers\nHillcrest Civic League\n", texts(orgs));
        // Position 1 is Hillcrest Civic League, so the session must then carry organization 102.
        orgs.performItemClick(orgs.getChildAt(1), 1, 1);
        ListView lv = next(SurveyListActivity_.class).findViewById(R.id.lvSurveys);
        waitFor(() -> rows(lv) == 1);
        assertTrue(texts(lv).startsWith("Library Hours\n"));
        assertEquals(102, session().orgId);
    }

    // J6: back on the organizations after one was picked, a pick the server does not answer says so.
    @Test
    public void aLaterOrganizationPickWithNoAnswerIsNotTakenForTheFirst() {
        server.data().getAsJsonArray("users").get(1).getAsJsonObject().addProperty("termsAccepted", true);
        logIn("bob", "bob123");
        ListView orgs = next(ChildOrganizationActivity_.class).findViewById(R.id.lvOrgs);
        orgs.performItemClick(orgs.getChildAt(1), 1, 1);
        // Back from the survey list returns to the organization screen, whose earlier pick already
        // had an answer.
        next(SurveyListActivity_.class).onBackPressed();
        back();
        // With the server stopped, the second pick gets a refused connection. The checks make sure
        // the answer for organization 102 is not reused to start a survey list.
        server.stop();
        orgs.performItemClick(orgs.getChildAt(0), 0, 0);
        assertTrue(alertMessage(), alertMessage().contains("Connection refused"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // J7, J8: the search field filters; tapping a survey joins it and opens its intro.
    @Test
    public void searchThenSelectJoinsTheSurveyAndShowsItsIntro() {
        SurveyListActivity_ list = surveyList("alice", "alice123");
        ListView lv = list.findViewById(R.id.lvSurveys);
        TextView search = list.findViewById(R.id.searchFilter);
        waitFor(() -> rows(lv) == 1);
        // zzz matches no title; NEIGH then matches Neighborhood Priorities, so the filter ignores
        // case.
        search.setText("zzz");
        assertEquals(0, rows(lv));
        search.setText("NEIGH");
        assertEquals(1, rows(lv));
        // The row view is built from the adapter and passed to performItemClick for position 0.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        SurveyIntroActivity_ intro = next(SurveyIntroActivity_.class);
        assertEquals(7, session().surveyId);
        assertEquals("Neighborhood Priorities", text(intro, R.id.ABTitle));
        String shown = texts(intro);
        assertTrue(shown, shown.contains("Ask residents which local issues matter most.\n"));
        assertTrue(shown, shown.contains("Answers are kept by Riverside Volunteers.\n"));
    }

    @Test
    public void surveyRefusedByTheServerOrOfflineShowsWhy() {
        ListView lv = surveyList("alice", "alice123").findViewById(R.id.lvSurveys);
        waitFor(() -> rows(lv) == 1);
        // Moving the survey to organization 102 makes the server refuse it to alice, whose
        // organization is 101.
        survey().addProperty("orgId", 102);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        waitFor(() -> alertText().equals("This survey is not available to you."));
        offline();
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        waitFor(() -> alertText().equals("No internet connection. Please check your connection and try again."));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // J9: the preview lists the questions (not the household response) with their answers.
    @Test
    public void previewListsTheQuestionsWithTheirAnswers() {
        surveyIntro().findViewById(R.id.btnPreviewQuestions).performClick();
        SurveyQuestionPreviewActivity_ preview = next(SurveyQuestionPreviewActivity_.class);
        android.widget.ExpandableListView questions = preview.findViewById(R.id.elvQuestions);
        // Three groups for questions 1 to 3; question 0, the household response, is left out.
        assertEquals(3, questions.getExpandableListAdapter().getGroupCount());
        questions.expandGroup(0);
        // Measuring and laying out the list with a large size makes it create child views for the
        // expanded group, so texts can read the answers.
        questions.measure(0, 0);
        questions.layout(0, 0, 1000, 5000);
        // Only group 0 is expanded, so only its four answers appear between the question texts.
        assertEquals("[FirstName], which issue matters most to you in [City]?\nRoads\nSchools\nParks\nSomething else\n"
                + "Which of these events would you attend?\nMay we contact you again?\n", texts(questions));
    }

    // J9: a survey with only the household response previews with an empty list.
    @Test
    public void previewOfASurveyWithNoOtherQuestionIsEmpty() {
        JsonArray questions = survey().getAsJsonArray("questions");
        // Removing index 1 until one item is left keeps only question 0, the household response.
        while (questions.size() > 1) {
            questions.remove(1);
        }
        surveyIntro().findViewById(R.id.btnPreviewQuestions).performClick();
        SurveyQuestionPreviewActivity_ preview = next(SurveyQuestionPreviewActivity_.class);
        // Idling 200 ms lets the preview fill its adapter before the empty count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0, ((android.widget.ExpandableListView) preview.findViewById(R.id.elvQuestions)).getExpandableListAdapter().getGroupCount());
    }

    // J37
    @Test
    public void backTwiceOnTheLoginScreenClosesTheApp() {
        MainActivity_ main = launcher();
        main.onBackPressed();
        assertEquals("Press back again to close the application.", ShadowToast.getTextOfLatestToast());
        // The first Back only shows the toast; the activity finishes on the second.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
