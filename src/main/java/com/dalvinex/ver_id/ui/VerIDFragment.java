/*
 * Drives one face session at a time on the Camera1 preview. Preview frames land in a single slot;
 * a background HandlerThread takes the newest one, runs face detection and result evaluation, and
 * hands the outcome to the UI thread. The UI thread draws the oval and instruction and only then
 * queues the next frame, so at most one frame is processed at a time. The session ends when the
 * evaluator returns a final outcome, the expiry timer fires, or the user cancels the retry dialog;
 * stop reports the result once per attempt. The isStopped and sessionRequested flags let a
 * requested session start on resume, including after the tips screen.
 */
package com.dalvinex.ver_id.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinex.shared.Size;
import com.dalvinex.shared.ui.TransformableRelativeLayout;
import com.dalvinex.shared.ui.VerIDCameraFragment;
import com.dalvinex.ver_id.R;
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
import com.dalvinex.ver_id.session.VerIDSessionResult;
import com.dalvinex.ver_id.session.VerIDSessionSettings;

/**
 * Fragment that runs a Ver-ID session on the Camera1 preview: every preview frame goes through the
 * face detection service and the result evaluation service until the session ends, then the
 * result goes to the host activity, a {@link VerIDFragmentDelegate}.
 *
 * Create it with {@link #newInstance(VerIDSessionSettings, VerIDTheme)}; the session begins with
 * {@link #startSession()}, at once or as soon as the fragment is shown. Service factories the
 * activity implements replace the default services, as in {@link VerIDFragment2}.
 */
public class VerIDFragment<T extends VerIDSessionSettings> extends VerIDCameraFragment implements IImageProviderServiceFactory, IImageProviderService {

    /**
     * Density bucket that picks the guide videos
     */
    public enum ScreenDensity {
        MEDIUM, HIGH, EXTRA_HIGH
    }

