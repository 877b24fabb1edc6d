package com.dalvinex.detreclib.authentication;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.support.media.ExifInterface;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.dalvinex.detreclib.DetRecLib;
import com.dalvinex.detreclib.ResourceLoader;
import com.dalvinex.detreclib.detection.FBFace;
import com.dalvinex.detreclib.detection.FaceDetection;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

public class FaceAuthentication extends DetRecLib {
    private static boolean callHome = true;
    private static String apiSecret;
    private static int requestCount = 0;
    private final static int UNAUTHENTICATED_REQUEST_LIMIT = 20;

    public static void initialize(Context context, URL resourceUrl) throws Exception, Error {
        initialize(context, resourceUrl, null, false);
    }

    /**
     * The steps run in order: verify the secret, load models, then initialize the native library.
     * Each step runs only if the earlier ones left no error message. The call-home report is sent
     * whether or not a step failed, carrying the error message if there was one. Only afterwards
     * is the stored exception rethrown, wrapped in a new Exception.
     */
    public static void initialize(Context context, URL resourceUrl, final String apiSecret, boolean initializeBackgroundProcessing) throws Exception, Error {
        Exception e = null;
        String errorMessage = null;
        try {
            verifyApiSecret(context, apiSecret, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            e = ex;
            // This message becomes the error reported by callHome, so it is sent out along with
            // the other parameters.
            errorMessage = "Invalid apiSecret: " + (apiSecret != null ? apiSecret : "null") + "\n" + e.getLocalizedMessage();
        }
        if (errorMessage == null) {
            ResourceLoader resourceLoader = new ResourceLoader(context);
            try {
                if (resourceUrl != null) {
                    resourceLoader.loadModelsFromURL(resourceUrl);
                } else {
                    resourceLoader.loadModelsFromAssets();
                }
            } catch (Exception ex) {
                e = ex;
                errorMessage = "Unable to read resources from " + (resourceUrl != null ? resourceUrl.toString() : "assets");
            }
            // Set after model loading even when loading failed, but only once the secret was
            // accepted.
            filesDir = context.getApplicationContext().getFilesDir();
            if (errorMessage == null) {
                try {
                    initialize(context, filesDir, "Ver-ID", false);
                } catch (Exception ex) {
                    e = ex;
                    errorMessage = "Initialization error: " + e.getLocalizedMessage();
                }
            }
        }
        // callHome starts out true, and only a secret that matches with the flag false turns it
        // off. A failed verification leaves it as it was.
        if (callHome) {
            try {
                SharedPreferences prefs = context.getSharedPreferences("com.dalvinex.detreclib", Context.MODE_PRIVATE);
                String instanceId = prefs.getString("guid", null);
                // The instance id is created once and saved under "guid", so later launches report
                // the same id until the app data is cleared.
                if (instanceId == null) {
                    instanceId = UUID.randomUUID().toString();
                    prefs.edit().putString("guid", instanceId).apply();
                }
                final String initError = errorMessage;
                final String guid = instanceId;
                // The report runs off the caller's thread, so initialize does not wait on the
                // network. IOExceptions are only printed; other throwables end the worker thread.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FaceAuthentication.callHome(initError, guid);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                executor.shutdown();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (e != null) {
            // Only the exception from the step that failed is kept, because each later step is
            // skipped once an error is recorded.
            throw new Exception(e);
        }
    }

    /**
     * Start enrollment for a new subject. If subjectId already exists, any previously enrolled faces for that subject will be discarded.
     * @param subjectId Optional subject identifier. Pass null to have one generated.
     * @return the subject id to use for enrollment.
     * @throws SQLiteException
     * @throws OutOfMemoryError
     * @throws Error
     */
    public static String startEnrollment(String subjectId) throws SQLiteException, OutOfMemoryError, Error {
        // A null or empty id is replaced by a random UUID, and nothing is deleted in that case.
        if (subjectId == null || subjectId.isEmpty()){
            subjectId = UUID.randomUUID().toString();
        } else {
            boolean idAlreadyExists = false;
            // The native call fills at most this many names and returns how many it wrote. Only
            // the first subjectCount entries are read.
            String[] allSubjectIds = new String[100000];
            int subjectCount = getAllSubjectNamesJNI(allSubjectIds);
            for (int i = 0; i < subjectCount; i++) {
                if (allSubjectIds[i].equals(subjectId)) {
                    idAlreadyExists = true;
                    break;
                }
            }

            if (idAlreadyExists) {
                // An existing subject loses all previously enrolled faces before the new
                // enrollment starts.
                deleteSubjectJNI(subjectId); // clean up enrolled db - remove all entries for this subjectId
            }else {
                Log.i("DetRecLib", "No subject id: " + subjectId + " exists yet - no need to clean up");
            }
        }

        Log.i("DetRecLib", "Returning enrollment subject id: "+subjectId);
        return subjectId;
    }

    /**
     * Returns a base 64 encoded face template for the given face.
     * @param face The detected face used to generate the template.
     * @return The encoded template for the passed-in face.
     * @throws SQLiteException
     * @throws OutOfMemoryError
     * @throws Error
     */
    public static String get64BaseEncodedTemplateForFace(FBFace face) throws SQLiteException, OutOfMemoryError, Error {
        // The float template is serialized and then Base64-encoded as a single line, with no
        // wrapping.
        return Base64.encodeToString(serializeFloatArray(getTemplateForFaceJNI(face.getId())), Base64.NO_WRAP | Base64.NO_CLOSE);
    }

    /**
     * Returns the extracted face's template as a float array.
     * @param face The detected face used to generate the template.
     * @return The template of the face.
     * @throws SQLiteException
     * @throws OutOfMemoryError
     * @throws Error
     */
    public static float[] getTemplateForFace(FBFace face) throws SQLiteException, OutOfMemoryError, Error {
        return getTemplateForFaceJNI(face.getId());
    }

    /**
     * Returns the extracted face's binary template.
     * @param face The detected face from which to generate the template from.
     * @return The template of the face.
     * @throws SQLiteException
     * @throws OutOfMemoryError
     * @throws Error
     */
    public static byte[] getBinaryTemplateForFace(FBFace face) throws SQLiteException, OutOfMemoryError, Error {
        return extractBinaryFaceTemplateJNI(face.getId());
    }

    /**
     * Create and return an FBFace object from the binary template passed in.
     * @param binaryTemplate
     * @return Returns a reconstructed FBFace object from the data, or null if it is invalid.
     * @throws SQLiteException
     * @throws OutOfMemoryError
     * @throws Error
     */
    public static FBFace createFBFaceFromBinaryTemplate(byte[] binaryTemplate) throws SQLiteException, OutOfMemoryError, Error {
        FBFace[] fbFaces = new FBFace[1];
        // The native call returns 1 when it filled slot 0. Any other value means the template was
        // rejected.
        if (convertBinaryFaceTemplateJNI(binaryTemplate, fbFaces) == 1) {
            return fbFaces[0];
        } else {
            return null;
        }
    }

    public static FBFace[] getFBFacesFromBinaryTemplate(byte[] binaryTemplate) throws SQLiteException, OutOfMemoryError, Error {
        // The result is trimmed to faceCount. A count of zero or less yields an empty array, never
        // null.
        FBFace[] fbFaces = new FBFace[1000]; // Up to 1000 faces per template.
        int faceCount = getFBFacesFromBinaryTemplateJNI(binaryTemplate, fbFaces);
        if (faceCount > 0) {
            return Arrays.copyOf(fbFaces, faceCount);
        } else {
            return new FBFace[0];
        }
    }

    /**
     * Finds largest face in an image file and suitable for authentication over other entity types.
     * If several are available only returns one.
     * To extract additional information about the given face, check if the extractAdditionalFaceInfo
     * parameter is set to true. Anticipate a greater response time if set to true.
     *
     * @param imageFilePath                 The file path to the image file.
     * @param extractAdditionalFaceInfo Set to true to extract additional face info. Incurs a greater response time.
     * @param allFacesReturned          This is a list of all the faces found in the image, mainly used for debugging purposes.
     * @return Returns the largest face in an image found, and that is suitable for authentication.
     * @throws Exception
     * @throws FileNotFoundException
     */
    public static FBFace detectFaceInImage(String imageFilePath, boolean extractAdditionalFaceInfo, ArrayList<FBFace> allFacesReturned) throws FileNotFoundException, SQLiteException, IOException, OutOfMemoryError, Exception, Error {
        // Mode 0 detection. The helper sorts fbFaces in place. When it returns a face, that face
        // is at index 0 and is cut off before the discard, so it survives. When it returns null,
        // every face is discarded. allFacesReturned receives only the faces passed to
        // discardFaces, never the returned one.
        FBFace[] fbFaces = findFacesInImage(imageFilePath, null, 0, 0, 0, 0, extractAdditionalFaceInfo, false, false);
        FBFace largestFace = findLargestFaceSuitableForRecognition(fbFaces);
        if (largestFace != null) {
            fbFaces = Arrays.copyOfRange(fbFaces, 1, fbFaces.length);
        }
        discardFaces(fbFaces); // Only keep large face.
        if (allFacesReturned != null){
            allFacesReturned.clear();
            allFacesReturned.addAll(Arrays.asList(fbFaces));
        }
        return largestFace;
    }

    /**
     * Finds largest face in an image's data and suitable for authentication over other entity types.
     * If several are available only returns one.
     * To extract additional information about the given face, check if the extractAdditionalFaceInfo
     * parameter is set to true. Anticipate a greater response time if set to true.
     *
     * @param imageDataArray            Byte array containing the image's data
     * @param imageWidth                The width of the image.
     * @param imageHeight               The height of the image.
     * @param imageOrientation          The orientation of the image. Please see the orientation table in getImageOrientation.
     * @param extractAdditionalFaceInfo Set to true to extract additional face info. Incurs a greater response time.
     * @param allFacesReturned          This is a list of all the faces found in the image, mainly used for debugging purposes.
     * @return Returns the largest available face that is suitable for authentication, or null if it cannot find a suitable face.
     * @throws Exception
     * @throws FileNotFoundException
     */
    public static FBFace detectFaceInImage(byte[] imageDataArray, int imageWidth, int imageHeight, int imageOrientation, boolean extractAdditionalFaceInfo, ArrayList<FBFace> allFacesReturned) throws FileNotFoundException, SQLiteException, IOException, OutOfMemoryError, Exception, Error {
        FBFace[] fbFaces = findFacesInImage(null, imageDataArray, imageWidth, imageHeight, imageOrientation, 0, extractAdditionalFaceInfo, false, false);
        FBFace largestFace = findLargestFaceSuitableForRecognition(fbFaces);
        if (largestFace != null) {
            fbFaces = Arrays.copyOfRange(fbFaces, 1, fbFaces.length);
        }
        discardFaces(fbFaces); // Only keep large face.
        if (allFacesReturned != null) {
            allFacesReturned.clear();
            allFacesReturned.addAll(Arrays.asList(fbFaces));
        }
        return largestFace;
    }

    /* FACES EXTRACTED THROUGH BACKGROUND PROCESSING DO NOT HAVE TEMPLATES AND DETECTION INFORMATION UP-FRONT - THERE ARE ONLY RETURNED WHEN BACKGROUND PROCESSING IS FINISHED
     * THIS CAN BE CHECKED USING .isBackgroundProcessing(). ONCE FINISHED WITH BACKGROUND PROCESSING, POPULATE THE DATA FOR IT VIA pollBackgroundProcessingByFaceId().
     */
    public static FBFace detectFaceInImageUsingBackgroundProcessing(byte[] imageDataArray, int imageWidth, int imageHeight, int imageOrientation, boolean extractAdditionalFaceInfo, ArrayList<FBFace> allFacesReturned) throws FileNotFoundException, SQLiteException, IOException, OutOfMemoryError, Exception, Error {
        // The background flag is passed to detection, so the returned face may lack template and
        // detection data until the polling call fills it in.
        FBFace[] fbFaces = findFacesInImage(null, imageDataArray, imageWidth, imageHeight, imageOrientation, 0, extractAdditionalFaceInfo, false, true);
        FBFace largestFace = findLargestFaceBackroundProcessing(fbFaces);
        if (largestFace != null) {
            fbFaces = Arrays.copyOfRange(fbFaces, 1, fbFaces.length);
        }
        discardFaces(fbFaces); // Only keep large face.
        if (allFacesReturned != null) {
            allFacesReturned.clear();
            allFacesReturned.addAll(Arrays.asList(fbFaces));
        }
        return largestFace;
    }

    /* BACKGROUND PROCESSING IS DONE ON A LOWER PRIORITY THREAD. IF BACKGROUND PROCESSING WAS DONE ON A PREVIOUS CALL, THEN WE CAN POLL FOR THE END RESULTS.
    */
    public static FBFace pollBackgroundProcessingByFaceId(long faceId){
        // The native call fills slot 0 only on success. Otherwise null is returned, which also
        // covers processing that has not finished yet.
        FBFace[] faces = new FBFace[1];
        boolean success = pollBackgroundProcessingByFaceIdJNI(faceId, faces);
        if(success)
            return faces[0];
        else
            return null;
    }

    /**
     * Finds largest trackable face from an image's data, such as the image from the camera. If several are available, only returns one.
     *
     * @param imageData        The camera image corresponding to the face track(s).
     * @param imageWidth       The width of the updated face track image, generally the same as the width of the camera image used to create the tracking face.
     * @param imageHeight      The height of the updated face track image, generally the same as the width of the camera image used to create the tracking face.
     * @param imageOrientation The orientation of the image.
     * @param allFacesReturned This is a list of all the faces found in the image, mainly used for debugging purposes.
     * @return Returns the largest face found that is suitable for tracking, or null if it cannot find a suitable face.
     * @throws FileNotFoundException Cannot find file in path.
     */
    public static FBFace trackFaceInImage(byte[] imageData, int imageWidth, int imageHeight, int imageOrientation, ArrayList<FBFace> allFacesReturned) throws FileNotFoundException, SQLiteException, IOException, OutOfMemoryError, Exception, Error {
        // The track flag is set and the extra-info flag is off. Selection uses trackability, not
        // suitability for recognition.
        FBFace[] fbFaces = findFacesInImage(null, imageData, imageWidth, imageHeight, imageOrientation, 0, false, true, false);
        FBFace largestFace = findLargestTrackableFace(fbFaces);
        if (largestFace != null) {
            fbFaces = Arrays.copyOfRange(fbFaces, 1, fbFaces.length);
        }
        discardFaces(fbFaces); // Only keep large face.
        if (allFacesReturned != null) {
            allFacesReturned.clear();
            allFacesReturned.addAll(Arrays.asList(fbFaces));
        }
        return largestFace;
    }

    /**
     * This function extracts the best face's information from a crop area in an image. The crop area used will be at the passed in face's center. This function can be used to reduce computation times.
     *
     * @param imageData                 Byte array containing the image's data
     * @param imageWidth                The width of the image.
     * @param imageHeight               The height of the image.
     * @param imageOrientation          Use the FaceDetection.getImageOrientation function to calculate the right orientation.
     * @param faceToUseAsReference      The previous face for use for its size and size and location. The new crop area will be used around the previous face's center point.
     * @param faceOrientation           The face orientation - 0 - straight, 1 - up, 2 - down, 3 - left and 4 - right
     * @param extractAdditionalFaceInfo true to extract additional face information such as eyes, nose, mouth, edge detection.
     * @param allFacesReturned          This is a list of all the faces found in the image, mainly used for debugging purposes.
     * @return
     * @throws FileNotFoundException
     */
    public static FBFace detectFastFaceInImage(byte[] imageData, int imageWidth, int imageHeight, int imageOrientation, FBFace faceToUseAsReference, int faceOrientation, boolean extractAdditionalFaceInfo, ArrayList<FBFace> allFacesReturned) throws FileNotFoundException, SQLiteException, IOException, OutOfMemoryError, Exception, Error {
        FBFace[] fbFaces;
        fbFaces = findFastFaceInImage(imageData, imageWidth, imageHeight, imageOrientation, faceToUseAsReference, faceOrientation, extractAdditionalFaceInfo, false);
        FBFace largestFace = findLargestTrackableFace(fbFaces);
        if (largestFace != null) {
            fbFaces = Arrays.copyOfRange(fbFaces, 1, fbFaces.length);
        }
        discardFaces(fbFaces); // Only keep large face.
        if (allFacesReturned != null){
            allFacesReturned.clear();
            allFacesReturned.addAll(Arrays.asList(fbFaces));
        }
        return largestFace;
    }

    /**
     * Finds all faces in an image file.
     *
     * @param imageFilePath             The path to the image file.
     * @param extractAdditionalFaceInfo true to extract additional face information such as eyes, nose, mouth, edge detection.
     * @return The array of FBFace objects returned.
     * @throws FileNotFoundException Cannot find file in path.
     */
    public static FBFace[] detectFacesInImage(String imageFilePath, boolean extractAdditionalFaceInfo) throws FileNotFoundException, SQLiteException, IOException, OutOfMemoryError, Exception, Error {
        FBFace[] fbFaces = findFacesInImage(imageFilePath, null, 0, 0, 0, 0, extractAdditionalFaceInfo, false, false);
        // Called only for its side effect of sorting fbFaces in place. Its return value is
        // ignored, so unsuitable faces are kept and nothing is discarded.
        findLargestFaceSuitableForRecognition(fbFaces); // Sorts the faces by size, largest first
        return fbFaces;
    }

    /**
     * Finds all faces in an image from its data.
     *
     * @param imageData                 The data of the image.
     * @param imageWidth                The width of the image.
     * @param imageHeight               The height of the image
     * @param imageOrientation          The orientation of the image. Please see the orientation table in getImageOrientation.
     * @param extractAdditionalFaceInfo true to extract additional face information such as eyes, nose, mouth, edge detection.
     * @return The array of FBFace objects returned.
     * @throws FileNotFoundException Cannot find file in path.
     */
    public static FBFace[] detectFacesInImage(byte[] imageData, int imageWidth, int imageHeight, int imageOrientation, boolean extractAdditionalFaceInfo) throws FileNotFoundException, SQLiteException, IOException, OutOfMemoryError, Exception, Error {
        FBFace[] fbFaces = findFacesInImage(null, imageData, imageWidth, imageHeight, imageOrientation, 0, extractAdditionalFaceInfo, false, false);
        findLargestFaceSuitableForRecognition(fbFaces); // Sorts the faces by size, largest first
        return fbFaces;
    }

    /**
     * Finds all trackable faces from an image data.
     *
     * @param imageData        The image data of the image to detect.
     * @param imageWidth       The width of the image data.
     * @param imageHeight      The height of the image data.
     * @param imageOrientation The orientation of the image. Please see the orientation table in getImageOrientation.
     * @return The array of FBFace objects returned.
     * @throws FileNotFoundException Cannot find file in path.
     */
    public static FBFace[] trackFacesInImage(byte[] imageData, int imageWidth, int imageHeight, int imageOrientation) throws FileNotFoundException, SQLiteException, IOException, OutOfMemoryError, Exception, Error {
        FBFace[] fbFaces = findFacesInImage(null, imageData, imageWidth, imageHeight, imageOrientation, 0, false, true, false);
        // Called only to sort the array in place, largest face first.
        findLargestTrackableFace(fbFaces);
        return fbFaces;
    }

    /**
     * Adds the largest face from an image file in the specified path.
     *
     * @param subjectId                 The name of the subject for whom to add addFace to.
     * @param imageFilePath                The path to the image from which to retrieve the face, and add it to.
     * @param extractAdditionalFaceInfo Passed to the face detection as the flag to extract additional face info.
     * @return true If successful, false if unsuccessful.
     * @throws FileNotFoundException
     */
    public static boolean addFace(String subjectId, String imageFilePath, boolean extractAdditionalFaceInfo) throws FileNotFoundException, SQLiteException, IOException, OutOfMemoryError, Exception, Error {
        // Mode 1 detection.
        FBFace[] fbFacesReturned = findFacesInImage(imageFilePath, null, 0, 0, 0, 1, extractAdditionalFaceInfo, false, false);
        FBFace bestFace = findLargestFaceSuitableForRecognition(fbFacesReturned);
        if (bestFace != null) {
            discardFaces(Arrays.copyOfRange(fbFacesReturned, 1, fbFacesReturned.length));
        } else {
            discardFaces(fbFacesReturned);
        }
        // bestFace may be null here. The helper then returns false, and discardFace(null) only
        // logs a warning.
        if (addFace_helper(subjectId, bestFace)) {
            return true;
        } else {
            discardFace(bestFace);
            return false;
        }
    }

    /**
     * Adds a face from a specific face object.
     *
     * @param subjectId                 The name of the subject for whom to add addFace to.
     * @param faceObject                 The face object from which to enroll.
     * @return true if successful, false if unsuccessful
     * @throws FileNotFoundException
     */
    public static boolean addFace(String subjectId, FBFace faceObject) throws FileNotFoundException, SQLiteException, IOException, OutOfMemoryError, Exception, Error {
        return addFace_helper(subjectId, faceObject);
    }

    /**
     * Adds a face from the image data. This function tries to return the best (largest) face in the image if there are several - it is intended for
     * use in a user-controlled registration mode where the intent is to register only ONE face. {@link #detectFaceInImage(byte[], int, int, int, boolean, ArrayList)} can be used
     * to detect the best face and pass it as a face object parameter to this function.
     *
     * @param subjectId                 The name of the subject for whom to add the recognition face to.
     * @param imageDataArray               The image's data
     * @param imageWidth                   The width of the image.
     * @param imageHeight                  The height of the image.
     * @param imageOrientation             The orientation of the image. Please see the orientation table in getImageOrientation.
     * @param extractAdditionalFaceInfo Passed to the face detection as the flag to extract additional face info.
     * @return true If enrollment was successful, false if unsuccessful.
     * @throws FileNotFoundException
     */
    public static boolean addFace(String subjectId, byte[] imageDataArray, int imageWidth, int imageHeight, int imageOrientation, boolean extractAdditionalFaceInfo) throws FileNotFoundException, SQLiteException, IOException, OutOfMemoryError, Exception, Error {
        // Same flow as the file-path overload, but the input is raw image data with an explicit
        // orientation.
        FBFace[] fbFacesReturned = findFacesInImage(null, imageDataArray, imageWidth, imageHeight, imageOrientation, 1, extractAdditionalFaceInfo, false, false);
        FBFace bestFace = findLargestFaceSuitableForRecognition(fbFacesReturned);
        if (bestFace != null) {
            discardFaces(Arrays.copyOfRange(fbFacesReturned, 1, fbFacesReturned.length));
        } else {
            discardFaces(fbFacesReturned);
        }
        if (addFace_helper(subjectId, bestFace)) {
            return true;
        } else {
            discardFace(bestFace);
            return false;
        }
    }

    /**
     * Tests if the subject is in the FBFace object (that the biometric data of the FBFace object belongs to the same subject).
     *
     * @param subjectId            The unique identifier of the subject to test with.
     * @param fbFace The face object to test.
     * @return
     * @throws FileNotFoundException Cannot find file in path.
     */
    public static FaceAuthenticationResults authenticateFace(String subjectId, FBFace fbFace) throws FileNotFoundException, SQLiteException, IOException, OutOfMemoryError, Exception, Error {
        if (fbFace != null && fbFace.isSuitableForRecognition()) {
            // A single subject is wrapped in a one-element array, so element 0 is its only result.
            return authenticateSubjectsInFace(new String[]{subjectId}, fbFace)[0];
        } else {
            Log.e("DetRecLib", "Face passed is null or not suitable for recognition");
            // An empty result object stands for "no usable face". The array overload returns null
            // instead.
            return new FaceAuthenticationResults();
        }
    }

    /**
     * Tests if the subject is in the largest suitable face of the image data.
     *
     * @param subjectId       The unique identifier of the subject to test with.
     * @param imageDataArray     The image's data
     * @param imageWidth         The width of the image.
     * @param imageHeight        The height of the image.
     * @param imageOrientation   The orientation of the image. Please see the orientation table in getImageOrientation.
     * @param extractAdditionalFaceInfo  Passed to the face detection as the flag to extract additional face info.
     * @return result of authentication. Returns empty results if no suitable face was found.
     * @throws FileNotFoundException Cannot find file in path.
     */
    public static FaceAuthenticationResults authenticateFace(String subjectId, byte[] imageDataArray, int imageWidth, int imageHeight, int imageOrientation, boolean extractAdditionalFaceInfo) throws FileNotFoundException, SQLiteException, IOException, OutOfMemoryError, Exception, Error {
        FBFace[] fbFacesReturned = findFacesInImage(null, imageDataArray, imageWidth, imageHeight, imageOrientation, 1, extractAdditionalFaceInfo, false, false);
        FaceAuthenticationResults[] results;
        FBFace bestFace = findLargestFaceSuitableForRecognition(fbFacesReturned);
        if (bestFace != null) {
            results = authenticateSubjectsInFace(new String[]{subjectId}, bestFace);
        } else {
            Log.d("DetRecLib", "Cannot locate suitable face for authentication in image");
            results = new FaceAuthenticationResults[1];
            results[0] = new FaceAuthenticationResults();
        }
        // Every detected face is released after scoring, including bestFace, which the results
        // still reference through faceObj.
        discardFaces(fbFacesReturned);

        return results[0];

    }

    /**
     * Tests if the subject is in the image file.
     *
     * @param subjectId       The unique identifier of the subject to test with.
     * @param imageFilePath   The image file path.
     * @param extractAdditionalFaceInfo  Passed to the face detection as the flag to extract additional face info.
     * @return result of authentication. Returns empty results if no suitable face was found.
     * @throws FileNotFoundException Cannot find file in path.
     */
    public static FaceAuthenticationResults authenticateFace(String subjectId, String imageFilePath, boolean extractAdditionalFaceInfo) throws FileNotFoundException, SQLiteException, IOException, OutOfMemoryError, Exception, Error {
        FBFace[] fbFacesReturned = findFacesInImage(imageFilePath, null, 0, 0, 0, 1, extractAdditionalFaceInfo, false, false);
        FaceAuthenticationResults[] results;
        FBFace bestFace = findLargestFaceSuitableForRecognition(fbFacesReturned);
        if (bestFace != null) {
            results = authenticateSubjectsInFace(new String[]{subjectId}, bestFace);
        } else {
            Log.d("DetRecLib", "Cannot locate suitable face for authentication in image");
            results = new FaceAuthenticationResults[1];
            results[0] = new FaceAuthenticationResults();
        }
        discardFaces(fbFacesReturned);

        return results[0];
    }

    /**
     * Tests if the subjects are in the FBFace object (that the biometric data of the FBFace object belongs to the same subjects).
     *
     * @param subjectIds           The unique identifiers of the subjects to test with.
     * @param fbFace The face to test.
     * @return an array that provides results. See FaceAuthenticationResults. Returns null if FBFace object is null or not suitable for recognition.
     * @throws FileNotFoundException Cannot find file in path.
     */
    public static FaceAuthenticationResults[] authenticateFace(String[] subjectIds, FBFace fbFace) throws FileNotFoundException, SQLiteException, IOException, OutOfMemoryError, Exception, Error {
        if (fbFace != null && fbFace.isSuitableForRecognition()) {
            return authenticateSubjectsInFace(subjectIds, fbFace);
        } else {
            Log.e("DetRecLib", "Face passed is null or not suitable for recognition");
            // Returns null here, not an empty array, when the face is missing or unsuitable.
            return null;
        }
    }

    /**
     * Tests if the subjects are in the largest suitable face of the image data.
     *
     * @param subjectIds         The unique identifiers of the subjects to test with.
     * @param imageDataArray         The image's data
     * @param imageWidth         The width of the image..
     * @param imageHeight        The height of the image.
     * @param imageOrientation   The orientation of the image. Please see the orientation table in getImageOrientation.
     * @param extractAdditionalFaceInfo  Passed to the face detection as the flag to extract additional face info.
     * @return an array that provides results. See FaceAuthenticationResults. Returns null if no suitable faces were found.
     * @throws FileNotFoundException Cannot find file in path.
     */
    public static FaceAuthenticationResults[] authenticateFace(String[] subjectIds, byte[] imageDataArray, int imageWidth, int imageHeight, int imageOrientation, boolean extractAdditionalFaceInfo) throws FileNotFoundException, SQLiteException, IOException, OutOfMemoryError, Exception, Error {
        FBFace[] fbFacesReturned = findFacesInImage(null, imageDataArray, imageWidth, imageHeight, imageOrientation, 1, extractAdditionalFaceInfo, false, false);
        FaceAuthenticationResults[] results = null;
        FBFace bestFace = findLargestFaceSuitableForRecognition(fbFacesReturned);
        if (bestFace != null) {
            results = authenticateSubjectsInFace(subjectIds, bestFace);
        } else {
            Log.d("DetRecLib", "Cannot locate suitable face for authentication in image");
        }
        discardFaces(fbFacesReturned);

        // Null when no suitable face was found.
        return results;

    }

    /**
     * Tests if the subjects are in the image file.
     *
     * @param subjectIds           The unique identifiers of the subjects to test.
     * @param imageFilePath       The image's file path.
     * @param extractAdditionalFaceInfo Passed to the face detection as the flag to extract additional face info.
     * @return an array that provides results. See FaceAuthenticationResults. Returns null if no suitable faces were found.
     * @throws FileNotFoundException Cannot find file in path.
     */
    public static FaceAuthenticationResults[] authenticateFace(String[] subjectIds, String imageFilePath, boolean extractAdditionalFaceInfo) throws FileNotFoundException, SQLiteException, IOException, OutOfMemoryError, Exception, Error {
        FBFace[] fbFacesReturned = findFacesInImage(imageFilePath, null, 0, 0, 0, 1, extractAdditionalFaceInfo, false, false);
        FaceAuthenticationResults[] results = null;
        FBFace bestFace = findLargestFaceSuitableForRecognition(fbFacesReturned);
        if (bestFace != null) {
            results = authenticateSubjectsInFace(subjectIds, bestFace);
        } else {
            Log.d("DetRecLib", "Cannot locate suitable face for authentication in image");
        }
        discardFaces(fbFacesReturned);

        return results;
    }

    /**
     * Discards a face object.
     *
     * @param fbFace The face object to remove from memory, and from the internal cache.
     */
    public static void discardFace(FBFace fbFace) throws SQLiteException, OutOfMemoryError, Error {
        // An id of -1 marks a face with no native id, so there is nothing to delete.
        if (fbFace == null || fbFace.getId() == -1) {
            Log.w("DetRecLib", "Cannot discard face -> It is either null or does not have an id.");
        } else {
            try {
                deleteFaceJNI(fbFace.getId());
            } catch (Exception e) {
                Log.w("DetRecLib", "Cannot discard face -> " + e.getMessage());
            }
        }
    }

    /**
     * Discards all face objects in an array.
     *
     * @param fbFaceArray The array of facee objects to remove from memory, and from the internal cache.
     */
    public static void discardFaces(FBFace[] fbFaceArray) throws SQLiteException, OutOfMemoryError, Error {

        if (fbFaceArray == null) {
            Log.w("DetRecLib", "discardFaces - faces array is null.");
            return;
        }

        // Valid ids are gathered into a compact array so the native delete runs once for the whole
        // batch. Null entries and entries with id -1 are skipped.
        long[] goodIds = new long[fbFaceArray.length];
        int goodFaceCount = 0;

        for (FBFace fb : fbFaceArray) {
            if (fb == null || fb.getId() == -1) {
                continue;
            } else {
                goodIds[goodFaceCount++] = fb.getId();
            }
        }

        if (goodFaceCount > 0) { // Ensure there are faces to process.
            long[] suitableGoodIds = Arrays.copyOfRange(goodIds, 0, goodFaceCount);
            try {
                // Exceptions from the native delete are logged and swallowed. Errors are not
                // caught and still propagate.
                deleteFacesJNI(suitableGoodIds);
            } catch (Exception e) {
                Log.w("DetRecLib", "Cannot discard faces -> " + e.getMessage());
            }
        } else {
            Log.d("DetRecLib", "No suitable faces to delete.");
        }
    }

    /**
     * Get the list of all enrolled subjects.
     *
     * @return A string array of subject names enrolled.
     */
    public static String[] getEnrolledSubjects() throws SQLiteException, OutOfMemoryError, Error {
        // Assumes no more than 100000 enrolled subjects. The result is trimmed to the count the
        // native call reports.
        String[] subjectNames = new String[100000];
        int count = getAllSubjectNamesJNI(subjectNames);
        return Arrays.copyOf(subjectNames, count);
    }

    /**
     * Returns the faces registered for a subject.
     * @param subjectId The specific Id of the subject (name)
     * @return The FBFaces enrolled under this subject.
     * @throws SQLiteException
     */
    public static FBFace[] getRegisteredFacesForSubject(String subjectId) throws SQLiteException, OutOfMemoryError, Error {
        // Zero or a negative count yields an empty array, never null.
        FBFace[] faces = new FBFace[1000]; // Should not exceed 1000 faces per subject.
        int facesEnrolledCount = getAllRegisteredFacesForSubjectJNI(subjectId, faces);
        if (facesEnrolledCount > 0) {
            return Arrays.copyOf(faces, facesEnrolledCount);
        } else {
            return new FBFace[0];
        }
    }

    /**
     * Given a string array of subject names, will delete all enrolled faces (and their corresponding data) for these subjects.
     *
     * @param subjects names
     * @throws SQLiteException
     */
    public static void deleteSubjects(String[] subjects) throws FileNotFoundException, SQLiteException, IOException, OutOfMemoryError, Exception, Error {
        if (subjects == null) {
            throw new Exception("subjectIds parameter cannot not be null");
        }
        // Each subject is deleted in its own native call. A failure stops the loop and leaves
        // later subjects in place.
        for (String s : subjects) {
            deleteSubjectJNI(s);
        }
    }

    public static void setSecurityLevel(FaceAuthenticationSecurityLevel securityLevel) throws SQLiteException, OutOfMemoryError, Error {
        // The enum's ordinal is what the native side stores, so reordering
        // FaceAuthenticationSecurityLevel changes which level is set.
        int level = securityLevel.ordinal();
        setSecurityLevelJNI(level);
        Log.i("DetRecLib", "DetRecLib: Set security level to " + securityLevel.ordinal());
    }

    public static FaceAuthenticationSecurityLevel getSecurityLevel() throws SQLiteException, OutOfMemoryError, Error {
        int level = getSecurityLevelJNI();
        Log.i("DetRecLib", "DetRecLib: Security level is set to " + level);
        // A stored level outside the enum's range throws ArrayIndexOutOfBoundsException.
        return FaceAuthenticationSecurityLevel.values()[level];
    }

    public static void outputDebugImagesForFace(FBFace face, int orientation, byte[] imageDataArray, int width, int height, int mode, String outputPath, String usersName) throws Error {
        outputDebugImagesForFaceJNI(imageDataArray, width, height, mode, face.getId(), orientation, outputPath, usersName);
        Log.i("DetRecLib", "DetRecLib: Output debug images to " + outputPath);
    }

    public static int numberOfEnrolledFaces(String subjectId) throws SQLiteException, OutOfMemoryError, Error {
        // Not supported; always returns -1.
        return -1;
    }

    @Deprecated
    private static synchronized void incrementRequestCount() {
        ++requestCount;
    }

    @Deprecated
    private static void checkClientAuthentication() {
        // Throws only when authentication is required, the client is not authenticated, and more
        // than 20 requests were counted.
        if (isClientRequiredToAuthenticate() && !isClientAuthenticated() && requestCount > UNAUTHENTICATED_REQUEST_LIMIT) {
            throw new Error("Client not authenticated");
        }
    }

    private static void verifyApiSecret(Context context, String apiSecret, String bundleId) throws Exception {
        if (apiSecret == null) {
            // With no secret passed in, the secret is read from the application's manifest
            // meta-data. A missing meta-data bundle or key leaves it null, and that leads to the
            // exception at the end.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData != null) {
                apiSecret = metaData.getString("com.dalvinex.verid.apiSecret");
            }
        }
        if (bundleId == null) {
            bundleId = context.getApplicationContext().getPackageName();
        }
        if (apiSecret != null) {
            SharedPreferences prefs = context.getSharedPreferences("com.dalvinex.verid", Context.MODE_PRIVATE);
            InputStream is = context.getAssets().open("logo.png");
            byte[] b = new byte[64];
            // Only a full 64-byte read counts. A shorter read skips verification and ends in the
            // "Client not authenticated" exception below.
            if (is.read(b, 0, b.length) == b.length) {
                is.close();
                ByteBuffer arrayBuffer = ByteBuffer.allocate(b.length);
                arrayBuffer.order(ByteOrder.BIG_ENDIAN);
                arrayBuffer.put(b);
                // The HMAC key is the UTF-8 bytes of the package name, unless a bundle id is
                // passed in.
                byte[] key = bundleId.getBytes("UTF-8");
                int apiSecNum = prefs.getInt("apiSecNum", -1);
                // The index that matched last time is stored in preferences and tried first, for
                // both flag values. This saves the scan below, which can cost up to 2000 HMAC
                // computations.
                if (apiSecNum > -1) {
                    if (computeSecretDigest(arrayBuffer, key, apiSecNum, true).equals(apiSecret)) {
                        callHome = true;
                        return;
                    }
                    if (computeSecretDigest(arrayBuffer, key, apiSecNum, false).equals(apiSecret)) {
                        callHome = false;
                        return;
                    }
                }
                // The scan tries candidates 0 to 999. For each, the flag is set to true and then
                // to false. The first match is stored as apiSecNum, and the flag that matched
                // decides whether call-home stays on (true) or is turned off (false).
                for (int i = 0; i < 1000; i++) {
                    if (computeSecretDigest(arrayBuffer, key, i, true).equals(apiSecret)) {
                        prefs.edit().putInt("apiSecNum", i).apply();
                        callHome = true;
                        return;
                    }
                    if (computeSecretDigest(arrayBuffer, key, i, false).equals(apiSecret)) {
                        prefs.edit().putInt("apiSecNum", i).apply();
                        callHome = false;
                        return;
                    }
                }
            } else {
                is.close();
            }
        }
        // Reached when no secret was passed or found in the manifest meta-data, when the asset
        // read came up short, or when no candidate matched. In all these cases callHome keeps its
        // previous value.
        throw new Exception("Client not authenticated");
    }

    private static String computeSecretDigest(ByteBuffer arrayBuffer, byte[] key, int number, boolean b) throws NoSuchAlgorithmException, InvalidKeyException {
        // The buffer is shared across calls and rewritten in place. The last four bytes take the
        // candidate number in big-endian order, and the byte just before them takes the flag. With
        // the 64-byte buffer, the number fills bytes 60 to 63 and the flag sits at byte 59. The
        // absolute puts leave the buffer position alone, so every call overwrites the same five
        // bytes, and the digest always covers the whole backing array.
        arrayBuffer.putInt(arrayBuffer.capacity()-4, number);
        arrayBuffer.put(arrayBuffer.capacity()-5, b ? (byte)1 : (byte)0);
        Mac hmacSHA256 = Mac.getInstance("HmacSHA256");
        hmacSHA256.init(new SecretKeySpec(key, "HmacSHA256"));
        byte[] digest = hmacSHA256.doFinal(arrayBuffer.array());
        StringBuilder stringBuilder = new StringBuilder();
        for (byte hashedByte : digest) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading "1", so
            // each byte becomes exactly two lowercase digits. For example, 0x0a gives 10 + 256 =
            // 266, which is "10a" and then "0a". A 32-byte HMAC-SHA256 digest therefore yields a
            // 64-character string, compared verbatim with apiSecret.
            stringBuilder.append(Integer.toString((hashedByte & 0xff) + 0x100, 16).substring(1));
        }

        return stringBuilder.toString();
    }

