/*
 * Runs the Screen test through JUnitCore from a plain main method, so Robolectric's runner builds
 * the app without a test harness. The process exit code reports whether the test passed.
 */
package welberia.joshhighsir;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/** The start: runs the stub server, launches the manifest's launcher activity under Robolectric,
 *  prints the texts on screen and saves a picture of it to target/start.png. */
public class StartApp {

    /**
     * The stub server is started here, outside the test, and is not stopped; System.exit ends the
     * process either way.
     */
    public static void main(String[] args) throws Exception {
        StubServer.start();
        // runClasses honours Screen's @RunWith, so the Robolectric runner still applies when
        // called from main.
        Result r = JUnitCore.runClasses(Screen.class);
        if (!r.wasSuccessful()) {
            System.out.println(r.getFailures());
        }
        // Exits 0 on success and 1 on any failure, after printing the failures.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /**
     * Must be public and static for JUnit to instantiate it as a test class.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Screen {
        @Test
        public void start() throws Exception {
            // Uses the launch intent the package manager builds from the manifest; with no
            // launcher activity this is null and getComponent throws.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            View root = activity.getWindow().getDecorView();
            System.out.println("Screen: " + launcher.getSimpleName());
            print(root);
            // createBitmap throws if the width or height is 0, so this relies on setup() having
            // made the decor view visible and laid out.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png.getAbsolutePath());
        }

        /**
         * Walks the tree depth-first in child order and skips any view that is not VISIBLE,
         * together with its children. A TextView prints its text, or else its hint in brackets, or
         * else nothing; buttons are TextViews too, so their labels print.
         */
        private static void print(View v) {
            if (v.getVisibility() != View.VISIBLE) return;
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                String s = t.getText().length() > 0 ? t.getText().toString()
                        : t.getHint() != null ? "[" + t.getHint() + "]" : "";
                if (!s.isEmpty()) System.out.println("  " + s);
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
