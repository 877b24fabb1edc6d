/*
 * Tests the vartalaap (meeting) screens end to end under Robolectric against StubServer, reusing
 * the helpers from SpeedTestTest. A distributor opens the history, and the form fills in the TSM
 * and ASM names from the server. The form refuses to submit with one photo, saves with two, closes
 * itself, and the history reloads with the new participant total. A TM sees the team's meetings,
 * filters them by subject and opens one in the details screen.
 */
package welberia.joshhighsir.field;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;
import welberia.joshhighsir.Login;
import welberia.joshhighsir.R;
import welberia.joshhighsir.Wait;
import welberia.joshhighsir.activities.common.VArtalaap_details;
import welberia.joshhighsir.activities.common.Vartalaap;
import welberia.joshhighsir.activities.common.Vartalaap_history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welberia.joshhighsir.field.SpeedTestTest.rows;
import static welberia.joshhighsir.field.SpeedTestTest.text;
import static welberia.joshhighsir.field.SpeedTestTest.type;

@RunWith(RobolectricTestRunner.class)
public class VartalaapTest {

    /** Taps a photo button and picks this option of its "Select Option" list. */
    private static void photo(Vartalaap form, int button, int option) {
        form.findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        // Option 0 answers with a camera capture and any other option with a gallery pick.
        if (option == 0) Device.camera(form);
        else Device.gallery(form);
    }

    @Test
    public void aDistributorRecordsAMeetingAndTheHistoryReloads() {
        Login.as(Login.DISTRIBUTOR);
        Device.at(19.1136, 72.8697);
        Vartalaap_history history = Robolectric.buildActivity(Vartalaap_history.class).setup().get();
        rows(history, R.id.lv_speedtest, 1);
        history.findViewById(R.id.fb_add).performClick();
        Intent toForm = shadowOf(history).getNextStartedActivity();
        Vartalaap form = Robolectric.buildActivity(Vartalaap.class, toForm).setup().get();
        // The TSM and ASM names arrive from the server after the form opens, so the test waits for
        // them before typing.
        assertTrue(Wait.until(() -> text(form, R.id.tv_tsm).equals("Tushar Deshpande")));
        assertEquals("Rekha Menon", text(form, R.id.tv_asm));
        form.findViewById(R.id.tv_date).performClick();
        // Confirms the picker without changing it, which sets today's date, as the saved
        // VaartalaapDate shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.date_time_set).performClick();
        type(form, R.id.et_location, "Andheri East office");
        type(form, R.id.et_subjectagenda, "Festive offers");
        type(form, R.id.et_expanse, "1200");
        type(form, R.id.et_topicscovered, "Offers, stock");
        ((CheckBox) form.findViewById(R.id.cb_dse)).setChecked(true);
        type(form, R.id.et_dsecount, "5");
        ((CheckBox) form.findViewById(R.id.cb_retailer)).setChecked(true);
        type(form, R.id.et_retailercount, "12");
        photo(form, R.id.btn_image1, 0);
        form.findViewById(R.id.tv_submit).performClick();
        // With one photo only, submission is refused with this toast.
        assertEquals("Please add two images of vartalaap", ShadowToast.getTextOfLatestToast());
        photo(form, R.id.btn_image2, 1);

        form.findViewById(R.id.tv_submit).performClick();
        assertTrue(Wait.until(() -> Device.message().equals("Vartalaap Festive offers saved successfully")));
        List<Map<String, String>> saved = StubServer.data().table("vartalaap");
        Map<String, String> row = saved.get(saved.size() - 1);
        assertEquals(LocalDate.now().toString(), row.get("VaartalaapDate"));
        assertEquals("Dinesh Patil", row.get("DistributorName"));
        // The saved row carries the distributor's name and TM number alongside what was typed.
        assertEquals("9000000003", row.get("TMNo"));
        // This count was never entered because its checkbox stays unchecked, so it is saved as an
        // empty string.
        assertEquals("", row.get("TsxCount"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(form.isFinishing());
        // Closing the success dialog finishes the form without starting any other screen.
        assertNull(shadowOf(form).getNextStartedActivity());
        shadowOf(history).receiveResult(toForm, Activity.RESULT_CANCELED, null);
        ListView lv = rows(history, R.id.lv_speedtest, 2);
        // Renders the first row directly from the adapter. It shows 17, which matches the 5 DSEs
        // plus 12 retailers just entered, so the new meeting is listed first.
        assertEquals("Participants: 17", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_participants)).getText().toString());
    }

    @Test
    public void aTmSeesTheTeamsMeetingsAndSearchesThemBySubject() {
        Login.as(Login.TM);
        Vartalaap_history history = Robolectric.buildActivity(Vartalaap_history.class).setup().get();
        ListView lv = rows(history, R.id.lv_speedtest, 2);
        // "LAUNCH" matches the subject "Data pack launch", so the subject search ignores case.
        type(history, R.id.et_search, "LAUNCH");
        assertEquals(1, lv.getAdapter().getCount());
        lv.performItemClick(null, 0, 0);
        VArtalaap_details details = Robolectric.buildActivity(VArtalaap_details.class, shadowOf(history).getNextStartedActivity()).setup().get();
        assertTrue(Wait.until(() -> text(details, R.id.et_nname).equals("Data pack launch")));
        assertEquals("6", text(details, R.id.et_dsecount));
        assertEquals("Andheri East office", text(details, R.id.et_location));
    }
}
