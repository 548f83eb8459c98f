package com.i360.calls;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.i360.calls.activities.DisconnectActivity_;
import com.i360.calls.activities.SurveyStartActivity_;
import com.i360.calls.activities.UseApp_ConnectedToCaller_;
import com.i360.calls.activities.UseApp_SurveyScreen_;
import com.i360.calls.activities.UseApp_WaitingToConnect_;
import com.i360.calls.activities.surveyintro.SurveyIntroActivity_;
import com.i360.calls.activities.surveylist.SurveyListActivity_;
import com.i360.calls.application.mainactivity.MainActivity_;
import com.i360.calls.models.MyPhone;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Calling from the app with automated dialling (issue 10: J10-J16, J27), screen by screen. */
public class AppCallingTest extends AppTest {

    /** Automated dialling from the intro: the start screen, once the hub lets the caller proceed. */
    private SurveyStartActivity_ start() {
        surveyIntro().findViewById(R.id.btnAutoDial).performClick();
        SurveyStartActivity_ start = next(SurveyStartActivity_.class);
        waitFor(() -> start.findViewById(R.id.btnTakeCall).isEnabled());
        return start;
    }

    /** Take Call, the waiting screen, then the household the hub conferences in. */
    private UseApp_ConnectedToCaller_ connected() {
        start().findViewById(R.id.btnTakeCall).performClick();
        next(UseApp_WaitingToConnect_.class);
        return next(UseApp_ConnectedToCaller_.class);
    }

