/*
 * Runs the face engine (FaceAuthentication) for the app through the shared instance. load queues
 * the engine start on the single background executor. Every later engine call is wrapped by
 * executeSync, so it queues behind the load and behind every earlier call. A user exists only as
 * engine subjects: registration sorts each face into a Bearing by its angle and enrols it under
 * that bearing's subject, and user lists and authentication rebuild users by decoding every
 * enrolled subject. Images become upright grayscale bytes before detection, and profile pictures
 * are plain files in the app's files directory.
 */
package com.dalvinex.ver_id;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.support.media.ExifInterface;
import android.util.Log;

import com.dalvinex.detreclib.authentication.FaceAuthentication;
import com.dalvinex.detreclib.authentication.FaceAuthenticationResults;
import com.dalvinex.detreclib.authentication.FaceAuthenticationSecurityLevel;
import com.dalvinex.detreclib.detection.FBFace;
import com.dalvinex.shared.utils.PlatformUtils;
import com.dalvinex.ver_id.model.VerIDFace;
import com.dalvinex.ver_id.model.VerIDUser;
import com.dalvinex.ver_id.session.VerIDSessionSettings;
import com.dalvinex.ver_id.util.ILogger;
import com.dalvinex.ver_id.util.ImageUtil;
import com.dalvinex.ver_id.util.VerIDLogger;

