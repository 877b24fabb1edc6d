/*
 * Creates the service that hands camera frames to a session.
 */
package com.dalvinex.ver_id.services;

public interface IImageProviderServiceFactory {

    IImageProviderService makeImageProviderService();
}
