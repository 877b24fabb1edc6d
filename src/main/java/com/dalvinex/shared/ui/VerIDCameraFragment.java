/*
 * Hosts a live camera preview through the legacy android.hardware.Camera API inside a fragment,
 * stacks two overlay layers above it, and gives subclasses hooks for preview frames, captured
 * JPEGs and lifecycle events. On resume it builds two single-thread executors and then opens the
 * camera on the preview executor. setupCamera then sets orientation, preview size, format and
 * focus on the UI thread and sizes the preview view to cover the screen. onPreviewFrame copies
 * frames to onPreviewImage only while the preview executor is idle. takePicture focuses as the
 * current focus mode requires before capturing, and onPictureTaken restarts the preview and passes
 * the JPEG on.
 */
package com.dalvinex.shared.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dalvinex.shared.Size;
import com.dalvinex.ver_id.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the camera's preview, picture, focus-move and preview-view listener, so every camera
 * callback lands in this class. Subclasses customise it through the protected hooks such as
 * onPreviewImage, onJPEG, onTakingPicture and updateCameraParams.
 */
public class VerIDCameraFragment extends Fragment implements Camera.PreviewCallback, Camera.PictureCallback, Camera.AutoFocusMoveCallback, ICameraPreviewView.CameraPreviewViewListener {

    public static final String TAG = "VerIDCameraFragment";
    private static final String FRAGMENT_DIALOG = "permissionDialog";
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    /**
     * Preview format code chosen in setupCamera when the camera lists the "fslNV21isNV12" format
     * value; setPreviewCallbackWithBuffer sizes its buffer for it with 12 bits per pixel.
     */
    private static final int IMAGE_FORMAT_CERIDIAN_NV12 = 0x103;

    /**
     * Sensor mounting angle read from Camera.CameraInfo when the camera is opened;
     * flipSizeIfNeeded and the rotation maths in setupCamera use it.
     */
    private int cameraOrientation = 0;

    private TransformableRelativeLayout cameraOverlaysView;
    private TransformableRelativeLayout viewOverlays;
    private ICameraPreviewView cameraSurfaceView;
    /**
     * Exposed to subclasses through getImageProcessingExecutor; the fragment itself submits no
     * work to it. It is replaced on every resume.
     */
    private ThreadPoolExecutor imageProcessingExecutor;
    /**
     * Runs both the camera opening in startCamera and the per-frame work from onPreviewFrame, so
     * the two never run at the same time.
     */
    private ThreadPoolExecutor previewProcessingExecutor;
    private Camera camera;
    /**
     * Set once setupCamera finishes and cleared on release; takePicture ignores requests while it
     * is false.
     */
    private boolean isPreviewing = false;
    /**
     * Guards against overlapping captures; set in takePicture and cleared in onPictureTaken after
     * onJPEG returns, or on release.
     */
    private boolean isTakingPicture = false;
    /**
     * Angle passed to Camera.setDisplayOrientation; it is also used to decide whether the preview
     * width and height swap on screen.
     */
    private int deviceOrientation = 0;
    /**
     * EXIF orientation constant matching the preview rotation; the JPEG rotation parameter is set
     * to 0, so subclasses read this through getEXIFOrientation instead.
     */
    private int exifOrientation = ExifInterface.ORIENTATION_NORMAL;
    /**
     * Null until setupCamera picks a size; onPreviewFrame's worker and
     * setPreviewCallbackWithBuffer both depend on it.
     */
    private Camera.Size previewSize;
    private int previewFormat;
    private boolean supportsNativeFaceDetection = false;
    private Long lastFrame = null;
    private CameraPreviewObservable cameraPreviewObservable = new CameraPreviewObservable();

