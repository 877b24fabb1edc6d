package welberia.joshhighsir;

import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

/** Lets the app's own threads answer: idles the main looper until the condition holds (10 s at most). */
public final class Wait {
    public interface Condition { boolean holds(); }

    public static boolean until(Condition c) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (c.holds()) return true;
            try { Thread.sleep(50); } catch (InterruptedException e) { return false; }
        }
        return false;
    }
}
