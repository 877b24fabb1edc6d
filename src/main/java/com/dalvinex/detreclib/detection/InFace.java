package com.dalvinex.detreclib.detection;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An input face
 */

public class InFace implements Parcelable {

    /**
     * Create a new face object
     * @param face_id  The template ID, as returned in {@link FaceDetection#loadFace(long)}
     * @param eye_distance The distance between the eyes
     * @param center_eye_x The x-coordinate of the center between the eyes
     * @param center_eye_y The y-coordinate of the center between the eyes
     */
    public InFace(long face_id, float eye_distance, float center_eye_x, float center_eye_y) {
        // A face_id of -1 marks a face with no template, as findFaces passes for FaceDetector
        // hints.
        this.face_id = face_id;
        this.eye_distance = eye_distance;
        this.center_eye_x = center_eye_x;
        this.center_eye_y = center_eye_y;
    }
    public long face_id;
    public float eye_distance;
    public float center_eye_x;
    public float center_eye_y;

    /* Parcelable */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the parcel constructor: ID, eye distance, then x and y.
        dest.writeLong(face_id);
        dest.writeFloat(eye_distance);
        dest.writeFloat(center_eye_x);
        dest.writeFloat(center_eye_y);
    }

    private InFace(Parcel in){
        face_id = in.readLong();
        eye_distance = in.readFloat();
        center_eye_x = in.readFloat();
        center_eye_y = in.readFloat();
    }

    public static final Creator<InFace> CREATOR = new Creator<InFace>() {
        @Override
        public InFace createFromParcel(Parcel source) {
            return new InFace(source);
        }

        @Override
        public InFace[] newArray(int size) {
            return new InFace[size];
        }
    };
}
