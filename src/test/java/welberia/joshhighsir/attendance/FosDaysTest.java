/*
 * Exercises Single_fos_details as a TM. With no month, it shows today's check-in and check-out and
 * marks them on the map. With "March/2024", it lists every day of that month, marking absent,
 * holiday and leave days as A, H and L. Tapping a row shows that day, and a date range picked
 * through tv_b3 narrows the list. The text, list, map, row and pick helpers are shared with
 * DaysOfOneKindTest.
 */
package welberia.joshhighsir.attendance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;

import welberia.joshhighsir.Login;
import welberia.joshhighsir.R;
import welberia.joshhighsir.Wait;
import welberia.joshhighsir.activities.tm.Single_fos_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static welberia.joshhighsir.attendance.MonthSummaryTest.NEAR;
import static welberia.joshhighsir.attendance.MonthSummaryTest.march2024;
import static welberia.joshhighsir.attendance.MonthSummaryTest.record;

@RunWith(RobolectricTestRunner.class)
public class FosDaysTest {

    /**
     * A null month asks for today's view; the wait ends on either today's check-in text or a
     * filled list.
     */
    static Activity details(String name, String mobile, String month) {
        Activity a = Robolectric.buildActivity(Single_fos_details.class, new Intent().putExtra("name", name)
                .putExtra("mobile", mobile).putExtra("month", month)).setup().get();
        Wait.until(() -> text(a, R.id.tv_ci).length() > 0 || list(a) != null);
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static ListAdapter list(Activity a) {
        return ((ListView) a.findViewById(R.id.lv_attendance)).getAdapter();
    }

    /**
     * Reads the text of the view of the fragment at R.id.map; this throws ClassCastException
     * unless that view is a TextView.
     */
    static String map(Activity a) {
        return ((TextView) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
    }

    /** A row's cells: date | check-in | check-out | hours. */
    static String row(ListAdapter adapter, int i) {
        // Renders row i with no view to reuse and no parent.
        View v = adapter.getView(i, null, null);
        return ((TextView) v.findViewById(R.id.tv_date)).getText() + " | " + ((TextView) v.findViewById(R.id.tv_ci)).getText()
                + " | " + ((TextView) v.findViewById(R.id.tv_co)).getText() + " | " + ((TextView) v.findViewById(R.id.tv_wh)).getText();
    }

    /**
     * month is 1-based here, while DatePicker.updateDate takes 0-based months, hence month - 1;
     * for example, March is 2. The date dialog is the latest one shown after clicking the field,
     * and date_time_set confirms it.
     */
    static void pick(Activity a, int view, int year, int month, int day) {
        a.findViewById(view).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.date_picker)).updateDate(year, month - 1, day);
        d.findViewById(R.id.date_time_set).performClick();
    }

    @Test
    public void tmSeesTodayOnTheMapTheMonthAndADateRange() {
        Login.as(Login.TM);
        record(Login.FOS, LocalDate.now().toString(), "09:20", "18:40", NEAR);
        Activity today = details("Farhan Shaikh", Login.FOS, null);
        // NEAR is 189 m from the office; the check-out is recorded at the office, hence 0 m.
        assertEquals("09:20  (189 Mtr. away)", text(today, R.id.tv_ci));
        assertEquals("18:40  (0 Mtr. away)", text(today, R.id.tv_co));
        assertTrue(map(today), map(today).matches("(?s).*Distributor.*Check-In \\(09:20\\).*Check-Out \\(18:40\\).*"));
        boolean sunday = LocalDate.now().getDayOfWeek() == DayOfWeek.SUNDAY;
        // The second FOS is expected to show no attendance today, which reads Weekly Off on a
        // Sunday.
        assertEquals(sunday ? "Weekly Off" : "Attendance not marked", text(details("Sneha Jadhav", Login.FOS2, null), R.id.tv_ci));

        march2024();
        // The name suffix matches what the month summary passes on (see MonthSummaryTest); the
        // month string takes the form "March/2024".
        Activity month = details("Farhan Shaikh***'''***", Login.FOS, "March/2024");
        // One row for each of March's 31 days; position i is day i + 1.
        assertEquals(31, list(month).getCount());
        assertEquals("2024-03-01 | A | A | 0 Hrs", row(list(month), 0));
        assertEquals("2024-03-03 | H | H | 0 Hrs", row(list(month), 2));
        // The 7th has a check-in but no check-out, so the out cell keeps its label without a time
        // or distance, and the hours are 0.
        assertEquals("2024-03-07 | 09:50\n211 Mtr. away | \nMtr. away | 0 Hrs", row(list(month), 6));
        assertEquals("2024-03-25 | H | H | 0 Hrs", row(list(month), 24));
        assertEquals("2024-03-26 | L | L | 0 Hrs", row(list(month), 25));
        // The 27th's approved leave is cancelled, so it reads absent, not L.
        assertEquals("2024-03-27 | A | A | 0 Hrs", row(list(month), 26));
        ((ListView) month.findViewById(R.id.lv_attendance)).performItemClick(null, 3, 3);
        assertEquals("09:45  (189 Mtr. away)", text(month, R.id.tv_ci));
        assertTrue(map(month).contains("Check-In (09:45)"));

        // tv_b3 switches to a date range; 5 to 6 March gives two rows, and the second is the 6th,
        // far, with 9:30 Hrs from 09:00 to 18:30.
        month.findViewById(R.id.tv_b3).performClick();
        pick(month, R.id.tv_from, 2024, 3, 5);
        pick(month, R.id.tv_to, 2024, 3, 6);
        Wait.until(() -> list(month).getCount() == 2);
        assertEquals("2024-03-06 | 09:00\n211 Mtr. away | 18:30\n0 Mtr. away | 9:30 Hrs", row(list(month), 1));
    }
}
