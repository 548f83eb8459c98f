/*
 * Drives the dashboard, the profile and the credential editor the way a volunteer reaches them,
 * through the drawer from the survey intro, and checks what they show against the server's data.
 * Each test logs in and opens a survey with surveyIntro, opens a screen with MenuTest.tapMenu and
 * next, and may then change the server's data or record a call. A swipe or a return to the screen
 * reloads it, and waitFor holds until the asynchronous reload shows. The dashboard tests also swap
 * in two empty shadows so the tab code the dashboard relies on runs for real.
 */
package com.i360.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.i360.calls.activities.menuactivities.Dashboard_;
import com.i360.calls.activities.menuactivities.UserProfileEdit_;
import com.i360.calls.activities.menuactivities.UserProfile_;
import com.i360.calls.activities.surveylist.SurveyListActivity_;
import com.i360.calls.data.PDRestClient_;
import com.i360.calls.models.RecordAnswer;
import com.i360.calls.models.RecordResponse;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The dashboard (J28), the profile (J29) and editing the credentials (J30), from the drawer. */
public class DashboardProfileTest extends AppTest {

    /** Records a call to contact 4001 with two answers, as a survey screen sends it. */
    private void recordCall() {
        // Uses the app's redirect URL and auth token, so it must run after log-in; the server then
        // credits the call to the signed-in volunteer.
        PDRestClient_ rest = new PDRestClient_(app);
        rest.setRootUrl(app.getRedirectURL());
        rest.setHeader("Auth-Token", app.getAuthToken());
        RecordResponse call = new RecordResponse();
        // The survey id comes from the app's current selection, which surveyIntro sets.
        call.setSurveyId(String.valueOf(app.getSelectedSurveyID()));
        call.setResponses(new RecordAnswer[]{answer(100, "1001"), answer(101, "1011")});
        // A response level of 0 is required, so a refused call fails the test here rather than as
        // a wrong count later.
        assertEquals(0, rest.recordResponse(call).getResponseLevel());
    }

    /**
     * Every answer goes to contact 4001 with empty answer data; recordCall sends question 100 with
     * answer 1001 and question 101 with answer 1011.
     */
    private static RecordAnswer answer(long question, String answer) {
        RecordAnswer a = new RecordAnswer();
        a.setQuestionID(question);
        a.setAnswerID(answer);
        a.setContactID("4001");
        a.setAnswerData("");
        return a;
    }

