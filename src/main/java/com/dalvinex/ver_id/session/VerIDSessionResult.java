package com.dalvinex.ver_id.session;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalvinex.detreclib.authentication.FaceAuthentication;
import com.dalvinex.detreclib.detection.FBFace;
import com.dalvinex.ver_id.VerID;
import com.dalvinex.ver_id.model.RecognitionFace;
import com.dalvinex.ver_id.model.VerIDFace;
import com.dalvinex.ver_id.model.VerIDUser;
import com.google.gson.annotations.JsonAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Ver-ID session result
 */
@JsonAdapter(VerIDSessionResultCoder.class)
public class VerIDSessionResult implements Parcelable {

    /**
     * Possible session outcomes
     */
    public enum Outcome {

        /**
         * Session completed successfully
         */
        SUCCESS,

        /**
         * Session failed because the number of successful results found is less than the number required
         */
        FAIL_NUMBER_OF_RESULTS,

        /**
         * Session failed for unknown reason.
         */
        UNKNOWN_FAILURE,

        /**
         * Session was cancelled
         */
        CANCEL,

        /**
         * Session failed because one of the anti-spoofing challenges failed
         */
        FAIL_ANTI_SPOOFING_CHALLENGE,

        /**
         * Session is awaiting results
         */
        WAITING,

        /**
         * Session host authentication failed
         */
        FAIL_HOST_AUTHENTICATION,

        /**
         * Ver-ID encountered an error in the detection and recognition library
         */
        DET_REC_LIB_FAILURE,

        /**
         * The face was lost during the session
         */
        FACE_LOST,

        /**
         * Session is not authenticated
         */
        NOT_AUTHENTICATED,

        PROCESSING
    }

    /**
     * Session timestamp
     */
    long timestamp;
    /**
     * Session outcome
     */
    public Outcome outcome = Outcome.WAITING;
    private VerIDFace face;
    /**
     * Image URI
     */
    private Uri imageUri;
    private float[] faceTemplate;
    /**
     * Map of users identified in session images. Stores all unique user IDs found and the bearings of the users' faces.
     */
    protected Map<String, EnumSet<VerID.Bearing>> users = new HashMap<>();
    /**
     * Number of retries
     */
    private int retryCount = 0;

    private VerID.Bearing bearing = VerID.Bearing.STRAIGHT;


    ArrayList<VerIDSessionResult> constituentResults = new ArrayList<>();
    /**
     * Guards constituentResults in this class's reads and updates of that list.
     */
    private final Object constituentResultLock = new Object();

    /**
     * Class constructor
     */
    public VerIDSessionResult() {
        // A new result is stamped with the current time and waits for an outcome.
        this.timestamp = System.currentTimeMillis();
        this.outcome = Outcome.WAITING;
    }

    public VerIDSessionResult(long timestamp, Outcome outcome) {
        this.timestamp = timestamp;
        this.outcome = outcome;
    }

    /**
     * Create result with outcome
     * @param outcome Session outcome
     */
    public VerIDSessionResult(Outcome outcome) {
        this();
        this.outcome = outcome;
    }

    public VerIDSessionResult(Outcome outcome, Uri imageUri, VerIDFace face, VerID.Bearing bearing) {
        this(outcome);
        this.imageUri = imageUri;
        this.face = face;
        // A null bearing defaults to STRAIGHT, which is also what getBearing reports for results
        // that are not face detections.
        this.bearing = bearing != null ? bearing : VerID.Bearing.STRAIGHT;
    }

    /**
     * Copy result
     * @param result Result to copy
     */
    public VerIDSessionResult(VerIDSessionResult result) {
        // Constituent results are copied recursively through this constructor.
        this(result.outcome, result.getImageUri(), result.getFace(), result.bearing);
        this.timestamp = result.timestamp;
        this.users = new HashMap<>(result.users);
        for (VerIDSessionResult constituentResult : result.constituentResults) {
            constituentResults.add(new VerIDSessionResult(constituentResult));
        }
    }

