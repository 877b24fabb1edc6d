/*
 * Robolectric tests of the approval lists reached from Attendance_management: leave requests,
 * check-outs after office hours and FOS photos, each checked against the StubServer seed data.
 * Every test reads a list through Steps.rows, acts on a row through Steps.act, then compares the
 * message dialog and the rows left. Where a second role follows in the same test, Steps.as puts
 * the earlier server tables back after the login, so the TM sees what the distributor already
 * decided.
 */
package welberia.joshhighsir.leave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import welberia.joshhighsir.Login;
import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.Messages_list;
import welberia.joshhighsir.activities.tm.Attendance_management;

import static org.junit.Assert.assertEquals;
import static welberia.joshhighsir.leave.Steps.act;
import static welberia.joshhighsir.leave.Steps.open;
import static welberia.joshhighsir.leave.Steps.rows;
import static welberia.joshhighsir.leave.Steps.shown;

@RunWith(RobolectricTestRunner.class)
public class ApprovalTest {
    /**
     * The name column as tv_name renders it, "Name (mobile)", for the two seeded FOS users.
     */
    private static final String FARHAN = "Farhan Shaikh (" + Login.FOS + ")", SNEHA = "Sneha Jadhav (" + Login.FOS2 + ")";

    /**
     * Builds a fresh menu for each list, clicks the given row and, through Steps.open, asserts
     * that the started screen is Messages_list.
     */
    private static Messages_list list(int row) {
        return open(Robolectric.buildActivity(Attendance_management.class).setup().get(), row, Messages_list.class);
    }

    @Test
    public void distributorAndTmApproveAndDeclineLeaveRequests() {
        Login.as(Login.DISTRIBUTOR);
        Messages_list dist = list(R.id.ll_leaverequest);
        // shown(n) is today plus n days as dd/MMM/yyyy, and a trailing " +" marks a row whose
        // Approve/Decline buttons are visible, so all three leaves here are still pending.
        assertEquals(FARHAN + " | From: " + shown(5) + "   To: " + shown(7) + " | Days: 3   Type: Leave | Reason: Sister's wedding +\n"
                + SNEHA + " | From: " + shown(3) + "   To: " + shown(3) + " | Days: 1   Type: Leave | Reason: Medical check-up +\n"
                + SNEHA + " | From: " + shown(12) + "   To: " + shown(12) + " | Days: 1   Type: Leave | Reason: Bank work +", rows(dist));
        // The stub row changes after the list has loaded, so row 1 still offers Decline while the
        // server already holds Decline, and acting on it gets the "already declined" answer.
        StubServer.data().row("leaves", "Reason", "Medical check-up").put("VerifyStatus", "Decline"); // the TM acted meanwhile
        assertEquals("This request is already declined", act(dist, 1, R.id.tv_decline));
        // After act reloads the list, only the bank-work leave is left pending: the wedding was
        // approved and the check-up is already declined.
        assertEquals("Leave of Farhan Shaikh approved", act(dist, 0, R.id.tv_approve));
        assertEquals(SNEHA + " | From: " + shown(12) + "   To: " + shown(12) + " | Days: 1   Type: Leave | Reason: Bank work +", rows(dist));

        Steps.as(Login.TM);
        Messages_list tm = list(R.id.ll_leaverequest);
        assertEquals("Leave of Sneha Jadhav declined", act(tm, 0, R.id.tv_decline));
        // "No Data Found" is the tv_error text that rows returns once the list is empty.
        assertEquals("No Data Found", rows(tm));
        // In these tests tv_b2 lists decided-approved rows and tv_b3 declined ones: two of each
        // here, and the declined pair is the check-up and the bank work.
        tm.findViewById(R.id.tv_b2).performClick();
        assertEquals(2, rows(tm).split("\n").length); // the earlier leave and the wedding
        tm.findViewById(R.id.tv_b3).performClick();
        assertEquals(2, rows(tm).split("\n").length);
    }

    @Test
    public void distributorAndTmActOnCheckOutsAwaitingApproval() {
        Login.as(Login.DISTRIBUTOR);
        Messages_list dist = list(R.id.ll_attendancerequest);
        assertEquals(FARHAN + " | Date: " + shown(-1) + " | Check-out: 18:41 | Type: Check-out after office hours +\n"
                + SNEHA + " | Date: " + shown(-1) + " | Check-out: 18:33 | Type: Check-out after office hours +", rows(dist));
        // Row 0 is Farhan's check-out at 18:41, so row 0 for the TM afterwards is Sneha's.
        assertEquals("Check-out of Farhan Shaikh on " + shown(-1) + " approved", act(dist, 0, R.id.tv_approve));

        Steps.as(Login.TM);
        Messages_list tm = list(R.id.ll_attendancerequest);
        assertEquals("Check-out of Sneha Jadhav on " + shown(-1) + " declined", act(tm, 0, R.id.tv_decline));
        tm.findViewById(R.id.tv_b2).performClick();
        // Decided rows carry no " +" because their action buttons are hidden.
        assertEquals(FARHAN + " | Date: " + shown(-1) + " | Check-out: 18:41 | Type: Check-out after office hours", rows(tm));
        tm.findViewById(R.id.tv_b3).performClick();
        assertEquals(SNEHA + " | Date: " + shown(-1) + " | Check-out: 18:33 | Type: Check-out after office hours", rows(tm));
    }

    @Test
    public void tmApprovesOneFosPhotoAndDeclinesAnother() {
        Login.as(Login.TM);
        Messages_list tm = list(R.id.ll_imageapproval);
        assertEquals(FARHAN + " | Uploaded on: " + shown(0) + " | Status: Pending |  +\n"
                + SNEHA + " | Uploaded on: " + shown(-1) + " | Status: Pending |  +", rows(tm));
        assertEquals("Photo of Farhan Shaikh approved", act(tm, 0, R.id.tv_approve));
        assertEquals("Photo of Sneha Jadhav declined", act(tm, 1, R.id.tv_decline));
        // Photos stay in the list with their new status. The first line keeps its trailing space,
        // while the last ends in "|" because rows trims the whole text.
        assertEquals(FARHAN + " | Uploaded on: " + shown(0) + " | Status: Approved | \n"
                + SNEHA + " | Uploaded on: " + shown(-1) + " | Status: Declined |", rows(tm));
        // After approval the FOS user's imagepath holds the new photo's URL, while the declined
        // user's imagepath is empty.
        assertEquals("http://images.example/users/9000000005-new.jpg", StubServer.data().user(Login.FOS).get("imagepath"));
        assertEquals("", StubServer.data().user(Login.FOS2).get("imagepath"));
    }
}