    /**
     * Builds three layers bottom to top: the camera view, an overlay layer pinned to the camera
     * view's bounds, and a second overlay layer that fills the whole fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TransformableRelativeLayout view = new TransformableRelativeLayout(container.getContext());
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        view.setBackgroundResource(android.R.color.black);
        cameraSurfaceView = createCameraView();
        // The camera view needs an id so the overlay layer's ALIGN rules below can refer to it.
        cameraSurfaceView.setId(2);
        cameraSurfaceView.setListener(this);
        RelativeLayout.LayoutParams cameraViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        cameraViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        cameraSurfaceView.setLayoutParams(cameraViewLayoutParams);
        view.addView((View) cameraSurfaceView);
        cameraOverlaysView = new TransformableRelativeLayout(getActivity());
        RelativeLayout.LayoutParams overlaysLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Aligning all four edges to the camera view makes this layer follow the fixed size
        // setupCamera later gives the camera view, rather than the screen.
        overlaysLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, cameraSurfaceView.getId());
        overlaysLayoutParams.addRule(RelativeLayout.ALIGN_TOP, cameraSurfaceView.getId());
        overlaysLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, cameraSurfaceView.getId());
        overlaysLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, cameraSurfaceView.getId());
        overlaysLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        cameraOverlaysView.setLayoutParams(overlaysLayoutParams);
        view.addView(cameraOverlaysView);
        viewOverlays = new TransformableRelativeLayout(getActivity());
        RelativeLayout.LayoutParams viewOverlaysLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        viewOverlays.setLayoutParams(viewOverlaysLayoutParams);
        view.addView(viewOverlays);
        return view;
    }

    /**
     * Factory hook; a subclass can return another ICameraPreviewView implementation, which must
     * also be a View because onCreateView adds it with a cast.
     */
    protected ICameraPreviewView createCameraView() {
        return new CameraSurfaceView(getActivity(), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Executors must exist before startCamera, which returns without opening the camera if the
        // preview executor is null or shut down.
        createProcessingExecutors();
        if (getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released before the executors are shut down. shutdownNow interrupts and
        // drops any queued frame work, and later execute calls are silently discarded by
        // DiscardPolicy.
        releaseCamera();
        shutdownProcessingExecutors();
        // The keep-screen-on flag is cleared only when the activity is finishing; a plain pause
        // leaves it set for the next resume.
        if (getActivity() != null && getActivity().isFinishing()) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // releaseCamera does nothing to the camera once the field is null, so repeated calls from
        // onPause, onStop and onDestroy are harmless, though each still posts a detach of the
        // camera view.
        releaseCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseCamera();
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAutoFocusMoving(boolean focusStarted, Camera camera) {
        // Only logs; setupCamera registers this callback on API 16 and above.
        Log.d(TAG, (focusStarted ? "Focus started" : "Focus finished"));
    }

    /**
     * Only one callback buffer is registered in setPreviewCallbackWithBuffer, so the buffer must
     * be returned with addCallbackBuffer on every path or the camera stops delivering frames.
     */
    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        ThreadPoolExecutor executor = getPreviewProcessingExecutor();
        // A frame is processed only when the single worker is idle and nothing is queued;
        // otherwise it is dropped, so slow subclass processing lowers the frame rate instead of
        // building a backlog.
        if (executor != null && executor.getActiveCount()+executor.getQueue().size() == 0) {
            // The copy lets the original buffer go straight back to the camera while the worker
            // still reads its own bytes.
            final byte[] dataCopy = Arrays.copyOf(data, data.length);
            camera.addCallbackBuffer(data);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // previewFormat and previewSize are read on the worker thread at run time, so
                    // they reflect the latest setupCamera values.
                    YuvImage yuvImage = new YuvImage(dataCopy, previewFormat, previewSize.width, previewSize.height, null);
                    onPreviewImage(yuvImage);
                }
            });
        } else {
            camera.addCallbackBuffer(data);
        }
    }

    @Override
    public void onPictureTaken(final byte[] data, final Camera camera) {
        Activity context = getActivity();
        // isDestroyed exists only from API 17, so older devices skip that check and rely on the
        // null test alone.
        if (context != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !context.isDestroyed())) {
            context.runOnUiThread(new Runnable() {
                @SuppressWarnings("deprecation")
                @Override
                public void run() {
                    // The preview stops after a still capture, so it is restarted here before the
                    // listener and onJPEG run.
                    camera.startPreview();
                    Log.d("CameraFocus", "cancelAutoFocus");
                    camera.cancelAutoFocus();
                    VerIDCameraFragment.this.onCameraPreviewStarted(camera);
                    VerIDCameraFragment.this.onJPEG(data);
                    // Cleared only after onJPEG returns, so a takePicture call made from inside
                    // onJPEG is ignored.
                    isTakingPicture = false;
                    Camera.Parameters parameters = camera.getParameters();
                    // Restore continuous focus if it is supported
                    List<String> focusModes = parameters.getSupportedFocusModes();
                    // Undoes the switch to FOCUS_MODE_AUTO that takePicture makes when continuous
                    // focus fails, preferring continuous-picture over continuous-video.
                    if (focusModes != null && (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) || focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))) {
                        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                        }
                        Log.d("CameraFocus", "setFocusMode " + parameters.getFocusMode());
                        camera.setParameters(parameters);
                    }
                }
            });
        }
    }

    protected final TransformableRelativeLayout getCameraOverlaysView() {
        return cameraOverlaysView;
    }

    protected final ICameraPreviewView getCameraView() {
        return cameraSurfaceView;
    }

    protected final Camera getCamera() {
        return camera;
    }

    protected final TransformableRelativeLayout getViewOverlays() {
        return viewOverlays;
    }

    /**
     * Compared against CameraInfo.facing in startCamera; a subclass can return CAMERA_FACING_BACK,
     * which also switches setupCamera to the back-camera rotation formulas.
     */
    protected int getCameraId() {
        return Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * This takes a picture. If necessary it focuses first. When the picture is taken the
     * preview is restarted and the picture is passed to the onJPEG method.
     */
    protected void takePicture() {
        // Runs on the UI thread so the flag checks and the camera calls happen on the same thread
        // that setupCamera and onPictureTaken use.
        runOnUIThread(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                if (camera == null) {
                    return;
                }
                if (!isPreviewing) {
                    return;
                }
                if (isTakingPicture) {
                    return;
                }
                isTakingPicture = true;
                final Camera.Parameters params = camera.getParameters();
                // Now focus and call the picture callback
                final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        Log.d("CameraFocus", "onAutoFocus (success = " + Boolean.toString(success) + ")");
                        onTakingPicture();
                        camera.takePicture(null, null, VerIDCameraFragment.this);
                    }
                };
                Camera.AutoFocusCallback continuousFocusCallback = new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        Log.d("CameraFocus", "onAutoFocus (success = " + Boolean.toString(success) + ")");
                        // This callback can arrive after the activity has gone, in which case the
                        // capture is abandoned and isTakingPicture stays true until the camera is
                        // released.
                        if (getActivity() == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed()) || getActivity().isFinishing()) {
                            return;
                        }
                        if (success) {
                            onTakingPicture();
                            camera.takePicture(null, null, VerIDCameraFragment.this);
                        } else if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                            Log.d("CameraFocus", "setFocusMode " + params.getFocusMode());
                            camera.setParameters(params);
                            Log.d("CameraFocus", "cancelAutoFocus");
                            camera.cancelAutoFocus();
                            Log.d("CameraFocus", "autoFocus");
                            camera.autoFocus(autoFocusCallback);
                        } else {
                            onTakingPicture();
                            camera.takePicture(null, null, VerIDCameraFragment.this);
                        }
                    }
                };
                // CONTINUOUS_PICTURE and AUTO focus first; any other mode, including
                // CONTINUOUS_VIDEO, captures immediately after onTakingPicture.
                switch (params.getFocusMode()) {
                    case Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE:
                        Log.d("CameraFocus", "autoFocus");
                        camera.autoFocus(continuousFocusCallback);
                        break;
                    case Camera.Parameters.FOCUS_MODE_AUTO:
                        Log.d("CameraFocus", "autoFocus");
                        camera.autoFocus(autoFocusCallback);
                        break;
                    default:
                        onTakingPicture();
                        camera.takePicture(null, null, VerIDCameraFragment.this);
                        break;
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected final void startCamera() {
        // Closes any camera already open so a restart, for example after a configuration change,
        // begins from a clean state.
        releaseCamera();
        final FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
            return;
        }
        ThreadPoolExecutor executor = getPreviewProcessingExecutor();
        if (executor == null || executor.isShutdown()) {
            return;
        }
        // The camera is opened off the UI thread on the preview executor; configuration then hops
        // back to the UI thread through setupCamera.
        executor.execute(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                try {
                    int cameraId = 0;
                    int cameraCount = Camera.getNumberOfCameras();
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    // Picks the first camera whose facing matches getCameraId and records its
                    // sensor angle; if none matches, the camera stays null and the error dialog
                    // below is shown.
                    for (; cameraId < cameraCount; cameraId++) {
                        Camera.getCameraInfo(cameraId, info);
                        if (info.facing == getCameraId()) {
                            cameraOrientation = info.orientation;
                            camera = Camera.open(cameraId);
                            break;
                        }
                    }
                    if (camera == null) {
                        throw new Exception("Unable to access a front facing camera");
                    }
                    setupCamera();
                } catch (Exception e) {
                    // Any failure, including one thrown by Camera.open, shows a dialog whose
                    // button cancels and finishes the host activity.
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
                                return;
                            }
                            new AlertDialog.Builder(getActivity()).setTitle("Unable to start camera").setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (getActivity() == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed()) || getActivity().isFinishing()) {
                                        return;
                                    }
                                    getActivity().setResult(Activity.RESULT_CANCELED);
                                    getActivity().finish();
                                }
                            }).create().show();
                        }
                    });
                }
            }
        });
    }

    protected final CameraPreviewObservable getCameraPreviewObservable() {
        return cameraPreviewObservable;
    }

    /**
     * Must run after the camera is opened; it bails out if the activity is gone or the camera was
     * released in the meantime.
     */
    protected void setupCamera() {
        // Initialize camera
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Activity context = getActivity();
                if (context == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context.isDestroyed()) || context.isFinishing() || camera == null) {
                    return;
                }
                Camera.Parameters parameters = camera.getParameters();
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                int degrees = 0;
                deviceOrientation = 0;
                switch (wm.getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_0:
                        degrees = 0;
                        break;
                    case Surface.ROTATION_90:
                        degrees = 90;
                        break;
                    case Surface.ROTATION_180:
                        degrees = 180;
                        break;
                    case Surface.ROTATION_270:
                        degrees = 270;
                        break;
                }
                // Display rotations are already multiples of 90, so this leaves them unchanged,
                // e.g. 270 gives (270 + 45) / 90 * 90 = 270.
                int roundedDegrees = (degrees + 45) / 90 * 90;
                int previewRotation;
                int imageRotation;
                if (getCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    deviceOrientation = (cameraOrientation - degrees + 360) % 360;
                    previewRotation = (cameraOrientation - degrees + 360) % 360;
                    imageRotation = (cameraOrientation + roundedDegrees) % 360;
                } else {
                    // Front camera example with sensor angle 270 and display rotation 0: (270 + 0)
                    // % 360 = 270, mirrored to (360 - 270) % 360 = 90; previewRotation is 270 and
                    // imageRotation is 270.
                    deviceOrientation = (cameraOrientation + degrees) % 360;
                    deviceOrientation = (360 - deviceOrientation) % 360;
                    previewRotation = (cameraOrientation + degrees) % 360;
                    imageRotation = (cameraOrientation - roundedDegrees + 360) % 360;
                }
                switch (previewRotation) {
                    case 0:
                        exifOrientation = ExifInterface.ORIENTATION_NORMAL;
                        break;
                    case 90:
                        exifOrientation = ExifInterface.ORIENTATION_ROTATE_90;
                        break;
                    case 180:
                        exifOrientation = ExifInterface.ORIENTATION_ROTATE_180;
                        break;
                    case 270:
                        exifOrientation = ExifInterface.ORIENTATION_ROTATE_270;
                        break;
                    default:
                        exifOrientation = ExifInterface.ORIENTATION_NORMAL;
                        break;
                }
                Point displaySize = new Point(getView().getWidth(), getView().getHeight());
                Point targetPreviewSize;
                // When the image is rotated by 90 or 270 the target swaps axes; e.g. a 1080x1920
                // view becomes 1920x1080, and at density 3 the integer division below gives
                // 640x360.
                if (imageRotation%180 > 0) {
                    targetPreviewSize = new Point(displaySize.y, displaySize.x);
                } else {
                    targetPreviewSize = new Point(displaySize);
                }
                float density = getResources().getDisplayMetrics().density;
                targetPreviewSize.x /= density;
                targetPreviewSize.y /= density;
                // Choose preview size
                previewSize = getOptimalCameraSizeForDimensions(parameters.getSupportedPreviewSizes(), targetPreviewSize.x, targetPreviewSize.y);
                // Choose preview format
                String previewFormats = parameters.get("preview-format-values");
                // Checks the camera's raw "preview-format-values" string and otherwise keeps the
                // camera's current preview format.
                if (previewFormats != null && previewFormats.contains("fslNV21isNV12")) {
                    previewFormat = IMAGE_FORMAT_CERIDIAN_NV12;
                } else {
                    previewFormat = parameters.getPreviewFormat();
                }
                // Size of the camera preview in the display orientation
                Camera.Size pictureSize;
                // pictureSize holds the preview size as it appears on screen: a 640x480 preview
                // with deviceOrientation 90 becomes 480x640.
                if (deviceOrientation%180 > 0) {
                    pictureSize = camera.new Size(previewSize.height, previewSize.width);
                } else {
                    pictureSize = camera.new Size(previewSize.width, previewSize.height);
                }
                // Enable autofocus if supported
                List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    camera.setAutoFocusMoveCallback(VerIDCameraFragment.this);
                }
                parameters.setPreviewSize(previewSize.width, previewSize.height);
                // JPEGs are not rotated by the camera; the orientation is kept in exifOrientation
                // instead.
                parameters.setRotation(0);
                // The subclass hook runs after the defaults above and before setParameters, so its
                // changes take precedence.
                updateCameraParams(parameters);
                Log.d("CameraFocus", "setFocusMode " + parameters.getFocusMode());
                camera.setParameters(parameters);
                camera.setDisplayOrientation(deviceOrientation);
                supportsNativeFaceDetection = camera.getParameters().getMaxNumDetectedFaces()>0;
                // Must follow setParameters, because the buffer size depends on the preview size
                // and format just applied.
                setPreviewCallbackWithBuffer();
                // Scale the view to fill the screen
                float widthRatio = (float)displaySize.x / (float)pictureSize.width;
                float heightRatio = (float)displaySize.y / (float)pictureSize.height;
                float multiplier;
                // The larger ratio is used so the scaled preview covers the whole view on both
                // axes; e.g. view 1080x1920 and preview 480x640 give ratios 2.25 and 3.0, so the
                // result is 1440x1920 and the sides overflow the view.
                if (widthRatio > heightRatio) {
                    multiplier = (float)displaySize.x / (float)pictureSize.width;
                } else {
                    multiplier = (float)displaySize.y / (float)pictureSize.height;
                }
                // Compound assignment back into int fields truncates the scaled float values.
                pictureSize.width *= multiplier;
                pictureSize.height *= multiplier;
                cameraSurfaceView.setCamera(camera);
                cameraSurfaceView.setFixedSize(pictureSize.width, pictureSize.height);
                // Set only after the camera view has the camera and its size, so takePicture works
                // only on a fully configured preview.
                isPreviewing = true;
                onPreviewStarted();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reopening the camera recomputes all the rotation and sizing values for the new display
        // orientation.
        startCamera();
    }

    /**
     * Releases the camera instance from use
     */
    @SuppressWarnings("deprecation")
    protected final void releaseCamera() {
        // Stopping, releasing and nulling happen right away on the calling thread; flag resets and
        // onCameraReleased are posted to the UI thread when called from elsewhere.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    isPreviewing = false;
                    isTakingPicture = false;
                    onCameraReleased();
                }
            });
        }
        // The camera view is detached even when no camera was open.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (cameraSurfaceView != null) {
                    cameraSurfaceView.setCamera(null);
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    protected void setPreviewCallbackWithBuffer() {
        // Space for the preview image data (width*height*bitsPerPixel/8)
        int bufferSize;
        // Example for a 640x480 preview: 307200 * 12 = 3686400 bits, plus 7 for rounding up,
        // divided by 8 gives 460800 bytes.
        if (previewFormat == IMAGE_FORMAT_CERIDIAN_NV12) {
            bufferSize = (((previewSize.width * previewSize.height) * 12) + 7) / 8;
        } else {
            // Bits per pixel come from ImageFormat for the camera's own format, e.g. 12 for NV21,
            // which also gives 460800 bytes at 640x480.
            bufferSize = (previewSize.width * previewSize.height) * ImageFormat.getBitsPerPixel(previewFormat) / 8;
        }
        camera.addCallbackBuffer(new byte[bufferSize]);
        camera.setPreviewCallbackWithBuffer(this);
    }

    /**
     * Called when the camera and camera preview has been set up and started
     */
    protected void onPreviewStarted() {
        // The observable ignores repeat values, so observers are told only about real changes.
        cameraPreviewObservable.setIsPreviewStarted(true);
    }

    /**
     * Called when the camera has been released
     */
    protected void onCameraReleased() {
        cameraPreviewObservable.setIsPreviewStarted(false);
    }

    /**
     * Called just before a picture is captured.
     * The picture is captured when this method returns.
     */
    protected void onTakingPicture() {

    }

    /**
     * Receives preview images from the camera on the preview processing thread.
     * The image is made from a copy of the frame data.
     * @param image The image from the camera preview
     */
    protected void onPreviewImage(YuvImage image) { }

    /**
     * Use this method to update the camera configuration before it is applied
     * @param parameters Camera parameter object
     */
    @SuppressWarnings("deprecation")
    protected void updateCameraParams(Camera.Parameters parameters) {
    }

    @Override
    public void onCameraPreviewStarted(Camera camera) {

    }

    /**
     * Called when a picture is captured.
     * @param jpeg JPEG image
     */
    protected void onJPEG(byte[] jpeg) { }

    public final int getCameraOrientation() {
        return cameraOrientation;
    }

    public final int getDeviceOrientation() {
        return deviceOrientation;
    }

    public final boolean isTakingPicture() {
        return isTakingPicture;
    }

    @SuppressWarnings("deprecation")
    protected final Size flipSizeIfNeeded(Camera.Size size) {
        if (this.cameraOrientation % 180 > 0) {
            return new Size(size.height, size.width);
        } else {
            return new Size(size.width, size.height);
        }
    }

    /**
     * Choose the size that's closest to the desired width and height while matching landscape versus portrait
     * @param sizes Array of camera sizes to choose from
     * @param width Desired width
     * @param height Desired height
     * @return The size that best matches the desired size
     */
    @SuppressWarnings("deprecation")
    private Camera.Size getOptimalCameraSizeForDimensions(List<Camera.Size> sizes, final int width, final int height) {
        // Sizes with the same landscape or portrait shape as the target come first, ordered by how
        // close their area is, then by aspect ratio difference; sizes of the other shape go last.
        // A square size counts as portrait. For a 640x360 target, 640x360 beats 640x480 (area
        // difference 0 against 76800). An empty list makes get(0) throw.
        final int desiredSizeArea = width * height;
        final float desiredSizeAspectRatio = (float) width / (float) height;
        final boolean desiredSizeIsLandscape = desiredSizeAspectRatio > 1f;
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size size1, Camera.Size size2) {
                float aspectRatio1 = (float) size1.width / (float) size1.height;
                float aspectRatio2 = (float) size2.width / (float) size2.height;
                boolean size1IsLandscape = aspectRatio1 > 1f;
                boolean size2IsLandscape = aspectRatio2 > 1f;
                if (size1IsLandscape == size2IsLandscape) {
                    int size1Area = size1.width * size1.height;
                    int size2Area = size2.width * size2.height;
                    float size1AreaDiff = Math.abs(size1Area - desiredSizeArea);
                    float size2AreaDiff = Math.abs(size2Area - desiredSizeArea);
                    if (size1AreaDiff == size2AreaDiff) {
                        float size1AspectRatioDiff = Math.abs(aspectRatio1 - desiredSizeAspectRatio);
                        float size2AspectRatioDiff = Math.abs(aspectRatio2 - desiredSizeAspectRatio);
                        if (size2AspectRatioDiff == size1AspectRatioDiff) {
                            return 0;
                        }
                        return size1AspectRatioDiff < size2AspectRatioDiff ? -1 : 1;
                    } else {
                        return size1AreaDiff < size2AreaDiff ? -1 : 1;
                    }
                } else {
                    return size1IsLandscape == desiredSizeIsLandscape ? -1 : 1;
                }
            }
        });
        return sizes.get(0);
    }

    /**
     * Request the camera permission
     */
    private void requestCameraPermission() {
        final Activity context = getActivity();
        if (context == null) {
            return;
        }
        // If the user has already refused once, the explanation dialog asks first; otherwise the
        // system prompt is shown directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.CAMERA)) {
            new ConfirmationDialog().show(getFragmentManager(), FRAGMENT_DIALOG);
        } else {
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Denial shows an ErrorDialog whose OK button finishes the activity; a grant does nothing
        // here.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ErrorDialog.newInstance(getString(R.string.access_to_camera))
                        .show(getFragmentManager(), FRAGMENT_DIALOG);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            startCamera();
        }
    }

    protected final int getEXIFOrientation() {
        return exifOrientation;
    }

    protected final ThreadPoolExecutor getImageProcessingExecutor() {
        return imageProcessingExecutor;
    }

    protected final ThreadPoolExecutor getPreviewProcessingExecutor() {
        return previewProcessingExecutor;
    }

    protected final void createProcessingExecutors() {
        shutdownProcessingExecutors();
        // Core size 0, maximum 1 and an unbounded queue give at most one worker that runs tasks
        // one at a time in order; DiscardPolicy silently drops tasks submitted after shutdown.
        imageProcessingExecutor = new ThreadPoolExecutor(0, 1, Long.MAX_VALUE, TimeUnit.NANOSECONDS, new LinkedBlockingQueue<Runnable>(), new PriorityThreadFactory(Thread.MIN_PRIORITY), new ThreadPoolExecutor.DiscardPolicy());
        previewProcessingExecutor = new ThreadPoolExecutor(0, 1, Long.MAX_VALUE, TimeUnit.NANOSECONDS, new LinkedBlockingQueue<Runnable>(), new PriorityThreadFactory(Thread.MIN_PRIORITY), new ThreadPoolExecutor.DiscardPolicy());
    }

    /**
     * Nulls both fields, which getPreviewProcessingExecutor callers such as onPreviewFrame and
     * startCamera treat as no work allowed.
     */
    protected final void shutdownProcessingExecutors() {
        if (imageProcessingExecutor != null && !imageProcessingExecutor.isShutdown()) {
            imageProcessingExecutor.shutdownNow();
        }
        imageProcessingExecutor = null;
        if (previewProcessingExecutor != null && !previewProcessingExecutor.isShutdown()) {
            previewProcessingExecutor.shutdownNow();
        }
        previewProcessingExecutor = null;
    }

    /**
     * Runs the task inline when already on the main thread, otherwise posts it. Callers therefore
     * get synchronous behaviour on the UI thread and asynchronous behaviour from the executors.
     */
    protected final void runOnUIThread(Runnable runnable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        }
    }

    protected String getDesiredFocusMode() {
        return Camera.Parameters.FOCUS_MODE_AUTO;
    }

    protected final boolean isNativeFaceDetectionSupported() {
        return false;
    }

    public final Camera.Size getPreviewSize() {
        return previewSize;
    }

    /**
     * Gives the executors' threads the requested priority; both executors pass
     * Thread.MIN_PRIORITY.
     */
    private static final class PriorityThreadFactory implements ThreadFactory {

        private final int threadPriority;

        public PriorityThreadFactory(int threadPriority) {
            this.threadPriority = threadPriority;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setPriority(threadPriority);
            return thread;
        }
    }

    /**
     * Confirmation dialog
     */
    public static class ConfirmationDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity context = getActivity();
            if (context == null) {
                return null;
            }
            return new AlertDialog.Builder(context)
                    .setMessage(R.string.access_to_camera)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK asks for the camera permission again; Cancel finishes the host
                            // activity.
                            ActivityCompat.requestPermissions(context,
                                    new String[]{Manifest.permission.CAMERA},
                                    REQUEST_CAMERA_PERMISSION);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (context != null) {
                                        context.finish();
                                    }
                                }
                            })
                    .create();
        }
    }

    public static class ErrorDialog extends DialogFragment {

        private static final String ARG_MESSAGE = "message";

        /**
         * The message travels in the fragment arguments rather than a field, so it survives the
         * dialog fragment being recreated.
         */
        public static ErrorDialog newInstance(String message) {
            ErrorDialog dialog = new ErrorDialog();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity context = getActivity();
            if (context == null) {
                return null;
            }
            return new AlertDialog.Builder(context)
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Any error shown through this dialog ends the host activity when
                            // dismissed with OK.
                            context.finish();
                        }
                    })
                    .create();
        }

    }


    /**
     * The constructor is protected and the setter package-private, so only this fragment drives
     * the state while outside code can observe it.
     */
    public static final class CameraPreviewObservable extends Observable {

        private boolean isPreviewStarted = false;

        protected CameraPreviewObservable() {
            super();
        }

        void setIsPreviewStarted(boolean value) {
            // Repeated values are ignored, so releaseCamera running several times notifies
            // observers only once.
            if (isPreviewStarted == value) {
                return;
            }
            isPreviewStarted = value;
            setChanged();
            notifyObservers();
        }

        public boolean getIsPreviewStarted() {
            return isPreviewStarted;
        }
    }
}
