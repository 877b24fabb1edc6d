/*
 * Hosts one face session: it takes the session settings and theme from the launching intent, from
 * built-in defaults or from saved state, applies any session locale, adds the camera fragment and
 * loads VerID. The fragment reports the finished session through the delegate callbacks. Those
 * callbacks build resultIntent and then either open ResultActivity, whose result code is passed
 * back with that intent, or finish at once. A second camera path binds CameraService and hands its
 * camera device to a VerIDFragment2. It runs only when shouldUseCamera2 returns true, and the base
 * class returns false. Subclasses supply default settings, the result texts and the result
 * evaluation service.
 */
package com.dalvinex.ver_id.ui;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.dalvinex.shared.ui.VerIDCameraFragment;
import com.dalvinex.ver_id.R;
import com.dalvinex.ver_id.VerID;
import com.dalvinex.ver_id.model.EyeCoordinates;
import com.dalvinex.ver_id.model.VerIDFace;
import com.dalvinex.ver_id.services.CameraService;
import com.dalvinex.ver_id.services.IFaceDetectionEventLoggingService;
import com.dalvinex.ver_id.services.IFaceDetectionEventLoggingServiceFactory;
import com.dalvinex.ver_id.services.IFaceDetectionService;
import com.dalvinex.ver_id.services.IFaceDetectionServiceFactory;
import com.dalvinex.ver_id.services.IImageWriterService;
import com.dalvinex.ver_id.services.IImageWriterServiceFactory;
import com.dalvinex.ver_id.services.IResultEvaluationServiceFactory;
import com.dalvinex.ver_id.services.VerIDFaceDetectionService;
import com.dalvinex.ver_id.services.VerIDImageWriterService;
import com.dalvinex.ver_id.session.VerIDSessionResult;
import com.dalvinex.ver_id.session.VerIDSessionSettings;
import com.dalvinex.ver_id.util.Profiling;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Base activity class for facial liveness detection, authentication and registration.
 * @param <T> Session settings type
 */
public abstract class VerIDActivity<T extends VerIDSessionSettings> extends AppCompatActivity implements Observer, VerIDFragmentDelegate, VerIDFragment2Delegate, IFaceDetectionServiceFactory, IImageWriterServiceFactory, IResultEvaluationServiceFactory<T>, IFaceDetectionEventLoggingServiceFactory {

    /**
     * Key for storing Ver-ID session settings in activity intent extras.
     */
    public static final String EXTRA_SETTINGS = "com.dalvinex.ver_id.EXTRA_SETTINGS";
    /**
     * Key for storing Ver-ID session result in activity intent extras.
     */
    public static final String EXTRA_SESSION_RESULT = "com.dalvinex.ver_id.EXTRA_SESSION_RESULT";
    /**
     * Key for storing Ver-ID theme in activity intent extras.
     */
    public static final String EXTRA_THEME = "com.dalvinex.ver_id.EXTRA_THEME";

    /**
     * Dialog tag shared by the permission rationale dialog and the camera access error dialog.
     */
    private static final String FRAGMENT_DIALOG = "com.dalvinex.FRAGMENT_DIALOG";
    /**
     * Tag used to add the camera fragment and to find it again after the activity is recreated.
     */
    private static final String FRAGMENT_CAMERA = "com.dalvinex.FRAGMENT_CAMERA";
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    /**
     * Null until a session ends or a saved result is restored in onCreate. It is passed to
     * setResult either directly or after the result screen returns.
     */
    protected Intent resultIntent;
    protected T settings;
    protected VerIDTheme theme;
    /**
     * Set only on the Camera2 path. While it is null, openCamera does nothing and the service
     * connection skips the fragment.
     */
    private VerIDFragment2<T> verIDFragment;
    private boolean isCameraServiceBound = false;
    /**
     * Profiling task started in bindCameraService and ended in onServiceConnected, so it times the
     * service binding.
     */
    private int bindServiceTaskId;
    /**
     * Locale in effect before the session locale was applied. It stays null when settings carry no
     * session locale, and finish then leaves the configuration alone.
     */
    private Locale originalLocale;
    private static final int REQUEST_CODE_SHOW_RESULT = 2;

