/*
 * Checks Fos_details, which lists one kind of day for a FOS, chosen by its "heading" extra. The
 * FOS's attendance and leave rows are removed and a single far check-in is recorded for today, so
 * late, far, present and absent counts follow from that one day. The list, row, text and map
 * helpers come from FosDaysTest, and record and FAR come from MonthSummaryTest.
 */
package welberia.joshhighsir.attendance;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;

import stubserver.StubServer;
import welberia.joshhighsir.Login;
import welberia.joshhighsir.R;
import welberia.joshhighsir.Wait;
import welberia.joshhighsir.activities.common.MapsActivity;
import welberia.joshhighsir.activities.fos.Fos_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welberia.joshhighsir.attendance.FosDaysTest.list;
import static welberia.joshhighsir.attendance.FosDaysTest.map;
import static welberia.joshhighsir.attendance.FosDaysTest.row;
import static welberia.joshhighsir.attendance.FosDaysTest.text;
import static welberia.joshhighsir.attendance.MonthSummaryTest.FAR;
import static welberia.joshhighsir.attendance.MonthSummaryTest.record;

@RunWith(RobolectricTestRunner.class)
public class DaysOfOneKindTest {

    /**
     * Waits for either the list adapter or an error text, and returns the activity either way once
     * Wait gives up after 10 s.
     */
    static Activity days(String heading) {
        Activity a = Robolectric.buildActivity(Fos_details.class, new Intent().putExtra("heading", heading)).setup().get();
        Wait.until(() -> list(a) != null || !text(a, R.id.tv_error).isEmpty());
        return a;
    }

    @Test
    public void fosOpensItsLateFarPresentAndAbsentDays() {
        Login.as(Login.FOS);
        // Removes this FOS's rows from both tables so that today's record is the only one left.
        for (String t : new String[] {"attendance", "leaves"}) StubServer.data().table(t).removeIf(r -> Login.FOS.equals(r.get("MobileNo")));
        String today = LocalDate.now().toString();
        record(Login.FOS, today, "09:50", "18:00", FAR);

        Activity late = days("Late Check-In:");
        assertEquals(1, list(late).getCount());
        // FAR lies 211 m from the office; the check-out is recorded at the office itself, hence 0
        // m.
        assertEquals(today + " | 09:50\n211 Mtr. away | 18:00\n0 Mtr. away | 0:20 Hrs", row(list(late), 0));
        ((ListView) late.findViewById(R.id.lv_attendance)).performItemClick(null, 0, 0);
        Intent map = shadowOf(late).getNextStartedActivity();
        assertEquals("[" + FAR + "]", map.getStringExtra("send_cilat"));
        Activity maps = Robolectric.buildActivity(MapsActivity.class, map).setup().get();
        Wait.until(() -> map(maps).contains("Check-In"));
        assertTrue(map(maps).contains("Distributor"));

        assertEquals(1, list(days("Far from Office:")).getCount());
        // 8:10 Hrs is the span from 09:50 to 18:00.
        assertEquals(today + " | 09:50\n211 Mtr. away | 18:00\n0 Mtr. away | 8:10 Hrs", row(list(days("Present:")), 0));

        // With no records before today, every non-Sunday day of this month before today is
        // expected as absent. On the first of a month the loop counts nothing, and the screen
        // shows its error text instead of a list.
        int absent = 0;
        for (LocalDate d = LocalDate.now().withDayOfMonth(1); d.isBefore(LocalDate.now()); d = d.plusDays(1)) {
            if (d.getDayOfWeek() != DayOfWeek.SUNDAY) absent++;
        }
        Activity absentDays = days("Absent:");
        if (absent == 0) assertEquals("No Attendance Details Available", text(absentDays, R.id.tv_error));
        else assertEquals(absent, list(absentDays).getCount());
    }
}
