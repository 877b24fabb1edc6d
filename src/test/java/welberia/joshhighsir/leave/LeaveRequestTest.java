/*
 * Robolectric tests of a FOS leave request and its partial cancellation through Messages_list and
 * Add_holiday, and of the checks applied to the dates and reason a leave request carries.
 * Submissions start LoadingActivity, which Steps.load answers with a face before the request
 * posts. The second test instead calls post_request on a LoadingActivity built with the request
 * extras and reads the message it finishes with.
 */
package welberia.joshhighsir.leave;

import android.app.Dialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.applandeo.materialcalendarview.CalendarView;
import com.dalvinex.ver_id.session.Camera;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import stubserver.StubServer;
import welberia.joshhighsir.Login;
import welberia.joshhighsir.R;
import welberia.joshhighsir.Wait;
import welberia.joshhighsir.activities.common.Messages_list;
import welberia.joshhighsir.activities.distributor.Add_holiday;
import welberia.joshhighsir.activities.tm.Attendance_management;
import welberia.joshhighsir.face_recognition.LoadingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static welberia.joshhighsir.leave.Steps.load;
import static welberia.joshhighsir.leave.Steps.open;
import static welberia.joshhighsir.leave.Steps.rows;
import static welberia.joshhighsir.leave.Steps.shown;
import static welberia.joshhighsir.leave.Steps.tapDay;

@RunWith(RobolectricTestRunner.class)
public class LeaveRequestTest {
    /**
     * JUnit rule for the Camera that Steps.load answers with Camera.answer.
     */
    @Rule
    public final Camera camera = new Camera();
    private static final LocalDate TODAY = LocalDate.now();

    /** Picks a day in the date dialog that the cancel dialog's date label opens. */
    private static void pick(Dialog cancel, int label, LocalDate d) {
        cancel.findViewById(label).performClick();
        // The date label opens the picker as the newest dialog. DatePicker months are zero-based
        // while LocalDate's are not, so March, 3, goes in as 2; date_time_set then confirms.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        picker.findViewById(R.id.date_time_set).performClick();
    }

    @Test
    public void fosRequestsLeaveThenAsksToCancelPartOfIt() throws Exception {
        Login.as(Login.FOS);
        Attendance_management menu = Robolectric.buildActivity(Attendance_management.class).setup().get();
        Messages_list list = open(menu, R.id.ll_leaverequest, Messages_list.class);
        // In the FOS's own list tv_name shows the status, and no " +" appears because the
        // requester gets no Approve/Decline.
        assertEquals("Status: Pending | From: " + shown(5) + "   To: " + shown(7) + " | Days: 3   Type: Leave | Reason: Sister's wedding", rows(list));

        Add_holiday add = open(list, R.id.fb_addquery, Add_holiday.class);
        CalendarView cv = add.findViewById(R.id.calendarViewleave);
        // The two taps make an inclusive range: +1 to +3 is counted as 3 days in the row checked
        // below.
        tapDay(cv, TODAY.plusDays(1));
        tapDay(cv, TODAY.plusDays(3));
        // The first submit has no reason, so it only sets an error on the field and no
        // LoadingActivity is started yet.
        add.findViewById(R.id.getDateButton).performClick();
        EditText reason = add.findViewById(R.id.et_occasion);
        assertEquals("Fill Occasion", reason.getError());
        reason.setText("Viral fever");
        add.findViewById(R.id.getDateButton).performClick();
        assertEquals("Leave request from " + shown(1) + " to " + shown(3) + " sent for approval", load(add));
        // Add_holiday stays open after showing the answer.
        assertFalse(add.isFinishing());

        // The list is reopened from the menu so it reloads; the new request follows the wedding as
        // row 1.
        list = open(menu, R.id.ll_leaverequest, Messages_list.class);
        assertEquals("Status: Pending | From: " + shown(1) + "   To: " + shown(3) + " | Days: 3   Type: Leave | Reason: Viral fever",
                rows(list).split("\n")[1]);
        ListView lv = list.findViewById(R.id.lv_messages);
        // The row view is built from the adapter and its cancel button clicked; the dialog it
        // opens is the latest one.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_cancel).performClick();
        Dialog cancel = ShadowDialog.getLatestDialog();
        pick(cancel, R.id.tv_from, TODAY.plusDays(2));
        pick(cancel, R.id.tv_to, TODAY.plusDays(3));
        // Both dates are set but the reason is empty, so submit only marks et_reason.
        cancel.findViewById(R.id.tv_submit).performClick();
        assertEquals("Fill Reason", ((EditText) cancel.findViewById(R.id.et_reason)).getError());
        ((EditText) cancel.findViewById(R.id.et_reason)).setText("Recovered early");
        cancel.findViewById(R.id.tv_submit).performClick();
        // The cancellation was started from the list, so load takes its LoadingActivity from
        // there.
        assertEquals("Cancellation request from " + shown(2) + " to " + shown(3) + " sent for approval", load(list));
        // The cancellation becomes its own row 2 of type Cancel Leave; +2 to +3 counts as 2 days.
        assertEquals("Status: Pending | From: " + shown(2) + "   To: " + shown(3) + " | Days: 2   Type: Cancel Leave | Reason: Recovered early",
                rows(list).split("\n")[2]);
    }

