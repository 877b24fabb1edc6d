/*
 * Factory that creates the service receiving each frame's detection result.
 */
package com.dalvinex.ver_id.services;

public interface IFaceDetectionEventLoggingServiceFactory {

    IFaceDetectionEventLoggingService makeFaceDetectionLoggingService();
}
