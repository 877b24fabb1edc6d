/*
 * Runs face detection and recognition requests, either as queued intents handled by onHandleIntent
 * or through public methods reached by binding in-process and calling getService(). Every public
 * operation first calls initialize(), which loads the library once per process through DetRecLib.
 * It then delegates to the static FaceDetection or FaceRecognition helpers. onHandleIntent
 * dispatches on the intent action and reads ids, subjects and faces from extras. It catches
 * Exception and Error from each request, so a failing request is only printed and the next intent
 * is still handled. Find-faces requests turn the image stream into a local file and report faces
 * through a callback broadcast or a DetRecMessenger. They finish with a FACES_PROCESSED message
 * and a PROCESSED_IMAGE broadcast.
 */
package com.dalvinex.detreclib;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalvinex.detreclib.detection.FBFace;
import com.dalvinex.detreclib.detection.FaceDetection;
import com.dalvinex.detreclib.detection.InFace;
import com.dalvinex.detreclib.recognition.FaceRecognition;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DetRecIntentService extends IntentService {

    /**
     * Action strings name both the incoming requests and the local broadcasts sent back;
     * INTENT_ACTION_SUGGEST_SUBJECT is used both ways, since suggestions are broadcast under the
     * same action.
     */
    public final static String INTENT_ACTION_FIND_FACES = "com.dalvinex.detreclib.INTENT_ACTION_FIND_FACES";
    public final static String INTENT_ACTION_FOUND_FACES = "com.dalvinex.detreclib.INTENT_ACTION_FOUND_FACES";
    /**
     * Extra key for the caller's checksum string, echoed unchanged in every reply so receivers can
     * match results to the image they sent.
     */
    public final static String INTENT_BITMAP_CHECKSUM = "com.dalvinex.detreclib.INTENT_BITMAP_CHECKSUM";
    public final static String INTENT_ACTION_SUGGEST_SUBJECT = "com.dalvinex.detreclib.INTENT_ACTION_SUGGEST_SUBJECT";
    public final static String INTENT_ACTION_TAG = "com.dalvinex.detreclib.INTENT_ACTION_TAG";
    public final static String INTENT_ACTION_TAG_MULTIPLE = "com.dalvinex.detreclib.INTENT_ACTION_TAG_MULTIPLE";
    public final static String INTENT_ACTION_DELETE_FACE = "com.dalvinex.detreclib.INTENT_ACTION_DELETE_FACE";
    public final static String INTENT_ACTION_DELETE_SUBJECT = "com.dalvinex.detreclib.INTENT_ACTION_DELETE_SUBJECT";
    public final static String INTENT_EXTRA_FACE_ID = "com.dalvinex.detreclib.INTENT_EXTRA_FACE_ID";
    public final static String INTENT_EXTRA_FACE_IDS = "com.dalvinex.detreclib.INTENT_EXTRA_FACE_IDS";
    public final static String INTENT_EXTRA_SUBJECT_ID = "com.dalvinex.detreclib.INTENT_EXTRA_SUBJECT_ID";
    /**
     * Extra key for an optional Messenger that receives Message replies in addition to the local
     * broadcasts.
     */
    public final static String INTENT_EXTRA_MESSENGER = "com.dalvinex.detreclib.INTENT_EXTRA_MESSENGER";
    public final static String INTENT_EXTRA_FACES = "com.dalvinex.detreclib.INTENT_EXTRA_FACES";
    public final static String INTENT_ACTION_PROCESSED_IMAGE = "com.dalvinex.detreclib.INTENT_ACTION_PROCESSED_IMAGE";
    /**
     * Values placed in Message.what: FACE_FOUND for a face batch sent by DetRecMessenger,
     * FACES_PROCESSED when a find-faces request ends.
     */
    public final static int PROCESSING_ERROR = 3;
    public final static int FACES_PROCESSED = 2;
    public final static int FACE_FOUND = 1;
    private final static String TAG = "DetRecService";
    /**
     * Returned from onBind so that a client in the same process can call getService() and use the
     * public methods directly, outside the intent queue.
     */
    private DetRecServiceBinder mBinder = new DetRecServiceBinder();
    /**
     * Static, so once any instance loads the library every later instance in the process skips
     * DetRecLib.initialize; it is set only after a successful load, so a failed load is tried
     * again on the next call.
     */
    private static boolean mIsLoaded = false;

    public DetRecIntentService() {
        super("DetRecIntentService");
    }

    public class DetRecServiceBinder extends Binder {
        public DetRecIntentService getService() {
            return DetRecIntentService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Find faces in an image
     * @param bitmapFilePath Bitmap file path from which to load the bitmap
     * @param bitmapChecksum Bitmap checksum
     * @param messenger Messenger object to use for callbacks
     */
    public void findFaces(String bitmapFilePath, String bitmapChecksum, DetRecMessenger messenger) throws Exception, Error {
        // Every public method starts with this guard: when loading fails the caller gets null or a
        // silent return instead of an exception, while exceptions from the helper call itself
        // still propagate.
        if (!initialize()) {
            return;
        }
        FaceDetection.findFaces(bitmapFilePath, bitmapChecksum, messenger);
    }

    /**
     * Find faces in an image
     * @param bitmapFilePath Bitmap file path from which to load the bitmap
     * @param bitmapChecksum Bitmap checksum
     * @param callback Callback through which found faces are received
     */
    public void findFaces(String bitmapFilePath, String bitmapChecksum, FaceDetection.OnFindFacesCallback callback) throws Exception, Error {
        if (!initialize()) {
            return;
        }
        // Callback variant: the found faces go to callback, which onHandleIntent uses to broadcast
        // them synchronously.
        FaceDetection.findFaces(bitmapFilePath, bitmapChecksum, callback);
    }

    /**
     * Find the given faces in an image
     * @param bitmapFilePath Bitmap file path
     * @param bitmapChecksum Bitmap checksum
     * @param faces Input faces
     * @param messenger Messenger object to use for callbacks
     */
    public void findFaces(String bitmapFilePath, String bitmapChecksum, InFace[] faces, DetRecMessenger messenger) throws Exception, Error {
        if (!initialize()) {
            return;
        }
        // The supplied InFace regions say where to look; results go out through the
        // DetRecMessenger's message and broadcast.
        FaceDetection.findFaces(bitmapFilePath, bitmapChecksum, faces, messenger);
    }

    /**
     * Find faces in an image
     * @param bitmapFilePath Bitmap file path from which to load the bitmap
     * @param bitmapChecksum Bitmap checksum
     * @return Found faces, or null if the library could not be initialized
     */
    public FBFace[] findFaces(String bitmapFilePath, String bitmapChecksum) throws Exception, Error {
        if (!initialize()) {
            return null;
        }
        return FaceDetection.findFaces(bitmapFilePath, bitmapChecksum);
    }

    /**
     * Find the faces of the indicated Faces in the indicated bitmap file.
     * @param bitmapFilePath Bitmap file path
     * @param bitmapChecksum Bitmap checksum
     * @param faces Faces that indicate where the faces are
     * @param maxNumberOfFaces Maximum number of faces
     * @return FBFaces, or null if the library could not be initialized
     */
    public FBFace[] findFaces(String bitmapFilePath, String bitmapChecksum, FaceDetector.Face[] faces, int maxNumberOfFaces) throws Exception, Error {
        if (!initialize()) {
            return null;
        }
        return FaceDetection.findFaces(bitmapFilePath, bitmapChecksum, faces, maxNumberOfFaces);
    }

    /**
     * Delete a face.
     * @param faceId Face ID
     */
    public void deleteFace(long faceId) throws Exception, Error {
        if (!initialize()) {
            return;
        }
        FaceDetection.deleteFace(faceId);
    }

    /**
     * Load a face
     * @param faceId Face ID
     * @return FBFace, or null if the library could not be initialized
     */
    public FBFace loadFace(long faceId) throws Exception, Error {
        if (!initialize()) {
            return null;
        }
        return FaceDetection.loadFace(faceId);
    }

    /**
     * Recognize a face
     * @param faceId Face ID
     * @return The ID of the suggested subject
     */
    public String suggestSubject(long faceId) throws Exception, Error {
        if (!initialize()) {
            return null;
        }
        return FaceRecognition.suggestSubject(faceId);
    }

    /**
     * Tag a face with a subject
     * @param faceId Face ID
     * @param subjectId ID of the subject with whom the face is to be tagged
     */
    public void tagFace(long faceId, String subjectId) throws Exception, Error {
        if (!initialize()) {
            return;
        }
        FaceRecognition.tagFace(faceId, subjectId);
    }

    /**
     * Delete a subject
     * @param subjectId Subject ID
     */
    public void deleteSubject(String subjectId) throws Exception, Error {
        if (!initialize()) {
            return;
        }
        FaceRecognition.deleteSubject(subjectId);
    }

    /**
     * Fetch all subject IDs
     * @return All subject IDs
     */
    public String[] getAllSubjectIds() throws Exception, Error {
        if (!initialize()) {
            return null;
        }
        return FaceRecognition.getAllSubjectIds();
    }

    /**
     * Get the path of the log files directory
     * @return The path of the log file directory
     */
    public String getLogFilesDir() throws Exception, Error {
        if (!initialize()) {
            return null;
        }
        return DetRecLib.getLogFilesDir(this);
    }

    /**
     * Returns true once the library is loaded, loading it on the first call; any Throwable from
     * DetRecLib.initialize, Errors as well as exceptions, is logged and turned into false, which
     * callers treat as "do nothing".
     */
    private boolean initialize() {
        if (!mIsLoaded) {
            try {
                DetRecLib.initialize(this, getFilesDir());
            } catch (Throwable t) {
                Log.e(TAG, "Initialization error => ["+t.getClass().toString()+"] "+t.getMessage());
                return false;
            }
            mIsLoaded = true;
        }
        return mIsLoaded;
    }

    /**
     * Resolves an EXTRA_STREAM URI to a local file for the detector. A file: URI is used in place
     * unless it points into this app's data directory outside files/images. A content URI from
     * this app's own FileProvider maps straight to files/images/<name>. Anything else is copied to
     * a temp file. Exceptions are logged, any partly written temp file is deleted, and the result
     * is then null.
     */
    private File getFileForStreamUri(Uri uri) {
        File imageFile = null;
        try {
            // A null uri or a URI without a scheme throws NullPointerException here, which the
            // catch below turns into a null result.
            if (uri.getScheme().equals("file"))
            {
                File file = new File(uri.getPath());
                File dataDir = new File(getApplicationInfo().dataDir);
                // A file URI into this app's data directory is refused unless it lies under
                // files/images; paths anywhere else are used as given, without copying.
                if (isInsideDirectory(dataDir, file) && !isInsideDirectory(new File(getFilesDir(), "images"), file)) {
                    return null;
                }
                return file;
            }
            else if (uri.getScheme().equals("content") && uri.getHost().equals(getApplicationContext().getPackageName()+".fileprovider")) {
                List<String> segments = uri.getPathSegments();
                if (segments.size() == 2 && segments.get(0).equals("images")) {
                    File imageFolder = new File(getFilesDir(), "images");
                    if (imageFolder.exists()) {
                        File segmentFile = new File(imageFolder, segments.get(1));
                        // The canonical check keeps the result within the images folder even if
                        // the decoded name segment would resolve outside it.
                        if (segmentFile.exists() && isInsideDirectory(imageFolder, segmentFile)) {
                            return segmentFile;
                        }
                    }
                }
            }
            // Otherwise copy the stream into a temporary file
            ContentResolver contentResolver = getContentResolver();
            // If this throws, the temp file does not exist yet, so imageFile is still null and the
            // catch has nothing to delete.
            InputStream inputStream = contentResolver.openInputStream(uri);
            FileOutputStream fileOutputStream = null;
            try {
                // createTempFile places the copy in java.io.tmpdir; onHandleIntent relies on that
                // location to recognise the copy as disposable.
                imageFile = File.createTempFile("fototiger", "image");
                fileOutputStream = new FileOutputStream(imageFile);
                byte[] buffer = new byte[1024];
                int len;
                while((len = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                }
                return imageFile;
            } finally {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Stream error => ["+e.getClass().toString()+"] "+e.getMessage());
            if (imageFile != null) {
                imageFile.delete();
            }
            imageFile = null;
        }
        return imageFile;
    }

    /**
     * Compares canonical paths with a trailing separator so that a sibling sharing a prefix does
     * not count: for dir /a/b the prefix is "/a/b/", so /a/b/x.jpg matches while /a/bc/x.jpg and
     * /a/b itself do not; symlinks and ".." are resolved first.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        // Initialization runs before the null-intent check, so even an empty start attempts it.
        // A FIND_FACES intent still goes on so that its completion signal is sent.
        if (!initialize() && (intent == null || !INTENT_ACTION_FIND_FACES.equals(intent.getAction()))) {
            return;
        }
        // A null intent, or one without an action, matches no branch and is dropped here.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        // Optional reply channel; when absent, results reach the caller only through local
        // broadcasts.
        Messenger messenger = null;
        if (intent.hasExtra(INTENT_EXTRA_MESSENGER)) {
            messenger = intent.getParcelableExtra(INTENT_EXTRA_MESSENGER);
        }
        if (intent.getAction().equals(INTENT_ACTION_TAG)) {
            // getLongExtra falls back to -1 when the extra is missing, and the faceId > -1 check
            // then skips the request; subjectId may be null and is passed on as is.
            long faceId = intent.getLongExtra(INTENT_EXTRA_FACE_ID, -1);
            String subjectId = intent.getStringExtra(INTENT_EXTRA_SUBJECT_ID);
            if (faceId > -1) {
                // Each catch only prints the stack trace; Exception and Error together cover
                // everything tagFace declares, and the same pattern repeats in the branches below.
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
                } catch (Error error) {
                    error.printStackTrace();
                }
            }
        } else if (intent.getAction().equals(INTENT_ACTION_TAG_MULTIPLE)) {
            // Both arrays are read under the single-value keys INTENT_EXTRA_FACE_ID and
            // INTENT_EXTRA_SUBJECT_ID, so a sender must put its arrays under those keys.
            long[] faceIds = intent.getLongArrayExtra(INTENT_EXTRA_FACE_ID);
            String[] subjectIds = intent.getStringArrayExtra(INTENT_EXTRA_SUBJECT_ID);
            // Face and subject ids pair up by index, so both arrays must be non-null, non-empty
            // and equally long; e.g. faceIds [7, 9] with subjectIds ["a", "b"] tags 7 with "a" and
            // 9 with "b", while any length mismatch drops the whole request.
            if (faceIds != null && subjectIds != null && faceIds.length == subjectIds.length && faceIds.length > 0) {
                for (int i=0; i<faceIds.length; i++) {
                    // The try sits inside the loop, so a failure on one pair is printed and the
                    // remaining pairs are still tagged.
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
                    } catch (Error error) {
                        error.printStackTrace();
                    }
                }
            }
        } else if (intent.getAction().equals(INTENT_ACTION_DELETE_FACE)) {
            long faceId = intent.getLongExtra(INTENT_EXTRA_FACE_ID, -1);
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
                } catch (Error error) {
                    error.printStackTrace();
                }
            }
        } else if (intent.getAction().equals(INTENT_ACTION_DELETE_SUBJECT) && intent.hasExtra(INTENT_EXTRA_SUBJECT_ID)) {
            String subjectId = intent.getStringExtra(INTENT_EXTRA_SUBJECT_ID);
            try {
                deleteSubject(subjectId);
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error error) {
                error.printStackTrace();
            }
        } else if (intent.getAction().equals(INTENT_ACTION_FIND_FACES)) {
            // The image arrives as a URI under Intent.EXTRA_STREAM; if it is missing or cannot be
            // resolved, imageFile stays null and only the completion signals below are sent.
            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            String bitmapChecksum = null;
            File imageFile = null;
            try {
                imageFile = getFileForStreamUri(imageUri);
                if (imageFile != null) {
                    // The checksum is read only after the file is resolved, so it is still null in
                    // the completion signals when resolution fails.
                    bitmapChecksum = intent.hasExtra(DetRecIntentService.INTENT_BITMAP_CHECKSUM) ? intent.getStringExtra(DetRecIntentService.INTENT_BITMAP_CHECKSUM) : null;
                    InFace[] faces = null;
                    if (intent.hasExtra(INTENT_EXTRA_FACES)) {
                        Parcelable[] parcelables = intent.getParcelableArrayExtra(INTENT_EXTRA_FACES);
                        if (parcelables != null) {
                            faces = new InFace[parcelables.length];
                            for (int i = 0; i < parcelables.length; i++) {
                                // Each element must be an InFace; any other Parcelable throws
                                // ClassCastException, which the Exception catch prints, and no
                                // faces are reported.
                                faces[i] = (InFace) parcelables[i];
                            }
                        }
                    }
                    // An absent or empty face list means full detection, reported by a synchronous
                    // FOUND_FACES broadcast from the callback; given faces are located instead and
                    // reported through DetRecMessenger, which also sends FACE_FOUND to the
                    // caller's messenger.
                    if (faces == null || faces.length == 0) {
                        // Copied into an effectively final local so the anonymous callback can
                        // capture it.
                        String finalBitmapChecksum = bitmapChecksum;
                        findFaces(imageFile.getPath(), bitmapChecksum, new FaceDetection.OnFindFacesCallback() {
                            @Override
                            public void onFindFaces(FBFace[] faces) {
                                // Without an application context the broadcast is skipped and only
                                // the face count is logged.
                                if (getApplicationContext() == null) {
                                    Log.d(getClass().getName(), "Found " + faces.length + " faces in image " + finalBitmapChecksum + " but application context has gone away.");
                                    return;
                                } else {
                                    Log.d(getClass().getName(), "Found " + faces.length + " faces in image " + finalBitmapChecksum);
                                }
                                Intent facesIntent = new Intent(INTENT_ACTION_FOUND_FACES);
                                facesIntent.putExtra(INTENT_BITMAP_CHECKSUM, finalBitmapChecksum);
                                facesIntent.putExtra(INTENT_EXTRA_FACES, faces);
                                // sendBroadcastSync dispatches to registered receivers before it
                                // returns, rather than posting them for later delivery.
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcastSync(facesIntent);
                            }
                        });
                    } else {
                        DetRecMessenger detRecMessenger = new DetRecMessenger(getApplicationContext(), messenger, bitmapChecksum);
                        findFaces(imageFile.getPath(), bitmapChecksum, faces, detRecMessenger);
                    }
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error error) {
                error.printStackTrace();
            }
            // A temporary copy made for a foreign stream is removed once detection has finished.
            if (imageFile != null && !"file".equals(imageUri.getScheme())) {
                try {
                    // The tmpdir test limits deletion to copies made by getFileForStreamUri; a
                    // content URI mapped into files/images also has a non-"file" scheme but lies
                    // outside tmpdir, so that image is kept.
                    if (isInsideDirectory(new File(System.getProperty("java.io.tmpdir")), imageFile)) {
                        imageFile.delete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // FACES_PROCESSED goes to the messenger even when the file could not be resolved or
            // detection threw, so a waiting caller still gets its completion signal.
            if (messenger != null) {
                Bundle data = new Bundle();
                data.putString("bitmap_checksum", bitmapChecksum);
                Message message = Message.obtain();
                message.what = FACES_PROCESSED;
                message.setData(data);
                try {
                    messenger.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Matching completion broadcast for receivers without a messenger; it carries only the
            // checksum.
            Intent processedIntent = new Intent();
            processedIntent.setAction(INTENT_ACTION_PROCESSED_IMAGE);
            processedIntent.putExtra(INTENT_BITMAP_CHECKSUM, bitmapChecksum);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcastSync(processedIntent);
        } else if (intent.getAction().equals(INTENT_ACTION_SUGGEST_SUBJECT)) {
            try {
                List<Long> faceIds = new ArrayList<>();
                // A single id and an array of ids may both be given; negative ids are dropped and
                // the single id is queued first.
                if (intent.hasExtra(INTENT_EXTRA_FACE_ID)) {
                    long faceId = intent.getLongExtra(INTENT_EXTRA_FACE_ID, -1);
                    if (faceId > -1) {
                        faceIds.add(faceId);
                    }
                }
                if (intent.hasExtra(INTENT_EXTRA_FACE_IDS)) {
                    long[] faceIdArray = intent.getLongArrayExtra(INTENT_EXTRA_FACE_IDS);
                    if (faceIdArray.length > 0) {
                        for (long faceId : faceIdArray) {
                            if (faceId > -1) {
                                faceIds.add(faceId);
                            }
                        }
                    }
                }
                // Ids are taken from the front in order, and a duplicate id is suggested twice;
                // each reply message carries only a "subjectId" entry, which may be null, and no
                // what code is set.
                while (!faceIds.isEmpty()) {
                    Long faceId = faceIds.remove(0);
                    // An exception here leaves the loop through the outer catch, so the remaining
                    // ids get no suggestion.
                    String subjectId = suggestSubject(faceId);
                    if (messenger != null) {
                        Bundle data = new Bundle();
                        data.putString("subjectId", subjectId);
                        Message message = Message.obtain();
                        message.setData(data);
                        try {
                            messenger.send(message);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    // Only a non-null suggestion is broadcast, reusing the request action with
                    // face and subject ids, and through asynchronous sendBroadcast unlike the
                    // find-faces broadcasts.
                    if (subjectId != null) {
                        Intent tagIntent = new Intent();
                        tagIntent.setAction(INTENT_ACTION_SUGGEST_SUBJECT);
                        tagIntent.putExtra(INTENT_EXTRA_FACE_ID, faceId);
                        tagIntent.putExtra(INTENT_EXTRA_SUBJECT_ID, subjectId);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(tagIntent);
                    }
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error error) {
                error.printStackTrace();
            }
        }
    }
}
