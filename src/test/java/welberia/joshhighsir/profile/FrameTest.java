/*
 * Tests the frame that BaseActivity gives every screen, using T_and_c and Faq as hosts. They check
 * that the header shows the user's name and cookie count for FOS and hides the count for TM. The
 * frame's links, home icon and up button open Profile, Faq and the FOS home. The helpdesk dialog
 * dials a number. Logout asks first and only clears the stored login on yes, and a missing
 * connection brings up a notice dialog.
 */
package welberia.joshhighsir.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import welberia.joshhighsir.Login;
import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.activities.common.Faq;
import welberia.joshhighsir.activities.common.LoginActivity;
import welberia.joshhighsir.activities.common.Profile;
import welberia.joshhighsir.activities.common.T_and_c;
import welberia.joshhighsir.activities.fos.Home_fos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrameTest {

    private static String next(BaseActivity screen) {
        // Consumes the queued intent, so consecutive calls each see only the latest click's
        // target.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theFrameNamesTheUserAndLeadsToItsPages() {
        Context app = Login.as(Login.FOS);
        // A bare instance is enough to write the preference, because the context is passed in; the
        // frame must show the value once built.
        new BaseActivity().add_spdata(app, "cookies_count", "12");
        BaseActivity screen = Robolectric.buildActivity(T_and_c.class).setup().get();
        // Lets posted header updates run before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Farhan Shaikh", ((TextView) screen.findViewById(R.id.tv_namehead)).getText().toString());
        assertEquals("12", screen.tv_cookiescount.getText().toString());

        screen.findViewById(R.id.ll_profile).performClick();
        assertEquals(Profile.class.getName(), next(screen));
        screen.findViewById(R.id.ll_faqs).performClick();
        assertEquals(Faq.class.getName(), next(screen));
        screen.findViewById(R.id.iv_home).performClick();
        assertEquals(Home_fos.class.getName(), next(screen));
        // The up button in the action bar leads to the same FOS home as the home icon.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(Home_fos.class.getName(), next(screen));

        screen.findViewById(R.id.ll_helpdesk).performClick();
        TextView number = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_helpdesk_number);
        // For the FOS logged in here, the helpdesk number shown is the TM's mobile.
        assertEquals(Login.TM, number.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_helpdesk_call).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + Login.TM, dial.getDataString());
    }

    @Test
    public void logoutAsksThenForgetsTheUser() {
        Login.as(Login.TM);
        BaseActivity screen = Robolectric.buildActivity(T_and_c.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The cookie count is hidden for TM, whereas FOS sees it.
        assertEquals(TextView.GONE, screen.tv_cookiescount.getVisibility());

        shadowOf(screen).clickMenuItem(R.id.action_logout);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Declining keeps the stored mobile, checked just below.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Login.TM, BaseActivity.get_spdata(screen, "mobile"));

        shadowOf(screen).clickMenuItem(R.id.action_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // CLEAR_TASK drops the screens behind, so back cannot return to them after logout.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Both stored keys read back as empty once logout is confirmed.
        assertEquals("", BaseActivity.get_spdata(screen, "mobile"));
        assertEquals("", BaseActivity.get_spdata(screen, "session_id"));
    }

    @Test
    public void withoutAConnectionTheFrameSaysSo() {
        Context app = Login.as(Login.TM);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is treated as no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(Faq.class).setup();
        boolean said = false;
        // Every shown dialog is scanned because the notice need not be the latest one; any
        // tv_message starting with the text passes.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            TextView m = (TextView) d.findViewById(R.id.tv_message);
            said |= m != null && m.getText().toString().startsWith("We can not detect any internet connectivity");
        }
        assertTrue(said);
    }
}
