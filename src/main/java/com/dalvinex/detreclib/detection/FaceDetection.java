package com.dalvinex.detreclib.detection;

import android.database.sqlite.SQLiteException;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.support.media.ExifInterface;
import android.util.Log;

import com.dalvinex.detreclib.DetRecLib;
import com.dalvinex.detreclib.DetRecMessenger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

/**
 * Face detection
 */
@SuppressWarnings({"SameReturnValue", "UnusedReturnValue"})
public class FaceDetection extends DetRecLib {

    // All operations are static. The protected constructor keeps code outside the package and
    // subclasses from creating instances.
    protected FaceDetection() {

    }

    // Receives faces as they are found by the callback-based findFaces.
    public interface OnFindFacesCallback {
        void onFindFaces(FBFace[] faces);
    }

    /**
     * Convert EXIF image orientation to DetRecLib image orientation
     * @param exifOrientation   The image orientation, as defined in {@link ExifInterface}
     * @return The corresponding DetRecLib image orientation
     */
    public static int getImageOrientation(int exifOrientation) {
        int returnOrientation;
        // Every EXIF value not listed, including normal and undefined, maps to 0.
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                returnOrientation = 3;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                returnOrientation = 2;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                returnOrientation = 1;
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                returnOrientation = 4;
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                returnOrientation = 7;
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                returnOrientation = 5;
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                returnOrientation = 6;
                break;
            default:
                returnOrientation = 0;
        }
        return returnOrientation;

    }

    /**
     * Determine the image orientation from the EXIF data
     * @param exif The EXIF data of the image
     * @return The corresponding DetRecLib image orientation
     */
    public static int getImageOrientation(ExifInterface exif) {
        // A missing tag defaults to normal here and to undefined in the path overload. Both map to
        // 0, so the two overloads agree.
        return FaceDetection.getImageOrientation(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
    }

    /**
     * Determine the image orientation, based on the EXIF orientation
     * @param imageFilePath The path to the image file
     * @return The corresponding DetRecLib image orientation
     */
    public static int getImageOrientation(String imageFilePath) throws IOException {
        // Throws IOException when the EXIF data can't be read from the file.
        ExifInterface exif = new ExifInterface(imageFilePath);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        return FaceDetection.getImageOrientation(orientation);

    }

    /**
     * Detect faces in an image, automatically determining the EXIF image orientation
     * @param imagePath     path to the image file.
     * @param templateFilePath Path to a *.sql database file of a previous run. This file will be updated with the new templates.
     *                      If you don't want stored templates, put {@code null} in.
     *                      The bigger the database is, the more time the recognition takes.
     * @return A list of found faces.
     * @throws FileNotFoundException
     * @throws SQLiteException
     * @throws IOException
     * @throws OutOfMemoryError
     * @throws Error
     * @throws Exception
     */
    public static FBFace[] findFaces(String imagePath, String templateFilePath) throws FileNotFoundException, SQLiteException, IOException, OutOfMemoryError, Exception, Error {
        // Fixed buffer of 1000 slots. The same capacity goes to the native call, which fills the
        // array and returns the count.
        FBFace[] faces = new FBFace[1000];
        int imageOrientation = FaceDetection.getImageOrientation(imagePath);
        int nFaces = FaceDetection.detectFacesJNI(imagePath, templateFilePath, null, faces, 1000, imageOrientation, false, false, false);
        Log.i("DetRecLib", "Found " + nFaces + " faces.");
        // Trimmed to the count, so no null slots are returned. A negative count makes copyOfRange
        // throw IllegalArgumentException.
        return Arrays.copyOfRange(faces, 0, nFaces);
    }

    /**
     * Detect faces in an image
     * @param imagePath     Path to an image file.
     * @param templateFilePath Path to a *.sql database file of a previous run. This file will be updated with the new templates.
     *                      If you don't want stored templates, put {@code null} in.
     *                      The bigger the database is, the more time the recognition takes.
     * @param hints         Faces already found by {@link FaceDetector}, used as hints for the detection.
     * @param scale         Scale factor applied to the hint coordinates and eye distances
     * @return              Array of found faces, sized to the number of hints.
     */
    public static FBFace[] findFaces(String imagePath, String templateFilePath, FaceDetector.Face[] hints, int scale) throws FileNotFoundException, SQLiteException, IOException, OutOfMemoryError, Exception, Error {
        // hints must not be null. Example: eyesDistance 20, midpoint (50, 60) and scale 4 give an
        // InFace with eye distance 80 at (200, 240). The -1 ID marks a hint with no template.
        InFace[] inFaces = new InFace[hints.length];
        FBFace[] faces = new FBFace[hints.length];
        for (int i=0; i<hints.length; i++) {
            PointF midPoint = new PointF();
            hints[i].getMidPoint(midPoint);
            inFaces[i] = new InFace(-1, hints[i].eyesDistance() * scale, midPoint.x * scale, midPoint.y * scale);
        }
        int imageOrientation = FaceDetection.getImageOrientation(imagePath);
        int nFaces = FaceDetection.detectFacesJNI(imagePath, templateFilePath, inFaces, faces, faces.length, imageOrientation, false, false, false);
        Log.i("DetRecLib", "Found " + nFaces + " faces.");
        // Not trimmed: the array stays as long as hints, and slots the native call leaves unfilled
        // are null.
        return faces;
    }

    /**
     * Detect faces while continuously informing the messenger
     * @param imagePath The path to the image file
     * @param templateFilePath Path to a *.sql database file of a previous run. This file will be updated with the new templates.
     *                      If you don't want stored templates, put {@code null} in.
     *                      The bigger the database is, the more time the recognition takes.
     * @param messenger The messenger to send messages to
     */
    public static void findFaces(String imagePath, String templateFilePath, DetRecMessenger messenger) throws FileNotFoundException, SQLiteException, IOException, OutOfMemoryError, Exception, Error {
        int imageOrientation = FaceDetection.getImageOrientation(imagePath);
        // Faces reach the messenger as they are found, and the returned count is only logged.
        int nFaces = FaceDetection.detectFacesWithTrickleJNI(imagePath, templateFilePath, null, imageOrientation, messenger);
        Log.i("DetRecLib", "Found " + nFaces + " faces.");
    }

    /**
     * Detect faces while continuously invoking the callbacks
     * @param imagePath The path to the image file
     * @param templateFilePath Path to a *.sql database file of a previous run. This file will be updated with the new templates.
     *                      If you don't want stored templates, put {@code null} in.
     *                      The bigger the database is, the more time the recognition takes.
     * @param callback The callbacks object to notify of detected faces
     */
    public static void findFaces(String imagePath, String templateFilePath, FaceDetection.OnFindFacesCallback callback) throws FileNotFoundException, SQLiteException, IOException, OutOfMemoryError, Exception, Error {
        int imageOrientation = FaceDetection.getImageOrientation(imagePath);
        // Faces reach the callback as they are found, and the returned count is only logged.
        int nFaces = FaceDetection.detectFacesWithTrickleUsingCallbackJNI(imagePath, templateFilePath, null, imageOrientation, callback);
        Log.i("DetRecLib", "Found " + nFaces + " faces.");
    }

    /**
     * Detect faces while continuously informing the messenger
     * @param imagePath The path to the image file
     * @param templateFilePath Path to a *.sql database file of a previous run. This file will be updated with the new templates.
     *                      If you don't want stored templates, put {@code null} in.
     *                      The bigger the database is, the more time the recognition takes.
     * @param hints Faces to use as hints for the detection
     * @param messenger The messenger to send messages to
     */
    public static void findFaces(String imagePath, String templateFilePath, InFace[] hints, DetRecMessenger messenger) throws FileNotFoundException, SQLiteException, IOException, OutOfMemoryError, Exception, Error {
        int imageOrientation = FaceDetection.getImageOrientation(imagePath);
        int nFaces = FaceDetection.detectFacesWithTrickleJNI(imagePath, templateFilePath, hints, imageOrientation, messenger);
        Log.i("DetRecLib", "Found " + nFaces + " faces.");
    }

    /**
     * Delete a face
     * @param id ID of the face
     */
    public static void deleteFace(long id) throws SQLiteException, OutOfMemoryError, Error {
        FaceDetection.deleteFaceJNI(id);
    }

    /**
     * Load a face
     * @param id  ID of the face
     * @return The loaded face
     */
    public static FBFace loadFace(long id) throws SQLiteException, OutOfMemoryError, Error {
        // A one-element array serves as an out-parameter. The result is null if the native call
        // does not fill it.
        FBFace[] faces = new FBFace[1];
        FaceDetection.loadFaceJNI(id, faces);
        return faces[0];
    }
}
