/*
 * Drives the field staff check-in and check-out flow under Robolectric. A home tile starts
 * LoadingActivity; once the Camera rule answers its face check, LoadingActivity starts
 * Capture_location, posts the coordinates that screen returns to the stub server, and finishes
 * with a heading and a message. The @Before method logs in as FOS and grants fine location, and
 * fix sets the GPS fix the map reads. mark replays the whole chain by hand, handing each screen's
 * result back to the screen that started it. post skips the map by feeding coordinates straight to
 * LoadingActivity. The assertions read the dialog text and today's attendance rows.
 */
package welberia.joshhighsir.checkin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.dalvinex.ver_id.session.Camera;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;
import welberia.joshhighsir.Login;
import welberia.joshhighsir.R;
import welberia.joshhighsir.Wait;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.activities.common.Capture_location;
import welberia.joshhighsir.activities.distributor.Add_holiday;
import welberia.joshhighsir.activities.fos.Attendance_summary_fos;
import welberia.joshhighsir.activities.fos.Home_fos;
import welberia.joshhighsir.face_recognition.LoadingActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welberia.joshhighsir.Login.DISTRIBUTOR;
import static welberia.joshhighsir.Login.FOS;

@RunWith(RobolectricTestRunner.class)
public class CheckInTest {
    /**
     * Application context for the location service in fix and for the Intents post builds.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    @Rule
    public Camera camera = new Camera();

    @Before
    public void fos() {
        Login.as(FOS);
        // Granted in setup so every test's Capture_location can read the fix; the permission test
        // revokes it through the manifest list instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Puts a GPS fix 10 m accurate on the device. */
    private void fix(double lat, double lng) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is switched on as well as given a last known location, so the shadow
        // reports it enabled.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The 10 m accuracy is what fills tv_accuracy, the text that map waits on.
        l.setAccuracy(10);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    private Capture_location map(Intent intent) {
        Capture_location map = Robolectric.buildActivity(Capture_location.class, intent).setup().get();
        // Returns on either outcome: a fix shown in tv_accuracy, or an alert such as "Location Not
        // Found" when no fix exists.
        Wait.until(() -> ((TextView) map.findViewById(R.id.tv_accuracy)).length() > 0 || ShadowDialog.getLatestDialog() != null);
        return map;
    }

