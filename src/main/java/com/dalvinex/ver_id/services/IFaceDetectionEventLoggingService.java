package com.dalvinex.ver_id.services;

import com.dalvinex.ver_id.model.FaceDetectionResult;
import com.dalvinex.ver_id.session.VerIDSessionResult;

/**
 * Receives every face detection result of a session with the session result it led to
 */
public interface IFaceDetectionEventLoggingService {

    void logFaceDetectionEvent(FaceDetectionResult faceDetectionResult, VerIDSessionResult sessionResult);
}
