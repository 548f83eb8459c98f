package com.i360.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonArray;
import com.i360.calls.activities.mobilecalls.MobileCallConnected_;
import com.i360.calls.activities.mobilecalls.MobileCallIntro_;
import com.i360.calls.activities.mobilecalls.MobileCallSurveyScreen_;
import com.i360.calls.activities.surveyintro.SurveyIntroActivity_;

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
}
