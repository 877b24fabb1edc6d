package com.dalvinex.ver_id.services;

import android.net.Uri;

import com.dalvinex.ver_id.model.FaceDetectionResult;
import com.dalvinex.ver_id.session.VerIDSessionResult;

/**
 * Folds the face detection results of a session into its result
 */
public interface IResultEvaluationService {

    /**
     * Supplies the frame's image, written only when the result is kept
     */
    interface ImageSupplier {
        Uri supplyImageUri();
    }

    VerIDSessionResult addResult(FaceDetectionResult faceDetectionResult, ImageSupplier imageSupplier);

    boolean getIsStopped();

    void setIsStopped(boolean isStopped);
}
