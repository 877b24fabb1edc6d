/*
 * Detects the best face in one image through the inherited detectFace and passes either the face
 * or the thrown exception to the listener; with no listener, run returns without detecting.
 */
package com.dalvinex.ver_id;

import com.dalvinex.detreclib.detection.FBFace;

public class VerIDFaceDetectionOperation extends VerIDOperation {

    VerIDImage image;
    boolean antiSpoofing;
    Listener listener;

    public VerIDFaceDetectionOperation(VerIDImage image, boolean antiSpoofing, Listener listener) {
        this.image = image;
        this.antiSpoofing = antiSpoofing;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (this.listener == null) {
            return;
        }
        try {
            FBFace face = detectFace(image, antiSpoofing);
            listener.onFaceDetected(image, face);
        } catch (Exception e) {
            listener.onFaceDetectionFailed(image, e);
        }
    }

    /**
     * Both callbacks are called directly on the thread executing run, and exactly one of them is
     * called per run when a listener is set.
     */
    public interface Listener {
        void onFaceDetected(VerIDImage image, FBFace face);
        void onFaceDetectionFailed(VerIDImage image, Exception e);
    }
}
