/*
 * Runs the activity in Robolectric on a 640x360dp landscape mdpi screen and samples it five times,
 * at 0, 500, 1000, 1500 and 2000 ms of simulated time. Each step prints visibility and saves a PNG
 * before it moves the clock, so each shot shows the state before that step's wait.
 */
package com.lannolia.androidtv.egretruntimeadapter;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lannolia.androidtv.egretruntimeadapter.ui.RunGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: mvn -q test -Dtest=StartApp. Launches RunGameActivity as Android does, prints which of
 * the loading screen's views shows over 2 s and writes a screenshot at each step to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start and resume and makes its window
        // visible, as a real launch would.
        RunGameActivity activity = Robolectric.buildActivity(RunGameActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        for (int ms = 0; ms <= 2000; ms += 500) {
            String shot = "target/screen-" + ms + "ms.png";
            System.out.println(ms + " ms: splash image " + shows(activity, R.id.loading_dangbei_img)
                    + ", loading layout " + shows(activity, R.id.loading_layout) + " -> " + shot);
            // Draws the decor view into an ARGB_8888 bitmap of its laid-out size; the target
            // directory must exist or FileOutputStream throws.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(shot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Moves Robolectric's main-looper clock on by 500 ms and runs whatever falls due, so
            // delayed posts fire without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    private static String shows(RunGameActivity activity, int id) {
        return activity.findViewById(id).isShown() ? "shows" : "hidden";
    }
}
