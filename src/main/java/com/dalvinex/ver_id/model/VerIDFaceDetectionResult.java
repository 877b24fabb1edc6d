package com.dalvinex.ver_id.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Face detection result
 */
public class VerIDFaceDetectionResult implements Parcelable {

    /**
     * Image
     */
    public Bitmap image;
    /**
     * Detected face or null if a face could not be detected
     */
    public VerIDFace face;

    /**
     * Create face detection result
     * @param image Image
     * @param face Detected face or null if a face could not be detected
     */
    public VerIDFaceDetectionResult(Bitmap image, VerIDFace face) {
        this.image = image;
        this.face = face;
    }

    // Parcelable
    public static final Parcelable.Creator<VerIDFaceDetectionResult> CREATOR
            = new Parcelable.Creator<VerIDFaceDetectionResult>() {
        public VerIDFaceDetectionResult createFromParcel(Parcel in) {
            // The read order must match writeToParcel: image first, then face.
            Bitmap bitmap = in.readParcelable(Bitmap.class.getClassLoader());
            // The face may come back null: either it was written as null, or VerIDFace.CREATOR
            // could not rebuild it.
            VerIDFace face = in.readParcelable(VerIDFace.class.getClassLoader());
            return new VerIDFaceDetectionResult(bitmap, face);
        }

        public VerIDFaceDetectionResult[] newArray(int size) {
            return new VerIDFaceDetectionResult[Math.max(size, 0)];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags are passed as 0 here, not the incoming flags.
        dest.writeParcelable(image, 0);
        dest.writeParcelable(face, 0);
    }
}
