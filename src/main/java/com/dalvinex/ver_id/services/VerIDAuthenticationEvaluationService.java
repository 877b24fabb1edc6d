/*
 * Runs the shared collection and background face processing, then authenticates the user in the
 * collected faces once the session result turns positive. If no suitable faces remain, no faces
 * are recognised, or recognition throws, the outcome becomes a failure. The faces are then
 * discarded whatever the outcome. An opposite head turn fails the anti-spoofing challenge.
 */
package com.dalvinex.ver_id.services;

import com.dalvinex.detreclib.authentication.FaceAuthentication;
import com.dalvinex.detreclib.detection.FBFace;
import com.dalvinex.ver_id.VerID;
import com.dalvinex.ver_id.model.FaceDetectionResult;
import com.dalvinex.ver_id.model.VerIDFace;
import com.dalvinex.ver_id.session.FaceDetectionStatus;
import com.dalvinex.ver_id.session.VerIDAuthenticationSessionSettings;
import com.dalvinex.ver_id.session.VerIDSessionResult;

public class VerIDAuthenticationEvaluationService extends VerIDResultEvaluationService<VerIDAuthenticationSessionSettings> {

    public VerIDAuthenticationEvaluationService(VerIDAuthenticationSessionSettings settings) {
        super(settings);
    }

    /**
     * Stores each processed face without the base class's discard, so the faces stay available for
     * authentication and are discarded only after it.
     */
    @Override
    void updateFace(long jobId, FBFace face) {
        sessionResult.updateFace(jobId, face);
    }

    @Override
    public VerIDSessionResult addResult(FaceDetectionResult faceDetectionResult, ImageSupplier imageSupplier) {
        // A final outcome stays as it is: the faces are authenticated once.
        if (sessionResult.outcome != VerIDSessionResult.Outcome.WAITING && sessionResult.outcome != VerIDSessionResult.Outcome.PROCESSING) {
            return sessionResult;
        }
        super.addResult(faceDetectionResult, imageSupplier);
        // Runs after the base class has collected the results and polled the extraction jobs, so
        // the faces handed to authentication have been updated.
        if (sessionResult.isPositive()) {
            VerIDFace[] verIDFaces = sessionResult.getFacesSuitableForRecognition();
            if (verIDFaces.length == 0) {
                sessionResult.outcome = VerIDSessionResult.Outcome.FAIL_NUMBER_OF_RESULTS;
            } else {
                try {
                    // Strict liveness detection is passed to authentication as a boolean flag; a
                    // false result leaves the outcome as it was and only sets NOT_AUTHENTICATED.
                    boolean authenticated = VerID.shared.authenticateUserInFaces(settings.userId, verIDFaces, settings.getLivenessDetection() == VerID.LivenessDetection.STRICT);
                    if (!authenticated) {
                        sessionResult.outcome = VerIDSessionResult.Outcome.NOT_AUTHENTICATED;
                    }
                } catch (Exception e) {
                    sessionResult.outcome = VerIDSessionResult.Outcome.DET_REC_LIB_FAILURE;
                }
                // Collects the library faces so that they are discarded even after a failed or
                // thrown authentication; errors from discarding are ignored.
                FBFace[] fbFaces = new FBFace[verIDFaces.length];
                for (int i=0; i<verIDFaces.length; i++) {
                    fbFaces[i] = verIDFaces[i].getFbFace();
                }
                try {
                    FaceAuthentication.discardFaces(fbFaces);
                } catch (Exception ignore) {}
            }
        }
        return sessionResult;
    }

    @Override
    VerIDSessionResult sessionResultFromFaceDetectionResult(FaceDetectionResult result) {
        VerIDSessionResult sessionResult = super.sessionResultFromFaceDetectionResult(result);
        // This status is a non-waiting failure, so the base addResult ends the session once any
        // pending extraction jobs are done.
        if (result.status == FaceDetectionStatus.FACE_TURNED_OPPOSITE) {
            sessionResult.outcome = VerIDSessionResult.Outcome.FAIL_ANTI_SPOOFING_CHALLENGE;
        }
        return sessionResult;
    }
}
