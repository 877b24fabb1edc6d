/*
 * Registers one face from an image for a user at a given head bearing. run fills in a random user
 * ID when none is given, detects a face, rejects it unless it faces the requested bearing, and
 * starts enrollment in the face library only for the first face of that user and bearing before
 * adding it. Each failure after detection discards the face and goes through reportError, which
 * logs and calls onRegistrationFailed. Success logs and calls onUserRegistered, so the listener,
 * when set, gets at most one callback per run.
 */
package com.dalvinex.ver_id;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalvinex.detreclib.authentication.FaceAuthentication;
import com.dalvinex.detreclib.detection.FBFace;
import com.dalvinex.ver_id.util.ILogger;

import java.util.UUID;

public class VerIDRegistrationOperation extends VerIDOperation {

    static final String TAG = "VerIDRegOp";

    public interface Listener {

        void onUserRegistered(final String userId, @NonNull final VerIDImage image, @Nullable final FBFace face);
        void onRegistrationFailed(@NonNull VerIDImage image, @NonNull final Exception exception);
    }

    VerIDImage image;
    VerID.Bearing bearing = VerID.Bearing.STRAIGHT;
    boolean antiSpoofing;
    String userId;
    Listener listener;

    public VerIDRegistrationOperation(@NonNull final VerIDImage image, boolean antiSpoofing, @Nullable final String userId, @NonNull final VerID.Bearing bearing, @NonNull final Listener listener) {
        this.image = image;
        this.antiSpoofing = antiSpoofing;
        this.userId = userId;
        this.bearing = bearing;
        this.listener = listener;
    }

    @Override
    public void run() {
        // A generated UUID becomes the ID reported to onUserRegistered, so callers that passed
        // null learn the new ID from the callback.
        if (userId == null) {
            userId = UUID.randomUUID().toString();
        }
        FBFace face;
        try {
            // No face exists yet if detection throws, so the error is reported with a null face
            // and the message carries no detected bearing.
            face = detectFace(image, antiSpoofing);
        } catch (Exception e) {
            reportError(e, null);
            return;
        }
        boolean registered = false;
        try {
            // The face must be straight relative to the requested bearing; the bearing exception
            // thrown here is caught below like any other failure.
            if (!VerID.deviationOfFaceAgainstBearing(face, bearing).isStraight()) {
                throw new VerIDFaceBearingException(0, face);
            }
            String detRecLibUserId = VerID.getDetRecLibUserId(userId, bearing);
            // Enrollment starts only when this user has no face for the bearing yet, so later
            // faces are added to the existing enrollment.
            if (!VerID.shared.isUserBearingRegistered(userId, bearing)) {
                FaceAuthentication.startEnrollment(detRecLibUserId);
            }
            registered = FaceAuthentication.addFace(detRecLibUserId, face);
        } catch (Exception e) {
            // The face is discarded before reporting, both here and when addFace returns false.
            discardFace(face);
            reportError(e, face);
            return;
        }
        if (registered) {
            VerID.shared.log(ILogger.EventType.INFO, "Registered " + bearing.toString() + " face for user " + userId, image, face);
            if (listener != null) {
                listener.onUserRegistered(userId, image, face);
            }
        } else {
            discardFace(face);
            reportError(new Exception("Failed to register face"), face);
        }
    }

    private void reportError(@NonNull final Exception exception, @Nullable final FBFace face) {
        String message = "Failed to register " + bearing.toString() + " face for user " + userId;
        if (face != null) {
            // When a face is known, the message adds the bearing read from its Euler angles, to
            // compare against the requested one.
            message = message + ", detected bearing " + new VerID.EulerAngleF(face).toBearing().toString();
        }
        VerID.shared.log(ILogger.EventType.INFO, message, image, face);
        if (listener != null) {
            listener.onRegistrationFailed(image, exception);
        }
    }
}
