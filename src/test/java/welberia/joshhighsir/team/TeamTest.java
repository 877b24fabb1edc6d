/*
 * End-to-end Robolectric tests of team browsing, activation, adding members and attendance for the
 * ZM, RM, TM and distributor logins, all against StubServer data. Static helpers carry every test:
 * follow checks and launches the next screen from the queued intent, and row, tile and team render
 * an adapter row as " | "-joined text. tap, confirm, result and submit drive clicks and dialogs,
 * while waitLoaded and map wait for asynchronous work. deviceAt fakes the GPS fix, checkedIn seeds
 * today's attendance rows, and dinesh opens the TM's first distributor. Each test chains these
 * through the screens and checks the texts shown, the next activity and the server records.
 */
package welberia.joshhighsir.team;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer;
import welberia.joshhighsir.Login;
import welberia.joshhighsir.R;
import welberia.joshhighsir.Wait;
import welberia.joshhighsir.activities.common.Distributor_profile;
import welberia.joshhighsir.activities.common.MapsActivity;
import welberia.joshhighsir.activities.distributor.Home_distributor;
import welberia.joshhighsir.activities.rm.Home_rm;
import welberia.joshhighsir.activities.rm.My_team_rm;
import welberia.joshhighsir.activities.tm.Add_distributor;
import welberia.joshhighsir.activities.tm.Add_distributor_timing;
import welberia.joshhighsir.activities.tm.Add_fos;
import welberia.joshhighsir.activities.tm.Distributor_list;
import welberia.joshhighsir.activities.tm.Distributor_withfos;
import welberia.joshhighsir.activities.tm.Home_tm;
import welberia.joshhighsir.activities.tm.View_attendance;
import welberia.joshhighsir.activities.zm.Home_zm;
import welberia.joshhighsir.activities.zm.My_team_zm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welberia.joshhighsir.Login.DISTRIBUTOR;
import static welberia.joshhighsir.Login.FOS;
import static welberia.joshhighsir.Login.FOS2;
import static welberia.joshhighsir.Login.RM;
import static welberia.joshhighsir.Login.TM;
import static welberia.joshhighsir.Login.ZM;

@RunWith(RobolectricTestRunner.class)
public class TeamTest {
    /**
     * Mobile of the seeded distributor that is not activated yet; it shows "FOS:  0" and tapping
     * it asks for activation instead of opening the team.
     */
    private static final String PENDING = "9000000101";

