package com.dalvinex.ver_id.model;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalvinex.detreclib.authentication.FaceAuthentication;
import com.dalvinex.detreclib.detection.FBFace;
import com.dalvinex.detreclib.detection.IFace;
import com.dalvinex.detreclib.util.TemplateUtil;
import com.dalvinex.ver_id.VerID;
import com.google.gson.annotations.JsonAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Face detected by Ver-ID
 */
@JsonAdapter(VerIDFaceCoder.class)
public class VerIDFace implements IFace, Parcelable {

    private FBFace fbFace;
    private float[] template;
    private FaceTemplate faceTemplate;

    /**
     * Create Ver-ID face from SDK face
     * @param fbFace SDK face
     */
    public VerIDFace(FBFace fbFace) {
        // The SDK face is kept even when no template can be made, so the face still serves for
        // geometry. In that case faceTemplate stays null, isSuitableForRecognition() returns false
        // and toJSON() throws.
        this.fbFace = fbFace;
        if (this.fbFace != null && this.fbFace.isSuitableForRecognition()) {
            try {
                byte[] binTemplate = FaceAuthentication.getBinaryTemplateForFace(this.fbFace);
                this.faceTemplate = new FaceTemplate(binTemplate, 1);
            } catch (Exception e) {
                // A failed extraction is only logged. The object is still built, without a
                // template.
                e.printStackTrace();
            }
        }
    }

    /**
     * Create Ver-ID face from face template
     * @param faceTemplate Face template
     * @throws Exception An exception will be thrown if the face could not be created from the template
     */
    public VerIDFace(FaceTemplate faceTemplate) throws Exception {
        // Geometry comes from the first face decoded from the template data. The template itself
        // is kept unchanged as faceTemplate.
        FBFace face = null;
        if (faceTemplate != null) {
            byte[] bytes = faceTemplate.getData();
            if (bytes != null) {
                FBFace[] faces = FaceAuthentication.getFBFacesFromBinaryTemplate(bytes);
                if (faces.length > 0) {
                    face = faces[0];
                } else {
                    face = FaceAuthentication.createFBFaceFromBinaryTemplate(bytes);
                    FaceAuthentication.discardFace(face);
                }
            }
        }
        // A null template, null template data or no resulting face all end here, so a constructed
        // instance always has a non-null fbFace and faceTemplate.
        if (face == null) {
            throw new Exception("Unable to create face from template");
        }
        this.fbFace = face;
        this.faceTemplate = faceTemplate;
    }

    /**
     * Get the underlying SDK face object
     * @return SDK face
     */
    public FBFace getFbFace() {
        return fbFace;
    }

    /**
     * Get the underlying SDK face object
     * @return SDK face
     */
    public FBFace getFBFace() {
        return fbFace;
    }

    /**
     * Save the face feature template
     */
    public void saveTemplate() {
        // This runs synchronously through VerID.shared.executeSync. Any Throwable is swallowed, so
        // the previous value of template (null at first) stays in place.
        if (fbFace != null && fbFace.isSuitableForRecognition()) {
            try {
                template = VerID.shared.executeSync(new VerID.VerIDTaskRunnable<float[]>() {
                    @Override
                    public float[] getResult() throws Exception {
                        return FaceAuthentication.getTemplateForFace(fbFace);
                    }
                });
            } catch (Throwable e) {}
        }
    }

    /**
     * Get the template as a float array
     * @return Face template
     * @deprecated
     */
    @Deprecated
    public float[] getTemplate() {
        return template;
    }

    /**
     * Get the template
     * @return Face template
     */
    public FaceTemplate getFaceTemplate() {
        return faceTemplate;
    }

    /**
     * Get the template as a Base64 string
     * @return Base64 string
     * @deprecated
     */
    @Deprecated
    public String getTemplateBase64() {
        // The template is null until saveTemplate() has succeeded.
        if (template != null) {
            return TemplateUtil.floatArrayToBase64(template);
        }
        return null;
    }

    /**
     * Get the face ID
     * @return Face ID
     */
    @Override
    public long getId() {
        return fbFace.getId();
    }

    /**
     * Check if the face has eye coordinates
     * @return True if the face has eye coordinates
     */
    public boolean hasEyes() {
        return fbFace.hasEyes();
    }

    /**
     * Get the eye coordinates
     * @return Array of two coordinates or null if eye coordinates are not available
     */
    @Override
    public PointF[] getEyeCoordinates() {
        return fbFace.getEyeCoordinates();
    }