    /**
     * On connect it takes the camera observable from the binder, passes any open camera device to
     * the Camera2 fragment and observes it. Disconnecting reverses each step.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Profiling.endTask(bindServiceTaskId);
            CameraService.CameraServiceBinder binder = (CameraService.CameraServiceBinder)service;
            cameraObservable = binder.getCameraObservable();
            // The device reaches the fragment only on Lollipop or newer and only if the service
            // already holds one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (cameraObservable.getCameraDevice() != null) {
                    if (verIDFragment != null) {
                        verIDFragment.setCamera(cameraObservable.getCameraDevice());
                    }
                }
            }
            cameraObservable.addObserver(VerIDActivity.this);
            isCameraServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The observable may already have been cleared by onStop, hence the null check.
            if (cameraObservable != null) {
                cameraObservable.deleteObserver(VerIDActivity.this);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (verIDFragment != null) {
                    verIDFragment.setCamera(null);
                }
            }
            cameraObservable = null;
            isCameraServiceBound = false;
        }
    };
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected or onStop.
     */
    private CameraService.CameraObservable cameraObservable;

    /**
     * Create default settings when launching an activity for an action for which an intent with no activity extras was provided.
     * @return Default settings
     */
    protected abstract T createDefaultSettings();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Profiling.logEvent("VerIDActivity onCreate called");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ver_id);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        findViewById(R.id.activity_ver_id).setBackgroundColor(Color.BLACK);

        // No saved state means a fresh launch, which reads the intent and adds a new fragment.
        // Otherwise state comes from the bundle and the fragment manager restores the fragment
        // itself.
        if (savedInstanceState == null) {
            String apiSecret = null;
            if (getIntent() != null) {
                settings = getIntent().getParcelableExtra(EXTRA_SETTINGS);
                if (settings != null) {
                    apiSecret = settings.apiSecret;
                }
                // Theme stays null when no theme extra is given.
                Parcelable parcelableExtra = getIntent().getParcelableExtra(EXTRA_THEME);
                if (parcelableExtra != null) {
                    theme = (VerIDTheme) parcelableExtra;
                }
            }
            if (settings == null) {
                settings = createDefaultSettings();
            }
            // Settings with camera id 0 and the front lens are switched to the back lens with
            // camera id -1 before the fragment is created.
            if (settings.cameraId == 0 && settings.cameraLensFacing == VerIDSessionSettings.CameraLensFacing.FRONT) {
                settings.cameraLensFacing = VerIDSessionSettings.CameraLensFacing.BACK;
                settings.cameraId = -1;
            }
            Fragment cameraFragment = createFragment();
            // A VerIDFragment starts its session right away. A VerIDFragment2 is only stored and
            // given this activity as delegate, and its camera is opened later from onStart.
            if (cameraFragment instanceof VerIDFragment) {
                ((VerIDFragment) cameraFragment).startSession();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && shouldUseCamera2() && cameraFragment instanceof VerIDFragment2) {
                verIDFragment = (VerIDFragment2<T>) cameraFragment;
                verIDFragment.setDelegate(this);
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_ver_id, cameraFragment, FRAGMENT_CAMERA)
                    .commit();
            // apiSecret is still null here when the intent carried no settings, because default
            // settings are not read for it.
            VerID.shared.load(this, apiSecret);
        } else {
            settings = savedInstanceState.getParcelable(EXTRA_SETTINGS);
            if (shouldUseCamera2()) {
                // The restored fragment is found by tag rather than added again, which would
                // create a second camera fragment.
                verIDFragment = (VerIDFragment2<T>) getSupportFragmentManager().findFragmentByTag(FRAGMENT_CAMERA);
            }
            theme = savedInstanceState.getParcelable(EXTRA_THEME);
            // Rebuilding resultIntent lets a result screen that returns after recreation still
            // pass back the session result.
            VerIDSessionResult result = savedInstanceState.getParcelable(EXTRA_SESSION_RESULT);
            if (result != null) {
                resultIntent = getResultIntent(result);
            }
        }
        // Changes the locale of the shared application resources. The old locale is kept so finish
        // can undo the change. API levels below 17 assign the field directly, and newer ones use
        // setLocale.
        if (settings != null && settings.sessionLocale != null) {
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            originalLocale = configuration.locale;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.locale = settings.sessionLocale;
            } else {
                configuration.setLocale(settings.sessionLocale);
            }
            resources.updateConfiguration(configuration, null);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // Full screen with the action bar hidden, on top of the black background set above.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Create camera fragment
     * @return Camera fragment for the session
     */
    protected Fragment createFragment() {
        // Only the legacy VerIDFragment receives the theme.
        if (!shouldUseCamera2()) {
            return VerIDFragment.newInstance(settings, theme);
        } else {
            return VerIDFragment2.newInstance(settings);
        }
    }

    /**
     * Indicates whether Camera 2 API should be used on devices running Android Lollipop (API level 21) or higher
     * @return `true` if Camera2 API should be used, `false` otherwise
     */
    protected boolean shouldUseCamera2() {
        // Base default. Every Camera2 branch in this class depends on a subclass overriding this.
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The runtime permission is checked here only for the Camera2 path.
        if (shouldUseCamera2() && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        } else {
            openCamera();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinding and clearing the flag here lets the next onStart bind again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isCameraServiceBound) {
            unbindService(serviceConnection);
            if (cameraObservable != null) {
                cameraObservable.deleteObserver(this);
                cameraObservable = null;
            }
            isCameraServiceBound = false;
        }
    }

    private void openCamera() {
        // If VerID reports that the camera with the requested lens facing is already open, the
        // device is taken from the bound CameraService. Otherwise the fragment opens the camera
        // itself.
        if (shouldUseCamera2() && verIDFragment != null && VerID.shared.getOpenCamera() == settings.cameraLensFacing) {
            bindCameraService();
        } else if (shouldUseCamera2() && verIDFragment != null) {
            verIDFragment.openCamera();
        }
    }

    private void bindCameraService() {
        if (shouldUseCamera2()) {
            Intent intent = new Intent(this, CameraService.class);
            if (settings != null) {
                // The lens facing goes to the service as an intent extra only when settings exist.
                intent.putExtra("com.dalvinex.EXTRA_CAMERA_LENS_FACING", settings.cameraLensFacing);
            }
            bindServiceTaskId = Profiling.startTask("Bind camera service");
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof CameraService.CameraObservable) {
            cameraObservable.getCameraDevice();
        }
    }

    private void requestCameraPermission() {
        // Shows the rationale dialog when the platform asks for one. Otherwise it requests the
        // permission directly, and the answer arrives in onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(VerIDActivity.this, Manifest.permission.CAMERA)) {
            new VerIDCameraFragment.ConfirmationDialog().show(getSupportFragmentManager(), FRAGMENT_DIALOG);
        } else {
            ActivityCompat.requestPermissions(VerIDActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Denial, or anything other than exactly one grant result, shows the error dialog and
            // leaves the camera closed.
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                VerIDCameraFragment.ErrorDialog.newInstance(getString(R.string.access_to_camera)).show(getSupportFragmentManager(), FRAGMENT_DIALOG);
            } else {
                openCamera();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void verIDFragmentDidEndSessionWithResult(VerIDFragment verIDFragment, VerIDSessionResult result) {
        // Both fragment types end the same way: build the result intent first, then decide how to
        // finish.
        resultIntent = getResultIntent(result);
        onSessionFinished(result);
    }

    @Override
    public void verIDFragmentDidEndSessionWithResult(VerIDFragment2 verIDFragment, VerIDSessionResult result) {
        resultIntent = getResultIntent(result);
        onSessionFinished(result);
    }

    /**
     * Format session result as intent extra data.
     * @param result Session result
     * @return Intent with session result and settings as extras
     */
    protected Intent getResultIntent(VerIDSessionResult result) {
        Intent intent = new Intent();
        // A session still WAITING is reported as CANCEL, and the passed result object itself is
        // changed. For example, a session ended while waiting is returned with outcome CANCEL.
        if (result.outcome == VerIDSessionResult.Outcome.WAITING) {
            result.outcome = VerIDSessionResult.Outcome.CANCEL;
        }
        intent.putExtra(EXTRA_SESSION_RESULT, result);
        intent.putExtra(EXTRA_SETTINGS, settings);
        return intent;
    }

    /**
     * Action to perform after session has finished
     * @param result Session result
     */
    protected void onSessionFinished(VerIDSessionResult result) {
        if (result == null) {
            return;
        }
        // On API 17 and newer, a destroyed activity neither launches the result screen nor sets a
        // result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return;
        }
        // The result screen is shown only when settings ask for it and the session was not
        // cancelled. Its result code is forwarded in onActivityResult.
        if (settings.showResult &&  result.outcome != VerIDSessionResult.Outcome.CANCEL) {
            Intent intent = new Intent(this, ResultActivity.class);
            String text = "";
            if (result.isPositive()) {
                // Images from straight-bearing faces are preferred, and any face image is used
                // when there are none. The loop takes one entry in HashMap iteration order and
                // then breaks. If both maps are empty, the intent gets no image or centre.
                HashMap<VerIDFace, Uri> frontalFaceImages = result.getFaceImages(VerID.Bearing.STRAIGHT);
                HashMap<VerIDFace, Uri> anyFaceImages = frontalFaceImages.isEmpty() ? result.getFaceImages() : frontalFaceImages;
                for (Map.Entry<VerIDFace, Uri> entry : anyFaceImages.entrySet()) {
                    // The eye coordinates give the face centre passed to the result screen.
                    EyeCoordinates eyes = new EyeCoordinates(entry.getKey());
                    intent.setData(entry.getValue());
                    intent.putExtra("EXTRA_IMAGE_CENTRE", eyes.getCentre());
                    break;
                }
                text = getSuccessfulResultText();
            } else {
                text = getFailedResultText();
                // A failed session shows a title, tips and a built-in failure image instead of a
                // captured face.
                intent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.failed));
                intent.putExtra("EXTRA_SHOW_TIPS", true);
                intent.putExtra("EXTRA_IMAGE_SRC", R.mipmap.face_failure);
            }
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivityForResult(intent, REQUEST_CODE_SHOW_RESULT);
        } else {
            if (result.outcome == VerIDSessionResult.Outcome.CANCEL) {
                // Cancelling returns no data, even though resultIntent was built.
                setResult(RESULT_CANCELED);
                finish();
            } else {
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        }
    }

    /**
     * Text to show on the result screen when session is completed successfully.
     * @return Success message
     */
    protected abstract String getSuccessfulResultText();

    /**
     * Text to show on the result screen when session is completed unsuccessfully
     * @return Failure message
     */
    protected abstract String getFailedResultText();

    @Override
    public void finish() {
        // Restores the locale that onCreate replaced before the activity closes, since the change
        // was made to shared resources.
        if (originalLocale != null) {
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.locale = originalLocale;
            } else {
                configuration.setLocale(originalLocale);
            }
            resources.updateConfiguration(configuration, null);
        }
        super.finish();
    }

    @Override
    public IFaceDetectionService makeFaceDetectionService(VerIDSessionSettings sessionSettings) {
        return new VerIDFaceDetectionService(sessionSettings);
    }

    @Override
    public IImageWriterService makeImageWriterService() {
        return new VerIDImageWriterService(this);
    }

    @Override
    public IFaceDetectionEventLoggingService makeFaceDetectionLoggingService() {
        // Event logging is enabled only when the Application object implements the logging
        // interface. Otherwise this returns null.
        if (getApplication() instanceof IFaceDetectionEventLoggingService) {
            return (IFaceDetectionEventLoggingService) getApplication();
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back always cancels with no result data, including after a session has ended.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the settings, the theme and the session result are saved. onCreate rebuilds
        // resultIntent from the result.
        outState.putParcelable(EXTRA_SETTINGS, settings);
        outState.putParcelable(EXTRA_THEME, theme);
        if (resultIntent != null) {
            // Only the session result is saved. onCreate rebuilds the intent around it with the
            // restored settings.
            VerIDSessionResult result = resultIntent.getParcelableExtra(EXTRA_SESSION_RESULT);
            if (result != null) {
                outState.putParcelable(EXTRA_SESSION_RESULT, result);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result screen's result code is passed back with the stored result intent. Other
        // request codes are ignored.
        if (requestCode == REQUEST_CODE_SHOW_RESULT) {
            setResult(resultCode, resultIntent);
            finish();
        }
    }
}
