/*
 * Drives Ver-ID sessions under Robolectric and checks what each one hands back. Each test starts a
 * session activity through the Camera rule, feeds it a face (or none) for a span of milliseconds,
 * and reads the session's result. The covered cases are registration, authentication, liveness
 * with and without head turns, a face outside the oval, a lost face with a retry, and the older
 * session classes passing their user and settings on. The authentication tests register "anna" in
 * VerID.shared before starting, since VerID.shared holds the registrations the sessions check
 * against.
 */
package com.dalvinex.ver_id.session;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvinex.ver_id.Engine;
import com.dalvinex.ver_id.R;
import com.dalvinex.ver_id.VerID;
import com.dalvinex.ver_id.VerIDAuthenticationIntent;
import com.dalvinex.ver_id.VerIDIntent;
import com.dalvinex.ver_id.VerIDLivenessDetectionIntent;
import com.dalvinex.ver_id.VerIDRegistrationIntent;
import com.dalvinex.ver_id.model.VerIDFace;
import com.dalvinex.ver_id.ui.ResultActivity;
import com.dalvinex.ver_id.ui.VerIDActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.EnumSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner supplies the Android framework and the shadows used here to read result
 * codes, started activities and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Rule
    public Camera camera = new Camera();

    /**
     * Used both to build the session intents and to look up the expected instruction strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The session's answer once shown the face, or null if it went on; parcelled as a device hands it back */
    private static VerIDSessionResult run(Activity session, float[] face, long millis) {
        // Because run yields null while the session is still going, a test can call it again on
        // the same activity with another face or span.
        return Camera.show(session, face, millis) ? answer(session) : null;
    }

    /** The ended session's answer, parcelled as a device hands it back */
    private static VerIDSessionResult answer(Activity session) {
        // Every ended session passes through here, so even a failed outcome such as
        // NOT_AUTHENTICATED or FAIL_NUMBER_OF_RESULTS must arrive with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(session).getResultCode());
        // Writing the result intent into a parcel and rebuilding it with Intent.CREATOR checks
        // that the session result survives parcelling, not just living in memory.
        Parcel parcel = Parcel.obtain();
        shadowOf(session).getResultIntent().writeToParcel(parcel, 0);
        // Rewinds the parcel to its start; without this, createFromParcel would read from where
        // writing stopped.
        parcel.setDataPosition(0);
        return new VerIDIntent(Intent.CREATOR.createFromParcel(parcel)).getSessionResult();
    }

    private static String instruction(Activity session) {
        return ((TextView) session.findViewById(R.id.instruction_textview)).getText().toString();
    }

    /**
     * Fails unless the outcome is SUCCESS, the face count is exact and every face passes
     * isSuitableForRecognition.
     */
    private static void assertSuitableFaces(int count, VerIDSessionResult result) {
        assertEquals(VerIDSessionResult.Outcome.SUCCESS, result.outcome);
        assertEquals(count, result.getFaces().length);
        for (VerIDFace face : result.getFaces()) {
            assertTrue(face.isSuitableForRecognition());
        }
    }

    /**
     * With showResult set, the session starts ResultActivity instead of ending at once. The test
     * builds that activity from the started intent, taps done, and passes only its result code
     * back to the session.
     */
    @Test
    public void registersTheFaceShownAndShowsTheOutcome() throws Exception {
        VerIDRegistrationSessionSettings settings = new VerIDRegistrationSessionSettings();
        settings.showResult = true;
        Activity session = Camera.start(new VerIDRegistrationIntent(app, settings));
        assertTrue(Camera.show(session, Camera.ANNA, 20000));
        Intent toResult = shadowOf(session).getNextStartedActivity();
        Activity result = Robolectric.buildActivity(ResultActivity.class, toResult).setup().get();
        assertEquals(app.getString(R.string.registration_result), ((TextView) result.findViewById(R.id.verid_result_text)).getText().toString());
        assertNotNull(((ImageView) result.findViewById(R.id.verid_result_image)).getDrawable());
        result.findViewById(R.id.verid_done).performClick();
        // Null data: only ResultActivity's result code reaches the session, not an intent.
        shadowOf(session).receiveResult(toResult, shadowOf(result).getResultCode(), null);

        // Read straight from the result intent, without the parcel round trip or the RESULT_OK
        // check that answer does.
        VerIDSessionResult registered = new VerIDIntent(shadowOf(session).getResultIntent()).getSessionResult();
        assertSuitableFaces(3, registered);
        // no user id given: the session registers a new user, with its profile picture
        String userId = registered.getIdentifiedUsers()[0].getUserId();
        assertEquals(EnumSet.of(VerID.Bearing.STRAIGHT), VerID.shared.getRegisteredUserBearings(userId));
        assertNotNull(VerID.shared.getUserProfilePictureUri(userId));
    }

    /**
     * Registers "anna" from a still image, then runs two sessions with the same settings and no
     * liveness detection. Anna's face gives two suitable faces; Ben's gives NOT_AUTHENTICATED.
     */
    @Test
    public void authenticatesTheRegisteredFaceAndRefusesAnother() throws Exception {
        VerID.shared.registerUserInImage("anna", Engine.faceA(), false);
        VerIDAuthenticationSessionSettings settings = new VerIDAuthenticationSessionSettings("anna", VerID.LivenessDetection.NONE);
        assertSuitableFaces(2, run(Camera.start(new VerIDAuthenticationIntent(app, settings)), Camera.ANNA, 20000));
        VerIDSessionResult ben = run(Camera.start(new VerIDAuthenticationIntent(app, settings)), Camera.BEN, 20000);
        assertEquals(VerIDSessionResult.Outcome.NOT_AUTHENTICATED, ben.outcome);
    }

    /**
     * A liveness session limited to STRAIGHT, with face templates included, passes with two faces.
     * A second session keeps its bearings at their default and has a 6000 ms expiry and no
     * retries. Fed a still face, it must ask for a turn and then fail with FAIL_NUMBER_OF_RESULTS.
     */
    @Test
    public void livenessAsksForHeadTurnsThatAStillFaceNeverMakesBeforeItExpires() throws Exception {
        VerIDLivenessDetectionSessionSettings straight = new VerIDLivenessDetectionSessionSettings();
        straight.bearings = EnumSet.of(VerID.Bearing.STRAIGHT);
        straight.includeFaceTemplatesInResult = true;
        assertSuitableFaces(2, run(Camera.start(new VerIDLivenessDetectionIntent(app, straight)), Camera.ANNA, 20000));

        VerIDLivenessDetectionSessionSettings turns = new VerIDLivenessDetectionSessionSettings();
        turns.expiryTime = 6000;
        turns.maxRetryCount = 0;
        Activity session = Camera.start(new VerIDLivenessDetectionIntent(app, turns));
        String turn = app.getString(R.string.slowly_turn_to_follow_arror);
        // At most 20 slices of 300 ms, 6000 ms in all, which equals expiryTime. Each slice must
        // leave the session running.
        for (int i = 0; i < 20 && !turn.equals(instruction(session)); i++) {
            assertEquals(null, run(session, Camera.ANNA, 300));
        }
        // The loop also stops after 20 slices, so this checks that the turn instruction really
        // appeared.
        assertEquals(turn, instruction(session));
        // 10000 ms of a face that never turns outlasts the 6000 ms expiry.
        assertEquals(VerIDSessionResult.Outcome.FAIL_NUMBER_OF_RESULTS, run(session, Camera.ANNA, 10000).outcome);
    }

    @Test
    public void livenessPassesWhenTheFaceTurnsTheWayTheArrowAsks() throws Exception {
        // a wall darker than the skin, whose edge with the head is no feature of the face
        Camera.wall = Engine.GREY_BLUE_WALL;
        // Default settings, so the session asks for head turns. follow, rather than show, must end
        // the session within 25000 ms.
        Activity session = Camera.start(new VerIDLivenessDetectionIntent(app, new VerIDLivenessDetectionSessionSettings()));
        assertTrue(Camera.follow(session, Camera.ANNA, 25000));
        VerIDSessionResult result = answer(session);
        assertSuitableFaces(2, result);
        // the second result is the turn, which the session accepts only while it matches its bearing
        assertTrue(Math.abs(result.getConstituentResults().get(1).getFace().getYaw()) > 7);
    }

    /**
     * A FAR face for 5000 ms leaves the session running and showing move_face_into_oval. The same
     * activity then sees ANNA and authenticates with two faces.
     */
    @Test
    public void aFaceOutsideTheOvalIsAskedToMoveIn() throws Exception {
        VerIDAuthenticationSessionSettings settings = new VerIDAuthenticationSessionSettings("anna", VerID.LivenessDetection.NONE);
        VerID.shared.registerUserInImage("anna", Engine.faceA(), false);
        Activity session = Camera.start(new VerIDAuthenticationIntent(app, settings));
        assertEquals(null, run(session, Camera.FAR, 5000));
        assertEquals(app.getString(R.string.move_face_into_oval), instruction(session));
        assertSuitableFaces(2, run(session, Camera.ANNA, 20000));
    }

    /**
     * A face for 1000 ms, then no face (null) for 1500 ms, makes the session raise an alert.
     * Pressing its positive button lets the same session go on and succeed, with the retry
     * counted.
     */
    @Test
    public void aLostFaceCanTryAgain() throws Exception {
        VerIDLivenessDetectionSessionSettings settings = new VerIDLivenessDetectionSessionSettings();
        settings.bearings = EnumSet.of(VerID.Bearing.STRAIGHT);
        Activity session = Camera.start(new VerIDLivenessDetectionIntent(app, settings));
        assertEquals(null, run(session, Camera.ANNA, 1000));
        assertEquals(null, run(session, null, 1500));
        // The positive button is the try-again choice, which is why getRetryCount is 1 afterwards.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        VerIDSessionResult result = run(session, Camera.ANNA, 20000);
        assertEquals(VerIDSessionResult.Outcome.SUCCESS, result.outcome);
        assertEquals(1, result.getRetryCount());
    }

    /**
     * start() on these classes only starts an activity whose intent carries the settings under
     * VerIDActivity.EXTRA_SETTINGS. The registration settings are built without a user id, so
     * their userId must come from the session's own "anna" argument.
     */
    @Test
    public void deprecatedSessionsHandTheirUserAndSettingsToTheActivity() {
        // A bare activity to launch from; getNextStartedActivity hands back each started intent in
        // turn.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        new VerIDRegistrationSession(caller, "anna", new VerIDRegistrationSessionSettings()).start();
        Intent registration = shadowOf(caller).getNextStartedActivity();
        assertEquals("anna", ((VerIDRegistrationSessionSettings) registration.getParcelableExtra(VerIDActivity.EXTRA_SETTINGS)).userId);
        new VerIDAuthenticationSession(caller, new String[]{"anna"}, new VerIDAuthenticationSessionSettings("anna")).start();
        Intent authentication = shadowOf(caller).getNextStartedActivity();
        assertEquals("anna", ((VerIDAuthenticationSessionSettings) authentication.getParcelableExtra(VerIDActivity.EXTRA_SETTINGS)).userId);
    }
}
