package com.i360.calls;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.i360.calls.application.PDApplication;
import com.i360.calls.application.PDApplication_;
import com.i360.calls.application.PDPreferences_;
import com.i360.calls.application.PDSingleton;
import com.i360.calls.application.mainactivity.MainActivity_;
import com.i360.calls.events.PDEventBus_;
import com.i360.calls.models.MyPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.file.Paths;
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

    @Before
    public void startServer() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        clearStatic(PDSingleton.class, "mInstance");
        clearStatic(PDEventBus_.class, "instance_");
        clearStatic(MyPhone.class, "instance");
        server = StandInServer.start(0, Paths.get("stubs/standin/standin-data.json"));
        app = PDApplication_.getInstance();
        prefs = new PDPreferences_(app);
        prefs.rootURL().put(server.url());
    }

    @After
    public void stopServer() {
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
    protected <T extends Activity> T next(Class<T> expected) throws Exception {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        String started = intent[0].getComponent().getClassName();
        if (!started.equals(expected.getName())) {
            throw new AssertionError("started " + started + ", expected " + expected.getName());
        }
        return Robolectric.buildActivity(expected, intent[0]).setup().get();
    }

    /** The launcher screen, logged in as the given user. */
    protected MainActivity_ logIn(String user, String password) {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        waitFor(() -> main.fragLogin != null && main.fragLogin.getView() != null);
        main.fragLogin.etUser.setText(user);
        main.fragLogin.etPassword.setText(password);
        main.fragLogin.getView().findViewById(R.id.btnLogin).performClick();
        return main;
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
