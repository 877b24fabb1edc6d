package com.dalvinex.ver_id.services;

import com.dalvinex.ver_id.VerIDImage;

/**
 * Hands out camera frames to the session, each at most once
 */
public interface IImageProviderService {

    VerIDImage dequeueSampleBuffer();
}
