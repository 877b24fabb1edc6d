package com.dalvinex.detreclib.detection;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalvinex.detreclib.DetRecLib;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A detected face
 */
@SuppressWarnings("WeakerAccess")
public class FBFace implements Parcelable, IFace {

    /**
     * IDs below -1 mark a face whose template is still being created in the background. -1 means
     * no template ID has been assigned.
     */
    private long id = -1;
    private long external_id = -1;
    /**
     * Stored as an int but returned as a long by getCandidateId.
     */
    private int candidate_id = -1;
    private float confidence;
    private float smile_confidence;
    private float quality;
    private float mouth_open;
    private float mouth_curve;
    private float eyes_open;
    private boolean has_template;
    /**
     * Starts as an empty string, and only setSuggestion can make it null. Both parcel and JSON
     * skip a null suggestion, so it comes back as this empty default after a round trip.
     */
    private String suggestion = "";
    /**
     * Optional features stay null until a setter or the source data supplies them. The has*
     * methods test exactly that.
     */
    private PointF[] eye_coordinates = null;
    private PointF center;
    private DimensionF dimension;
    private Rotation rotation;
    private PointF nose = null;
    private PointF mouth = null;
    private PointF eyes_gaze = null;
    /**
     * Grows only through addLandmark. getLandmarks returns copies of the list, not the list
     * itself.
     */
    private ArrayList<PointF> landmarks = new ArrayList<>();

    public boolean hasEyes() {
        return eye_coordinates!=null;
    }
    public boolean hasNose() {
        return nose!=null;
    }
    public boolean hasMouth() {
        return mouth!=null;
    }
    public boolean hasEyesGaze() {
        return eyes_gaze!=null;
    }

    public boolean isDiscardable() {
        return isSuitableForRecognition();
    }

    /**
     * Get face suggestion
     * @return The suggestion for this face. Can be null.
     */
    public String getSuggestion() {
        return suggestion;
    }

    /**
     * Template ID, as returned in {@link FaceDetection#loadFace(long)}
     * @return  The template ID, or -1 of no template has been assigned.
     */
    public long getId() {
        return id;
    }

    /**
     * Get external ID
     * @return  The external ID of this face, or -1 if an external ID has not been set
     */
    public long getExternalId() {
        return external_id;
    }

    /**
     * Get candidate ID
     * @return The ID of the candidate to which this face belongs, or -1 if the face has not been assigned to a candidate
     */
    public long getCandidateId() {
        return candidate_id;
    }

    /**
     * Eye coordinates in the image being processed
     * @return  Returns the coordinates of the eyes, or null if coordinates of the eyes aren't available
     */
    public PointF[] getEyeCoordinates() {
        return eye_coordinates;
    }

    /**
     * Position of nose
     * @return  Returns the coordinates of the nose, or null if coordinates of the nose aren't available
     */
    public PointF getNose() {
        return nose;
    }

    /**
     * Position of mouth
     * @return  Returns the coordinates of the mouth, or null if coordinates of the mouth aren't available
     */
    public PointF getMouth() {
        return mouth;
    }

    /**
     * Bounds of the face
     * @return The face bounding rectangle, computed from the center and the dimensions of the face
     */
    public RectF getBounds() {
        // Needs center and dimension to be non-null, but the parcel and JSON constructors leave
        // them null when absent. Example: center (100, 80) with width 40 and height 60 gives left
        // 80, top 50, right 120, bottom 110.
        RectF bounds = new RectF();
        bounds.left = center.x - dimension.width/2;
        bounds.top = center.y - dimension.height/2;
        bounds.right = center.x + dimension.width/2;
        bounds.bottom = center.y + dimension.height/2;
        return bounds;
    }

    /**
     * Center of face
     * @return The coordinates of the center of the face
     */
    public PointF getCenterOfFace() {
        return center;
    }

    /**
     * Get bounding box of face
     * @return The dimensions of the face bounding box
     */
    public DimensionF getBoundingBox() {
        return dimension;
    }

    /**
     * Get the face rotation angles
     * @return  The face rotation angles
     */
    public Rotation getRotation() {
        return rotation;
    }

    /**
     * Check if a template has been extracted for this face
     * @return  Always false for this face type
     */
    public boolean hasExtractedTemplate() {
        return false;
    }

    /**
     * Check if a face template has been extracted for this face and whether it's therefore suitable for face recognition
     * @return  Returns true if a face template has been extracted for this face; otherwise returns false
     */
    public boolean isSuitableForRecognition() {
        return has_template;
    }

