/*
 * Base for Runnable face operations. It provides detection of the single best face in an image and
 * release of faces that are not kept. detectFace turns the image into a buffer the detector
 * accepts, using the same conversions as tracking. It picks one face, discards the others, then
 * validates the chosen face. It throws FaceDetectionException for a missing, unsuitable or
 * low-quality face, and logs the outcome in every case. Only successful detections record their
 * duration. A main-looper handler lets subclasses post work to the UI thread.
 */
package com.dalvinex.ver_id;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import com.dalvinex.detreclib.authentication.FaceAuthentication;
import com.dalvinex.detreclib.detection.FBFace;
import com.dalvinex.ver_id.util.ILogger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class VerIDOperation implements Runnable {

    static final String TAG = "VerIDOp";
    /**
     * A face whose quality is below -100 is rejected as low quality.
     */
    static final float MIN_FACE_QUALITY = -100f;
    private ThreadPoolExecutor debugImageExecutor = new ThreadPoolExecutor(0, 1, Long.MAX_VALUE, TimeUnit.NANOSECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Bound to the main looper when the operation is created, so runOnUIThread posts to the UI
     * thread whichever thread creates or runs the operation.
     */
    private final Handler uiThreadHandler = new Handler(Looper.getMainLooper());

    protected void runOnUIThread(Runnable action) {
        uiThreadHandler.post(action);
    }

    /**
     * Throws NullPointerException for a null image before doing any work. The returned face is
     * suitable for recognition and has a quality of at least MIN_FACE_QUALITY. A rejected face is
     * discarded before the exception is thrown, but the exception still carries it.
     */
    protected FBFace detectFace(VerIDImage image, boolean antiSpoofingEnabled) throws Exception {
        if (image == null) {
            throw new NullPointerException();
        }
        // Starts empty so a JPEG that fails to decode reaches getBestOfFaces with no faces and
        // ends as FACE_NOT_FOUND.
        FBFace[] faces = new FBFace[0];
        long detectionStartTime = System.currentTimeMillis();
        switch (image.getDataType()) {
            case BITMAP:
            case GRAYSCALE:
                faces = FaceAuthentication.detectFacesInImage(image.getGrayscaleData(), image.getWidth(), image.getHeight(), ExifInterface.ORIENTATION_NORMAL, antiSpoofingEnabled);
                break;
            case JPEG:
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeByteArray(image.getJpegData(), 0, image.getJpegData().length, options);
                if (bitmap != null) {
                    byte[] grayscale = VerID.shared.getPlatformUtils().bitmapToGrayscale(bitmap, image.getExifOrientation());
                    int width, height;
                    // The buffer is already upright, so axis-swapping orientations swap the sides.
                    // For example, a 640x480 JPEG with ROTATE_270 is detected as width 480 and
                    // height 640.
                    if (image.getExifOrientation() == ExifInterface.ORIENTATION_TRANSPOSE ||
                            image.getExifOrientation() == ExifInterface.ORIENTATION_ROTATE_90 ||
                            image.getExifOrientation() == ExifInterface.ORIENTATION_TRANSVERSE ||
                            image.getExifOrientation() == ExifInterface.ORIENTATION_ROTATE_270) {
                        width = options.outHeight;
                        height = options.outWidth;
                    } else {
                        width = options.outWidth;
                        height = options.outHeight;
                    }
                    faces = FaceAuthentication.detectFacesInImage(grayscale, width, height, ExifInterface.ORIENTATION_NORMAL, antiSpoofingEnabled);
                }
                break;
            case YUV:
                faces = FaceAuthentication.detectFacesInImage(image.getYuvImage().getYuvData(), image.getWidth(), image.getHeight(), image.getExifOrientation(), antiSpoofingEnabled);
                break;
        }
        // After this call only the chosen face is left; every other face with a non-negative id
        // has been discarded.
        FBFace face = getBestOfFaces(faces);
        FaceDetectionException exception = null;
        String logMessage = "";
        if (face == null) {
            logMessage = "Face detection: Face not detected";
            exception = new FaceDetectionException(FaceDetectionException.Type.FACE_NOT_FOUND, null);
        } else if (!face.isSuitableForRecognition()) {
            logMessage = "Face detection: Face not suitable for recognition";
            discardFace(face);
            exception = new FaceDetectionException(FaceDetectionException.Type.FACE_UNSUITABLE_FOR_RECOGNITION, face);
        } else if (face.getFaceQuality() < MIN_FACE_QUALITY) {
            logMessage = String.format("Face detection: Low quality face (%.02f)", face.getFaceQuality());
            discardFace(face);
            exception = new FaceDetectionException(FaceDetectionException.Type.FACE_LOW_QUALITY, face);
        } else {
            VerID.EulerAngleF eulerAngles = new VerID.EulerAngleF(face);
            logMessage = String.format("Face detection: Face %s detected", eulerAngles.toBearing().toString());
        }
        // Logged on every path before any exception is thrown; face is null when nothing was
        // found.
        VerID.shared.log(ILogger.EventType.INFO, logMessage, image, face);
        if (exception != null) {
            throw exception;
        } else {
            // The duration is recorded only for an accepted face.
            VerID.shared.saveTemplateExtractionDuration(System.currentTimeMillis() - detectionStartTime);
            return face;
        }
    }

    /**
     * Returns the first face suitable for recognition, or faces[0] if none is suitable, and null
     * for an empty array. For example, with faces A unsuitable, B suitable and C suitable, B is
     * returned and A and C are discarded. Faces are matched by id, and faces with a negative id
     * are never discarded here.
     */
    private FBFace getBestOfFaces(FBFace[] faces) {
        if (faces.length > 0) {
            FBFace bestFace = null;
            for (FBFace face : faces) {
                if (face.isSuitableForRecognition()) {
                    bestFace = face;
                    break;
                }
            }
            if (bestFace == null) {
                bestFace = faces[0];
            }
            // Discard other faces...
            for (FBFace face : faces) {
                if (face.getId() > -1 && (bestFace == null || face.getId() != bestFace.getId())) {
                    discardFace(face);
                }
            }
            return bestFace;
        }
        return null;
    }

    /**
     * Null is ignored, and errors from the library are swallowed so that cleanup never interrupts
     * the caller's flow.
     */
    protected void discardFace(FBFace face) {
        if (face == null) {
            return;
        }
        try {
            FaceAuthentication.discardFace(face);
        } catch (Exception e) {
            // Ignore
        }
    }


    /**
     * Pairs a Bitmap with its face; the constructor is package-private, so only classes in this
     * package can create one.
     */
    public static class FaceDetectionResult {
        private Bitmap bitmap;
        private FBFace face;

        FaceDetectionResult(Bitmap bitmap, FBFace face) {
            this.bitmap = bitmap;
            this.face = face;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public FBFace getFace() {
            return face;
        }
    }
}
