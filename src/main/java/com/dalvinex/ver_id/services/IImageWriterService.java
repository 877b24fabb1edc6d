/*
 * Saves a session frame, returning its Uri or throwing on failure.
 */
package com.dalvinex.ver_id.services;

import android.net.Uri;

import com.dalvinex.ver_id.VerIDImage;

/**
 * Saves session frames
 */
public interface IImageWriterService {

    Uri writeImage(VerIDImage image) throws Exception;
}
