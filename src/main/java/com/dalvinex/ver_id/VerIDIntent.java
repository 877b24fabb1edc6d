package com.dalvinex.ver_id;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcelable;

import com.dalvinex.ver_id.model.EyeCoordinates;
import com.dalvinex.ver_id.model.VerIDFaceDetectionResult;
import com.dalvinex.ver_id.session.VerIDSessionResult;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Intent with typed getters for result extras; the array getters return an empty array when their
 * extra is absent.
 */
@Deprecated
public class VerIDIntent extends Intent {

    /**
     * Extra holding the IDs of the users
     */
    public static final String EXTRA_USER_ID = "userId";
    /**
     * Same key as {@link VerIDIntent#EXTRA_USER_ID}
     */
    public static final String EXTRA_USER_IDS = EXTRA_USER_ID;
    /**
     * Int extra specifying number of face images
     */
    public static final String EXTRA_FACE_IMAGE_COUNT = "faceImageCount";
    /**
     * VerIDFaceDetectionResult array extra holding the results of face detection.
     */
    public static final String EXTRA_FACE_DETECTION_RESULTS = "faceDetectionResults";
    /**
     * String array extra holding file names of face images.
     */
    public static final String EXTRA_FACE_IMAGE_FILE_NAMES = "faceImageFileNames";
    /**
     * Parcelable array list extra holding face rectangles of detected faces in the source images
     */
    public static final String EXTRA_DETECTED_FACE_RECTS = "detectedFaceRects";
    /**
     * Parcelable array list extra holding coordinates of detected eyes
     */
    public static final String EXTRA_DETECTED_EYE_COORDINATES = "detectedEyeCoordinates";

    public VerIDIntent() {
        super();
    }

    public VerIDIntent(Intent intent) {
        super(intent);
    }

    /**
     * Returns an array of face detection results from the face detection extra
     * @see VerIDFaceDetectionResult
     * @return Array of face detection results
     */
    @Deprecated
    public VerIDFaceDetectionResult[] getFaceDetectionResults() {
        if (hasExtra(EXTRA_FACE_DETECTION_RESULTS)) {
            // The class loader must be set so this library's parcelable classes can be
            // unmarshalled.
            setExtrasClassLoader(getClass().getClassLoader());
            Parcelable[] parcelables = getParcelableArrayExtra(EXTRA_FACE_DETECTION_RESULTS);
            // Copies into a typed array; an element of another type throws ArrayStoreException.
            return Arrays.copyOf(parcelables, parcelables.length, VerIDFaceDetectionResult[].class);
        } else {
            return new VerIDFaceDetectionResult[]{};
        }
    }

    /**
     * Returns an array of local face image file names from the face image file names extra
     * @return Face image file names from the extra
     */
    @Deprecated
    public String[] getFaceImageFileNames() {
        if (hasExtra(EXTRA_FACE_IMAGE_FILE_NAMES)) {
            String[] files = getStringArrayExtra(EXTRA_FACE_IMAGE_FILE_NAMES);
            // A key that is present with a null value still yields an empty array.
            if (files != null) {
                return files;
            }
        }
        return new String[]{};
    }

    /**
     * Returns an array of face rectangles of detected faces
     * @return Array of face rectangles
     */
    public Rect[] getDetectedFaceRects() {
        if (hasExtra(EXTRA_DETECTED_FACE_RECTS)) {
            ArrayList<Rect> faceRects = getParcelableArrayListExtra(EXTRA_DETECTED_FACE_RECTS);
            return faceRects.toArray(new Rect[]{});
        } else {
            return new Rect[]{};
        }
    }

    /**
     * Returns an array of eye coordinates of detected faces
     * @return Array of eye coordinates
     */
    public EyeCoordinates[] getDetectedEyeCoordinates() {
        if (hasExtra(EXTRA_DETECTED_EYE_COORDINATES)) {
            ArrayList<EyeCoordinates> eyeCoordinates = getParcelableArrayListExtra(EXTRA_DETECTED_EYE_COORDINATES);
            return eyeCoordinates.toArray(new EyeCoordinates[]{});
        } else {
            return new EyeCoordinates[]{};
        }
    }

    public VerIDSessionResult getSessionResult() {
        // If the extra is missing or cannot be read, a new UNKNOWN_FAILURE result stamped with the
        // current time is returned instead of null.
        if (hasExtra("com.dalvinex.ver_id.EXTRA_SESSION_RESULT")) {
            try {
                setExtrasClassLoader(getClass().getClassLoader());
                return (VerIDSessionResult) getParcelableExtra("com.dalvinex.ver_id.EXTRA_SESSION_RESULT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new VerIDSessionResult(System.currentTimeMillis(), VerIDSessionResult.Outcome.UNKNOWN_FAILURE);
    }

    public Uri[] getImageUris() {
        Uri[] uris = new Uri[]{};
        // Items that hold no URI add null entries; with no clip data the result is an empty array.
        if (getClipData() != null && getClipData().getItemCount() > 0) {
            ArrayList<Uri> uriList = new ArrayList<>();
            for (int i=0; i<getClipData().getItemCount(); i++) {
                ClipData.Item item = getClipData().getItemAt(i);
                uriList.add(item.getUri());
            }
            uris = uriList.toArray(new Uri[]{});
        }
        return uris;
    }
}
