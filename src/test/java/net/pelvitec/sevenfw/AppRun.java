/*
 * Runs the app once under Robolectric with native graphics, so the saved image shows what the app
 * actually draws. AppStart launches the activity and answers every prompt. The test then lists the
 * view tree from the decor view down, taps its middle, draws it into a PNG, and stops the app.
 */
package net.pelvitec.sevenfw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's run command: starts the app, allows the permission prompts, prints the views on
 * screen, touches the game surface, and saves a screenshot as target/screen.png.
 * mvn -B test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        AppStart start = AppStart.launch();
        for (String p : start.allowAll()) {
            System.out.println("[run] allowed " + p);
        }
        // A short real pause after the prompts, before the screen is read.
        Thread.sleep(200);
        View root = start.activity().getWindow().getDecorView();
        System.out.println("[run] on screen:");
        print(root, "  ");

        long t = SystemClock.uptimeMillis();
        // The middle of the decor view, in its own coordinates.
        int x = root.getWidth() / 2, y = root.getHeight() / 2;
        start.activity().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event reuses the down time and comes 50 ms later at the same point, which makes a
        // tap.
        start.activity().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));

        // Sized to the decor view; Bitmap.createBitmap throws if either size is zero.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[run] screenshot " + file.getAbsolutePath());
        start.stop();
    }

    private static void print(View v, String indent) {
        // The resource entry name is looked up only for a positive id.
        String id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text + " " + v.getLeft() + "," + v.getTop()
                + " " + v.getWidth() + "x" + v.getHeight() + (v.getVisibility() == View.VISIBLE ? "" : " hidden"));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Children are printed two spaces deeper, depth first in child order.
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