    /**
     * Get the nose coordinate
     * @return Nose coordinate
     */
    @Override
    public PointF getNose() {
        return fbFace.getNoseCoordinates();
    }

    /**
     * Get the mouth coordinate
     * @return Mouth coordinate
     */
    @Override
    public PointF getMouth() {
        return fbFace.getMouthCoordinates();
    }

    /**
     * Get the bounding rectangle of the face, in pixels, after image rotation. The bounds include all of the face: ears, chin, forehead.
     * @return Rectangular bounds of the face
     */
    @Override
    public RectF getBounds() {
        return fbFace.getBounds();
    }

    /**
     * Get the face rotation
     * @return Face rotation
     */
    @Override
    public FBFace.Rotation getRotation() {
        return fbFace.getRotation();
    }

    /**
     * Get coordinates of the center of the face
     * @return Center of the face
     */
    @Override
    public PointF getCenterOfFace() {
        return fbFace.getCenterOfFace();
    }

    /**
     * Get the eye coordinates relative to the face bounding box. The upper left corner of the bounding box is at coordinates (0,0). The lower right corner of the bounding box is at coordinates (1,1).
     * @return Array of two coordinates
     */
    public PointF[] getEyeCoordinatesRelativeToFace() {
        PointF[] eyes = getEyeCoordinates();
        if (eyes != null) {
            return new PointF[]{getCoordinateRelativeToFace(eyes[0]), getCoordinateRelativeToFace(eyes[1])};
        }
        return null;
    }

    /**
     * Estimate the yaw (left-right looking) of the face
     * @return Yaw estimate or null if it cannot be estimated
     */
    public Float getYawEstimate() {
        // Both eyes and the nose are required. The rotation pivot below also needs
        // getBoundingBox() to return a box.
        PointF[] eyeCoordinates = fbFace.getEyeCoordinates();
        if (eyeCoordinates == null) {
            return null;
        }
        PointF noseCoordinates = fbFace.getNoseCoordinates();
        if (noseCoordinates == null) {
            return null;
        }
        // Points are ordered second eye, first eye, nose, so the indices below are: 0,1 second
        // eye; 2,3 first eye; 4,5 nose.
        float[] coords = new float[] {
                eyeCoordinates[1].x,
                eyeCoordinates[1].y,
                eyeCoordinates[0].x,
                eyeCoordinates[0].y,
                noseCoordinates.x,
                noseCoordinates.y
        };

        final double radiansToDegrees = 180.0 / Math.PI;
        // This is the angle of the vector from the second eye to the first. Rotating by its
        // negative puts the first eye directly to the right of the second.
        double angleInDegrees = radiansToDegrees * Math.atan2((double)(eyeCoordinates[0].y - eyeCoordinates[1].y), (double)(eyeCoordinates[0].x - eyeCoordinates[1].x));
        Matrix matrix = new Matrix();
        // The pivot only adds a translation, which the next step removes, so the result does not
        // depend on it.
        matrix.setRotate(0f - (float)angleInDegrees, getBoundingBox().centerX(), getBoundingBox().centerY());
        matrix.mapPoints(coords);

        float leftCol = Math.min(coords[0], coords[2]);

        // The second eye moves to (0,0), so coords[2] becomes the distance between the eyes.
        matrix.setTranslate(0f - leftCol, 0f - coords[1]);
        matrix.mapPoints(coords);

        // For example, eyes at x=0 and x=60 give middle=30. If both eyes map to the same point,
        // middle is 0 and the float division gives infinity or NaN instead of throwing.
        float middle = coords[2] / 2f;

        float yaw = coords[4] - middle;

        // The nose offset from the midpoint is scaled so that half the eye distance maps to 30. A
        // nose at x=40 gives (40-30)*30/30 = 10, and a nose under the first eye gives 30.
        yaw *= (30f / middle);

        return yaw;
    }

    /**
     * Get a coordinate relative to the face bounding box
     * @param absoluteCoordinate Absolute coordinate
     * @return Relative coordinate
     */
    private PointF getCoordinateRelativeToFace(PointF absoluteCoordinate) {
        // This maps the box's top-left to (0,0) and bottom-right to (1,1). With left 100 and width
        // 200, x=150 becomes 0.25. A zero-sized box yields infinity or NaN.
        if (absoluteCoordinate != null) {
            RectF boundingBox = getBoundingBox();
            if (boundingBox != null) {
                Matrix scaleMatrix = new Matrix();
                scaleMatrix.setScale(1f/boundingBox.width(), 1f/boundingBox.height());
                float[] coordinates = {absoluteCoordinate.x - boundingBox.left, absoluteCoordinate.y - boundingBox.top};
                scaleMatrix.mapPoints(coordinates);
                return new PointF(coordinates[0], coordinates[1]);
            }
        }
        return null;
    }