    /** The titles and messages of all the alert dialogs showing. */
    private static String alerts() {
        StringBuilder out = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
                out.append(shadowOf((AlertDialog) d).getTitle()).append(": ").append(shadowOf((AlertDialog) d).getMessage()).append('\n');
            }
        }
        return out.toString();
    }

    private String answers() {
        StringBuilder out = new StringBuilder();
        for (JsonObject r : server.responses()) {
            out.append(r.get("householdID")).append('/').append(r.get("contactID")).append(':').append(r.get("answerID"))
                    .append(r.get("answerData").getAsString().isEmpty() ? "" : "=" + r.get("answerData").getAsString()).append(' ');
        }
        return out.toString().trim();
    }

    private static int icon(Activity a, int id) {
        return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** J10: the start screen waits for the hub, even across a pause; Take Call opens the waiting screen. */
    @Test
    public void getReadyAndTakeCall() {
        server.dialDelayMs = 60000;
        SurveyIntroActivity_ intro = surveyIntro();
        SurveyStartActivity_ start;
        synchronized (server) {
            // the server answers nothing meanwhile: no call token, no hub yet
            intro.findViewById(R.id.btnAutoDial).performClick();
            start = next(SurveyStartActivity_.class);
            assertFalse(start.findViewById(R.id.btnTakeCall).isEnabled());
            getInstrumentation().callActivityOnPause(start);
            getInstrumentation().callActivityOnResume(start);
        }
        View takeCall = start.findViewById(R.id.btnTakeCall);
        waitFor(takeCall::isEnabled);
        assertEquals(1.0f, takeCall.getAlpha(), 0);
        assertEquals("ProceedRequested", session().callStatus);
        assertEquals(session().callToken, app.getTwilioToken());
        takeCall.performClick();
        next(UseApp_WaitingToConnect_.class);
        assertEquals("Queued", session().callStatus);
    }

    /** J10 outside the calling hours: the hub's too-early-or-too-late update opens the disconnect screen. */
    @Test
    public void outsideCallingHoursOpensTheDisconnectScreen() {
        JsonArray closed = new JsonArray();
        closed.add(0);
        closed.add(0);
        survey().add("callingHours", closed);
        surveyIntro().findViewById(R.id.btnAutoDial).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(DisconnectActivity_.class.getName()));
        assertTrue(started[0].getStringExtra("statustext").contains("too early or too late"));
    }

    /** J11: Stand By goes back to the start screen; Cancel hangs up and returns to the surveys. */
    @Test
    public void waitToConnect() {
        server.dialDelayMs = 60000;
        start().findViewById(R.id.btnTakeCall).performClick();
        next(UseApp_WaitingToConnect_.class).findViewById(R.id.btnStandby).performClick();
        SurveyStartActivity_ start = next(SurveyStartActivity_.class);
        assertNull(session().household);
        waitFor(() -> start.findViewById(R.id.btnTakeCall).isEnabled());
        start.findViewById(R.id.btnTakeCall).performClick();
        UseApp_WaitingToConnect_ waiting = next(UseApp_WaitingToConnect_.class);
        waitFor(() -> session().household != null);
        waiting.findViewById(R.id.btnCancel).performClick();
        next(SurveyListActivity_.class);
        assertTrue(waiting.isFinishing());
        waitFor(() -> session().household == null && "Finished".equals(session().callStatus));
    }

    /** J12: unticking a playlist takes it out of the session; the next household comes from the rest. */
    @Test
    public void choosePlaylists() {
        start().findViewById(R.id.btnTakeCall).performClick();
        UseApp_WaitingToConnect_ waiting = next(UseApp_WaitingToConnect_.class);
        LinearLayout boxes = waiting.findViewById(R.id.llPlaylistsWait);
        waitFor(() -> boxes.getChildCount() == 2 && session().playlists.size() == 2);
        assertEquals("North Side\nSouth Side\n", texts(boxes));
        assertTrue(((CheckBox) boxes.getChildAt(0)).isChecked() && ((CheckBox) boxes.getChildAt(1)).isChecked());
        boxes.getChildAt(0).performClick();
        waitFor(() -> session().playlists.size() == 1);
        assertTrue(session().playlists.iterator().next().endsWith("e02"));
        // the household already dialled is from North Side; the next one from South Side
        assertTrue(texts(next(UseApp_ConnectedToCaller_.class)).contains("The Garcia Household"));
        tap("Not Home");
        waiting = next(UseApp_WaitingToConnect_.class);
        LinearLayout again = waiting.findViewById(R.id.llPlaylistsWait);
        waitFor(() -> again.getChildCount() == 2);
        assertFalse(((CheckBox) again.getChildAt(0)).isChecked());
        assertTrue(((CheckBox) again.getChildAt(1)).isChecked());
        assertTrue(texts(next(UseApp_ConnectedToCaller_.class)).contains("The Novak Household"));
    }

    /**
     * J12: a pause before the boxes are built loses no choice; playlists taken away or added on the
     * server between calls: the boxes follow, keeping the choices made.
     */
    @Test
    public void playlistsChangeBetweenCalls() throws InterruptedException {
        SurveyIntroActivity_ intro = surveyIntro();
        SurveyStartActivity_ start;
        synchronized (server) {
            // the hub answers once the start screen is there
            intro.findViewById(R.id.btnAutoDial).performClick();
            start = next(SurveyStartActivity_.class);
        }
        waitFor(() -> start.findViewById(R.id.btnTakeCall).isEnabled());
        start.findViewById(R.id.btnTakeCall).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        UseApp_WaitingToConnect_ waiting;
        synchronized (server) {
            waiting = next(UseApp_WaitingToConnect_.class);
        }
        // paused while the playlists are shown, before the boxes are built
        while (session().playlists.size() < 2) {
            Thread.sleep(30);
        }
        getInstrumentation().callActivityOnPause(waiting);
        getInstrumentation().callActivityOnResume(waiting);
        LinearLayout boxes = waiting.findViewById(R.id.llPlaylistsWait);
        waitFor(() -> boxes.getChildCount() == 2);
        assertTrue(((CheckBox) boxes.getChildAt(0)).isChecked() && ((CheckBox) boxes.getChildAt(1)).isChecked());
        boxes.getChildAt(1).performClick();
        waitFor(() -> session().playlists.size() == 1);
        JsonArray playlists = survey().getAsJsonArray("playlists");
        JsonObject east;
        // South Side (unticked) is taken away on the server
        synchronized (server) {
            east = playlists.remove(1).getAsJsonObject().deepCopy();
        }
        next(UseApp_ConnectedToCaller_.class);
        tap("Not Home");
        LinearLayout fewer = next(UseApp_WaitingToConnect_.class).findViewById(R.id.llPlaylistsWait);
        waitFor(() -> fewer.getChildCount() == 1);
        assertEquals("North Side\n", texts(fewer));
        assertTrue(((CheckBox) fewer.getChildAt(0)).isChecked());
        // a new playlist, with no choice saved for it
        east.addProperty("PlaylistId", "3f2a9c1e-7b4d-4e8a-9c2f-1a2b3c4d5e03");
        east.addProperty("PlaylistName", "East Side");
        synchronized (server) {
            playlists.add(east);
        }
        next(UseApp_ConnectedToCaller_.class);
        tap("Not Home");
        LinearLayout more = next(UseApp_WaitingToConnect_.class).findViewById(R.id.llPlaylistsWait);
        waitFor(() -> more.getChildCount() == 2 && session().playlists.size() == 2);
        assertEquals("North Side\nEast Side\n", texts(more));
        assertTrue(((CheckBox) more.getChildAt(1)).isChecked() && session().playlists.contains("3f2a9c1e-7b4d-4e8a-9c2f-1a2b3c4d5e03"));
    }

    /** J13: the household, its dispositions and contacts; Answering Machine shows the script and records it. */
    @Test
    public void connectedDisposition() {
        String shown = texts(connected());
        assertTrue(shown, shown.contains("The Garcia Household\nConnected\n"));
        assertTrue(shown, shown.contains("Not Home\nRefused\nAnswering Machine\nWrong Number\n\u2605 Maria Garcia (54, F)\nLuis Garcia (56, M)\n"));
        assertFalse(shown, shown.contains("Take Survey"));
        tap("Answering Machine");
        assertEquals("Voicemail Script: Hello, this is a Riverside volunteer. We will try you again soon.\n", alerts());
        press(AlertDialog.BUTTON_NEUTRAL);
        next(UseApp_WaitingToConnect_.class);
        assertEquals("3001/4001:1004", answers());
        assertEquals("done", server.householdState(7, 3001));
    }

    /**
     * J14: questions in order, personalised; a required answer, custom text, multi answers, Skip,
     * Back, the farewell and another member of the household; Drop records the answers.
     */
    @Test
    public void recordSurvey() {
        // Roads leads elsewhere, so the first question needs an answer
        JsonArray questions = survey().getAsJsonArray("questions");
        questions.get(1).getAsJsonObject().getAsJsonArray("availableAnswers").get(0).getAsJsonObject().addProperty("nextQuestionId", 103);
        connected();
        tap("\u2605 Maria");
        UseApp_SurveyScreen_ screen = next(UseApp_SurveyScreen_.class);
        assertTrue(texts(screen), texts(screen).contains("Maria Garcia\nThe Garcia Household\nSay:\nMaria, which issue matters most to you in Riverside?\nRoads\nSchools\nParks\nSomething else\nBack\nNext\n"));
        tap("Next");
        assertEquals("Please select an answer.", ShadowToast.getTextOfLatestToast());
        tap("Something else");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.userInput)).setText("Traffic");
        press(AlertDialog.BUTTON_POSITIVE);
        tap("Next");
        assertTrue(texts(screen).contains("Which of these events would you attend?\nTown hall meeting\nPark cleanup\nLibrary fair\nBack\nSkip\n"));
        // back from another screen, a tapped row still sets the label
        getInstrumentation().callActivityOnPause(screen);
        getInstrumentation().callActivityOnResume(screen);
        tap("Library fair");
        assertTrue(texts(screen).contains("Library fair\nBack\nNext\n"));
        tap("Library fair");
        tap("Skip");
        assertTrue(texts(screen).contains("May we contact you again?\nYes\nNo\n"));
        tap("Back");
        tap("Park cleanup");
        tap("Next");
        tap("Yes");
        tap("Next");
        assertTrue(texts(screen), texts(screen).contains("Thanks, Maria!\nSurvey another member of this household:\nLuis Garcia (56, M)\nBack\nHang Up & Submit\n"));
        tap("Luis Garcia");
        assertTrue(texts(screen).contains("Luis Garcia\nThe Garcia Household\nSay:\nLuis, which issue"));
        tap("Drop");
        next(UseApp_WaitingToConnect_.class);
        assertEquals("3001/4001:1001 3001/4001:1014=Traffic 3001/4001:1022 3001/4001:1031", answers());
    }

    /**
     * J14, multi-answer rows: a row still shown selected after a Drop refused offline and Back
     * deselects on a tap, and its answer is not sent.
     */
    @Test
    public void multiAnswerRowsDeselect() {
        connected();
        tap("\u2605 Maria");
        UseApp_SurveyScreen_ screen = next(UseApp_SurveyScreen_.class);
        tap("Roads");
        tap("Next");
        tap("Park cleanup");
        tap("Next");
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        offline();
        tap("Drop");
        press(AlertDialog.BUTTON_NEUTRAL);
        shadowOf(cm).setActiveNetworkInfo(network);
        tap("Back");
        tap("Park cleanup");
        assertTrue(texts(screen).contains("Library fair\nBack\nSkip\n"));
        tap("Drop");
        next(UseApp_WaitingToConnect_.class);
        assertEquals("3001/4001:1001 3001/4001:1011", answers());
    }

    /** J15 with Break on: the answers so far are recorded, then the start screen instead of a call. */
    @Test
    public void dropOnBreak() {
        UseApp_ConnectedToCaller_ connected = connected();
        connected.findViewById(R.id.newBreak).performClick();
        tap("Luis Garcia");
        next(UseApp_SurveyScreen_.class).findViewById(R.id.btnDrop).performClick();
        next(SurveyStartActivity_.class);
        assertEquals("3001/4002:1001", answers());
        assertTrue(session().onBreak);
        assertNull(session().household);
    }

    /** J16: Mute, Speaker and Break keep their state from screen to screen; volume keys step the call volume. */
    @Test
    public void toggles() {
        SurveyStartActivity_ start = start();
        start.findViewById(R.id.newMute).performClick();
        start.findViewById(R.id.newSpeaker).performClick();
        start.findViewById(R.id.newBreak).performClick();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        start.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        start.findViewById(R.id.btnTakeCall).performClick();
        UseApp_WaitingToConnect_ waiting = next(UseApp_WaitingToConnect_.class);
        assertEquals(R.drawable.ios_mute_on, icon(waiting, R.id.newMute));
        assertEquals(R.drawable.ios_speaker_on, icon(waiting, R.id.newSpeaker));
        assertEquals(R.drawable.ios_break_on, icon(waiting, R.id.newBreak));
        assertTrue(audio.isSpeakerphoneOn());
        assertTrue(MyPhone.getInstance(app).activeCall.isMuted());
        waiting.findViewById(R.id.newMute).performClick();
        assertFalse(MyPhone.getInstance(app).activeCall.isMuted());
        UseApp_ConnectedToCaller_ connected = next(UseApp_ConnectedToCaller_.class);
        assertEquals(R.drawable.ios_mute_off, icon(connected, R.id.newMute));
        assertEquals(R.drawable.ios_break_on, icon(connected, R.id.newBreak));
        tap("Not Home");
        next(SurveyStartActivity_.class);
    }

    /** J27: a supervisor lock blocks the caller's buttons; a Hangup from the hub logs out. */
    @Test
    public void serverLockAndHangup() {
        connected();
        server.setSupervisorCallState(app.getAuthToken(), 1);
        waitFor(app::shouldDisableCallerButtons);
        tap("Not Home");
        assertEquals(app.getString(R.string.app_name) + ": " + app.getString(R.string.admin_alert) + "\n", alerts());
        tap("\u2605 Maria");
        assertTrue(server.responses().isEmpty());
        assertNull(shadowOf(app).peekNextStartedActivity());
        server.hangUpAgent(app.getAuthToken());
        next(MainActivity_.class);
    }

    /** The launcher closing stops its hub connection. */
    @Test
    public void closingTheLauncherStopsItsHub() {
        surveyIntro().findViewById(R.id.btnAutoDial).performClick();
        next(SurveyStartActivity_.class);
        StandInServer.Session session = session();
        waitFor(() -> "Connected".equals(session.connectionStatus));
        screens.removeLast().stop().destroy();
        waitFor(() -> "Disconnected".equals(session.connectionStatus));
    }

    /** J27: the SignalR error dialog's Retry leaves for the survey list. */
    @Test
    public void signalRErrorRetry() {
        start();
        server.stop();
        waitFor(() -> alerts().startsWith("SignalR Error"));
        press(AlertDialog.BUTTON_NEUTRAL);
        next(SurveyListActivity_.class);
    }

    /** Offline, automated dialling shows the no-connectivity dialog and starts nothing. */
    @Test
    public void offlineRules() {
        SurveyIntroActivity_ intro = surveyIntro();
        offline();
        intro.findViewById(R.id.btnAutoDial).performClick();
        waitFor(() -> alerts().contains("No internet connection"));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    /** Take Call refused by the server (level 1): its text in an alert, and no waiting screen. */
    @Test
    public void takeCallRefused() {
        survey().add("playlists", new JsonArray());
        start().findViewById(R.id.btnTakeCall).performClick();
        waitFor(() -> alerts().contains("There are no more households to call."));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }
}
