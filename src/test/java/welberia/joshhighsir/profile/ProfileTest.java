/*
 * Robolectric tests of the Profile screen against StubServer. open() builds the activity and
 * blocks until the bank spinner and the saved name have both arrived, so assertions read loaded
 * views. The first test takes a user flagged "N" and checks that submitting with only an account
 * number flags three fields. It then completes the form and expects Home_fos to start, the flag to
 * become "Y" locally and on the server, and a reopened screen to show the stored values. The
 * second test shows that an IFSC the server refuses leaves both navigation and the stored row
 * unchanged.
 */
package welberia.joshhighsir.profile;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubserver.StubServer;
import welberia.joshhighsir.Login;
import welberia.joshhighsir.R;
import welberia.joshhighsir.Wait;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.activities.common.Profile;
import welberia.joshhighsir.activities.fos.Home_fos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** Opens the profile and waits for the bank list and the saved details. */
    private Profile open() {
        // setup() runs create, start and resume, but the bank list and saved details come back
        // from the stub server afterwards, so the wait that follows is needed before any view is
        // read.
        final Profile screen = Robolectric.buildActivity(Profile.class).setup().get();
        Wait.until(() -> ((Spinner) screen.findViewById(R.id.sp_bank)).getCount() > 1
                && ((EditText) screen.findViewById(R.id.et_name)).length() > 0);
        return screen;
    }

    private static String text(Profile screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Profile screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void aNewUserCompletesTheProfileAndGoesHome() {
        // Stores profile_status "N" for the FOS2 login before the screen opens; the test later
        // reads the same key back as "Y" to show that the submit updated it.
        new BaseActivity().add_spdata(Login.as(Login.FOS2), "profile_status", "N");
        Profile screen = open();
        assertEquals("Sneha Jadhav", text(screen, R.id.et_name));
        assertEquals("", text(screen, R.id.et_email));
        assertEquals(6, ((Spinner) screen.findViewById(R.id.sp_bank)).getCount());

        type(screen, R.id.et_accountno, "50100234567");
        screen.findViewById(R.id.tv_submit).performClick();
        // With only the account number filled, one submit must set an error on email, date of
        // birth and IFSC together, not stop at the first empty field.
        assertNotNull(((EditText) screen.findViewById(R.id.et_email)).getError());
        assertNotNull(((TextView) screen.findViewById(R.id.tv_dob)).getError());
        assertNotNull(((EditText) screen.findViewById(R.id.et_ifsc)).getError());

        type(screen, R.id.et_email, "sneha.jadhav@example.com");
        type(screen, R.id.et_address, "21 Sahar Road, Andheri East, Mumbai");
        screen.findViewById(R.id.tv_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (1997, 2, 9) is 9 March 1997, which the reopened
        // screen is expected to show as "09/03/1997".
        picker.updateDate(1997, 2, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's date callback runs through the main looper; idling it fills tv_dob
        // before the second submit reads it.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) screen.findViewById(R.id.sp_bank)).setSelection(2);
        // Typed in lower case; the reopened screen is expected to show "HDFC0000123", so the value
        // is upper-cased between submit and reload.
        type(screen, R.id.et_ifsc, "hdfc0000123");
        screen.findViewById(R.id.tv_submit).performClick();
        final Profile s = screen;
        // peek leaves the started intent queued, so getNextStartedActivity on the next line can
        // still take it.
        Wait.until(() -> shadowOf(s).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Home_fos.class.getName(), next.getComponent().getClassName());
        assertEquals("Y", BaseActivity.get_spdata(screen, "profile_status"));
        assertEquals("Y", StubServer.data().user(Login.FOS2).get("isprofileupdate"));

        Profile again = open();
        // open() only waits for the name, so this also waits for the saved IFSC before the stored
        // values are compared.
        Wait.until(() -> text(again, R.id.et_ifsc).length() > 0);
        assertEquals("09/03/1997", text(again, R.id.tv_dob));
        assertEquals("HDFC Bank", ((Spinner) again.findViewById(R.id.sp_bank)).getSelectedItem());
        assertEquals("HDFC0000123", text(again, R.id.et_ifsc));
    }

    @Test
    public void theServerRefusesABadIfscAndKeepsTheSavedDetails() {
        Login.as(Login.TM);
        final Profile screen = open();
        Wait.until(() -> text(screen, R.id.et_ifsc).length() > 0);
        assertEquals("tushar.deshpande@example.com", text(screen, R.id.et_email));
        assertEquals("State Bank of India", ((Spinner) screen.findViewById(R.id.sp_bank)).getSelectedItem());

        type(screen, R.id.et_ifsc, "SBIN123");
        screen.findViewById(R.id.tv_submit).performClick();
        // The refusal arrives as a dialog holding tv_message; waiting for that view is how the
        // test knows the server answered.
        Wait.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        assertEquals("Please enter a valid IFSC code", message.getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        Map<String, String> saved = StubServer.data().row("profiles", "MobileNo", Login.TM);
        // The stored IFSC keeps its seeded value, so the refused submit wrote nothing to the
        // profile row.
        assertEquals("SBIN0001234", saved.get("IFSCCode"));
    }
}
