/*
 * Checks the month totals on Attendance_summary_fos against the March 2024 fixture and an empty
 * February 2024, and its hand-off to Single_fos_details. The class also holds the fixtures shared
 * by the other attendance tests: the NEAR and FAR latitudes, the record and row inserters,
 * march2024, totals and pickMonth. All of them write through StubServer.data(), so they must run
 * after Login.as, which resets the server.
 */
package welberia.joshhighsir.attendance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer;
import welberia.joshhighsir.Login;
import welberia.joshhighsir.R;
import welberia.joshhighsir.Wait;
import welberia.joshhighsir.activities.fos.Attendance_summary_fos;
import welberia.joshhighsir.activities.tm.Single_fos_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welberia.joshhighsir.attendance.DrillDownTest.open;
import static welberia.joshhighsir.attendance.DrillDownTest.presentThisMonth;

@RunWith(RobolectricTestRunner.class)
public class MonthSummaryTest {
    /** The office is at 19.1136, 72.8697: 0.0017 degrees north is 189 m (near), 0.0019 is 211 m (far of 200 m). */
    static final String NEAR = "19.1153", FAR = "19.1155";

    /**
     * The check-in longitude is the office's, so its distance depends only on lat. A non-empty out
     * time puts the check-out at the office itself (0 m); an empty one leaves the check-out
     * coordinates blank too.
     */
    static void record(String mobile, String date, String in, String out, String lat) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("MobileNo", mobile);
        r.put("Attendance_Date", date);
        r.put("Attendance_Time", in);
        r.put("AttendanceOut_Time", out);
        r.put("Latitude", lat);
        r.put("Longitude", "72.8697");
        r.put("LatitudeOut", out.isEmpty() ? "" : "19.1136");
        r.put("LongitudeOut", out.isEmpty() ? "" : "72.8697");
        StubServer.data().insert("attendance", r);
    }

    /**
     * kv holds alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException on
     * the last key.
     */
    static void row(String table, String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        StubServer.data().insert(table, r);
    }

    /** March 2024 (Sundays 3, 10, 17, 24, 31): on time at the allowance's end, late a minute after, far, both, a Sunday;
     *  a holiday on the 25th, leave on the 26th and 27th with the 27th's cancelled, pending leave on the 28th. */
    static void march2024() {
        row("holidays", "DistributorNo", Login.DISTRIBUTOR, "HolidayDate", "2024-03-25", "VerifyStatus", "1");
        row("leaves", "MobileNo", Login.FOS, "StartDate", "2024-03-26", "EnDate", "2024-03-27", "LeaveType", "Leave", "VerifyStatus", "Approve");
        // The cancelling row covers only the 27th, which is why that day reads absent while the
        // 26th stays on leave.
        row("leaves", "MobileNo", Login.FOS, "StartDate", "2024-03-27", "EnDate", "2024-03-27", "LeaveType", "Cancel Leave", "VerifyStatus", "Approve");
        row("leaves", "MobileNo", Login.FOS, "StartDate", "2024-03-28", "EnDate", "2024-03-28", "LeaveType", "Leave", "VerifyStatus", "Pending");
        // 09:45 and 09:46 sit either side of the on-time cut-off; the 6th is far but on time, the
        // 7th is both late and far, and the 10th is a Sunday at the office's own latitude.
        record(Login.FOS, "2024-03-04", "09:45", "18:30", NEAR);
        record(Login.FOS, "2024-03-05", "09:46", "18:30", NEAR);
        record(Login.FOS, "2024-03-06", "09:00", "18:30", FAR);
        record(Login.FOS, "2024-03-07", "09:50", "", FAR);
        record(Login.FOS, "2024-03-10", "09:30", "14:00", "19.1136");
    }

    /**
     * Joins the sixteen total fields with spaces; the result is empty only while every field is
     * still blank.
     */
    static String totals(Activity a) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[] {R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7, R.id.tv8, R.id.tv9, R.id.tv10,
                R.id.tv11, R.id.tv12, R.id.tv13, R.id.tv14, R.id.tv15, R.id.tvhday}) {
            s.append(((TextView) a.findViewById(id)).getText()).append(' ');
        }
        return s.toString().trim();
    }

    /**
     * The picker is set to day 1 of the month, and the wait ends once any totals show.
     */
    static void pickMonth(Activity a, int year, int month) {
        a.findViewById(R.id.tv_month).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.date_picker)).updateDate(year, month - 1, 1);
        d.findViewById(R.id.date_time_set).performClick();
        Wait.until(() -> !totals(a).isEmpty());
    }

    @Test
    public void distributorPicksAMonthAndOpensItsDays() {
        Login.as(Login.DISTRIBUTOR);
        march2024();
        Activity a = open(Attendance_summary_fos.class, "Farhan Shaikh", Login.FOS);
        Wait.until(() -> !totals(a).isEmpty());
        // After March 2024 is picked, the totals trace the fixture: 5 Sundays off, near on the
        // 4th, 5th and 10th (3), far on the 6th and 7th (2), late on the 5th and 7th (2), late and
        // far only on the 7th, one leave day (the 26th) and one holiday.
        pickMonth(a, 2024, 3);
        // days, working days, weekly off, absent, present, near, far, late, on time, late and far, on time and near,
        // full days, "0", half days, leave, holidays
        assertEquals("31 25 5 20 5 3 2 2 3 1 2 5 0 0 1 1", totals(a));
        // The details link starts Single_fos_details with the name (with its suffix), the mobile
        // and the month as "March/2024".
        a.findViewById(R.id.tv_showdetails).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(Single_fos_details.class.getName(), details.getComponent().getClassName());
        assertEquals("Farhan Shaikh***'''***", details.getStringExtra("name"));
        assertEquals(Login.FOS, details.getStringExtra("mobile"));
        assertEquals("March/2024", details.getStringExtra("month"));
    }

    @Test
    public void aFosSeesItsOwnMonthsOnlyAndAnEmptyMonthIsAllAbsent() {
        Login.as(Login.FOS);
        Activity a = open(Attendance_summary_fos.class, "Farhan Shaikh", Login.FOS);
        Wait.until(() -> !totals(a).isEmpty());
        // The present field equals the count of this month's rows in the stub data.
        assertEquals(String.valueOf(presentThisMonth(Login.FOS)), ((TextView) a.findViewById(R.id.tv5)).getText().toString());
        // each value sits beside its label, and the last one scrolls into view
        View present = a.findViewById(R.id.tv5), leave = a.findViewById(R.id.tv15);
        // Each value's parent row has the value's label as its first child.
        assertEquals("Present", ((TextView) ((ViewGroup) present.getParent()).getChildAt(0)).getText().toString());
        // With immediate set to true, the request scrolls the enclosing views at once, so the last
        // field must then report a visible area on screen.
        leave.requestRectangleOnScreen(new Rect(0, 0, leave.getWidth(), leave.getHeight()), true);
        assertTrue(leave.getGlobalVisibleRect(new Rect()));
        pickMonth(a, 2024, 2);
        // February 2024 has 29 days and 4 Sundays (4, 11, 18, 25), leaving 25 working days, all
        // absent with no rows.
        assertEquals("29 25 4 25 0 0 0 0 0 0 0 0 0 0 0 0", totals(a));

        // Opened under the first FOS's login, the second FOS is refused with a toast rather than
        // the tv_error text.
        open(Attendance_summary_fos.class, "Sneha Jadhav", Login.FOS2);
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("This member is not in your team", ShadowToast.getTextOfLatestToast());
    }
}
