/*
 * Starts face detection on an image through the library's background processing, then tracks each
 * resulting face id until its template is ready and reports the result to listeners registered for
 * that id. extractFaceTemplateInImage records a start time per face id, and addListener accepts
 * listeners only for faces that have one. Adding a listener starts a poll loop: the poll runnable
 * runs on a dedicated handler thread, hops to the main thread to snapshot the face ids that have
 * listeners, and polls the library on the background executor, reposting itself every 500 ms until
 * every face in the snapshot is done. Results come back on the main thread, where the listener,
 * start-time and finished-face maps are read and changed. Progress is elapsed time divided by the
 * last saved extraction duration.
 */
package com.dalvinex.ver_id;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;

import com.dalvinex.detreclib.authentication.FaceAuthentication;
import com.dalvinex.detreclib.detection.FBFace;

import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Class to interface with face template extraction process
 */
public class FaceTemplateExtraction {

    /**
     * Listeners waiting on each face id. An entry is removed when its set becomes empty or when
     * the face finishes or fails, and a poll pass only checks ids that have an entry.
     */
    private LongSparseArray<HashSet<FaceTemplateExtractionListener>> listeners = new LongSparseArray<>();
    /**
     * Start time in milliseconds for each scheduled face id; addListener refuses any face id
     * without an entry here.
     */
    private LongSparseArray<Long> jobStartTimes = new LongSparseArray<>();
    /**
     * Expected extraction time in milliseconds, read from VerID; while it is null, onProgress
     * reports nothing.
     */
    private Long expectedJobDuration;
    /**
     * Faces whose template finished and was suitable for recognition, kept so listeners added
     * later get the result at once; cleared by unload and when the background executor is
     * unavailable.
     */
    private LongSparseArray<FBFace> finishedFaces = new LongSparseArray<>();
    private Handler pollHandler;