    /**
     * Get users that were successfully identified in the session
     * @return Array of identified users
     */
    public VerIDUser[] getIdentifiedUsers() {
        List<VerIDUser> users = new ArrayList<>();
        for (Map.Entry<String, EnumSet<VerID.Bearing>> entry : this.users.entrySet()) {
            users.add(new VerIDUser(entry.getKey(), entry.getValue()));
        }
        return users.toArray(new VerIDUser[0]);
    }

    /**
     * Get individual session results that make up this result
     * @return List of results
     */
    public List<VerIDSessionResult> getConstituentResults() {
        synchronized (constituentResultLock) {
            return constituentResults;
        }
    }

    /**
     * Get face bearing
     * @return The bearing of the face detected in this result or STRAIGHT for non face detection results
     */
    public VerID.Bearing getBearing() {
        return bearing;
    }

    /**
     * Check if session was successful
     * @return True if the session outcome was a success
     */
    public boolean isPositive() {
        return outcome == Outcome.SUCCESS;
    }

    /**
     * Add user ID found in a frame
     * @param userId ID of a user found in the frame
     * @param bearing The bearing of the user's face
     */
    public void addUser(String userId, VerID.Bearing bearing) {
        // A user is recorded even when the bearing is null, with an empty bearing set.
        if (!users.containsKey(userId)) {
            users.put(userId, EnumSet.noneOf(VerID.Bearing.class));
        }
        if (bearing != null) {
            users.get(userId).add(bearing);
        }
    }

    /**
     * Users that have no bearings are re-added with a null bearing, so they still appear here with
     * an empty set.
     */
    public void addUsersFromResult(VerIDSessionResult result) {
        for (VerIDUser user : result.getIdentifiedUsers()) {
            Set<VerID.Bearing> bearings = user.getBearings();
            if (!bearings.isEmpty()) {
                for (VerID.Bearing bearing : bearings) {
                    addUser(user.getUserId(), bearing);
                }
            } else {
                addUser(user.getUserId(), null);
            }
        }
    }

    /**
     * Only positive results are merged. The timestamp keeps the later of the two, a new result
     * built from the argument is stored, its users are merged, and the outcome becomes SUCCESS.
     */
    public void addPositiveResult(VerIDSessionResult result) {
        if (result.isPositive()) {
            synchronized (constituentResultLock) {
                timestamp = Math.max(timestamp, result.timestamp);
                constituentResults.add(new VerIDSessionResult(result));
                addUsersFromResult(result);
                outcome = Outcome.SUCCESS;
            }
        }
    }

    // region detection result properties

    /**
     * Get image URI
     *
     * @return uri of the image
     */
    public Uri getImageUri() {
        return imageUri;
    }

    /**
     * Get detected face
     * @return The detected face
     */
    public VerIDFace getFace()
    {
        return face;
    }

    /**
     * Get Ver-ID faces with a specific bearing that have been successfully detected.
     * @param bearing Bearing for which faces to return or null to return all faces
     * @return resulting Ver-ID faces or empty array
     */
    public VerIDFace[] getFaces(VerID.Bearing bearing)
    {
        // Collects this result's face and then the faces of every constituent, recursively. The
        // set drops duplicates, so the order of the returned array is not defined.
        HashSet<VerIDFace> faces = new HashSet<>();
        if (getFace() != null && (bearing == null || bearing == this.bearing)) {
            faces.add(getFace());
        }
        synchronized (constituentResultLock) {
            for (VerIDSessionResult result : constituentResults) {
                faces.addAll(Arrays.asList(result.getFaces(bearing)));
            }
        }
        VerIDFace[] sessionFaces = new VerIDFace[faces.size()];
        faces.toArray(sessionFaces);
        return sessionFaces;
    }

    /**
     * Get all successfully detected faces
     * @return The detected faces
     */
    public VerIDFace[] getFaces()
    {
        return getFaces(null);
    }

    /**
     * First collects the ids of faces still processing in the background into an array sized for
     * all faces, then trims it to the count found. For example, 5 faces with 2 processing give a
     * 2-element result.
     */
    public long[] getFaceTemplateExtractionJobIds() {
        VerIDFace[] faces = getFaces(null);
        long[] ids = new long[faces.length];
        int i = 0;
        for (VerIDFace face : faces) {
            if (face.isBackgroundProcessing()) {
                ids[i] = face.getId();
                i++;
            }
        }
        long[] jobIds = new long[i];
        System.arraycopy(ids, 0, jobIds, 0, jobIds.length);
        return jobIds;
    }

