/*
 * Tracks one face across camera frames for a session and reports a status for each frame. Each
 * frame is converted into a detection image and passed to the tracker. The face bounds and Euler
 * angles are smoothed over a short window, and those smoothed values drive a state machine through
 * found, fixed, aligned, misaligned, turned-too-far, turned-opposite, lost and failed. The status,
 * requested and previous bearings, the buffer of recent aligned bounds, the missed-face count and
 * the pause timestamp persist between frames. When a face aligns, didAlignFace counts the bearing
 * and may switch to another one, which the next frames must then reach. Bearing geometry maps each
 * bearing to a target yaw/pitch and to an open acceptance range built from per-axis thresholds and
 * tolerances.
 */
package com.dalvinex.ver_id.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.media.ExifInterface;
import android.os.Build;

import com.dalvinex.detreclib.authentication.FaceAuthentication;
import com.dalvinex.detreclib.detection.FBFace;
import com.dalvinex.shared.Size;
import com.dalvinex.ver_id.VerID;
import com.dalvinex.ver_id.VerID.EulerAngleF;
import com.dalvinex.ver_id.VerIDImage;
import com.dalvinex.ver_id.model.FaceDetectionResult;
import com.dalvinex.ver_id.session.FaceDetectionStatus;
import com.dalvinex.ver_id.session.VerIDAuthenticationSessionSettings;
import com.dalvinex.ver_id.session.VerIDLivenessDetectionSessionSettings;
import com.dalvinex.ver_id.session.VerIDRegistrationSessionSettings;
import com.dalvinex.ver_id.session.VerIDSessionSettings;
import com.dalvinex.ver_id.util.EulerAngleFSmoothing;
import com.dalvinex.ver_id.util.RectFSmoothing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class VerIDFaceDetectionService implements IFaceDetectionService {

    public final VerIDSessionSettings settings;
    /**
     * Bearing the face must currently match; the previous one changes only when
     * setRequestedBearing receives a different value, and it feeds the turned-opposite check.
     */
    private VerID.Bearing requestedBearing;
    private VerID.Bearing previousRequestedBearing;
    /**
     * Time FACE_FIXED was entered; while it is within pauseTime, frames leave the status at
     * FACE_FIXED without testing alignment. Null means no pause is running.
     */
    private Long pauseTimestamp;
    private FaceDetectionStatus status = FaceDetectionStatus.STARTED;
    /**
     * Consecutive frames with no face while in a tracking state; any detected face resets it to 0.
     */
    private int missedFaceCount = 0;
    private EulerAngleFSmoothing angleSmoothing;
    private RectFSmoothing boundSmoothing;
    /**
     * Number of alignments recorded per bearing, read by didAlignFace to decide when to move on.
     */
    private HashMap<VerID.Bearing,Integer> detectedBearingCounts = new HashMap<>();
    /**
     * Number of samples the angle and bound smoothers use; it is read once, in the constructor.
     */
    public int getSmoothingBufferSize() {
        return 3;
    }
    /**
     * Pause length in milliseconds after the face becomes fixed.
     */
    private long pauseTime = 2000;
    /**
     * Number of consecutive bearing-matching bounds isFaceAligned needs before it can report
     * alignment.
     */
    private int faceBufferSize = 3;
    private ArrayList<RectF> faceRects = new ArrayList<>();
    /**
     * With 3, the fourth consecutive miss in a tracking state sets FACE_LOST.
     */
    private int maxMissedFaceCount = 3;
    /**
     * With yaw threshold 12 and tolerance 5, LEFT needs yaw above 7, RIGHT needs yaw below -7, and
     * STRAIGHT needs yaw strictly between -7 and 7.
     */
    private float yawThreshold = 12f;
    private float pitchThreshold = 12f;
    private float yawThresholdTolerance = 5f;
    private float pitchThresholdTolerance = 5f;
    /**
     * Aspect ratio of the view showing the camera, used only to place the default face oval; 1:1
     * treats the view as square.
     */
    public Size viewAspectRatio = new Size(1,1);

    /**
     * Starts at the first bearing to register for registration sessions, otherwise STRAIGHT. The
     * previous bearing equals it, so no turned-opposite check runs until the bearing changes.
     */
    public VerIDFaceDetectionService(VerIDSessionSettings settings) {
        this.settings = settings;
        if (settings instanceof VerIDRegistrationSessionSettings) {
            VerIDRegistrationSessionSettings registrationSettings = (VerIDRegistrationSessionSettings) settings;
            if (registrationSettings.bearingsToRegister.length > 0) {
                this.requestedBearing = registrationSettings.bearingsToRegister[0];
            } else {
                this.requestedBearing = VerID.Bearing.STRAIGHT;
            }
        } else {
            this.requestedBearing = VerID.Bearing.STRAIGHT;
        }
        this.previousRequestedBearing = this.requestedBearing;
        // Both smoothers share one window size, so bounds and angles lag by the same number of
        // frames.
        angleSmoothing = new EulerAngleFSmoothing(getSmoothingBufferSize());
        boundSmoothing = new RectFSmoothing(getSmoothingBufferSize());

        // Relax the pitch threshold when the liveness session requests no vertical bearings
        if (settings instanceof VerIDLivenessDetectionSessionSettings) {
            VerIDLivenessDetectionSessionSettings livenessSettings = (VerIDLivenessDetectionSessionSettings) settings;
            if (!(livenessSettings.bearings.contains(VerID.Bearing.UP) || livenessSettings.bearings.contains(VerID.Bearing.LEFT_UP) || livenessSettings.bearings.contains(VerID.Bearing.RIGHT_UP) || livenessSettings.bearings.contains(VerID.Bearing.DOWN) || livenessSettings.bearings.contains(VerID.Bearing.LEFT_DOWN) || livenessSettings.bearings.contains(VerID.Bearing.RIGHT_DOWN))) {
                // With tolerance 5, the pitch band for STRAIGHT, LEFT and RIGHT widens from (-7,
                // 7) to (-19, 19).
                pitchThreshold = 24f;
            }
        }
    }

    /**
     * Runs the primary constructor first and then overwrites the tuning values, so a
     * pitchThreshold given here replaces the liveness value of 24.
     */
    public VerIDFaceDetectionService(VerIDSessionSettings settings, long pauseTime, int faceBufferSize, float yawThreshold, float pitchThreshold, float yawThresholdTolerance, float pitchThresholdTolerance) {
        this(settings);
        this.pauseTime = pauseTime;
        this.faceBufferSize = faceBufferSize;
        this.yawThreshold = yawThreshold;
        this.pitchThreshold = pitchThreshold;
        this.yawThresholdTolerance = yawThresholdTolerance;
        this.pitchThresholdTolerance = pitchThresholdTolerance;
    }

    @Override
    public final FaceDetectionResult detectFaceInVerIDImage(VerIDImage verIDImage) {
        // Holds the lock across the tracker call, so a bearing change from another thread waits
        // until the frame is finished.
        synchronized (this) {
            final Size imageSize = verIDImage.getCorrectedSize();
            FBFace face = null;
            FaceDetectionResult faceDetectionResult = new FaceDetectionResult();
            // The result reports the bearing in effect when the frame started, even if
            // didAlignFace switches it during this frame.
            faceDetectionResult.requestedBearing = this.requestedBearing;
            faceDetectionResult.status = this.status;
            boolean useStrictLivenessDetection = settings instanceof VerIDAuthenticationSessionSettings && ((VerIDAuthenticationSessionSettings) settings).getLivenessDetection() == VerID.LivenessDetection.STRICT;
            // Full detection with face templates is requested only when the settings ask for
            // templates and the bearing is STRAIGHT, the session is a registration, or the session
            // is an authentication with strict liveness.
            boolean includeFaceTemplate = settings.includeFaceTemplatesInResult &&
                (requestedBearing == VerID.Bearing.STRAIGHT || settings instanceof VerIDRegistrationSessionSettings ||
                        (settings instanceof VerIDAuthenticationSessionSettings && ((VerIDAuthenticationSessionSettings) settings).getLivenessDetection() == VerID.LivenessDetection.STRICT));
            final FaceDetectionImage faceDetectionImage;
            try {
                // Conversion throws for an undecodable JPEG or an unsupported type, which the
                // catch turns into FAILED.
                faceDetectionImage = getFaceDetectionImageFromImage(verIDImage);
            face = VerID.shared.executeSync(new VerID.VerIDTaskRunnable<FBFace>() {

                @Override
                public FBFace getResult() throws Exception {
                    return FaceAuthentication.trackFaceInImage(faceDetectionImage.data, faceDetectionImage.width, faceDetectionImage.height, faceDetectionImage.orientation, null);
                }
            });
            // FACE_TURNED_OPPOSITE is reported for a single frame; the next frame restarts from
            // STARTED, so the face must become fixed again.
            if (status == FaceDetectionStatus.FACE_TURNED_OPPOSITE) {
                status = FaceDetectionStatus.STARTED;
            }
                if (face == null) {
                    // Didn't detect the face this time
                    if ((status == FaceDetectionStatus.FACE_FIXED || status == FaceDetectionStatus.FACE_ALIGNED) && requestedBearing != VerID.Bearing.STRAIGHT && angleSmoothing.getSmoothedValue() != null && boundSmoothing.getSmoothedValue() != null) {
                        // When a turned bearing is requested, check if face is turned too much
                        double bearingAngle = this.getAngleForBearing(this.requestedBearing).getScreenAngle();
                        // Both screen angles are in radians, so the 45 degree threshold is
                        // converted to match.
                        double faceAngle = angleSmoothing.getSmoothedValue().getScreenAngle();
                        double threshold = Math.toRadians(45);
                        // For a 640x480 image the inset is 24, giving the inner rect (24, 24, 616,
                        // 456); smoothed bounds inside it mean the face was still well within the
                        // frame.
                        int size = Math.min(imageSize.width, imageSize.height);
                        float distance = (float) (size * 0.05);
                        RectF rect = new RectF(0, 0,imageSize.width, imageSize.height);
                        rect.inset(distance, distance);
                        if (rect.contains(boundSmoothing.getSmoothedValue()) && faceAngle > bearingAngle - threshold && faceAngle < bearingAngle + threshold) { // Face could be turned too much or face could be lost
                            status = FaceDetectionStatus.FACE_TURNED_TOO_FAR;
                        }
                    } else if (status == FaceDetectionStatus.FACE_TURNED_TOO_FAR) {
                        status = FaceDetectionStatus.FACE_LOST;
                    }
                    // Every miss drops the pause, the aligned-bounds buffer and both smoothers.
                    // The next detection therefore starts smoothing from a single sample and needs
                    // a fresh buffer before it can align.
                    pauseTimestamp = null;
                    faceRects.clear();
                    boundSmoothing.reset();
                    angleSmoothing.reset();
                    // FACE_TURNED_TOO_FAR and STARTED do not count misses; with the limit at 3,
                    // the fourth consecutive miss gives FACE_LOST.
                    if (status == FaceDetectionStatus.FACE_FOUND || status == FaceDetectionStatus.FACE_FIXED || status == FaceDetectionStatus.FACE_ALIGNED || status == FaceDetectionStatus.FACE_MISALIGNED) {
                        ++missedFaceCount;
                        if (missedFaceCount > maxMissedFaceCount) {
                            status = FaceDetectionStatus.FACE_LOST;
                        }
                    }
                } else {
                    missedFaceCount = 0;
                    // The bounds are mirrored horizontally before smoothing, see
                    // boundsOfFaceInImageSize.
                    boundSmoothing.addSample(boundsOfFaceInImageSize(face, imageSize));
                    angleSmoothing.addSample(new EulerAngleF(face));
                    RectF bounds = boundSmoothing.getSmoothedValue();
                    EulerAngleF angle = angleSmoothing.getSmoothedValue();
                    // The buffer holds only consecutive frames whose smoothed angle matches the
                    // bearing; one non-matching frame empties it, and the oldest entry is dropped
                    // beyond faceBufferSize.
                    if (this.angleMatchesBearing(angle, this.requestedBearing)) {
                        faceRects.add(bounds);
                        if (faceRects.size() > getFaceBufferSize()) {
                            faceRects.remove(0);
                        }
                    } else {
                        this.faceRects.clear();
                    }
                    long interval = getPauseTime();
                    // Skips the update while fixed and paused. If the face became fixed at t=1000
                    // with pauseTime 2000, frames up to and including t=3000 stay FACE_FIXED.
                    if (status != FaceDetectionStatus.FACE_FIXED || pauseTimestamp == null || pauseTimestamp + interval < System.currentTimeMillis()) {
                        pauseTimestamp = null;
                        // After a bearing change, a face whose smoothed angle does not lie on the
                        // way from the old bearing to the new one is marked turned-opposite.
                        // Neither branch below handles that status, so it is what this frame
                        // reports.
                        if ((status == FaceDetectionStatus.FACE_ALIGNED || status == FaceDetectionStatus.FACE_FIXED || status == FaceDetectionStatus.FACE_MISALIGNED) && previousRequestedBearing != requestedBearing && !isAngleBetweenBearings(angle, previousRequestedBearing, requestedBearing)) {
                            status = FaceDetectionStatus.FACE_TURNED_OPPOSITE;
                        }
                        if (status == FaceDetectionStatus.STARTED || status == FaceDetectionStatus.FACE_LOST || status == FaceDetectionStatus.FACE_FOUND) {
                            // A face that fits the default oval becomes fixed and starts the
                            // pause; otherwise it is merely found.
                            if (isFaceWithBoundsFixedInImageSize(bounds, imageSize)) {
                                status = FaceDetectionStatus.FACE_FIXED;
                                pauseTimestamp = System.currentTimeMillis();
                            } else {
                                status = FaceDetectionStatus.FACE_FOUND;
                            }
                        } else if (status == FaceDetectionStatus.FACE_FIXED || status == FaceDetectionStatus.FACE_ALIGNED || status == FaceDetectionStatus.FACE_MISALIGNED) {
                            // Replaces the tracked face with a full detection only when alignment
                            // is about to succeed. Alignment is then tested again with that face,
                            // so a null detection fails it whenever faceBufferSize exceeds 1.
                            if (includeFaceTemplate && status != FaceDetectionStatus.FACE_ALIGNED && isFaceAligned(face, angle, imageSize)) {
                                face = FaceAuthentication.detectFaceInImageUsingBackgroundProcessing(faceDetectionImage.data, faceDetectionImage.width, faceDetectionImage.height, faceDetectionImage.orientation, useStrictLivenessDetection, null);
                            }
                            // FACE_ALIGNED is never followed directly by another FACE_ALIGNED; the
                            // next evaluated frame becomes misaligned or fixed, so didAlignFace
                            // runs once per alignment.
                            boolean faceAligned = status != FaceDetectionStatus.FACE_ALIGNED && isFaceAligned(face, angle, imageSize);
                            if (faceAligned) {
                                faceRects.clear();
                                status = FaceDetectionStatus.FACE_ALIGNED;
                                didAlignFace();
                            } else if (isFaceMisaligned(angle)) {
                                status = FaceDetectionStatus.FACE_MISALIGNED;
                                faceRects.clear();
                            } else {
                                // Returning to fixed restarts the pause, so alignment is tested
                                // again only after pauseTime.
                                status = FaceDetectionStatus.FACE_FIXED;
                                pauseTimestamp = System.currentTimeMillis();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // No path in this method leaves FAILED, so every later frame reports it as well.
                status = FaceDetectionStatus.FAILED;
            }
            faceDetectionResult.status = status;
            faceDetectionResult.imageSize = imageSize;
            // Either the tracked face or the full detection from the alignment step; null when no
            // face was found.
            faceDetectionResult.face = face;
            faceDetectionResult.faceAngle = angleSmoothing.getSmoothedValue();
            faceDetectionResult.faceBounds = boundSmoothing.getSmoothedValue();

            return faceDetectionResult;
        }
    }

    /**
     * Pause length used by the frame loop; returns the field set at construction.
     */
    public long getPauseTime() {
        return pauseTime;
    }

    /**
     * Buffer length used both for capping the buffer and in isFaceAligned.
     */
    public int getFaceBufferSize() {
        return faceBufferSize;
    }

    /**
     * Judged on the smoothed angle alone, with no check on position.
     */
    protected boolean isFaceMisaligned(final VerID.EulerAngleF angle) {
        return !angleMatchesBearing(angle, requestedBearing);
    }

    /**
     * Needs the smoothed angle to match the bearing. When the buffer length exceeds 1, it also
     * needs a full buffer whose centres span a small area and a raw face angle that matches too.
     * For 480 as the shorter image side the area limit is 48 squared = 2304, so centres spread
     * over 40x50 pass and over 50x50 fail.
     */
    protected boolean isFaceAligned(FBFace face, VerID.EulerAngleF angle, Size imageSize) {
        if (angleMatchesBearing(angle, requestedBearing)) {
            // A buffer length of 1 or less reduces alignment to the angle match.
            if (getFaceBufferSize() > 1) {
                if (faceRects.size() != getFaceBufferSize()) {
                    return false;
                }
                // Builds the bounding box of the buffered face centres, not of the rects
                // themselves.
                RectF rect = null;
                Iterator<RectF> iterator = faceRects.iterator();
                while (iterator.hasNext()) {
                    RectF next = iterator.next();
                    if (rect != null) {
                        rect.union(next.centerX(), next.centerY());
                    } else {
                        rect = new RectF(next.centerX(), next.centerY(), next.centerX(), next.centerY());
                    }
                }
                double size = Math.min(imageSize.width, imageSize.height);
                double movementSensitivty = 0.1;
                if (rect.width() * rect.height() < Math.pow(size * movementSensitivty, 2) && face != null && angleMatchesBearing(new EulerAngleF(face), requestedBearing)) {
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * A face is fixed when its centre lies within width/3.5 of the oval's centre, it covers the
     * oval shrunk by 20% per side, and it fits inside the oval grown by 10% per side. For an oval
     * (100, 100, 300, 350) that is a 57.1 distance limit, inner (140, 150, 260, 300) and outer
     * (80, 75, 320, 375).
     */
    public boolean isFaceWithBoundsFixedInImageSize(final RectF faceBounds, final Size imageSize) {
        boolean isFixed = false;
        RectF defaultRect = getDefaultFaceBoundsInImageSize(imageSize);
        float insetWidth = -defaultRect.width() * 0.1f;
        float insetHeight = -defaultRect.height() * 0.1f;
        RectF outerRect = new RectF(defaultRect);
        outerRect.inset(insetWidth, insetHeight);
        RectF finalRect = new RectF(defaultRect);
        finalRect.inset(defaultRect.width() * 0.2f, defaultRect.height() * 0.2f);
        double dist = Math.hypot(defaultRect.centerX() - faceBounds.centerX(), defaultRect.centerY() - faceBounds.centerY());
        double maxDist = defaultRect.width() / 3.5;
        if (dist <= maxDist && faceBounds.contains(finalRect) && outerRect.contains(faceBounds)) {
            isFixed = true;
        }
        return isFixed;
    }

    /**
     * Bounds are exclusive on both axes, so an angle exactly on a limit matches no bearing.
     */
    public final boolean angleMatchesBearing(EulerAngleF angle, VerID.Bearing bearing) {
        EulerAngleF minAngle = getMinAngleForBearing(bearing);
        EulerAngleF maxAngle = getMaxAngleForBearing(bearing);
        return angle.pitch > minAngle.pitch && angle.pitch < maxAngle.pitch &&
                angle.yaw > minAngle.yaw && angle.yaw < maxAngle.yaw;
    }

    /**
     * Target angle for a bearing: up bearings get negative pitch, down bearings positive pitch,
     * left bearings positive yaw and right bearings negative yaw. An axis the bearing does not
     * name keeps the value from new EulerAngleF().
     */
    public final EulerAngleF getAngleForBearing(VerID.Bearing bearing) {
        float pitch = getThresholdAngleForAxis(Axis.PITCH);
        float yaw = getThresholdAngleForAxis(Axis.YAW);
        EulerAngleF angle = new EulerAngleF();
        switch (bearing) {
            case UP:
            case LEFT_UP:
            case RIGHT_UP:
                angle.pitch = -pitch;
                break;
            case DOWN:
            case LEFT_DOWN:
            case RIGHT_DOWN:
                angle.pitch = pitch;
                break;
        }
        switch (bearing) {
            case LEFT_UP:
            case LEFT_DOWN:
            case LEFT:
                angle.yaw = yaw;
                break;
            case RIGHT_UP:
            case RIGHT_DOWN:
            case RIGHT:
                angle.yaw = -yaw;
                break;
        }
        return angle;
    }

    /**
     * On an axis the bearing names, the lower limit is threshold minus tolerance for the positive
     * direction and unbounded for the negative one. On other axes it is the low edge of the
     * symmetric centre band, -threshold + tolerance.
     */
    public final EulerAngleF getMinAngleForBearing(VerID.Bearing bearing) {
        float pitch = getThresholdAngleForAxis(Axis.PITCH);
        float pitchTolerance = getThresholdAngleToleranceForAxis(Axis.PITCH);
        float yaw = getThresholdAngleForAxis(Axis.YAW);
        float yawTolerance = getThresholdAngleToleranceForAxis(Axis.YAW);
        EulerAngleF result = new EulerAngleF();
        switch (bearing) {
            case UP:
            case LEFT_UP:
            case RIGHT_UP:
                result.pitch = -Float.MAX_VALUE;
                break;
            case DOWN:
            case LEFT_DOWN:
            case RIGHT_DOWN:
                result.pitch = pitch - pitchTolerance;
                break;
            default:
                result.pitch = -pitch + pitchTolerance;
        }
        switch (bearing) {
            case LEFT_UP:
            case LEFT_DOWN:
            case LEFT:
                result.yaw = yaw - yawTolerance;
                break;
            case RIGHT_UP:
            case RIGHT_DOWN:
            case RIGHT:
                result.yaw = -Float.MAX_VALUE;
                break;
            default:
                result.yaw = -yaw + yawTolerance;
        }
        return result;
    }

    /**
     * Mirrors getMinAngleForBearing. The ranges for STRAIGHT and LEFT meet at yaw 7 without
     * overlapping, since both exclude it.
     */
    public final EulerAngleF getMaxAngleForBearing(VerID.Bearing bearing) {
        float pitch = getThresholdAngleForAxis(Axis.PITCH);
        float pitchTolerance = getThresholdAngleToleranceForAxis(Axis.PITCH);
        float yaw = getThresholdAngleForAxis(Axis.YAW);
        float yawTolerance = getThresholdAngleToleranceForAxis(Axis.YAW);
        EulerAngleF result = new EulerAngleF();
        switch (bearing) {
            case UP:
            case LEFT_UP:
            case RIGHT_UP:
                result.pitch = -pitch + pitchTolerance;
                break;
            case DOWN:
            case LEFT_DOWN:
            case RIGHT_DOWN:
                result.pitch = Float.MAX_VALUE;
                break;
            default:
                result.pitch = pitch - pitchTolerance;
                break;
        }
        switch (bearing) {
            case LEFT_UP:
            case LEFT_DOWN:
            case LEFT:
                result.yaw = Float.MAX_VALUE;
                break;
            case RIGHT_UP:
            case RIGHT_DOWN:
            case RIGHT:
                result.yaw = -yaw + yawTolerance;
                break;
            default:
                result.yaw = yaw - yawTolerance;
                break;
        }
        return result;
    }

    public final FaceDetectionStatus getStatus() {
        return status;
    }

    /**
     * Returns the live buffer, so changes a caller makes to it affect the next alignment test.
     */
    public final ArrayList<RectF> getFaceBuffer() {
        return faceRects;
    }

    @Override
    public final double getAngleFromAngleToBearing(EulerAngleF angle, VerID.Bearing bearing) {
        EulerAngleF bearingEulerAngle = getAngleForBearing(bearing);
        return Math.atan2(bearingEulerAngle.pitch - angle.pitch, angle.yaw - bearingEulerAngle.yaw);
    }

    @Override
    public final double getDistanceFromAngleToBearing(EulerAngleF angle, VerID.Bearing bearing) {
        EulerAngleF bearingEulerAngle = getAngleForBearing(bearing);
        double max = Math.sqrt(Math.pow(getThresholdAngleForAxis(Axis.PITCH), 2.0) + Math.pow(getThresholdAngleForAxis(Axis.YAW), 2.0));
        return Math.sqrt(Math.pow(bearingEulerAngle.pitch - angle.pitch, 2.0) + Math.pow(angle.yaw - bearingEulerAngle.yaw, 2.0)) / max;
    }

    /**
     * Any axis other than PITCH gets the yaw value.
     */
    public float getThresholdAngleForAxis(Axis axis) {
        if (axis == Axis.PITCH) {
            return pitchThreshold;
        }
        return yawThreshold;
    }

    public float getThresholdAngleToleranceForAxis(Axis axis) {
        if (axis == Axis.PITCH) {
            return pitchThresholdTolerance;
        }
        return yawThresholdTolerance;
    }

    @Override
    public synchronized VerID.Bearing getRequestedBearing() {
        return requestedBearing;
    }

    @Override
    public synchronized void setRequestedBearing(VerID.Bearing requestedBearing) {
        if (this.requestedBearing != requestedBearing) {
            this.previousRequestedBearing = this.requestedBearing;
            this.requestedBearing = requestedBearing;
        }
    }

    @Override
    public RectF getDefaultFaceBoundsInImageSize(Size imageSize) {
        RectF rect;
        double viewAspectRatio = (double) this.viewAspectRatio.width / this.viewAspectRatio.height;
        double imageAspectRatio = (double) imageSize.width / imageSize.height;
        float scaleFactor;
        if (viewAspectRatio > imageAspectRatio) {
            scaleFactor = (float) imageSize.width / this.viewAspectRatio.width;
        } else {
            scaleFactor = (float) imageSize.height / this.viewAspectRatio.height;
        }
        if (viewAspectRatio > 1) { // Landscape view
            float faceHeight = this.viewAspectRatio.height * scaleFactor * 0.85f;
            float faceWidth = faceHeight / 1.25f;
            float left = imageSize.width / 2f - faceWidth / 2f;
            float top = imageSize.height / 2f - faceHeight / 2f;
            rect = new RectF(left, top, left + faceWidth, top + faceHeight);
        } else { // Portrait or square view
            float faceWidth = this.viewAspectRatio.width * scaleFactor * 0.65f;
            float faceHeight = faceWidth * 1.25f;
            float left = imageSize.width / 2f - faceWidth / 2f;
            float top = imageSize.height / 2f - faceHeight / 2f;
            rect = new RectF(left, top, left + faceWidth, top + faceHeight);
        }
        return rect;
    }

    /**
     * Mirrors the tracker bounds horizontally with x' = width - x. For a width of 640, a face from
     * x 100 to 200 maps to 440 to 540, and mapRect keeps left below right.
     */
    private RectF boundsOfFaceInImageSize(final FBFace face, final Size imageSize) {
        Matrix matrix = new Matrix();
        matrix.setScale(-1, 1);
        matrix.postTranslate(imageSize.width, 0);
        RectF faceBounds = face.getBounds();
        matrix.mapRect(faceBounds);
        return faceBounds;
    }

    /**
     * Counts the alignment for the current bearing and may choose the next one. For registration,
     * once the current bearing reaches numberOfResultsToCollect, it picks the first listed bearing
     * still short of that count, but only while fewer distinct bearings have been counted than are
     * listed. With [STRAIGHT, LEFT] and 2 results, the second STRAIGHT alignment selects LEFT.
     */
    protected void didAlignFace() {
        if (this.detectedBearingCounts.containsKey(this.requestedBearing)) {
            this.detectedBearingCounts.put(this.requestedBearing, this.detectedBearingCounts.get(this.requestedBearing) + 1);
        } else {
            this.detectedBearingCounts.put(this.requestedBearing, 1);
        }
        VerID.Bearing selectedBearing = null;
        if (this.settings instanceof VerIDRegistrationSessionSettings && this.detectedBearingCounts.size() < ((VerIDRegistrationSessionSettings) this.settings).bearingsToRegister.length) {
            if (this.detectedBearingCounts.get(this.requestedBearing) >= this.settings.numberOfResultsToCollect) {
                for (VerID.Bearing bearing : ((VerIDRegistrationSessionSettings) this.settings).bearingsToRegister) {
                    if (!this.detectedBearingCounts.containsKey(bearing) || this.detectedBearingCounts.get(bearing) < this.settings.numberOfResultsToCollect) {
                        selectedBearing = bearing;
                        break;
                    }
                }
            }
        }
        // Liveness sessions with no registration pick move to a random listed bearing other than
        // the current one. Math.random() is below 1, so the index stays below the list size.
        if (selectedBearing == null && this.settings instanceof VerIDLivenessDetectionSessionSettings) {
            ArrayList<VerID.Bearing> bearingsAvailable = new ArrayList<VerID.Bearing>();

            for (VerID.Bearing bearing : ((VerIDLivenessDetectionSessionSettings) this.settings).bearings) {
                if (this.requestedBearing != bearing) {
                    bearingsAvailable.add(bearing);
                }
            }
            if (!bearingsAvailable.isEmpty()) {
                selectedBearing = bearingsAvailable.get((int) (Math.random() * (double) bearingsAvailable.size()));
            }
        }
        // A change goes through setRequestedBearing, so the old bearing becomes previous and the
        // turned-opposite check applies.
        if (selectedBearing != null) {
            setRequestedBearing(selectedBearing);
        }
    }

    /**
     * YUV frames keep their EXIF orientation for the tracker. JPEG frames are decoded and
     * converted to grayscale with the orientation applied. Grayscale and bitmap data are passed
     * unchanged.
     */
    private FaceDetectionImage getFaceDetectionImageFromImage(final VerIDImage verIDImage) throws Exception {
        switch (verIDImage.getDataType()) {
            case YUV: {
                return new FaceDetectionImage(verIDImage.getYuvImage().getYuvData(), verIDImage.getWidth(), verIDImage.getHeight(), verIDImage.getExifOrientation());
            }
            case JPEG: {
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                FaceDetectionImage faceDetectionImage;

                // Decoding fills outWidth and outHeight in bitmapOptions, which give the
                // dimensions below. A 640x480 JPEG tagged ROTATE_90 yields a 480x640 detection
                // image.
                Bitmap bitmap = BitmapFactory.decodeByteArray(verIDImage.getJpegData(), 0, verIDImage.getJpegData().length, bitmapOptions);
                if (bitmap == null) {
                    throw new Exception("Unable to decode image");
                }
                byte[] grayscale = VerID.shared.getPlatformUtils().bitmapToGrayscale(bitmap, verIDImage.getExifOrientation());
                faceDetectionImage = new FaceDetectionImage(grayscale, 0, 0,ExifInterface.ORIENTATION_NORMAL);
                // The four EXIF orientations that swap axes exchange width and height. The tracker
                // receives ORIENTATION_NORMAL, while the EXIF orientation is given to the grayscale
                // conversion.
                switch (verIDImage.getExifOrientation()) {
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                    case ExifInterface.ORIENTATION_ROTATE_90:
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        faceDetectionImage.width = bitmapOptions.outHeight;
                        faceDetectionImage.height = bitmapOptions.outWidth;
                        break;
                    default:
                        faceDetectionImage.width = bitmapOptions.outWidth;
                        faceDetectionImage.height = bitmapOptions.outHeight;
                        break;
                }
                return faceDetectionImage;
            }
            case GRAYSCALE:
            case BITMAP: {
                // Grayscale and bitmap data are passed with ORIENTATION_NORMAL.
                return new FaceDetectionImage(verIDImage.getGrayscaleData(), verIDImage.getWidth(), verIDImage.getHeight(), ExifInterface.ORIENTATION_NORMAL);
            }
            default:
                // Any other data type fails the frame.
                throw new Exception("Unsupported image type");
        }
    }

    /**
     * Selects which threshold and tolerance the angle helpers read.
     */
    public enum Axis {
        YAW,
        PITCH
    }

    /**
     * True when the face angle could lie on the way from bearing1 to bearing2. A 45° wedge (22.5°
     * each side) starts at bearing1's target angle and points toward bearing2's target angle. It
     * is tested for overlap with an ellipse centred on the face angle whose radii are the yaw and
     * pitch thresholds.
     */
    private boolean isAngleBetweenBearings(EulerAngleF angle, VerID.Bearing bearing1, VerID.Bearing bearing2) {
        EulerAngleF angle1 = getAngleForBearing(bearing1);
        EulerAngleF angle2 = getAngleForBearing(bearing2);
        float yawRadius = getThresholdAngleForAxis(Axis.YAW);
        float pitchRadius = getThresholdAngleForAxis(Axis.PITCH);
        float maxYaw = angle.yaw + yawRadius;
        float minYaw = angle.yaw - yawRadius;
        float maxPitch = angle.pitch + pitchRadius;
        float minPitch = angle.pitch - pitchRadius;
        Path bearingPath = new Path();
        // Direction from bearing1's target to bearing2's target, in radians on the yaw/pitch
        // plane.
        double angleRad = Math.atan2(angle2.pitch - angle1.pitch, angle2.yaw - angle1.yaw);
        double halfClipAngleRad = Math.toRadians(22.5);
        // The two far vertices lie 200 units from the apex at ±22.5 degrees around the +yaw
        // direction, since cos² + sin² = 1 makes each leg 2*delt long.
        float delt = 100;
        float pitchOffset = (float) Math.sin(halfClipAngleRad) * delt * 2;
        float yawOffset = (float) Math.cos(halfClipAngleRad) * delt * 2;
        // Indices 0 and 2 hold the apex, 4 and 6 one far vertex, and 5 and 7 the other.
        float[] points = new float[]{
                angle1.yaw,
                angle1.yaw,
                angle1.pitch,
                angle1.pitch,
                angle1.yaw + yawOffset,
                angle1.yaw + yawOffset,
                angle1.pitch - pitchOffset,
                angle1.pitch + pitchOffset
        };
        bearingPath.moveTo(points[0], points[2]);
        bearingPath.lineTo(points[4], points[6]);
        bearingPath.lineTo(points[5], points[7]);
        bearingPath.close();
        Matrix matrix = new Matrix();
        // Rotates the wedge about the apex so that it points toward bearing2.
        matrix.postRotate((float)Math.toDegrees(angleRad),angle1.yaw,angle1.pitch);
        bearingPath.transform(matrix);
        Path clipPath = new Path();
        // Ellipse bounding box spans ± the yaw and pitch thresholds around the face angle.
        clipPath.addOval(new RectF(minYaw, minPitch, maxYaw, maxPitch), Path.Direction.CW);
        // Path.op needs API 19, so older versions rasterise both paths into Regions clipped to the
        // rounded-out union of their bounds. Region.op returns true when the intersection is
        // non-empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            bearingPath.op(clipPath, Path.Op.INTERSECT);
            return !bearingPath.isEmpty();
        } else {
            RectF pathRect = new RectF();
            bearingPath.computeBounds(pathRect,true);
            RectF clipRect = new RectF();
            clipPath.computeBounds(clipRect,true);
            pathRect.union(clipRect);
            Region pathRegion = new Region();
            Rect rect = new Rect();
            pathRect.roundOut(rect);
            pathRegion.set(rect);
            Region clipRegion = new Region();
            clipRegion.setPath(clipPath,pathRegion);
            Region bearingRegion = new Region();
            bearingRegion.setPath(bearingPath,pathRegion);
            return clipRegion.op(bearingRegion, Region.Op.INTERSECT);
        }
    }

    /**
     * Raw pixel data with its size and EXIF orientation, as handed to the tracker and to full
     * detection.
     */
    protected static class FaceDetectionImage {

        byte[] data;
        int width;
        int height;
        int orientation;

        FaceDetectionImage(byte[] data, int width, int height, int orientation) {
            this.data = data;
            this.width = width;
            this.height = height;
            this.orientation = orientation;
        }
    }
}
