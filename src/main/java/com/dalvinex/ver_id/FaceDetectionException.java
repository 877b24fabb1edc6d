package com.dalvinex.ver_id;

import com.dalvinex.detreclib.detection.FBFace;

/**
 * Carries the failure category together with the face it concerns, so a caller can inspect a face
 * that was found but rejected. Both values are stored exactly as given, including null.
 */
public class FaceDetectionException extends Exception {

    public static enum Type {
        /**
         * Face not found in image
         */
        FACE_NOT_FOUND,
        /**
         * Face quality too low
         */
        FACE_LOW_QUALITY,
        /**
         * Face not suitable for recognition
         */
        FACE_UNSUITABLE_FOR_RECOGNITION
    };

    private Type type;
    private FBFace face;

    /**
     * Create face detection exception
     * @param type Exception type
     * @param face Detected face
     */
    public FaceDetectionException(Type type, FBFace face) {
        this.type = type;
        this.face = face;
    }

    /**
     * Get exception type
     * @return Exception type
     */
    public Type getType() {
        return type;
    }

    /**
     * Get detected face
     * @return Detected face
     */
    public FBFace getFace() {
        return face;
    }
}