    @Deprecated
    public static boolean isClientAuthenticated() {
        // Always true, so checkClientAuthentication never throws.
        return true;
    }

    @Deprecated
    public static boolean isClientRequiredToAuthenticate() {
        return callHome;
    }

    /**
     * Not used
     * @param value
     * @return Throws an exception upon calling
     * @throws Exception
     */
    @Deprecated
    public static boolean authenticateClientWithAPISecret(String value) throws Exception {
        // Always throws, whatever the argument.
        throw new Exception("Method deprecated");
    }

    /**
     * The flag is checked again here because the static flag is read when the task runs, not when
     * it was queued.
     */
    private static void callHome(String error, String instanceId) throws IOException {
        if (!callHome) {
            return;
        }
        String apiKey = getApiKey();
        // Without an API key no request is made and nothing is reported.
        if (apiKey == null) {
            return;
        }
        ArrayList<String> params = new ArrayList<>();
        params.add("os=Android");
        params.add("bundle_id=" + getApiKey());
        params.add("device_make=" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8"));
        params.add("device_model=" + URLEncoder.encode(Build.MODEL, "UTF-8"));
        params.add("lib_version=" + "4.9.3");
        params.add("instance_id=" + instanceId);
        if (error != null) {
            params.add("error=" + URLEncoder.encode(error, "UTF-8"));
        }
        // The parameters are joined as an x-www-form-urlencoded body. Content-Length is set from
        // the byte count of the UTF-8 body, not the character count.
        byte[] body = TextUtils.join("&", params).getBytes(Charset.forName("UTF-8"));
        URL url = new URL("https://callhome.example/admin/call_home");
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Length", Integer.toString(body.length));
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        // Write request
        DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
        dos.write(body);
        dos.flush();
        dos.close();
        int responseCode = connection.getResponseCode();
        // Any status other than 200 is turned into an IOException, which the caller's runnable
        // only prints.
        if (responseCode != HttpsURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("Invalid HTTP response code " + responseCode);
        }
        connection.disconnect();
    }
    /**
     * Prevent constructing an instance of FaceAuthentication.
     */
    protected FaceAuthentication() {
    }

    @Deprecated
    private static String hmacSha256(String value, String key)
            throws NoSuchAlgorithmException, InvalidKeyException,
            UnsupportedEncodingException {
        Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
        SecretKeySpec secret_key = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
        sha256_HMAC.init(secret_key);

        byte[] digest = sha256_HMAC.doFinal(value.getBytes("UTF-8"));
        StringBuilder hash = new StringBuilder();
        for (byte b : digest) hash.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
        return hash.toString();
    }

    /**
     * Enrolls a face to a subject. Generally, the face parameter should be suitable for recognition.
     * @param subjectId
     * @param face
     * @return
     * @throws Exception
     * @throws Error
     */
    private static boolean addFace_helper(String subjectId, FBFace face) throws Exception, Error {
        // A null subjectId throws, and a null or unsuitable face returns false. In that case
        // nothing is tagged.
        if (subjectId == null) {
            throw new Exception("subjectId parameter must not be null");
        } else if (face != null && face.isSuitableForRecognition()) {
            tagFaceJNI(face.getId(), subjectId);
            return true;
        } else {
            Log.d("DetRecLib", "Face passed to be added is either null or not suitable.");
            return false;
        }
    }

    /**
     * Performs the actual authentication of a set of subjects in a face.
     *
     * @param subjects
     * @param faceObj
     * @return the results, authenticated ones first, ordered by descending confidence score.
     * @throws Exception
     * @throws Error
     */
    private static FaceAuthenticationResults[] authenticateSubjectsInFace(String[] subjects, FBFace faceObj) throws Exception, Error {
        // A null subject array or null face throws. A zero-length subject array yields an empty
        // result array.
        if (subjects == null || faceObj == null) {
            throw new Exception("subjectIds or face parameters cannot not be null");
        } else {
            FaceAuthenticationResults[] authenticationScores = new FaceAuthenticationResults[subjects.length];

            for (int n=0; n<subjects.length; ++n) {
                authenticationScores[n] = new FaceAuthenticationResults();
                authenticateFaceToSubjectJNI(faceObj.getId(), subjects[n], authenticationScores[n]);
                // subjectId and faceObj are filled in after the native scoring call.
                authenticationScores[n].subjectId = subjects[n];
                authenticationScores[n].faceObj  = faceObj;
                detectSmileIfEnabled(authenticationScores[n], faceObj);
            }

            logAllFaceMetrics(faceObj);
            // Authenticated results first, in descending order of confidence
            Arrays.sort(authenticationScores, new Comparator<FaceAuthenticationResults>() {
                @Override
                public int compare(FaceAuthenticationResults lhs, FaceAuthenticationResults rhs) {
                    if (lhs.authenticated) {
                        if (rhs.authenticated) {
                            return Float.compare(rhs.confidenceScore, lhs.confidenceScore);
                        } else {
                            return -1;
                        }
                    } else if (rhs.authenticated) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            return authenticationScores;
        }
    }

    /*
     * @param imageFilePath An image file to process. If using this function, at least one of the two parameters must be null.
     * @param imageDataArray Byte array of the image data to process
     */
    private static FBFace[] findFacesInImage(String imageFilePath, byte[] imageDataArray, int imageWidth, int imageHeight, int imageRotation, int mode, boolean extractAdditionalFaceInfo, boolean findFaceTrakes, boolean backgroundProcessing) throws FileNotFoundException, SQLiteException, IOException, OutOfMemoryError, Exception, Error {
        int facesFound = 0;
        // Detection fills at most 1000 slots. A file path takes priority over image data, and when
        // both are null the result is an empty array.
        FBFace[] arrayFaceObjects = new FBFace[1000];
        if (imageFilePath != null) {
            // For files, orientation is read from the file itself, so the width, height and
            // rotation arguments are ignored.
            int imageHumanOrientation = FaceDetection.getImageOrientation(imageFilePath);
            facesFound = detectFacesJNI(imageFilePath, "", null, arrayFaceObjects, mode, imageHumanOrientation, extractAdditionalFaceInfo, findFaceTrakes, backgroundProcessing);
        } else if (imageDataArray != null) {
            // For raw data, the caller's orientation code is converted before being passed to the
            // native detector.
            imageRotation = FaceDetection.getImageOrientation(imageRotation);
            facesFound = detectFacesWithDataJNI(imageDataArray, imageWidth, imageHeight, imageRotation, null, arrayFaceObjects, mode, extractAdditionalFaceInfo, findFaceTrakes, backgroundProcessing);
        }
        if (facesFound > 0) {
            return Arrays.copyOf(arrayFaceObjects, facesFound);
        } else {
            return new FBFace[0];
        }
    }

    private static FBFace findLargestFaceSuitableForRecognition(FBFace[] fbFaceList) {
        if (fbFaceList == null || fbFaceList.length <= 0) {
            return null;
        } else {
            // The caller's array is sorted in place by bounding box area, largest first. Callers
            // rely on this, because they drop index 0 after a successful return. Ties keep their
            // relative order.
            Arrays.sort(fbFaceList, new Comparator<FBFace>() {
                @Override
                public int compare(FBFace fbFace1, FBFace fbFace2) {
                    float f1Size = (fbFace1.getBoundingBox().width * fbFace1.getBoundingBox().height);
                    float f2Size = (fbFace2.getBoundingBox().width * fbFace2.getBoundingBox().height);
                    if (f1Size > f2Size) {
                        return -1;
                    } else if (f1Size < f2Size) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            // Only the largest face is tested. If it is not suitable, null is returned even when a
            // smaller face would be suitable.
            FBFace bestFBFace = fbFaceList[0];

            if (bestFBFace.isSuitableForRecognition()) {
                return bestFBFace;
            } else {
                return null;
            }
        }
    }

    private static FBFace findLargestFaceBackroundProcessing(FBFace[] fbFaceList) {
        if (fbFaceList == null || fbFaceList.length <= 0) {
            return null;
        } else {
            Arrays.sort(fbFaceList, new Comparator<FBFace>() {
                @Override
                public int compare(FBFace fbFace1, FBFace fbFace2) {
                    float f1Size = (fbFace1.getBoundingBox().width * fbFace1.getBoundingBox().height);
                    float f2Size = (fbFace2.getBoundingBox().width * fbFace2.getBoundingBox().height);
                    if (f1Size > f2Size) {
                        return -1;
                    } else if (f1Size < f2Size) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            FBFace bestFBFace = fbFaceList[0];

            // A face still being processed in the background is accepted even though its
            // suitability is not known yet.
            if (bestFBFace.isBackgroundProcessing() || bestFBFace.isSuitableForRecognition()) {
                return bestFBFace;
            } else {
                return null;
            }
        }
    }

    /**
     * Tries a reduced search in a crop centered on the reference face first. If there is no
     * reference, or nothing is found in the crop, it falls back to a full-image scan with the same
     * flags.
     */
    private static FBFace[] findFastFaceInImage(byte[] imageDataArray, int imageWidth, int imageHeight, int imageOrientation, FBFace faceToUseAsReference, int faceOrientation, boolean extractAdditionalFaceInfo, boolean findFaceTrakes) throws Error {
        FBFace[] arrayFaceObjects = new FBFace[1000];
        int facesFound = 0;
        int detectionOrientation = FaceDetection.getImageOrientation(imageOrientation);

        if (faceToUseAsReference != null && imageDataArray != null) {
            int crop_area_center_x = (int) Math.floor(faceToUseAsReference.getCenterOfFace().x);
            int crop_area_center_y = (int) Math.floor(faceToUseAsReference.getCenterOfFace().y);
            // The crop is the reference bounding box scaled by image_crop_area_multiplier. With a
            // multiplier of 2, a 100×120 box would give a 200×240 crop before clamping.
            int crop_area_width = (int) Math.floor(faceToUseAsReference.getBoundingBox().width * image_crop_area_multiplier);
            int crop_area_height = (int) Math.floor(faceToUseAsReference.getBoundingBox().height * image_crop_area_multiplier);

            /* Check image orientation. This calculation is just a safety measure, ensure that crop area does not go beyond bounds. */
            if (imageOrientation != ExifInterface.ORIENTATION_TRANSPOSE && imageOrientation != ExifInterface.ORIENTATION_ROTATE_90 && imageOrientation != ExifInterface.ORIENTATION_TRANSVERSE && imageOrientation != ExifInterface.ORIENTATION_ROTATE_270) { // Width and height are not swapped, make sure the crop_area_width/height don't exceed the width/height of the image.
                if (crop_area_width > imageWidth) {
                    crop_area_width = imageWidth;
                }
                if (crop_area_height > imageHeight) {
                    crop_area_height = imageHeight;
                }
            } else { // Orientations 5 to 8 swap width and height
                if (crop_area_width > imageHeight) {
                    crop_area_width = imageHeight;
                }
                if (crop_area_height > imageWidth) {
                    crop_area_height = imageWidth;
                }
            }
            // The division is integer division, so Math.floor has no effect. A center x of 50 with
            // a width of 201 gives 50 - 100 = -50, which is then clamped to 0.
            int crop_area_x = (int) Math.floor(crop_area_center_x - crop_area_width / 2);
            if (crop_area_x < 0) {
                crop_area_x = 0;
            }
            int crop_area_y = (int) Math.floor(crop_area_center_y - crop_area_height / 2);
            if (crop_area_y < 0) {
                crop_area_y = 0;
            }
            if (imageOrientation != ExifInterface.ORIENTATION_TRANSPOSE && imageOrientation != ExifInterface.ORIENTATION_ROTATE_90 && imageOrientation != ExifInterface.ORIENTATION_TRANSVERSE && imageOrientation != ExifInterface.ORIENTATION_ROTATE_270) { // Keep the crop area within the image bounds
                // Trims the crop so it ends at the image edge. For a 640-wide image, an x of 560
                // and a width of 200 become a width of 80.
                if (crop_area_x + crop_area_width > imageWidth) {
                    crop_area_width = imageWidth - crop_area_x;
                }
                if (crop_area_y + crop_area_height > imageHeight) {
                    crop_area_height = imageHeight - crop_area_y;
                }
            } else {
                // For the swapped orientations the crop is trimmed against the height for x and
                // the width for y.
                if (crop_area_x + crop_area_width > imageHeight) {
                    crop_area_width = imageHeight - crop_area_x;
                }
                if (crop_area_y + crop_area_height > imageWidth) {
                    crop_area_height = imageWidth - crop_area_y;
                }
            }

            // Coordinates returned from the crop are relative to the crop's top-left corner.
            facesFound = detectFacesWithDataReducedJNI(imageDataArray, imageWidth, imageHeight, detectionOrientation, null, arrayFaceObjects, 1, crop_area_x, crop_area_y, crop_area_width, crop_area_height, faceOrientation, extractAdditionalFaceInfo, findFaceTrakes);
            if (facesFound > 0) {
                // Adjust all the face coordinates so that they align with the original image
                FBFace[] returnableFaces = Arrays.copyOf(arrayFaceObjects, facesFound);
                // Only the center, eyes, nose and mouth are shifted by the crop offset. Other face
                // fields are left as the native call set them.
                for (FBFace f : returnableFaces) {
                    PointF originalFaceCenter = f.getCenterOfFace();
                    PointF adjustedFaceCenter = new PointF(originalFaceCenter.x + crop_area_x, originalFaceCenter.y + crop_area_y);
                    f.setCenterOfFace(adjustedFaceCenter.x, adjustedFaceCenter.y);
                    if (f.hasEyes()) {
                        PointF[] eyeCoordinates = f.getEyeCoordinates();
                        // Assumes exactly two eye points whenever hasEyes() is true.
                        for (int n = 0; n < 2; ++n) {
                            eyeCoordinates[n].x += crop_area_x;
                            eyeCoordinates[n].y += crop_area_y;
                        }
                        f.setEyes(eyeCoordinates[0].x, eyeCoordinates[0].y, eyeCoordinates[1].x, eyeCoordinates[1].y);
                    }
                    if (f.hasNose()) {
                        PointF originalNose = f.getNoseCoordinates();
                        PointF adjustedNose = new PointF(originalNose.x + crop_area_x, originalNose.y + crop_area_y);
                        f.setNose(adjustedNose.x, adjustedNose.y);
                    }
                    if (f.hasMouth()) {
                        PointF originalMouth = f.getMouthCoordinates();
                        PointF adjustedMouth = new PointF(originalMouth.x + crop_area_x, originalMouth.y + crop_area_y);
                        f.setMouth(adjustedMouth.x, adjustedMouth.y);
                    }
                }
                return returnableFaces;
            }
        }

        if (imageDataArray != null) {
            // Zero crop values are passed for the full-image scan.
            facesFound = detectFacesWithDataReducedJNI(imageDataArray, imageWidth, imageHeight, detectionOrientation, null, arrayFaceObjects, 1, 0, 0, 0, 0, faceOrientation, extractAdditionalFaceInfo, findFaceTrakes);
            if (facesFound > 0) {
                return Arrays.copyOf(arrayFaceObjects, facesFound);
            } else {
                return new FBFace[0];
            }
        } else {
            return new FBFace[0];
        }
    }

    private static FBFace findLargestTrackableFace(FBFace[] fbFaceList) {
        if (fbFaceList == null || fbFaceList.length <= 0) {
            return null;
        } else {
            Arrays.sort(fbFaceList, new Comparator<FBFace>() {
                @Override
                public int compare(FBFace fbFace1, FBFace fbFace2) {
                    float f1Size = (fbFace1.getBoundingBox().width * fbFace1.getBoundingBox().height);
                    float f2Size = (fbFace2.getBoundingBox().width * fbFace2.getBoundingBox().height);
                    if (f1Size > f2Size) {
                        return -1;
                    } else if (f1Size < f2Size) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            FBFace bestFBFace = fbFaceList[0];
            // As above, only the largest face is tested, here for trackability.
            if (bestFBFace.isTrackable()) {
                return bestFBFace;
            } else {
                return null;
            }
        }
    }

    private static void detectSmileIfEnabled(FaceAuthenticationResults results, FBFace face) {
        if (detect_smile) {
            if (use_opencv_smile_detection) {
                // The same threshold is used in both modes but in opposite directions. Here a
                // confidence at or above it counts as a smile.
                results.smileDetected = face.getSmileConfidence() >= DetRecLib.smile_detection_threshold;
                results.smileConfidenceScore = face.getSmileConfidence();
                Log.d("DetRecLib", "smile confidence = " + face.getSmileConfidence());
            } else { // Use rule-based smile detection
                // In rule-based mode a mouth curve below the threshold counts as a smile, and the
                // curve itself is reported as the score.
                results.smileDetected = (face.getDegreeMouthCurve() < DetRecLib.smile_detection_threshold);
                results.smileConfidenceScore = face.getDegreeMouthCurve();
                Log.d("DetRecLib", "mouth curve level = " + face.getDegreeMouthCurve());
            }
        }
    }

    private static void logAllFaceMetrics(FBFace face) {
        /* Face quality */
        Log.d("DetRecLib", "Face Quality: " + face.getFaceQuality());

        /* Check nose tip */
        if (face.getNoseCoordinates() != null) {
            Log.d("DetRecLib", "Nose coords: x = " + face.getNoseCoordinates().x + ", y = " + face.getNoseCoordinates().y);
        } else {
            Log.d("DetRecLib", "Cannot detect nose.");
        }

        /* Check mouth */
        if (face.getMouthCoordinates() != null) {
            Log.d("DetRecLib", "Mouth coords: x = " + face.getMouthCoordinates().x + ", y = " + face.getMouthCoordinates().y);
        } else {
            Log.d("DetRecLib", "Cannot detect mouth.");
        }

        /* Check eyes */
        if (face.hasEyes()) {
            Log.d("DetRecLib", "Eyes: left = (" + face.getEyeCoordinates()[0].x + ", " + face.getEyeCoordinates()[0].y + "), right = (" + face.getEyeCoordinates()[1].x + ", " + face.getEyeCoordinates()[1].y + ")");
        } else {
            Log.d("DetRecLib", "Cannot detect both eyes.");
        }
       /* Output angles */
        Log.d("DetRecLib", "roll = " + face.getRotation().roll + ", yaw = " + face.getRotation().yaw + ", pitch = " + face.getRotation().pitch);
    }
}