    public FaceTemplateExtraction() {
        // The thread is started before its looper is read, because a HandlerThread only has a
        // looper once it is running; pollRunnable is posted to this looper.
        HandlerThread handlerThread = new HandlerThread("poll");
        handlerThread.start();
        pollHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Extract face template in image
     * @param verIDImage Image
     * @return Detected face
     * @throws Exception If an error occurs extracting the template
     */
    public FBFace extractFaceTemplateInImage(final VerIDImage verIDImage) throws Exception {
        FBFace job;
        // Each case hands the library pixel data with its dimensions and orientation; the id of
        // the returned face identifies the background job.
        switch (verIDImage.getDataType()) {
            case GRAYSCALE:
                job = FaceAuthentication.detectFaceInImageUsingBackgroundProcessing(verIDImage.getGrayscaleData(), verIDImage.getWidth(), verIDImage.getHeight(), ExifInterface.ORIENTATION_NORMAL, false, null);
                break;
            case YUV:
                // YUV data is passed with its EXIF orientation so the library handles rotation,
                // while the other cases pass upright pixels with ORIENTATION_NORMAL.
                job = FaceAuthentication.detectFaceInImageUsingBackgroundProcessing(verIDImage.getYuvImage().getYuvData(), verIDImage.getWidth(), verIDImage.getHeight(), verIDImage.getExifOrientation(), false, null);
                break;
            case JPEG:
                BitmapFactory.Options bmpOpts = new BitmapFactory.Options();
                Bitmap bmp = BitmapFactory.decodeByteArray(verIDImage.getJpegData(), 0, verIDImage.getJpegData().length, bmpOpts);
                if (bmp == null) {
                    throw new Exception("Unable to decode image");
                }
                // The grayscale conversion is given the EXIF orientation, and the dimensions below
                // are swapped to match, so the pixels are then passed as upright.
                byte[] grayscale = VerID.shared.getPlatformUtils().bitmapToGrayscale(bmp, verIDImage.getExifOrientation());
                int width, height;
                // Quarter-turn orientations swap the sides: a 640x480 JPEG tagged ROTATE_90 is
                // passed as 480 wide and 640 high.
                if (verIDImage.getExifOrientation() == ExifInterface.ORIENTATION_ROTATE_90 || verIDImage.getExifOrientation() == ExifInterface.ORIENTATION_ROTATE_270 || verIDImage.getExifOrientation() == ExifInterface.ORIENTATION_TRANSPOSE || verIDImage.getExifOrientation() == ExifInterface.ORIENTATION_TRANSVERSE) {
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
                job = FaceAuthentication.detectFaceInImageUsingBackgroundProcessing(verIDImage.getGrayscaleData(), verIDImage.getWidth(), verIDImage.getHeight(), ExifInterface.ORIENTATION_NORMAL, false, null);
                break;
            default:
                // An unknown data type yields null, so no start time is recorded and a later
                // addListener for it fails.
                job = null;
        }
        // On the main thread the start time is recorded at once, so addListener sees the face as
        // scheduled. From other threads it is recorded by the main-thread post below.
        if (job != null) {
            final FBFace scheduledJob = job;
            final long startTime = System.currentTimeMillis();
            if (Looper.myLooper() == Looper.getMainLooper()) {
                jobStartTimes.put(scheduledJob.getId(), startTime);
            }
            executeInBackground(new Runnable() {
                @Override
                public void run() {
                    // The saved duration is read on the background executor. It is then stored,
                    // together with the start time, on the main thread, where the other maps are
                    // used.
                    final Long jobDuration = VerID.shared.getTemplateExtractionDuration();
                    postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            expectedJobDuration = jobDuration;
                            jobStartTimes.put(scheduledJob.getId(), startTime);
                        }
                    });
                }
            });
        }
        // Returns the detected face before its template is ready, so callers pass its id to
        // addListener to wait for the result; returns null for an unhandled data type.
        return job;
    }

    /**
     * Add listener for face template extraction
     * @param faceId Face ID
     * @param listener Listener
     */
    public void addListener(long faceId, FaceTemplateExtractionListener listener) {
        // The order of checks matters: an unscheduled face fails at once, a finished face is
        // delivered synchronously, and only a pending face is queued.
        if (jobStartTimes.get(faceId) == null) {
            listener.onFaceTemplateExtractionFailed(faceId, new Exception("Face not scheduled for background processing"));
            return;
        } else if (finishedFaces.get(faceId) != null) {
            listener.onFaceTemplateExtracted(faceId, finishedFaces.get(faceId));
            return;
        }
        // The set holds each listener once, so adding the same listener twice for a face still
        // gives one callback per event.
        if (listeners.get(faceId) == null) {
            listeners.put(faceId, new HashSet<FaceTemplateExtractionListener>());
        }
        listeners.get(faceId).add(listener);
        // Every added listener restarts polling immediately rather than waiting for the next 500
        // ms tick.
        startPolling();
    }

    /**
     * Remove listener for face template extraction
     * @param faceId Face ID
     * @param listener Listener
     */
    public void removeListener(long faceId, FaceTemplateExtractionListener listener) {
        if (listeners.get(faceId) != null) {
            if (listeners.get(faceId).contains(listener)) {
                listeners.get(faceId).remove(listener);
                if (listeners.get(faceId).isEmpty()) {
                    listeners.remove(faceId);
                }
            }
        }
        // Queued poll posts are cancelled once no face has listeners left.
        if (listeners.size() == 0) {
            pollHandler.removeCallbacks(pollRunnable);
        }
    }

    /**
     * Unload old face template data
     */
    public void unload() {
        // Every waiting listener is told the extraction was unloaded before the listener map and
        // cached faces are cleared; start times are kept.
        for (int i=0; i<listeners.size(); i++) {
            long jobId = listeners.keyAt(i);
            for (Iterator<FaceTemplateExtractionListener> it = listeners.get(jobId).iterator();it.hasNext();) {
                FaceTemplateExtractionListener listener = it.next();
                listener.onFaceTemplateExtractionFailed(jobId, new Exception("Face template extraction unloaded and no longer available"));
                it.remove();
            }
        }
        listeners.clear();
        finishedFaces.clear();
        pollHandler.removeCallbacks(pollRunnable);
    }

    /**
     * Get a previously extracted face
     * @param faceId Face ID
     * @return Face or null if not found
     */
    public FBFace getFinishedFace(long faceId) {
        // Holds only faces that finished suitable for recognition and were not cleared by unload
        // or by an unavailable executor.
        return finishedFaces.get(faceId);
    }

    /**
     * Listener for face template extraction from an image
     */
    public interface FaceTemplateExtractionListener {
        /**
         * Called when a face template is successfully extracted
         * @param faceId Face ID
         * @param face Face
         */
        void onFaceTemplateExtracted(long faceId, FBFace face);

        /**
         * Called when face template extraction fails
         * @param faceId Face ID
         * @param e Exception with details of the failure
         */
        void onFaceTemplateExtractionFailed(long faceId, Exception e);

        /**
         * Called when progress is made extracting the face template
         * @param faceId Face ID
         * @param progress Progress from 0 to 1
         */
        void onFaceTemplateExtractionProgress(long faceId, double progress);
    }

    /**
     * Runs the runnable on VerID's shared executor. When the executor is missing or shut down, the
     * runnable is not run: on the main thread every waiting listener fails with "Ver-ID unloaded"
     * and cached faces are dropped, and queued polls are cancelled.
     */
    private void executeInBackground(Runnable runnable) {
        ThreadPoolExecutor executor = VerID.shared.getBackgroundExecutor();
        if (executor == null || executor.isShutdown()) {
            postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i=0; i<listeners.size(); i++) {
                        long jobId = listeners.keyAt(i);
                        for (Iterator<FaceTemplateExtractionListener> it = listeners.valueAt(i).iterator();it.hasNext();) {
                            FaceTemplateExtractionListener listener = it.next();
                            listener.onFaceTemplateExtractionFailed(jobId, new Exception("Ver-ID unloaded"));
                            it.remove();
                        }
                    }
                    listeners.clear();
                    finishedFaces.clear();
                }
            });
            pollHandler.removeCallbacks(pollRunnable);
        } else {
            executor.execute(runnable);
        }
    }

    private void startPolling() {
        // Removing queued copies first means repeated calls leave a single pending poll in the
        // handler queue.
        pollHandler.removeCallbacks(pollRunnable);
        pollHandler.post(pollRunnable);
    }

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The face ids are copied on the main thread, so the background pass works on
                    // a snapshot and does not read the listener map from another thread.
                    final HashSet<Long> faceIds = new HashSet<Long>();
                    for (int i=0; i<listeners.size(); i++) {
                        faceIds.add(listeners.keyAt(i));
                    }
                    executeInBackground(new Runnable() {
                        @Override
                        public void run() {
                            // With faces 3 and 7 pending, if 3 returns a face and 7 returns null,
                            // 3 is reported, 7 gets a progress event, and the poll is reposted
                            // after 500 ms. An empty snapshot leaves allFinished true and stops
                            // polling.
                            boolean allFinished = true;
                            for (long faceId : faceIds) {
                                try {
                                    FBFace face = FaceAuthentication.pollBackgroundProcessingByFaceId(faceId);
                                    // A null result means the job is still running. A returned
                                    // face that is unsuitable and an exception from the poll both
                                    // end the face as failed.
                                    if (face == null) {
                                        allFinished = false;
                                        onProgress(faceId);
                                    } else if (face.isSuitableForRecognition()) {
                                        onFinished(faceId, face);
                                    } else {
                                        onFailed(faceId);
                                    }
                                } catch (Exception e) {
                                    onFailed(faceId);
                                }
                            }
                            if (allFinished) {
                                pollHandler.removeCallbacks(pollRunnable);
                            } else {
                                pollHandler.postDelayed(pollRunnable, 500);
                            }
                        }
                    });
                }
            });
        }
    };

    /**
     * Progress is elapsed time over the expected duration, clamped to 0..1: a face started 1500 ms
     * ago with 3000 ms expected gives 0.5, and 4000 ms elapsed gives 1.
     */
    private void onProgress(final long faceId) {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listeners.get(faceId) == null) {
                    // No listeners waiting for this face
                    return;
                }
                Long jobStartTime = jobStartTimes.get(faceId);
                if (jobStartTime == null || expectedJobDuration == null) {
                    // Start time or expected duration missing
                    return;
                }
                double elapsedTime = (double)(System.currentTimeMillis() - jobStartTime);
                double progress = Math.min(Math.max(elapsedTime / (double)expectedJobDuration, 0), 1);
                for (FaceTemplateExtractionListener listener : listeners.get(faceId)) {
                    listener.onFaceTemplateExtractionProgress(faceId, progress);
                }
            }
        });
    }

    /**
     * Creates a new main-looper handler on each call; every listener callback and result-driven
     * map update in this class is posted through here.
     */
    private void postOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void onFinished(final long faceId, final FBFace face) {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The face is cached before the listener check, so a face that finishes with no
                // listeners is still served by getFinishedFace and by a later addListener.
                finishedFaces.put(faceId, face);
                if (listeners.get(faceId) == null) {
                    return;
                }
                Long jobStartTime = jobStartTimes.get(faceId);
                // The measured duration is saved through VerID. expectedJobDuration is set here
                // only when it is still null, so a known value stays until the next extraction
                // call reloads it.
                if (jobStartTime != null) {
                    long jobDuration = System.currentTimeMillis() - jobStartTime;
                    VerID.shared.saveTemplateExtractionDuration(jobDuration);
                    if (expectedJobDuration == null) {
                        expectedJobDuration = VerID.shared.getTemplateExtractionDuration();
                    }
                }
                for (Iterator<FaceTemplateExtractionListener> it = listeners.get(faceId).iterator();it.hasNext();) {
                    FaceTemplateExtractionListener listener = it.next();
                    // Each listener is taken out of the set before it is called, and the entry is
                    // dropped afterwards so the face is not polled again.
                    it.remove();
                    listener.onFaceTemplateExtracted(faceId, face);
                }
                listeners.remove(faceId);
            }
        });
    }

    /**
     * Failures are not cached. All current listeners get the same message whether the face was
     * unsuitable or the poll threw.
     */
    private void onFailed(final long faceId) {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listeners.get(faceId) == null) {
                    return;
                }
                for (Iterator<FaceTemplateExtractionListener> it = listeners.get(faceId).iterator();it.hasNext();) {
                    FaceTemplateExtractionListener listener = it.next();
                    it.remove();
                    listener.onFaceTemplateExtractionFailed(faceId, new Exception("Face not suitable for recognition"));
                }
                listeners.remove(faceId);
            }
        });
    }
}
