/*
 * Holds a pair of eye points, left and right, and carries them across Android parcels as four
 * floats.
 */
package com.dalvinex.ver_id.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

public class EyeCoordinates implements Parcelable {

    public final PointF left;
    public final PointF right;

    public EyeCoordinates(PointF leftEye, PointF rightEye) {
        left = leftEye;
        right = rightEye;
    }

    /**
     * Takes element 0 of the face's eye array as the left eye and element 1 as the right eye.
     */
    public EyeCoordinates(VerIDFace face) {
        left = face.getEyeCoordinates()[0];
        right = face.getEyeCoordinates()[1];
    }

    public PointF getCentre() {
        // Midpoint of the two eyes; for example, left (10, 20) and right (30, 40) give (20, 30).
        return new PointF(left.x + (right.x - left.x) / 2, left.y + (right.y - left.y) / 2);
    }

    protected EyeCoordinates(Parcel in) {
        // Reads the four floats in the order writeToParcel writes them: left x, left y, right x,
        // right y.
        float[] coordinateData = new float[4];
        in.readFloatArray(coordinateData);
        left = new PointF(coordinateData[0], coordinateData[1]);
        right = new PointF(coordinateData[2], coordinateData[3]);
    }

    public static final Creator<EyeCoordinates> CREATOR = new Creator<EyeCoordinates>() {
        @Override
        public EyeCoordinates createFromParcel(Parcel in) {
            return new EyeCoordinates(in);
        }

        @Override
        public EyeCoordinates[] newArray(int size) {
            return new EyeCoordinates[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloatArray(new float[] {left.x, left.y, right.x, right.y});
    }
}
