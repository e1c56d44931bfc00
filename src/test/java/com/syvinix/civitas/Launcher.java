/*
 * Runs the app end to end: it starts the backend script and the device, launches MainActivity, and
 * waits for its tasks. It then prints every visible non-empty text depth-first and saves the drawn
 * window as a PNG. Native graphics mode lets window.draw produce real pixels, and the 400×1000 dp
 * qualifier sets the window's size.
 */
package com.syvinix.civitas;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app here: the backend stand-in, then MainActivity in Robolectric as Android would
 * launch it. Prints the texts the poll screen shows, in order, and writes a picture of the window.
 * Not one of the tests: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1000dp")
public class Launcher {

    @Test
    public void start() throws Exception {
        Process backend = Host.startBackend();
        try {
            Host.startDevice(RuntimeEnvironment.getApplication());
            // setup takes the activity through create, start and resume with a visible window, so
            // the fragment has begun loading when this returns.
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Host.finishTasks();
            View window = activity.getWindow().getDecorView();
            print(window);
            // The bitmap takes the laid-out size of the decor view, so the picture covers the
            // whole window.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            File png = new File("target/screen.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + png);
        } finally {
            // The backend process is stopped even when a step above fails.
            backend.destroy();
        }
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