    /** Starts the screen the activity asked for, after checking which one it is. */
    static <T extends Activity> T follow(Activity from, Class<T> next) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // followed once; if nothing was started, i is null and the next line throws instead of
        // failing the assertion.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), i.getComponent().getClassName());
        // Building from the captured intent hands its extras, such as mobile, to the next screen
        // just as the app would.
        return Robolectric.buildActivity(next, i).setup().get();
    }

    /** The texts of a list row, joined with " | ", once the list (re)loaded. */
    static String row(Activity a, int listId, int i, int... ids) {
        AbsListView list = a.findViewById(listId);
        Wait.until(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        // A null convertView makes the adapter build a new row from its current data, so cells are
        // read even when the row was never laid out on screen.
        View v = list.getAdapter().getView(i, null, list);
        StringBuilder s = new StringBuilder();
        // The separator is skipped while nothing has been appended, so if the first cell is empty
        // the second follows with no " | "; cells "Total", "2", "2" give "Total | 2 | 2".
        for (int id : ids) s.append(s.length() == 0 ? "" : " | ").append(((TextView) v.findViewById(id)).getText());
        // Multi-line cells are flattened to one line so expected strings can be written on one
        // line.
        return s.toString().replace("\n", " ");
    }

    /** The top edge of a view on screen. */
    public static int top(Activity a, int id) {
        int[] xy = new int[2];
        a.findViewById(id).getLocationOnScreen(xy);
        // xy[1] is the y coordinate; tests compare these values only against each other to check
        // layout order.
        return xy[1];
    }

    static String tile(Activity a, int i) {
        // For FOS tiles the count cell is empty, so the text ends with a trailing " | ", as the
        // FOS assertions expect.
        return row(a, R.id.gv_bakery, i, R.id.tv_bakery, R.id.tv_mobile, R.id.tv_foscount);
    }

    static String team(Activity a, int i) {
        return row(a, R.id.lv_tm, i, R.id.t1, R.id.t2, R.id.t3);
    }

    static void tap(Activity a, int listId, int i) {
        AbsListView list = a.findViewById(listId);
        // Passes a null view with position and id both i, so a click handler must work from the
        // position alone.
        list.performItemClick(null, i, i);
    }

    /** Answers YES to the confirmation the screen asks and returns its text. */
    static String confirm() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read before the click, since the positive button dismisses the dialog.
        String text = shadowOf(d).getMessage().toString();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the YES handler posted, such as starting a screen or sending a request,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    /** Waits for the next result dialog (after the one given) and returns its message. */
    static String result(Dialog before) {
        // Comparing with the dialog seen before the action keeps an older result dialog from being
        // taken for the new one; requiring tv_message skips dialogs that are not result dialogs.
        Wait.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString();
    }

    static String submit(Activity a, int id) {
        // Captured before the click, so result() waits for a dialog that appears after this
        // submit.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(id).performClick();
        return result(before);
    }

    static void waitLoaded(Activity a, int progressId) {
        // Waits until the progress view is GONE or INVISIBLE, which callers take as the end of a
        // server round trip before reading the list again.
        Wait.until(() -> a.findViewById(progressId).getVisibility() != View.VISIBLE);
    }

    static GoogleMap map(Activity a) {
        // A one-element array lets the getMapAsync callback lambda hand the map back, since a
        // lambda cannot assign a local.
        GoogleMap[] m = new GoogleMap[1];
        ((SupportMapFragment) ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(g -> m[0] = g);
        Wait.until(() -> m[0] != null);
        return m[0];
    }

    static void deviceAt(double lat, double lng) {
        Context app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted so a screen that checks either one before reading
        // the fix is not refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Any screen that asks the GPS provider for its last known location gets (lat, lng);
        // 19.12, 72.85 later come back as a saved office location.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    static void checkedIn(String mobile, String time, String lat, String lng, String out) {
        Map<String, String> a = new LinkedHashMap<>();
        a.put("MobileNo", mobile);
        // Today's date, so the seeded row counts as today's attendance.
        a.put("Attendance_Date", LocalDate.now().toString());
        a.put("Attendance_Time", time);
        // Any non-null out marks a check-out at a fixed 18:30, whatever the string holds.
        a.put("AttendanceOut_Time", out == null ? "" : "18:30");
        a.put("Latitude", lat);
        a.put("Longitude", lng);
        // out is "lat,lng": "19.1136,72.8697" gives LatitudeOut 19.1136 and LongitudeOut 72.8697;
        // a string with no comma throws ArrayIndexOutOfBoundsException on the next line.
        a.put("LatitudeOut", out == null ? "" : out.split(",")[0]);
        a.put("LongitudeOut", out == null ? "" : out.split(",")[1]);
        StubServer.data().insert("attendance", a);
    }

    /** Distributor_withfos for the seeded distributor, as the TM's list opens it. */
    static Distributor_withfos dinesh() {
        // An empty tmmno lists the logged-in user's own distributors; the assertion below checks
        // that the seeded one is at index 0.
        Activity list = Robolectric.buildActivity(Distributor_list.class,
                new Intent().putExtra("heading", "Distributors").putExtra("tmmno", "")).setup().get();
        // The pipe is escaped because split takes a regular expression.
        assertEquals("Dinesh Patil", tile(list, 0).split(" \\| ")[0]);
        tap(list, R.id.gv_bakery, 0);
        return follow(list, Distributor_withfos.class);
    }

    @Test
    public void zmBrowsesFromRmsToADistributorsFos() {
        Login.as(ZM);
        Activity home = Robolectric.buildActivity(Home_zm.class).setup().get();
        home.findViewById(R.id.ll_myteam).performClick();
        Activity rms = follow(home, My_team_zm.class);
        // ZM level: one RM row, then a summary row whose counts match it.
        assertEquals("Rekha Menon (" + RM + ") | 2 | 2", team(rms, 0));
        assertEquals("Total | 2 | 2", team(rms, 1));
        tap(rms, R.id.lv_tm, 1);
        // The summary row starts no screen when tapped, unlike the member rows.
        assertNull(shadowOf(rms).getNextStartedActivity());

        tap(rms, R.id.lv_tm, 0);
        Activity tms = follow(rms, My_team_rm.class);
        assertEquals("Tushar Deshpande (" + TM + ") | 2 | 2", team(tms, 0));
        tap(tms, R.id.lv_tm, 0);
        Activity dists = follow(tms, Distributor_list.class);
        assertEquals("Dinesh Patil | Mobile:  " + DISTRIBUTOR + " | FOS:  2", tile(dists, 0));
        assertEquals("Meera Traders | Mobile:  " + PENDING + " | FOS:  0", tile(dists, 1));
        ((EditText) dists.findViewById(R.id.et_search)).setText("meera");
        assertEquals(1, ((AbsListView) dists.findViewById(R.id.gv_bakery)).getAdapter().getCount());
        ((EditText) dists.findViewById(R.id.et_search)).setText("");

        tap(dists, R.id.gv_bakery, 0);
        Activity fos = follow(dists, Distributor_withfos.class);
        // FOS rows read only name and mobile, so row() joins two cells here.
        assertEquals("Farhan Shaikh | " + FOS, row(fos, R.id.lv_fos, 0, R.id.tv_name, R.id.tv_mobile));
        assertEquals("Sneha Jadhav | " + FOS2, row(fos, R.id.lv_fos, 1, R.id.tv_name, R.id.tv_mobile));
    }

    @Test
    public void rmAndDistributorBrowseTheirTeams() {
        Login.as(RM);
        Activity home = Robolectric.buildActivity(Home_rm.class).setup().get();
        home.findViewById(R.id.ll_myteam).performClick();
        Activity tms = follow(home, My_team_rm.class);
        assertEquals("Total | 2 | 2", team(tms, 1));
        tap(tms, R.id.lv_tm, 0);
        Activity dists = follow(tms, Distributor_list.class);
        assertEquals("Dinesh Patil | Mobile:  " + DISTRIBUTOR + " | FOS:  2", tile(dists, 0));
        // tv_b2 switches the grid from distributors to FOS tiles, whose count cell is empty.
        dists.findViewById(R.id.tv_b2).performClick();
        assertEquals("Sneha Jadhav | Mobile:  " + FOS2 + " | ", tile(dists, 1));

        Login.as(DISTRIBUTOR);
        home = Robolectric.buildActivity(Home_distributor.class).setup().get();
        home.findViewById(R.id.ll_myteam).performClick();
        // A distributor's "My team" opens the same list screen, filled with its FOS.
        Activity fos = follow(home, Distributor_list.class);
        assertEquals("Farhan Shaikh | Mobile:  " + FOS + " | ", tile(fos, 0));
        assertEquals(2, ((AbsListView) fos.findViewById(R.id.gv_bakery)).getAdapter().getCount());
    }

    @Test
    public void aTeamOutsideYoursOrAnExpiredSessionIsRefused() {
        Login.as(TM);
        // The RM's number is not under this TM, so the screen should show the server's refusal
        // instead of a FOS list.
        Activity other = Robolectric.buildActivity(Distributor_withfos.class, new Intent().putExtra("name", "x")
                .putExtra("mobile", RM).putExtra("workinghour", "9:00")).setup().get();
        waitLoaded(other, R.id.pb_fos);
        assertEquals("Mobile number " + RM + " is not in your team", ((TextView) other.findViewById(R.id.tv_error)).getText());

        // Emptying the stub server's sessions makes the next request fail as an expired login.
        StubServer.data().sessions.clear();
        Activity list = Robolectric.buildActivity(Distributor_list.class,
                new Intent().putExtra("heading", "Distributors").putExtra("tmmno", "")).setup().get();
        waitLoaded(list, R.id.pb_bakery);
        assertEquals("Session expired, please login again", ((TextView) list.findViewById(R.id.tv_error)).getText());
    }

    @Test
    public void tmActivatesAPendingDistributorThroughItsOfficeAndDeactivatesAndReactivatesAFos() {
        Login.as(TM);
        Activity home = Robolectric.buildActivity(Home_tm.class).setup().get();
        home.findViewById(R.id.ll_myteam).performClick();
        Activity list = follow(home, Distributor_list.class);
        assertEquals("Meera Traders | Mobile:  " + PENDING + " | FOS:  0", tile(list, 1));
        // Tapping the pending distributor asks for activation; YES starts Add_distributor_timing
        // carrying that distributor's mobile.
        tap(list, R.id.gv_bakery, 1);
        assertEquals("This distributor is not activated yet. Do you want to activate now ?", confirm());
        Intent timing = shadowOf(list).getNextStartedActivity();
        assertEquals(Add_distributor_timing.class.getName(), timing.getComponent().getClassName());
        assertEquals(PENDING, timing.getStringExtra("mobile"));

        list.findViewById(R.id.tv_b2).performClick();
        assertEquals("Farhan Shaikh | Mobile:  " + FOS + " | ", tile(list, 0));
        AbsListView grid = list.findViewById(R.id.gv_bakery);
        Dialog before = ShadowDialog.getLatestDialog();
        // The long-click listener is called directly with a null view, so it must act on position
        // 0 alone.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertEquals("Do you want to deactivate this FOS now ?", confirm());
        // Waits for the server's answer before reading the stored status.
        result(before);
        // UserApprovedStatus reads "2" after deactivation and "1" after activation, and a new user
        // starts at "0" in the later tests.
        assertEquals("2", StubServer.data().user(FOS).get("UserApprovedStatus"));

        // The grid reloads after the change; waiting first makes the next tap see the deactivated
        // FOS.
        waitLoaded(list, R.id.pb_bakery);
        tap(list, R.id.gv_bakery, 0);
        before = ShadowDialog.getLatestDialog();
        assertEquals("This FOS is deactivated . Do you want to activate now ?", confirm());
        // Activating a FOS keeps the user on the list, unlike activating a distributor, which
        // opens the timing screen.
        assertNull(shadowOf(list).getNextStartedActivity());
        result(before);
        assertEquals("1", StubServer.data().user(FOS).get("UserApprovedStatus"));
    }

    @Test
    public void tmAddsADistributorAndSetsItsOffice() {
        Login.as(TM);
        deviceAt(19.12, 72.85);
        Add_distributor add = Robolectric.buildActivity(Add_distributor.class).setup().get();
        ((EditText) add.findViewById(R.id.et_name)).setText("Kiran Agencies");
        ((EditText) add.findViewById(R.id.et_mobile)).setText(FOS);
        // A mobile that already has an account is refused by the server before anything is stored.
        assertEquals("Mobile number " + FOS + " is already registered", submit(add, R.id.tv_submit));
        ((EditText) add.findViewById(R.id.et_mobile)).setText("9000000102");
        assertEquals("Distributor Kiran Agencies added. Set the office timing and location to activate.", submit(add, R.id.tv_submit));
        // A new distributor is stored as pending ("0") until its office timing is saved.
        assertEquals("0", StubServer.data().user("9000000102").get("UserApprovedStatus"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // After OK, Add_distributor starts the timing screen for a result, which is fed back at
        // the end of the test.
        Intent toTiming = shadowOf(add).getNextStartedActivityForResult().intent;

        Add_distributor_timing timing = Robolectric.buildActivity(Add_distributor_timing.class, toTiming).setup().get();
        // Waits for the map before using the form.
        map(timing);
        ((TextView) timing.findViewById(R.id.tv_opentime)).setText("18 : 00");
        ((TextView) timing.findViewById(R.id.tv_closetime)).setText("09 : 30");
        ((EditText) timing.findViewById(R.id.tv_lateallow)).setText("10");
        ((EditText) timing.findViewById(R.id.tv_maxdistallow)).setText("150");
        ((Spinner) timing.findViewById(R.id.sp_weeklyoff)).setSelection(1);
        timing.findViewById(R.id.tv_submit).performClick();
        // Opening at 18:00 and closing at 09:30 is refused by a toast on the device; no result
        // dialog appears.
        assertEquals("Open time always before close time", ShadowToast.getTextOfLatestToast());

        ((TextView) timing.findViewById(R.id.tv_opentime)).setText("09 : 30");
        ((TextView) timing.findViewById(R.id.tv_closetime)).setText("18 : 00");
        assertEquals("Office timing and location saved; Kiran Agencies is now active", submit(timing, R.id.tv_submit));
        Map<String, String> u = StubServer.data().user("9000000102");
        // Weekly-off index 1 is stored as "Monday", and the office location is the fake GPS fix
        // from deviceAt.
        assertEquals("1 09:30 18:00 Monday 10 150 19.12 72.85", String.join(" ", u.get("UserApprovedStatus"), u.get("OfficeOpenTime"),
                u.get("OfficeCloseTime"), u.get("OfficeWeeklyOff"), u.get("LateTime"), u.get("MaxDistance"), u.get("Latitude"), u.get("Longitude")));

        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // Hands the timing screen's result back to Add_distributor, as a finished activity would.
        shadowOf(add).receiveResult(toTiming, Activity.RESULT_OK, shadowOf(timing).getResultIntent());
        assertEquals("09 : 30 | 18 : 00 | Monday", ((TextView) add.findViewById(R.id.tv_opentime)).getText() + " | "
                + ((TextView) add.findViewById(R.id.tv_closetime)).getText() + " | " + ((TextView) add.findViewById(R.id.tv_address)).getText());
    }

    @Test
    public void tmAddsAFosToADistributorActivatesAndRenamesIt() {
        Login.as(TM);
        deviceAt(19.12, 72.85);
        Distributor_withfos withfos = dinesh();
        withfos.findViewById(R.id.fb_addfos).performClick();
        Add_fos add = follow(withfos, Add_fos.class);
        // office hours back from the timing screen: a noon opening is 6 working hours to 18:00
        for (Activity a : new Activity[] {withfos, add}) {
            a.findViewById(R.id.iv_edit).performClick();
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("time", "12 : 00/18 : 00/Monday"));
            assertEquals("6:0 Hrs.", ((TextView) a.findViewById(R.id.tv_workinghour)).getText().toString());
        }
        ((EditText) add.findViewById(R.id.et_name)).setText("Ravi Kale");
        ((EditText) add.findViewById(R.id.et_mobile)).setText(FOS2);
        assertEquals("Mobile number " + FOS2 + " is already registered", submit(add, R.id.tv_submit));
        ((EditText) add.findViewById(R.id.et_mobile)).setText("9000000103");
        assertEquals("FOS Ravi Kale added. Activate the FOS from the list.", submit(add, R.id.tv_submit));
        // The new FOS is stored under the distributor as parent, pending ("0").
        assertEquals(DISTRIBUTOR + " 0", StubServer.data().user("9000000103").get("ParentNo") + " "
                + StubServer.data().user("9000000103").get("UserApprovedStatus"));

        // Reopened so the list includes the new FOS, third after the two seeded ones.
        withfos = dinesh();
        assertEquals("Ravi Kale | 9000000103", row(withfos, R.id.lv_fos, 2, R.id.tv_name, R.id.tv_mobile));
        tap(withfos, R.id.lv_fos, 2);
        Dialog before = ShadowDialog.getLatestDialog();
        assertEquals("This FOS is not activated yet. Do you want to activate now ?", confirm());
        result(before);
        assertEquals("1", StubServer.data().user("9000000103").get("UserApprovedStatus"));

        waitLoaded(withfos, R.id.pb_fos);
        AbsListView list = withfos.findViewById(R.id.lv_fos);
        // Each row carries its own edit icon; clicking the one in row 2 opens the rename dialog.
        list.getAdapter().getView(2, null, list).findViewById(R.id.iv_edit).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_changename)).setText("");
        rename.findViewById(R.id.tv_submit).performClick();
        // An empty name is caught in the dialog, which stays open, so no request is sent.
        assertEquals("Fill Name", ((EditText) rename.findViewById(R.id.et_changename)).getError().toString());
        ((EditText) rename.findViewById(R.id.et_changename)).setText("Ravi K. Kale");
        rename.findViewById(R.id.tv_submit).performClick();
        // The rename dialog itself serves as the "before" dialog, so result() waits for the one
        // that replaces it.
        assertEquals("Name changed to Ravi K. Kale", result(rename));
        waitLoaded(withfos, R.id.pb_fos);
        assertEquals("Ravi K. Kale", row(withfos, R.id.lv_fos, 2, R.id.tv_name));
    }

    @Test
    public void attendanceByTeamForTmRmAndDistributor() {
        Login.as(TM);
        // One check-in without a check-out for a FOS under the first distributor.
        checkedIn(FOS, "09:20", "19.1137", "72.8698", null);
        Activity va = Robolectric.buildActivity(View_attendance.class).setup().get();
        int[] cols = {R.id.tv_date, R.id.tv_ci, R.id.tv_co, R.id.tv_wh};
        // The first distributor has two FOS; the other has none, so its row is all zeros; the last
        // row is the summary.
        assertEquals("Dinesh Patil | 2 | 1 | 1", row(va, R.id.lv_dist, 0, cols));
        assertEquals("Meera Traders | 0 | 0 | 0", row(va, R.id.lv_dist, 1, cols));
        assertEquals("Total | 2 | 1 | 1", row(va, R.id.lv_dist, 2, cols));
        // the layout's own headings for a TM, in one row above the list
        assertEquals("FOS", ((TextView) va.findViewById(R.id.h2)).getText().toString());
        // The TM headings share one top edge and sit above the list.
        assertTrue(top(va, R.id.h1) == top(va, R.id.h4) && top(va, R.id.h4) < top(va, R.id.lv_dist));
        tap(va, R.id.lv_dist, 2);
        // The summary row starts no screen, as in the team lists.
        assertNull(shadowOf(va).getNextStartedActivity());
        tap(va, R.id.lv_dist, 0);
        Distributor_withfos withfos = follow(va, Distributor_withfos.class);
        withfos.findViewById(R.id.fb_profile).performClick();
        Activity profile = follow(withfos, Distributor_profile.class);
        Marker office = map(profile).getMarkers().get(0);
        assertEquals("Distributor", office.getTitle());
        // The office marker is checked to within 1e-4 degrees.
        assertEquals(19.1136, office.getPosition().latitude, 1e-4);
        assertEquals(72.8697, office.getPosition().longitude, 1e-4);
        assertEquals("9:00 Hrs", ((TextView) profile.findViewById(R.id.workinghour)).getText());

        Login.as(RM);
        checkedIn(FOS2, "09:50", "19.1136", "72.8699", null);
        va = Robolectric.buildActivity(View_attendance.class).setup().get();
        // At RM level the rows group by TM; tapping one drills down to that TM's distributors in
        // the same screen.
        assertEquals("Tushar Deshpande | 2 | 1 | 1", row(va, R.id.lv_dist, 0, cols));
        tap(va, R.id.lv_dist, 0);
        assertEquals("Dinesh Patil | 2 | 1 | 1", row(va, R.id.lv_dist, 0, cols));

        Login.as(DISTRIBUTOR);
        // Distance example: 0.0001 degree of latitude is about 11 m and 0.0001 of longitude at
        // about 19.1 degrees is about 10.5 m, so check-in is about 15 m away; check-out is at the
        // office, 0 m; 09:20 to 18:30 is 9:10 hours.
        checkedIn(FOS, "09:20", "19.1137", "72.8698", "19.1136,72.8697");
        va = Robolectric.buildActivity(View_attendance.class).setup().get();
        assertEquals("Farhan Shaikh | 09:20 15 Mtr. away | 18:30 0 Mtr. away | 9:10 Hrs",
                row(va, R.id.lv_dist, 0, R.id.tv_date, R.id.tv_ci, R.id.tv_co, R.id.tv_wh));
        // A FOS with no check-in today shows "A" in both time cells and 0 hours.
        assertEquals("Sneha Jadhav | A | A | 0 Hrs", row(va, R.id.lv_dist, 1, cols));
    }

    @Test
    public void teamMapShowsCheckInCheckOutAndOfficeByTab() {
        Login.as(TM);
        // The first FOS has checked in and out, the second only in.
        checkedIn(FOS, "09:20", "19.1137", "72.8698", "19.1135,72.8696");
        checkedIn(FOS2, "09:40", "19.1139", "72.8701", null);
        Distributor_withfos withfos = dinesh();
        waitLoaded(withfos, R.id.pb_fos);
        withfos.findViewById(R.id.fb_showlocation).performClick();
        MapsActivity maps = follow(withfos, MapsActivity.class);
        GoogleMap map = map(maps);
        // Markers appear once the map callback and the data load have both finished, so the count
        // is awaited, not read at once.
        Wait.until(() -> map.getMarkers().size() == 5);
        assertEquals(5, map.getMarkers().size());
        maps.findViewById(R.id.tv_b2).performClick();
        // On the b2 tab both FOS appear; on b3 only the one who checked out remains; both tabs
        // also keep two markers titled "Distributor".
        assertEquals("Distributor Distributor Farhan Shaikh Sneha Jadhav", titles(map));
        maps.findViewById(R.id.tv_b3).performClick();
        assertEquals("Distributor Distributor Farhan Shaikh", titles(map));
    }

    static String titles(GoogleMap m) {
        StringBuilder s = new StringBuilder();
        // Titles are trimmed and space-joined in the order getMarkers returns them.
        for (Marker k : m.getMarkers()) s.append(s.length() == 0 ? "" : " ").append(k.getTitle().trim());
        return s.toString();
    }
}
