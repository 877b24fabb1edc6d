package com.dalvinex.shared.camera;

import android.graphics.YuvImage;

/**
 * Camera listener that also receives the preview frames
 */
public interface CameraPreviewFrameListener extends CameraListener {

    void onPreviewFrame(YuvImage image, int exifOrientation);
}
