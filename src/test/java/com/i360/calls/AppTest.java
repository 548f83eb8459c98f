package com.i360.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.i360.calls.activities.surveyintro.SurveyIntroActivity_;
import com.i360.calls.activities.surveylist.SurveyListActivity_;
import com.i360.calls.application.PDApplication;
import com.i360.calls.application.PDApplication_;
import com.i360.calls.application.PDPreferences_;
import com.i360.calls.application.PDSingleton;
import com.i360.calls.application.mainactivity.MainActivity;
import com.i360.calls.application.mainactivity.MainActivity_;
import com.i360.calls.events.PDEventBus_;
import com.i360.calls.models.MyPhone;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Runs the app from its manifest under Robolectric against the stand-in server on a free loopback
 * port: the process-wide singletons are cleared, the root URL setting points at the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StandInServer server;
    protected PDApplication app;
    protected PDPreferences_ prefs;
    /** The screens started, the one in front first. */
    protected final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * The app's @Background work of this test: it ends before the next test resets Robolectric,
     * where a setting saved in between would wait forever and hold up the tasks queued behind it.
     */
    private final ScheduledThreadPoolExecutor background = new ScheduledThreadPoolExecutor(4);

    @Before
    public void startServer() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        background.setKeepAliveTime(1, TimeUnit.SECONDS);
        background.allowCoreThreadTimeOut(true);
        BackgroundExecutor.setExecutor(background);
        clearStatic(PDSingleton.class, "mInstance");
        clearStatic(PDEventBus_.class, "instance_");
        clearStatic(MyPhone.class, "instance");
        server = StandInServer.start(0, Paths.get("stubs/standin/standin-data.json"));
        app = PDApplication_.getInstance();
        prefs = new PDPreferences_(app);
        prefs.rootURL().put(server.url());
    }

    @After
    public void stopServer() throws InterruptedException {
        for (int i = 0; i < 300 && (background.getActiveCount() > 0 || !background.getQueue().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        for (ActivityController<? extends Activity> c : screens) {
            if (c.get() instanceof MainActivity) {
                ((MainActivity) c.get()).stopSignalA(); // its hub reports nothing into the next test
            }
        }
        server.stop();
    }

    private static void clearStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }

    /** Waits for the next screen that the app starts, and starts it as the system would. */
    protected <T extends Activity> T next(Class<T> expected) {
        // a screen already asked for starts before queued main-thread work (a hub message) runs
        Intent[] intent = {shadowOf(app).getNextStartedActivity()};
        if (intent[0] == null) {
            waitFor(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        }
        assertEquals(expected.getName(), intent[0].getComponent().getClassName());
        return show(expected, intent[0]);
    }

    /** Starts the screen in front of the others; the one in front pauses first. */
    protected <T extends Activity> T show(Class<T> screen, Intent intent) {
        if (!screens.isEmpty()) {
            screens.peek().pause();
        }
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.push(c);
        return c.get();
    }

    /** The screen in front has finished: it goes, and the one below it comes back. */
    protected Activity back() {
        assertTrue(front().isFinishing());
        screens.pop().pause().stop().destroy();
        return screens.peek().resume().get();
    }

    /** The screen in front. */
    protected Activity front() {
        return screens.peek().get();
    }

    /** The launcher screen, once its log-in form shows. */
    protected MainActivity_ launcher() {
        MainActivity_ main = show(MainActivity_.class, null);
        waitFor(() -> main.fragLogin != null && main.fragLogin.getView() != null);
        return main;
    }

    /** The launcher screen, logged in as the given user. */
    protected MainActivity_ logIn(String user, String password) {
        return logIn(launcher(), user, password);
    }

    /** Types the user and password into the log-in form and taps Log In. */
    protected static MainActivity_ logIn(MainActivity_ main, String user, String password) {
        main.fragLogin.etUser.setText(user);
        main.fragLogin.etPassword.setText(password);
        main.fragLogin.getView().findViewById(R.id.btnLogin).performClick();
        return main;
    }

    /** Logged in as alice, her one survey tapped on the list: its intro. */
    protected SurveyIntroActivity_ surveyIntro() {
        logIn("alice", "alice123");
        ListView list = next(SurveyListActivity_.class).findViewById(R.id.lvSurveys);
        waitFor(() -> rows(list) == 1 && app.dashGroup.count == 0 && app.profGroup.count == 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return next(SurveyIntroActivity_.class);
    }

    /** The rows of a list, -1 before it has an adapter. */
    protected static int rows(ListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** The server's session of the signed-in caller. */
    protected StandInServer.Session session() {
        return server.session(app.getAuthToken());
    }

    /** The stand-in's data of survey 7, alice's survey. */
    protected JsonObject survey() {
        return server.data().getAsJsonArray("surveys").get(0).getAsJsonObject();
    }

    /** Takes the network away. */
    protected void offline() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** Taps the first view in front whose text starts with the given text (a row takes it on its parent). */
    protected void tap(String text) {
        View v = view(front().getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in\n" + texts(front()));
        }
        (v.hasOnClickListeners() ? v : (View) v.getParent()).performClick();
        waitFor(() -> true);
    }

    /** The first view under root whose text starts with the given text. */
    private static View view(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = view(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Picks the survey answer with this text and taps Next. */
    protected static void answer(Activity a, String text) {
        RadioGroup group = a.findViewById(R.id.rgAnswers);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((TextView) group.getChildAt(i)).getText().toString().equals(text)) {
                group.getChildAt(i).performClick();
            }
        }
        a.findViewById(R.id.btnNext).performClick();
    }

    /** The text of a view of the screen. */
    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types the text into a field of the screen. */
    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The latest alert dialog, once it shows (a progress dialog is not one). */
    protected static AlertDialog alert() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The message of the latest alert dialog, once it shows. */
    protected static String alertMessage() {
        return shadowOf(alert()).getMessage().toString();
    }

    /** The message of the latest alert dialog now, "" when none. */
    protected static String alertText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence text = dialog == null ? null : shadowOf(dialog).getMessage();
        return text == null ? "" : text.toString();
    }

    /** Presses a button of the dialog in front. */
    protected static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        waitFor(() -> true);
    }

    /** The texts of the visible views, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
