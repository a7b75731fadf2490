/*
 * Builds the launcher activity, then fifty times advances the main looper's clock while also
 * sleeping in real time, so that work on other threads can post back between steps. After each
 * step it keeps a snapshot of the decor view's visible texts and pixels in two fields. A crash
 * therefore leaves the last good snapshot to print and save.
 */
package com.dorvevan.tbms;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvevan.tbms.activity.TaibaiMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The program's start, the host's part only: Robolectric creates the application and the
 * launcher activity as Android would, and the main looper runs through the delayed start work and
 * the network answers for five seconds. Then the screen's visible texts are printed and the screen
 * is drawn to target/start-screen.png. If the app stops on an exception, that is reported and the
 * last screen it drew is shown. Run with the stand-in server up:
 * mvn -B test -Dtest=Start -Dtbms.server=http://127.0.0.1:8080
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class Start {
    private String texts;
    private Bitmap screen;

    @Test
    public void start() throws Exception {
        TaibaiMainActivity activity = Robolectric.buildActivity(TaibaiMainActivity.class).setup().get();
        try {
            // 50 steps of 100 ms make five seconds of simulated time.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                snapshot(activity.getWindow().getDecorView());
                // The real sleep gives network threads time to finish, because idleFor only
                // advances the looper's clock.
                Thread.sleep(100);
            }
        } catch (RuntimeException crash) {
            // As a device would, the host stops the app here and reports why.
            System.out.println("---- the app stopped ----");
            // The stack trace goes to standard output, next to the screen report.
            crash.printStackTrace(System.out);
        }
        System.out.println("---- screen texts ----\n" + texts + "----------------------");
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen drawn to " + png.getAbsolutePath());
    }

    private void snapshot(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        texts = out.toString();
        // Sized to the decor view as it is laid out now, and replaced on every step.
        screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
    }

    private static void collect(View view, StringBuilder out) {
        // isShown is false when the view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out; the rest are listed depth first, in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
