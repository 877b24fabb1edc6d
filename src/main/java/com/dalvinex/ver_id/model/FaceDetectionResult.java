/*
 * Mutable per-frame holder the detection service fills: the bearing asked for, status, image size,
 * the face, its angle and bounds.
 */
package com.dalvinex.ver_id.model;

import android.graphics.RectF;

import com.dalvinex.detreclib.detection.FBFace;
import com.dalvinex.shared.Size;
import com.dalvinex.ver_id.VerID;
import com.dalvinex.ver_id.session.FaceDetectionStatus;

/**
 * Result of face detection in one session frame
 */
public class FaceDetectionResult {
    public VerID.Bearing requestedBearing;
    public FaceDetectionStatus status;
    public Size imageSize;
    public FBFace face;
    public VerID.EulerAngleF faceAngle;
    public RectF faceBounds;

    /**
     * Leaves every field null; callers assign them.
     */
    public FaceDetectionResult() {
    }
}