    /**
     * Check if template creation is in progress in the background
     * @return true if the template is still in background mode; otherwise false.
     */
    public boolean isBackgroundProcessing() {
        // Only IDs strictly below -1 count; -1 itself (no template) does not.
        return id < -1;
    }

    /**
     * Check if this face is trackable
     * @return True if the face quality reaches {@link DetRecLib#face_quality_threshold}
     */
    public boolean isTrackable() {
        // Inclusive: a quality exactly at the threshold counts as trackable.
        return quality >= DetRecLib.face_quality_threshold;
    }

    /**
     * Confidence that the detected face is, in fact, a face
     * @return The confidence
     */
    public float getConfidence() {
        return confidence;
    }

    /**
     * Confidence that the detected face is smiling
     * @return The smile confidence
     */
    public float getSmileConfidence() {
        return smile_confidence;
    }

    /**
     * Quality of the face image
     * @return The quality, where face quality >= {@link DetRecLib#face_quality_threshold} is suitable for tracking
     */
    public float getFaceQuality() {
        return quality;
    }

    /**
     * Degree of mouth open
     * @return The degree to which the mouth is open
     */
    public float getDegreeMouthOpen() {
        return mouth_open;
    }

    /**
     * Degree of mouth curve
     * @return The degree to which the mouth is curved
     */
    public float getDegreeMouthCurve() {
        return mouth_curve;
    }

    /**
     * Degree to which the eyes are open
     * @return The degee to which the eyes are open
     */
    public float getDegreeEyesOpen() {
        return eyes_open;
    }

    /**
     * Get nose coordinates (currently the same as {@link FBFace#getNose()})
     * @return The nose coordinates
     */
    public PointF getNoseCoordinates() {
        return nose;
    }

    /**
     * Get the coordinates of the mouth (currently the same as {@link FBFace#getMouth()})
     * @return The mouth coordinates
     */
    public PointF getMouthCoordinates() {
        return mouth;
    }

    /**
     * Position of eyes gaze
     * @return  Returns the coordinates of the eyes gaze, or null if coordinates of the eyes gaze aren't available
     */
    public PointF getEyesGaze() {
        return eyes_gaze;
    }

    /**
     * Get the face landmarks
     * @return  An array of the facial landmarks
     */
    public PointF[] getLandmarks() {
        // A zero-length argument makes toArray allocate a fresh array on each call, so callers
        // can't alter the list. The PointF elements themselves are shared.
        return landmarks.toArray(new PointF[0]);
    }

    /**
     * Create a new face object
     * @param id  The template ID, as returned in {@link FaceDetection#loadFace(long)}
     * @param external_id The external ID
     * @param candidate_id The candidate ID
     * @param center_x The x-coordinate of the center of the face
     * @param center_y The y-coordinate of the center of the face
     * @param width The bounding box width
     * @param height The bounding box height
     * @param yaw Yaw angle
     * @param pitch Pitch angle
     * @param roll Roll angle
     * @param confidence Confidence that the detected face is, in fact, a face
     * @param smile_confidence Confidence that the detected face is smiling
     * @param quality Face quality
     * @param mouth_open Degree of mouth open
     * @param mouth_curve Degree of mouth curve
     * @param eyes_open Degree to which the eyes are open
     * @param has_template Whether a face template has been extracted for this face
     */
    public FBFace(long id, long external_id, int candidate_id, float center_x, float center_y, float width, float height, float yaw, float pitch, float roll, float confidence, float smile_confidence, float quality, float mouth_open, float mouth_curve, float eyes_open, boolean has_template) {
        // Eyes, nose, mouth, gaze and landmarks stay empty here until their setters run.
        this.center = new PointF(center_x, center_y);
        this.dimension = new DimensionF(width, height);
        this.rotation = new Rotation(yaw, pitch, roll);
        this.confidence = confidence;
        this.smile_confidence = smile_confidence;
        this.quality = quality;
        this.mouth_open = mouth_open;
        this.mouth_curve = mouth_curve;
        this.eyes_open = eyes_open;
        this.has_template = has_template;
        this.candidate_id = candidate_id;
        this.id = id;
        this.external_id = external_id;
    }

    /**
     * Set the suggestion
     * @param suggestion  The suggestion for this face
     */
    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    /**
     * Set the eye coordinates
     * @param first_eye_x  The x-coordinate of the first eye
     * @param first_eye_y  The y-coordinate of the first eye
     * @param second_eye_x The x-coordinate of the second eye
     * @param second_eye_y The y-coordinate of the second eye
     */
    public void setEyes(float first_eye_x, float first_eye_y, float second_eye_x, float second_eye_y) {
        // Always exactly two points. The JSON constructor instead takes however many entries its
        // array holds.
        eye_coordinates = new PointF[2];
        eye_coordinates[0] = new PointF(first_eye_x, first_eye_y);
        eye_coordinates[1] = new PointF(second_eye_x, second_eye_y);
    }

