package com.dalvinex.ver_id;

import com.dalvinex.detreclib.detection.FBFace;

/**
 * Thrown when a detected face does not face the requested bearing
 */
public class VerIDFaceBearingException extends Exception {

    public VerIDFaceBearingException(int code, FBFace face) {
        super("Face does not match the requested bearing (" + code + ")");
    }
}
