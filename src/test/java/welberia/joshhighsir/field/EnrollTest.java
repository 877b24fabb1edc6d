/*
 * Walks retailer enrollment across its screens and checks two ways it is stopped. A TM starts from
 * Enrollment_history, enters the retailer's number, verifies the OTP, submits target and location,
 * and lands back on the history with the new row. next ties the screens together: each is built
 * from the Intent the previous one started, so extras pass on. The second test closes enrollment
 * by ending the scheme, then clears the server sessions so the screen goes back to login.
 */
package welberia.joshhighsir.field;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;
import welberia.joshhighsir.Login;
import welberia.joshhighsir.R;
import welberia.joshhighsir.Wait;
import welberia.joshhighsir.activities.common.Capture_location;
import welberia.joshhighsir.activities.common.Enroll_retailer;
import welberia.joshhighsir.activities.common.Enrollment_history;
import welberia.joshhighsir.activities.common.Enter_retailer_mobile;
import welberia.joshhighsir.activities.common.LoginActivity;
import welberia.joshhighsir.activities.common.MapsActivity;
import welberia.joshhighsir.activities.common.Verify_retailer_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welberia.joshhighsir.field.SpeedTestTest.rows;
import static welberia.joshhighsir.field.SpeedTestTest.text;
import static welberia.joshhighsir.field.SpeedTestTest.type;
import static welberia.joshhighsir.team.TeamTest.top;

@RunWith(RobolectricTestRunner.class)
public class EnrollTest {

