/*
 * Tests the attendance summary grids and the FOS lists they open under Robolectric against
 * StubServer. pendingFos and HomeTest.lateAndFar seed users and check-ins. The tests then read the
 * counts from tile views built straight from the grid adapters. fosList opens Messages_list with
 * the same "heading" extra a tile sends, so each list can be tested without tapping its tile. The
 * cases cover today's counts, the number of tiles, activating a pending FOS found by search, and
 * the absent and removed lists.
 */
package welberia.joshhighsir.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;
import welberia.joshhighsir.Login;
import welberia.joshhighsir.R;
import welberia.joshhighsir.Wait;
import welberia.joshhighsir.activities.common.Attendance_summary;
import welberia.joshhighsir.activities.common.Messages_list;
import welberia.joshhighsir.activities.distributor.Tab_attendance_summary;
import welberia.joshhighsir.activities.tm.Single_fos_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welberia.joshhighsir.Login.*;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /** A FOS of the seeded distributor awaiting activation. */
    static void pendingFos(String mobile, String name) {
        // Inserts a user under the seeded distributor with UserApprovedStatus "0", which the
        // Pending list shows and the Absent list leaves out.
        Map<String, String> u = new HashMap<>();
        u.put("MobileNo", mobile);
        u.put("ParentNo", DISTRIBUTOR);
        u.put("utype", "B");
        u.put("RetailerName", name);
        u.put("imagepath", "");
        u.put("UserApprovedStatus", "0");
        StubServer.data().insert("users", u);
    }

    static String tile(ListAdapter a, int i, int id) {
        // Builds the item view for position i with no recycled view and no parent, then reads one
        // label from it.
        return ((TextView) a.getView(i, null, null).findViewById(id)).getText().toString();
    }

    static ListView fosList(String tile) {
        // The heading must match the exact string a tile sends, including any leading spaces in
        // the tile name, such as "  Pending".
        Intent i = new Intent().putExtra("heading", "FOS:<small><font color=#00afc2>" + tile + "</small>");
        final Activity list = Robolectric.buildActivity(Messages_list.class, i).setup().get();
        final ListView lv = list.findViewById(R.id.lv_messages);
        // The result of the wait is not asserted. The list is returned either once an adapter is
        // set or once the error text appears, and callers check whichever one they expect.
        Wait.until(() -> lv.getAdapter() != null || !((TextView) list.findViewById(R.id.tv_error)).getText().toString().isEmpty());
        return lv;
    }

    @Test
    public void attendanceTabCountsTodayAndItsTileOpensTheList() {
        Login.as(TM);
        HomeTest.lateAndFar(FOS);
        final Activity tab = Robolectric.buildActivity(Tab_attendance_summary.class).setup().get();
        final GridView grid = tab.findViewById(R.id.gv_summary);
        assertTrue(Wait.until(() -> grid.getAdapter() != null));
        String counts = "";
        // Reads the first six tiles' counts into one space-separated string, which ends with a
        // trailing space.
        for (int i = 0; i < 6; i++) counts += tile(grid.getAdapter(), i, R.id.tv_count) + " ";
        assertEquals("1 1 1 0 1 1 ", counts);
        grid.performItemClick(null, 0, 0);
        // The first tile opens the Present list, and the tile name is sent with two leading
        // spaces.
        assertEquals("FOS:<small><font color=#00afc2>  Present</small>",
                shadowOf(tab).getNextStartedActivity().getStringExtra("heading"));

        final GridView team = tab.findViewById(R.id.gv_bakery);
        assertTrue(Wait.until(() -> team.getAdapter() != null));
        // The team grid's first entry is the distributor's name.
        assertEquals("Dinesh Patil", tile(team.getAdapter(), 0, R.id.tv_bakery));
    }

    @Test
    public void attendanceSummaryShowsFourteenTiles() {
        Login.as(RM);
        pendingFos("9000000041", "Kiran More");
        final Activity screen = Robolectric.buildActivity(Attendance_summary.class).setup().get();
        final GridView grid = screen.findViewById(R.id.gv_summary);
        assertTrue(Wait.until(() -> grid.getAdapter() != null));
        // The attendance summary has 14 tiles in total, and the pending FOS seeded above feeds
        // into the first four counts checked here.
        assertEquals(14, grid.getAdapter().getCount());
        assertEquals("3 2 1 0", tile(grid.getAdapter(), 0, R.id.tv_count) + " " + tile(grid.getAdapter(), 1, R.id.tv_count)
                + " " + tile(grid.getAdapter(), 2, R.id.tv_count) + " " + tile(grid.getAdapter(), 3, R.id.tv_count));
    }

    @Test
    public void theTmActivatesAPendingFosFoundBySearchAndTheListReloads() {
        Login.as(TM);
        pendingFos("9000000041", "Kiran More");
        pendingFos("9000000042", "Pooja Sawant");
        final ListView lv = fosList("  Pending");
        assertEquals(2, lv.getAdapter().getCount());
        EditText search = ((Activity) lv.getContext()).findViewById(R.id.et_search);
        // "0042" is contained only in Pooja Sawant's mobile, so one row remains.
        search.setText("0042");
        assertEquals(1, lv.getAdapter().getCount());
        lv.performItemClick(null, 0, 0);
        // Confirming the dialog activates the clicked user.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // All three parts must hold together: the user is approved on the server, and the reloaded
        // Pending list keeps only Kiran More.
        assertTrue(Wait.until(() -> "1".equals(StubServer.data().user("9000000042").get("UserApprovedStatus"))
                && lv.getAdapter().getCount() == 1 && "Kiran More".equals(tile(lv.getAdapter(), 0, R.id.tv_name))));
    }

    @Test
    public void absentListsActiveFosWithoutCheckInAndOpensOne() {
        Login.as(DISTRIBUTOR);
        HomeTest.lateAndFar(FOS);
        pendingFos("9000000041", "Kiran More");
        ListView lv = fosList("Absent");
        // FOS has checked in and Kiran More is still pending, so only FOS2 counts as absent.
        assertEquals(1, lv.getAdapter().getCount());
        lv.performItemClick(null, 0, 0);
        Intent next = shadowOf((Activity) lv.getContext()).getNextStartedActivity();
        assertEquals(Single_fos_details.class.getName(), next.getComponent().getClassName());
        // The absent row opens the FOS details screen with that FOS's number as the "mobile"
        // extra.
        assertEquals(FOS2, next.getStringExtra("mobile"));

        lv = fosList("  Removed");
        // An empty Removed list shows this error text.
        assertEquals("No Fos available", ((TextView) ((Activity) lv.getContext()).findViewById(R.id.tv_error)).getText().toString());
    }
}