    /**
     * Set the coordinates of the center of the face
     * @param x The x-coordinate of the center
     * @param y The y-coordinate of the center
     */
    public void setCenterOfFace(float x, float y) {
        // A new PointF replaces the old one, so a point returned earlier by a getter is not
        // changed. The other setters do the same.
        center = new PointF(x, y);
    }

    /**
     * Set the coordinates of the nose
     * @param x The x-coordinate of the nose
     * @param y The y-coordinate of the nose
     */
    public void setNose(float x, float y) {
        nose = new PointF(x, y);
    }

    /**
     * Set the coordinates of the mouth
     * @param x The x-coordinate of the mouth
     * @param y The y-coordinate of the mouth
     */
    public void setMouth(float x, float y) {
        mouth = new PointF(x, y);
    }

    /**
     * Set the coordinates of the eyes gaze
     * @param x The x-coordinate of the eyes gaze
     * @param y The y-coordinate of the eyes gaze
     */
    public void setEyesGaze(float x, float y) {
        eyes_gaze = new PointF(x, y);
    }

    /**
     * Add a landmark to landmarks list
     * @param x The x-coordinate of the landmark
     * @param y The y-coordinate of the landmark
     */
    public void addLandmark(float x, float y) {
        landmarks.add(new PointF(x, y));
    }

