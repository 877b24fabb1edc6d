package com.dalvinex.detreclib.recognition;

import android.database.sqlite.SQLiteException;

import com.dalvinex.detreclib.DetRecLib;

/**
 * Class wrapping native Detection Recognition Library calls
 *
 */
public class FaceRecognition extends DetRecLib {

    /**
     * Protected so the class is only instantiated through subclasses; every operation here is
     * static.
     */
    protected FaceRecognition() {
        super();
    }

    /**
     * Suggest the name of the subject whose face was recognized in the image represented by the specified face ID.
     * @param faceId Face ID that identifies the face in an image.
     * @return Name of the subject whose face was recognized.
     * @throws SQLiteException Error accessing the database.
     */
    public static String suggestSubject(long faceId) throws SQLiteException, OutOfMemoryError, Error {
        String s = suggestSubjectJNI(faceId);
        // The native layer signals "no suggestion" with an empty string, which callers receive as
        // null.
        return s.equals("") ? null : s;
    }

    /**
     * Associate a face to a subject with a name.
     * @param faceId Face ID that identifies the face in an image.
     * @param subjectName Name of the subject associated with the face.
     * @throws SQLiteException Error accessing the database.
     */
    public static void tagFace(long faceId, String subjectName) throws SQLiteException, OutOfMemoryError, Error {
        tagFaceJNI(faceId, subjectName);
    }

    /**
     * Delete a subject by name. This method deletes the subject data and face template data associated with the subject.
     * @param subjectName Name of the subject to delete.
     * @throws SQLiteException Error accessing the database.
     */
    public static void deleteSubject(String subjectName) throws SQLiteException, OutOfMemoryError, Error {
        deleteSubjectJNI(subjectName);
    }

    /**
     * Get the names of all subjects in the database.
     * @return Array of strings containing the names of all subjects in the database.
     * @throws SQLiteException Error accessing the database.
     */
    public static String[] getAllSubjectIds() throws SQLiteException, OutOfMemoryError, Error {
        // Fixed capacity of 100000 slots. The native call fills entries from index 0 and returns
        // how many it wrote, and only that many are copied into the returned array.
        String[] subjectNames = new String[100000];
        int count = getAllSubjectNamesJNI(subjectNames);
        String[] subjectIds = new String[count];
        System.arraycopy(subjectNames, 0, subjectIds, 0, count);
        return subjectIds;
    }
}