    /**
     * Get the bounding box of the face bounds (including the EulerZ face rotation)
     * @return Bounding box
     */
    public RectF getBoundingBox() {
        // The box is centred on the face centre with the SDK-reported size. A centre of (200,300)
        // with size 100x150 gives (150,225,250,375). If either value is missing, the result is
        // null.
        FBFace.DimensionF boundingBoxSize = fbFace.getBoundingBox();
        PointF centerOfFace = fbFace.getCenterOfFace();
        if (boundingBoxSize != null && centerOfFace != null) {
            return new RectF(
                    centerOfFace.x - boundingBoxSize.width / 2f,
                    centerOfFace.y - boundingBoxSize.height / 2f,
                    centerOfFace.x + boundingBoxSize.width / 2f,
                    centerOfFace.y + boundingBoxSize.height / 2f);
        }
        return null;
    }

    /**
     * Get the width-to-height ratio of the face (including the EulerZ face rotation)
     * @return Face width-to-height ratio
     */
    public float getFaceWidthHeightRatio() {
        // This needs the SDK to report a size. A height of 0 gives infinity or NaN.
        FBFace.DimensionF size = fbFace.getBoundingBox();
        return size.width/size.height;
    }

    /**
     * Get the image size
     * @return Image size (always null)
     * @deprecated
     */
    @Deprecated
    public PointF getImageSize() {
        return null;
    }

    /**
     * Get the scale matrix
     * @return Scale matrix
     */
    private Matrix getScaleMatrix() {
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(getHorizontalScale(), getVerticalScale());
        return scaleMatrix;
    }

    /**
     * Get a point relative to the image size
     * @param point Point
     * @return Point relative to the image size
     */
    private PointF getPointRelativeToImageSize(PointF point) {
        if (point != null) {
            float[] coords = {point.x, point.y};
            getScaleMatrix().mapPoints(coords);
            return new PointF(coords[0], coords[1]);
        }
        return null;
    }

    /**
     * Get the center of the face, before image rotation, relative to the image size
     * @return Center of the face
     */
    public PointF getCenter() {
        return getPointRelativeToImageSize(fbFace.getCenterOfFace());
    }

    /**
     * Get the size of the face bounding box relative to the image size
     * @return Size of the face bounding box
     */
    public PointF getBoundingBoxSize() {
        FBFace.DimensionF boundingBox = fbFace.getBoundingBox();
        if (boundingBox != null) {
            return getPointRelativeToImageSize(new PointF(boundingBox.width, boundingBox.height));
        }
        return null;
    }

    /**
     * Get the vertical scale to apply to face coordinates to make them relative to the original image size
     * @return Vertical scale
     */
    private float getVerticalScale() {
        return 0f;
    }

    /**
     * Get the horizontal scale to apply to face coordinates to make them relative to the original image size
     * @return Horizontal scale
     */
    private float getHorizontalScale() {
        return 0;
    }

    /**
     * Get the face yaw (left-right looking direction) in degrees
     * @return Face yaw
     */
    public float getYaw() {
        return fbFace.getRotation().yaw;
    }

    /**
     * Get the face pitch (up-down looking direction in degrees
     * @return Face pitch
     */
    public float getPitch() {
        return fbFace.getRotation().pitch;
    }

    /**
     * Get the face roll (roll of the head) in degrees
     * @return Face roll
     */
    public float getRoll() {
        return fbFace.getRotation().roll;
    }

    // Deprecation warnings disabled for IFace implementation

