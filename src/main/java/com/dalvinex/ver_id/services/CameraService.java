/*
 * Opens an Android camera2 device for the lens facing in the start or bind intent, or the front
 * lens by default, and publishes it through a CameraObservable that bound clients get from the
 * binder. Opening happens only on Lollipop and later; earlier versions bind and start without
 * touching the camera. A one-permit semaphore is shared by openCamera and stopCamera; openCamera
 * hands its permit to the device callbacks, which release it once the open succeeds or fails.
 * VerID.shared.setOpenCamera records the requested lens facing while a device is expected and is
 * reset to null when the camera stops, disconnects or fails.
 */
package com.dalvinex.ver_id.services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;

import com.dalvinex.ver_id.VerID;
import com.dalvinex.ver_id.session.VerIDSessionSettings;
import com.dalvinex.ver_id.util.Profiling;

import java.util.Observable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class CameraService extends Service {

    /**
     * Every onBind returns this one binder, so all clients see the same observable.
     */
    private IBinder binder = new CameraServiceBinder();
    /**
     * A single permit covers opening and closing. openCamera keeps it until a StateCallback method
     * runs. stopCamera does not wait for a pending open; that open closes its device once it opens.
     */
    private Semaphore cameraOpenCloseLock = new Semaphore(1);
    /**
     * Set by stopCamera and read in onOpened: any device that finishes opening after that is
     * closed at once instead of being published.
     */
    private boolean cameraStopped = false;
    /**
     * Observers are told each time the device reference changes, including when it is cleared to
     * null; onDestroy removes them all.
     */
    private final CameraObservable cameraObservable = new CameraObservable();
    /**
     * Intent extra key whose value is read as a serialized CameraLensFacing; a missing extra or a
     * null intent falls back to FRONT.
     */
    public static final String EXTRA_CAMERA_LENS_FACING = "com.dalvinex.EXTRA_CAMERA_LENS_FACING";

    @Override
    public IBinder onBind(Intent intent) {
        // Below Lollipop no camera is opened, so the observable's device stays null for the whole
        // binding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            VerIDSessionSettings.CameraLensFacing cameraLensFacing = VerIDSessionSettings.CameraLensFacing.FRONT;
            if (intent != null) {
                cameraLensFacing = (VerIDSessionSettings.CameraLensFacing) intent.getSerializableExtra(EXTRA_CAMERA_LENS_FACING);
                if (cameraLensFacing == null) {
                    cameraLensFacing = VerIDSessionSettings.CameraLensFacing.FRONT;
                }
            }
            // Failures such as missing permission, a lock timeout or camera access errors are only
            // printed; the bind still returns the binder and observers never receive a device.
            try {
                openCamera(cameraLensFacing);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            VerIDSessionSettings.CameraLensFacing cameraLensFacing = VerIDSessionSettings.CameraLensFacing.FRONT;
            if (intent != null) {
                cameraLensFacing = (VerIDSessionSettings.CameraLensFacing) intent.getSerializableExtra(EXTRA_CAMERA_LENS_FACING);
                if (cameraLensFacing == null) {
                    cameraLensFacing = VerIDSessionSettings.CameraLensFacing.FRONT;
                }
            }
            try {
                openCamera(cameraLensFacing);
            } catch (Exception e) {
                e.printStackTrace();
                // The stop is posted to the main looper, so it runs after this onStartCommand call
                // has returned.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        stopSelf();
                    }
                });
            }
            // START_STICKY lets the system recreate the service with a null intent, which the
            // check above turns into FRONT.
            return START_STICKY;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The device is cleared before the observers are removed, so they still receive the
            // null notification.
            stopCamera();
            cameraObservable.deleteObservers();
        }
        super.onDestroy();
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private void openCamera(final VerIDSessionSettings.CameraLensFacing cameraLensFacing) throws Exception {
        // The profiling task is ended in onOpened.
        int openCameraTaskId = Profiling.startTask("Open camera");
        // Remove old open camera reference
        VerID.shared.setOpenCamera(null);
        // Check camera permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            throw new Exception("Camera access denied");
        }
        // Acquire camera open/close lock
        if (!cameraOpenCloseLock.tryAcquire(5000, TimeUnit.MILLISECONDS)) {
            throw new RuntimeException("Time out waiting to lock camera opening.");
        }
        final int cameraDirection;
        // FRONT and any other value map to LENS_FACING_FRONT.
        switch (cameraLensFacing) {
            case BACK:
                cameraDirection = CameraCharacteristics.LENS_FACING_BACK;
                break;
            case EXTERNAL:
                cameraDirection = CameraCharacteristics.LENS_FACING_EXTERNAL;
                break;
            default:
                cameraDirection = CameraCharacteristics.LENS_FACING_FRONT;
        }
        final CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            // Reuses a device that already faces the requested way. For example, a FRONT request
            // while the front camera is published releases the permit and returns without
            // reopening. A camera error thrown by getCameraCharacteristics reaches the catch
            // below.
            boolean cameraIsOpen = cameraObservable.getCameraDevice() != null && cameraDirection == manager.getCameraCharacteristics(cameraObservable.getCameraDevice().getId()).get(CameraCharacteristics.LENS_FACING);
            if (cameraIsOpen) {
                cameraOpenCloseLock.release();
                VerID.shared.setOpenCamera(cameraLensFacing);
                return;
            }
            // Get the requested camera
            String cameraId = null;
            // Takes the first id in getCameraIdList order whose LENS_FACING matches. If none
            // matches, cameraId stays null and no device is opened.
            for (String id : manager.getCameraIdList()) {
                int direction = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (direction == cameraDirection) {
                    cameraId = id;
                    break;
                }
            }
            // Recorded before the open completes; onDisconnected and onError set it back to null.
            VerID.shared.setOpenCamera(cameraLensFacing);
            if (cameraId != null) {
                // A device with another lens facing is closed before the requested one opens.
                CameraDevice previousCamera = cameraObservable.getCameraDevice();
                if (previousCamera != null) {
                    previousCamera.close();
                    cameraObservable.setCameraDevice(null);
                }
                // Open the camera
                manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                    // Semaphore.release adds a permit even when none was taken. Without this flag,
                    // onOpened followed by onDisconnected would leave two permits, and two opens
                    // could then run at once.
                    private boolean lockReleased = false;

                    private void releaseLock() {
                        if (!lockReleased) {
                            lockReleased = true;
                            cameraOpenCloseLock.release();
                        }
                    }

                    @Override
                    public void onOpened(@NonNull CameraDevice camera) {
                        if (cameraStopped) {
                            // The service stopped while this open was pending.
                            camera.close();
                        } else {
                            cameraObservable.setCameraDevice(camera);
                        }
                        releaseLock();
                        Profiling.endTask(openCameraTaskId);
                    }

                    @Override
                    public void onDisconnected(@NonNull CameraDevice camera) {
                        // The device is closed and cleared, and observers are notified with null.
                        camera.close();
                        cameraObservable.setCameraDevice(null);
                        releaseLock();
                        VerID.shared.setOpenCamera(null);
                    }

                    @Override
                    public void onError(@NonNull CameraDevice camera, int error) {
                        camera.close();
                        cameraObservable.setCameraDevice(null);
                        releaseLock();
                        VerID.shared.setOpenCamera(null);
                    }
                }, null);
            } else {
                // No device callback will run when no camera matched, so the permit is returned
                // here.
                cameraOpenCloseLock.release();
            }
        } catch (Exception e) {
            // No callback will release the lock when a camera call throws.
            cameraOpenCloseLock.release();
            throw e;
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private void stopCamera() {
        // Only a permit actually taken here is given back in the finally block.
        boolean locked = false;
        try {
            // Does not wait: callbacks of a pending open run on this thread's looper, and that open
            // closes its own device once it opens.
            cameraStopped = true;
            // A zero timeout returns false at once while an open still holds the permit; the
            // published device, if any, is closed either way.
            locked = cameraOpenCloseLock.tryAcquire(0, TimeUnit.MILLISECONDS);

            CameraDevice cameraDevice = cameraObservable.getCameraDevice();
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraObservable.setCameraDevice(null);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (locked) {
                cameraOpenCloseLock.release();
            }
            // Runs even after an interrupt, so the recorded lens facing is always cleared.
            VerID.shared.setOpenCamera(null);
        }
    }

    /**
     * Holds the current camera device. Observers are notified only when the reference actually
     * changes, and notifyObservers passes no argument, so observers read getCameraDevice
     * themselves.
     */
    public static class CameraObservable extends Observable {

        CameraDevice cameraDevice;

        /**
         * Private to this nested class but reachable from CameraService, so only the service
         * changes the device.
         */
        private void setCameraDevice(CameraDevice cameraDevice) {
            if (this.cameraDevice != cameraDevice) {
                this.cameraDevice = cameraDevice;
                setChanged();
                notifyObservers();
            }
        }

        public CameraDevice getCameraDevice() {
            return cameraDevice;
        }
    }

    /**
     * A local binder: clients in the same process cast the IBinder from onBind to this type to
     * reach the observable.
     */
    public class CameraServiceBinder extends Binder {
        public CameraObservable getCameraObservable() {
            return cameraObservable;
        }
    }
}
