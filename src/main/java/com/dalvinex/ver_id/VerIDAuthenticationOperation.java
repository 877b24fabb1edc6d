package com.dalvinex.ver_id;

import com.dalvinex.detreclib.authentication.FaceAuthentication;
import com.dalvinex.detreclib.authentication.FaceAuthenticationResults;
import com.dalvinex.detreclib.detection.FBFace;
import com.dalvinex.ver_id.model.VerIDUser;
import com.dalvinex.ver_id.util.ILogger;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * Operation for authenticating the user
 *
 */
public class VerIDAuthenticationOperation extends VerIDOperation {

    String userId = null;
    VerID.Bearing bearing = VerID.Bearing.STRAIGHT;
    VerID.Bearing previousBearing = VerID.Bearing.STRAIGHT;
    boolean authenticateNonFrontalBearings = false;
    VerIDImage image;
    boolean antiSpoofing;

    /**
     * Authentication completion listener
     */
    public interface Listener {
        /**
         * Invoked when a user has been authenticated successfully
         * @param user The authenticated user
         * @param image The captured image
         * @param detectedFace The detected face
         */
        void onUserAuthenticated(VerIDUser user, VerIDImage image, FBFace detectedFace);

        /**
         * Invoked when authentication fails
         * @param image The captured image
         * @param exception Exception
         */
        void onAuthenticationFailed(VerIDImage image, Exception exception);
    }

    /**
     * Authentication completion listener
     */
    Listener listener = null;

    /**
     * Operation for authenticating the user
     * @param image The image to use
     * @param userId The user ID to authenticate
     * @param bearing The bearing to authenticate
     * @param previousBearing The previous bearing
     * @param listener A completion listener
     * @param authenticateNonFrontalBearings Should also non-frontal bearings be authenticated
     */
    public VerIDAuthenticationOperation(VerIDImage image, String userId, VerID.Bearing bearing, VerID.Bearing previousBearing, Listener listener, boolean authenticateNonFrontalBearings) {
        this.image = image;
        // Anti-spoofing applies only to a non-straight bearing when non-frontal bearings are
        // authenticated. Only then is the check limited to the subject of that single bearing.
        this.antiSpoofing = bearing != VerID.Bearing.STRAIGHT && authenticateNonFrontalBearings;
        this.userId = userId;
        this.bearing = bearing;
        this.previousBearing = previousBearing;
        this.listener = listener;
        this.authenticateNonFrontalBearings = authenticateNonFrontalBearings;
    }

    @Override
    public void run() {
        // A missing user ID is reported as a failure without running face detection.
        if (this.userId == null) {
            reportError(new IllegalArgumentException(), null);
            return;
        }
        FBFace face = null;
        try {
            face = detectFace(image, antiSpoofing);
        } catch (Exception e) {
            if (e instanceof FaceDetectionException) {
                FaceDetectionException detectionException = (FaceDetectionException)e;
                if (detectionException.getType() == FaceDetectionException.Type.FACE_UNSUITABLE_FOR_RECOGNITION && antiSpoofing && bearing != VerID.Bearing.STRAIGHT && authenticateNonFrontalBearings) {
                    face = detectionException.getFace();
                } else {
                    reportError(e, null);
                    return;
                }
            } else {
                reportError(e, null);
                return;
            }
        }
        try {
            FaceAuthenticationResults[] results = FaceAuthentication.authenticateFace(subjectIdsFromUser(), face);
            VerIDUser user = null;
            for (FaceAuthenticationResults result : results) {
                if (result.authenticated) {
                    VerIDUser resultUser = VerID.getVerIDUserFromDetRecLibUserId(result.subjectId);
                    // The first authenticated subject provides the user. The bearings of every
                    // other authenticated subject are added to that user.
                    if (user == null) {
                        user = resultUser;
                    }
                    user.getBearings().addAll(resultUser.getBearings());
                }
            }
            if (user != null) {
                reportSuccess(user, face);
            } else {
                throw new Exception("Authentication failed");
            }
        } catch (Exception e) {
            reportError(e, face);
        } finally {
            // The face is discarded after the listener has returned, in the success case and the
            // failure case alike, so the listener must not use it later.
            if (face != null) {
                discardFace(face);
            }
        }
    }

    private void reportError(Exception e, FBFace face) {
        String message = "Authentication failed";
        if (e.getLocalizedMessage() != null && e.getLocalizedMessage().length() > 0) {
            message += ": " + e.getLocalizedMessage();
        }
        // When a face was detected, the expected and the detected bearing are both added to the
        // log message.
        if (face != null) {
            message += ", expected bearing " + this.bearing.toString() + ", detected bearing " + new VerID.EulerAngleF(face).toBearing().toString();
        }
        // Failures are logged at INFO level.
        VerID.shared.log(ILogger.EventType.INFO, message, image, face);
        if (listener != null) {
            listener.onAuthenticationFailed(image, e);
        }
    }

    private void reportSuccess(VerIDUser user, FBFace face) {
        VerID.shared.log(ILogger.EventType.INFO, "Authentication succeeded", image, face);
        if (listener != null) {
            listener.onUserAuthenticated(user, image, face);
        }
    }

    /**
     * Converts a user ID to an array of subject IDs in the same format as the representations
     * @throws Exception If the registered bearings of the user cannot be read
     * @return An array of subject IDs in the same format as the representations
     */
    protected String[] subjectIdsFromUser() throws Exception {
        ArrayList<String> subjectIds = new ArrayList<>();
        // With anti-spoofing, only the subject for the requested bearing is checked. Otherwise
        // every registered bearing of the user is checked.
        if (antiSpoofing) {
            subjectIds.add(VerID.getDetRecLibUserId(this.userId, this.bearing));
        } else {
            EnumSet<VerID.Bearing> bearings = VerID.shared.getRegisteredUserBearings(this.userId);
            // With no registered bearings, the bare user ID is used as the subject ID.
            if (bearings.isEmpty()) {
                subjectIds.add(this.userId);
            } else {
                for (VerID.Bearing bearing : bearings) {
                    subjectIds.add(VerID.getDetRecLibUserId(this.userId, bearing));
                }
            }
        }
        return subjectIds.toArray(new String[0]);
    }
}