    /**
     * Uses the same bearing filter as getFaces, with null meaning all bearings, and keeps only
     * faces suitable for recognition.
     */
    public VerIDFace[] getFacesSuitableForRecognition(VerID.Bearing bearing) {
        VerIDFace[] faces = getFaces(bearing);
        HashSet<VerIDFace> recognisableFaces = new HashSet<>();
        for (VerIDFace face : faces) {
            if (face.isSuitableForRecognition()) {
                recognisableFaces.add(face);
            }
        }
        VerIDFace[] sessionFaces = new VerIDFace[recognisableFaces.size()];
        recognisableFaces.toArray(sessionFaces);
        return sessionFaces;
    }

    public VerIDFace[] getFacesSuitableForRecognition() {
        return getFacesSuitableForRecognition(null);
    }

    /**
     * Performs a linear search over all faces, including those in constituents. Returns null when
     * no face has the id.
     */
    public VerIDFace getFaceById(long id) {
        for (VerIDFace face : getFaces()) {
            if (face.getId() == id) {
                return face;
            }
        }
        return null;
    }

    public HashMap<VerIDFace, Uri> getFaceImages(VerID.Bearing bearing) {
        HashMap<VerIDFace, Uri> faceImages = new HashMap<>();
        // An entry is added only when both an image URI and a face exist. Faces without images are
        // therefore left out of this map and of getImageUris.
        if (getImageUri() != null && getFace() != null && (bearing == null || bearing == this.bearing)) {
            faceImages.put(getFace(), getImageUri());
        }
        synchronized (constituentResultLock) {
            for (VerIDSessionResult result : constituentResults) {
                faceImages.putAll(result.getFaceImages(bearing));
            }
        }
        return faceImages;
    }

    public HashMap<VerIDFace, Uri> getFaceImages() {
        return getFaceImages(null);
    }

    public Uri[] getImageUris(VerID.Bearing bearing) {
        return getFaceImages(bearing).values().toArray(new Uri[0]);
    }

    public Uri[] getImageUris() {
        return getImageUris(null);
    }

    @Deprecated
    public HashMap<FBFace, float[]> getFaceTemplates(VerID.Bearing bearing) {
        // Always returns an empty map.
        return new HashMap<>();
    }

    @Deprecated
    public RecognitionFace[] getRecognitionFaces() {
        return getRecognitionFaces(null);
    }

    @Deprecated
    public RecognitionFace[] getRecognitionFaces(VerID.Bearing bearing) {
        HashSet<RecognitionFace> recognitionFaces = new HashSet<>();
        // Each recognition face is built from the detection face and the template of a VerIDFace.
        if (face != null && (bearing == null || bearing == this.bearing)) {
            recognitionFaces.add(new RecognitionFace(face.getFBFace(), face.getTemplate()));
        }
        synchronized (constituentResultLock) {
            for (VerIDSessionResult result : constituentResults) {
                recognitionFaces.addAll(Arrays.asList(result.getRecognitionFaces(bearing)));
            }
        }
        return recognitionFaces.toArray(new RecognitionFace[0]);
    }

    /**
     * Replace the face with the given ID
     * @param id Face ID
     * @param face Face with updated template
     */
    public void updateFace(long id, FBFace face) {
        // The matching face may sit at any depth, so every constituent is updated as well.
        if (this.face != null && this.face.getId() == id) {
            this.face = new VerIDFace(face);
        }
        synchronized (constituentResultLock) {
            for (VerIDSessionResult result : constituentResults) {
                result.updateFace(id, face);
            }
        }
    }

