/*
 * Follows the attendance drill-down from a ZM through RM and TM screens to one FOS's month
 * summary, using the seeded users in Login. open starts a screen with "name" and "mobile" extras,
 * and tile waits for the grid before rendering one tile's texts. tap clicks a tile and checks
 * which screen it starts. presentThisMonth counts the stub's attendance rows so the FOS tiles can
 * be compared with the data. The second test checks that RM and TM logins start lower in the chain
 * and that a mobile outside the team is refused.
 */
package welberia.joshhighsir.attendance;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.YearMonth;

import stubserver.StubServer;
import welberia.joshhighsir.Login;
import welberia.joshhighsir.R;
import welberia.joshhighsir.Wait;
import welberia.joshhighsir.activities.fos.Attendance_summary_fos;
import welberia.joshhighsir.activities.rm.Fos_wise_attendance1;
import welberia.joshhighsir.activities.tm.Fos_wise_attendance;
import welberia.joshhighsir.activities.zm.Fos_wise_attendance2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrillDownTest {

    /**
     * Screens load their data after setup, so callers wait through tile or Wait before reading.
     */
    static Activity open(Class<? extends Activity> screen, String name, String mobile) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("name", name).putExtra("mobile", mobile)).setup().get();
    }

    static String error(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_error)).getText().toString();
    }

    /** The tile's texts once the grid is filled: name | second line | present line. */
    static String tile(Activity a, int i) {
        GridView grid = a.findViewById(R.id.gv_bakery);
        // If the error text appears instead, the adapter stays null and the getView call below
        // fails the test.
        Wait.until(() -> grid.getAdapter() != null || !error(a).isEmpty());
        // Renders tile i fresh, with no view to reuse.
        View v = grid.getAdapter().getView(i, null, grid);
        return ((TextView) v.findViewById(R.id.tv_bakery)).getText() + " | " + ((TextView) v.findViewById(R.id.tv_mobile)).getText()
                + " | " + ((TextView) v.findViewById(R.id.tv_foscount)).getText();
    }

    /**
     * Clicks position i with id i, then checks the class of the activity started and builds it
     * from that same intent.
     */
    static Activity tap(Activity a, int i, Class<? extends Activity> next) {
        ((GridView) a.findViewById(R.id.gv_bakery)).performItemClick(null, i, i);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    /**
     * Attendance dates are ISO strings, so the prefix test against a YearMonth such as "2024-03"
     * keeps this month's rows; mapToInt(1).sum() is their count.
     */
    static int presentThisMonth(String mobile) {
        return StubServer.data().rows("attendance", "MobileNo", mobile).stream()
                .filter(r -> r.get("Attendance_Date").startsWith(YearMonth.now().toString())).mapToInt(r -> 1).sum();
    }

    @Test
    public void zmDrillsFromAnRmToOneFos() {
        Login.as(Login.ZM);
        Activity rm = open(Fos_wise_attendance2.class, "Rekha Menon", Login.RM);
        // The present share depends on today's date, so only its form is matched, not its value.
        assertTrue(tile(rm, 0).matches("Tushar Deshpande \\| Total FOS:  2 \\| Present:  \\d+ %"));
        Activity tm = tap(rm, 0, Fos_wise_attendance1.class);
        assertTrue(tile(tm, 0).matches("Dinesh Patil \\| Total FOS:  2 \\| Present:  \\d+ %"));
        Activity dist = tap(tm, 0, Fos_wise_attendance.class);
        // FOS tiles show the mobile and a raw present count rather than a percentage.
        assertEquals("Farhan Shaikh | Mobile:  " + Login.FOS + " | Present:  " + presentThisMonth(Login.FOS), tile(dist, 0));
        assertEquals("Sneha Jadhav | Mobile:  " + Login.FOS2 + " | Present:  " + presentThisMonth(Login.FOS2), tile(dist, 1));
        Activity fos = tap(dist, 0, Attendance_summary_fos.class);
        // The FOS summary receives the FOS's mobile to load.
        assertEquals(Login.FOS, fos.getIntent().getStringExtra("mobile"));
    }

    @Test
    public void rmAndTmStartLowerAndAStrangerIsRefused() {
        // Each Login.as restarts and resets the stub server, so every role starts from the seeded
        // data.
        Login.as(Login.RM);
        assertTrue(tile(open(Fos_wise_attendance1.class, "Tushar Deshpande", Login.TM), 0).startsWith("Dinesh Patil | Total FOS:  2"));
        Login.as(Login.TM);
        assertTrue(tile(open(Fos_wise_attendance.class, "Dinesh Patil", Login.DISTRIBUTOR), 1).startsWith("Sneha Jadhav"));
        // The ZM's mobile, passed to the TM's screen, names someone outside the TM's team, so the
        // screen shows an error rather than tiles.
        Activity stranger = open(Fos_wise_attendance.class, "Arvind Kulkarni", Login.ZM);
        Wait.until(() -> !error(stranger).isEmpty());
        assertEquals("This member is not in your team", error(stranger));
    }
}