    /** Taps a tile of the home and goes through LoadingActivity and Capture_location; the dialog's message. */
    private String mark(Activity home, int tile) {
        home.findViewById(tile).performClick();
        // getNextStartedActivity removes the Intent it returns, so each call sees only what the
        // last tap or answer started.
        Intent toLoading = shadowOf(home).getNextStartedActivity();
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, toLoading).setup().get();
        // After the face is answered, LoadingActivity has started Capture_location, which is taken
        // off the queue next.
        Camera.answer(loading, Camera.ANNA);
        Intent toMap = shadowOf(loading).getNextStartedActivity();
        Capture_location map = map(toMap);
        map.findViewById(R.id.tv_submit).performClick();
        // Robolectric does not pass results between separately built activities, so the map's
        // result code and Intent are delivered to LoadingActivity by hand; it then posts and
        // finishes.
        shadowOf(loading).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        Wait.until(loading::isFinishing);
        // Home gets LoadingActivity's result last and shows it in the dialog whose tv_message is
        // returned.
        shadowOf(home).receiveResult(toLoading, shadowOf(loading).getResultCode(), shadowOf(loading).getResultIntent());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString();
    }

    /** The check-in call as LoadingActivity posts it once Capture_location returned this place; the answer. */
    private Intent post(String type, String lat, String lng) {
        Intent intent = new Intent(app, LoadingActivity.class).putExtra("type", type);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
        Camera.answer(loading, Camera.ANNA);
        Intent toMap = shadowOf(loading).getNextStartedActivity();
        // Confirms the face check led to the map before its result is faked on the next line.
        assertEquals(Capture_location.class.getName(), toMap.getComponent().getClassName());
        // Coordinates travel as string extras, as Capture_location returns them; the "0.0"/"0.0"
        // pair used later gets "Location not found".
        shadowOf(loading).receiveResult(toMap, Activity.RESULT_OK, new Intent().putExtra("lat", lat).putExtra("lng", lng));
        Wait.until(loading::isFinishing);
        // The result Intent carries the "heading" and "message" extras the tests read.
        return shadowOf(loading).getResultIntent();
    }

    private static List<Map<String, String>> today() {
        // All attendance rows dated today in ISO form, e.g. "2024-05-01" from LocalDate.toString.
        List<Map<String, String>> rows = StubServer.data().rows("attendance", "Attendance_Date", LocalDate.now().toString());
        // Other users' rows are dropped, so the size checks count only FOS's records.
        rows.removeIf(r -> !FOS.equals(r.get("MobileNo")));
        return rows;
    }

    @Test
    public void homeOpensTheFosScreensAndKeepsThePointsBadge() {
        Activity home = Robolectric.buildActivity(Home_fos.class).setup().get();
        // Waits for the badge value "50" in shared preferences and for the present count to fill;
        // 50 is also the total the points history shows.
        assertTrue(Wait.until(() -> BaseActivity.get_spdata(app, "cookies_count").equals("50")
                && ((TextView) home.findViewById(R.id.tv_present)).length() > 0));
        home.findViewById(R.id.ll_late).performClick();
        // The late tile opens a list screen told by its "heading" extra which records to show.
        assertEquals("Late Check-In:", shadowOf(home).getNextStartedActivity().getStringExtra("heading"));
        home.findViewById(R.id.ll_summary).performClick();
        Intent summary = shadowOf(home).getNextStartedActivity();
        assertEquals(Attendance_summary_fos.class.getName(), summary.getComponent().getClassName());
        assertEquals(FOS, summary.getStringExtra("mobile"));
        home.findViewById(R.id.ll_holidays).performClick();
        Intent holidays = shadowOf(home).getNextStartedActivity();
        assertEquals(Add_holiday.class.getName(), holidays.getComponent().getClassName());
        assertEquals("Holidays", holidays.getStringExtra("heading"));
    }

    @Test
    public void checksInAndOutFromTheHomeWithTheDevicesLocation() {
        fix(19.1137, 72.8698);
        Activity home = Robolectric.buildActivity(Home_fos.class).setup().get();
        // Tapping before the home has loaded would race its own requests, so the test waits for
        // the badge first.
        Wait.until(() -> BaseActivity.get_spdata(app, "cookies_count").length() > 0);
        // Either "on time" or "late" is accepted, because the answer depends on the clock when the
        // test runs.
        assertTrue(mark(home, R.id.ll_checkin).matches("Checked in at \\d\\d:\\d\\d: (on time|late), on location\\."));
        // rec is read again after check-out, so the test expects the check-out on this same row
        // rather than in a new one.
        Map<String, String> rec = today().get(0);
        assertEquals("19.1137", rec.get("Latitude"));
        assertEquals("72.8698", rec.get("Longitude"));

        // 19.1236 − 19.1137 = 0.0099° of latitude, about 1.1 km north, which makes the check-out
        // far from the office.
        fix(19.1236, 72.8698);
        assertTrue(mark(home, R.id.ll_checkout).matches("Checked out at \\d\\d:\\d\\d: far from office\\. Sent for approval\\."));
        List<Map<String, String>> approvals = StubServer.data().rows("checkouts", "MobileNo", FOS);
        // The table may already hold rows for FOS, so the newest one is taken.
        assertEquals("Check-out far from office", approvals.get(approvals.size() - 1).get("AttendanceType"));
        assertEquals("19.1236", rec.get("LatitudeOut"));
        assertTrue(rec.get("AttendanceOut_Time").matches("\\d\\d:\\d\\d"));
        assertEquals(1, today().size());
    }

    @Test
    public void tellsOnTimeOrLateByTheOfficeHoursAndOnLocationOrFarByItsDistance() {
        // With the office opening at 23:59, any earlier check-in time counts as on time.
        StubServer.data().user(DISTRIBUTOR).put("OfficeOpenTime", "23:59");
        Intent answer = post("Check In", "19.1137", "72.8698");
        assertEquals("Success!!", answer.getStringExtra("heading"));
        assertTrue(answer.getStringExtra("message").endsWith(": on time, on location."));

        Login.as(FOS);
        // Opening at 00:00 with LateTime "0" makes the check-in late whatever the time of day.
        StubServer.data().user(DISTRIBUTOR).put("OfficeOpenTime", "00:00");
        StubServer.data().user(DISTRIBUTOR).put("LateTime", "0");
        // 1.1 km north of the office, whose maximum distance is 200 m
        assertTrue(post("Check In", "19.1236", "72.8697").getStringExtra("message").endsWith(": late, far from office."));
    }

    @Test
    public void refusesACheckOutBeforeCheckInASecondCheckInAndNoLocation() {
        // No check-in exists yet today, so check-out is refused with "Oops!!".
        Intent answer = post("Check Out", "19.1137", "72.8698");
        assertEquals("Oops!!", answer.getStringExtra("heading"));
        assertEquals("You have not checked in today", answer.getStringExtra("message"));
        // A 0.0/0.0 position records nothing, so the check-in on the next line still succeeds.
        assertEquals("Location not found, please try again", post("Check In", "0.0", "0.0").getStringExtra("message"));
        assertEquals("Success!!", post("Check In", "19.1137", "72.8698").getStringExtra("heading"));
        assertEquals("You have already checked in today", post("Check In", "19.1137", "72.8698").getStringExtra("message"));
        // Of the three check-in attempts, only the successful one left a row.
        assertEquals(1, today().size());
    }

    @Test
    public void findsNoLocationWithoutAFixButTakesOneOnTheEquator() {
        // No fix was set, so the map shows the not-found alert instead of an accuracy.
        Capture_location map = map(new Intent());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        assertTrue(message.getText().toString().startsWith("Location Not Found"));

        // Clears the recorded dialogs so the assertNull below concerns only the second map.
        ShadowDialog.reset();
        // Latitude 0 with a non-zero longitude is taken as a real fix: no alert, and the longitude
        // comes back.
        fix(0, 72.8698);
        map = map(new Intent());
        assertNull(ShadowDialog.getLatestDialog());
        map.findViewById(R.id.tv_submit).performClick();
        assertEquals("72.8698", shadowOf(map).getResultIntent().getStringExtra("lng"));
    }

    @Test
    public void asksForTheLocationPermissionOnceAndLooksAgainWhenGranted() {
        fix(19.1137, 72.8698);
        // Robolectric's checkPermission grants whatever the manifest lists: fine location is taken off until the grant.
        String[] manifest = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions;
        // Index of fine location in the live requestedPermissions array, which the next line
        // overwrites in place.
        int fine = Arrays.asList(manifest).indexOf(Manifest.permission.ACCESS_FINE_LOCATION);
        manifest[fine] = "not granted";
        Capture_location map = map(new Intent());
        // Only one dialog is shown while the permission is missing.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Request code 1 is passed back unchanged in the onRequestPermissionsResult call below.
        assertEquals(1, shadowOf(map).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(map).getLastRequestedPermission().requestedPermissions);

        // The manifest entry is restored before the grant callback, so the screen's next
        // permission check passes.
        manifest[fine] = Manifest.permission.ACCESS_FINE_LOCATION;
        // Robolectric does not answer permission requests, so the grant callback is called
        // directly; the screen looks up the fix again.
        map.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        map.findViewById(R.id.tv_submit).performClick();
        assertEquals("19.1137", shadowOf(map).getResultIntent().getStringExtra("lat"));
    }
}
