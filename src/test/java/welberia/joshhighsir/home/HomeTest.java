/*
 * Tests the home screens of each role, push handling and session expiry under Robolectric against
 * StubServer. lateAndFar seeds a check-in that the counts and the DashboardTest tiles depend on.
 * push delivers a message to MyFirebaseMessagingService. The tests check that each push is stored
 * under the preference key its home reads, and shown once on an open home. A stored push makes a
 * fresh home open the matching list. The photo badge is recomputed on resume, and an unknown
 * session sends the user to login with the stored mobile cleared.
 */
package welberia.joshhighsir.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;
import welberia.joshhighsir.Login;
import welberia.joshhighsir.R;
import welberia.joshhighsir.Wait;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.activities.common.LoginActivity;
import welberia.joshhighsir.activities.common.Messages_list;
import welberia.joshhighsir.activities.distributor.Home_distributor;
import welberia.joshhighsir.activities.ho.Home_ho;
import welberia.joshhighsir.activities.rm.Home_rm;
import welberia.joshhighsir.activities.tm.Home_tm;
import welberia.joshhighsir.activities.zm.Home_zm;
import welberia.joshhighsir.firebase_classes.MyFirebaseMessagingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welberia.joshhighsir.Login.*;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Today's check-in of this FOS at 10:05, about 1.1 km from the office (late and far by the office's rules). */
    static void lateAndFar(String fos) {
        // Inserts one attendance row dated today for the given FOS.
        Map<String, String> r = new HashMap<>();
        r.put("MobileNo", fos);
        r.put("Attendance_Date", LocalDate.now().toString());
        r.put("Attendance_Time", "10:05");
        r.put("Latitude", "19.1190");
        r.put("Longitude", "72.8790");
        StubServer.data().insert("attendance", r);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void eachManagerHomeShowsItsTeamsCountsBannersAndTiles() {
        // homes and users are parallel arrays, so homes[i] is opened while users[i] is signed in.
        Class<?>[] homes = {Home_tm.class, Home_rm.class, Home_zm.class, Home_distributor.class};
        String[] users = {TM, RM, ZM, DISTRIBUTOR};
        for (int i = 0; i < homes.length; i++) {
            Login.as(users[i]);
            lateAndFar(FOS);
            // The cast is unchecked; each entry in homes is an Activity subclass.
            final Activity home = Robolectric.buildActivity((Class<Activity>) homes[i]).setup().get();
            final ViewPager banners = home.findViewById(R.id.viewpager);
            assertTrue(Wait.until(() -> !text(home, R.id.tv_fos).isEmpty() && banners.getAdapter() != null));
            // Reads as 2 FOS, of whom 1 is present, 1 absent, 1 late and 1 far. Here FOS has the
            // late, far check-in and FOS2 has none.
            assertEquals("2 1 1 1 1", text(home, R.id.tv_fos) + " " + text(home, R.id.tv_present) + " "
                    + text(home, R.id.tv_absent) + " " + text(home, R.id.tv_late) + " " + text(home, R.id.tv_far));
            assertEquals(3, banners.getAdapter().getCount());
            home.findViewById(R.id.ll_absent).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(Messages_list.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getStringExtra("heading").contains("Absent"));
        }
        Login.as(HO);
        // The HO home is only checked to start and show its content view.
        assertNotNull(Robolectric.buildActivity(Home_ho.class).setup().get().findViewById(android.R.id.content));
    }

    @Test
    public void theTmsPhotoBadgeComesBackWhenAPhotoAwaitsAfterNone() {
        Login.as(TM);
        // no photo awaits approval at the first resume, one at the next
        for (Map<String, String> i : StubServer.data().table("images")) i.put("ApprovedStatus", "1");
        ActivityController<Home_tm> c = Robolectric.buildActivity(Home_tm.class).setup();
        final Activity home = c.get();
        // With nothing awaiting approval, the count reads "0" and the badge is hidden.
        assertTrue(Wait.until(() -> "0".equals(text(home, R.id.tv_requestcount))));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.ll_count).getVisibility());
        Map<String, String> photo = new HashMap<>();
        photo.put("MobileNo", FOS);
        photo.put("ImageUploadDate", LocalDate.now().toString());
        photo.put("imagepath", "http://images.example/users/" + FOS + "-2.jpg");
        photo.put("ApprovedStatus", "0");
        StubServer.data().insert("images", photo);
        // Pausing and resuming is what makes the home fetch the count again, so the new photo
        // shows as "1".
        c.pause().resume();
        assertTrue(Wait.until(() -> "1".equals(text(home, R.id.tv_requestcount))));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_count).getVisibility());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsLogsOut() {
        // Replaces the stored session id with one the server does not know.
        new BaseActivity().add_spdata(Login.as(TM), "session_id", "not-a-session");
        final Activity home = Robolectric.buildActivity(Home_tm.class).setup().get();
        final Intent[] next = new Intent[1];
        // A one-element array lets the lambda store the started intent for the assertions after
        // the wait.
        assertTrue(Wait.until(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null));
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        // Logging out clears the stored mobile, which then reads back as an empty string.
        assertEquals("", BaseActivity.get_spdata(home, "mobile"));
    }

    static void push(String message) {
        // Creates the service through its lifecycle and passes it a message whose data holds only
        // the "message" key.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("app").addData("message", message).build());
    }

    @Test
    public void aPushIsShownOnTheOpenHomeOnceAndKeptForTheNextStart() {
        Login.as(DISTRIBUTOR);
        ActivityController<Home_distributor> c = Robolectric.buildActivity(Home_distributor.class).setup();
        final Activity home = c.get();
        Wait.until(() -> !text(home, R.id.tv_fos).isEmpty());
        // Pauses and resumes the home before the push arrives, so the push comes to a resumed
        // screen.
        c.pause().resume();
        push("New Leave Request from Farhan Shaikh");
        // Runs whatever work the push posted to the main thread, so any dialog is shown before the
        // dialogs are counted.
        ShadowLooper.idleMainLooper();
        int shown = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context owner = d.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            if (d instanceof AlertDialog && owner == home && shadowOf((AlertDialog) d).getMessage().toString().contains("Leave Request")) shown++;
        }
        // Exactly one Leave Request alert belongs to this home, so the message is not shown twice.
        assertEquals(1, shown);
        Activity again = Robolectric.buildActivity(Home_distributor.class).setup().get();
        // A fresh home reads the stored push and at once opens the leave requests list.
        assertTrue(shadowOf(again).getNextStartedActivity().getStringExtra("heading").contains("Leave requests"));
    }

    @Test
    public void eachPushIsKeptUnderTheKeyItsHomeReads() {
        // Each case gives the user signed in, the pushed message, and the preference key it must
        // be stored under.
        String[][] cases = {{TM, "Image for Approval from Farhan Shaikh", "tmimageapproval"},
                {RM, "Holiday Approval Request from Dinesh Patil", "rmholidayapproval"},
                {DISTRIBUTOR, "Holiday Declined: Holiday Decline by RM", "distholidayapproval"},
                {DISTRIBUTOR, "Attendance Approval Request from Sneha Jadhav", "distattendancerequest"},
                {FOS, "Your Leave Request is approved", "fosleaverequest"}};
        for (String[] k : cases) {
            Login.as(k[0]);
            push(k[1]);
            // The stored value is read through the application context, so no activity needs to be
            // open.
            assertEquals(k[1], BaseActivity.get_spdata(org.robolectric.RuntimeEnvironment.getApplication(), k[2]));
        }
        // None of these five messages is stored under this key, so it reads back as an empty
        // string.
        assertEquals("", BaseActivity.get_spdata(org.robolectric.RuntimeEnvironment.getApplication(), "distleaverequest"));
    }
}
