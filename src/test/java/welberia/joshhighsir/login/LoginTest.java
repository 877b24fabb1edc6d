/*
 * Robolectric tests of OTP login. LoginActivity takes a mobile and starts Enter_otp, and Enter_otp
 * checks the code with the StubServer, then opens the role's home screen or Profile while saving
 * values such as utype, session_id and weekoff, read back with BaseActivity.get_spdata. Each test
 * starts from a started and reset stub server. askOtp and enterOtp drive the two screens, waiting
 * until either the next screen starts or an error appears.
 */
package welberia.joshhighsir.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;
import welberia.joshhighsir.R;
import welberia.joshhighsir.Wait;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.activities.common.Enter_otp;
import welberia.joshhighsir.activities.common.LoginActivity;
import welberia.joshhighsir.activities.common.Profile;
import welberia.joshhighsir.activities.tm.Home_tm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welberia.joshhighsir.Login.FOS2;
import static welberia.joshhighsir.Login.TM;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /** Meera Traders, a distributor the TM added (seed-team.json) */
    private static final String NEW_DISTRIBUTOR = "9000000101";

    /**
     * Set by enterOtp so a test can drive the OTP screen's lifecycle on to destroy.
     */
    private ActivityController<Enter_otp> otpController;

    /**
     * Runs before each test, so OTPs and sessions from one test do not reach the next. RECEIVE_SMS
     * is granted before any screen starts.
     */
    @Before
    public void freshServer() {
        StubServer.start();
        StubServer.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
    }

    /** Types the mobile on the login screen and returns the Enter_otp intent it starts (or null). */
    private Intent askOtp(String mobile) {
        final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        login.findViewById(R.id.tv_submit).performClick();
        // A one-slot array because the lambda cannot assign a local. It ends on either a started
        // activity or a message dialog, and in the dialog case null is returned.
        final Intent[] next = new Intent[1];
        Wait.until(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null);
        return next[0];
    }

    private Activity enterOtp(Intent intent, String otp) {
        // The controller, not just the activity, is kept for the lifecycle steps in the first
        // test.
        otpController = Robolectric.buildActivity(Enter_otp.class, intent).setup();
        final Activity screen = otpController.get();
        ((EditText) screen.findViewById(R.id.et_otp)).setText(otp);
        screen.findViewById(R.id.tv_submit).performClick();
        // peek leaves the started intent in place for the caller's getNextStartedActivity. The
        // wait ends on navigation or on an error set on et_otp.
        Wait.until(() -> shadowOf(screen).peekNextStartedActivity() != null
                || ((EditText) screen.findViewById(R.id.et_otp)).getError() != null);
        return screen;
    }

    @Test
    public void logsInWithOtpAndLandsOnTheRoleHome() {
        Intent otpScreen = askOtp(TM);
        assertEquals(Enter_otp.class.getName(), otpScreen.getComponent().getClassName());
        assertEquals(TM, otpScreen.getStringExtra("number"));
        assertEquals("OTP sent to " + TM, otpScreen.getStringExtra("msg"));

        // lastOtp gives the code the stub issued for this number, so the right OTP is entered.
        Activity screen = enterOtp(otpScreen, StubServer.lastOtp(TM));
        assertEquals(Home_tm.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The TM is stored with utype "D", and its session_id maps back to the TM's record on the
        // server.
        assertEquals("D", BaseActivity.get_spdata(screen, "utype"));
        assertEquals(TM, StubServer.data().sessionUser(BaseActivity.get_spdata(screen, "session_id")).get("MobileNo"));

        // the screen's one-second OTP poll ends with it: nothing is left scheduled on the main looper
        otpController.pause().stop().destroy();
        // Three seconds lets any pending one-second poll run. A next task time of zero then means
        // nothing is queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("next main looper task at", Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aDistributorWithNoWeeklyOffYetLogsIn() {
        // added by the TM (seeded), no office timing yet: the login reply has no OfficeWeeklyOff
        Activity screen = enterOtp(askOtp(NEW_DISTRIBUTOR), StubServer.lastOtp(NEW_DISTRIBUTOR));
        // The missing OfficeWeeklyOff raises no toast and leaves weekoff as an empty string; this
        // distributor gets utype "C".
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(Profile.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("C", BaseActivity.get_spdata(screen, "utype"));
        assertEquals("", BaseActivity.get_spdata(screen, "weekoff"));
    }

    @Test
    public void anIncompleteProfileIsAskedForFirst() {
        // FOS2 is sent to Profile instead of a home screen.
        Activity screen = enterOtp(askOtp(FOS2), StubServer.lastOtp(FOS2));
        assertEquals(Profile.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusesAShortNumberAnUnknownNumberAndAWrongOtp() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText mobile = (EditText) login.findViewById(R.id.et_mobile);
        // Nine digits are refused on the field itself, and the stub records no OTP for the number.
        mobile.setText("900000000");
        login.findViewById(R.id.tv_submit).performClick();
        assertNotNull(mobile.getError());
        assertNull(StubServer.lastOtp("900000000"));

        // An unregistered number starts no screen, so askOtp returns null and the message dialog
        // holds the reason.
        assertNull(askOtp("9999999999"));
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        assertEquals("This mobile number is not registered", message.getText().toString());

        Intent otpScreen = askOtp(TM);
        // Chooses a code that is sure to differ from the one issued.
        String wrong = StubServer.lastOtp(TM).equals("0000") ? "1111" : "0000";
        Activity screen = enterOtp(otpScreen, wrong);
        assertEquals("Invalid OTP", ((EditText) screen.findViewById(R.id.et_otp)).getError().toString());
        // A wrong OTP starts no screen and leaves session_id empty.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(BaseActivity.get_spdata(screen, "session_id").isEmpty());
    }
}
