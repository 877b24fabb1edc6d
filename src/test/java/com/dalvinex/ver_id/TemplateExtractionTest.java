/*
 * Tests face template extraction in two ways. FaceTemplateExtraction returns a detected face at
 * once, marked as background processing, and later notifies listeners registered under that face's
 * id. FaceTemplateExtractionRunnable, run on its own thread, reports the detected face and then
 * the finished template to a Runner. The finished faces go to FaceUtil.compareFaces, where the
 * same person must score above 0.85 and another person below it. Callbacks arrive on other
 * threads, so the test polls volatile fields with Wait.until.
 */
package com.dalvinex.ver_id;

import android.graphics.Bitmap;
import android.os.Looper;

import com.dalvinex.detreclib.detection.FBFace;
import com.dalvinex.ver_id.model.VerIDFace;
import com.dalvinex.ver_id.util.FaceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import welberia.joshhighsir.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TemplateExtractionTest {

    @Test
    public void extractionListenersGetTheFinishedFace() throws Exception {
        Engine.load();
        FaceTemplateExtraction extraction = VerID.shared.getFaceTemplateExtraction();
        // The returned face stands for the job, whose template is not ready yet. Its id is the key
        // for listeners.
        FBFace job = extraction.extractFaceTemplateInImage(Engine.image(Engine.faceA()));
        assertTrue(job.isBackgroundProcessing());
        // A picture without a face gives null instead of a job.
        assertNull(extraction.extractFaceTemplateInImage(Engine.image(Engine.noFace())));
        // the job is taken on once the engine's thread and then the main thread have seen it
        VerID.shared.executeSync(() -> null);
        shadowOf(Looper.getMainLooper()).idle();
        Listener listener = new Listener();
        extraction.addListener(job.getId(), listener);
        // Wait.until returns true only if the condition came true in time.
        assertTrue(Wait.until(() -> listener.face != null));
        assertTrue(listener.face.isSuitableForRecognition());
        // The finished face keeps the bounds the job was detected with.
        assertEquals(job.getBounds(), listener.face.getBounds());
        // A listener added after the template is done receives the face during addListener itself,
        // since the check that follows doesn't wait.
        Listener late = new Listener();
        extraction.addListener(job.getId(), late);
        assertEquals(listener.face, late.face);
    }

    @Test
    public void runnablesExtractTemplatesToCompare() throws Exception {
        Engine.load();
        // anna keeps its whole Runner because its job face is needed below. The other two need
        // only the finished face.
        Runner anna = extract(Engine.faceA());
        FBFace annaAgain = extract(Engine.faceAMoved()).face, ben = extract(Engine.faceB()).face;
        float same = FaceUtil.compareFaces(anna.face, annaAgain), other = FaceUtil.compareFaces(anna.face, ben);
        assertTrue("same " + same + ", other " + other, same > 0.85f && other < 0.85f);
        // Wrapping both faces in VerIDFace must give the same score, within 1e-5.
        assertEquals(same, FaceUtil.compareFaces(new VerIDFace(anna.face), new VerIDFace(annaAgain)), 1e-5f);
        try {
            // anna.job is the face as first detected, before its template existed. Comparing with
            // it throws IllegalArgumentException.
            FaceUtil.compareFaces(annaAgain, anna.job);
            fail("Compared a face still waiting for its template");
        } catch (IllegalArgumentException expected) {
        }
        // With no face in the picture, one of the two failure callbacks sets failure. No template
        // ever arrives.
        Runner noFace = new Runner(Engine.noFace());
        assertTrue(Wait.until(() -> noFace.failure != null));
    }

    /**
     * Starts the extraction, waits for the finished template, then checks that the detected face
     * reported earlier was marked as background processing.
     */
    private static Runner extract(Bitmap picture) {
        Runner runner = new Runner(picture);
        assertTrue(Wait.until(() -> runner.face != null));
        assertTrue(runner.job.isBackgroundProcessing());
        return runner;
    }

    private static class Listener implements FaceTemplateExtraction.FaceTemplateExtractionListener {
        /**
         * Volatile because the extraction thread writes it while the test thread polls it.
         */
        volatile FBFace face;

        @Override
        public void onFaceTemplateExtracted(long faceId, FBFace face) {
            this.face = face;
        }

        @Override
        public void onFaceTemplateExtractionFailed(long faceId, Exception e) {
            // fail throws AssertionError on whatever thread delivers this callback.
            fail(e.toString());
        }

        @Override
        public void onFaceTemplateExtractionProgress(long faceId, double progress) {
        }
    }

    /**
     * Runs the extraction of the picture on its own thread
     */
    private static class Runner implements FaceTemplateExtractionRunnable.Listener {
        volatile FBFace job, face;
        volatile Exception failure;

        /**
         * The thread starts before the constructor returns. The fields then fill in later from
         * that thread.
         */
        Runner(Bitmap picture) {
            new Thread(new FaceTemplateExtractionRunnable(Engine.image(picture), this)).start();
        }

        @Override
        public void onFaceDetected(long jobId, FBFace detectedFace) {
            job = detectedFace;
        }

        @Override
        public void onFaceDetectionFailed(Exception exception) {
            failure = exception;
        }

        @Override
        public void onTemplateExtractionProgress(long jobId, double progress) {
        }

        @Override
        public void onTemplateExtractionFailed(long jobId, Exception exception) {
            failure = exception;
        }

        @Override
        public void onTemplateExtracted(long jobId, FBFace detectedFace) {
            face = detectedFace;
        }
    }
}
