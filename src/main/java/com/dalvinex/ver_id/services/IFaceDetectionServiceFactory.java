/*
 * Creates a face detection service for the given session settings.
 */
package com.dalvinex.ver_id.services;

import com.dalvinex.ver_id.session.VerIDSessionSettings;

public interface IFaceDetectionServiceFactory {

    IFaceDetectionService makeFaceDetectionService(VerIDSessionSettings sessionSettings);
}
