package com.i360.calls;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.i360.calls.activities.mobilecalls.MobileCallConnected_;
import com.i360.calls.activities.mobilecalls.MobileCallIntro_;
import com.i360.calls.activities.mobilecalls.MobileCallSurveyScreen_;
import com.i360.calls.activities.surveyintro.SurveyIntroActivity_;
import com.i360.calls.activities.surveylist.SurveyListActivity_;

import org.junit.Test;

import java.util.List;

/** Mobile calls (jobs J23, J24): the server dials the household and conferences it in. */
public class MobileCallTest extends CallScreens {

    private MobileCallIntro_ intro(String phone) {
        MobileCallIntro_ intro = next(MobileCallIntro_.class);
        TextView call = intro.findViewById(R.id.btnDialNumber);
        waitFor(() -> call.isEnabled() && call.getText().toString().equals("Call " + phone));
        return intro;
    }

    /** J23: the button connects to the hub, the call intro shows the household, Call has it dialled and conferenced in. */
    @Test
    public void enterModeAndCall() {
        startMode(R.id.btnMobileCalls);
        MobileCallIntro_ intro = intro("5135551001");
        assertEquals("dedicatedWeb", session().mode);
        assertEquals("5135551001", text(intro, R.id.tvPhoneNumber));

        intro.findViewById(R.id.btnDialNumber).performClick();
        MobileCallConnected_ connected = next(MobileCallConnected_.class);
        assertEquals("ConferenceIn", session().callStatus);
        assertTrue(texts(connected).contains("The Garcia Household"));
    }

    /** J23: a dial the server refuses shows its text, and Call dials again. */
    @Test
    public void refusedDialCanBeRetried() {
        startMode(R.id.btnMobileCalls);
        MobileCallIntro_ intro = intro("5135551001");
        JsonObject household = session().household;
        session().household = null;
        intro.findViewById(R.id.btnDialNumber).performClick();
        waitFor(() -> alertText().equals("No household is assigned to you."));
        assertEquals("Call 5135551001", text(intro, R.id.btnDialNumber));
        session().household = household;
        intro.findViewById(R.id.btnDialNumber).performClick();
        next(MobileCallConnected_.class);
    }

    /** J24, J14, J15: a finished survey is recorded and the call intro offers the next household. */
    @Test
    public void surveyIsRecordedAndNextHouseholdOffered() {
        startMode(R.id.btnMobileCalls);
        intro("5135551001").findViewById(R.id.btnDialNumber).performClick();
        described(next(MobileCallConnected_.class), "btnTakeSurvey_1").performClick();
        MobileCallSurveyScreen_ survey = next(MobileCallSurveyScreen_.class);
        answer(survey, "Parks");
        survey.findViewById(R.id.btnNext).performClick(); // skips the events question
        answer(survey, "No");
        survey.findViewById(R.id.btnHangUpSubmit).performClick();

        intro("5135551002");
        assertEquals(List.of("4002/100/1001", "4002/101/1013", "4002/103/1032"), stored());
    }

    /** J24, J14: a personalised answer is recorded, and a tapped row still sets the label after a pause. */
    @Test
    public void personalisedAnswerIsRecorded() {
        JsonArray questions = survey().getAsJsonArray("questions");
        questions.get(1).getAsJsonObject().getAsJsonArray("availableAnswers").get(2).getAsJsonObject().addProperty("text", "Parks in [City]");
        startMode(R.id.btnMobileCalls);
        intro("5135551001").findViewById(R.id.btnDialNumber).performClick();
        described(next(MobileCallConnected_.class), "btnTakeSurvey_1").performClick();
        MobileCallSurveyScreen_ survey = next(MobileCallSurveyScreen_.class);
        answer(survey, "Parks in Riverside");
        getInstrumentation().callActivityOnPause(survey);
        getInstrumentation().callActivityOnResume(survey);
        tap("Park cleanup");
        assertEquals("Next", text(survey, R.id.btnNext));
        survey.findViewById(R.id.btnNext).performClick();
        answer(survey, "No");
        survey.findViewById(R.id.btnHangUpSubmit).performClick();
        intro("5135551002");
        assertEquals(List.of("4002/100/1001", "4002/101/1013", "4002/102/1022", "4002/103/1032"), stored());
    }

    /** J24: Back from the end of the survey to the connected screen offers the contact again. */
    @Test
    public void backFromTheEndOffersTheContactAgain() {
        startMode(R.id.btnMobileCalls);
        intro("5135551001").findViewById(R.id.btnDialNumber).performClick();
        described(next(MobileCallConnected_.class), "btnTakeSurvey_1").performClick();
        MobileCallSurveyScreen_ survey = next(MobileCallSurveyScreen_.class);
        answer(survey, "Parks");
        survey.findViewById(R.id.btnNext).performClick();
        answer(survey, "No");
        for (int i = 0; i < 4; i++) {
            survey.findViewById(R.id.btnBack).performClick();
        }
        assertTrue(texts(back()).contains("Luis Garcia (56, M)"));
    }

    /** J24: a disposition is recorded for the primary contact, then the call intro offers the next household. */
    @Test
    public void dispositionIsRecordedAndNextHouseholdOffered() {
        startMode(R.id.btnMobileCalls);
        intro("5135551001").findViewById(R.id.btnDialNumber).performClick();
        described(next(MobileCallConnected_.class), "btnNegativeDisposition_Refused").performClick();
        intro("5135551002");
        assertEquals(List.of("4001/100/1003"), stored());
    }

    /** J23: a level other than 0 from SetDedicatedWebDial shows the server's text. */
    @Test
    public void noHouseholdLeftShowsServerText() {
        survey().add("playlists", new JsonArray());
        startMode(R.id.btnMobileCalls);
        next(MobileCallIntro_.class);
        waitFor(() -> alertText().equals("There are no more households to call."));
    }

    /** J23: offline, the button says so and connects nothing. */
    @Test
    public void offlineConnectsNothing() {
        SurveyIntroActivity_ surveyIntro = surveyIntro();
        offline();
        surveyIntro.findViewById(R.id.btnMobileCalls).performClick();
        waitFor(() -> alertText().startsWith("No internet connection"));
        assertNull(session().callToken);
    }

    /** J23: without the survey in memory (a restarted process) the call intro reads the copy kept in the preferences. */
    @Test
    public void surveyFromPreferences() {
        startMode(R.id.btnMobileCalls);
        app.setActiveSurvey(null);
        assertTrue(texts(intro("5135551001")).contains("Neighborhood Priorities"));
    }

    /** J23: with no survey kept anywhere and no launcher screen, the call intro shows and Exit leaves for the survey list. */
    @Test
    public void noSurveyNorLauncher() {
        startMode(R.id.btnMobileCalls);
        app.setActiveSurvey(null);
        app.getSharedPreferences("PDPrefs", 0).edit().remove("surveyInfoSuccessObject").commit();
        app.setMainContext(null);
        next(MobileCallIntro_.class).findViewById(R.id.tvMenuTextTwo).performClick();
        next(SurveyListActivity_.class);
    }
}
