package com.i360.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.i360.calls.activities.AddVolunteerDialog_;
import com.i360.calls.activities.DirectDial_Connected_;
import com.i360.calls.activities.DirectDial_Intro_;
import com.i360.calls.activities.DirectDial_SurveyScreen_;
import com.i360.calls.activities.DisconnectActivity_;
import com.i360.calls.models.HouseholdContact;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Direct dial (jobs J21, J22): the volunteer dials the household shown and reports it dialled. */
public class DirectDialTest extends CallScreens {

    private DirectDial_Intro_ intro() {
        startMode(R.id.btnDirectDial);
        DirectDial_Intro_ intro = next(DirectDial_Intro_.class);
        waitFor(() -> intro.findViewById(R.id.btnNumberDialed).isEnabled());
        return intro;
    }

    /** J21: the household's phone and address are shown; Number Dialed tells the server and opens the connected screen. */
    @Test
    public void getHouseholdAndReportItDialled() {
        DirectDial_Intro_ intro = intro();
        assertEquals("5135551001", text(intro, R.id.tvDialValue));
        assertTrue(text(intro, R.id.tvDirectAddress).startsWith("101 River Road"));
        assertEquals("selfDial", session().mode);

        intro.findViewById(R.id.btnNumberDialed).performClick();
        DirectDial_Connected_ connected = next(DirectDial_Connected_.class);
        assertEquals("ConferenceIn", session().callStatus);
        assertTrue(texts(connected).contains("The Garcia Household"));
    }

    /** J22, J14, J15: a finished survey sends the stored answers, and the intro shows the next household. */
    @Test
    public void surveyIsRecordedAndNextHouseholdShown() {
        intro().findViewById(R.id.btnNumberDialed).performClick();
        described(next(DirectDial_Connected_.class), "btnTakeSurvey_0").performClick();
        DirectDial_SurveyScreen_ survey = next(DirectDial_SurveyScreen_.class);
        answer(survey, "Roads");
        survey.findViewById(R.id.btnNext).performClick(); // skips the events question
        answer(survey, "Yes");
        assertTrue(texts(survey).contains("Survey another member of this household:"));

        survey.findViewById(R.id.btnHangUpSubmit).performClick();
        DirectDial_Intro_ next = next(DirectDial_Intro_.class);
        waitFor(() -> "5135551002".equals(text(next, R.id.tvDialValue)));
        assertEquals(List.of("4001/100/1001", "4001/101/1011", "4001/103/1031"), stored());
        assertEquals("done", server.householdState(7, 3001));
    }

    /** J22: the survey screen of the household's first contact, from the connected screen. */
    private DirectDial_SurveyScreen_ firstContactSurvey() {
        intro().findViewById(R.id.btnNumberDialed).performClick();
        described(next(DirectDial_Connected_.class), "btnTakeSurvey_0").performClick();
        return next(DirectDial_SurveyScreen_.class);
    }

    /** J22: an answer with a name placeholder is recorded. */
    @Test
    public void personalizedAnswerIsRecorded() {
        answerText(1011).addProperty("text", "Roads in [City]");
        DirectDial_SurveyScreen_ survey = firstContactSurvey();
        answer(survey, "Roads in Riverside");
        survey.findViewById(R.id.btnNext).performClick(); // skips the events question
        answer(survey, "Yes");
        survey.findViewById(R.id.btnHangUpSubmit).performClick();
        next(DirectDial_Intro_.class);
        assertEquals(List.of("4001/100/1001", "4001/101/1011", "4001/103/1031"), stored());
    }

    /** J22: an events answer tapped after the add volunteer screen was opened and left still turns Skip into Next. */
    @Test
    public void answersFollowAfterAddVolunteerScreen() {
        DirectDial_SurveyScreen_ survey = firstContactSurvey();
        answer(survey, "Roads");
        survey.findViewById(R.id.newAddVolunteer).performClick();
        next(AddVolunteerDialog_.class).findViewById(R.id.btnCancel).performClick();
        back();
        assertEquals("Skip", text(survey, R.id.btnNext));
        tap("Town hall meeting");
        assertEquals("Next", text(survey, R.id.btnNext));
    }

