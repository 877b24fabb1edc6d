/*
 * Tests that the registration, authentication, face detection, bearing detection and tracking
 * operations each report their outcome to one shared listener, using pictures that Engine draws.
 * Each operation runs synchronously through run(), which clears the listener's event first and
 * then asserts that some callback set it. The check after each run therefore reads that run's
 * outcome only. The second test converts a bitmap to an ARGB array and back, then compares sample
 * pixels.
 */
package com.dalvinex.ver_id;

import android.graphics.Bitmap;

import com.dalvinex.detreclib.detection.FBFace;
import com.dalvinex.shared.utils.PlatformUtils;
import com.dalvinex.ver_id.model.VerIDUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OperationsTest {

    /**
     * One listener serves every operation. Its fields hold only the most recent callback, so each
     * assertion must come right after the run it checks.
     */
    private final Listener listener = new Listener();

    @Test
    public void operationsOnAPictureReportToTheirListeners() throws Exception {
        Engine.load();
        // anna and annaAgain are two pictures of the same face, ben is another face, and noFace
        // has none. The assertions below rely on exactly these roles.
        VerIDImage anna = Engine.image(Engine.faceA()), annaAgain = Engine.image(Engine.faceAMoved());
        VerIDImage ben = Engine.image(Engine.faceB()), noFace = Engine.image(Engine.noFace());

        run(new VerIDRegistrationOperation(anna, false, "anna", VerID.Bearing.STRAIGHT, listener));
        assertEquals("registered anna", listener.event);
        // A null user id still registers. The listener's value then carries the id the
        // registration chose, and that user's only bearing is STRAIGHT.
        run(new VerIDRegistrationOperation(ben, false, null, VerID.Bearing.STRAIGHT, listener));
        String benId = (String) listener.value;
        assertEquals(VerID.Bearing.STRAIGHT, VerID.shared.getRegisteredUserBearings(benId).iterator().next());
        // A picture without a face fails through onRegistrationFailed, and the exception's type
        // tells why.
        run(new VerIDRegistrationOperation(noFace, false, "carl", VerID.Bearing.STRAIGHT, listener));
        assertEquals(FaceDetectionException.Type.FACE_NOT_FOUND, ((FaceDetectionException) listener.value).getType());
        // Asking for a LEFT bearing on the straight picture fails with a bearing exception.
        // Together with carl's failure, this leaves exactly two users: anna and ben's generated
        // id.
        run(new VerIDRegistrationOperation(anna, true, "anna", VerID.Bearing.LEFT, listener));
        assertTrue(listener.value instanceof VerIDFaceBearingException);
        assertEquals(2, VerID.shared.getRegisteredVerIDUsers().length);

        // The authentication callbacks never set value, so only event is checked for them.
        run(new VerIDAuthenticationOperation(annaAgain, "anna", VerID.Bearing.STRAIGHT, VerID.Bearing.STRAIGHT, listener, false));
        assertEquals("authenticated anna", listener.event);
        run(new VerIDAuthenticationOperation(ben, "anna", VerID.Bearing.STRAIGHT, VerID.Bearing.STRAIGHT, listener, false));
        assertEquals("authentication failed", listener.event);
        // An unknown user id fails through the same callback as a face that doesn't match.
        run(new VerIDAuthenticationOperation(annaAgain, "nobody", VerID.Bearing.STRAIGHT, VerID.Bearing.STRAIGHT, listener, false));
        assertEquals("authentication failed", listener.event);

        run(new VerIDFaceDetectionOperation(ben, false, listener));
        assertTrue(((FBFace) listener.value).isSuitableForRecognition());
        run(new VerIDFaceDetectionOperation(noFace, false, listener));
        assertEquals("detection failed", listener.event);
        // Bearing detection reports success through onFaceDetected, which is why it reads
        // "detected".
        run(new VerIDFaceBearingDetectionOperation(anna, VerID.Bearing.STRAIGHT, listener));
        assertEquals("detected", listener.event);
        // anna's picture faces straight, so asking for RIGHT fails with a bearing exception.
        run(new VerIDFaceBearingDetectionOperation(anna, VerID.Bearing.RIGHT, listener));
        assertTrue(listener.value instanceof VerIDFaceBearingException);

        run(new VerIDFaceTrackingOperation(annaAgain, listener));
        // The tracked face must be 150 pixels wide, give or take 3, so any width from 147 to 153
        // passes.
        assertEquals(150, ((FBFace) listener.value).getBounds().width(), 3);
        run(new VerIDFaceTrackingOperation(noFace, listener));
        assertEquals("tracking failed", listener.event);
    }

    @Test
    public void picturesConvertToArgbAndBack() {
        Bitmap picture = Engine.faceA();
        // The constructor argument comes from Engine.refused(); this test never calls Engine.load.
        PlatformUtils platformUtils = new PlatformUtils(Engine.refused());
        Bitmap back = platformUtils.argbToBitmap(platformUtils.bitmapToArgb(picture), picture.getWidth(), picture.getHeight());
        // The point (160, 160) requires the picture to be at least 161 pixels in each direction.
        for (int[] point : new int[][]{{10, 10}, {160, 160}, {124, 144}}) {
            assertEquals(picture.getPixel(point[0], point[1]), back.getPixel(point[0], point[1]));
        }
    }

    private void run(Runnable operation) {
        // Clearing event first keeps a stale event from an earlier run from satisfying the
        // assertNotNull below.
        listener.event = null;
        operation.run();
        assertNotNull(listener.event);
    }

    private static class Listener implements VerIDRegistrationOperation.Listener, VerIDAuthenticationOperation.Listener,
            VerIDFaceDetectionOperation.Listener, VerIDFaceTrackingOperation.Listener {
        String event;
        Object value;

        @Override
        public void onUserRegistered(String userId, VerIDImage image, FBFace face) {
            event = "registered " + userId;
            value = userId;
        }

        @Override
        public void onRegistrationFailed(VerIDImage image, Exception exception) {
            event = "registration failed";
            value = exception;
        }

        @Override
        public void onUserAuthenticated(VerIDUser user, VerIDImage image, FBFace detectedFace) {
            // value is left as the previous callback set it.
            event = "authenticated " + user.getUserId();
        }

        @Override
        public void onAuthenticationFailed(VerIDImage image, Exception exception) {
            event = "authentication failed";
        }

        @Override
        public void onFaceDetected(VerIDImage image, FBFace face) {
            event = "detected";
            value = face;
        }

        @Override
        public void onFaceDetectionFailed(VerIDImage image, Exception e) {
            event = "detection failed";
            value = e;
        }

        @Override
        public void onFaceTracked(FBFace face, VerIDImage image) {
            event = "tracked";
            value = face;
        }

        @Override
        public void onFaceTrackingFailed(Exception e, VerIDImage image) {
            // value keeps the previous callback's object here too.
            event = "tracking failed";
        }
    }
}
