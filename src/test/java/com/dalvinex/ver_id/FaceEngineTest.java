package com.dalvinex.ver_id;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.support.media.ExifInterface;

import com.dalvinex.detreclib.authentication.FaceAuthentication;
import com.dalvinex.detreclib.detection.FBFace;
import com.dalvinex.ver_id.model.VerIDUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FaceEngineTest {

    @Before
    public void loadEngineBehindLicence() throws Exception {
        Engine.load();
    }

    @Test
    public void findsTheFaceInAnImage() throws Exception {
        FBFace face = detect(Engine.faceA());
        assertEquals(160, face.getBounds().centerX(), 2);
        assertEquals(160, face.getBounds().height(), 3);
        assertTrue(face.isSuitableForRecognition());
        try {
            VerID.shared.registerUserInImage("nobody", Engine.noFace(), false);
            fail("Registered a face in a blank image");
        } catch (FaceDetectionException expected) {
            assertEquals(FaceDetectionException.Type.FACE_NOT_FOUND, expected.getType());
        }
    }

    @Test
    public void sameFaceScoresAboveOtherFace() throws Exception {
        VerIDUser user = VerID.shared.registerUserInImage("face-a", Engine.faceA(), false);
        float same = VerID.shared.authenticateUserInImage(user, Engine.faceAMoved());
        float other = VerID.shared.authenticateUserInImage(user, Engine.faceB());
        assertTrue("same " + same + ", other " + other, same >= 0.85f && other < 0.85f);
        assertEquals(VerID.Bearing.STRAIGHT, user.getBearings().iterator().next());
    }

    @Test
    public void headPoseComesFromTheInnerFeaturesOnAnyWallAndUnderHair() throws Exception {
        RectF head = new RectF(60, 80, 260, 310);
        for (int wall : new int[]{Color.WHITE, Engine.GREY_BLUE_WALL}) {
            assertEquals(VerID.Bearing.STRAIGHT, bearing(Engine.face(320, 400, head, 0.2f, 0.15f, 0, 0, wall, false)));
            assertEquals(VerID.Bearing.STRAIGHT, bearing(Engine.face(320, 400, head, 0.2f, 0.15f, 0, 0, wall, true)));
            assertEquals(VerID.Bearing.LEFT, bearing(Engine.face(320, 400, head, 0.2f, 0.15f, 0.18f, 0, wall, false)));
            // turned until the near eye touches the head's outline
            assertEquals(VerID.Bearing.LEFT, bearing(Engine.face(320, 400, head, 0.3f, 0.2f, 0.12f, 0, wall, false)));
        }
    }

    private static VerID.Bearing bearing(Bitmap image) throws Exception {
        return new VerID.EulerAngleF(detect(image)).toBearing();
    }

    /** The face the engine finds in the upright image */
    private static FBFace detect(Bitmap image) throws Exception {
        byte[] grey = VerID.shared.getPlatformUtils().bitmapToGrayscale(image, ExifInterface.ORIENTATION_NORMAL);
        return FaceAuthentication.detectFaceInImage(grey, image.getWidth(), image.getHeight(), ExifInterface.ORIENTATION_NORMAL, true, null);
    }
}
