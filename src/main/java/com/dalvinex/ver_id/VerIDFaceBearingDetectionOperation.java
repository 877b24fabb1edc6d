/*
 * Runs face detection on one image and accepts it only when the bearing derived from the face's
 * Euler angles equals the expected bearing. Success, mismatch and detection errors all reach the
 * same listener type used for plain detection. An exception thrown by onFaceDetected is printed
 * and is not reported as a detection failure.
 */
package com.dalvinex.ver_id;

import com.dalvinex.detreclib.detection.FBFace;

public class VerIDFaceBearingDetectionOperation extends VerIDOperation {

    private VerIDImage image;
    private VerID.Bearing expectedBearing;
    private VerIDFaceDetectionOperation.Listener listener;

    public VerIDFaceBearingDetectionOperation(VerIDImage image, VerID.Bearing expectedBearing, VerIDFaceDetectionOperation.Listener listener) {
        this.image = image;
        this.expectedBearing = expectedBearing;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // Anti-spoofing is requested for every expected bearing except STRAIGHT.
            FBFace face = detectFace(image, expectedBearing != VerID.Bearing.STRAIGHT);
            VerID.Bearing bearing = new VerID.EulerAngleF(face).toBearing();
            if (bearing != expectedBearing) {
                // A mismatch is thrown so the outer catch delivers it to onFaceDetectionFailed,
                // with the detected face attached to the exception.
                throw new VerIDFaceBearingException(0, face);
            }
            if (listener != null) {
                try {
                    listener.onFaceDetected(image, face);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onFaceDetectionFailed(image, e);
            }
        }
    }
}
