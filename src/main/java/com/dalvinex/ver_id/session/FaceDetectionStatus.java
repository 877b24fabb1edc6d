package com.dalvinex.ver_id.session;

/**
 * Status of the face in a session frame, as the face detection service tracks it
 */
public enum FaceDetectionStatus {
    STARTED, FACE_FOUND, FACE_FIXED, FACE_ALIGNED, FACE_MISALIGNED, FACE_TURNED_TOO_FAR, FACE_TURNED_OPPOSITE, FACE_LOST, FAILED
}