    @Test
    public void leaveDatesComeInEitherFormatAndAreChecked() {
        Login.as(Login.FOS);
        // Ids of seeded leaves for the lid extra. The check-up leave belongs to Sneha Jadhav in
        // the seed data, not to the FOS logged in.
        String wedding = StubServer.data().row("leaves", "Reason", "Sister's wedding").get("Id");
        String other = StubServer.data().row("leaves", "Reason", "Medical check-up").get("Id");
        // Columns: type, lid, start and end offsets from today, date pattern, reason, expected
        // message. The cases run in order on shared server data, so case 3 (+3 to +4) overlaps the
        // +2 to +3 leave that case 2 has just created. The cancel for +4 to +5 falls partly
        // outside the wedding's +5 to +7.
        Object[][] cases = {
                {"Leave", "", 1, 1, "dd/MM/yyyy", "Viral fever", "Leave request from " + shown(1) + " to " + shown(1) + " sent for approval"},
                {"Leave", "", 2, 3, "d/M/yyyy", "Travel", "Leave request from " + shown(2) + " to " + shown(3) + " sent for approval"},
                {"Leave", "", 3, 4, "d/M/yyyy", "Travel", "You have already asked for leave from " + shown(2) + " to " + shown(3)},
                {"Leave", "", -1, 0, "d/M/yyyy", "Travel", "Dates before today cannot be chosen"},
                {"Leave", "", 9, 8, "d/M/yyyy", "Travel", "The end date is before the start date"},
                {"Leave", "", 9, 9, "d/M/yyyy", " ", "Enter the reason"},
                {"Cancel Leave", wedding, 4, 5, "d/M/yyyy", "Plans changed", "Pick dates within the leave, " + shown(5) + " to " + shown(7)},
                {"Cancel Leave", other, 3, 3, "d/M/yyyy", "Plans changed", "Leave not found"},
        };
        for (Object[] k : cases) {
            // Both dd/MM/yyyy and d/M/yyyy strings are sent, so unpadded day and month values are
            // covered.
            DateTimeFormatter f = DateTimeFormatter.ofPattern((String) k[4]);
            Intent i = new Intent().putExtra("type", (String) k[0]).putExtra("lid", (String) k[1])
                    .putExtra("StartDate", TODAY.plusDays((Integer) k[2]).format(f)).putExtra("EndDate", TODAY.plusDays((Integer) k[3]).format(f))
                    .putExtra("Reason", (String) k[5]);
            LoadingActivity l = Robolectric.buildActivity(LoadingActivity.class, i).setup().get();
            Wait.until(() -> shadowOf(l).peekNextStartedActivity() != null); // the face session, left open:
            l.post_request("", "");                                             // the request as it posts once passed
            // The outcome, success or refusal, comes back as the "message" extra of the result
            // intent once the activity finishes.
            Wait.until(l::isFinishing);
            assertEquals(k[6], shadowOf(l).getResultIntent().getStringExtra("message"));
        }
    }
}
