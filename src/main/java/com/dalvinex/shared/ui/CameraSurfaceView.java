/*
 * Starts the preview when the later of setCamera and surfaceCreated arrives. Each sets its part of
 * the state and calls startPreview, which returns early until both the camera and the surface are
 * present. setFixedSize stores the preview size and requests a new layout; onMeasure then scales
 * that size to cover the space it is given.
 */
package com.dalvinex.shared.ui;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * SurfaceView that starts the camera preview once both its surface and the camera are there, and
 * measures itself to the preview's aspect ratio
 */
public class CameraSurfaceView extends SurfaceView implements ICameraPreviewView, SurfaceHolder.Callback {

    private Camera camera;
    private CameraPreviewViewListener listener;
    private boolean hasSurface = false;
    /**
     * 0 means no preview size, so onMeasure keeps the default size.
     */
    private int fixedWidth = 0;
    private int fixedHeight = 0;

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void setListener(CameraPreviewViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setCamera(Camera camera) {
        this.camera = camera;
        startPreview();
    }

    @Override
    public void setFixedSize(int width, int height) {
        fixedWidth = width;
        fixedHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        if (fixedWidth > 0 && fixedHeight > 0) {
            // Fill the space, cropping the preview rather than letterboxing it
            float scale = Math.max((float) width / fixedWidth, (float) height / fixedHeight);
            width = Math.round(fixedWidth * scale);
            height = Math.round(fixedHeight * scale);
        }
        setMeasuredDimension(width, height);
    }

    private void startPreview() {
        if (camera == null || !hasSurface) {
            return;
        }
        try {
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
            if (listener != null) {
                listener.onCameraPreviewStarted(camera);
            }
        } catch (IOException | RuntimeException e) {
            Log.e("CameraSurfaceView", "Unable to start the camera preview", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is kept, so the next surfaceCreated starts the preview again.
        hasSurface = false;
    }
}
