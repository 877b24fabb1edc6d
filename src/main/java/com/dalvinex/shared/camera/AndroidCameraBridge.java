/*
 * Wraps the legacy android.hardware.Camera API for one camera: it opens and configures the camera
 * on a background AsyncTask, picks preview and picture sizes, maps display rotation to camera and
 * picture rotation, switches the torch, and runs preview, auto-focus and capture. Callers start
 * with beginAcquire, wait for onCameraAcquired on a registered CameraListener, then set sizes,
 * orientation and the preview display before startPreview. Most operations log and return early
 * while isAcquired is false. The syncRoot lock serializes acquiring, auto-focus, capture, release
 * and frame delivery, and boolean flags make overlapping focus or capture requests return false.
 * Preview frames cycle through one reusable callback buffer, and frames and pictures reach
 * listeners on background threads.
 */
package com.dalvinex.shared.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AndroidCameraBridge implements Camera.PreviewCallback {

    private static final String TAG = "AndroidCameraBridge";
    /**
     * Lock shared by acquiring, auto-focus, takePicture, release and the background frame work, so
     * the camera is not released or reopened while one of them runs.
     */
    private final Object syncRoot = new Object();
    private int cameraId;
    /**
     * Holds the raw degrees last passed to setDisplayOrientation, not the adjusted camera value;
     * -1 means it has not been set since construction.
     */
    private int displayOrientation;
    /**
     * Read only while the camera is being acquired, so changing it later has no effect until the
     * next acquire.
     */
    private int pictureQuality = 100;
    private int pictureFormat = ImageFormat.JPEG;
    private Camera camera;
    private boolean isTakingPicture;
    private boolean isAutoFocusing;
    private boolean isPreviewing;
    private boolean isAcquired;
    /**
     * Copy-on-write because listeners are iterated on the main thread and background threads while
     * add and remove may run elsewhere; each loop sees a snapshot.
     */
    private List<CameraListener> listeners = new CopyOnWriteArrayList<>();
    private PhotoCallbackListener photoCallbackListener = new PhotoCallbackListener();
    private AutoFocusCallbackListener autoFocusCallbackListener = new AutoFocusCallbackListener();
    private Context context;
    /**
     * Non-null while an acquire task is pending; startAcquireCameraTask uses it to refuse a second
     * concurrent acquire.
     */
    private AcquireCameraTask acquireCameraTask;
    
    /**
     * The camera is not opened here; cameraId defaults to 0 and only beginAcquire opens it.
     */
    public AndroidCameraBridge(Context context) {
        displayOrientation = -1;
        this.context = context;
        this.cameraId = 0;
    }

    public int getPictureQuality() {
        return pictureQuality;
    }
    
    public void setPictureQuality(int pictureQuality) {
        this.pictureQuality = pictureQuality;
    }
    
    public int getCameraId() {
        return cameraId;
    }
    
    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * Returns null until a camera has been opened, because the parameters come from the live
     * Camera object.
     */
    public List<Camera.Size> getSupportedPreviewSizes() {
        if (camera == null) {
            return null;
        }
        Camera.Parameters params = camera.getParameters();
        return params.getSupportedPreviewSizes();
    }

    public List<Camera.Size> getSupportedPictureSizes() {
        if (camera == null) {
            return null;
        }
        Camera.Parameters params = camera.getParameters();
        return params.getSupportedPictureSizes();
    }

    /**
     * Call to initiate acquiring the camera. When complete the onCameraAcquired() delegate method will be called.
     * @see CameraListener
     */
    public void beginAcquire() {
        synchronized (syncRoot) {
            // AsyncTask.execute must be called on the main thread, so beginAcquire is expected to
            // be called from there as well.
            startAcquireCameraTask();
        }
    }

    /**
     * Call to cancel initilializing the camera.
     * @see #beginAcquire()
     */
    public void cancelAcquire() {
        synchronized (syncRoot) {
            cancelAcquireCameraTask();
        }
    }

    /**
     * Check if camera is acquired
     * @return True if camera is acquired, false otherwise
     */
    public boolean isAcquired() {
        return isAcquired;
    }

    private void startAcquireCameraTask() {

        // A second call while a task is still pending is ignored, so duplicate beginAcquire calls
        // open the camera only once.
        if (acquireCameraTask != null) {
            return;
        }
        // The anonymous subclass clears the task reference when it finishes or is cancelled, which
        // lets a later beginAcquire start a new attempt.
        acquireCameraTask = new AcquireCameraTask() {
            @Override
            protected void onPostExecute(Boolean isAcquired) {
                // super.onPostExecute notifies the listeners on the main thread before the
                // reference is cleared.
                super.onPostExecute(isAcquired);
                acquireCameraTask = null;
            }

            @Override
            protected void onCancelled() {
                // AsyncTask does not call onPostExecute for a cancelled task, so listeners get no
                // onCameraAcquired call after cancelAcquire.
                super.onCancelled();
                acquireCameraTask = null;
            }
        };
        acquireCameraTask.execute();
    }

    private class AcquireCameraTask extends AsyncTask<Void,Void,Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Camera.open and parameter setup run off the main thread but under syncRoot, so
            // release or takePicture cannot see a half-configured camera.
            synchronized (syncRoot) {
                boolean isAcquired = false;
                try {
                    if (AndroidCameraBridge.this.isAcquired) {
                        Log.w(TAG,"Camera is already acquired. Release it before re-initializing!");
                    } else {

                        camera = Camera.open(cameraId);
                        Camera.Parameters params = camera.getParameters();
                        params.setPictureFormat(pictureFormat);
                        params.setJpegQuality(pictureQuality);
                        // Per the platform API, a 0 by 0 thumbnail size stops the JPEG EXIF data
                        // from carrying a thumbnail.
                        params.setJpegThumbnailSize(0, 0);
                        List<String> focusModes = params.getSupportedFocusModes();
                        // Auto focus is set only if the device lists it; otherwise the default
                        // focus mode is kept, and beginAutoFocus still calls autoFocus.
                        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        }
                        List<String> flashModes = params.getSupportedFlashModes();
                        if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        }
                        camera.setParameters(params);
                        // One buffer sized for the current preview size is queued, so the camera
                        // can hold only one frame at a time; onPreviewFrame must hand it back to
                        // get the next frame.
                        camera.addCallbackBuffer(new byte[AndroidCameraBridge.this.getPreviewFrameBufferSize()]);
                        camera.setPreviewCallbackWithBuffer(AndroidCameraBridge.this);
                        isAcquired = true;
                    }
                } catch (Exception e){
                    Log.w(TAG,"Unexpected error acquiring camera!",e);
                    // On any failure the opened camera is released and nulled so the device is
                    // free and a later acquire can retry.
                    if (camera != null) {
                        camera.release();
                        camera = null;
                    }
                }

                AndroidCameraBridge.this.isAcquired = isAcquired;
                return AndroidCameraBridge.this.isAcquired;
            }
        }

        @Override
        protected void onPostExecute(Boolean isAcquired) {
            for (CameraListener l : listeners) {
                l.onCameraAcquired(isAcquired);
            }
        }
    }

    private void cancelAcquireCameraTask() {
        if (acquireCameraTask == null) {
            return;
        }
        // cancel(true) may interrupt the background thread; the camera may still end up opened if
        // Camera.open has already returned.
        acquireCameraTask.cancel(true);
        acquireCameraTask = null;
    }

    /**
     * Check if the camera is auto-focusing
     * @return True when the camera is auto-focusing, false otherwise
     */
    synchronized public boolean isAutoFocusing() {
        return isAutoFocusing;
    }

    /**
     * Cancel auto-focus
     */
    public void cancelAutoFocus() {
        // The flag is cleared here directly instead of waiting for the focus callback.
        synchronized (syncRoot) {
            if (isAutoFocusing) {
                camera.cancelAutoFocus();
                isAutoFocusing = false;
            }
        }
    }
    
    /**
     * Initiate auto-focus
     * @return True if auto-focus was initiated, false if not
     */
    public boolean beginAutoFocus() {

        synchronized (syncRoot) {
            if (!isAcquired) {
                Log.w(TAG,"beginAutoFocus() - Camera not acquired!");
                return false;
            }
            if (!isPreviewing) {
                Log.w(TAG,"Cannot initiate auto-focus when camera is not previewing!");
                return false;
            }
            if (isAutoFocusing) {
                Log.w(TAG,"Camera is already auto-focusing!");
                return false;
            }
            // The flag is set before autoFocus so a second call made before the callback arrives
            // is refused; AutoFocusCallbackListener clears it.
            isAutoFocusing = true;
            camera.autoFocus(autoFocusCallbackListener);
            return isAutoFocusing;
        }
    }

    /**
     * Unlike setDesiredPreviewSize, this neither checks acquisition nor stops the preview, so the
     * caller must have the camera acquired and the preview stopped.
     */
    public void setPreviewSize(int width,int height) {
        Camera.Parameters params = camera.getParameters();
        params.setPreviewSize(width, height);
        camera.setParameters(params);
        // The callback buffer must match the new preview size, so the callback is detached and a
        // buffer sized by getPreviewFrameBufferSize is queued before it is attached again.
        camera.setPreviewCallbackWithBuffer(null);
        camera.addCallbackBuffer(new byte[getPreviewFrameBufferSize()]);
        camera.setPreviewCallbackWithBuffer(this);
    }
    
    public void setDesiredPreviewSize(int orientation,int width,int height) {
        
        if (!isAcquired) {
            Log.w(TAG,"setDesiredPreviewSize() - Camera not acquired!");
            return;
        }
        
        if (isPreviewing) {
            // The preview is stopped because the preview size cannot change while previewing; this
            // method does not restart it.
            stopPreview();
        }
        
        Camera.Parameters params = camera.getParameters();
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        
        // The display rotation is first converted to camera rotation so getClosestSize knows
        // whether to swap the requested width and height.
        orientation = getAdjustedDisplayOrientation(orientation);
        Camera.Size selectedSize = getClosestSize(orientation, width, height, sizes);
        width = selectedSize.width;
        height = selectedSize.height;
        
        Log.d(TAG,"Starting Preview with Size w => " + width + "; h => " + height);
        
        params.setPreviewSize(width, height);
        camera.setParameters(params);
        // Same buffer swap as setPreviewSize: the old buffer was sized for the previous preview
        // size.
        camera.setPreviewCallbackWithBuffer(null);
        camera.addCallbackBuffer(new byte[getPreviewFrameBufferSize()]);
        camera.setPreviewCallbackWithBuffer(this);
    }
    
    /**
     * Stops a running preview and does not restart it, so the caller calls startPreview
     * afterwards.
     */
    public void setDesiredPictureSize(int orientation,int width,int height) {
        if (!isAcquired) {
            Log.w(TAG,"setDesiredPreviewSize() - Camera not acquired!");
            return;
        }
        
        if (isPreviewing) {
            stopPreview();
        }
        
        Camera.Parameters params = camera.getParameters();
        List<Camera.Size> sizes = params.getSupportedPictureSizes();

        orientation = getAdjustedDisplayOrientation(orientation);
        Camera.Size selectedSize = getClosestSize(orientation, width, height, sizes);
        width = selectedSize.width;
        height = selectedSize.height;

        Log.d(TAG,"Selected Picture Size w => " + width + "; h => " + height);
        
        params.setPictureSize(width, height);
        camera.setParameters(params);
    }
    
    public Camera.Size getPreviewSize() {
        Camera.Parameters params = camera.getParameters();
        return params.getPreviewSize();
    }

    public Camera.Size getPictureSize() {
        Camera.Parameters params = camera.getParameters();
        return params.getPictureSize();
    }

    /**
     * Size in bytes of one preview frame: width times height times the format's bits per pixel,
     * divided by 8. Example: 640 by 480 in NV21 (12 bits per pixel) gives 640*480*12/8 = 460800
     * bytes.
     */
    public int getPreviewFrameBufferSize() {
        Camera.Parameters params = camera.getParameters();
        return params.getPreviewSize().width * params.getPreviewSize().height * ImageFormat.getBitsPerPixel(params.getPreviewFormat()) / 8;
    }
    
    /**
     * Get the closest camera size to the requested size
     * @param orientation Orientation of the camera in degrees
     * @param width Requested width
     * @param height Requested height
     * @param sizes List of supported camera sizes
     * @return Supported camera size closest to the requested size
     */
    public Camera.Size getClosestSize(int orientation, int width, int height, List<Camera.Size> sizes) {
        
        Log.d(TAG,String.format("Searching for closest size with Width: %d, Height: %d",width,height));
        
        //Swap width/height if camera is rotated 90/270 degrees
        if (orientation == 90 || orientation  == 270) {
            Log.d(TAG, "Swapping height/width");
            int tempWidth = width;
            //noinspection SuspiciousNameCombination
            width = height;
            height = tempWidth;
        }
        
        float fWidth = (float)width;
        float fHeight = (float)height;
        
        float aspectRatio =  fWidth / fHeight;
        
        // The window is plus or minus 20 percent of each side. Example: 1280 by 720 gives
        // variances 256 and 144, so widths 1024 to 1536 and heights 576 to 864 qualify.
        int varianceX = (int)(fWidth * 0.2f);
        int varianceY = (int)(fHeight * 0.2f);
        
        int minWidth = width - varianceX;
        int minHeight = height - varianceY;
        
        int maxWidth = width + varianceX;
        int maxHeight = height + varianceY;
        
        Camera.Size selectedSize = null;

        // The first size in list order that is exact or inside the window wins, not the nearest
        // one, so with 1024 by 768 listed before 1280 by 720 the former is picked for a 1280 by
        // 720 request.
        for (Camera.Size size : sizes) {
            Log.d(TAG,String.format("Supported Size: W: %d, H: %d", size.width, size.height ));
            if (size.height == height && size.width == width) {
                selectedSize = size;
                break;
            } else if (size.width >= minWidth && size.width <= maxWidth && 
                       size.height >= minHeight && size.height <= maxHeight) {
                selectedSize = size;
                break;
            }
        }
        
        // Fallback: keep the size whose aspect ratio is closest to the requested ratio. The result
        // is null only when sizes is empty.
        if (selectedSize == null) {
            Log.d(TAG,"Couldn't find a match within supplied variance. Trying again without variance restriction");
            float closestRatio = Float.MAX_VALUE;
            for (Camera.Size size : sizes) {
                
                float sizeRatio = (float)size.width/(float)size.height;

                // The first size is always taken, then a later size replaces it only if its ratio
                // is strictly nearer, so ties keep the earlier size. Example: for a 16:9 request
                // (1.78), 1280 by 960 (1.33) loses to 1920 by 1080 (1.78).
                if (selectedSize == null || (Math.abs(aspectRatio - sizeRatio) < Math.abs(aspectRatio-closestRatio))) {
                    selectedSize = size;
                    closestRatio = sizeRatio;
                }
            }
        }
        return selectedSize;
    }
    
    /**
     * Converts a display rotation in degrees into the rotation to apply to the camera, using the
     * sensor mounting angle of cameraId; for inputs of 0 to 359 the result is also in 0 to 359.
     */
    public int getAdjustedDisplayOrientation(int degrees) {
        
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        // CameraInfo is read by id, so this works before the camera is acquired.
        Camera.getCameraInfo(cameraId, camInfo);
            
        // Switches on the camera facing. Front cameras use the mirrored formula; any other facing
        // uses the back formula. Example: sensor 90 with degrees 0 gives 90, and degrees 90
        // gives 0. Front sensor 270 with degrees 0 gives 90.
        switch (camInfo.facing) {
            case Camera.CameraInfo.CAMERA_FACING_FRONT:
                degrees = (360 - (camInfo.orientation + degrees) % 360) % 360;
                break;
            default: 
                degrees = (camInfo.orientation - degrees + 360) % 360;
                break;
        }
        return degrees;
    }
    /**
     * Call this method to notify the camera that it's orientation has changed. Call setPictureOrientation() after
     * calling this method.
     * @param degrees the degrees to rotate the camera
     */
    public void setDisplayOrientation(int degrees) {
        
        if (!isAcquired) {
            Log.w(TAG,"setDisplayOrientation() - Camera not acquired!");
            return;
        }

        Log.d(TAG,"setDisplayOrientation to degrees: " + degrees);
        int adjustedDegrees = getAdjustedDisplayOrientation(degrees);
        Log.d(TAG, "Adjusted display orientation => " + adjustedDegrees);

        // The camera gets the adjusted value while the field keeps the raw display degrees that
        // the caller passed.
        camera.setDisplayOrientation(adjustedDegrees);
        displayOrientation = degrees;
    }
    
    /**
     * Call this after setDisplayOrientation()
     * @return display orientation
     * @see #setDisplayOrientation(int degrees) 
     */
    public int getDisplayOrientation() {
        return displayOrientation;
    }
    
    /**
     * Call this after calling setDisplayOrientation() and starting the preview
     * @param degrees the degrees to rotate the taken picture
     */
    public void setPictureOrientation(int degrees) {

        if (!isAcquired) {
            Log.w(TAG,"setPictureOrientation() - Camera not acquired!");
            return;
        }

        Log.d(TAG, "setPictureOrientation to degrees: " + degrees);
        // For the front camera the adjusted value is negated again, which gives (sensor + degrees)
        // % 360. Example: front sensor 270 with degrees 0 is adjusted to 90, then 360 - 90 = 270.
        // Back cameras keep (sensor - degrees + 360) % 360.
        degrees = getAdjustedDisplayOrientation(degrees);

        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, camInfo);
        if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            degrees = (360 - degrees) % 360;
        }

        Camera.Parameters params = camera.getParameters();
        params.setRotation(degrees);
        camera.setParameters(params);
    }
    
    public boolean isTorchEnabled() {
        if (!isAcquired) {
            Log.w(TAG,"isTorchEnabled() - Camera not acquired!");
            return false;
        }
        Camera.Parameters params = camera.getParameters();
        String flashMode = params.getFlashMode();
        // Only torch mode counts as enabled; other flash modes report false.
        return flashMode != null && flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH);
        
    }
    
    public void setTorchEnabled(boolean enabled) {
        if (!isAcquired) {
            Log.w(TAG,"setPreviewDisplay() - Camera not acquired!");
            return;
        }
        PackageManager pm = context.getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            Log.w(TAG,"Flash not supported!");
            return;
        }
        // Enabling requires torch support, and disabling requires off mode in the supported list.
        String desiredFlashMode = enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        Camera.Parameters params = camera.getParameters();
        List<String> flashModes = params.getSupportedFlashModes();
        if (flashModes == null || !flashModes.contains(desiredFlashMode)) {
            return;
        }

        // The preview state is captured before stopPreview clears the flag, so the preview is
        // restarted only if it was running; listeners then get a stopped and a started
        // notification.
        boolean isPreviewRunning = isPreviewing;
        if (isPreviewRunning) {
            stopPreview();
        }
        
        params.setFlashMode(desiredFlashMode);
        camera.setParameters(params);

        if (isPreviewRunning) {
            startPreview();
        }
    }

    
    /**
     * Call this to set the preview display
     * @param holder a surface holder
     * @throws IOException Error connecting to camera
     * @see SurfaceHolder
     */
    public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        if (!isAcquired) {
            Log.w(TAG,"setPreviewDisplay() - Camera not acquired!");
            return;
        }
        // IOException from the camera is passed through to the caller.
        camera.setPreviewDisplay(holder);
    }
    
    /**
     * Call this to start previewing to a surface
     * @see SurfaceHolder
     * @see #setPreviewDisplay(SurfaceHolder holder) 
     * @see #stopPreview() 
     */
    public void startPreview() {
        if (!isAcquired) {
            Log.w(TAG,"startPreview() - Camera not acquired!");
            return;
        }
        Log.d(TAG,"startPreview");
        camera.startPreview();
        isPreviewing = true;
        // Listeners are notified on the calling thread after the flag is set.
        notifyPreviewStateChanged();
    }
    
    /**
     * Call this to stop previewing to a surface.
     * @see #startPreview() 
     */
    public void stopPreview() {
        if (!isAcquired) {
            Log.w(TAG,"stopPreview() - Camera not acquired!");
            return;
        }
        // A second stopPreview is a no-op and sends no notification.
        if (isPreviewing) {
            camera.stopPreview();
            isPreviewing = false;
            notifyPreviewStateChanged();
        }
        
    }
    
    /**
     * Check if camera is previewing
     * @return True when camera is previewing, false otherwise
     * @see #startPreview() 
     */
    public boolean isPreviewing() {
        return isPreviewing;
    }
    
    /**
     * Call this to take a picture. Use addListener() to be notified on completion.
     * @see #addListener(CameraListener listener) 
     * @return True if picture is being taken, false if not
     */
    public boolean takePicture() {
        synchronized (syncRoot) {
            if (!isAcquired) {
                Log.w(TAG,"takePicture() - Camera not acquired!");
                return false;
            }
            if (!isPreviewing) {
                Log.w(TAG,"Cannot take picture when camera is not previewing!");
                return false;
            }
            if (isTakingPicture) {
                Log.w(TAG,"Camera is already taking a picture!");
                return false;
            }
            isTakingPicture = true;
            // Only the JPEG callback is passed; the shutter and raw callbacks are null.
            // isTakingPicture stays true until PhotoCallbackListener's background work finishes.
            camera.takePicture(null, null, photoCallbackListener);
            return isTakingPicture;
        }
    }

    /**
     * Register a listener
     * @param listener a CameraListener
     */
    public void addListener(CameraListener listener) {
        listeners.add(listener);
    }

    /**
     * Deregister a listener
     * @param listener a CameraListener
     */
    public void removeListener(CameraListener listener) {
        listeners.remove(listener);
    }

    /**
     * Release the camera. Call this when the camera is no longer needed.
     */
    public void release() {
        synchronized (syncRoot) {
            if (!isAcquired) {
                return;
            }
            Log.d(TAG,"Releasing Camera");
            // The flags are reset along with the camera; no listener is notified, not even of the
            // preview stopping.
            if (camera != null) {
                camera.release();
                camera = null;
                isAcquired = false;
                isPreviewing = false;
                isAutoFocusing = false;
                isTakingPicture = false;
            }
        }
    }

    private void notifyPreviewStateChanged() {
        for (CameraListener l : listeners) {
            l.onPreviewStateChanged(isPreviewing);
        }
    }

    /**
     * Returns the sensor mounting angle for the current camera id, not the display or picture
     * rotation.
     */
    public int getCameraOrientation() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(getCameraId(), cameraInfo);
        return cameraInfo.orientation;
    }

    /**
     * Any value other than 90, 180 or 270, including 0, 360 or a negative number, maps to
     * ORIENTATION_NORMAL.
     */
    public static int degreesOfRotationToEXIFOrientation(int degrees) {
        switch (degrees) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        // With no listeners the frame buffer is queued again at once, so the camera keeps
        // delivering frames into the single buffer.
        if (listeners.isEmpty()) {
            camera.addCallbackBuffer(data);
            return;
        }
        for (CameraListener l : listeners) {
            if (!(l instanceof CameraPreviewFrameListener)) {
                camera.addCallbackBuffer(data);
                return;
            }
        }
        // The YUV wrapping and listener calls run on a background thread; because the one buffer
        // is queued again only at the end, frames arriving during that work are skipped by the
        // camera.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (syncRoot) {
                    // The camera may have been released between the frame arriving and this task
                    // running; then the work is skipped.
                    if (!isAcquired || AndroidCameraBridge.this.camera == null) {
                        return;
                    }
                    // The YuvImage is built on the frame bytes using the current preview format
                    // and size, so listeners should finish with it before returning, since the
                    // buffer goes back to the camera right after.
                    YuvImage image = new YuvImage(data, camera.getParameters().getPreviewFormat(), getPreviewSize().width, getPreviewSize().height, null);
                    int exifOrientation = degreesOfRotationToEXIFOrientation(getCameraOrientation());
                    for (CameraListener l : listeners) {
                        if (l instanceof CameraPreviewFrameListener) {
                            ((CameraPreviewFrameListener) l).onPreviewFrame(image, exifOrientation);
                        }
                    }
                    // Queues the buffer only after every frame listener returns.
                    camera.addCallbackBuffer(data);
                }
            }
        });
    }

    private class ShutterListener implements Camera.ShutterCallback {
        @Override
        public void onShutter() {

        }
    }
    
    /**
     * Receives the JPEG bytes requested by takePicture and passes them to all listeners with
     * pictureFormat and an EXIF orientation derived from the sensor angle.
     */
    private class PhotoCallbackListener implements Camera.PictureCallback {
        
        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            // Per the platform API, taking a picture stops the preview, so it is restarted here
            // and isPreviewing remains true.
            camera.startPreview();

            final int exifOrientation = degreesOfRotationToEXIFOrientation(getCameraOrientation());

            AsyncTask.execute(new Runnable() {

                @Override
                public void run() {

                    try {

                        // A null JPEG buffer is not passed on, but isTakingPicture is still
                        // cleared so a later takePicture can run.
                        if (data != null) {
                            Log.d(TAG, "onPictureTaken() received JPEG picture, " + data.length + " bytes");
                            for (CameraListener l : listeners) {
                                l.onPictureTaken(data, pictureFormat, exifOrientation);
                            }
                        }

                    } finally {
                        // Clearing under syncRoot in finally means a listener that throws does not
                        // leave capture blocked.
                        synchronized (syncRoot) {
                            isTakingPicture = false;
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Forwards the focus result to every listener; the finally block clears isAutoFocusing even if
     * a listener throws, so beginAutoFocus can run again.
     */
    private class AutoFocusCallbackListener implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean status, Camera camera) {
            try {
                Log.d(TAG,"autoFocus Completed. Focused: " + status);
                for (CameraListener l : listeners) {
                    l.onAutoFocusCompleted(status);
                }

            } finally {
                isAutoFocusing = false;
            }
        }
    }
    
}