    /**
     * Reset the result
     */
    public void reset() {
        this.outcome = Outcome.WAITING;
        this.timestamp = System.currentTimeMillis();
        this.faceTemplate = null;
        if (imageUri != null) {
            // The file is captured before imageUri is cleared, because the deletion runs later on
            // a background thread.
            File imageFile = new File(imageUri.getPath());
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    imageFile.delete();
                }
            });
            imageUri = null;
        }
        if (face != null && face.isDiscardable()) {
            // The detection face is captured before face is set to null, because the discard task
            // runs asynchronously.
            FBFace faceToDelete = face.getFbFace();
            VerID.shared.executeAsync(new VerID.VerIDTaskRunnable<Void>() {
                @Override
                public Void getResult() throws Exception {
                    FaceAuthentication.discardFace(faceToDelete);
                    return null;
                }
            });
        }
        face = null;
        // Constituents are reset, which releases their images and faces, before the list is
        // cleared.
        synchronized (constituentResultLock) {
            for (VerIDSessionResult result : constituentResults) {
                result.reset();
            }
            constituentResults.clear();
        }
        users.clear();
        retryCount = 0;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * @see Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creator for unparcelling a session result
     */
    public static final Parcelable.Creator<VerIDSessionResult> CREATOR
            = new Parcelable.Creator<VerIDSessionResult>() {
        public VerIDSessionResult createFromParcel(Parcel in) {
            return new VerIDSessionResult(in);
        }

        public VerIDSessionResult[] newArray(int size) {
            return new VerIDSessionResult[size];
        }
    };

    /**
     * Create result from parcel
     *
     * @param in Parcel
     */
    @SuppressWarnings({"unused", "unchecked"})
    private VerIDSessionResult(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them, so any change on one
        // side has to be made on the other or every later field is misread.
        this.timestamp = in.readLong();
        outcome = (Outcome) in.readSerializable();
        // A presence byte of 1 means a face follows. Any other value leaves face null and reads
        // nothing more for it.
        if (in.readByte() == 1) {
            this.face = in.readParcelable(VerIDFace.class.getClassLoader());
        }
        if (in.readByte() == 1) {
            this.imageUri = in.readParcelable(Uri.class.getClassLoader());
        }
        // The template length is always present. The float array follows only when that length is
        // above zero, and it is read into an array allocated to that length.
        int templateLength = in.readInt();
        if (templateLength > 0) {
            this.faceTemplate = new float[templateLength];
            in.readFloatArray(faceTemplate);
        }
        int userCount = in.readInt();
        if (userCount > 0) {
            for (int i=0; i<userCount; i++) {
                String id = in.readString();
                EnumSet<VerID.Bearing> bearings = (EnumSet<VerID.Bearing>) in.readSerializable();
                users.put(id, bearings);
            }
        }
        // The leading count only tells whether a typed list follows. The list itself is filled by
        // readTypedList, which reads each element back through this same CREATOR.
        if (in.readInt() > 0) {
            in.readTypedList(constituentResults, CREATOR);
        }
        retryCount = in.readInt();
    }

    /**
     * @see Parcelable#writeToParcel(Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeSerializable(outcome);
        // A presence byte is written before each nullable parcelable so that nulls are never
        // written as objects.
        dest.writeByte((byte)(face != null ? 1 : 0));
        if (face != null) {
            dest.writeParcelable(face, 0);
        }
        dest.writeByte((byte)(imageUri == null ? 0 : 1));
        if (imageUri != null) {
            dest.writeParcelable(imageUri, 0);
        }
        // Writes 0 for a null template and then no array, which matches the reader skipping it.
        dest.writeInt(faceTemplate != null ? faceTemplate.length : 0);
        if (faceTemplate != null && faceTemplate.length > 0) {
            dest.writeFloatArray(faceTemplate);
        }
        // Users are written as the count, then id and bearing set pairs. An empty map writes only
        // the zero count.
        dest.writeInt(users.size());
        if (!users.isEmpty()) {
            for (Map.Entry<String,EnumSet<VerID.Bearing>> entry : users.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeSerializable(entry.getValue());
            }
        }
        // A count is written even when the list is empty, so the reader's readInt stays aligned
        // with the retry count that follows.
        if (!constituentResults.isEmpty()) {
            dest.writeInt(constituentResults.size());
            dest.writeTypedList(constituentResults);
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(retryCount);
    }

    // endregion

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }
}
