/*
 * Tracks a face in one image by turning it into a buffer the tracking call accepts, then reports
 * the result to a listener. Grayscale and bitmap images go in as grayscale data. JPEG images are
 * decoded and rotated into upright grayscale. YUV frames are passed raw along with their EXIF
 * orientation. A missing face becomes a FACE_NOT_FOUND exception, so every failure, including
 * decode and tracking errors, goes through the same log line and onFaceTrackingFailed. Both
 * outcomes log the time elapsed since run started.
 */
package com.dalvinex.ver_id;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.dalvinex.detreclib.authentication.FaceAuthentication;
import com.dalvinex.detreclib.detection.FBFace;
import com.dalvinex.ver_id.util.ILogger;

public class VerIDFaceTrackingOperation extends VerIDOperation {

    VerIDImage image;
    Listener listener;

    public VerIDFaceTrackingOperation(VerIDImage image, Listener listener) {
        this.image = image;
        this.listener = listener;
    }

    @Override
    public void run() {
        FBFace face = null;
        // Taken before any conversion, so the logged duration includes JPEG decoding and grayscale
        // conversion.
        long detectionStartTime = System.currentTimeMillis();
        try {
            switch (image.getDataType()) {
                case BITMAP:
                case GRAYSCALE:
                    // Grayscale data is passed upright, with the normal orientation.
                    face = FaceAuthentication.trackFaceInImage(image.getGrayscaleData(), image.getWidth(), image.getHeight(), ExifInterface.ORIENTATION_NORMAL, null);
                    break;
                case JPEG:
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap bitmap = BitmapFactory.decodeByteArray(image.getJpegData(), 0, image.getJpegData().length, options);
                    // If decoding fails, face stays null and the check below reports
                    // FACE_NOT_FOUND rather than a decode error.
                    if (bitmap != null) {
                        byte[] grayscale = VerID.shared.getPlatformUtils().bitmapToGrayscale(bitmap, image.getExifOrientation());
                        int width, height;
                        // The grayscale buffer is already rotated upright, so orientations that
                        // swap axes also swap the dimensions. For example, a 640x480 JPEG with
                        // ROTATE_90 gives a buffer that is tracked as width 480 and height 640.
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
                        face = FaceAuthentication.trackFaceInImage(grayscale, width, height, ExifInterface.ORIENTATION_NORMAL, null);
                    }
                    break;
                case YUV:
                    // Only the YUV path hands its orientation to the tracker; the other paths pass
                    // NORMAL because their data is already upright.
                    face = FaceAuthentication.trackFaceInImage(image.getYuvImage().getYuvData(), image.getWidth(), image.getHeight(), image.getExifOrientation(), null);
                    break;
            }
            if (face == null) {
                throw new FaceDetectionException(FaceDetectionException.Type.FACE_NOT_FOUND, null);
            }
            VerID.shared.log(ILogger.EventType.INFO, String.format("Face tracking: Face %s found in %d ms", new VerID.EulerAngleF(face).toBearing().toString(), System.currentTimeMillis() - detectionStartTime), image, face);
            if (listener != null) {
                // This call is inside the try, so an exception thrown by onFaceTracked is logged
                // as "not found" and then delivered to onFaceTrackingFailed.
                listener.onFaceTracked(face, image);
            }
        } catch (Exception e) {
            VerID.shared.log(ILogger.EventType.INFO, String.format("Face tracking: Face not found in %d ms", System.currentTimeMillis() - detectionStartTime), image, null);
            if (listener != null) {
                listener.onFaceTrackingFailed(e, image);
            }
        }
    }

    public interface Listener {
        void onFaceTracked(FBFace face, VerIDImage image);
        void onFaceTrackingFailed(Exception e, VerIDImage image);
    }
}
