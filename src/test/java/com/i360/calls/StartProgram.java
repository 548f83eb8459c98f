/*
 * Builds the launcher screen through its full lifecycle and makes it visible, then waits until the
 * login fragment has a view. It prints the texts on screen and draws the window's decor view into
 * a bitmap saved as a PNG file. Native graphics mode is needed for draw to produce real pixels.
 */
package com.i360.calls;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import com.i360.calls.application.mainactivity.MainActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The program's start (README): the application from the manifest, then the launcher screen,
 * against the stand-in server. Prints the screen's visible texts and writes target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().visible().get();
        waitFor(() -> main.fragLogin != null && main.fragLogin.getView() != null);
        View screen = main.getWindow().getDecorView();
        String shown = texts(screen);
        System.out.println("== The screen shows:\n" + shown);
        // The bitmap takes the decor view's laid-out size, which is only non-zero because
        // visible() attached and laid out the window.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(picture));
        // FileOutputStream creates no directories, so target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Picture of the screen: target/screen.png");
        // The printed texts are the assertion message, so a failure shows what the screen held
        // instead of the login fields.
        assertTrue(shown, main.fragLogin.etUser.isShown() && main.fragLogin.etPassword.isShown());
    }
}
