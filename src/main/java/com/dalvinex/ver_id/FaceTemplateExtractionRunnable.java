/*
 * Runs detection and template extraction for one image on whatever thread executes it, blocking
 * that thread while it polls. run schedules detection on the library's background processing and
 * reports the detected face. It then polls every 500 ms until the template is ready or 30 seconds
 * have passed since the run started. Each event is posted to the main thread and delivered through
 * a weak reference, so events are dropped if the listener has been garbage collected. A run ends
 * with a detection failure, an extraction failure or an extracted face.
 */
package com.dalvinex.ver_id;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import com.dalvinex.detreclib.authentication.FaceAuthentication;
import com.dalvinex.detreclib.detection.FBFace;

import java.lang.ref.WeakReference;

public class FaceTemplateExtractionRunnable implements Runnable {

    private final VerIDImage image;
    /**
     * Limit in milliseconds, measured from the start of run, so it covers detection time as well
     * as polling.
     */
    public static final long TIMEOUT = 1000L * 30L;
    /**
     * Held weakly so this runnable does not keep the listener alive; once the reference is
     * cleared, callbacks are silently skipped.
     */
    private final WeakReference<Listener> listener;
    /**
     * Set when run begins; before that it is null and getElapsedTime returns 0.
     */
    private Long startTime;

