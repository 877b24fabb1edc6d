package com.dalvinex.detreclib.authentication;

import com.dalvinex.detreclib.detection.FBFace;

/**
 * Result of authenticating a face against one subject. The engine sets authenticated and
 * confidenceScore; FaceAuthentication fills in the rest.
 */
public class FaceAuthenticationResults {
    public boolean authenticated;
    public float confidenceScore;
    public String subjectId;
    public FBFace faceObj;
    public boolean smileDetected;
    public float smileConfidenceScore;

    public FaceAuthenticationResults() {
    }
}
