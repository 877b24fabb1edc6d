/*
 * Drives the speed-test screens end to end under Robolectric against StubServer, with Login
 * choosing the signed-in user and Device supplying the location and the photo picks. The first
 * test goes from the list to the add form. It checks that submission waits for a retailer photo,
 * that the service rejects a wrong OTP and accepts the one it sent, and that the certificate
 * screen renders and shares a PDF. The second checks which rows each role sees, search by customer
 * mobile, and the speed the details screen passes to the certificate. The helpers text, type and
 * rows are shared by the other field tests.
 */
package welberia.joshhighsir.field;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;
import welberia.joshhighsir.Login;
import welberia.joshhighsir.R;
import welberia.joshhighsir.Wait;
import welberia.joshhighsir.activities.fos.Send_screenshot;
import welberia.joshhighsir.activities.fos.Speed_test;
import welberia.joshhighsir.activities.fos.Speedtest_details;
import welberia.joshhighsir.activities.fos.add_speed_test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {

    /**
     * Reads a view's current text by id. The cast fails with ClassCastException if the id names
     * something other than a TextView.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly rather than through key events, so any text watcher on the field
     * fires once with the whole string.
     */
    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The list once loaded, with its row count. */
    static ListView rows(Activity screen, int id, int count) {
        // The count must reach exactly the given value; a list that stays larger or smaller makes
        // the assertion fail.
        ListView lv = screen.findViewById(id);
        // The adapter check comes first because the list has no adapter until its rows arrive, and
        // calling getCount on a null adapter would throw.
        assertTrue(Wait.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count));
        return lv;
    }

    /**
     * The flow depends on the order of steps. The first submit is refused for lack of a retailer
     * image, the first OTP is deliberately wrong, and only the second OTP saves the row.
     */
    @Test
    public void fosRecordsASpeedTestCheckedByTheCustomersOtpAndSharesTheCertificate() throws Exception {
        Login.as(Login.FOS);
        Device.at(19.1136, 72.8697);
        Speed_test list = Robolectric.buildActivity(Speed_test.class).setup().get();
        // The seeded data gives this FOS two speed tests, so the final reload at the end expects
        // three.
        rows(list, R.id.lv_speedtest, 2);
        list.findViewById(R.id.fb_add).performClick();
        Intent toForm = shadowOf(list).getNextStartedActivity();
        add_speed_test form = Robolectric.buildActivity(add_speed_test.class, toForm).setup().get();
        type(form, R.id.et_nname, "Anil Jadhav");
        type(form, R.id.et_mobile, "9819000077");
        type(form, R.id.et_uploadspeed, "7.5");
        type(form, R.id.et_downloadspeed, "18.25");
        type(form, R.id.et_shopname, "Jadhav Mobiles");
        type(form, R.id.et_location, "JB Nagar");
        type(form, R.id.et_towncity, "Mumbai");
        form.findViewById(R.id.btn_screenshot).performClick();
        Device.gallery(form);
        form.findViewById(R.id.tv_submit).performClick();
        assertEquals("Add retailer image", ShadowToast.getTextOfLatestToast());
        // When the form is refused on the client side, no OTP has been requested for the
        // customer's number.
        assertNull(StubServer.lastOtp("9819000077"));

        form.findViewById(R.id.btn_retailerimage).performClick();
        Intent toCrop = shadowOf(form).getNextStartedActivity();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop).setup().get();
        Device.gallery(crop);
        // Hands the crop screen's result code and data back to the form, as the system would on
        // return, which is what relabels the button.
        shadowOf(form).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertEquals("Image added", text(form, R.id.btn_retailerimage));

        form.findViewById(R.id.tv_submit).performClick();
        assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_otp) != null));
        Dialog otp = ShadowDialog.getLatestDialog();
        TextView et = otp.findViewById(R.id.et_otp);
        String sent = StubServer.lastOtp("9819000077");
        // Picks whichever of "1111" and "2222" differs from the sent code, so the entry is always
        // wrong. For example, if "1111" was sent it types "2222"; otherwise it types "1111".
        et.setText(sent.equals("1111") ? "2222" : "1111");
        otp.findViewById(R.id.tv_submit).performClick();
        assertTrue("the service checks the OTP", Wait.until(() -> Device.message().equals("Invalid OTP")));
        // A rejected OTP must not leave a saved row for this customer's mobile.
        assertTrue(StubServer.data().table("speedtests").stream().noneMatch(r -> "9819000077".equals(r.get("CustomerMobileNo"))));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        form.findViewById(R.id.tv_submit).performClick();
        // Requires a dialog other than the rejected one, so the resubmit must open a fresh OTP
        // prompt rather than reuse the old one.
        assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog() != otp && ShadowDialog.getLatestDialog().findViewById(R.id.et_otp) != null));
        Dialog again = ShadowDialog.getLatestDialog();
        ((TextView) again.findViewById(R.id.et_otp)).setText(StubServer.lastOtp("9819000077"));
        again.findViewById(R.id.tv_submit).performClick();
        assertTrue(Wait.until(() -> Device.message().startsWith("Speed test of Jadhav Mobiles")));
        List<Map<String, String>> saved = StubServer.data().table("speedtests");
        // The new test is taken as the last row of the table.
        Map<String, String> row = saved.get(saved.size() - 1);
        assertEquals(Login.FOS, row.get("MobileNo"));
        assertEquals("18.25", row.get("DownloadSpeed"));
        // The saved row's RetailerImage value is the Url key of the uploaded photo in
        // field_photos, whose Data column is Base64.
        Map<String, String> photo = StubServer.data().row("field_photos", "Url", row.get("RetailerImage"));
        // Compares the first byte of the uploaded photo's decoded Data with 0xFF.
        assertEquals((byte) 0xFF, Base64.decode(photo.get("Data"), Base64.DEFAULT)[0]);

        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // Closing the success dialog opens the certificate, carrying the download speed 18.25 as
        // the "speed" extra.
        Intent toCertificate = shadowOf(form).getNextStartedActivity();
        assertEquals("18.25", toCertificate.getStringExtra("speed"));
        Send_screenshot certificate = Robolectric.buildActivity(Send_screenshot.class, toCertificate).setup().get();
        assertEquals("ANIL JADHAV", text(certificate, R.id.tv_name));
        // The certificate shows the speed 18.25 as "18", without its fraction.
        assertEquals("18", text(certificate, R.id.tv_speed));
        certificate.findViewById(R.id.iv_share).performClick();
        assertTrue(Wait.until(() -> shadowOf(certificate).peekNextStartedActivity() != null));
        // The started intent wraps the actual share intent in EXTRA_INTENT, and the MIME type is
        // read from that inner intent.
        Intent share = shadowOf(certificate).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        File pdf = new File(Environment.getExternalStorageDirectory(), "9819000077.pdf");
        // The shared file is named after the customer's mobile and must begin with the "%PDF"
        // header. The bytes are read as ISO-8859-1 so each byte maps to one character.
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").substring(0, 4));

        // Even a cancelled result with no data makes the list reload.
        shadowOf(list).receiveResult(toForm, Activity.RESULT_CANCELED, null);
        rows(list, R.id.lv_speedtest, 3);
    }

    @Test
    public void managersSeeTheirTeamsSpeedTestsAndSearchByCustomerMobile() {
        Login.as(Login.FOS2);
        // FOS2 sees only its own single row, while the TM sees all three of the team's rows.
        rows(Robolectric.buildActivity(Speed_test.class).setup().get(), R.id.lv_speedtest, 1);
        Login.as(Login.TM);
        Speed_test list = Robolectric.buildActivity(Speed_test.class).setup().get();
        ListView lv = rows(list, R.id.lv_speedtest, 3);
        type(list, R.id.et_search, "9819000022");
        // The search filters as the text is set, with no submit step.
        assertEquals(1, lv.getAdapter().getCount());
        // Clicks the first filtered row with a null view and id 0; only the position is relied on.
        lv.performItemClick(null, 0, 0);
        Intent toDetails = shadowOf(list).getNextStartedActivity();
        Speedtest_details details = Robolectric.buildActivity(Speedtest_details.class, toDetails).setup().get();
        assertTrue(Wait.until(() -> text(details, R.id.et_nname).equals("Salma Khan")));
        assertEquals("Khan Communication", text(details, R.id.et_shopname));
        // The section under this id is collapsed to zero height for this record.
        assertEquals(0, details.findViewById(R.id.ll_jio).getLayoutParams().height);
        details.findViewById(R.id.tv_sharecertificate).performClick();
        assertTrue(Wait.until(() -> shadowOf(details).peekNextStartedActivity() != null));
        Intent toCertificate = shadowOf(details).getNextStartedActivity();
        assertEquals(Send_screenshot.class.getName(), toCertificate.getComponent().getClassName());
        // Across both tests the "speed" extra is the larger of the two speeds. Here it is upload
        // 11.2 over download 9.8; earlier it was download 18.25 over upload 7.5.
        assertEquals("11.2", toCertificate.getStringExtra("speed"));

        // Shared before the map callback arrives: the speeds it compares are on screen already.
        Speedtest_details early = Robolectric.buildActivity(Speedtest_details.class, toDetails).create().start().resume().get();
        assertEquals("11.2", text(early, R.id.et_uploadspeed));
        assertEquals("9.8", text(early, R.id.et_downloadspeed));
        early.findViewById(R.id.tv_sharecertificate).performClick();
        assertTrue(Wait.until(() -> shadowOf(early).peekNextStartedActivity() != null));
        assertEquals("11.2", shadowOf(early).getNextStartedActivity().getStringExtra("speed"));
    }
}
