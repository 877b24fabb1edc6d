/*
 * The service sets up the library once in onCreate from the app's files directory and tears it
 * down in onDestroy. A flag links the two, so destroy runs only after initialize has succeeded.
 * Bound clients reach the service object through the binder and call its detection and recognition
 * methods directly. Each of these methods only forwards to static calls on FaceDetection,
 * FaceRecognition or DetRecLib. Started intents tag one face, tag several faces, or delete a face,
 * and any failure is printed instead of being thrown back to the caller.
 */
package com.dalvinex.detreclib;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.media.FaceDetector;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.dalvinex.detreclib.detection.FBFace;
import com.dalvinex.detreclib.detection.FaceDetection;
import com.dalvinex.detreclib.detection.InFace;
import com.dalvinex.detreclib.recognition.FaceRecognition;

import java.io.IOException;

public class DetRecService extends Service {

    public final static String INTENT_ACTION_TAG = "com.dalvinex.detreclib.INTENT_ACTION_TAG";
    public final static String INTENT_ACTION_TAG_MULTIPLE = "com.dalvinex.detreclib.INTENT_ACTION_TAG_MULTIPLE";
    public final static String INTENT_ACTION_DELETE_FACE = "com.dalvinex.detreclib.INTENT_ACTION_DELETE_FACE";
    public final static String INTENT_EXTRA_FACE_ID = "com.dalvinex.detreclib.INTENT_EXTRA_FACE_ID";
    public final static String INTENT_EXTRA_SUBJECT_ID = "com.dalvinex.detreclib.INTENT_EXTRA_SUBJECT_ID";
    private final static String TAG = "DetRecService";
    /**
     * Set to true only after DetRecLib.initialize returns without throwing, so onDestroy never
     * calls destroy for a library that failed to load.
     */
    private boolean mIsLoaded = false;
    private DetRecServiceBinder mBinder = new DetRecServiceBinder();

    public DetRecService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A second onCreate on an instance that is already loaded does not initialize again.
        if (mIsLoaded) {
            return;
        }
        try {
            DetRecLib.initialize(this, getFilesDir());
        } catch (Throwable e) {
            // Because every Throwable is caught, a failed initialization still lets the service
            // start, but mIsLoaded stays false.
            Log.e(TAG, "Initialization error => ["+e.getClass().toString()+"] "+e.getMessage());
            return;
        }
        mIsLoaded = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!mIsLoaded) {
            return;
        }
        // The flag is cleared before destroy, so the service counts as unloaded even if destroy
        // throws.
        mIsLoaded = false;
        try {
            DetRecLib.destroy();
        } catch (Throwable e) {
            Log.e(TAG, "Destroy error => ["+e.getClass().toString()+"] "+e.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system can receive a null intent, and that intent is
        // ignored here.
        if (intent == null || intent.getAction() == null) {
            return Service.START_STICKY;
        }
        switch (intent.getAction()) {
            case INTENT_ACTION_TAG:
                // The default of -1 makes a missing extra skip the call, while any id of zero or
                // more is used. The subject id is passed on even when it is null.
                long faceId = intent.getLongExtra(INTENT_EXTRA_FACE_ID, -1);
                String subjectId = intent.getStringExtra(INTENT_EXTRA_SUBJECT_ID);
                if (faceId > -1) {
                    try {
                        tagFace(faceId, subjectId);
                    } catch (SQLiteException e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }
                break;
            case INTENT_ACTION_TAG_MULTIPLE:
                // Ids and subjects pair by index: ids {4, 9} with subjects {"a", "b"} tag face 4
                // as "a" and face 9 as "b". Null, empty or unequal arrays tag nothing.
                long[] faceIds = intent.getLongArrayExtra(INTENT_EXTRA_FACE_ID);
                String[] subjectIds = intent.getStringArrayExtra(INTENT_EXTRA_SUBJECT_ID);
                if (faceIds != null && subjectIds != null && faceIds.length == subjectIds.length && faceIds.length > 0) {
                    for (int i=0; i<faceIds.length; i++) {
                        // Each pair has its own try, so a failure on one face still lets the later
                        // pairs be tagged.
                        try {
                            tagFace(faceIds[i], subjectIds[i]);
                        } catch (SQLiteException e) {
                            e.printStackTrace();
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case INTENT_ACTION_DELETE_FACE:
                // Reuses the faceId variable declared in the tag case, because all switch cases
                // share one scope.
                faceId = intent.getLongExtra(INTENT_EXTRA_FACE_ID, -1);
                if (faceId > -1) {
                    try {
                        deleteFace(faceId);
                    } catch (SQLiteException e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        // Every path, even an unknown action, asks to be restarted as sticky.
        return Service.START_STICKY;
    }

    /**
     * This overload and the next return nothing, so any result reaches the caller only through the
     * messenger. The two FBFace overloads below return their result directly.
     */
    public void findFaces(String imagePath, String cameraImagePath, InFace[] inFaces, DetRecMessenger messenger) throws Exception, Error {
        FaceDetection.findFaces(imagePath, cameraImagePath, inFaces, messenger);
    }

    public void findFaces(String imagePath, String cameraImagePath, DetRecMessenger messenger) throws Exception, Error {
        FaceDetection.findFaces(imagePath, cameraImagePath, messenger);
    }

    public FBFace[] findFaces(String imagePath, String cameraImagePath, FaceDetector.Face[] faces, int numberOfFaces) throws Exception, Error {
        return FaceDetection.findFaces(imagePath, cameraImagePath, faces, numberOfFaces);
    }

    public FBFace[] findFaces(String imagePath, String cameraImagePath) throws Exception, Error {
        return FaceDetection.findFaces(imagePath, cameraImagePath);
    }

    public void deleteFace(long faceId) throws Exception, Error {
        FaceDetection.deleteFace(faceId);
    }
    public FBFace loadFace(long faceId) throws Exception, Error {
        return FaceDetection.loadFace(faceId);
    }
    public String suggestSubject(long faceId) throws Exception, Error {
        return FaceRecognition.suggestSubject(faceId);
    }
    public void tagFace(long faceId, String subjectId) throws Exception, Error {
        FaceRecognition.tagFace(faceId, subjectId);
    }
    public void deleteSubject(String subjectId) throws Exception, Error {
        FaceRecognition.deleteSubject(subjectId);
    }
    public String[] getAllSubjectIds() throws Exception, Error {
        return FaceRecognition.getAllSubjectIds();
    }
    public String getLogFilesDir() throws Exception, Error {
        return DetRecLib.getLogFilesDir(this);
    }

    /**
     * A client in the same process casts the IBinder returned by onBind to this class and calls
     * getService to reach the running instance.
     */
    public class DetRecServiceBinder extends Binder {
        public DetRecService getService() {
            return DetRecService.this;
        }
    }
}
