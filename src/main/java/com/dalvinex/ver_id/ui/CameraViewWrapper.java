/*
 * Wraps a TextureView as a camera preview target and relays its SurfaceTexture lifecycle to one
 * CameraViewCallback. When the texture becomes available, the callback hears created and then the
 * view's size. It hears the size again when setFixedPreviewSize changes the buffer, and destroyed
 * when the texture goes away. The camera side reads the texture through getSurface and sizes it
 * with setFixedPreviewSize, so both are only useful between the created and destroyed callbacks.
 */
package com.dalvinex.ver_id.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.dalvinex.ver_id.session.VerIDSessionSettings;

/**
 * The camera2 preview of {@link VerIDFragment2}: a TextureView that reports its surface to the
 * fragment
 */
public class CameraViewWrapper implements TextureView.SurfaceTextureListener {

    public interface CameraViewCallback {
        void onCameraViewCreated(CameraViewWrapper cameraView);

        void onCameraViewSizeSet(CameraViewWrapper cameraView, int width, int height);

        void onCameraViewDestroyed(CameraViewWrapper cameraView);
    }

    private final TextureView textureView;
    /**
     * Null until setCameraViewCallback is called; every notification checks it, so events before
     * then are dropped.
     */
    private CameraViewCallback callback;

    public CameraViewWrapper(Context context, VerIDSessionSettings settings) {
        textureView = new TextureView(context);
        textureView.setId(View.generateViewId());
        textureView.setSurfaceTextureListener(this);
    }

    public void setCameraViewCallback(CameraViewCallback callback) {
        this.callback = callback;
    }

    public View getView() {
        return textureView;
    }

    public int getId() {
        return textureView.getId();
    }

    /**
     * Class whose output sizes the camera offers for this view
     */
    public Class<?> getOutputClass() {
        return SurfaceTexture.class;
    }

    public void setTransform(Matrix matrix) {
        textureView.setTransform(matrix);
    }

    /**
     * Sets the size of the preview frames and reports it as the view's new size
     */
    public void setFixedPreviewSize(int width, int height) {
        SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
        // Before the texture exists nothing is resized and no size is reported.
        if (surfaceTexture != null) {
            surfaceTexture.setDefaultBufferSize(width, height);
            if (callback != null) {
                callback.onCameraViewSizeSet(this, width, height);
            }
        }
    }

    public Surface getSurface() {
        SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
        // Each call wraps the texture in a new Surface; the result is null before the texture is
        // available.
        return surfaceTexture != null ? new Surface(surfaceTexture) : null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (callback != null) {
            callback.onCameraViewCreated(this);
            // Reported after created, so the receiver already knows the view when the first size
            // arrives.
            callback.onCameraViewSizeSet(this, width, height);
        }
    }

    /**
     * View size changes are not forwarded; after the first size, only setFixedPreviewSize reports
     * sizes.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (callback != null) {
            callback.onCameraViewDestroyed(this);
        }
        // Returning true lets the TextureView release the SurfaceTexture itself once this returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