    /** J22: backing out of a finished survey returns to the connected screen, which offers that contact again and stays. */
    @Test
    public void backingOutOfSurveyStaysOnConnectedScreen() {
        DirectDial_SurveyScreen_ survey = firstContactSurvey();
        answer(survey, "Roads");
        survey.findViewById(R.id.btnNext).performClick();
        answer(survey, "Yes");
        for (int i = 0; i < 4; i++) {
            survey.findViewById(R.id.btnBack).performClick();
        }
        Activity connected = back();
        waitFor(() -> true);
        assertTrue(texts(connected).contains("Maria"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** J22: with every member already surveyed the survey screen opens by itself; backing out of it stays on the connected screen. */
    @Test
    public void everyoneSurveyedOpensSurveyOnce() {
        DirectDial_Intro_ intro = intro();
        // as the server sends a household whose members all took the survey on an earlier call
        for (HouseholdContact c : app.getActiveHousehold().getHouseholdContactsPD()) {
            c.setTookSurvey(true);
        }
        app.setActiveContact(app.getActiveHousehold().getHouseholdContactsPD()[0]);
        intro.findViewById(R.id.btnNumberDialed).performClick();
        next(DirectDial_Connected_.class);
        next(DirectDial_SurveyScreen_.class).findViewById(R.id.btnBack).performClick();
        back();
        waitFor(() -> true);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The stand-in's answer of survey 7 with this id. */
    private JsonObject answerText(long id) {
        for (JsonElement q : survey().getAsJsonArray("questions")) {
            for (JsonElement a : q.getAsJsonObject().getAsJsonArray("availableAnswers")) {
                if (a.getAsJsonObject().get("id").getAsLong() == id) {
                    return a.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no answer " + id);
    }

    /** J22: a disposition is recorded for the primary contact; the intro comes back with the next household. */
    @Test
    public void dispositionIsRecordedAndNextHouseholdShown() {
        intro().findViewById(R.id.btnNumberDialed).performClick();
        described(next(DirectDial_Connected_.class), "btnNegativeDisposition_Not Home").performClick();
        waitFor(() -> front().isFinishing());
        DirectDial_Intro_ intro = (DirectDial_Intro_) back();
        waitFor(() -> "5135551002".equals(text(intro, R.id.tvDialValue)));
        assertEquals(List.of("4001/100/1002"), stored());
    }

    /** J21: a level other than 0 from NumberDialed shows the server's text and stays on the intro. */
    @Test
    public void numberDialedRefusedShowsServerText() {
        DirectDial_Intro_ intro = intro();
        session().household = null;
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
        survey().add("callingHours", closed);
        startMode(R.id.btnDirectDial);
        next(DirectDial_Intro_.class);
        DisconnectActivity_ disconnect = next(DisconnectActivity_.class);
        assertTrue(disconnect.getIntent().getStringExtra("statustext").contains("too early or too late"));
    }

    /** J21: with no household left the retry dialog shows the server's text, Number Dialed is hidden, and Retry closes the screen. */
    @Test
    public void noHouseholdShowsRetry() {
        survey().add("playlists", new JsonArray());
        startMode(R.id.btnDirectDial);
        DirectDial_Intro_ intro = next(DirectDial_Intro_.class);
        waitFor(() -> alertText().equals("There are no more households to call."));
        assertEquals(View.GONE, intro.findViewById(R.id.btnNumberDialed).getVisibility());
        assertFalse(intro.findViewById(R.id.btnNumberDialed).isEnabled());
        press(AlertDialog.BUTTON_NEUTRAL);
        waitFor(intro::isFinishing);
    }
}

/** Taking a call mode from the survey intro, shared by the call mode tests. */
abstract class CallScreens extends AppTest {

    /** Logs in as alice, picks her survey and taps the mode's button on the survey intro. */
    protected void startMode(int button) {
        surveyIntro().findViewById(button).performClick();
    }

    /** The first view with this content description. */
    protected static View described(Activity a, String description) {
        ArrayList<View> out = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(out, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return out.get(0);
    }

    /** The stored answers, as contact/question/answer. */
    protected List<String> stored() {
        List<String> out = new ArrayList<>();
        for (JsonObject r : server.responses()) {
            out.add(r.get("contactID").getAsLong() + "/" + r.get("questionID").getAsLong() + "/" + r.get("answerID").getAsLong());
        }
        return out;
    }
}
