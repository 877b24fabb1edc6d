package com.dalvinex.ver_id;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.media.ExifInterface;

import com.dalvinex.detreclib.DetRecLib;
import com.dalvinex.detreclib.ResourceLoader;
import com.dalvinex.detreclib.authentication.FaceAuthentication;
import com.dalvinex.detreclib.detection.FBFace;
import com.dalvinex.ver_id.model.VerIDUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FaceEngineTest {

    private Application app;

    @Before
    public void loadEngineBehindLicence() throws Exception {
        app = RuntimeEnvironment.getApplication();
        try {
            VerID.shared.loadSync(app, null, null);
            fail("Ver-ID loaded without an API secret");
        } catch (Exception refused) {
            assertTrue(refused.getMessage().contains("Client not authenticated"));
        }
        // Test code alone puts the library into its loaded state
        new ResourceLoader(app).loadModelsFromAssets();
        DetRecLib.initialize(app, app.getFilesDir(), "Ver-ID", false);
    }

    @Test
    public void findsTheFaceInAnImage() throws Exception {
        Bitmap image = face(new RectF(100, 80, 220, 240), 0.3f, 0.2f);
        byte[] grey = VerID.shared.getPlatformUtils().bitmapToGrayscale(image, ExifInterface.ORIENTATION_NORMAL);
        FBFace face = FaceAuthentication.detectFaceInImage(grey, image.getWidth(), image.getHeight(), ExifInterface.ORIENTATION_NORMAL, true, null);
        assertEquals(160, face.getBounds().centerX(), 2);
        assertEquals(160, face.getBounds().height(), 3);
        assertTrue(face.isSuitableForRecognition());
        Bitmap blank = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        try {
            VerID.shared.registerUserInImage("nobody", blank, false);
            fail("Registered a face in a blank image");
        } catch (FaceDetectionException expected) {
            assertEquals(FaceDetectionException.Type.FACE_NOT_FOUND, expected.getType());
        }
    }

    @Test
    public void sameFaceScoresAboveOtherFace() throws Exception {
        VerIDUser user = VerID.shared.registerUserInImage("face-a", face(new RectF(100, 80, 220, 240), 0.3f, 0.2f), false);
        float same = VerID.shared.authenticateUserInImage(user, face(new RectF(40, 150, 190, 350), 0.3f, 0.2f));
        float other = VerID.shared.authenticateUserInImage(user, face(new RectF(100, 80, 220, 240), 0.12f, 0.45f));
        assertTrue("same " + same + ", other " + other, same >= 0.85f && other < 0.85f);
        assertEquals(VerID.Bearing.STRAIGHT, user.getBearings().iterator().next());
    }

    /**
     * A drawn face: an oval head with two eyes (apart by the eye gap, a fraction of the head's
     * width from its centre) and a mouth (as wide as the mouth fraction of the head)
     */
    private static Bitmap face(RectF head, float eyeGap, float mouth) {
        Bitmap bitmap = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(200, 160, 130));
        canvas.drawOval(head, paint);
        paint.setColor(Color.rgb(40, 30, 30));
        float w = head.width(), h = head.height(), cx = head.centerX();
        canvas.drawCircle(cx - eyeGap * w, head.top + 0.4f * h, 0.07f * w, paint);
        canvas.drawCircle(cx + eyeGap * w, head.top + 0.4f * h, 0.07f * w, paint);
        canvas.drawRect(cx - mouth * w, head.top + 0.75f * h, cx + mouth * w, head.top + 0.8f * h, paint);
        return bitmap;
    }
}
