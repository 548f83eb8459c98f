/*
 * Walks the use-your-own-phone flow from the survey intro: dial-in screen, Take Call, waiting
 * screen, connected screen, survey and submit. Each test checks the session and the responses the
 * server stored. After the dial-in screen, started intents can arrive in varying order, so open
 * and started drain them into the shared started buffer and claim one by predicate, leaving the
 * others for later steps. dialIn, waiting and standByAndBack chain these steps. Some tests set a
 * long server dial delay so that the waiting screen stays up while the test works on it.
 */
package com.i360.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.i360.calls.activities.UsePhone_ConnectedToCaller_;
import com.i360.calls.activities.UsePhone_Intro_;
import com.i360.calls.activities.UsePhone_PressTakeCall_;
import com.i360.calls.activities.UsePhone_SurveyScreen_;
import com.i360.calls.activities.UsePhone_WaitingToConnect_;
import com.i360.calls.activities.surveyintro.SurveyIntroActivity_;
import com.i360.calls.activities.surveylist.SurveyListActivity_;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Use your own phone (issue 11, jobs 1-4): dial in, Take Call, wait, connected, survey, submit. */
public class UsePhoneTest extends AppTest {

    /** Started intents not yet claimed: the hub and the screens start theirs in either order. */
    private final List<Intent> started = new ArrayList<>();

