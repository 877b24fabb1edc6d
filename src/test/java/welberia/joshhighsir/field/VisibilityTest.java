/*
 * Tests the visibility screens end to end under Robolectric against StubServer, reusing the
 * helpers from SpeedTestTest. A FOS at latitude 0 adds a record. Submission is refused until the
 * signage photo is added, the customer's OTP confirms the save, and the list reloads with one more
 * row. A distributor sees the team's records and opens a stored photo link from the details
 * screen.
 */
package welberia.joshhighsir.field;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;
import welberia.joshhighsir.Login;
import welberia.joshhighsir.R;
import welberia.joshhighsir.Wait;
import welberia.joshhighsir.activities.fos.Add_visibility;
import welberia.joshhighsir.activities.fos.Visibility;
import welberia.joshhighsir.activities.fos.Visibility_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welberia.joshhighsir.field.SpeedTestTest.rows;
import static welberia.joshhighsir.field.SpeedTestTest.text;
import static welberia.joshhighsir.field.SpeedTestTest.type;

@RunWith(RobolectricTestRunner.class)
public class VisibilityTest {

    @Test
    public void fosRecordsVisibilityOnTheEquatorAndTheListReloads() {
        Login.as(Login.FOS);
        Device.at(0, 72.8697); // a fix with latitude 0 is still a fix
        Visibility list = Robolectric.buildActivity(Visibility.class).setup().get();
        // The seeded data gives this FOS one visibility record, so the list shows two after the
        // save.
        rows(list, R.id.lv_visibility, 1);
        list.findViewById(R.id.fb_add).performClick();
        Intent toForm = shadowOf(list).getNextStartedActivity();
        Add_visibility form = Robolectric.buildActivity(Add_visibility.class, toForm).setup().get();
        type(form, R.id.et_shopname, "Jadhav Mobiles");
        type(form, R.id.et_nname, "Anil Jadhav");
        type(form, R.id.et_mobile, "9819000077");
        form.findViewById(R.id.btn_pos).performClick();
        Device.camera(form);
        form.findViewById(R.id.tv_submit).performClick();
        // With only the POS photo taken, submission is refused for lack of the signage photo.
        assertEquals("Add sign age image", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.btn_signage).performClick();
        Device.camera(form);
        assertEquals("Image added", text(form, R.id.btn_signage));

        form.findViewById(R.id.tv_submit).performClick();
        assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_otp) != null));
        Dialog otp = ShadowDialog.getLatestDialog();
        ((TextView) otp.findViewById(R.id.et_otp)).setText(StubServer.lastOtp("9819000077"));
        otp.findViewById(R.id.tv_submit).performClick();
        assertTrue(Wait.until(() -> Device.message().equals("Visibility of Jadhav Mobiles saved successfully")));
        List<Map<String, String>> saved = StubServer.data().table("visibility");
        Map<String, String> row = saved.get(saved.size() - 1);
        // Latitude 0 is stored as "0.0" rather than being treated as no location.
        assertEquals("0.0", row.get("Latitude"));
        assertEquals("Anil Jadhav", row.get("OwnerName"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(form.isFinishing());
        // The form closes without starting another screen, and the list refreshes only once it
        // receives the result.
        assertNull(shadowOf(form).getNextStartedActivity());
        shadowOf(list).receiveResult(toForm, Activity.RESULT_CANCELED, null);
        rows(list, R.id.lv_visibility, 2);
    }

    @Test
    public void aDistributorSeesTheTeamsVisibilityAndItsPhotos() {
        Login.as(Login.DISTRIBUTOR);
        Visibility list = Robolectric.buildActivity(Visibility.class).setup().get();
        // The distributor sees both of the team's records: the seeded one and the one belonging to
        // FOS2.
        ListView lv = rows(list, R.id.lv_visibility, 2);
        lv.performItemClick(null, 0, 0);
        Visibility_details details = Robolectric.buildActivity(Visibility_details.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // In this screen the field with this id holds the shop name.
        assertTrue(Wait.until(() -> text(details, R.id.et_uploadspeed).equals("More Telecom")));
        assertEquals("Vijay More", text(details, R.id.et_nname));
        details.findViewById(R.id.iv_pos).performClick();
        // Tapping the POS image opens a screen with the stored photo URL as the "imglink" extra.
        assertEquals("http://images.example/field/seed-p2.jpg", shadowOf(details).getNextStartedActivity().getStringExtra("imglink"));
    }
}
