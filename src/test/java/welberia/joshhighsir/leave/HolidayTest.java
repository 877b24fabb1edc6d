/*
 * Robolectric tests of holiday and office-time requests. A distributor submits them from
 * Add_holiday screens opened off Attendance_management, the RM approves or declines them on
 * Holiday_management_rm, and users of every role read occasions off the holiday calendar. Days are
 * tapped with Steps.tapDay, answers are read from message dialogs through Steps.result, and TODAY
 * is the anchor, so the seeded dates relative to today line up with the taps.
 */
package welberia.joshhighsir.leave;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.applandeo.materialcalendarview.CalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import welberia.joshhighsir.Login;
import welberia.joshhighsir.R;
import welberia.joshhighsir.Wait;
import welberia.joshhighsir.activities.distributor.Add_holiday;
import welberia.joshhighsir.activities.rm.Holiday_management_rm;
import welberia.joshhighsir.activities.tm.Attendance_management;
import welberia.joshhighsir.activities.tm.Distributor_withfos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welberia.joshhighsir.leave.Steps.act;
import static welberia.joshhighsir.leave.Steps.open;
import static welberia.joshhighsir.leave.Steps.result;
import static welberia.joshhighsir.leave.Steps.rows;
import static welberia.joshhighsir.leave.Steps.shown;
import static welberia.joshhighsir.leave.Steps.tapDay;

@RunWith(RobolectricTestRunner.class)
public class HolidayTest {
    private static final LocalDate TODAY = LocalDate.now();

    /** Submits Add_holiday and shows its answer on the menu, as the menu does. */
    private static String submit(Attendance_management menu, Add_holiday add) {
        // Submits, then waits for Add_holiday to finish before its result intent exists to pass
        // on.
        add.findViewById(R.id.getDateButton).performClick();
        Wait.until(add::isFinishing);
        // Remembered before the result reaches the menu, so result() only accepts a message dialog
        // shown after this one, and not an older answer still on record.
        Dialog before = ShadowDialog.getLatestDialog();
        // Delivers Add_holiday's result to the menu as the menu's activity result, which is where
        // the answer dialog is shown.
        shadowOf(menu).receiveResult(add.getIntent(), Activity.RESULT_OK, shadowOf(add).getResultIntent());
        return result(before);
    }