    /**
     * Each poll moves every newly started intent into the buffer, then keeps the last buffered
     * intent that matches. The one-item array holds the match because the lambda can only capture
     * effectively final variables.
     */
    private Intent started(Predicate<Intent> which) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(i);
            for (Intent i : started) if (which.test(i)) found[0] = i;
            return found[0] != null;
        });
        // Only the claimed intent is removed, so an intent for a screen opened later stays in the
        // buffer.
        started.remove(found[0]);
        return found[0];
    }

    /** The screen started with this class, in whichever order the intents came. */
    private <T extends Activity> T open(Class<T> screen) {
        // Matches on the component's class name, so intents with no component, such as the dial
        // intent, are never taken for a screen.
        return show(screen, started(s -> s.getComponent() != null && s.getComponent().getClassName().equals(screen.getName())));
    }

    /** Logs in, opens survey 7 and taps Use Phone: the dial-in screen with the number and the PIN. */
    private UsePhone_Intro_ dialIn() {
        UsePhone_Intro_ dial = usePhone(surveyIntro());
        // The PIN field fills later than the screen opens, so non-empty text marks the dial-in
        // data as loaded.
        waitFor(() -> text(dial, R.id.tvPasscodeValue).length() > 0);
        return dial;
    }

    private UsePhone_Intro_ usePhone(SurveyIntroActivity_ intro) {
        intro.findViewById(R.id.btnUsePhone).performClick();
        return next(UsePhone_Intro_.class);
    }

    /** Dials in, then Take Call on the screen the hub opens: the waiting screen with its playlists. */
    private UsePhone_WaitingToConnect_ waiting() {
        dialIn();
        UsePhone_PressTakeCall_ take = open(UsePhone_PressTakeCall_.class);
        take.findViewById(R.id.btnTakeCall).performClick();
        UsePhone_WaitingToConnect_ wait = open(UsePhone_WaitingToConnect_.class);
        ViewGroup playlists = wait.findViewById(R.id.llPlaylistsWait);
        // The two rows and the two session playlists are both awaited, since the screen and the
        // server session can update at different times.
        waitFor(() -> playlists.getChildCount() == 2 && session().playlists.size() == 2);
        return wait;
    }

    @Test
    public void dialIn_showsNumberAndPin_andCallsIt() {
        UsePhone_Intro_ dial = dialIn();
        String pin = session().callPin;
        assertEquals("5135550100", text(dial, R.id.btnDialInValue));
        // The PIN is shown with # appended, matching the session's callPin.
        assertEquals(pin + "#", text(dial, R.id.tvPasscodeValue));
        // Telephony and the CALL_PHONE permission are both set so that the tap can start a direct
        // call.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE);
        dial.findViewById(R.id.btnDialInValue).performClick();
        Intent call = started(i -> Intent.ACTION_CALL.equals(i.getAction()));
        // The tel URI encodes the comma pause as %2C and # as %23; for PIN 1234 it reads
        // tel:5135550100%2C1234%23.
        assertEquals("tel:5135550100%2C" + pin + "%23", call.getData().toString());
    }

    @Test
    public void dialIn_withoutTelephony_saysSo_andCancelLeaves() {
        UsePhone_Intro_ dial = dialIn();
        // Turning telephony off makes the same tap show an alert instead of dialing.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        dial.findViewById(R.id.btnDialInValue).performClick();
        assertEquals("Your device does not have telephony features available.", alertMessage());
        dial.findViewById(R.id.btnCancel).performClick();
        open(SurveyListActivity_.class);
    }

    @Test
    public void dialIn_refused_showsWhy_andOkCloses() {
        SurveyIntroActivity_ intro = surveyIntro();
        // Removing this session from the server makes the dial-in request fail with the
        // expired-session message.
        server.sessions().remove(session());
        UsePhone_Intro_ dial = usePhone(intro);
        assertEquals("Your session has expired. Please sign in again.", alertMessage());
        // The neutral button is the alert's only button, and pressing it must finish the dial-in
        // screen.
        press(DialogInterface.BUTTON_NEUTRAL);
        waitFor(dial::isFinishing);
    }

    @Test
    public void takeCall_waits_thenConnectedToHousehold() {
        UsePhone_WaitingToConnect_ wait = waiting();
        ViewGroup playlists = wait.findViewById(R.id.llPlaylistsWait);
        // On the first visit both playlists start checked.
        assertTrue(((CheckBox) playlists.getChildAt(0)).isChecked() && ((CheckBox) playlists.getChildAt(1)).isChecked());
        UsePhone_ConnectedToCaller_ connected = open(UsePhone_ConnectedToCaller_.class);
        assertEquals("The Garcia Household", text(connected, R.id.tvQueue));
        assertTrue(texts(connected), texts(connected).contains("★ Maria Garcia (54, F)"));
    }

    @Test
    public void takeCall_offline_orRefused_saysWhy() {
        dialIn();
        UsePhone_PressTakeCall_ take = open(UsePhone_PressTakeCall_.class);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The current network is saved before going offline so the second tap can be made online
        // again.
        NetworkInfo online = cm.getActiveNetworkInfo();
        offline();
        take.findViewById(R.id.btnTakeCall).performClick();
        assertTrue(alertMessage().startsWith("No internet connection."));
        shadowOf(cm).setActiveNetworkInfo(online);
        // Giving every playlist an empty household list makes the server answer that none are
        // left.
        for (JsonElement p : survey().getAsJsonArray("playlists")) {
            p.getAsJsonObject().add("households", new JsonArray());
        }
        take.findViewById(R.id.btnTakeCall).performClick();
        waitFor(() -> alertText().equals("There are no more households to call."));
    }

    @Test
    public void wait_standByKeepsPlaylists_thenExitLeaves() {
        // A 60 second dial delay keeps the waiting screen from moving on to the connected screen.
        server.dialDelayMs = 60000;
        UsePhone_WaitingToConnect_ wait = waiting();
        ViewGroup playlists = wait.findViewById(R.id.llPlaylistsWait);
        // Unchecking the second playlist must drop it from the session, as the wait below checks.
        playlists.getChildAt(1).performClick();
        waitFor(() -> session().playlists.size() == 1);
        wait.findViewById(R.id.btnStandby).performClick();
        UsePhone_PressTakeCall_ take = open(UsePhone_PressTakeCall_.class);
        // Stand By clears the session's household.
        assertEquals(null, session().household);
        take.findViewById(R.id.btnTakeCall).performClick();
        UsePhone_WaitingToConnect_ again = open(UsePhone_WaitingToConnect_.class);
        ViewGroup kept = again.findViewById(R.id.llPlaylistsWait);
        waitFor(() -> kept.getChildCount() == 2);
        // The next visit keeps the earlier choice: the first playlist checked, the second
        // unchecked.
        assertTrue(((CheckBox) kept.getChildAt(0)).isChecked() && !((CheckBox) kept.getChildAt(1)).isChecked());
        again.findViewById(R.id.btnCancel).performClick();
        open(SurveyListActivity_.class);
    }

    @Test
    public void wait_playlistRemovedOrAddedSinceLastVisit_showsThemAll() {
        server.dialDelayMs = 60000;
        UsePhone_WaitingToConnect_ wait = waiting();
        JsonArray lists = survey().getAsJsonArray("playlists");
        // The second playlist is removed on the server, then the next visit must show only the
        // remaining one, still checked.
        JsonElement south = lists.remove(1);
        UsePhone_WaitingToConnect_ again = standByAndBack(wait);
        ViewGroup one = again.findViewById(R.id.llPlaylistsWait);
        waitFor(() -> one.getChildCount() == 1);
        assertTrue(((CheckBox) one.getChildAt(0)).isChecked());
        // Putting the playlist back makes the following visit show both again, each checked.
        lists.add(south);
        ViewGroup two = standByAndBack(again).findViewById(R.id.llPlaylistsWait);
        waitFor(() -> two.getChildCount() == 2);
        assertTrue(((CheckBox) two.getChildAt(0)).isChecked() && ((CheckBox) two.getChildAt(1)).isChecked());
    }

    /** Stand By on the waiting screen, then Take Call: the waiting screen of the next visit. */
    private UsePhone_WaitingToConnect_ standByAndBack(UsePhone_WaitingToConnect_ wait) {
        wait.findViewById(R.id.btnStandby).performClick();
        open(UsePhone_PressTakeCall_.class).findViewById(R.id.btnTakeCall).performClick();
        return open(UsePhone_WaitingToConnect_.class);
    }

    @Test
    public void connected_dispositionRecorded_thenNextCall() {
        waiting();
        UsePhone_ConnectedToCaller_ connected = open(UsePhone_ConnectedToCaller_.class);
        // Not Home is a disposition; tapping it must close the connected screen and store one
        // response.
        tap("Not Home");
        waitFor(connected::isFinishing);
        JsonObject stored = server.responses().get(0);
        assertEquals(3001, stored.get("householdID").getAsLong());
        assertEquals(1002, stored.get("answerID").getAsLong());
        // A new connected screen opens for the next household, Chen.
        assertEquals("The Chen Household", text(open(UsePhone_ConnectedToCaller_.class), R.id.tvQueue));
    }

    @Test
    public void survey_submittedOnBreak_backToTakeCall() {
        // Answer 0 of question 1 gets a [City] placeholder, so the survey must show it filled as
        // Roads in Riverside.
        JsonObject roads = survey().getAsJsonArray("questions").get(1).getAsJsonObject().getAsJsonArray("availableAnswers").get(0).getAsJsonObject();
        roads.addProperty("text", "Roads in [City]");
        waiting();
        UsePhone_ConnectedToCaller_ connected = open(UsePhone_ConnectedToCaller_.class);
        // Taking a break, then tapping the starred contact, opens the survey for that contact.
        connected.findViewById(R.id.newBreak).performClick();
        tap("\u2605 Maria Garcia");
        UsePhone_SurveyScreen_ survey = open(UsePhone_SurveyScreen_.class);
        answer(survey, "Roads in Riverside");
        // Pausing and resuming the top screen checks that a row tapped afterwards still selects
        // its answer and changes the button label to Next.
        screens.peek().pause().resume();
        ((ViewGroup) survey.findViewById(R.id.llAnswers)).getChildAt(1).findViewById(R.id.rlAnswerRow).performClick();
        assertEquals("Next", text(survey, R.id.btnNext));
        survey.findViewById(R.id.btnNext).performClick();
        answer(survey, "Yes");
        assertTrue(texts(survey), texts(survey).contains("Survey another member of this household:"));
        survey.findViewById(R.id.btnHangUpSubmit).performClick();
        open(UsePhone_PressTakeCall_.class);
        List<Long> answers = new ArrayList<>();
        for (JsonObject r : server.responses()) {
            assertEquals(4001, r.get("contactID").getAsLong());
            answers.add(r.get("answerID").getAsLong());
        }
        // Four responses are stored, all for contact 4001, in the order given.
        assertEquals(List.of(1001L, 1011L, 1022L, 1031L), answers);
        // The session is still on break after submit, which is why the Take Call screen returns.
        assertTrue(session().onBreak);
    }
}
