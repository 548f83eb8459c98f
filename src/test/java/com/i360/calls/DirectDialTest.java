package com.i360.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.i360.calls.activities.DirectDial_Connected_;
import com.i360.calls.activities.DirectDial_Intro_;
import com.i360.calls.activities.DirectDial_SurveyScreen_;
import com.i360.calls.activities.DisconnectActivity_;
import com.i360.calls.activities.surveyintro.SurveyIntroActivity_;
import com.i360.calls.activities.surveylist.SurveyListActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/** Direct dial (jobs J21, J22): the volunteer dials the household shown and reports it dialled. */
public class DirectDialTest extends CallScreens {

    private DirectDial_Intro_ intro() {
        startMode(R.id.btnDirectDial);
        DirectDial_Intro_ intro = open(DirectDial_Intro_.class);
        waitFor(() -> intro.findViewById(R.id.btnNumberDialed).isEnabled());
        return intro;
    }

    /** J21: the household's phone and address are shown; Number Dialed tells the server and opens the connected screen. */
    @Test
    public void getHouseholdAndReportItDialled() {
        DirectDial_Intro_ intro = intro();
        assertEquals("5135551001", ((TextView) intro.findViewById(R.id.tvDialValue)).getText().toString());
        assertTrue(((TextView) intro.findViewById(R.id.tvDirectAddress)).getText().toString().startsWith("101 River Road"));
        assertEquals("selfDial", server.session(token()).mode);

        intro.findViewById(R.id.btnNumberDialed).performClick();
        DirectDial_Connected_ connected = open(DirectDial_Connected_.class);
        assertEquals("ConferenceIn", server.session(token()).callStatus);
        assertTrue(texts(connected).contains("The Garcia Household"));
    }

    /** J22, J14, J15: a finished survey sends the stored answers, and the intro shows the next household. */
    @Test
    public void surveyIsRecordedAndNextHouseholdShown() {
        intro().findViewById(R.id.btnNumberDialed).performClick();
        described(open(DirectDial_Connected_.class), "btnTakeSurvey_0").performClick();
        DirectDial_SurveyScreen_ survey = open(DirectDial_SurveyScreen_.class);
        answer(survey, "Roads");
        survey.findViewById(R.id.btnNext).performClick(); // skips the events question
        answer(survey, "Yes");
        assertTrue(texts(survey).contains("Survey another member of this household:"));

        survey.findViewById(R.id.btnHangUpSubmit).performClick();
        DirectDial_Intro_ next = open(DirectDial_Intro_.class);
        waitFor(() -> "5135551002".equals(((TextView) next.findViewById(R.id.tvDialValue)).getText().toString()));
        assertEquals(List.of("4001/100/1001", "4001/101/1011", "4001/103/1031"), stored());
        assertEquals("done", server.householdState(7, 3001));
    }

    /** J22: a disposition is recorded for the primary contact; the intro comes back with the next household. */
    @Test
    public void dispositionIsRecordedAndNextHouseholdShown() {
        intro().findViewById(R.id.btnNumberDialed).performClick();
        described(open(DirectDial_Connected_.class), "btnNegativeDisposition_Not Home").performClick();
        waitFor(() -> screens.peek().get().isFinishing());
        DirectDial_Intro_ intro = (DirectDial_Intro_) back();
        waitFor(() -> "5135551002".equals(((TextView) intro.findViewById(R.id.tvDialValue)).getText().toString()));
        assertEquals(List.of("4001/100/1002"), stored());
    }

    /** J21: a level other than 0 from NumberDialed shows the server's text and stays on the intro. */
    @Test
    public void numberDialedRefusedShowsServerText() {
        DirectDial_Intro_ intro = intro();
        server.session(token()).household = null;
        intro.findViewById(R.id.btnNumberDialed).performClick();
        waitFor(() -> alertText().equals("No household is assigned to you."));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** J21, J26: outside the calling hours the disconnect screen opens with the server's text. */
    @Test
    public void tooEarlyOrTooLateOpensDisconnectScreen() {
        JsonArray closed = new JsonArray();
        closed.add(0);
        closed.add(0);
        server.data().getAsJsonArray("surveys").get(0).getAsJsonObject().add("callingHours", closed);
        startMode(R.id.btnDirectDial);
        open(DirectDial_Intro_.class);
        DisconnectActivity_ disconnect = open(DisconnectActivity_.class);
        assertTrue(disconnect.getIntent().getStringExtra("statustext").contains("too early or too late"));
    }

    /** J21: with no household left the retry dialog shows the server's text, Number Dialed is hidden, and Retry closes the screen. */
    @Test
    public void noHouseholdShowsRetry() {
        server.data().getAsJsonArray("surveys").get(0).getAsJsonObject().add("playlists", new JsonArray());
        startMode(R.id.btnDirectDial);
        DirectDial_Intro_ intro = open(DirectDial_Intro_.class);
        waitFor(() -> alertText().equals("There are no more households to call."));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, intro.findViewById(R.id.btnNumberDialed).getVisibility());
        assertFalse(intro.findViewById(R.id.btnNumberDialed).isEnabled());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(intro::isFinishing);
    }
}

/** Moving between the call screens as the system does, shared by the call mode tests. */
abstract class CallScreens extends AppTest {

    protected final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    /** Waits for the screen the app starts and starts it as the system would: the screen in front pauses first. */
    protected <T extends Activity> T open(Class<T> expected) {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), intent[0].getComponent().getClassName());
        if (!screens.isEmpty()) {
            screens.peek().pause();
        }
        ActivityController<T> c = Robolectric.buildActivity(expected, intent[0]).setup();
        screens.push(c);
        return c.get();
    }

    /** The screen in front has finished: the one below it comes back. */
    protected Activity back() {
        assertTrue(screens.peek().get().isFinishing());
        screens.pop().pause().stop().destroy();
        return screens.peek().resume().get();
    }

    /** Logs in as alice, picks her survey and taps the mode's button on the survey intro. */
    protected void startMode(int button) {
        surveyIntro().findViewById(button).performClick();
    }

    protected SurveyIntroActivity_ surveyIntro() {
        logIn("alice", "alice123");
        ListView list = open(SurveyListActivity_.class).findViewById(R.id.lvSurveys);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        return open(SurveyIntroActivity_.class);
    }

    protected static View described(Activity a, String description) {
        ArrayList<View> out = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(out, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return out.get(0);
    }

    protected static void answer(Activity a, String text) {
        RadioGroup group = a.findViewById(R.id.rgAnswers);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((TextView) group.getChildAt(i)).getText().toString().equals(text)) {
                group.getChildAt(i).performClick();
            }
        }
        a.findViewById(R.id.btnNext).performClick();
    }

    /** The message of the latest alert dialog shown, "" when none. */
    protected static String alertText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence text = dialog == null ? null : shadowOf(dialog).getMessage();
        return text == null ? "" : text.toString();
    }

    protected String token() {
        return app.getAuthToken();
    }

    protected List<String> stored() {
        List<String> out = new ArrayList<>();
        for (JsonObject r : server.responses()) {
            out.add(r.get("contactID").getAsLong() + "/" + r.get("questionID").getAsLong() + "/" + r.get("answerID").getAsLong());
        }
        return out;
    }
}