    /** Taps a day of the holiday calendar once loaded; the occasion is toasted. */
    private static String occasion(Add_holiday a, LocalDate day) {
        // Waits for the loading dialog to close so the holidays are marked before the tap. Without
        // this the tap could land on an unloaded calendar and no toast would come.
        Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        tapDay(a.findViewById(R.id.calendarViewoneday), day);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void distributorAddsHolidaysAndChangesOfficeTimeForDates() {
        Login.as(Login.DISTRIBUTOR);
        Attendance_management menu = Robolectric.buildActivity(Attendance_management.class).setup().get();
        Add_holiday add = open(menu, R.id.ll_addholiday, Add_holiday.class);
        // Submitting with no day chosen only toasts; the screen stays open so the same instance
        // can be filled in next.
        add.findViewById(R.id.getDateButton).performClick();
        assertEquals("Select atleast one date", ShadowToast.getTextOfLatestToast());
        CalendarView cv = add.findViewById(R.id.calendarView);
        tapDay(cv, TODAY.plusDays(3));
        tapDay(cv, TODAY.plusDays(4));
        ((EditText) add.findViewById(R.id.et_occasion)).setText("Ganesh Chaturthi");
        // Two tapped days, +3 and +4, give "2 day(s)".
        assertEquals("Holiday for 2 day(s) sent to your RM for approval", submit(menu, add));

        Add_holiday time = open(menu, R.id.ll_modifytime, Add_holiday.class);
        Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        tapDay(time.findViewById(R.id.calendarView), TODAY.plusDays(3)); // now a holiday: not picked
        tapDay(time.findViewById(R.id.calendarView), TODAY.plusDays(5));
        ((EditText) time.findViewById(R.id.et_occasion)).setText("Stock count");
        ((TextView) time.findViewById(R.id.tv_opentime)).setText("14 : 00");
        ((TextView) time.findViewById(R.id.tv_closetime)).setText("10 : 00");
        // An open time of 14:00 after a close time of 10:00 is refused with a toast, and the
        // screen stays open for the close time to be corrected.
        time.findViewById(R.id.getDateButton).performClick();
        assertEquals("Open time always before close time", ShadowToast.getTextOfLatestToast());
        ((TextView) time.findViewById(R.id.tv_closetime)).setText("17 : 00");
        // Only the +5 tap counted because +3 is already a holiday, hence "1 day(s)".
        assertEquals("Office time change for 1 day(s) sent to your RM for approval", submit(menu, time));

        // Steps.as restores the server tables after the login, so the RM sees both requests just
        // submitted.
        Steps.as(Login.RM);
        Activity rm = Robolectric.buildActivity(Holiday_management_rm.class, new Intent().putExtra("heading", "Holiday management")).setup().get();
        // contains and endsWith are used because the seeded requests share the list. Typed times
        // such as "14 : 00" show as "14:00", joined with the occasion in the type.
        String rows = rows(rm);
        assertTrue(rows, rows.contains("Dinesh Patil (" + Login.DISTRIBUTOR + ") | From: " + shown(3) + "   To: " + shown(4)
                + " | Holidays: 2 | Type: Ganesh Chaturthi +"));
        assertTrue(rows, rows.endsWith("Holidays: 1 | Type: Office time 14:00 to 17:00: Stock count +"));
    }

    @Test
    public void rmApprovesOneRequestAndDeclinesAnother() {
        Login.as(Login.RM);
        Activity rm = Robolectric.buildActivity(Holiday_management_rm.class, new Intent().putExtra("heading", "Holiday management")).setup().get();
        // The seeded pending requests in list order: the office-time change at +15 first, then the
        // renovation at +20.
        assertEquals("Dinesh Patil (" + Login.DISTRIBUTOR + ") | From: " + shown(15) + "   To: " + shown(15)
                + " | Holidays: 1 | Type: Office time 10:00 to 14:00: Stock audit +\n"
                + "Dinesh Patil (" + Login.DISTRIBUTOR + ") | From: " + shown(20) + "   To: " + shown(20)
                + " | Holidays: 1 | Type: Shop renovation +", rows(rm));
        // Declining row 0 moves the renovation up to row 0, which the next act approves.
        assertEquals("Office time change of Dinesh Patil declined", act(rm, 0, R.id.tv_decline));
        assertEquals("Holiday of Dinesh Patil approved", act(rm, 0, R.id.tv_approve));
        assertEquals("No Data Found", rows(rm));
        // tv_b2 starts with the seeded approved Diwali holiday (+10 to +11), and tv_b3 ends with
        // the office-time change just declined.
        rm.findViewById(R.id.tv_b2).performClick();
        assertTrue(rows(rm).startsWith("Dinesh Patil (" + Login.DISTRIBUTOR + ") | From: " + shown(10) + "   To: " + shown(11) + " | Holidays: 2 | Type: Diwali\n"));
        rm.findViewById(R.id.tv_b3).performClick();
        assertTrue(rows(rm).endsWith("Type: Office time 10:00 to 14:00: Stock audit"));

        Spinner tm = rm.findViewById(R.id.sp_tm), dist = rm.findViewById(R.id.sp_dist);
        // Picking a TM fills the distributor spinner asynchronously, hence the wait for its
        // adapter. Searching with tv_b1 before a distributor is chosen only prompts in tv_error.
        tm.setSelection(1);
        Wait.until(() -> dist.getAdapter() != null);
        rm.findViewById(R.id.tv_b1).performClick();
        assertEquals("Select a distributor", rows(rm));
        dist.setSelection(1);
        // Selecting a distributor reloads on its own; once its loading dialog closes the list is
        // empty for that distributor.
        Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("No Data Found", rows(rm));
    }

    @Test
    public void everyRoleSeesTheHolidayCalendar() {
        Login.as(Login.FOS);
        // The FOS opens the calendar directly, with only a heading extra.
        Add_holiday fos = Robolectric.buildActivity(Add_holiday.class, new Intent().putExtra("heading", "Holidays")).setup().get();
        assertEquals("Diwali", occasion(fos, TODAY.plusDays(11)));
        // A holiday still awaiting the RM is toasted with an "(approval pending)" suffix.
        assertEquals("Shop renovation (approval pending)", occasion(fos, TODAY.plusDays(20)));

        // TM and RM reach the same calendar from a distributor's page via fb_holidays. The extras
        // name that distributor. +10 and the FOS's +11 both fall inside the seeded Diwali holiday
        // from +10 to +11.
        for (String boss : new String[] {Login.TM, Login.RM}) {
            Login.as(boss);
            Intent i = new Intent().putExtra("name", "Dinesh Patil").putExtra("mobile", Login.DISTRIBUTOR).putExtra("workinghour", "9:00");
            Activity dist = Robolectric.buildActivity(Distributor_withfos.class, i).setup().get();
            assertEquals("Diwali", occasion(open(dist, R.id.fb_holidays, Add_holiday.class), TODAY.plusDays(10)));
        }

        Login.as(Login.ZM);
        Add_holiday zm = Robolectric.buildActivity(Add_holiday.class, new Intent().putExtra("heading", "Holidays")).setup().get();
        // The ZM narrows down RM, then TM, then FOS. Each spinner is filled only after the
        // previous selection has loaded, so every pick waits for an adapter and a closed loading
        // dialog before choosing index 1.
        for (int id : new int[] {R.id.sp_rm, R.id.sp_tm, R.id.sp_fos}) {
            Spinner sp = zm.findViewById(id);
            Wait.until(() -> sp.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
            sp.setSelection(1);
        }
        assertEquals("Diwali", occasion(zm, TODAY.plusDays(10)));
    }
}