    @Override
    @SuppressWarnings("deprecation")
    public boolean isSuitableForRecognition() {
        // The SDK's suitability is not enough: a face whose template extraction failed reports
        // false.
        return fbFace.isSuitableForRecognition() && faceTemplate != null;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean hasExtractedTemplate() {
        return fbFace.hasExtractedTemplate();
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean isBackgroundProcessing() {
        return fbFace.isBackgroundProcessing();
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean isDiscardable() {
        return fbFace.isDiscardable();
    }

    /**
     * Check if the face can be tracked
     * @return True if the face can be tracked
     */
    @SuppressWarnings("deprecation")
    public boolean isTrackable() {
        return fbFace.isTrackable();
    }

    @SuppressWarnings("deprecation")
    public float getQuality() {
        return fbFace.getFaceQuality();
    }

    /**
     * Get the nose coordinates
     * @return Nose coordinates in pixels after the image is rotated, relative to {@link VerIDFace#getImageSize()}
     * @deprecated
     */
    @Deprecated
    public PointF getNoseCoordinates() {
        PointF nose = fbFace.getNoseCoordinates();
        if (nose != null) {
            return getPointRelativeToImageSize(nose);
        }
        return null;
    }

    /**
     * Get the mouth coordinates
     * @return Mouth coordinates in pixels after the image is rotated, relative to {@link VerIDFace#getImageSize()}
     * @deprecated
     */
    @Deprecated
    public PointF getMouthCoordinates() {
        PointF mouth = fbFace.getMouthCoordinates();
        if (mouth != null) {
            return getPointRelativeToImageSize(mouth);
        }
        return null;
    }

    /**
     * Get the distance between the face's eyes relative to face width
     * @return Distance between eyes
     */
    public Float getDistanceBetweenEyesRelativeToFaceWidth() {
        if (hasEyes()) {
            PointF[] eyeCoordinates = getEyeCoordinatesRelativeToFace();
            // hasEyes() and getEyeCoordinatesRelativeToFace() must agree. The latter returns null
            // elements when no bounding box is available.
            return new PointF(eyeCoordinates[1].x - eyeCoordinates[0].x, eyeCoordinates[1].y - eyeCoordinates[0].y).length();
        }
        return null;
    }

    /**
     * Get the height of the eyes relative to face height
     * @return Height of the eyes
     */
    public Float getEyeHeightRelativeToFaceHeight() {
        if (hasEyes()) {
            PointF[] eyeCoordinates = getEyeCoordinatesRelativeToFace();
            // This is the vertical midpoint of the two eyes, in face-relative units of 0 to 1.
            return eyeCoordinates[0].y + (eyeCoordinates[1].y - eyeCoordinates[0].y) / 2;
        }
        return null;
    }

    // Parcelable

    public static final Parcelable.Creator<VerIDFace> CREATOR
            = new Parcelable.Creator<VerIDFace>() {
        public VerIDFace createFromParcel(Parcel in) {
            // The read order must mirror writeToParcel. The second byte is only read when the
            // first is not 1, because no second byte is written when a template is present.
            if (in.readByte() == 1) {
                FaceTemplate faceTemplate = in.readParcelable(FaceTemplate.class.getClassLoader());
                try {
                    return new VerIDFace(faceTemplate);
                } catch (Exception e) {
                    // A template that no longer yields a face becomes a null entry rather than an
                    // exception.
                    return null;
                }
            } else if (in.readByte() == 1) {
                FBFace fbFace = in.readParcelable(FBFace.class.getClassLoader());
                return new VerIDFace(fbFace);
            } else {
                return null;
            }
        }

        public VerIDFace[] newArray(int size) {
            return new VerIDFace[Math.max(size, 0)];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The template takes precedence: when present, fbFace is not written and is rebuilt from
        // the template on read. The format is a template flag, then either the template or a face
        // flag followed by an optional face.
        if (faceTemplate != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(faceTemplate, flags);
        } else {
            dest.writeByte((byte) 0);
            if (fbFace != null) {
                dest.writeByte((byte) 1);
                dest.writeParcelable(fbFace, flags);
            } else {
                dest.writeByte((byte) 0);
            }
        }
    }

    /**
     * Encode face as JSON object
     * @return JSON object containing the face properties
     * @throws JSONException An exception will be thrown if the face could not be serialised
     */
    public JSONObject toJSON() throws JSONException {
        if (faceTemplate == null) {
            throw new JSONException("Unable to encode face without a template");
        }
        // Only the template is encoded. Geometry is restored from the template by fromJSON().
        return new JSONObject(faceTemplate.toJSON());
    }

    /**
     * Create face from JSON object
     * @param jsonObject JSON object
     * @return Verid Face
     * @throws Exception An exception will be thrown if the face could not be deserialised
     */
    public static VerIDFace fromJSON(JSONObject jsonObject) throws Exception {
        FaceTemplate faceTemplate = FaceTemplate.fromJSON(jsonObject.toString());
       return new VerIDFace(faceTemplate);
    }
}