    /**
     * Fails if no screen is started or a different screen is; otherwise builds the named screen
     * from that exact Intent.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        assertTrue(Wait.until(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void aTmEnrollsARetailerCheckedByItsOtpAndSeesItInTheHistory() {
        Login.as(Login.TM);
        Enrollment_history history = Robolectric.buildActivity(Enrollment_history.class).setup().get();
        ListView lv = rows(history, R.id.lv_ledger, 1);
        assertTrue("the headings sit above the list", top(history, R.id.h3) < top(history, R.id.lv_ledger));
        history.findViewById(R.id.fb_add).performClick();
        Enter_retailer_mobile enter = next(history, Enter_retailer_mobile.class);
        type(enter, R.id.et_mobile_number1, "8888000055");
        enter.findViewById(R.id.tv_generate_otp).performClick();
        // A number outside the TM's circle is refused with an alert, and no OTP is sent.
        assertTrue(Wait.until(() -> Device.message().equals("Number 8888000055 is not a retailer of your circle")));
        type(enter, R.id.et_mobile_number1, "8879000011");
        enter.findViewById(R.id.tv_generate_otp).performClick();

        Verify_retailer_mobile verify = next(enter, Verify_retailer_mobile.class);
        assertEquals("OTP sent to Gupta Mobile Point on 9819000011", text(verify, R.id.tv_number));
        type(verify, R.id.et_otp, "12345");
        verify.findViewById(R.id.tv_submit).performClick();
        // The wrong OTP leaves the verify screen open with an error on the field.
        assertNotNull(((TextView) verify.findViewById(R.id.et_otp)).getError());
        // After 61 seconds on the main looper, the resend control reads "Resend OTP" again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Resend OTP", text(verify, R.id.tv_resend).trim());
        verify.findViewById(R.id.tv_resend).performClick();
        assertTrue(Wait.until(() -> Device.message().startsWith("OTP sent to Gupta Mobile Point")));
        // lastOtp gives the code most recently sent to that number, which is the resent one.
        type(verify, R.id.et_otp, StubServer.lastOtp("9819000011"));
        verify.findViewById(R.id.tv_submit).performClick();

        Enroll_retailer enroll = next(verify, Enroll_retailer.class);
        assertEquals("Vodafone No.: 9819000011\nIdea No.: 8879000011", text(enroll, R.id.tv_number));
        // Picks a code that differs from the real one.
        String wrong = StubServer.lastOtp("9819000011").equals("1111") ? "2222" : "1111";
        // A second Enroll_retailer gets a copy of the real Intent with only "otp" replaced, so
        // only the service's check can refuse it.
        Enroll_retailer refused = Robolectric.buildActivity(Enroll_retailer.class, new Intent(enroll.getIntent()).putExtra("otp", wrong)).setup().get();
        type(refused, R.id.et_target, "25");
        type(refused, R.id.et_location, "Marol Naka");
        refused.findViewById(R.id.tv_location).performClick();
        // The location screen's result is supplied by hand instead of opening Capture_location.
        shadowOf(refused).receiveResult(shadowOf(refused).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("lat", "19.112").putExtra("lng", "72.879"));
        refused.findViewById(R.id.tv_submit).performClick();
        assertTrue("the service checks the OTP typed", Wait.until(() -> Device.message().equals("Invalid OTP")));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        type(enroll, R.id.et_target, "25");
        type(enroll, R.id.et_location, "Marol Naka");
        enroll.findViewById(R.id.tv_submit).performClick();
        // Submitting without a location puts an error on tv_location, and nothing is sent.
        assertNotNull(((TextView) enroll.findViewById(R.id.tv_location)).getError());
        enroll.findViewById(R.id.tv_location).performClick();
        Intent toMap = shadowOf(enroll).getNextStartedActivity();
        assertEquals(Capture_location.class.getName(), toMap.getComponent().getClassName());
        shadowOf(enroll).receiveResult(toMap, Activity.RESULT_OK, new Intent().putExtra("lat", "19.112").putExtra("lng", "72.879"));
        enroll.findViewById(R.id.tv_submit).performClick();
        assertTrue(Wait.until(() -> Device.message().equals("Gupta Mobile Point enrolled successfully")));
        List<Map<String, String>> saved = StubServer.data().table("enrollments");
        // The newest enrollment row carries the target typed in.
        assertEquals("25", saved.get(saved.size() - 1).get("ActivationTarget"));
        // Confirming the success alert starts Enrollment_history, which next picks up.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();

        Enrollment_history after = next(enroll, Enrollment_history.class);
        // The history now has one more row than the single row it had at the start.
        lv = rows(after, R.id.lv_ledger, 2);
        View row = lv.getAdapter().getView(0, null, lv);
        assertTrue(((TextView) row.findViewById(R.id.tv_date)).getText().toString().startsWith("Date(Time): " + LocalDate.now()));
        assertEquals("Target:  25", ((TextView) row.findViewById(R.id.tv_debit)).getText().toString());
        row.findViewById(R.id.tv_details).performClick();
        Intent map = shadowOf(after).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        // The map extra holds the latitude as a list rendered to a string, hence the brackets.
        assertEquals("[19.112]", map.getStringExtra("send_colat"));
    }

    @Test
    public void enrollmentClosesWhenTheSchemeEndedAndLogsOutWhenTheSessionExpired() {
        Login.as(Login.DISTRIBUTOR);
        // Setting the scheme's last date to yesterday makes the next screen open closed.
        StubServer.data().row("schemes", "CircleName", "Mumbai").put("LastDate", LocalDate.now().minusDays(1).toString());
        Enter_retailer_mobile closed = Robolectric.buildActivity(Enter_retailer_mobile.class).setup().get();
        assertTrue(Wait.until(() -> Device.message().equals("Retailer enrollment is closed")));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // Confirming the closed alert finishes the screen.
        assertTrue(closed.isFinishing());

        // Clearing the stub server's sessions makes the next request find no session, and the
        // screen goes to LoginActivity.
        StubServer.data().sessions.clear();
        Enter_retailer_mobile expired = Robolectric.buildActivity(Enter_retailer_mobile.class).setup().get();
        assertTrue(Wait.until(() -> shadowOf(expired).peekNextStartedActivity() != null));
        assertEquals(LoginActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
    }
}
