/*
 * Drives the add-volunteer dialog under Robolectric against the test server. Each test goes
 * through addVolunteer, which joins the survey and makes one contact of a copied first household
 * active, with a chosen state. It then types an email and taps a button, and checks both the
 * dialog's text or alert and the JSON records in server.volunteers(). The details test passes the
 * details screen's result back to the dialog by hand with receiveResult, because Robolectric does
 * not deliver activity results by itself.
 */
package com.i360.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.i360.calls.activities.AddAsVolunteer_Details_;
import com.i360.calls.activities.AddVolunteerDialog_;
import com.i360.calls.models.Household;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Adding a household contact as a volunteer (J25). The survey screen's Add Volunteer button starts
 * AddVolunteerDialog_ while the household the hub sent and the contact tapped are active.
 */
public class VolunteerTest extends AppTest {

    /** The joined survey, the first household as the hub sends it, its contact given active: the dialog. */
    private AddVolunteerDialog_ addVolunteer(int contact, String state) {
        surveyIntro();
        Household household = household(state);
        app.setActiveHousehold(household);
        // The index picks the contact: in the tests below, 0 is sent as contactId 4001 (Maria) and
        // 1 as 4002 (Luis).
        app.setActiveContact(household.getHouseholdContactsPD()[contact]);
        return show(AddVolunteerDialog_.class, new Intent(app, AddVolunteerDialog_.class));
    }

    /** The first household of the data as the hub sends it, in the given state. */
    private Household household(String state) {
        // Gson's deepCopy keeps the state written below off the object server.data() returns, so
        // each call starts from the hub's own values.
        JsonObject json = server.data().getAsJsonArray("households").get(0).getAsJsonObject().deepCopy();
        json.addProperty("state", state);
        return new Gson().fromJson(json, Household.class);
    }

    private static String selected(Activity screen, int id) {
        // getSelectedItem is null when the spinner has no items, so a spinner with an empty
        // adapter fails here with a NullPointerException.
        return ((Spinner) screen.findViewById(id)).getSelectedItem().toString();
    }

    @Test
    public void submitWithAnEmailAddsTheContact() {
        AddVolunteerDialog_ dialog = addVolunteer(0, "OH");
        type(dialog, R.id.etEmailEntry, "maria@example.org");
        dialog.findViewById(R.id.btnSubmit).performClick();
        // The outcome comes back later than the click, so the test polls for the success text
        // before reading what the server recorded.
        waitFor(() -> text(dialog, R.id.textView3).equals("Maria has been added as a volunteer."));
        JsonObject added = server.volunteers().get(0);
        assertEquals("4001", added.get("contactId").getAsString());
        assertEquals("maria@example.org", added.get("email").getAsString());
        // Only the email was typed; the address is carried over from the household data.
        assertEquals("101 River Road", added.get("addressLine1").getAsString());
        dialog.findViewById(R.id.btnSuccessOK).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void addDetailsIsPrefilledAndSavesTheDetails() {
        AddVolunteerDialog_ dialog = addVolunteer(1, "OH");
        type(dialog, R.id.etEmailEntry, "luis@example.org");
        dialog.findViewById(R.id.btnAddDetails).performClick();
        AddAsVolunteer_Details_ details = next(AddAsVolunteer_Details_.class);
        // The details screen is prefilled from contact 1 and its household. The state shows as the
        // name Ohio, while the record below sends the two-letter OH.
        assertEquals("Mr.", selected(details, R.id.spSalutation));
        assertEquals("Jr.", selected(details, R.id.spSuffix));
        assertEquals("Ohio", selected(details, R.id.spState));
        assertEquals("Male", selected(details, R.id.spGender));
        assertEquals("Luis", text(details, R.id.etFirstName));
        assertEquals("101 River Road", text(details, R.id.etAddress));
        assertEquals("luis@example.org", text(details, R.id.etEmail));
        type(details, R.id.etOccupation, "Teacher");

        details.findViewById(R.id.tvMenuTextOne).performClick();
        waitFor(details::isFinishing);
        JsonObject added = server.volunteers().get(0);
        assertEquals("4002", added.get("contactId").getAsString());
        assertEquals("Mr.", added.get("salutation").getAsString());
        assertEquals("Jr.", added.get("suffix").getAsString());
        assertEquals("OH", added.get("state").getAsString());
        assertEquals("Teacher", added.get("occupation").getAsString());
        // No birth date was typed, so this value comes from the contact's data.
        assertEquals("02/01/1968", added.get("dob").getAsString());

        shadowOf(dialog).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        waitFor(() -> text(dialog, R.id.textView3).equals("Luis has been added as a volunteer."));
    }

    @Test
    public void invalidValuesAreListedAndTheServersRefusalShown() {
        // The state O and the email m@ both fail the dialog's own check, so one alert lists both
        // and nothing is sent.
        AddVolunteerDialog_ dialog = addVolunteer(0, "O");
        type(dialog, R.id.etEmailEntry, "m@");
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Ensure these value are valid:\n- Email\n- State\n", alertMessage());

        // Clearing the shadow's dialogs makes alertMessage read the alert raised by the next
        // submit, not the one above.
        ShadowAlertDialog.reset();
        // Ohio is not flagged by the local check, but the server refuses it with its own message,
        // and no volunteer is recorded.
        app.setActiveHousehold(household("Ohio"));
        type(dialog, R.id.etEmailEntry, "maria@example.org");
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertEquals("State must be a two-letter code.", alertMessage());
        assertTrue(server.volunteers().isEmpty());
    }

    @Test
    public void aServerFailureOrNoAnswerIsShown() {
        AddVolunteerDialog_ dialog = addVolunteer(0, "OH");
        type(dialog, R.id.etEmailEntry, "maria@example.org");
        survey().addProperty("orgId", "x"); // the server fails: a 500 with a body of its own shape
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertEquals("500 Internal Server Error", alertMessage());

        ShadowAlertDialog.reset();
        // With the server stopped, the same submit fails at connect time. The alert text is also
        // the assertion message, so a failure shows what was actually displayed.
        server.stop();
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertTrue(alertMessage(), alertMessage().contains("Connection refused"));
        assertTrue(server.volunteers().isEmpty());
    }
}
