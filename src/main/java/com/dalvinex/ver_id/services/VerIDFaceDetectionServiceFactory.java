/*
 * Default face detection factory: each call builds a new VerIDFaceDetectionService from the given
 * session settings.
 */
package com.dalvinex.ver_id.services;

import com.dalvinex.ver_id.session.VerIDSessionSettings;

public class VerIDFaceDetectionServiceFactory implements IFaceDetectionServiceFactory {

    @Override
    public IFaceDetectionService makeFaceDetectionService(VerIDSessionSettings sessionSettings) {
        return new VerIDFaceDetectionService(sessionSettings);
    }
}