    public FaceTemplateExtractionRunnable(VerIDImage image, Listener listener) {
        this.image = image;
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void run() {
        FBFace job;
        try {
            startTime = System.currentTimeMillis();
            // JPEGs are decoded and turned into upright grayscale, with quarter-turn orientations
            // swapping width and height, while YUV data keeps its EXIF orientation for the
            // library.
            switch (image.getDataType()) {
                case GRAYSCALE:
                    job = FaceAuthentication.detectFaceInImageUsingBackgroundProcessing(image.getGrayscaleData(), image.getWidth(), image.getHeight(), ExifInterface.ORIENTATION_NORMAL, false, null);
                    break;
                case YUV:
                    job = FaceAuthentication.detectFaceInImageUsingBackgroundProcessing(image.getYuvImage().getYuvData(), image.getWidth(), image.getHeight(), image.getExifOrientation(), false, null);
                    break;
                case JPEG:
                    BitmapFactory.Options bmpOpts = new BitmapFactory.Options();
                    Bitmap bmp = BitmapFactory.decodeByteArray(image.getJpegData(), 0, image.getJpegData().length, bmpOpts);
                    if (bmp == null) {
                        throw new Exception("Unable to decode image");
                    }
                    byte[] grayscale = VerID.shared.getPlatformUtils().bitmapToGrayscale(bmp, image.getExifOrientation());
                    int width, height;
                    if (image.getExifOrientation() == ExifInterface.ORIENTATION_ROTATE_90 || image.getExifOrientation() == ExifInterface.ORIENTATION_ROTATE_270 || image.getExifOrientation() == ExifInterface.ORIENTATION_TRANSPOSE || image.getExifOrientation() == ExifInterface.ORIENTATION_TRANSVERSE) {
                        width = bmpOpts.outHeight;
                        height = bmpOpts.outWidth;
                    }
                    else {
                        width = bmpOpts.outWidth;
                        height = bmpOpts.outHeight;
                    }
                    job = FaceAuthentication.detectFaceInImageUsingBackgroundProcessing(grayscale, width, height, ExifInterface.ORIENTATION_NORMAL, false, null);
                    break;
                case BITMAP:
                    job = FaceAuthentication.detectFaceInImageUsingBackgroundProcessing(image.getGrayscaleData(), image.getWidth(), image.getHeight(), ExifInterface.ORIENTATION_NORMAL, false, null);
                    break;
                default:
                    job = null;
            }
        } catch (Exception e) {
            // Any exception during conversion or scheduling, including an undecodable JPEG, is
            // wrapped and reported as a detection failure.
            onFaceDetectionFailed(new Exception(e));
            return;
        }
        // A null job covers an unhandled data type as well as the library returning no face.
        if (job == null) {
            onFaceDetectionFailed(new Exception("Face not detected"));
            return;
        }
        final long jobId = job.getId();
        FBFace polledFace;
        // The detected face is reported before polling, so the listener knows the job id used by
        // the later progress and result events.
        onFaceDetected(jobId, job);
        // Poll until face template extraction is finished
        polledFace = FaceAuthentication.pollBackgroundProcessingByFaceId(jobId);
        // If every poll returns null, each pass sleeps 500 ms and the loop exits after about 30
        // seconds, roughly 60 polls, and then reports a timeout.
        while (polledFace == null && getElapsedTime() < TIMEOUT) {
            try {
                Thread.sleep(500L);
                polledFace = FaceAuthentication.pollBackgroundProcessingByFaceId(jobId);
                // Progress is always sent as 0; it only signals that the job is still pending.
                onTemplateExtractionProgress(jobId, 0);
            } catch (InterruptedException e) {
                e.printStackTrace();
                onTemplateExtractionFailed(jobId, new Exception(e));
                return;
            }
        }

        if (polledFace == null) {
            onTemplateExtractionFailed(jobId, new Exception("Job timed out"));
            return;
        }

        // A finished face that is not suitable for recognition is reported as an extraction
        // failure, not as a success.
        if (polledFace.isSuitableForRecognition()) {
            onTemplateExtracted(jobId, polledFace);
        } else {
            onTemplateExtractionFailed(jobId, new Exception("Face not suitable for recognition"));
        }
    }

    private void onFaceDetected(final long jobId, final FBFace face) {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                Listener l = listener.get();
                if (l != null) {
                    l.onFaceDetected(jobId, face);
                }
            }
        });
    }

    private void onFaceDetectionFailed(final Exception exception) {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                Listener l = listener.get();
                if (l != null) {
                    l.onFaceDetectionFailed(exception);
                }
            }
        });
    }

    private void onTemplateExtractionProgress(final long jobId, final double progress) {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                Listener l = listener.get();
                if (l != null) {
                    l.onTemplateExtractionProgress(jobId, progress);
                }
            }
        });
    }

    private void onTemplateExtractionFailed(final long jobId, final Exception exception) {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                Listener l = listener.get();
                if (l != null) {
                    l.onTemplateExtractionFailed(jobId, exception);
                }
            }
        });
    }

    /**
     * Unlike the other callbacks, this one is protected, so subclasses can override how a finished
     * template is delivered.
     */
    protected void onTemplateExtracted(final long jobId, final FBFace face) {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                Listener l = listener.get();
                if (l != null) {
                    l.onTemplateExtracted(jobId, face);
                }
            }
        });
    }

    private long getElapsedTime() {
        if (startTime == null) {
            return 0L;
        }
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Every listener callback is posted here, so callbacks arrive in the order posted, possibly
     * after run has moved on or returned.
     */
    private void postOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Listener for event when extracting a face template from an image
     */
    public interface Listener {
        /**
         * Called when a face is detected.
         * @param jobId Job number
         * @param detectedFace Detected face
         */
        void onFaceDetected(long jobId, FBFace detectedFace);

        /**
         * Called if a face is not detected. This can happen if there is not a face in the image.
         * @param exception Exception raised when detecting a face
         */
        void onFaceDetectionFailed(Exception exception);

        /**
         * Called when progress is made extracting the face template
         * @param jobId Job number
         * @param progress Progress
         */
        void onTemplateExtractionProgress(long jobId, double progress);

        /**
         * Called if template extraction fails.
         * @param jobId Job number
         * @param exception Exception with details of the failure
         */
        void onTemplateExtractionFailed(long jobId, Exception exception);

        /**
         * Called when template extraction finishes successfully.
         * @param jobId Job ID
         * @param detectedFace Detected face
         */
        void onTemplateExtracted(long jobId, FBFace detectedFace);
    }
}
