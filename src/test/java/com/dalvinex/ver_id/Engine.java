package com.dalvinex.ver_id;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;

import com.dalvinex.detreclib.DetRecLib;
import com.dalvinex.detreclib.ResourceLoader;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The face library behind its licence check: Ver-ID refuses to load without an API secret, and test
 * code alone then puts the engine into its loaded state. Drawn test images: two different faces and
 * an image with no face.
 */
public final class Engine {

    /** A wall darker than the drawn skin */
    public static final int GREY_BLUE_WALL = Color.rgb(70, 100, 140);

    /**
     * Refused load, then the engine loaded on this test's files (the native engine lives as long as
     * the JVM, so it is started afresh for every test)
     */
    public static Application load() throws Exception {
        Application app = refused();
        new ResourceLoader(app).loadModelsFromAssets();
        DetRecLib.initialize(app, app.getFilesDir(), "Ver-ID", false);
        return app;
    }

    /**
     * Ver-ID refuses to load without an API secret; the engine is left unloaded
     */
    public static Application refused() {
        Application app = RuntimeEnvironment.getApplication();
        DetRecLib.destroy();
        try {
            VerID.shared.loadSync(app, null, null);
            fail("Ver-ID loaded without an API secret");
        } catch (Exception refused) {
            assertTrue(refused.getMessage().contains("Client not authenticated"));
        }
        return app;
    }

    public static Bitmap faceA() {
        return face(new RectF(100, 80, 220, 240), 0.3f, 0.2f);
    }

    /**
     * Face A again, elsewhere in the image and larger
     */
    public static Bitmap faceAMoved() {
        return face(new RectF(40, 150, 190, 350), 0.3f, 0.2f);
    }

    public static Bitmap faceB() {
        return face(new RectF(100, 80, 220, 240), 0.12f, 0.45f);
    }

    public static Bitmap noFace() {
        Bitmap blank = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        return blank;
    }

    /**
     * A drawn face: an oval head with two eyes (apart by the eye gap, a fraction of the head's
     * width from its centre) and a mouth (as wide as the mouth fraction of the head)
     */
    public static Bitmap face(RectF head, float eyeGap, float mouth) {
        return face(320, 400, head, eyeGap, mouth);
    }

    /**
     * The drawn face in an image of this size
     */
    public static Bitmap face(int width, int height, RectF head, float eyeGap, float mouth) {
        return face(width, height, head, eyeGap, mouth, 0, 0);
    }

    /**
     * The drawn face with its eyes and mouth moved by (dx, dy), fractions of the head's size, as
     * when the head turns: to the image's right is a turn to the left of the person in front
     */
    public static Bitmap face(int width, int height, RectF head, float eyeGap, float mouth, float dx, float dy) {
        return face(width, height, head, eyeGap, mouth, dx, dy, Color.WHITE, false);
    }

    /**
     * The drawn face with its features moved, in front of a wall of this colour, with dark hair
     * over the top fifth of the head or without
     */
    public static Bitmap face(int width, int height, RectF head, float eyeGap, float mouth, float dx, float dy, int wall, boolean hair) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(wall);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(200, 160, 130));
        canvas.drawOval(head, paint);
        paint.setColor(Color.rgb(40, 30, 30));
        if (hair) {
            canvas.save();
            canvas.clipRect(head.left, head.top, head.right, head.top + head.height() / 5);
            canvas.drawOval(head, paint);
            canvas.restore();
        }
        float w = head.width(), h = head.height(), cx = head.centerX() + dx * w, top = head.top + dy * h;
        canvas.drawCircle(cx - eyeGap * w, top + 0.4f * h, 0.07f * w, paint);
        canvas.drawCircle(cx + eyeGap * w, top + 0.4f * h, 0.07f * w, paint);
        canvas.drawRect(cx - mouth * w, top + 0.75f * h, cx + mouth * w, top + 0.8f * h, paint);
        return bitmap;
    }

    public static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /**
     * The bitmap as an upright JPEG image, as a camera hands it over
     */
    public static VerIDImage image(Bitmap bitmap) {
        return new VerIDImage(jpeg(bitmap), ExifInterface.ORIENTATION_NORMAL);
    }

    /**
     * The bitmap as a JPEG file in the folder
     */
    public static File file(Bitmap bitmap, File folder, String name) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(bitmap));
        }
        return file;
    }
}
