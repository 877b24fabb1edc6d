/*
 * Collects positive frames for every bearing to register, polls background template extraction,
 * then registers the suitable faces as a user and saves the first straight-facing image as that
 * user's profile picture. Failed registration sets DET_REC_LIB_FAILURE, while a failed picture
 * save is only logged.
 */
package com.dalvinex.ver_id.services;

import android.net.Uri;
import android.util.Log;

import com.dalvinex.detreclib.authentication.FaceAuthentication;
import com.dalvinex.detreclib.detection.FBFace;
import com.dalvinex.ver_id.VerID;
import com.dalvinex.ver_id.model.FaceDetectionResult;
import com.dalvinex.ver_id.model.VerIDFace;
import com.dalvinex.ver_id.model.VerIDUser;
import com.dalvinex.ver_id.session.VerIDRegistrationSessionSettings;
import com.dalvinex.ver_id.session.VerIDSessionResult;

public class VerIDRegistrationEvaluationService extends VerIDResultEvaluationService<VerIDRegistrationSessionSettings> {

    public VerIDRegistrationEvaluationService(VerIDRegistrationSessionSettings settings) {
        super(settings);
    }

    @Override
    void updateFace(long jobId, FBFace face) {
        sessionResult.updateFace(jobId, face);
    }

    @Override
    public VerIDSessionResult addResult(FaceDetectionResult faceDetectionResult, ImageSupplier imageSupplier) {
        if (sessionResult.outcome != VerIDSessionResult.Outcome.WAITING && sessionResult.outcome != VerIDSessionResult.Outcome.PROCESSING) {
            return sessionResult;
        }
        if (sessionResult.outcome == VerIDSessionResult.Outcome.WAITING) {
            // This local shadows the field; "this.sessionResult" is the accumulated result.
            VerIDSessionResult sessionResult = sessionResultFromFaceDetectionResult(faceDetectionResult);
            if (sessionResult.isPositive()) {
                // The quota covers every bearing: for example, 2 results per bearing and 3
                // bearings need 6 positive results, and the sixth one moves the session to
                // PROCESSING.
                if (this.sessionResult.getConstituentResults().size() < settings.numberOfResultsToCollect * settings.bearingsToRegister.length) {
                    sessionResult.setImageUri(imageSupplier.supplyImageUri());
                    this.sessionResult.addPositiveResult(sessionResult);
                }
                if (this.sessionResult.getConstituentResults().size() < settings.numberOfResultsToCollect * settings.bearingsToRegister.length) {
                    this.sessionResult.outcome = VerIDSessionResult.Outcome.WAITING;
                } else {
                    this.sessionResult.outcome = VerIDSessionResult.Outcome.PROCESSING;
                }
            } else {
                // A negative frame result is copied straight to the session outcome, without
                // waiting for pending extraction jobs.
                this.sessionResult.outcome = sessionResult.outcome;
            }

        }
        if (this.sessionResult.outcome == VerIDSessionResult.Outcome.PROCESSING) {
            // The stop flag ends polling early. An exception marks DET_REC_LIB_FAILURE but does
            // not break the loop, and a null face is skipped.
            for (long fbFaceId : this.sessionResult.getFaceTemplateExtractionJobIds()) {
                if (getIsStopped()) {
                    break;
                }
                try {
                    FBFace fbFace = FaceAuthentication.pollBackgroundProcessingByFaceId(fbFaceId);
                    if (fbFace != null) {
                        updateFace(fbFaceId, fbFace);
                    }
                } catch (Exception e) {
                    this.sessionResult.outcome = VerIDSessionResult.Outcome.DET_REC_LIB_FAILURE;
                }
            }
            // SUCCESS is set only once no extraction job ids remain.
            if (this.sessionResult.getFaceTemplateExtractionJobIds().length == 0) {
                this.sessionResult.outcome = VerIDSessionResult.Outcome.SUCCESS;
            }
        }
        if (this.sessionResult.isPositive()) {
            String userId = settings.userId;
            try {
                VerIDFace[] verIDFaces = this.sessionResult.getFacesSuitableForRecognition();
                // appendIfUserExists is passed through to registration. The returned user's id
                // replaces settings.userId and is used for the profile picture and for each
                // registered bearing.
                VerIDUser user = VerID.shared.registerFacesAsUser(verIDFaces, settings.userId, settings.appendIfUserExists);
                userId = user.getUserId();
                for (VerID.Bearing bearing : user.getBearings()) {
                    this.sessionResult.addUser(user.getUserId(), bearing);
                }
            } catch (Exception ignore) {
                this.sessionResult.outcome = VerIDSessionResult.Outcome.DET_REC_LIB_FAILURE;
            }
            // Save straight profile image
            Uri[] straightImageUris = this.sessionResult.getImageUris(VerID.Bearing.STRAIGHT);
            // Only the first straight image is used; a failed save is logged and does not change
            // the outcome.
            if (straightImageUris.length > 0) {
                try {
                    VerID.shared.saveImageUriAsProfilePictureForUser(straightImageUris[0], userId);
                } catch (Exception e) {
                    Log.w("Ver-ID", "Failed to save profile image for user "+userId, e);
                }
            }
        }
        return this.sessionResult;
    }
}
