/*
 * Tests the face check LoadingActivity runs before posting a leave request, with the Camera rule
 * answering or starting the sessions. askLeave builds LoadingActivity with a one-day leave
 * request. answer waits for it to finish and joins heading and message. leaves counts FOS's leave
 * rows in the stub server, so tests compare counts before and after. Cases covered are first
 * registration, a held-still face, a wrong face, a cancelled session, and a start with the camera
 * turned off.
 */
package welberia.joshhighsir.face;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dalvinex.ver_id.VerID;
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
import java.time.format.DateTimeFormatter;
import java.util.EnumSet;

import stubserver.StubServer;
import welberia.joshhighsir.Login;
import welberia.joshhighsir.R;
import welberia.joshhighsir.Wait;
import welberia.joshhighsir.activities.fos.Home_fos;
import welberia.joshhighsir.face_recognition.LoadingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welberia.joshhighsir.Login.FOS;

@RunWith(RobolectricTestRunner.class)
public class FaceCheckTest {

    @Rule
    public Camera camera = new Camera();

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void fos() {
        Login.as(FOS);
    }

    /** LoadingActivity with the leave request Add_holiday hands it: one day, so many days ahead */
    private LoadingActivity askLeave(int inDays) {
        // Start and end are the same day, formatted dd/MM/yyyy, e.g. "05/06/2025".
        String day = LocalDate.now().plusDays(inDays).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        Intent leave = new Intent(app, LoadingActivity.class).putExtra("type", "Leave").putExtra("lid", "")
                .putExtra("StartDate", day).putExtra("EndDate", day).putExtra("Reason", "Wedding");
        return Robolectric.buildActivity(LoadingActivity.class, leave).setup().get();
    }

    /** LoadingActivity's answer, "heading message", once it finished */
    private static String answer(Activity loading) {
        assertTrue(Wait.until(loading::isFinishing));
        Intent answer = shadowOf(loading).getResultIntent();
        // Joined with a space, e.g. "Oops!! Face check cancelled." from heading "Oops!!" and
        // message "Face check cancelled.".
        return answer.getStringExtra("heading") + " " + answer.getStringExtra("message");
    }

    private static int leaves() {
        // Counts every leave row for FOS, including rows already in the stub data.
        return StubServer.data().rows("leaves", "MobileNo", FOS).size();
    }

    @Test
    public void aNewUserRegistersTheFaceThenOnlyThatFaceAsksForLeave() throws Exception {
        int before = leaves();
        LoadingActivity loading = askLeave(20);
        Camera.answer(loading, Camera.ANNA);
        assertTrue(answer(loading).startsWith("Success!! Leave request from"));
        // The first successful check registers the face with only the straight bearing.
        assertEquals(EnumSet.of(VerID.Bearing.STRAIGHT), VerID.shared.getRegisteredUserBearings(FOS));

        // the registered face is asked to turn: held still, it gets no leave through, and the user gives up
        LoadingActivity still = askLeave(25);
        assertTrue(Wait.until(() -> shadowOf(still).peekNextStartedActivity() != null));
        Activity stillSession = Camera.start(shadowOf(still).getNextStartedActivity());
        // With ANNA held still, Camera.show returns false; the session is then abandoned with
        // back.
        assertFalse(Camera.show(stillSession, Camera.ANNA, 10000));
        stillSession.onBackPressed();

        loading = askLeave(25);
        Camera.answer(loading, Camera.BEN);
        // A different face is refused, and nothing is posted.
        assertEquals("Oops!! Face not recognised, please try again.", answer(loading));
        loading = askLeave(25);
        Camera.answer(loading, Camera.ANNA);
        assertTrue(answer(loading).startsWith("Success!! Leave request from"));
        // Only the two successful checks added leave rows; the abandoned and refused requests
        // added none.
        assertEquals(before + 2, leaves());
    }

    @Test
    public void aCancelledFaceCheckPostsNothing() {
        int before = leaves();
        LoadingActivity loading = askLeave(20);
        assertTrue(Wait.until(() -> shadowOf(loading).peekNextStartedActivity() != null));
        // The session Intent is taken by hand so its cancelled result can be routed back below.
        Intent toSession = shadowOf(loading).getNextStartedActivity();
        Activity session = Camera.start(toSession);
        session.onBackPressed();
        shadowOf(loading).receiveResult(toSession, shadowOf(session).getResultCode(), shadowOf(session).getResultIntent());
        assertEquals("Oops!! Face check cancelled.", answer(loading));
        // A cancelled check posts no leave.
        assertEquals(before, leaves());
    }

    @Test
    public void aRealStartEndsAtTheLicenceRefusalTheUserSees() {
        // After Camera.off no face is answered, and the check-in has to start a real session.
        Camera.off();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity home = Robolectric.buildActivity(Home_fos.class).setup().get();
        home.findViewById(R.id.ll_checkin).performClick();
        Intent toLoading = shadowOf(home).getNextStartedActivity();
        Activity loading = Robolectric.buildActivity(LoadingActivity.class, toLoading).setup().get();
        // LoadingActivity finishes on its own once the start fails; home then shows its message.
        assertTrue(Wait.until(loading::isFinishing));
        shadowOf(home).receiveResult(toLoading, shadowOf(loading).getResultCode(), shadowOf(loading).getResultIntent());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        assertEquals("Face check could not start: Client not authenticated", message.getText().toString());
    }
}
