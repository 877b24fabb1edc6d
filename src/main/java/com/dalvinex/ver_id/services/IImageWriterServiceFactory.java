/*
 * Creates a new service that saves session frames to Uris.
 */
package com.dalvinex.ver_id.services;

public interface IImageWriterServiceFactory {

    IImageWriterService makeImageWriterService();
}
