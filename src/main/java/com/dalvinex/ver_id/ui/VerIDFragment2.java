/*
 * Runs a camera-based face session inside a fragment: it opens a Camera2 device, sizes and
 * positions the preview from the view's measured layout, and streams frames into an ImageReader
 * whose listener turns each frame into a rotated, cropped grayscale VerIDImage. A face-detection
 * loop on its own HandlerThread takes the latest image through dequeueSampleBuffer, sends it to
 * the face detection and result evaluation services, and hands each outcome to the UI thread. The
 * UI thread draws the overlay, shows a retry dialog with a looping guide video, or ends the
 * session. The camera, preview layout and detection loop share state through fields such as
 * currentImage, isStopped and the two size fields, so setup order matters. stop() ends a session
 * once and reports the result to a weakly held delegate.
 */
package com.dalvinex.ver_id.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ExifInterface;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinex.shared.ui.TransformableConstraintLayout;
import com.dalvinex.shared.ui.TransformableRelativeLayout;
import com.dalvinex.shared.ui.VerIDCameraFragment;
import com.dalvinex.ver_id.R;
import com.dalvinex.ver_id.VerID;
import com.dalvinex.ver_id.VerIDImage;
import com.dalvinex.ver_id.model.FaceDetectionResult;
import com.dalvinex.ver_id.services.IFaceDetectionEventLoggingService;
import com.dalvinex.ver_id.services.IFaceDetectionEventLoggingServiceFactory;
import com.dalvinex.ver_id.services.IFaceDetectionService;
import com.dalvinex.ver_id.services.IFaceDetectionServiceFactory;
import com.dalvinex.ver_id.services.IImageProviderService;
import com.dalvinex.ver_id.services.IImageProviderServiceFactory;
import com.dalvinex.ver_id.services.IImageWriterService;
import com.dalvinex.ver_id.services.IImageWriterServiceFactory;
import com.dalvinex.ver_id.services.IResultEvaluationService;
import com.dalvinex.ver_id.services.IResultEvaluationServiceFactory;
import com.dalvinex.ver_id.services.VerIDFaceDetectionService;
import com.dalvinex.ver_id.services.VerIDFaceDetectionServiceFactory;
import com.dalvinex.ver_id.services.VerIDImageWriterServiceFactory;
import com.dalvinex.ver_id.services.VerIDResultEvaluationServiceFactory;
import com.dalvinex.ver_id.session.VerIDRegistrationSessionSettings;
import com.dalvinex.ver_id.session.VerIDSessionResult;
import com.dalvinex.ver_id.session.VerIDSessionSettings;
import com.dalvinex.ver_id.util.Profiling;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Fragment that runs a Ver-ID liveness detection or registration session.
 *
 * Create it using {@link #newInstance(VerIDSessionSettings)}.
 * To get session results implement {@link VerIDFragment2Delegate} and set the delegate using {@link #setDelegate(VerIDFragment2Delegate)}.
 *
 * If the containing activity implements any of the service factories
 * ({@link com.dalvinex.ver_id.services.IImageProviderServiceFactory}, {@link com.dalvinex.ver_id.services.IFaceDetectionServiceFactory}, {@link com.dalvinex.ver_id.services.IImageWriterServiceFactory}, {@link com.dalvinex.ver_id.services.IResultEvaluationServiceFactory}, {@link com.dalvinex.ver_id.services.IFaceDetectionEventLoggingServiceFactory})
 * the fragment uses it to make the matching service. Otherwise the default Ver-ID services are used
 * (no face detection event logging service).
 *
 * Methods that are not marked as final allow further customization of
 * this implementation of the Ver-ID fragment.
 */

public class VerIDFragment2<T extends VerIDSessionSettings> extends Fragment implements IImageProviderServiceFactory, IImageProviderService, CameraViewWrapper.CameraViewCallback, MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {

    private static final String FRAGMENT_DIALOG = "dialog";
    /**
     * Request code passed with the CAMERA permission request in ConfirmationDialog; the activity
     * receives it back in its permission result callback.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    private static final int IMAGE_FORMAT = ImageFormat.NV21;
    /**
     * Maps a Surface.ROTATION_* display rotation to a degree value used in
     * getRotationCompensation's sum.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    /**
     * Maps a rotation index (0–3, as returned by getRotationCompensation) to the ExifInterface
     * orientation used to rotate frames and to decide whether the preview width and height swap.
     */
    private static final SparseIntArray EXIF_ORIENTATIONS = new SparseIntArray();
    /**
     * Maps the same rotation index to degrees for MediaRecorder.setOrientationHint.
     */
    private static final SparseIntArray VIDEO_ORIENTATIONS = new SparseIntArray();

    private View instructionView;
    private TextView instructionTextView;
    /**
     * Protected so subclasses can reach the view that draws the face oval, the face outline and
     * the direction arrow.
     */
    protected DetectedFaceView detectedFaceView;
    private TransformableRelativeLayout cameraOverlaysView;
    /**
     * Sensor orientation in degrees, read from CameraCharacteristics when a camera is opened or
     * supplied via setCamera; getRotationCompensation adds it to the display rotation.
     */
    private int cameraSensorOrientation;
    private TransformableRelativeLayout viewOverlays;
    /**
     * Held weakly, so the fragment does not keep the delegate alive; getDelegate returns null once
     * it has been collected.
     */
    private WeakReference<VerIDFragment2Delegate> delegate;
    private CameraViewWrapper cameraSurfaceView;
    /**
     * Thread and handler that receive capture-session callbacks and single-capture requests; both
     * are created in onResume and cleared in onPause.
     */
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    /**
     * Face-detection thread and handler, created lazily by startFaceDetection and torn down by
     * quitFaceDetectionHandlerThread; each session or retry gets a fresh pair.
     */
    private Handler faceDetectionHandler;
    private HandlerThread faceDetectionHandlerThread;
    /**
     * Thread and handler on which the ImageReader delivers frames, so frame conversion stays off
     * the UI thread.
     */
    private HandlerThread processingThread;
    private Handler processingHandler;
    /**
     * Second size reported by the camera view after the layout pass; connectCameraOutputs needs it
     * to be non-null, and its aspect ratio picks the ImageReader size.
     */
    private Size cameraPreviewSize;
    /**
     * Set to null by closeCamera and onCameraViewDestroyed; the frame listener checks this field
     * and drops frames that arrive once it is null.
     */
    private ImageReader imageReader;
    private MediaRecorder mediaRecorder;
    private Size videoSize;
    /**
     * True only between mediaRecorder.start() and stopRecordingVideo, which uses it to decide
     * whether stop() must be called before release.
     */
    private boolean isVideoRecording = false;
    /**
     * First non-zero size reported by the camera view; setCameraPreviewSizeFromLayout uses it as
     * the minimum preview size.
     */
    private Size surfaceLayoutSize;
    /**
     * Taken in onCreateView; getRotationCompensation reads its current rotation each time, so
     * device turns are picked up on every frame.
     */
    private Display display;
    /**
     * Plays the looping guide video inside the retry dialogs; its surface callback stops and
     * releases it when the dialog's surface goes away.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Factories chosen in onAttach, either from the host activity or from defaults; startSession
     * uses them to build a fresh set of services for each attempt.
     */
    private IImageProviderServiceFactory imageProviderServiceFactory;
    private IFaceDetectionServiceFactory faceDetectionServiceFactory;
    private IImageWriterServiceFactory imageWriterServiceFactory;
    private IResultEvaluationServiceFactory<T> resultEvaluationServiceFactory;
    /**
     * Services for the current attempt; FaceDetectionRunnable keeps rescheduling itself until all
     * four are non-null.
     */
    private IImageProviderService imageProviderService;
    private IFaceDetectionService faceDetectionService;
    private IResultEvaluationService resultEvaluationService;
    private IImageWriterService imageWriterService;
    private IFaceDetectionEventLoggingService faceDetectionEventLoggingService;

    /**
     * Bound to the main looper, so the timeout runnable and its calls to closeCamera and stop run
     * on the UI thread.
     */
    protected Handler timeoutTimerHandler = new Handler(Looper.getMainLooper());
    /**
     * Fires when settings.expiryTime elapses without the timer being cancelled; it closes the
     * camera and, if the session is still running, ends it with FAIL_NUMBER_OF_RESULTS.
     */
    protected Runnable timeoutTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears any other queued copy of this runnable so the session cannot time out twice.
            timeoutTimerHandler.removeCallbacks(this);
            closeCamera();
            // A session already ended by another path keeps its own outcome; stop() would ignore a
            // second call anyway.
            if (!isStopped) {
                result.outcome = VerIDSessionResult.Outcome.FAIL_NUMBER_OF_RESULTS;
                stop();
            }
        }
    };
    private Long startTime;
    /**
     * Latest converted frame; written by the frame listener and read by dequeueSampleBuffer, both
     * under the fragment's monitor. An unread frame is replaced by a newer one, so frames can be
     * skipped but are never handed out twice.
     */
    private VerIDImage currentImage;
    private CameraCaptureSession cameraCaptureSession;
    private CameraDevice cameraDevice;

    static {
        // ROTATION_0 maps to 90 and each quarter turn of the display subtracts 90, wrapping 0 to
        // 270.
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
        EXIF_ORIENTATIONS.append(0, ExifInterface.ORIENTATION_NORMAL);
        EXIF_ORIENTATIONS.append(1, ExifInterface.ORIENTATION_ROTATE_90);
        EXIF_ORIENTATIONS.append(2, ExifInterface.ORIENTATION_ROTATE_180);
        EXIF_ORIENTATIONS.append(3, ExifInterface.ORIENTATION_ROTATE_270);
        VIDEO_ORIENTATIONS.append(0, 0);
        VIDEO_ORIENTATIONS.append(1, 90);
        VIDEO_ORIENTATIONS.append(2, 180);
        VIDEO_ORIENTATIONS.append(3, 270);
    }

    // 0 - 0, 1 - 90, 2 - 180, 3 - 270
    private int getRotationCompensation() {

        // Returns an index 0–3 from the display rotation and the sensor orientation. Example:
        // display at ROTATION_0 gives 90; with a 270° sensor the sum is (90 + 270 + 270) % 360 =
        // 270, which is index 3, and with a 90° sensor it is (90 + 90 + 270) % 360 = 90, which is
        // index 1.
        int deviceRotation = display.getRotation();
        @SuppressWarnings("SuspiciousNameCombination")
        int phoneRotation = ORIENTATIONS.get(deviceRotation);
        int rotationCompensation = (phoneRotation + cameraSensorOrientation + 270) % 360;
        int rotationIndex;
        switch (rotationCompensation) {
            case 0:
                rotationIndex = 0;
                break;
            case 90:
                rotationIndex = 1;
                break;
            case 180:
                rotationIndex = 2;
                break;
            case 270:
                rotationIndex = 3;
                break;
            // A sensor orientation that is not a multiple of 90 yields a sum outside the four
            // cases and falls back to index 0, meaning no rotation.
            default:
                rotationIndex = 0;
        }
        return rotationIndex;

    }

    /**
     * Read from the fragment arguments in onCreate; most setup methods dereference it without a
     * null check, so the fragment must be made with newInstance.
     */
    private T settings;

    /**
     * Create a new instance of the fragment and pass settings to it
     * @param settings Settings for the fragment
     * @param <T> Settings class
     * @return Configured VerIDFragment2 instance
     */
    public static <T extends VerIDSessionSettings> VerIDFragment2 newInstance(T settings) {
        // Settings travel as a Parcelable in the arguments bundle under the "settings" key, so
        // they survive fragment re-creation and are restored in onCreate.
        Bundle bundle = new Bundle();
        bundle.putParcelable("settings", settings);
        VerIDFragment2 fragment = new VerIDFragment2<>();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Get session settings passed to the fragment
     * @return Session settings
     */
    protected T getSettings() {
        return settings;
    }

    /**
     * Set the session delegate
     * @param delegate Delegate instance
     */
    public void setDelegate(VerIDFragment2Delegate delegate) {
        // Passing null clears the delegate rather than wrapping null in a WeakReference.
        if (delegate == null) {
            this.delegate = null;
        } else {
            this.delegate = new WeakReference<>(delegate);
        }
    }

    /**
     * Get the session delegate
     * @return Session delegate
     */
    public VerIDFragment2Delegate getDelegate() {
        // Returns null both when no delegate was set and when the weakly held one has been
        // collected, so callers must check each time.
        if (this.delegate != null) {
            return this.delegate.get();
        }
        return null;
    }

    /**
     * Make image provider service
     * @return Always the Ver-ID fragment instance
     */
    @Override
    public IImageProviderService makeImageProviderService() {
        // onAttach uses this fragment as the image provider factory when the activity is not one,
        // so frames come from the fragment's own ImageReader through dequeueSampleBuffer.
        return this;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each service factory comes from the host activity when it implements that interface,
        // otherwise from a default; the face-detection event logger is created here once and is
        // null when the activity does not offer one.
        if (context instanceof IImageProviderServiceFactory) {
            this.imageProviderServiceFactory = (IImageProviderServiceFactory) context;
        } else {
            this.imageProviderServiceFactory = this;
        }
        if (context instanceof IFaceDetectionServiceFactory) {
            this.faceDetectionServiceFactory = (IFaceDetectionServiceFactory) context;
        } else {
            this.faceDetectionServiceFactory = new VerIDFaceDetectionServiceFactory();
        }
        if (context instanceof IImageWriterServiceFactory) {
            this.imageWriterServiceFactory = (IImageWriterServiceFactory) context;
        } else {
            this.imageWriterServiceFactory = new VerIDImageWriterServiceFactory(context);
        }
        if (context instanceof IResultEvaluationServiceFactory) {
            this.resultEvaluationServiceFactory = (IResultEvaluationServiceFactory) context;
        } else {
            this.resultEvaluationServiceFactory = new VerIDResultEvaluationServiceFactory<>();
        }
        if (context instanceof IFaceDetectionEventLoggingServiceFactory) {
            this.faceDetectionEventLoggingService = ((IFaceDetectionEventLoggingServiceFactory) context).makeFaceDetectionLoggingService();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the references taken in onAttach so the detached fragment holds nothing from the
        // activity.
        this.imageProviderServiceFactory = null;
        this.faceDetectionServiceFactory = null;
        this.imageWriterServiceFactory = null;
        this.resultEvaluationServiceFactory = null;
        this.faceDetectionEventLoggingService = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Buckets display density for choosing the guide video: a density of 3.0 gives EXTRA_HIGH,
        // 2.0 or 1.5 gives HIGH, and 1.0 or below gives MEDIUM.
        float scale = getResources().getDisplayMetrics().density;
        if (scale > 2) {
            screenDensity = VerIDFragment.ScreenDensity.EXTRA_HIGH;
        } else if (scale > 1) {
            screenDensity = VerIDFragment.ScreenDensity.HIGH;
        } else {
            screenDensity = VerIDFragment.ScreenDensity.MEDIUM;
        }
        // Without arguments, settings stays null.
        if (getArguments() != null) {
            settings = getArguments().getParcelable("settings");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The camera view is added first and the two overlay layers are removed and added back
        // after it, so both draw above the preview; the face view and instruction layout go into
        // the top layer.
        TransformableConstraintLayout layout = (TransformableConstraintLayout) inflater.inflate(R.layout.verid_fragment_2, container, false);
        cameraSurfaceView = new CameraViewWrapper(layout.getContext(), settings);
        cameraSurfaceView.setCameraViewCallback(this);
        layout.addTransformableView(cameraSurfaceView.getView(), new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        cameraOverlaysView = (TransformableRelativeLayout) layout.findViewById(R.id.camera_overlays_view);
        layout.removeView(cameraOverlaysView); // Change order of added views to ensure drawing over preview
        layout.addTransformableView(cameraOverlaysView);
        viewOverlays = (TransformableRelativeLayout) layout.findViewById(R.id.view_overlays_view);
        layout.removeView(viewOverlays);
        layout.addTransformableView(viewOverlays);
        // Inflated without a parent so it can be added to the overlay layer as a transformable
        // child.
        detectedFaceView = (DetectedFaceView) inflater.inflate(R.layout.detected_face_view, null, false);
        viewOverlays.addTransformableView(detectedFaceView);
        inflater.inflate(R.layout.verid_authentication_fragment, viewOverlays, true);

        // Overlays are mirrored when exactly one of these holds: back camera, or cameraMirroring.
        // Front without mirroring gives false, front with mirroring true, back without mirroring
        // true, back with mirroring false.
        boolean isMirrored = false;
        if (settings.cameraLensFacing == VerIDSessionSettings.CameraLensFacing.BACK) {
            isMirrored = true;
        }
        isMirrored ^= settings.cameraMirroring;

        if (isMirrored) {
            // Mirror the view overlays horizontally once the face view is laid out
            ViewTreeObserver vto = detectedFaceView.getViewTreeObserver();
            // Runs once after the first layout, when the face view has a real size to mirror
            // around, then removes itself.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Matrix matrix = new Matrix();
                    // Flips x around the face view's horizontal center and leaves y unchanged; the
                    // view width and height are int, so the pivot uses integer halves.
                    matrix.setScale(-1.0f, 1.0f, detectedFaceView.getWidth() / 2, detectedFaceView.getHeight() / 2);
                    viewOverlays.setTransformationMatrix(matrix);
                    detectedFaceView.invalidate();
                    ViewTreeObserver vto = detectedFaceView.getViewTreeObserver();
                    vto.removeOnGlobalLayoutListener(this);
                }
            });
        }

        instructionView = viewOverlays.findViewById(R.id.instruction);
        instructionTextView = (TextView) viewOverlays.findViewById(R.id.instruction_textview);
        instructionTextView.setText(R.string.preparing_face_detection);
        // Needs the host activity, so the fragment must be attached when the view is created.
        display = getActivity().getWindowManager().getDefaultDisplay();

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Camera and processing threads live only while the fragment is resumed.
        startBackgroundThread();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopBackgroundThread();
        // Ending the session here only when the activity is gone or finishing keeps a plain pause
        // from reporting a result.
        if (getActivity() == null || getActivity().isFinishing()) {
            stop();
        }
    }

    /**
     * The frame-processing thread is separate from the camera-callback thread, so converting a
     * frame does not hold up session callbacks.
     */
    private void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        processingThread = new HandlerThread("CameraProcessing");
        processingThread.start();
        processingHandler = new Handler(processingThread.getLooper());
    }

    private void stopBackgroundThread() {
        if (backgroundThread != null) {
            // quitSafely lets messages already due run before the looper exits, and join waits for
            // that. If the join is interrupted, the fields keep their old values.
            backgroundThread.quitSafely();
            try {
                backgroundThread.join();
                backgroundThread = null;
                backgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (processingThread != null) {
            processingThread.quitSafely();
            try {
                processingThread.join();
                processingThread = null;
                processingHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Orders sizes by pixel area; the products are taken as long so large sizes cannot overflow
     * int, and signum turns the long difference into -1, 0 or 1.
     */
    private Comparator<Size> sizeComparator = new Comparator<Size>() {
        @Override
        public int compare(Size o1, Size o2) {
            return Long.signum((long) o1.getWidth() * o1.getHeight() - (long) o2.getWidth() * o2.getHeight());
        }
    };

    /**
     * Returns the smallest-area size that meets both minimums. Example: from 640x480, 1280x720 and
     * 1920x1080 with a minimum of 1000x700, only the last two qualify and 1280x720 wins. If none
     * qualify it returns the first entry, and it returns null for an empty array.
     */
    private Size smallestSize(Size[] sizes, int minWidth, int minHeight) {
        List<Size> list = new ArrayList<>();
        for (Size size : sizes) {
            if (size.getWidth() >= minWidth && size.getHeight() >= minHeight) {
                list.add(size);
            }
        }
        if (!list.isEmpty()) {
            return Collections.min(list, sizeComparator);
        }
        if (sizes.length > 0) {
            return sizes[0];
        }
        return null;
    }

    private Size smallestSize(Size[] sizes, int minWidth, int minHeight, double ratio) {
        List<Size> list = new ArrayList<>();
        for (Size size : sizes) {
            // The aspect ratio must match the requested ratio exactly as a double, so a size whose
            // ratio differs only by rounding is left out; the fallbacks match the other overload.
            if (size.getWidth() >= minWidth && size.getHeight() >= minHeight && size.getWidth() / (double)size.getHeight() == ratio) {
                list.add(size);
            }
        }
        if (!list.isEmpty()) {
            return Collections.min(list, sizeComparator);
        }
        if (sizes.length > 0) {
            return sizes[0];
        }
        return null;
    }

    /**
     * Lets an outside owner supply an already opened camera; sensor orientation is re-read, then
     * setup continues at whichever stage the view sizes have reached, as in onOpened.
     */
    public void setCamera(CameraDevice camera) {
        Activity activity = getActivity();
        cameraDevice = camera;
        if (cameraDevice != null && activity != null) {
            CameraManager cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
            try {
                cameraSensorOrientation = cameraManager.getCameraCharacteristics(cameraDevice.getId()).get(CameraCharacteristics.SENSOR_ORIENTATION);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            // With both sizes known the outputs connect at once; with only the layout size known,
            // the preview is sized first and outputs connect after the view reports its adjusted
            // size.
            if (cameraPreviewSize != null) {
                connectCameraOutputs();
            } else if (surfaceLayoutSize != null) {
                setCameraPreviewSizeFromLayout();
            }
        }
    }

    public void openCamera() {

        // Tracks whether the permit was taken, so the catch below releases it only in that case.
        boolean lockAcquired = false;
        try {

            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            int taskId = Profiling.startTask("Open camera");
            // A single permit serializes camera opening. It is released on the early return below,
            // in one of the state callbacks, or in the catch below if opening fails. A 5 second
            // timeout throws into the catch below, which logs it and returns.
            if (!cameraOpenCloseLock.tryAcquire(5000, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
            lockAcquired = true;
            int lensFacingFlag;
            // FRONT, or any value not listed here, selects the front-facing lens.
            switch (settings.cameraLensFacing) {
                case BACK:
                    lensFacingFlag = CameraCharacteristics.LENS_FACING_BACK;
                    break;
                case EXTERNAL:
                    lensFacingFlag = CameraCharacteristics.LENS_FACING_EXTERNAL;
                    break;
                default:
                    lensFacingFlag = CameraCharacteristics.LENS_FACING_FRONT;
            }

            CameraManager cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
            // A camera already open with the wanted lens is reused; the permit is released because
            // no state callback will run to release it.
            if (cameraDevice != null && cameraManager.getCameraCharacteristics(cameraDevice.getId()).get(CameraCharacteristics.LENS_FACING) == lensFacingFlag) {
                cameraOpenCloseLock.release();
                return;
            }
            String[] cameraIdList = cameraManager.getCameraIdList();
            String cameraId = null;
            // Picks the first camera whose lens facing matches.
            for (String id : cameraIdList) {
                int facing = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing == lensFacingFlag) {
                    cameraId = id;
                    break;
                }
            }
            // If no camera matches the lens, the first camera in the list is used; with no cameras
            // at all nothing is opened.
            if (cameraId == null && cameraIdList.length > 0) {
                cameraId = cameraIdList[0];
            }
            if (cameraId != null) {
                cameraSensorOrientation = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.SENSOR_ORIENTATION);
                // The null handler makes Camera2 deliver these callbacks on the calling thread's
                // looper.
                cameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                    @Override
                    public void onOpened(@NonNull CameraDevice camera) {
                        // Storing the device before releasing the permit means a later openCamera
                        // call sees it and takes the reuse path.
                        cameraDevice = camera;
                        cameraOpenCloseLock.release();
                        Profiling.endTask(taskId);
                        if (cameraPreviewSize != null) {
                            connectCameraOutputs();
                        } else if (surfaceLayoutSize != null) {
                            setCameraPreviewSizeFromLayout();
                        }
                    }

                    @Override
                    public void onDisconnected(@NonNull CameraDevice camera) {
                        // On disconnect or error the device is closed and the permit released, but
                        // cameraDevice keeps its earlier value.
                        camera.close();
                        cameraOpenCloseLock.release();
                    }

                    @Override
                    public void onError(@NonNull CameraDevice camera, int error) {
                        camera.close();
                        cameraOpenCloseLock.release();
                    }
                }, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (lockAcquired) {
                cameraOpenCloseLock.release();
            }
        }
    }

    /**
     * Single permit shared by openCamera and the camera state callbacks, so at most one open is in
     * progress at a time.
     */
    private Semaphore cameraOpenCloseLock = new Semaphore(1);

    /**
     * Recording stops first, then the reader, then the capture session's repeating request and the
     * session itself, and the device last. The session field is cleared in finally even when
     * stopRepeating throws.
     */
    private void closeCamera() {
        stopRecordingVideo();
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        try {
            if (cameraCaptureSession != null) {
                cameraCaptureSession.stopRepeating();
                cameraCaptureSession.close();
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } finally {
            cameraCaptureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
        }
        cameraDevice = null;
    }

    /**
     * Picks the smallest supported preview size that covers the laid-out surface, swaps its axes
     * when frames are turned a quarter turn, and resizes and offsets the camera view so the
     * preview fills the fragment, centered and cropped, with no stretching. Any exception ends the
     * method with the layout unchanged.
     */
    private void setCameraPreviewSizeFromLayout() {
        Activity activity = getActivity();
        if (surfaceLayoutSize != null && cameraDevice != null && activity != null) {
            try {
                CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
                CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(cameraDevice.getId());
                StreamConfigurationMap cameraConfigurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                Size[] previewSizes = cameraConfigurationMap.getOutputSizes(cameraSurfaceView.getOutputClass());
                // Preview sizes are in sensor orientation, so the minimum uses the surface layout
                // size as reported.
                Size previewSize = smallestSize(previewSizes, surfaceLayoutSize.getWidth(), surfaceLayoutSize.getHeight());
                int width, height;
                // Rotation indexes 1 and 3 turn the image a quarter turn, so a 1280x720 preview
                // counts as 720x1280 when comparing with the view.
                switch (EXIF_ORIENTATIONS.get(getRotationCompensation())) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        width = previewSize.getHeight();
                        height = previewSize.getWidth();
                        break;
                    default:
                        width = previewSize.getWidth();
                        height = previewSize.getHeight();
                }
                double ratio = width / (double)height;
                double viewRatio = getView().getWidth() / (double)getView().getHeight();
                ConstraintLayout constraintLayout = (ConstraintLayout) getView();
                ConstraintSet constraintSet = new ConstraintSet();
                int cameraSurfaceId = cameraSurfaceView.getId();
                String ratioString;

                // Example: a 720x1280 preview (ratio 0.5625) in a 1080x2160 view (ratio 0.5) is
                // wider, so height = 2160, width = (int)(2160 × 0.5625) = 1215, translationX = 540
                // − 607 = −67 and the ratio string is "W,1215:2160". In a 1080x1920 view the
                // ratios are equal and the else branch keeps 1080x1920 with no offset.
                if (ratio > viewRatio) { // Preview is wider than view
                    height = getView().getHeight();
                    width = (int) (getView().getHeight() * ratio);
                    int translationX = getView().getWidth()/2 - width/2;
                    ratioString = "W," + width + ":" + height;
                    constraintSet.connect(cameraSurfaceId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                    constraintSet.connect(cameraSurfaceId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                    constraintSet.setTranslationX(cameraSurfaceId, translationX);
                } else { // Preview is taller than view
                    width = getView().getWidth();
                    height = (int) (getView().getWidth() / ratio);
                    int translationY = getView().getHeight()/2 - height/2;
                    ratioString = "H," + width + ":" + height;
                    constraintSet.connect(cameraSurfaceId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                    constraintSet.connect(cameraSurfaceId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                    constraintSet.setTranslationY(cameraSurfaceId, translationY);
                }
                // The matrix flips x then shifts by the computed width, mapping x to width − x so
                // the mirrored image stays in the same place.
                if (settings.cameraMirroring) {
                    // Enable preview mirroring
                    Matrix transformationMatrix = new Matrix();
                    transformationMatrix.postScale(-1.0f, 1.0f);
                    transformationMatrix.postTranslate(width, 0);
                    cameraSurfaceView.setTransform(transformationMatrix);
                }
                constraintSet.setDimensionRatio(cameraSurfaceId, ratioString);
                constraintSet.applyTo(constraintLayout);
                // Asks the camera view for the chosen buffer size; onCameraViewSizeSet treats the
                // next non-zero size it reports as cameraPreviewSize.
                cameraSurfaceView.setFixedPreviewSize(previewSize.getWidth(), previewSize.getHeight());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Profiling task id kept in a field because onConfigured, running later, ends the task.
     */
    private int createCaptureSessionTaskId;

    /**
     * Needs cameraPreviewSize, cameraDevice and an attached activity; when any is missing it
     * returns, and whichever of the camera open or the view size arrives last calls it again.
     */
    private void connectCameraOutputs()
    {
        Activity activity = getActivity();
        if (cameraPreviewSize == null || cameraDevice == null || activity == null) {
            return;
        }
        try {
            Surface surface = cameraSurfaceView.getSurface();
            CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
            CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(cameraDevice.getId());
            StreamConfigurationMap cameraConfigurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // These RuntimeExceptions are not caught in this method, so they leave through the
            // caller before the capture session or the detection session starts.
            if (!cameraConfigurationMap.isOutputSupportedFor(ImageFormat.YUV_420_888)) {
                throw new RuntimeException("Unsupported output format.");
            }
            if (!cameraConfigurationMap.isOutputSupportedFor(surface)) {
                throw new RuntimeException("Unsupported output format for surface");
            }
            Size[] cameraSizes = cameraConfigurationMap.getOutputSizes(ImageFormat.YUV_420_888);
            // The analysis stream is the smallest YUV size of at least 600x600 with the preview's
            // exact aspect ratio, or the first listed YUV size if none matches.
            Size smallestCameraSize = smallestSize(cameraSizes, 600, 600, cameraPreviewSize.getWidth() / (double)cameraPreviewSize.getHeight());
            // Two buffers let the listener's acquireLatestImage drop an older frame while a newer
            // one is waiting.
            imageReader = ImageReader.newInstance(smallestCameraSize.getWidth(), smallestCameraSize.getHeight(), ImageFormat.YUV_420_888, 2);
            // Frames arrive on the processing thread, so that thread must be running (onResume)
            // before the outputs connect.
            imageReader.setOnImageAvailableListener(imageAvailableListener, processingHandler);
            List<Surface> outputSurfaces = new ArrayList<>();
            outputSurfaces.add(surface);
            outputSurfaces.add(imageReader.getSurface());
            // A video file is recorded only when settings carry a video URL; it uses the smallest
            // recorder size of at least 300x300, at 12 frames per second, in H.264 inside MPEG-4.
            if (settings.videoURL != null) {
                videoSize = smallestSize(cameraConfigurationMap.getOutputSizes(MediaRecorder.class), 300, 300);
                try {
                    mediaRecorder = new MediaRecorder();
                    mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mediaRecorder.setOutputFile(settings.videoURL.getPath());
                    mediaRecorder.setVideoFrameRate(12);
                    mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
                    mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                    // Uses the same rotation index as frame processing, so the saved video is
                    // tagged with the orientation the frames are turned to.
                    int rotation = getRotationCompensation();
                    mediaRecorder.setOrientationHint(VIDEO_ORIENTATIONS.get(rotation));
                    mediaRecorder.prepare();
                    mediaRecorder.setOnInfoListener(this);
                    mediaRecorder.setOnErrorListener(this);
                    outputSurfaces.add(mediaRecorder.getSurface());
                } catch (IOException e) {
                    e.printStackTrace();
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
            }
            createCaptureSessionTaskId = Profiling.startTask("Create capture session");
            // Session callbacks arrive on the background handler; the preview request is built in
            // onConfigured.
            cameraDevice.createCaptureSession(outputSurfaces, mSessionStateCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        // The detection session starts as soon as the capture session is requested, also after a
        // CameraAccessException; the loop polls until frames arrive.
        startSession();
    }

    /**
     * Nullable so only the first frame after a preview request ends the "Acquire image" task.
     */
    private Integer acquireImageTaskId = null;

    /**
     * Once configured, one repeating preview request feeds the screen, the image reader and, if
     * present, the recorder, so all three get the same frames.
     */
    private CameraCaptureSession.StateCallback mSessionStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
            VerIDFragment2.this.cameraCaptureSession = cameraCaptureSession;
            Profiling.endTask(createCaptureSessionTaskId);
            try {
                CaptureRequest.Builder requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                requestBuilder.addTarget(cameraSurfaceView.getSurface());
                requestBuilder.addTarget(imageReader.getSurface());
                if (mediaRecorder != null) {
                    requestBuilder.addTarget(mediaRecorder.getSurface());
                    // The recorder starts only after its surface is a target, and isVideoRecording
                    // tells stopRecordingVideo that stop() is needed.
                    mediaRecorder.start();
                    isVideoRecording = true;
                }
                CaptureRequest captureRequest = requestBuilder.build();
                acquireImageTaskId = Profiling.startTask("Acquire image");
                cameraCaptureSession.setRepeatingRequest(captureRequest, null, null);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {

        }
    };

    /**
     * Converts each frame to a grayscale VerIDImage: the Y plane is copied into an ALPHA_8 bitmap
     * whose width is the row stride, then cropped to the image's crop rect and rotated by the
     * rotation compensation in a single createBitmap call.
     */
    private ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            // Frames that arrive after the reader has been closed and its field cleared are
            // ignored.
            if (VerIDFragment2.this.imageReader == null) {
                return;
            }
            // Takes the newest frame and drops any older one, so processing can fall behind
            // without a backlog.
            Image image = imageReader.acquireLatestImage();
            try {
                if (acquireImageTaskId != null) {
                    Profiling.endTask(acquireImageTaskId);
                    acquireImageTaskId = null;
                }
                long start = System.currentTimeMillis();

                if (image == null || image.getPlanes() == null || image.getPlanes().length == 0) {
                    return;
                }
                // Only the luminance plane is used
                Image.Plane image8bit = image.getPlanes()[0];
                Rect imageCrop = image.getCropRect();
                ByteBuffer bytes8bit = image8bit.getBuffer();
                if (bytes8bit == null) {
                    return;
                }
                int rowStride = image8bit.getRowStride();
                // The bitmap width is the row stride, so each byte row of the plane lines up with
                // one bitmap row; padding bytes past the visible width fall outside the crop rect
                // used below.
                int width = rowStride;
                int height = image.getHeight();
                int requiredCapacity = width * height;
                // The Y plane can hold fewer bytes than stride × height, for example when the last
                // row has no padding; copying into a full-size buffer fills the rest with zeros so
                // copyPixelsFromBuffer gets enough data.
                if (bytes8bit.capacity() < requiredCapacity) {
                    ByteBuffer buffer = ByteBuffer.allocate(requiredCapacity);
                    ((Buffer) bytes8bit).rewind();
                    buffer.put(bytes8bit);
                    bytes8bit = buffer;
                }
                ((Buffer) bytes8bit).rewind();
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
                bitmap.copyPixelsFromBuffer(bytes8bit);
                Matrix rot = new Matrix();
                int rotation = getRotationCompensation();
                int exifOrientation = EXIF_ORIENTATIONS.get(rotation);
                switch (exifOrientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rot.postRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rot.postRotate(270);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rot.postRotate(180);
                        break;
                }
                // The crop is applied in source coordinates before the rotation; a 640x480 crop
                // with a 90° rotation yields a 480x640 bitmap.
                Bitmap cropResizedBitmap = Bitmap.createBitmap(bitmap, imageCrop.left, imageCrop.top, imageCrop.width(), imageCrop.height(), rot, false);
                ByteBuffer bytes = ByteBuffer.allocate(cropResizedBitmap.getAllocationByteCount());
                cropResizedBitmap.copyPixelsToBuffer(bytes);
                byte[] buffer = new byte[bytes.capacity()];
                ((Buffer) bytes).rewind();
                bytes.get(buffer, 0, buffer.length);
                int w = cropResizedBitmap.getWidth();
                int h = cropResizedBitmap.getHeight();
                cropResizedBitmap.recycle();
                // Uses the same monitor as the synchronized dequeueSampleBuffer, so the
                // face-detection thread never sees a half-replaced frame.
                synchronized (VerIDFragment2.this) {
                    currentImage = new VerIDImage(buffer, w, h);
                }
                long interval = System.currentTimeMillis() - start;
                Log.d("VerIDFrgmt", String.format("Processed image in %d ms", interval));
            } finally {
                if (image != null) {
                    image.close();
                }
            }
        }
    };

    /**
     * A new camera view starts the two-step sizing again: first the layout size, then the adjusted
     * preview size.
     */
    @Override
    public void onCameraViewCreated(CameraViewWrapper cameraView) {
        cameraPreviewSize = null;
        surfaceLayoutSize = null;
    }

    @Override
    public void onCameraViewSizeSet(CameraViewWrapper cameraView, int width, int height) {
        if (width != 0 && height != 0) {
            if (surfaceLayoutSize == null) {
                Profiling.logEvent("Camera surface laid out");
                surfaceLayoutSize = new Size(width, height);
                setCameraPreviewSizeFromLayout();
            } else if (cameraPreviewSize == null) {
                Profiling.logEvent("Camera surface size adjusted");
                cameraPreviewSize = new Size(width, height);
                connectCameraOutputs();
            }
        }
    }

    @Override
    public void onCameraViewDestroyed(CameraViewWrapper cameraView) {
        cameraPreviewSize = null;
        surfaceLayoutSize = null;
        stopRecordingVideo();
        try {
            if (imageReader != null) {
                imageReader.close();
                imageReader = null;
            }
            if (cameraCaptureSession != null) {
                cameraCaptureSession.stopRepeating();
                cameraCaptureSession.close();
                cameraCaptureSession = null;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {

        String info = "Unknown";
        switch (what) {
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                info = "Max duration reached";
                break;
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_APPROACHING:
                info = "Max filesize approaching";
                break;
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                info = "Max filesize reached";
                break;
            case MediaRecorder.MEDIA_RECORDER_INFO_NEXT_OUTPUT_FILE_STARTED:
                info = "Next output file started";
                break;
        }
        Log.d("VerIDFrgmt", info);
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        String msg = "Error";
        if (what == MediaRecorder.MEDIA_ERROR_SERVER_DIED) {
            msg = "Server died";
        }
        Log.d("VerIDFrgmt", msg);
    }

    /**
     * stop() on a recorder is wrapped in a Throwable catch because it throws when nothing usable
     * was recorded; either way the recorder is reset, released and cleared.
     */
    private void stopRecordingVideo() {
        if (mediaRecorder != null) {
            if (isVideoRecording) {
                try {
                    mediaRecorder.stop();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                mediaRecorder.reset();
                mediaRecorder.release();
                isVideoRecording = false;
            } else {
                mediaRecorder.release();
            }
            mediaRecorder = null;
        }
    }

    @Override
    public synchronized VerIDImage dequeueSampleBuffer() {
        VerIDImage image = null;
        if (currentImage != null) {
            try {
                image = currentImage.copy();
            } catch (Exception e) {
                Log.w("Ver-ID", "Unable to copy image", e);
            }
            currentImage = null;
        }
        return image;
    }

    /**
     * Start/reset capture session timeout timer
     */
    protected void startTimeoutTimer() {
        cancelTimeoutTimer();
        startTime = System.currentTimeMillis();
        // expiryTime is taken as milliseconds by postDelayed.
        timeoutTimerHandler.postDelayed(timeoutTimerRunnable, settings.expiryTime);
    }

    /**
     * Cancel capture session timeout timer
     */
    protected void cancelTimeoutTimer() {
        timeoutTimerHandler.removeCallbacks(timeoutTimerRunnable);
    }

    /**
     * Outcome reported by stop(); replaced at each session start, on cancel and when a final
     * evaluation result arrives.
     */
    private VerIDSessionResult result = new VerIDSessionResult();
    /**
     * Guards stop() so the delegate is told once, and tells the detection loop and UI callbacks to
     * stop scheduling work.
     */
    private boolean isStopped = false;
    /**
     * Retries used so far; compared with settings.maxRetryCount to decide whether a failed attempt
     * offers a retry dialog, and stored in the final result.
     */
    private int retryCount = 0;
    /**
     * Set in onCreate from display density; getVideoResourceId picks the guide video from it.
     */
    private VerIDFragment.ScreenDensity screenDensity = VerIDFragment.ScreenDensity.MEDIUM;
    private boolean surfaceChangedCallbackCalled = false;

    /**
     * Each start, including a retry, restarts the timeout, clears the result, stops any old
     * detection thread and builds new services before the detection loop begins. The factories
     * must be set, so the fragment must be attached.
     */
    protected void startSession() {
        startTimeoutTimer();
        result = new VerIDSessionResult();
        quitFaceDetectionHandlerThread();
        isStopped = false;
        imageProviderService = imageProviderServiceFactory.makeImageProviderService();
        faceDetectionService = faceDetectionServiceFactory.makeFaceDetectionService(settings);
        resultEvaluationService = resultEvaluationServiceFactory.makeResultEvaluationService(settings);
        imageWriterService = imageWriterServiceFactory.makeImageWriterService();

        detectFaceTaskId = Profiling.startTask("Detect first face");

        startFaceDetection();
    }

    /**
     * quit() drops pending messages, so a queued FaceDetectionRunnable is discarded; one already
     * running finishes, and its UI follow-up still checks isStopped.
     */
    private void quitFaceDetectionHandlerThread() {
        if (faceDetectionHandlerThread != null) {
            faceDetectionHandlerThread.quit();
            faceDetectionHandlerThread = null;
            faceDetectionHandler = null;
        }
    }

    /**
     * Ends when the first evaluated result comes back, measuring time to the first detected face.
     */
    private Integer detectFaceTaskId = null;

    private void startImageCapture() {
        if (cameraCaptureSession == null || cameraDevice == null) {
            return;
        }
        try {
            CaptureRequest.Builder requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            requestBuilder.addTarget(imageReader.getSurface());
            requestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            CaptureRequest captureRequest = requestBuilder.build();
            cameraCaptureSession.capture(captureRequest, null, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hops to the UI thread so the detection thread is created and read from one thread only, then
     * posts a single runnable; each runnable schedules the next, so one pass is queued at a time.
     */
    private void startFaceDetection() {
        this.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (isStopped) {
                    return;
                }
                if (faceDetectionHandlerThread == null || faceDetectionHandler == null) {
                    faceDetectionHandlerThread = new HandlerThread("Ver-ID face detection");
                    faceDetectionHandlerThread.start();
                    faceDetectionHandler = new Handler(faceDetectionHandlerThread.getLooper());
                }
                faceDetectionHandler.post(new FaceDetectionRunnable());
            }
        });
    }

    /**
     * One pass of the detection loop, run on the detection thread: it takes a frame, detects a
     * face, evaluates the result and posts the UI handling. Every early exit calls
     * startFaceDetection again, so the loop polls until services and frames are ready.
     */
    private class FaceDetectionRunnable implements Runnable {

        @Override
        public void run() {

            // Services can still be null right after a session restarts, so the loop waits instead
            // of failing.
            if (faceDetectionService == null) {
                startFaceDetection();
                return;
            }

            if (resultEvaluationService == null) {
                startFaceDetection();
                return;
            }
            if (imageProviderService == null) {
                startFaceDetection();
                return;
            }
            if (imageWriterService == null) {
                startFaceDetection();
                return;
            }
            // Null when no new frame has arrived since the last pass.
            final VerIDImage image = imageProviderService.dequeueSampleBuffer();
            if (image == null) {
                startFaceDetection();
                return;
            }

            // Detection runs on this background thread; only the result and its handling go to the
            // UI thread.
            final FaceDetectionResult faceDetectionResult = faceDetectionService.detectFaceInVerIDImage(image);

            try {

                // The image is written only if the evaluator asks for its URI, and a failed write
                // gives null instead of aborting the pass.
                final VerIDSessionResult sessionResult = resultEvaluationService.addResult(faceDetectionResult, new IResultEvaluationService.ImageSupplier() {

                    @Override
                    public Uri supplyImageUri() {
                        try {
                            return imageWriterService.writeImage(image);
                        } catch (Exception e) {
                            return null;
                        }
                    }

                });

                if (detectFaceTaskId != null) {
                    Profiling.endTask(detectFaceTaskId);
                    detectFaceTaskId = null;
                }

                // All view updates and session decisions run on the UI thread, where isStopped is
                // also set.
                runOnUIThread(new Runnable() {

                    @Override
                    public void run() {

                        Activity activity = getActivity();
                        // Results that arrive after the activity is gone or the session has ended
                        // are dropped, and the loop is not rescheduled.
                        if (activity == null || activity.isDestroyed() || isStopped) {
                            return;
                        }

                        if (faceDetectionEventLoggingService != null) {
                            faceDetectionEventLoggingService.logFaceDetectionEvent(faceDetectionResult, sessionResult);
                        }

                        // Subclass hook; it sees every result, including the one that ends the
                        // session.
                        didProduceSessionResultFromFaceDetectionResult(sessionResult, faceDetectionResult);

                        // Anti-spoofing failure, face lost or too few results are offered a retry
                        // while retries remain; after that they fall through and end the session.
                        // Example: with maxRetryCount 2, the first two such failures show the
                        // dialog and the third ends the session.
                        if ((sessionResult.outcome == VerIDSessionResult.Outcome.FAIL_ANTI_SPOOFING_CHALLENGE ||
                                sessionResult.outcome == VerIDSessionResult.Outcome.FACE_LOST ||
                                sessionResult.outcome == VerIDSessionResult.Outcome.FAIL_NUMBER_OF_RESULTS) &&
                                retryCount < settings.maxRetryCount) {
                            cancelTimeoutTimer();
                            drawCameraOverlay(null, Color.WHITE, null, null, null);
                            quitFaceDetectionHandlerThread();
                            // Picks the registration or liveness guide clip for the screen density
                            // bucket; the player starts on prepare and plays in a loop inside the
                            // dialog.
                            mediaPlayer = MediaPlayer.create(activity, getVideoResourceId());
                            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                                    Log.d("VideoGuideFragment", String.format("Errored with what %d, extra %d", what, extra));
                                    return false;
                                }
                            });
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer player) {
                                    mediaPlayer.start();
                                }
                            });
                            mediaPlayer.setLooping(true);
                            mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);

                            final SurfaceView surfaceView = new SurfaceView(activity);
                            surfaceView.setZOrderOnTop(true);
                            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                                @Override
                                public void surfaceCreated(SurfaceHolder surfaceHolder) {
                                    mediaPlayer.setSurface(surfaceHolder.getSurface());
                                }

                                @Override
                                public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

                                }

                                @Override
                                public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                                    mediaPlayer.stop();
                                    mediaPlayer.release();
                                    surfaceHolder.removeCallback(this);
                                }
                            });
                            // Holds the guide video's SurfaceView at a 4:3 aspect ratio inside the
                            // dialog.
                            FixedAspectRatioFrameLayout frameLayout = new FixedAspectRatioFrameLayout(activity, 4, 3);
                            frameLayout.setId(R.id.liveness_help);
                            frameLayout.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                            new android.app.AlertDialog.Builder(activity)
                                    .setMessage("Turn your head in the direction of the arrow")
                                    .setView(frameLayout)
                                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            result = new VerIDSessionResult(VerIDSessionResult.Outcome.CANCEL);
                                            stop();
                                        }
                                    })
                                    .setNeutralButton(R.string.tips, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Tips counts as a retry and opens the tips screen but
                                            // does not restart the session.
                                            retryCount++;
                                            Intent intent = new Intent(activity, TipsActivity.class);
                                            startActivity(intent);
                                        }
                                    })
                                    .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Try again counts as a retry and starts a fresh
                                            // session on the camera that is still open.
                                            retryCount++;
                                            startSession();
                                        }
                                    })
                                    .create()
                                    .show();
                            return;
                        }
                        // Any outcome other than WAITING or PROCESSING is final: the timer and
                        // detection thread stop and the result, with the retry count, goes to the
                        // delegate.
                        if (sessionResult.outcome != VerIDSessionResult.Outcome.WAITING &&
                                sessionResult.outcome != VerIDSessionResult.Outcome.PROCESSING) {
                            cancelTimeoutTimer();
                            drawCameraOverlay(null, Color.WHITE, null, null, null);
                            quitFaceDetectionHandlerThread();
                            result = sessionResult;
                            result.setRetryCount(retryCount);
                            stop();
                            return;
                        }

                        // Gives the default detection service the overlay's size so its default
                        // face bounds match what the user sees.
                        if (faceDetectionService instanceof VerIDFaceDetectionService) {
                            ((VerIDFaceDetectionService) faceDetectionService).viewAspectRatio = new com.dalvinex.shared.Size(viewOverlays.getWidth(), viewOverlays.getHeight());
                        }
                        // Face rectangles are in corrected image coordinates; this matrix maps
                        // them into overlay coordinates, and mapRect changes the rectangles in
                        // place.
                        Matrix matrix = getImageScaleMatrixAtImageSize(image.getCorrectedSize());
                        RectF faceRect = faceDetectionResult.faceBounds;
                        RectF defaultFaceRect = faceDetectionService.getDefaultFaceBoundsInImageSize(image.getCorrectedSize());
                        if (faceRect != null) {
                            matrix.mapRect(faceRect);
                        }
                        if (defaultFaceRect != null) {
                            matrix.mapRect(defaultFaceRect);
                        }

                        // Fixed or aligned faces get a green "hold it" prompt, a misaligned face
                        // gets an arrow toward the requested bearing, and any other status shows
                        // the default oval with the detected face.
                        switch (faceDetectionResult.status) {
                            case FACE_FIXED:
                                drawCameraOverlay(getString(R.string.great_hold_it), Color.GREEN, faceRect, null, null);
                                break;
                            case FACE_ALIGNED:
                                drawCameraOverlay(getString(R.string.great_hold_it), Color.GREEN, faceRect, null, null);
                                break;
                            case FACE_MISALIGNED:
                                drawCameraOverlay(getString(R.string.slowly_turn_to_follow_arror), Color.WHITE, faceRect, null, faceDetectionResult.faceAngle);
                                break;
                            case FACE_TURNED_TOO_FAR:
                                drawCameraOverlay(null, Color.WHITE, null, null, null);
                                // A face turned too far while evaluation is still WAITING pauses
                                // detection and shows the guide dialog; unlike the other retry
                                // dialog, its buttons do not count toward retryCount.
                                if (sessionResult.outcome == VerIDSessionResult.Outcome.WAITING) {
                                    cancelTimeoutTimer();
                                    quitFaceDetectionHandlerThread();
                                    mediaPlayer = MediaPlayer.create(activity, getVideoResourceId());
                                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                        @Override
                                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                                            Log.d("VideoGuideFragment", String.format("Errored with what %d, extra %d", what, extra));
                                            return false;
                                        }
                                    });
                                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer player) {
                                            mediaPlayer.start();
                                        }
                                    });
                                    mediaPlayer.setLooping(true);
                                    mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);

                                    final SurfaceView surfaceView = new SurfaceView(activity);
                                    surfaceView.setZOrderOnTop(true);
                                    surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                                        @Override
                                        public void surfaceCreated(SurfaceHolder surfaceHolder) {
                                            mediaPlayer.setSurface(surfaceHolder.getSurface());
                                        }

                                        @Override
                                        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

                                        }

                                        @Override
                                        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                                            mediaPlayer.stop();
                                            mediaPlayer.release();
                                            surfaceHolder.removeCallback(this);
                                        }
                                    });
                                    FixedAspectRatioFrameLayout frameLayout = new FixedAspectRatioFrameLayout(activity, 4, 3);
                                    frameLayout.setId(R.id.liveness_help);
                                    frameLayout.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                                    new android.app.AlertDialog.Builder(activity)
                                            .setMessage(R.string.you_may_have_turned_too_far)
                                            .setView(frameLayout)
                                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    result = new VerIDSessionResult(VerIDSessionResult.Outcome.CANCEL);
                                                    stop();
                                                }
                                            })
                                            .setNeutralButton(R.string.tips, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    Intent intent = new Intent(activity, TipsActivity.class);
                                                    startActivity(intent);
                                                }
                                            })
                                            .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    startSession();
                                                }
                                            })
                                            .create()
                                            .show();
                                    return;
                                }
                                break;
                            default:
                                drawCameraOverlay(getString(R.string.move_face_into_oval), Color.WHITE, defaultFaceRect, faceRect, null);
                                break;
                        }
                        // Schedules the next pass only after this one has been handled, which
                        // keeps at most one frame in flight.
                        startFaceDetection();
                    }

                });
            } catch (Exception e) {
                // An evaluation error skips this frame and keeps the loop going.
                startFaceDetection();
            }

        }

    }

    /**
     * Shows or hides the instruction text, places it 16dp above the face rectangle (or the default
     * oval, or a 16dp top line), colors its background, and passes the rectangles and optional
     * arrow values to detectedFaceView.
     */
    private void drawCameraOverlay(String instruction, int color, RectF edgeInsets, RectF faceRect, VerID.EulerAngleF eulerAngle) {
        if (instruction != null) {
            instructionTextView.setText(instruction);
            instructionView.setVisibility(View.VISIBLE);
        } else {
            instructionView.setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(instructionView.getLayoutParams());
        float topEdge;
        if (faceRect != null) {
            topEdge = faceRect.top;
        } else if (edgeInsets != null) {
            topEdge = edgeInsets.top;
        } else {
            topEdge = 16 * getResources().getDisplayMetrics().density;
        }
        // Example at density 2: a face top of 400px and an instruction height of 100px give a top
        // margin of 400 − 100 − 32 = 268px.
        lp.topMargin = (int) (topEdge - instructionView.getHeight() - (16) * getResources().getDisplayMetrics().density);
        instructionView.setLayoutParams(lp);
        if (color == Color.WHITE) {
            instructionTextView.setBackgroundResource(R.drawable.rounded_corner_white);
        } else {
            instructionTextView.setBackgroundResource(R.drawable.rounded_corner_green);
        }
        Double yaw = null;
        Double distance = null;
        // The arrow's yaw and distance are computed only when an angle is given, which happens
        // only for misaligned faces.
        if (eulerAngle != null && faceDetectionService != null) {
            yaw = faceDetectionService.getAngleFromAngleToBearing(eulerAngle, faceDetectionService.getRequestedBearing());
            distance = faceDetectionService.getDistanceFromAngleToBearing(eulerAngle, faceDetectionService.getRequestedBearing());
        }
        detectedFaceView.setFaceRect(edgeInsets, faceRect, color, Color.argb(128, 0, 0, 0), yaw, distance);
    }

    /**
     * Builds a center-crop mapping from image to overlay. Example: a 480x640 image (ratio 0.75) in
     * a 1080x1920 overlay (ratio 0.5625) keeps a 360px-wide middle band from x 60 to 420, so the
     * matrix shifts by −60 and scales by 1080 / 360 = 3.
     */
    private Matrix getImageScaleMatrixAtImageSize(com.dalvinex.shared.Size imageSize) {
        float viewWidth = viewOverlays.getWidth();
        float ratio = viewWidth / viewOverlays.getHeight();
        float imageRatio = (float)imageSize.width / (float)imageSize.height;
        RectF sourceRect = new RectF();
        if (imageRatio > ratio) {
            sourceRect.bottom = imageSize.height;
            float width = imageSize.height * ratio;
            sourceRect.left = imageSize.width / 2 - width / 2;
            sourceRect.right = imageSize.width / 2 + width / 2;
        } else {
            sourceRect.right = imageSize.width;
            float height = imageSize.width / ratio;
            sourceRect.top = imageSize.height / 2 - height / 2;
            sourceRect.bottom = imageSize.height / 2 + height / 2;
        }

        float scale = viewWidth/ sourceRect.width();

        Matrix matrix = new Matrix();
        matrix.setTranslate(0 - sourceRect.left, 0 - sourceRect.top);
        matrix.postScale(scale, scale);

        return matrix;
    }

    /**
     * Runs at most once per session: it stops detection, closes the camera, cancels the timeout
     * and reports the current result. startSession clears isStopped, so a retried session can end
     * again.
     */
    protected void stop() {

        if (!isStopped) {
            isStopped = true;
            quitFaceDetectionHandlerThread();
            closeCamera();
            cancelTimeoutTimer();
            if (getDelegate() != null) {
                getDelegate().verIDFragmentDidEndSessionWithResult(this, result);
            }
        }
    }

    /**
     * Empty by default; called on the UI thread for every evaluated frame before the fragment acts
     * on the outcome.
     */
    protected void didProduceSessionResultFromFaceDetectionResult(VerIDSessionResult result, FaceDetectionResult faceDetectionResult) {
        // Implement as needed by the subclass
    }

    /**
     * Runs at once when already on the main thread, otherwise posts to it; callers must not rely
     * on the runnable having run when this returns.
     */
    protected final void runOnUIThread(Runnable runnable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }


    /**
     * Shows an error message dialog.
     */
    public static class ErrorDialog extends DialogFragment {

        private static final String ARG_MESSAGE = "message";

        /**
         * The message is stored in the arguments, so it survives dialog re-creation.
         */
        public static VerIDCameraFragment.ErrorDialog newInstance(String message) {
            VerIDCameraFragment.ErrorDialog dialog = new VerIDCameraFragment.ErrorDialog();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = getActivity();
            if (activity == null) {
                return null;
            }
            // Pressing OK finishes the host activity.
            return new android.support.v7.app.AlertDialog.Builder(activity)
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            activity.finish();
                        }
                    })
                    .create();
        }

    }

    /**
     * Shows OK/Cancel confirmation dialog about camera permission.
     */
    public static class ConfirmationDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = getActivity();
            if (activity == null) {
                return null;
            }
            // OK requests the CAMERA permission from the activity with REQUEST_CAMERA_PERMISSION,
            // and Cancel finishes the activity.
            return new android.support.v7.app.AlertDialog.Builder(activity)
                    .setMessage(R.string.access_to_camera)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                                    REQUEST_CAMERA_PERMISSION);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (activity != null) {
                                        activity.finish();
                                    }
                                }
                            })
                    .create();
        }
    }

    /**
     * Picks the guide video by density bucket, using the registration clip for registration
     * settings and the liveness clip otherwise.
     */
    int getVideoResourceId() {
        switch (screenDensity) {
            case MEDIUM:
                if (settings instanceof VerIDRegistrationSessionSettings) {
                    return R.raw.registration_1;
                }
                return R.raw.liveness_detection_1;
            case HIGH:
                if (settings instanceof VerIDRegistrationSessionSettings) {
                    return R.raw.registration_2;
                }
                return R.raw.liveness_detection_2;
            case EXTRA_HIGH:
                if (settings instanceof VerIDRegistrationSessionSettings) {
                    return R.raw.registration_3;
                }
                return R.raw.liveness_detection_3;
        }
        return -1;
    }
}