import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Ver-ID: loads the face engine and registers, identifies and authenticates users in faces.
 *
 * Every engine call runs on one background thread ({@link #executeSync}), in the order it was
 * made. A user's faces are enrolled in the engine under one subject per bearing, named by
 * {@link #getDetRecLibUserId(String, Bearing)}.
 */
public class VerID {

    /**
     * The private constructor makes this the only instance.
     */
    public static final VerID shared = new VerID();

    /**
     * Direction the face looks in. The ordinals are stored (VerIDUser): append new values only.
     */
    public enum Bearing {
        STRAIGHT, LEFT, LEFT_UP, UP, RIGHT_UP, RIGHT, DOWN, LEFT_DOWN, RIGHT_DOWN
    }

    public enum LivenessDetection {
        NONE, REGULAR, STRICT
    }

    public enum AntiSpoofingMethod {
        BEARING
    }

    /**
     * Security level of authentication, in the order of the engine's levels
     */
    public enum SecurityLevel {
        LOW, NORMAL, HIGH
    }

    /**
     * Yaw and pitch beyond which a face counts as turned, in degrees (the face detection
     * service's default threshold 12 less its tolerance 5)
     */
    private static final float TURN_ANGLE = 7f;

    /**
     * Face angles in degrees: yaw is positive to the left, pitch negative upwards
     */
    public static class EulerAngleF {
        public float yaw;
        public float pitch;
        public float roll;

        public EulerAngleF() {
        }

        public EulerAngleF(FBFace face) {
            this.yaw = face.getRotation().yaw;
            this.pitch = face.getRotation().pitch;
            this.roll = face.getRotation().roll;
        }

        public EulerAngleF(EulerAngleF angle) {
            this.yaw = angle.yaw;
            this.pitch = angle.pitch;
            this.roll = angle.roll;
        }

        /**
         * The bearing whose range holds this angle
         */
        public Bearing toBearing() {
            // E.g. yaw 10, pitch -9: the face is left, and pitch is below -7, so LEFT_UP. The
            // tests are strict, so a yaw or pitch of exactly 7 still counts as straight on that
            // axis.
            boolean left = yaw > TURN_ANGLE, right = yaw < -TURN_ANGLE;
            if (pitch < -TURN_ANGLE) {
                return left ? Bearing.LEFT_UP : right ? Bearing.RIGHT_UP : Bearing.UP;
            }
            if (pitch > TURN_ANGLE) {
                return left ? Bearing.LEFT_DOWN : right ? Bearing.RIGHT_DOWN : Bearing.DOWN;
            }
            return left ? Bearing.LEFT : right ? Bearing.RIGHT : Bearing.STRAIGHT;
        }

        /**
         * Direction of the angle on the screen in radians, as the face detection service measures
         * it (yaw along x, pitch reversed along y)
         */
        public double getScreenAngle() {
            // E.g. yaw 0, pitch -10 gives atan2(10, 0) = pi / 2, straight up on screen; yaw 10,
            // pitch 0 gives 0.
            return Math.atan2(-pitch, yaw);
        }
    }

    /**
     * Whole-degree angles, e.g. how far a face is off a bearing
     */
    public static class EulerAngle {
        public int yaw;
        public int pitch;
        public int roll;

        public EulerAngle() {
        }

        public boolean isStraight() {
            // All zero, as deviationOfFaceAgainstBearing returns it, means the face is inside the
            // bearing's range.
            return yaw == 0 && pitch == 0 && roll == 0;
        }
    }

    public interface VerIDTaskRunnable<T> {
        T getResult() throws Exception;
    }

    public interface LoadCallback {
        void onLoad();

        void onError(Exception e);
    }

    private Context context;
    private boolean loaded = false;
    private Thread backgroundThread;
    /**
     * One thread and an unbounded queue, so tasks run one at a time in the order they were queued.
     * The core thread does not time out, so once created it stays.
     */
    private final ThreadPoolExecutor backgroundExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            // Remembered so executeSync can tell it is already on this thread. Otherwise a nested
            // executeSync would queue behind the running task and wait for itself forever.
            backgroundThread = new Thread(runnable, "Ver-ID");
            return backgroundThread;
        }
    });
    private PlatformUtils platformUtils;
    private FaceTemplateExtraction faceTemplateExtraction;
    private ILogger logger;
    /**
     * Null until saveTemplateExtractionDuration is called.
     */
    private Long templateExtractionDuration;
    private VerIDSessionSettings.CameraLensFacing openCamera;

    private VerID() {
    }

    // region Subjects

    /**
     * Engine subject of a user's faces at one bearing: the user as JSON with that one bearing
     */
    public static String getDetRecLibUserId(String userId, Bearing bearing) {
        // The subject is the VerIDUser's string form, which getVerIDUserFromDetRecLibUserId parses
        // back as JSON. One bearing per subject lets a user's faces be enrolled and replaced
        // bearing by bearing.
        return new VerIDUser(userId, EnumSet.of(bearing)).toString();
    }

    /**
     * User of an engine subject. A subject that is not a user's JSON is taken as a bare user ID.
     */
    public static VerIDUser getVerIDUserFromDetRecLibUserId(String subject) {
        try {
            // Parsing fails, or finds no user ID, for a subject that was enrolled under a bare ID.
            VerIDUser user = new VerIDUser(subject);
            if (user.getUserId() != null) {
                return user;
            }
        } catch (JSONException ignore) {
        }
        // Falls back to the whole subject as the user ID, with null bearings.
        return new VerIDUser(subject, null);
    }

    /**
     * How far the face is off the bearing's range on each axis: face angle minus the nearest edge,
     * 0 inside the range
     */
    public static EulerAngle deviationOfFaceAgainstBearing(FBFace face, Bearing bearing) {
        EulerAngleF angle = new EulerAngleF(face);
        // Each bearing sets a range per axis. LEFT bearings need yaw above TURN_ANGLE, RIGHT
        // bearings yaw below -TURN_ANGLE, and the others yaw within plus or minus TURN_ANGLE.
        // Pitch works the same way, with DOWN positive and UP negative.
        boolean left = bearing == Bearing.LEFT || bearing == Bearing.LEFT_UP || bearing == Bearing.LEFT_DOWN;
        boolean right = bearing == Bearing.RIGHT || bearing == Bearing.RIGHT_UP || bearing == Bearing.RIGHT_DOWN;
        boolean up = bearing == Bearing.UP || bearing == Bearing.LEFT_UP || bearing == Bearing.RIGHT_UP;
        boolean down = bearing == Bearing.DOWN || bearing == Bearing.LEFT_DOWN || bearing == Bearing.RIGHT_DOWN;
        EulerAngle deviation = new EulerAngle();
        // E.g. bearing LEFT with yaw 3: the range is 7 to MAX_VALUE and 3 lies below it, so
        // round(3 - 7) = -4. STRAIGHT with yaw 10 gives round(10 - 7) = 3.
        deviation.yaw = deviation(angle.yaw, left ? TURN_ANGLE : right ? -Float.MAX_VALUE : -TURN_ANGLE, left ? Float.MAX_VALUE : right ? -TURN_ANGLE : TURN_ANGLE);
        deviation.pitch = deviation(angle.pitch, down ? TURN_ANGLE : up ? -Float.MAX_VALUE : -TURN_ANGLE, down ? Float.MAX_VALUE : up ? -TURN_ANGLE : TURN_ANGLE);
        // Roll has the same plus or minus TURN_ANGLE range for every bearing.
        deviation.roll = deviation(angle.roll, -TURN_ANGLE, TURN_ANGLE);
        return deviation;
    }

    private static int deviation(float value, float min, float max) {
        // Negative below the range, positive above, rounded to whole degrees; e.g. -8.6 against a
        // minimum of -7 gives round(-1.6) = -2.
        return value < min ? Math.round(value - min) : value > max ? Math.round(value - max) : 0;
    }

    /**
     * Picture of a head at the bearing
     */
    public static int faceImageResourceForBearing(Bearing bearing) {
        // Returns the same drawable whatever the bearing.
        return R.drawable.verid_head;
    }

    // endregion

    // region Loading

    /**
     * Loads Ver-ID in the background; engine calls made after this wait for it
     */
    public void load(final Context context, final String apiSecret) {
        // Keeping the application context rather than the caller's lets the singleton outlive an
        // Activity without holding it.
        this.context = context.getApplicationContext();
        // Queued, not run: the call returns at once, and executeSync calls made later queue behind
        // it.
        executeAsync(new VerIDTaskRunnable<Void>() {
            @Override
            public Void getResult() throws Exception {
                try {
                    // Runs on the background thread, so the executeSync inside loadSync runs its
                    // task inline instead of queuing it. A failure is only logged and leaves
                    // loaded false, so a later loadSync tries again.
                    loadSync(context, apiSecret, null);
                } catch (Exception e) {
                    Log.e("Ver-ID", "Ver-ID failed to load", e);
                }
                return null;
            }
        });
    }

    /**
     * Loads Ver-ID: checks the API secret (null: the manifest's), copies the engine models from
     * the URL (null: the app's assets) and starts the engine.
     * @return true once loaded
     * @throws Exception if the secret is refused or the engine fails to start
     */
    public Boolean loadSync(final Context context, final String apiSecret, final URL resourcesURL) throws Exception {
        this.context = context.getApplicationContext();
        return executeSync(new VerIDTaskRunnable<Boolean>() {
            @Override
            public Boolean getResult() throws Exception {
                // Guarded by loaded, so a second load does nothing and still returns true; only
                // tasks on the background thread read or write this flag.
                if (!loaded) {
                    FaceAuthentication.initialize(VerID.this.context, resourcesURL, apiSecret, false);
                    loaded = true;
                }
                return true;
            }
        });
    }

    public Context getContext() {
        return context;
    }

    private void ensureLoaded() {
        // Checks the engine's own state rather than the loaded flag.
        if (!FaceAuthentication.isInitialized()) {
            throw new IllegalStateException("Ver-ID not loaded");
        }
    }

    // endregion

    // region Services

    public synchronized PlatformUtils getPlatformUtils() {
        // Created on first use under the instance lock, with the context stored by load or
        // loadSync.
        if (platformUtils == null) {
            platformUtils = new PlatformUtils(context);
        }
        return platformUtils;
    }

    public synchronized FaceTemplateExtraction getFaceTemplateExtraction() {
        if (faceTemplateExtraction == null) {
            faceTemplateExtraction = new FaceTemplateExtraction();
        }
        return faceTemplateExtraction;
    }

    public ThreadPoolExecutor getBackgroundExecutor() {
        return backgroundExecutor;
    }

    /**
     * Runs the task on the background thread and waits for its result; runs it at once when
     * called on that thread
     */
    public <T> T executeSync(VerIDTaskRunnable<T> task) throws Exception {
        // Nested calls from a task run inline; submitting them would deadlock the single thread.
        if (Thread.currentThread() == backgroundThread) {
            return task.getResult();
        }
        try {
            // Blocks the caller until the task has run. The task's own exception is rethrown
            // unwrapped, while a thrown Error stays inside the ExecutionException.
            return backgroundExecutor.submit(task::getResult).get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            }
            throw e;
        }
    }

    public void executeAsync(final VerIDTaskRunnable<Void> task) {
        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exceptions are logged and dropped, since the caller has already returned.
                    task.getResult();
                } catch (Exception e) {
                    Log.w("Ver-ID", "Background task failed", e);
                }
            }
        });
    }

    public void log(ILogger.EventType eventType, String description, VerIDImage image, FBFace face) {
        // Nothing is logged before load or loadSync has stored a context.
        if (context == null) {
            return;
        }
        synchronized (this) {
            if (logger == null) {
                logger = new VerIDLogger(context);
            }
        }
        Bitmap bitmap = null;
        if (image != null) {
            // A failure to get the bitmap is ignored, and the event is logged without an image.
            try {
                bitmap = image.getBitmap();
            } catch (Exception ignore) {
            }
        }
        // A null face leaves all the face fields null.
        RectF faceRect = face != null ? face.getBounds() : null;
        PointF[] eyes = face != null ? face.getEyeCoordinates() : null;
        EulerAngleF angle = face != null ? new EulerAngleF(face) : null;
        Boolean hasTemplate = face != null ? face.isSuitableForRecognition() : null;
        logger.log(eventType, description, System.currentTimeMillis(), bitmap, faceRect, eyes, angle, hasTemplate);
    }

    public void saveTemplateExtractionDuration(long duration) {
        templateExtractionDuration = duration;
    }

    public Long getTemplateExtractionDuration() {
        return templateExtractionDuration;
    }

    public SecurityLevel getSecurityLevel() throws Exception {
        return executeSync(new VerIDTaskRunnable<SecurityLevel>() {
            @Override
            public SecurityLevel getResult() throws Exception {
                // Maps by ordinal: both enums list LOW, NORMAL, HIGH in that order, and reordering
                // either one changes the mapping.
                return SecurityLevel.values()[FaceAuthentication.getSecurityLevel().ordinal()];
            }
        });
    }

    public void setSecurityLevel(final SecurityLevel securityLevel) throws Exception {
        executeSync(new VerIDTaskRunnable<Void>() {
            @Override
            public Void getResult() throws Exception {
                // The same ordinal mapping, in the other direction.
                FaceAuthentication.setSecurityLevel(FaceAuthenticationSecurityLevel.values()[securityLevel.ordinal()]);
                return null;
            }
        });
    }

    public VerIDSessionSettings.CameraLensFacing getOpenCamera() {
        return openCamera;
    }

    public void setOpenCamera(VerIDSessionSettings.CameraLensFacing openCamera) {
        this.openCamera = openCamera;
    }

    // endregion

    // region Users

    /**
     * Registered users with the bearings of their faces
     */
    public VerIDUser[] getRegisteredVerIDUsers() throws Exception {
        return executeSync(new VerIDTaskRunnable<VerIDUser[]>() {
            @Override
            public VerIDUser[] getResult() throws Exception {
                ensureLoaded();
                // LinkedHashMap keeps users in the order of their first subject; later subjects of
                // the same user add their bearings to that entry.
                Map<String, VerIDUser> users = new LinkedHashMap<>();
                for (String subject : FaceAuthentication.getEnrolledSubjects()) {
                    VerIDUser user = getVerIDUserFromDetRecLibUserId(subject);
                    if (users.containsKey(user.getUserId())) {
                        users.get(user.getUserId()).getBearings().addAll(user.getBearings());
                    } else {
                        users.put(user.getUserId(), user);
                    }
                }
                return users.values().toArray(new VerIDUser[0]);
            }
        });
    }

    public EnumSet<Bearing> getRegisteredUserBearings(String userId) throws Exception {
        EnumSet<Bearing> bearings = EnumSet.noneOf(Bearing.class);
        // getRegisteredVerIDUsers has already merged each user, so this finds at most one match,
        // but it still runs a full engine query on every call.
        for (VerIDUser user : getRegisteredVerIDUsers()) {
            if (user.getUserId().equals(userId)) {
                bearings.addAll(user.getBearings());
            }
        }
        return bearings;
    }

    public boolean isUserBearingRegistered(String userId, Bearing bearing) throws Exception {
        return getRegisteredUserBearings(userId).contains(bearing);
    }

    /**
     * Enrols the faces for the user, each under the subject of its bearing. Unless appending, the
     * user's earlier faces at those bearings are dropped first.
     * @param userId User ID, or null for a new user
     * @return The user with the bearings registered now
     */
    public VerIDUser registerFacesAsUser(final VerIDFace[] faces, final String userId, final boolean append) throws Exception {
        return executeSync(new VerIDTaskRunnable<VerIDUser>() {
            @Override
            public VerIDUser getResult() throws Exception {
                ensureLoaded();
                // A null user ID registers a new user under a random UUID.
                String user = userId != null ? userId : java.util.UUID.randomUUID().toString();
                EnumSet<Bearing> bearings = EnumSet.noneOf(Bearing.class);
                for (VerIDFace face : faces) {
                    FBFace fbFace = face.getFBFace();
                    Bearing bearing = new EulerAngleF(fbFace).toBearing();
                    String subject = getDetRecLibUserId(user, bearing);
                    // Without append, the first accepted face per bearing in this call starts a
                    // fresh enrolment of that subject. bearings only holds bearings whose addFace
                    // succeeded, so after a refused face the next face of that bearing starts the
                    // enrolment again.
                    if (!append && !bearings.contains(bearing)) {
                        FaceAuthentication.startEnrollment(subject);
                    }
                    if (FaceAuthentication.addFace(subject, fbFace)) {
                        bearings.add(bearing);
                    }
                }
                // A call where no face is accepted is an error rather than an empty user.
                if (bearings.isEmpty()) {
                    throw new Exception("No face suitable for registration");
                }
                // Holds only the bearings enrolled by this call, not bearings from earlier
                // registrations.
                return new VerIDUser(user, bearings);
            }
        });
    }

    public VerIDUser registerUserWithFace(String userId, FBFace face, boolean append) throws Exception {
        return registerFacesAsUser(new VerIDFace[]{new VerIDFace(face)}, userId, append);
    }

    public VerIDUser registerUserInImage(String userId, Bitmap image, boolean append) throws Exception {
        // The bitmap is taken as already upright.
        FBFace face = detectFaceInBitmap(image, ExifInterface.ORIENTATION_NORMAL);
        try {
            return registerUserWithFace(userId, face, append);
        } finally {
            // The detected face is discarded once used, also when registration throws; if
            // detection throws, there is no face to discard.
            FaceAuthentication.discardFace(face);
        }
    }

    public VerIDUser registerUserInImage(String userId, Uri imageUri, boolean append) throws Exception {
        // Unlike the Bitmap overload, this applies the image's EXIF orientation.
        FBFace face = detectFaceInImageUri(imageUri);
        try {
            return registerUserWithFace(userId, face, append);
        } finally {
            FaceAuthentication.discardFace(face);
        }
    }

    // endregion

    // region Authentication

    /**
     * Highest similarity (0 to 1) of the faces to the user's registered faces
     */
    public Float compareUserToFaces(final VerIDUser user, final FBFace[] faces) throws Exception {
        return executeSync(new VerIDTaskRunnable<Float>() {
            @Override
            public Float getResult() throws Exception {
                ensureLoaded();
                // All of the user's subjects, one per registered bearing.
                String[] subjects = subjectsOfUser(user.getUserId());
                float score = 0f;
                // A user with no enrolled subjects scores 0.
                if (subjects.length == 0) {
                    return score;
                }
                for (FBFace face : faces) {
                    for (FaceAuthenticationResults result : FaceAuthentication.authenticateFace(subjects, face)) {
                        // Keeps the maximum over every face and every subject; e.g. scores 0.4 and
                        // 0.8 give 0.8.
                        score = Math.max(score, result.confidenceScore);
                    }
                }
                return score;
            }
        });
    }

    public Float authenticateUserInImage(VerIDUser user, Bitmap image) throws Exception {
        FBFace face = detectFaceInBitmap(image, ExifInterface.ORIENTATION_NORMAL);
        try {
            return compareUserToFaces(user, new FBFace[]{face});
        } finally {
            FaceAuthentication.discardFace(face);
        }
    }

    public Float authenticateUserInImage(VerIDUser user, Uri imageUri) throws Exception {
        FBFace face = detectFaceInImageUri(imageUri);
        try {
            return compareUserToFaces(user, new FBFace[]{face});
        } finally {
            FaceAuthentication.discardFace(face);
        }
    }

    /**
     * Checks the faces against the user's registered faces at the engine's security level.
     * @param strict All faces must match; otherwise one matching face is enough
     */
    public boolean authenticateUserInFaces(final String userId, final VerIDFace[] faces, final boolean strict) throws Exception {
        return executeSync(new VerIDTaskRunnable<Boolean>() {
            @Override
            public Boolean getResult() throws Exception {
                ensureLoaded();
                String[] subjects = subjectsOfUser(userId);
                // No subjects or no faces never authenticates. This also stops strict mode from
                // passing with zero faces, where matches == faces.length would be 0 == 0.
                if (subjects.length == 0 || faces.length == 0) {
                    return false;
                }
                int matches = 0;
                for (VerIDFace face : faces) {
                    for (FaceAuthenticationResults result : FaceAuthentication.authenticateFace(subjects, face.getFBFace())) {
                        if (result.authenticated) {
                            // break counts each face once, however many subjects accept it. E.g.
                            // with 3 faces of which 2 match, strict gives false and non-strict
                            // gives true.
                            matches++;
                            break;
                        }
                    }
                }
                return strict ? matches == faces.length : matches > 0;
            }
        });
    }

    private static String[] subjectsOfUser(String userId) {
        List<String> subjects = new ArrayList<>();
        for (String subject : FaceAuthentication.getEnrolledSubjects()) {
            // Decodes every enrolled subject, so the cost grows with all users' subjects, not just
            // this user's.
            if (getVerIDUserFromDetRecLibUserId(subject).getUserId().equals(userId)) {
                subjects.add(subject);
            }
        }
        return subjects.toArray(new String[0]);
    }

    // endregion

    // region Images

    private FBFace detectFaceInImageUri(Uri imageUri) throws Exception {
        // The EXIF orientation is read separately, because BitmapFactory leaves the decoded pixels
        // as stored.
        int orientation = ImageUtil.getExifOrientation(context, imageUri);
        InputStream inputStream = context.getContentResolver().openInputStream(imageUri);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            // decodeStream returns null for data it cannot decode.
            if (bitmap == null) {
                throw new Exception("Unable to read image " + imageUri);
            }
            return detectFaceInBitmap(bitmap, orientation);
        } finally {
            // Closed even when decoding or detection throws.
            inputStream.close();
        }
    }

    /**
     * The largest face in the upright image, with its template
     */
    private FBFace detectFaceInBitmap(final Bitmap bitmap, final int exifOrientation) throws Exception {
        return executeSync(new VerIDTaskRunnable<FBFace>() {
            @Override
            public FBFace getResult() throws Exception {
                ensureLoaded();
                // Converts to grey and turns the image upright in one step, using the same EXIF
                // orientation.
                byte[] grayscale = getPlatformUtils().bitmapToGrayscale(bitmap, exifOrientation);
                // These four orientations swap the axes, so the upright image is as wide as the
                // bitmap is tall; e.g. a 640 by 480 bitmap with ROTATE_90 gives 480 by 640.
                boolean swap = exifOrientation == ExifInterface.ORIENTATION_TRANSPOSE || exifOrientation == ExifInterface.ORIENTATION_ROTATE_90
                        || exifOrientation == ExifInterface.ORIENTATION_TRANSVERSE || exifOrientation == ExifInterface.ORIENTATION_ROTATE_270;
                int width = swap ? bitmap.getHeight() : bitmap.getWidth();
                int height = swap ? bitmap.getWidth() : bitmap.getHeight();
                // The bytes are already upright, hence ORIENTATION_NORMAL here.
                FBFace face = FaceAuthentication.detectFaceInImage(grayscale, width, height, ExifInterface.ORIENTATION_NORMAL, true, null);
                if (face == null) {
                    // When no face is found, the result is a FaceDetectionException of type
                    // FACE_NOT_FOUND.
                    throw new FaceDetectionException(FaceDetectionException.Type.FACE_NOT_FOUND, null);
                }
                return face;
            }
        });
    }

    /**
     * The user's profile picture, or null if none was saved
     */
    public Uri getUserProfilePictureUri(String userId) {
        File file = profilePictureFile(userId);
        // Checks the file on each call; if no picture was saved, the result is null.
        return file.exists() ? Uri.fromFile(file) : null;
    }

    public void saveImageUriAsProfilePictureForUser(Uri imageUri, String userId) throws Exception {
        File file = profilePictureFile(userId);
        // Creates the folder on first save, and fails if it cannot be created.
        if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) {
            throw new Exception("Unable to create " + file.getParent());
        }
        InputStream inputStream = context.getContentResolver().openInputStream(imageUri);
        OutputStream outputStream;
        try {
            // If the file cannot be opened, the input stream is closed before the exception is
            // passed on.
            outputStream = new FileOutputStream(file);
        } catch (Exception e) {
            inputStream.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            int read;
            // Copies 8 KiB at a time until read returns -1 at end of stream; FileOutputStream
            // overwrites an existing picture.
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
        } finally {
            inputStream.close();
            outputStream.close();
        }
    }

    private File profilePictureFile(String userId) {
        // The user ID is URI-encoded, so a / in an ID does not make a subfolder; e.g. a/b becomes
        // a%2Fb.jpg. A null ID becomes the name null.
        return new File(new File(context.getFilesDir(), "Ver-ID profile pictures"), Uri.encode(String.valueOf(userId)) + ".jpg");
    }

    // endregion
}
