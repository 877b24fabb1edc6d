package com.dalvinex.ver_id.session;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalvinex.detreclib.DetRecLib;
import com.dalvinex.shared.Size;
import com.dalvinex.ver_id.Engine;
import com.dalvinex.ver_id.R;
import com.dalvinex.ver_id.VerID;
import com.dalvinex.ver_id.services.VerIDFaceDetectionService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import welberia.joshhighsir.Wait;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric's front camera in front of a drawn face, for Ver-ID sessions run behind the licence
 * check: as a rule it loads the engine by test code, takes Ver-ID as loaded and fits a front camera
 * with the camera permission granted; afterwards Ver-ID is unloaded again. answer() runs the face
 * session a screen (e.g. LoadingActivity) started.
 */
public class Camera extends ExternalResource {

    /**
     * Eye gap and mouth width of the two drawn faces: Engine.faceA's, and Engine.faceB's eyes with a
     * mouth narrow enough to stay inside the head when it turns; FAR: Anna at half the oval's size
     */
    public static final float[] ANNA = {0.3f, 0.2f}, BEN = {0.12f, 0.32f}, FAR = {0.3f, 0.2f, 0.25f};

    /** The colour of the wall behind the face; white again after each test */
    public static int wall = Color.WHITE;

    @Override
    protected void before() throws Exception {
        Engine.load();
        ReflectionHelpers.setField(VerID.shared, "loaded", true);
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Override
    protected void after() {
        off();
    }

    /** Ver-ID and its engine unloaded, as in a real start */
    public static void off() {
        wall = Color.WHITE;
        ReflectionHelpers.setField(VerID.shared, "loaded", false);
        DetRecLib.destroy();
    }

    /**
     * Runs the face session the screen started: shows the face to it, turning the way the arrow
     * asks, and hands its answer back to the screen.
     */
    public static void answer(Activity screen, float[] face) {
        Wait.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        Activity session = start(intent);
        follow(session, face, 25000);
        shadowOf(screen).receiveResult(intent, shadowOf(session).getResultCode(), shadowOf(session).getResultIntent());
    }

    /** Builds the session screen the intent starts. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<FragmentActivity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Shows the face (null: nobody) to the session's camera, frame after frame, 100 ms apart,
     * until the session screen finishes or opens another or the time (on the looper's clock) is
     * up; true if it ended.
     */
    public static boolean show(Activity session, float[] face, long millis) {
        return show(session, face, millis, false);
    }

    /**
     * As show, with the person in front turning a step each frame the way the session's arrow points
     * on the screen, further while the arrow is longer
     */
    public static boolean follow(Activity session, float[] face, long millis) {
        return show(session, face, millis, true);
    }

    private static boolean show(Activity session, float[] face, long millis, boolean followArrow) {
        Object fragment = ((FragmentActivity) session).getSupportFragmentManager().findFragmentByTag("com.dalvinex.FRAGMENT_CAMERA");
        PointF turn = new PointF();
        for (long end = SystemClock.uptimeMillis() + millis; SystemClock.uptimeMillis() < end && !ended(session); ) {
            if (followArrow) {
                turnWith(ReflectionHelpers.getField(fragment, "detectedFaceView"), turn);
            }
            android.hardware.Camera camera = ReflectionHelpers.getField(fragment, "camera");
            if (camera != null) {
                android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
                shadowOf(camera).invokePreviewCallback(nv21(frame(session, face, turn, size.width, size.height)));
            }
            // the session times its hold on the face in real time and its expiry on the looper's clock
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return ended(session);
    }

    /** A step the way the arrow on the screen points: 5% of the head's size for an arrow a full step long */
    private static void turnWith(Object arrow, PointF turn) {
        Double angle = ReflectionHelpers.getField(arrow, "angle"), length = ReflectionHelpers.getField(arrow, "distance");
        if (angle != null) {
            turn.offset((float) (Math.cos(angle) * length * 0.05), (float) (Math.sin(angle) * length * 0.05));
        }
    }

    private static boolean ended(Activity session) {
        return session.isFinishing() || shadowOf(session).peekNextStartedActivity() != null;
    }

    /**
     * The face drawn into the oval the session shows on this screen, in front of the wall, turned
     * towards the screen's direction: the screen shows the front camera's image mirrored
     */
    private static Bitmap frame(Activity session, float[] face, PointF turn, int width, int height) {
        View view = session.findViewById(R.id.activity_ver_id);
        VerIDFaceDetectionService oval = new VerIDFaceDetectionService(new VerIDLivenessDetectionSessionSettings());
        oval.viewAspectRatio = new Size(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
        RectF head = oval.getDefaultFaceBoundsInImageSize(new Size(width, height));
        if (face != null && face.length > 2) {
            head.inset(head.width() * face[2], head.height() * face[2]);
        }
        return face == null ? Engine.face(width, height, new RectF(), 0, 0) : Engine.face(width, height, head, face[0], face[1], -turn.x, turn.y, wall, false);
    }

    /** The image as a camera's NV21 preview frame: grey levels, then neutral colour */
    private static byte[] nv21(Bitmap image) {
        int n = image.getWidth() * image.getHeight();
        int[] pixels = new int[n];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        byte[] frame = new byte[n * 3 / 2];
        for (int i = 0; i < n; i++) {
            int p = pixels[i];
            frame[i] = (byte) ((77 * ((p >> 16) & 255) + 150 * ((p >> 8) & 255) + 29 * (p & 255)) >> 8);
        }
        Arrays.fill(frame, n, frame.length, (byte) 128);
        return frame;
    }
}
