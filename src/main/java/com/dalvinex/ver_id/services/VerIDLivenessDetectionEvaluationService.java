/*
 * Uses the shared result collection unchanged, but treats a head turned the opposite way as a
 * failed anti-spoofing challenge. That outcome is a non-waiting failure, so the base addResult
 * ends the session once any pending extraction jobs have been polled.
 */
package com.dalvinex.ver_id.services;

import com.dalvinex.ver_id.model.FaceDetectionResult;
import com.dalvinex.ver_id.session.FaceDetectionStatus;
import com.dalvinex.ver_id.session.VerIDLivenessDetectionSessionSettings;
import com.dalvinex.ver_id.session.VerIDSessionResult;

public class VerIDLivenessDetectionEvaluationService extends VerIDResultEvaluationService<VerIDLivenessDetectionSessionSettings> {
    public VerIDLivenessDetectionEvaluationService(VerIDLivenessDetectionSessionSettings settings) {
        super(settings);
    }

    @Override
    VerIDSessionResult sessionResultFromFaceDetectionResult(FaceDetectionResult result) {
        VerIDSessionResult sessionResult = super.sessionResultFromFaceDetectionResult(result);
        if (result.status == FaceDetectionStatus.FACE_TURNED_OPPOSITE) {
            sessionResult.outcome = VerIDSessionResult.Outcome.FAIL_ANTI_SPOOFING_CHALLENGE;
        }
        return sessionResult;
    }
}
