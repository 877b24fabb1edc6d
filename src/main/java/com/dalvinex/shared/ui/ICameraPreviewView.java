package com.dalvinex.shared.ui;

import android.hardware.Camera;
import android.view.ViewGroup;

/**
 * View that shows the preview of a Camera1 camera; implementors are Views
 */
public interface ICameraPreviewView {

    interface CameraPreviewViewListener {
        void onCameraPreviewStarted(Camera camera);
    }

    void setId(int id);

    int getId();

    void setListener(CameraPreviewViewListener listener);

    void setLayoutParams(ViewGroup.LayoutParams layoutParams);

    /**
     * Shows the camera's preview, or stops showing it when null
     */
    void setCamera(Camera camera);

    /**
     * Size of the preview frames, in the view's orientation
     */
    void setFixedSize(int width, int height);
}