    /**
     * Read from the arguments in onCreate; if absent, startSession never gets past its guard.
     */
    private T settings;
    private VerIDTheme theme;
    /**
     * Set only when the host activity implements the delegate interface; without one the result is
     * dropped.
     */
    private VerIDFragmentDelegate delegate;
    private IImageProviderServiceFactory imageProviderServiceFactory;
    private IFaceDetectionServiceFactory faceDetectionServiceFactory;
    private IImageWriterServiceFactory imageWriterServiceFactory;
    private IResultEvaluationServiceFactory<T> resultEvaluationServiceFactory;
    private IFaceDetectionEventLoggingService faceDetectionEventLoggingService;
    private IImageProviderService imageProviderService;
    private IFaceDetectionService faceDetectionService;
    private IResultEvaluationService resultEvaluationService;
    private IImageWriterService imageWriterService;
    private HandlerThread faceDetectionThread;
    private Handler faceDetectionHandler;
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    private DetectedFaceView detectedFaceView;
    private View instructionView;
    private TextView instructionTextView;
    private VerIDImage currentImage;
    /**
     * Replaced by every startSession; a timeout marks this object, while an evaluator's final
     * outcome replaces it.
     */
    private VerIDSessionResult result = new VerIDSessionResult();
    /**
     * sessionRequested says a session should run, isStopped says none is running; onResume starts
     * one when both hold.
     */
    private boolean sessionRequested = false;
    private boolean isStopped = true;
    /**
     * Counts retries for the life of the fragment instance; startSession does not reset it, and
     * stop copies it into the result.
     */
    private int retryCount = 0;

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // A timeout after the session ended does nothing. One during a session ends it
            // directly through stop, bypassing onSessionResult, so no retry dialog is offered.
            if (!isStopped) {
                result.outcome = VerIDSessionResult.Outcome.FAIL_NUMBER_OF_RESULTS;
                stop();
            }
        }
    };

    public static <T extends VerIDSessionSettings> VerIDFragment<T> newInstance(T settings, VerIDTheme theme) {
        return withArguments(new VerIDFragment<T>(), settings, theme);
    }

    /**
     * Shared by subclasses' newInstance so each keeps its own type while storing settings and
     * theme under the same keys.
     */
    protected static <F extends VerIDFragment<?>> F withArguments(F fragment, VerIDSessionSettings settings, VerIDTheme theme) {
        Bundle args = new Bundle();
        args.putParcelable("settings", settings);
        args.putParcelable("theme", theme);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            settings = getArguments().getParcelable("settings");
            theme = getArguments().getParcelable("theme");
        }
        // A missing theme falls back to the default; missing settings stay null.
        if (theme == null) {
            theme = VerIDTheme.getDefault();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        delegate = context instanceof VerIDFragmentDelegate ? (VerIDFragmentDelegate) context : null;
        // Each service comes from the host activity when it implements the matching factory,
        // otherwise from a default. The default image provider is this fragment, which serves
        // preview frames.
        imageProviderServiceFactory = context instanceof IImageProviderServiceFactory ? (IImageProviderServiceFactory) context : this;
        faceDetectionServiceFactory = context instanceof IFaceDetectionServiceFactory ? (IFaceDetectionServiceFactory) context : new VerIDFaceDetectionServiceFactory();
        imageWriterServiceFactory = context instanceof IImageWriterServiceFactory ? (IImageWriterServiceFactory) context : new VerIDImageWriterServiceFactory(context);
        resultEvaluationServiceFactory = context instanceof IResultEvaluationServiceFactory ? (IResultEvaluationServiceFactory<T>) context : new VerIDResultEvaluationServiceFactory<T>();
        // Event logging is optional and has no default.
        if (context instanceof IFaceDetectionEventLoggingServiceFactory) {
            faceDetectionEventLoggingService = ((IFaceDetectionEventLoggingServiceFactory) context).makeFaceDetectionLoggingService();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach isAdded is false, so startSession returns early; a stop after this point
        // reports to nobody.
        delegate = null;
        imageProviderServiceFactory = null;
        faceDetectionServiceFactory = null;
        imageWriterServiceFactory = null;
        resultEvaluationServiceFactory = null;
        faceDetectionEventLoggingService = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The face view is added to the overlays first and the instruction layout inflated after
        // it, so the instruction is drawn above the oval.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(theme.getBackgroundColour());
        TransformableRelativeLayout viewOverlays = getViewOverlays();
        detectedFaceView = (DetectedFaceView) inflater.inflate(R.layout.detected_face_view, viewOverlays, false);
        viewOverlays.addTransformableView(detectedFaceView);
        inflater.inflate(R.layout.verid_authentication_fragment, viewOverlays, true);
        instructionView = viewOverlays.findViewById(R.id.instruction);
        instructionTextView = (TextView) viewOverlays.findViewById(R.id.instruction_textview);
        instructionTextView.setText(R.string.preparing_face_detection);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a session requested before the fragment was added, or one left open for the tips
        // screen.
        if (sessionRequested && isStopped) {
            startSession();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a finishing or vanished activity ends the session; an ordinary pause leaves the
        // attempt and its timer running.
        if (getActivity() == null || getActivity().isFinishing()) {
            stop();
        }
    }

    /**
     * Starts a new session attempt: a new result, new services and a new expiry timer. Before the
     * fragment is attached it only asks for the session, which then starts on resume.
     */
    public void startSession() {
        sessionRequested = true;
        // Not yet added or no settings: the request stays recorded for onResume, though without
        // settings it never starts.
        if (!isAdded() || settings == null) {
            return;
        }
        // Calling this while an attempt runs replaces that attempt without going through stop, so
        // the delegate hears nothing about it.
        result = new VerIDSessionResult();
        isStopped = false;
        imageProviderService = imageProviderServiceFactory.makeImageProviderService();
        faceDetectionService = faceDetectionServiceFactory.makeFaceDetectionService(settings);
        resultEvaluationService = resultEvaluationServiceFactory.makeResultEvaluationService(settings);
        imageWriterService = imageWriterServiceFactory.makeImageWriterService();
        timeoutHandler.removeCallbacks(timeoutRunnable);
        // postDelayed takes milliseconds, so expiryTime is read as milliseconds; removing first
        // keeps a single pending timer across retries.
        timeoutHandler.postDelayed(timeoutRunnable, settings.expiryTime);
        // Quitting the old thread drops any later post to its handler, so an old loop cannot keep
        // queuing frames next to the new one.
        quitFaceDetectionThread();
        faceDetectionThread = new HandlerThread("Ver-ID face detection");
        faceDetectionThread.start();
        faceDetectionHandler = new Handler(faceDetectionThread.getLooper());
        // The loop starts at once and polls until a preview frame arrives.
        faceDetectionHandler.post(faceDetectionRunnable);
    }

    /**
     * Ends the session and hands its result to the delegate, once per attempt
     */
    protected void stop() {
        // Only the first call per attempt reports; later calls return here.
        if (isStopped) {
            return;
        }
        isStopped = true;
        // Cleared so onResume does not restart the ended session.
        sessionRequested = false;
        timeoutHandler.removeCallbacks(timeoutRunnable);
        quitFaceDetectionThread();
        if (resultEvaluationService != null) {
            resultEvaluationService.setIsStopped(true);
        }
        // The retry count travels with every reported result, including cancel and timeout.
        result.setRetryCount(retryCount);
        if (delegate != null) {
            delegate.verIDFragmentDidEndSessionWithResult(this, result);
        }
    }

    private void quitFaceDetectionThread() {
        if (faceDetectionThread != null) {
            faceDetectionThread.quit();
            faceDetectionThread = null;
            faceDetectionHandler = null;
        }
    }

    @Override
    protected void onPreviewImage(YuvImage image) {
        synchronized (this) {
            // Each preview frame overwrites the slot, so frames that arrive during detection are
            // dropped and only the newest is kept. This lock is the same monitor as the
            // synchronized dequeueSampleBuffer.
            currentImage = new VerIDImage(image, getEXIFOrientation());
        }
    }

    @Override
    public IImageProviderService makeImageProviderService() {
        // The default provider is the fragment itself, fed by onPreviewImage.
        return this;
    }

    /**
     * The latest preview frame, each frame at most once; null when no new frame came
     */
    @Override
    public synchronized VerIDImage dequeueSampleBuffer() {
        VerIDImage image = currentImage;
        currentImage = null;
        return image;
    }

    /**
     * Detects the face in the next frame, adds the result to the session, shows it and comes
     * back for the next frame until the session ends.
     */
    private final Runnable faceDetectionRunnable = new Runnable() {
        @Override
        public void run() {
            // Captured so this run keeps posting to its own thread even after a restart swaps the
            // field.
            final Handler handler = faceDetectionHandler;
            if (isStopped || handler == null) {
                return;
            }
            final VerIDImage image = imageProviderService.dequeueSampleBuffer();
            if (image == null) {
                // No new frame yet: try again in 30 ms on the same thread.
                handler.postDelayed(this, 30);
                return;
            }
            // Detection and evaluation run on the background thread; only the UI update below runs
            // on the UI thread.
            final FaceDetectionResult faceDetectionResult = faceDetectionService.detectFaceInVerIDImage(image);
            final VerIDSessionResult sessionResult;
            try {
                // The image is written only if the evaluator asks for its URI; a write failure
                // yields a null URI with a warning instead of failing the frame.
                sessionResult = resultEvaluationService.addResult(faceDetectionResult, new IResultEvaluationService.ImageSupplier() {
                    @Override
                    public Uri supplyImageUri() {
                        try {
                            return imageWriterService.writeImage(image);
                        } catch (Exception e) {
                            Log.w("Ver-ID", "Unable to write image", e);
                            return null;
                        }
                    }
                });
            } catch (Exception e) {
                // An evaluation error skips this frame and moves straight to the next one without
                // touching the UI.
                handler.post(this);
                return;
            }
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // Results that arrive after the session stopped, or after the fragment left
                    // its activity, are discarded, and the loop ends here.
                    if (isStopped || getActivity() == null) {
                        return;
                    }
                    if (faceDetectionEventLoggingService != null) {
                        faceDetectionEventLoggingService.logFaceDetectionEvent(faceDetectionResult, sessionResult);
                    }
                    if (onSessionResult(sessionResult, faceDetectionResult, image.getCorrectedSize())) {
                        // The next frame is queued only after the UI has shown this one.
                        handler.post(faceDetectionRunnable);
                    }
                }
            });
        }
    };

    /**
     * Shows the frame's result on the UI thread
     * @return true to go on with the next frame
     */
    private boolean onSessionResult(VerIDSessionResult sessionResult, FaceDetectionResult faceDetectionResult, Size imageSize) {
        VerIDSessionResult.Outcome outcome = sessionResult.outcome;
        // Still collecting: show the guidance and keep going.
        if (outcome == VerIDSessionResult.Outcome.WAITING || outcome == VerIDSessionResult.Outcome.PROCESSING) {
            showFaceDetectionResult(faceDetectionResult, imageSize);
            return true;
        }
        // Any final outcome clears the instruction and the oval, both before a retry dialog and
        // before the session ends.
        showInstruction(null, Color.WHITE, null, null);
        // With maxRetryCount 2, these failures offer a retry at retryCount 0 and 1, and the third
        // ends the session with the failure. Any other final outcome ends it at once.
        if ((outcome == VerIDSessionResult.Outcome.FAIL_ANTI_SPOOFING_CHALLENGE || outcome == VerIDSessionResult.Outcome.FACE_LOST
                || outcome == VerIDSessionResult.Outcome.FAIL_NUMBER_OF_RESULTS) && retryCount < settings.maxRetryCount) {
            offerRetry(sessionResult);
            return false;
        }
        // The evaluator's result replaces the session's own result before stop reports it.
        result = sessionResult;
        stop();
        return false;
    }

    private void showFaceDetectionResult(FaceDetectionResult faceDetectionResult, Size imageSize) {
        // The concrete service is told the overlay size on every shown frame.
        if (faceDetectionService instanceof VerIDFaceDetectionService) {
            ((VerIDFaceDetectionService) faceDetectionService).viewAspectRatio = new Size(getViewOverlays().getWidth(), getViewOverlays().getHeight());
        }
        Matrix matrix = imageToViewMatrix(imageSize);
        RectF faceRect = faceDetectionResult.faceBounds != null ? new RectF(faceDetectionResult.faceBounds) : null;
        // Mapped like the face bounds; used to place the oval when no face status below applies.
        RectF defaultFaceRect = faceDetectionService.getDefaultFaceBoundsInImageSize(imageSize);
        if (faceRect != null) {
            matrix.mapRect(faceRect);
        }
        if (defaultFaceRect != null) {
            matrix.mapRect(defaultFaceRect);
        }
        // Only FACE_MISALIGNED passes the detection result, which is what makes showInstruction
        // draw the turn arrow.
        switch (faceDetectionResult.status) {
            case FACE_FIXED:
            case FACE_ALIGNED:
                showInstruction(getString(R.string.great_hold_it), theme.getHighlightColours().getColour(), faceRect, null);
                break;
            case FACE_MISALIGNED:
                showInstruction(getString(R.string.slowly_turn_to_follow_arror), Color.WHITE, faceRect, faceDetectionResult);
                break;
            case FACE_TURNED_TOO_FAR:
                showInstruction(getString(R.string.you_may_have_turned_too_far), Color.WHITE, faceRect, null);
                break;
            default:
                showInstruction(getString(R.string.move_face_into_oval), Color.WHITE, defaultFaceRect, null);
        }
    }

    /**
     * Maps image pixels to the overlay, cropping the image to the overlay's aspect ratio about its
     * centre
     */
    private Matrix imageToViewMatrix(Size imageSize) {
        float viewWidth = getViewOverlays().getWidth();
        float viewHeight = getViewOverlays().getHeight();
        Matrix matrix = new Matrix();
        // Before layout the size is zero; returning identity avoids an infinite scale.
        if (viewWidth == 0 || viewHeight == 0) {
            return matrix;
        }
        // The scale covers the view and crops the overflow equally. Example: a 480x640 image on a
        // 1080x1920 overlay gives scale max(2.25, 3.0) = 3, a 1440x1920 picture that loses 180 px
        // on each side. The image centre (240, 320) maps to the view centre (540, 960).
        float scale = Math.max(viewWidth / imageSize.width, viewHeight / imageSize.height);
        matrix.setTranslate(-imageSize.width / 2f, -imageSize.height / 2f);
        matrix.postScale(scale, scale);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
        return matrix;
    }

    private void showInstruction(String instruction, int color, RectF ovalRect, FaceDetectionResult faceDetectionResult) {
        if (instructionView == null) {
            return;
        }
        if (instruction != null) {
            instructionTextView.setText(instruction);
            instructionView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(instructionView.getLayoutParams());
            float margin = 16 * getResources().getDisplayMetrics().density;
            // Places the instruction one margin above the oval's top, never above 0, using the
            // instruction's height from its last layout. Example at density 2: oval top 600,
            // height 100 gives 600 - 100 - 32 = 468. With no oval it sits one margin from the top.
            lp.topMargin = ovalRect != null ? Math.max(0, (int) (ovalRect.top - instructionView.getHeight() - margin)) : (int) margin;
            instructionView.setLayoutParams(lp);
        } else {
            instructionView.setVisibility(View.GONE);
        }
        // Only pure white picks the white background; any other colour, such as the theme
        // highlight, gets the green one.
        instructionTextView.setBackgroundResource(color == Color.WHITE ? R.drawable.rounded_corner_white : R.drawable.rounded_corner_green);
        Double angle = null;
        Double distance = null;
        // Arrow direction and length come from the service, measured from the face angle to the
        // requested bearing.
        if (faceDetectionResult != null && faceDetectionResult.faceAngle != null) {
            angle = faceDetectionService.getAngleFromAngleToBearing(faceDetectionResult.faceAngle, faceDetectionService.getRequestedBearing());
            distance = faceDetectionService.getDistanceFromAngleToBearing(faceDetectionResult.faceAngle, faceDetectionService.getRequestedBearing());
        }
        // The face rect is not passed, so only the target oval is drawn, with the area outside it
        // dimmed by half-transparent black.
        detectedFaceView.setFaceRect(ovalRect, null, color, Color.argb(128, 0, 0, 0), angle, distance);
    }

    /**
     * Lets the user cancel, read the tips or try again after a failed attempt
     */
    private void offerRetry(final VerIDSessionResult sessionResult) {
        // The timer and detection thread stop while the dialog is up, but isStopped stays false,
        // so nothing is reported until a button is chosen.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        quitFaceDetectionThread();
        final Activity activity = getActivity();
        // FACE_LOST gets the oval hint; the other two retry outcomes get the turn hint.
        String message = sessionResult.outcome == VerIDSessionResult.Outcome.FACE_LOST ? getString(R.string.move_face_into_oval) : getString(R.string.slowly_turn_to_follow_arror);
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel reports a fresh CANCEL result instead of the failed one.
                        result = new VerIDSessionResult(VerIDSessionResult.Outcome.CANCEL);
                        stop();
                    }
                })
                .setNeutralButton(R.string.tips, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        retryCount++;
                        // Marks the attempt stopped without calling stop, so nothing is reported;
                        // with sessionRequested set, onResume starts the next attempt when the
                        // tips screen closes.
                        isStopped = true;
                        sessionRequested = true;
                        startActivity(new Intent(activity, TipsActivity.class));
                    }
                })
                .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Try again counts a retry and starts a new attempt right away.
                        retryCount++;
                        startSession();
                    }
                })
                .show();
    }
}