    /**
     * Calls the private refresh listener directly, as a pull gesture would; the screen must have
     * set it first, and a renamed field makes getDeclaredField throw.
     */
    private static void swipe(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * Builds row i afresh from the adapter with no recycled view, so the text does not depend on
     * what is laid out on screen.
     */
    private static String row(ListView list, int i) {
        return texts(list.getAdapter().getView(i, null, list));
    }

    /** Robolectric's own TabHost shadow keeps its tabs apart from the TabWidget; this one lets the real TabHost run. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /**
     * Does for each tab spec what RealTabHost does for the host.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Test
    @Config(shadows = {RealTabHost.class, RealTabSpec.class})
    public void dashboardShowsTheRecordedCallsAndTheLeaderboardAndASwipeRefreshesThem() throws Exception {
        MenuTest.tapMenu(surveyIntro(), R.id.ivRightIcon, "Dashboard");
        Dashboard_ dash = next(Dashboard_.class);
        ViewPager pager = dash.findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter() != null);
        // Before any call both counters read 0; the full page text is the failure message.
        assertTrue(texts(pager), texts(pager).contains("Call Attempts\n0\nCall Completes\n0\n"));

        recordCall();
        swipe(dash.findViewById(R.id.swipeRefreshLeaderboard));
        // One recorded call moves both attempts and completes from 0 to 1 once the refresh lands.
        waitFor(() -> texts(pager).contains("Call Attempts\n1\nCall Completes\n1\n"));
        assertTrue(texts(pager).contains("Took Surveys\n1\n"));
        // Three pages, and one dot in the slider per page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) dash.findViewById(R.id.SliderDots)).getChildCount());
        ListView actions = dash.findViewById(R.id.lvActions);
        assertEquals(1, actions.getAdapter().getCount());
        assertTrue(row(actions, 0).contains("Neighborhood Priorities\nPhone Call\n"));

        // The signed-in volunteer heads the board as "YOU" with one call; the next row has zero.
        assertTrue(texts(dash.findViewById(R.id.leaderboardHeader)).startsWith("#1\nYOU - \n1\n"));
        ListView board = dash.findViewById(R.id.lvLeaderboard);
        assertEquals(2, board.getAdapter().getCount());
        assertTrue(row(board, 1), row(board, 1).startsWith("#2\nBob Lindqvist - \n0\n"));

        MenuTest.tapMenu(dash, R.id.ivLeftIcon, "Profile");
        next(UserProfile_.class);
    }

    @Test
    @Config(shadows = {RealTabHost.class, RealTabSpec.class})
    public void dashboardShowsAnActionWithNoStartDateAndAVolunteerWithNoRank() throws Exception {
        MenuTest.tapMenu(surveyIntro(), R.id.ivRightIcon, "Dashboard");
        Dashboard_ dash = next(Dashboard_.class);
        recordCall();
        // Dropping "time" from each stored response leaves the action with no start date.
        server.responses().forEach(r -> r.remove("time"));
        // Removes the first user, the signed-in volunteer, so the board comes back with one row
        // and the caller has no rank.
        server.data().getAsJsonArray("users").remove(0);
        swipe(dash.findViewById(R.id.swipeRefreshActions));
        ListView board = dash.findViewById(R.id.lvLeaderboard);
        // The actions swipe reloads the leaderboard too, which this wait relies on.
        waitFor(() -> rows(board) == 1);
        ListView actions = dash.findViewById(R.id.lvActions);
        assertTrue(row(actions, 0), row(actions, 0).contains("Neighborhood Priorities\nPhone Call\n"));
        assertTrue(texts(dash.findViewById(R.id.viewPager)), texts(dash.findViewById(R.id.viewPager)).contains("Call Attempts\n1\n"));
    }

    /** The profile screen as the drawer starts it. */
    private UserProfile_ profile() {
        MenuTest.tapMenu(surveyIntro(), R.id.ivRightIcon, "Profile");
        UserProfile_ profile = next(UserProfile_.class);
        // The profile loads asynchronously; a non-empty full name marks it as filled.
        waitFor(() -> text(profile, R.id.tvFullName).length() > 0);
        return profile;
    }

    @Test
    public void profileShowsTheSignedInVolunteer() {
        UserProfile_ profile = profile();
        String shown = texts(profile.findViewById(R.id.svContactTag));
        // Each line is matched with its newline so it must end there; the password shows one
        // asterisk per character, eight for the log-in password.
        for (String line : new String[]{"AM", "Alice Moreno", "12 Elm Street, Riverside, OH 45001", "Phone 1: (513) 555-0101",
                "Phone 2: ", "Email: alice@example.org", "Username: 101.alice", "Password: ********"}) {
            assertTrue(shown, shown.contains(line + "\n"));
        }
        MenuTest.tapMenu(profile, R.id.ivLeftIcon, "Surveys");
        next(SurveyListActivity_.class);
    }

    @Test
    public void newPasswordIsSavedAndTheProfileRefreshed() {
        UserProfile_ profile = profile();
        profile.findViewById(R.id.ivRightIcon).performClick();
        UserProfileEdit_ edit = next(UserProfileEdit_.class);
        type(edit, R.id.etNewPassword, "river-2024-x");
        // This toolbar text is the save action.
        edit.findViewById(R.id.tvMenuTextOne).performClick();
        // The live server record of the signed-in volunteer, read after the save lands.
        JsonObject alice = server.data().getAsJsonArray("users").get(0).getAsJsonObject();
        // The editor finishes only after the save succeeds, so the stored password is checked
        // after that.
        waitFor(edit::isFinishing);
        assertEquals("river-2024-x", alice.get("password").getAsString());
        assertEquals("You have successfully updated your credentials.", ShadowToast.getTextOfLatestToast());

        back();
        // Resuming the profile reloads it: the twelve-character new password now shows twelve
        // asterisks.
        waitFor(() -> text(profile, R.id.tvPassword).equals("Password: ************"));
    }

    @Test
    public void typedNewPasswordStaysWhenTheAppComesBack() {
        profile().findViewById(R.id.ivRightIcon).performClick();
        UserProfileEdit_ edit = next(UserProfileEdit_.class);
        type(edit, R.id.etNewPassword, "river-2024-x");
        // A full pause, stop and restart of the editor must keep what was typed.
        screens.peek().pause().stop().restart().resume();
        assertEquals("river-2024-x", text(edit, R.id.etNewPassword));
    }

    @Test
    public void failedCredentialUpdateShowsTheErrorDialog() {
        profile().findViewById(R.id.ivRightIcon).performClick();
        UserProfileEdit_ edit = next(UserProfileEdit_.class);
        // An empty user name makes the update fail: an error dialog shows and the editor stays
        // open.
        type(edit, R.id.etUsername, "");
        edit.findViewById(R.id.tvMenuTextOne).performClick();
        assertEquals(edit.getString(R.string.alert_error_title), shadowOf(alert()).getTitle().toString());
        assertTrue(!edit.isFinishing());
    }
}
