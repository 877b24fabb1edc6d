/*
 * Turns a stream of per-frame face detection results into one session result. The session result
 * moves from WAITING, while positive frames are collected, to PROCESSING, while background face
 * template extraction jobs are polled, and then to a final outcome. The protected outcome field
 * holds the final outcome to apply once the jobs are done. Subclasses change how a frame is judged
 * and how processed faces are stored by overriding sessionResultFromFaceDetectionResult and
 * updateFace.
 */
package com.dalvinex.ver_id.services;

import com.dalvinex.detreclib.authentication.FaceAuthentication;
import com.dalvinex.detreclib.detection.FBFace;
import com.dalvinex.ver_id.model.FaceDetectionResult;
import com.dalvinex.ver_id.model.VerIDFace;
import com.dalvinex.ver_id.session.FaceDetectionStatus;
import com.dalvinex.ver_id.session.VerIDSessionResult;
import com.dalvinex.ver_id.session.VerIDSessionSettings;

public class VerIDResultEvaluationService<T extends VerIDSessionSettings> implements IResultEvaluationService {

    /**
     * Set through setIsStopped by the caller and checked in the polling loop, which it ends early.
     */
    private boolean isStopped = false;
    protected VerIDSessionResult sessionResult = new VerIDSessionResult();
    /**
     * Final outcome to apply once extraction jobs are done: SUCCESS after a positive frame, or the
     * failure of the last negative frame.
     */
    protected VerIDSessionResult.Outcome outcome = VerIDSessionResult.Outcome.SUCCESS;
    public final T settings;

    public VerIDResultEvaluationService(T settings) {
        this.settings = settings;
    }

    @Override
    public boolean getIsStopped() {
        return this.isStopped;
    }

    @Override
    public void setIsStopped(boolean isStopped) {
        this.isStopped = isStopped;
    }

    @Override
    public VerIDSessionResult addResult(FaceDetectionResult faceDetectionResult, ImageSupplier imageSupplier) {
        // Any outcome other than WAITING or PROCESSING is final and is returned unchanged on every
        // later call.
        if (sessionResult.outcome != VerIDSessionResult.Outcome.WAITING && sessionResult.outcome != VerIDSessionResult.Outcome.PROCESSING) {
            return sessionResult;
        }
        if (sessionResult.outcome == VerIDSessionResult.Outcome.WAITING) {
            VerIDSessionResult ourResult = sessionResultFromFaceDetectionResult(faceDetectionResult);
            if (ourResult.isPositive()) {
                // With numberOfResultsToCollect 2, the first positive frame leaves one result and
                // WAITING, and the second reaches the quota and switches to PROCESSING.
                if (sessionResult.getConstituentResults().size() < settings.numberOfResultsToCollect) {
                    ourResult.setImageUri(imageSupplier.supplyImageUri());
                    sessionResult.addPositiveResult(ourResult);
                }
                outcome = VerIDSessionResult.Outcome.SUCCESS;
                if (sessionResult.getConstituentResults().size() < settings.numberOfResultsToCollect) {
                    sessionResult.outcome = VerIDSessionResult.Outcome.WAITING;
                } else {
                    sessionResult.outcome = VerIDSessionResult.Outcome.PROCESSING;
                }
            } else {
                outcome = ourResult.outcome;
                sessionResult.outcome = ourResult.outcome;
                // A failure with extraction jobs still pending goes through PROCESSING first; the
                // stored outcome is applied once the jobs are done.
                if (ourResult.outcome != VerIDSessionResult.Outcome.WAITING && sessionResult.getFaceTemplateExtractionJobIds().length > 0) {
                    sessionResult.outcome = VerIDSessionResult.Outcome.PROCESSING;
                }
            }
        }
        if (sessionResult.outcome == VerIDSessionResult.Outcome.PROCESSING) {
            // Each pending job is polled once per call, and a null face is skipped; a later
            // frame's call polls again.
            for (long fbFaceId : sessionResult.getFaceTemplateExtractionJobIds()) {
                if (isStopped) {
                    break;
                }
                try {
                    FBFace fbFace = FaceAuthentication.pollBackgroundProcessingByFaceId(fbFaceId);
                    if (fbFace != null) {
                        updateFace(fbFaceId, fbFace);
                    }
                } catch (Exception e) {
                    // A library exception ends the session at once, even while other jobs are
                    // pending.
                    sessionResult.outcome = VerIDSessionResult.Outcome.DET_REC_LIB_FAILURE;
                    return sessionResult;
                }
            }
            // The stored outcome becomes final only when no job ids remain. Otherwise the result
            // stays PROCESSING for the next call.
            if (sessionResult.getFaceTemplateExtractionJobIds().length == 0) {
                sessionResult.outcome = outcome;
            }
        }
        return sessionResult;
    }

    /**
     * Stores the processed face, then discards it when it is discardable; library errors are
     * ignored.
     */
    void updateFace(long jobId, FBFace face) {
        try {
            sessionResult.updateFace(jobId, face);
            if (face != null && face.isDiscardable()) {
                FaceAuthentication.discardFace(face);
            }
        } catch (Exception ignore) {}
    }

    VerIDSessionResult sessionResultFromFaceDetectionResult(FaceDetectionResult faceDetectionResult) {
        // Starts as WAITING. FACE_ALIGNED gives SUCCESS, FACE_LOST gives FACE_LOST, FAILED gives
        // DET_REC_LIB_FAILURE, and every other status keeps WAITING, so the frame is skipped.
        VerIDSessionResult sessionResult = new VerIDSessionResult(VerIDSessionResult.Outcome.WAITING, null, new VerIDFace(faceDetectionResult.face), faceDetectionResult.requestedBearing);
        if (faceDetectionResult.status == FaceDetectionStatus.FACE_ALIGNED) {
            sessionResult.outcome = VerIDSessionResult.Outcome.SUCCESS;
        } else if (faceDetectionResult.status == FaceDetectionStatus.FACE_LOST) {
            sessionResult.outcome = VerIDSessionResult.Outcome.FACE_LOST;
        } else if (faceDetectionResult.status == FaceDetectionStatus.FAILED) {
            sessionResult.outcome = VerIDSessionResult.Outcome.DET_REC_LIB_FAILURE;
        }
        return sessionResult;
    }
}
