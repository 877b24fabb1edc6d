/*
 * Callbacks of a camera: acquisition result, preview start and stop, picture bytes with format and
 * EXIF orientation, and autofocus result.
 */
package com.dalvinex.shared.camera;

/**
 * Listener of an {@link AndroidCameraBridge} camera
 */
public interface CameraListener {

    void onCameraAcquired(boolean success);

    void onPreviewStateChanged(boolean isPreviewing);

    void onPictureTaken(byte[] data, int format, int exifOrientation);

    void onAutoFocusCompleted(boolean success);
}
