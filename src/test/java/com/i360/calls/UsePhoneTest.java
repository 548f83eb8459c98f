package com.i360.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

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
import com.i360.calls.application.mainactivity.MainActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import standin.StandInServer;

/** Use your own phone (issue 11, jobs 1-4): dial in, Take Call, wait, connected, survey, submit. */
public class UsePhoneTest extends AppTest {

    /** The event hub, kept for the whole run. */
    private MainActivity_ main;

    /** Started intents not yet claimed: the hub and the screens start theirs in either order. */
    private final List<Intent> started = new ArrayList<>();

    private Intent started(Predicate<Intent> which) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(i);
            for (Intent i : started) if (which.test(i)) found[0] = i;
            return found[0] != null;
        });
        started.remove(found[0]);
        return found[0];
    }

    /** The controller of the screen opened last. */
    private ActivityController<?> last;

    private <T extends Activity> T open(Class<T> screen) {
        Intent i = started(s -> s.getComponent() != null && s.getComponent().getClassName().equals(screen.getName()));
        ActivityController<T> c = Robolectric.buildActivity(screen, i).setup();
        last = c;
        return c.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private StandInServer.Session session() {
        return server.session(app.getAuthToken());
    }

    /** Logs in, opens survey 7 and taps Use Phone: the dial-in screen with the number and the PIN. */
    private UsePhone_Intro_ dialIn() throws Exception {
        UsePhone_Intro_ dial = usePhone(intro());
        waitFor(() -> text(dial, R.id.tvPasscodeValue).length() > 0);
        return dial;
    }

    private SurveyIntroActivity_ intro() throws Exception {
        main = logIn("alice", "alice123");
        SurveyListActivity_ list = next(SurveyListActivity_.class);
        ListView surveys = list.findViewById(R.id.lvSurveys);
        waitFor(() -> surveys.getAdapter() != null && surveys.getAdapter().getCount() > 0);
        shadowOf(surveys).performItemClick(0);
        return next(SurveyIntroActivity_.class);
    }

    private UsePhone_Intro_ usePhone(SurveyIntroActivity_ intro) throws Exception {
        intro.findViewById(R.id.btnUsePhone).performClick();
        return next(UsePhone_Intro_.class);
    }

    /** Dials in, then Take Call on the screen the hub opens: the waiting screen with its playlists. */
    private UsePhone_WaitingToConnect_ waiting() throws Exception {
        dialIn();
        UsePhone_PressTakeCall_ take = open(UsePhone_PressTakeCall_.class);
        take.findViewById(R.id.btnTakeCall).performClick();
        UsePhone_WaitingToConnect_ wait = open(UsePhone_WaitingToConnect_.class);
        ViewGroup playlists = wait.findViewById(R.id.llPlaylistsWait);
        waitFor(() -> playlists.getChildCount() == 2 && session().playlists.size() == 2);
        return wait;
    }

    /** The first view that shows this text. */
    private static View button(View root, String label) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(label)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = button(((ViewGroup) root).getChildAt(i), label);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static void tap(Activity a, String label) {
        button(a.getWindow().getDecorView(), label).performClick();
    }

    @Test
    public void dialIn_showsNumberAndPin_andCallsIt() throws Exception {
        UsePhone_Intro_ dial = dialIn();
        String pin = session().callPin;
        assertEquals("5135550100", text(dial, R.id.btnDialInValue));
        assertEquals(pin + "#", text(dial, R.id.tvPasscodeValue));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE);
        dial.findViewById(R.id.btnDialInValue).performClick();
        Intent call = started(i -> Intent.ACTION_CALL.equals(i.getAction()));
        assertEquals("tel:5135550100%2C" + pin + "%23", call.getData().toString());
    }

    @Test
    public void dialIn_withoutTelephony_saysSo_andCancelLeaves() throws Exception {
        UsePhone_Intro_ dial = dialIn();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        dial.findViewById(R.id.btnDialInValue).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Your device does not have telephony features available.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        dial.findViewById(R.id.btnCancel).performClick();
        open(SurveyListActivity_.class);
    }

    @Test
    public void dialIn_refused_showsWhy_andOkCloses() throws Exception {
        SurveyIntroActivity_ intro = intro();
        server.sessions().remove(session());
        UsePhone_Intro_ dial = usePhone(intro);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Your session has expired. Please sign in again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(dial::isFinishing);
    }

    @Test
    public void takeCall_waits_thenConnectedToHousehold() throws Exception {
        UsePhone_WaitingToConnect_ wait = waiting();
        ViewGroup playlists = wait.findViewById(R.id.llPlaylistsWait);
        assertTrue(((CheckBox) playlists.getChildAt(0)).isChecked() && ((CheckBox) playlists.getChildAt(1)).isChecked());
        UsePhone_ConnectedToCaller_ connected = open(UsePhone_ConnectedToCaller_.class);
        assertEquals("The Garcia Household", text(connected, R.id.tvQueue));
        assertTrue(texts(connected), texts(connected).contains("★ Maria Garcia (54, F)"));
    }

    @Test
    public void takeCall_offline_orRefused_saysWhy() throws Exception {
        dialIn();
        UsePhone_PressTakeCall_ take = open(UsePhone_PressTakeCall_.class);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        take.findViewById(R.id.btnTakeCall).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("No internet connection."));
        shadowOf(cm).setActiveNetworkInfo(online);
        for (JsonElement p : server.data().getAsJsonArray("surveys").get(0).getAsJsonObject().getAsJsonArray("playlists")) {
            p.getAsJsonObject().add("households", new JsonArray());
        }
        take.findViewById(R.id.btnTakeCall).performClick();
        waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals("There are no more households to call."));
    }

    @Test
    public void wait_standByKeepsPlaylists_thenExitLeaves() throws Exception {
        server.dialDelayMs = 60000;
        UsePhone_WaitingToConnect_ wait = waiting();
        ActivityController<?> paused = last;
        ViewGroup playlists = wait.findViewById(R.id.llPlaylistsWait);
        playlists.getChildAt(1).performClick();
        waitFor(() -> session().playlists.size() == 1);
        wait.findViewById(R.id.btnStandby).performClick();
        paused.pause();
        UsePhone_PressTakeCall_ take = open(UsePhone_PressTakeCall_.class);
        assertEquals(null, session().household);
        take.findViewById(R.id.btnTakeCall).performClick();
        UsePhone_WaitingToConnect_ again = open(UsePhone_WaitingToConnect_.class);
        ViewGroup kept = again.findViewById(R.id.llPlaylistsWait);
        waitFor(() -> kept.getChildCount() == 2);
        assertTrue(((CheckBox) kept.getChildAt(0)).isChecked() && !((CheckBox) kept.getChildAt(1)).isChecked());
        again.findViewById(R.id.btnCancel).performClick();
        open(SurveyListActivity_.class);
    }

    @Test
    public void connected_dispositionRecorded_thenNextCall() throws Exception {
        waiting();
        UsePhone_ConnectedToCaller_ connected = open(UsePhone_ConnectedToCaller_.class);
        tap(connected, "Not Home");
        waitFor(connected::isFinishing);
        JsonObject stored = server.responses().get(0);
        assertEquals(3001, stored.get("householdID").getAsLong());
        assertEquals(1002, stored.get("answerID").getAsLong());
        assertEquals("The Chen Household", text(open(UsePhone_ConnectedToCaller_.class), R.id.tvQueue));
    }

    @Test
    public void survey_submittedOnBreak_backToTakeCall() throws Exception {
        waiting();
        UsePhone_ConnectedToCaller_ connected = open(UsePhone_ConnectedToCaller_.class);
        connected.findViewById(R.id.newBreak).performClick();
        tap(connected, "Maria Garcia");
        UsePhone_SurveyScreen_ survey = open(UsePhone_SurveyScreen_.class);
        tap(survey, "Roads");
        survey.findViewById(R.id.btnNext).performClick();
        ((ViewGroup) survey.findViewById(R.id.llAnswers)).getChildAt(1).findViewById(R.id.rlAnswerRow).performClick();
        survey.findViewById(R.id.btnNext).performClick();
        tap(survey, "Yes");
        survey.findViewById(R.id.btnNext).performClick();
        assertTrue(texts(survey), texts(survey).contains("Survey another member of this household:"));
        survey.findViewById(R.id.btnHangUpSubmit).performClick();
        open(UsePhone_PressTakeCall_.class);
        List<Long> answers = new ArrayList<>();
        for (JsonObject r : server.responses()) {
            assertEquals(4001, r.get("contactID").getAsLong());
            answers.add(r.get("answerID").getAsLong());
        }
        assertEquals(List.of(1001L, 1011L, 1022L, 1031L), answers);
        assertTrue(session().onBreak);
    }
}