    /* Parcelable */

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order and presence bytes here must match the parcel constructor exactly. A change
        // on one side only shifts every later read.
        dest.writeLong(id);
        dest.writeLong(external_id);
        dest.writeInt(candidate_id);
        // Each nullable field is preceded by a 1/0 presence byte, and its value is written only
        // when present.
        dest.writeByte((byte) (suggestion != null ? 1 : 0));
        if (suggestion != null) {
            dest.writeString(suggestion);
        }
        dest.writeByte((byte) (center!=null ? 1 : 0));
        if (center!=null) {
            // Written with writeParcelable, so it must be read back with readParcelable.
            dest.writeParcelable(center, 0);
        }
        dest.writeByte((byte) (dimension!=null ? 1 : 0));
        if (dimension!=null) {
            dest.writeFloat(dimension.width);
            dest.writeFloat(dimension.height);
        }
        dest.writeByte((byte) (rotation!=null ? 1 : 0));
        if (rotation!=null) {
            dest.writeFloat(rotation.yaw);
            dest.writeFloat(rotation.pitch);
            dest.writeFloat(rotation.roll);
        }
        dest.writeFloat(confidence);
        dest.writeFloat(smile_confidence);
        dest.writeFloat(quality);
        dest.writeFloat(mouth_open);
        dest.writeFloat(mouth_curve);
        dest.writeFloat(eyes_open);
        dest.writeByte((byte) (has_template ? 1 : 0));
        dest.writeByte((byte) (eye_coordinates!=null ? 1 : 0));
        if (eye_coordinates!=null) {
            // Paired with createTypedArray(PointF.CREATOR) on the read side. writeTypedArray also
            // records the array length.
            dest.writeTypedArray(eye_coordinates, 0);
        }
        dest.writeByte((byte) (nose!=null ? 1 : 0));
        if (nose!=null) {
            dest.writeParcelable(nose, 0);
        }
        dest.writeByte((byte) (mouth!=null ? 1 : 0));
        if (mouth!=null) {
            dest.writeParcelable(mouth, 0);
        }
        dest.writeByte((byte) (eyes_gaze!=null ? 1 : 0));
        if (eyes_gaze!=null) {
            dest.writeParcelable(eyes_gaze, 0);
        }
    }

    /* Construct from Parcel */

    private FBFace(Parcel in) {
        // Reads in the same order writeToParcel writes. Fields whose presence byte is 0 keep their
        // initial values: null, or an empty string for suggestion.
        id = in.readLong();
        external_id = in.readLong();
        candidate_id = in.readInt();
        if (in.readByte() == 1) {
            suggestion = in.readString();
        }
        if (in.readByte() == 1)
            center = in.readParcelable(PointF.class.getClassLoader());
        if (in.readByte() == 1)
            dimension = new DimensionF(in.readFloat(), in.readFloat());
        if (in.readByte() == 1)
            rotation = new Rotation(in.readFloat(), in.readFloat(), in.readFloat());
        confidence = in.readFloat();
        smile_confidence = in.readFloat();
        quality = in.readFloat();
        mouth_open = in.readFloat();
        mouth_curve = in.readFloat();
        eyes_open = in.readFloat();
        has_template = in.readByte() == 1;
        if (in.readByte()==1) {
            eye_coordinates = in.createTypedArray(PointF.CREATOR);
        }
        if (in.readByte()==1) {
            nose = in.readParcelable(PointF.class.getClassLoader());
        }
        if (in.readByte()==1) {
            mouth = in.readParcelable(PointF.class.getClassLoader());
        }
        if (in.readByte()==1) {
            eyes_gaze = in.readParcelable(PointF.class.getClassLoader());
        }
    }

    /**
     * Android looks up this static field by name to rebuild faces from a parcel.
     */
    public static final Creator<FBFace> CREATOR = new Creator<FBFace>() {
        @Override
        public FBFace createFromParcel(Parcel source) {
            return new FBFace(source);
        }

        @Override
        public FBFace[] newArray(int size) {
            return new FBFace[size];
        }
    };

    /* Construct face from JSON object */

    public FBFace(JSONObject jsonObject) throws JSONException {
        // id, external_id, candidate_id, the six scores and has_template are required, and a
        // missing key throws JSONException. The nested objects, the eye array and suggestion are
        // optional.
        id = jsonObject.getLong("id");
        external_id = jsonObject.getLong("external_id");
        candidate_id = jsonObject.getInt("candidate_id");
        JSONObject centerOfFaceJson = jsonObject.optJSONObject("center");
        if (centerOfFaceJson != null) {
            // BigDecimal.valueOf goes through the double's shortest decimal string. A float
            // written by toJson therefore comes back as that float: 0.1f is written as
            // 0.10000000149011612 and read back as 0.1f.
            center = new PointF(BigDecimal.valueOf(centerOfFaceJson.getDouble("x")).floatValue(), BigDecimal.valueOf(centerOfFaceJson.getDouble("y")).floatValue());
        }
        JSONObject dimensionJson = jsonObject.optJSONObject("dimension");
        if (dimensionJson != null) {
            dimension = new DimensionF(BigDecimal.valueOf(dimensionJson.getDouble("width")).floatValue(), BigDecimal.valueOf(dimensionJson.getDouble("height")).floatValue());
        }
        JSONObject rotationJson = jsonObject.optJSONObject("rotation");
        if (rotationJson != null) {
            rotation = new Rotation(BigDecimal.valueOf(rotationJson.getDouble("yaw")).floatValue(), BigDecimal.valueOf(rotationJson.getDouble("pitch")).floatValue(), BigDecimal.valueOf(rotationJson.getDouble("roll")).floatValue());
        }
        confidence = BigDecimal.valueOf(jsonObject.getDouble("confidence")).floatValue();
        smile_confidence = BigDecimal.valueOf(jsonObject.getDouble("smile_confidence")).floatValue();
        quality = BigDecimal.valueOf(jsonObject.getDouble("quality")).floatValue();
        mouth_open = BigDecimal.valueOf(jsonObject.getDouble("mouth_open")).floatValue();
        mouth_curve = BigDecimal.valueOf(jsonObject.getDouble("mouth_curve")).floatValue();
        eyes_open = BigDecimal.valueOf(jsonObject.getDouble("eyes_open")).floatValue();
        has_template = jsonObject.getBoolean("has_template");
        // optString yields an empty string when the key is missing.
        suggestion = jsonObject.optString("suggestion");
        JSONArray coordinatesJson = jsonObject.optJSONArray("eye_coordinates");
        if (coordinatesJson != null) {
            // The size follows the JSON array, so it may hold other than two points. Each entry
            // must be an object with x and y, or JSONException is thrown.
            eye_coordinates = new PointF[coordinatesJson.length()];
            for (int i = 0; i < coordinatesJson.length(); i++) {
                JSONObject pointJson = coordinatesJson.getJSONObject(i);
                eye_coordinates[i] = new PointF(BigDecimal.valueOf(pointJson.getDouble("x")).floatValue(), BigDecimal.valueOf(pointJson.getDouble("y")).floatValue());
            }
        }
        JSONObject noseJson = jsonObject.optJSONObject("nose");
        if (noseJson != null) {
            nose = new PointF(BigDecimal.valueOf(noseJson.getDouble("x")).floatValue(), BigDecimal.valueOf(noseJson.getDouble("y")).floatValue());
        }
        JSONObject mouthJson = jsonObject.optJSONObject("mouth");
        if (mouthJson != null) {
            mouth = new PointF(BigDecimal.valueOf(mouthJson.getDouble("x")).floatValue(), BigDecimal.valueOf(mouthJson.getDouble("y")).floatValue());
        }
        JSONObject eyesGazeJson = jsonObject.optJSONObject("eyes_gaze");
        if (eyesGazeJson != null) {
            eyes_gaze = new PointF(BigDecimal.valueOf(eyesGazeJson.getDouble("x")).floatValue(), BigDecimal.valueOf(eyesGazeJson.getDouble("y")).floatValue());
        }

    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Keys here must match those the JSON constructor reads. Absent optional fields are simply
        // omitted.
        jsonObject.put("id", id);
        jsonObject.put("external_id", external_id);
        jsonObject.put("candidate_id", candidate_id);
        if (center != null) {
            JSONObject centerOfFaceJson = new JSONObject();
            centerOfFaceJson.put("x", center.x);
            centerOfFaceJson.put("y", center.y);
            jsonObject.put("center", centerOfFaceJson);
        }
        if (dimension != null) {
            JSONObject dimensionJson = new JSONObject();
            dimensionJson.put("width", dimension.width);
            dimensionJson.put("height", dimension.height);
            jsonObject.put("dimension", dimensionJson);
        }
        if (rotation != null) {
            JSONObject rotationJson = new JSONObject();
            rotationJson.put("yaw", rotation.yaw);
            rotationJson.put("pitch", rotation.pitch);
            rotationJson.put("roll", rotation.roll);
            jsonObject.put("rotation", rotationJson);
        }
        // Floats are widened to double here. org.json rejects NaN and infinite values with
        // JSONException.
        jsonObject.put("confidence", confidence);
        jsonObject.put("smile_confidence", smile_confidence);
        jsonObject.put("quality", quality);
        jsonObject.put("mouth_open", mouth_open);
        jsonObject.put("mouth_curve", mouth_curve);
        jsonObject.put("eyes_open", eyes_open);
        jsonObject.put("has_template", has_template);
        // putOpt skips a null suggestion.
        jsonObject.putOpt("suggestion", suggestion);
        if (eye_coordinates != null) {
            JSONArray coordinatesJson = new JSONArray();
            for (PointF point : eye_coordinates) {
                JSONObject pointJson = new JSONObject();
                pointJson.put("x", point.x);
                pointJson.put("y", point.y);
                coordinatesJson.put(pointJson);
            }
            jsonObject.put("eye_coordinates", coordinatesJson);
        }
        if (nose != null) {
            JSONObject noseJson = new JSONObject();
            noseJson.put("x", nose.x);
            noseJson.put("y", nose.y);
            jsonObject.put("nose", noseJson);
        }
        if (mouth != null) {
            JSONObject mouthJson = new JSONObject();
            mouthJson.put("x", mouth.x);
            mouthJson.put("y", mouth.y);
            jsonObject.put("mouth", mouthJson);
        }
        if (eyes_gaze != null) {
            JSONObject eyesGazeJson = new JSONObject();
            eyesGazeJson.put("x", eyes_gaze.x);
            eyesGazeJson.put("y", eyes_gaze.y);
            jsonObject.put("eyes_gaze", eyesGazeJson);
        }
        return jsonObject;
    }

    /**
     * Struct representing a bounding box
     */
    public class DimensionF {

        /**
         * DimensionF is a non-static inner class, so each instance needs an enclosing FBFace.
         */
        public DimensionF(float width, float height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Width of bounding box
         */
        public float width;
        /**
         * Height of bounding box
         */
        public float height;
    }

    /**
     * Struct representing face rotation angles
     */
    public static class Rotation implements Parcelable {
        /**
         * Create a new rotation object
         * @param yaw   Yaw angle
         * @param pitch Pitch angle
         * @param roll  Roll angle
         */
        public Rotation(float yaw, float pitch, float roll) {
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }

        /**
         * Yaw angle
         */
        public float yaw;
        /**
         * Pitch angle
         */
        public float pitch;
        /**
         * Roll angle
         */
        public float roll;

        /* Construct from Parcel */

        protected Rotation(Parcel in) {
            // Same yaw, pitch, roll order as writeToParcel. FBFace writes its rotation inline in
            // that order rather than through this class.
            yaw = in.readFloat();
            pitch = in.readFloat();
            roll = in.readFloat();
        }

        public static final Creator<Rotation> CREATOR = new Creator<Rotation>() {
            @Override
            public Rotation createFromParcel(Parcel in) {
                return new Rotation(in);
            }

            @Override
            public Rotation[] newArray(int size) {
                return new Rotation[size];
            }
        };

        /* Parcelable */

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(yaw);
            dest.writeFloat(pitch);
            dest.writeFloat(roll);
        }
    }
}
