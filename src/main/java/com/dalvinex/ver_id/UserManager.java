package com.dalvinex.ver_id;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArraySet;

import com.dalvinex.detreclib.authentication.FaceAuthentication;
import com.dalvinex.detreclib.authentication.FaceAuthenticationResults;
import com.dalvinex.detreclib.detection.FBFace;
import com.dalvinex.ver_id.model.FaceTemplate;
import com.dalvinex.ver_id.model.VerIDUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Ver-ID user management
 */
public class UserManager {

    /**
     * Completion callback
     * @param <T> Result type
     */
    public interface Callback<T> {
        /**
         * Invoked on success
         * @param result Result
         */
        void onSuccess(T result);

        /**
         * Invoked on failure
         * @param e Exception
         */
        void onFailure(Exception e);
    }


    /**
     * Assign face templates to user
     *
     * @param faceTemplates Face templates to assign to user
     * @param user          User
     * @param callback      Completion callback
     */
    public void assignFaceTemplatesToUser(final FaceTemplate[] faceTemplates, final String user, Callback<Void> callback) {
        // The same AsyncRunnable pattern is used by all asynchronous overloads: the synchronous
        // method runs off the main thread, and the callback runs on the main thread.
        AsyncTask.execute(new AsyncRunnable<Void>(callback) {
            @Override
            protected Void runTask() throws Exception {
                assignFaceTemplatesToUser(faceTemplates, user);
                return null;
            }
        });
    }

    /**
     * Assign face templates to user
     *
     * @param faceTemplates Face templates to assign to user
     * @param user          User
     * @throws Exception If assignment to user fails
     */
    public void assignFaceTemplatesToUser(FaceTemplate[] faceTemplates, String user) throws Exception {
        ensureVerIDLoaded();
        for (FaceTemplate faceTemplate : faceTemplates) {
            // If the template is already in the database, its existing face is added to the user.
            // Otherwise a new face is created and kept, not discarded.
            CreateFaceResult createFaceResult = createFaceFromTemplate(faceTemplate);
            VerID.EulerAngleF eulerAngleF = new VerID.EulerAngleF(createFaceResult.face);
            // The subject ID combines the user with the bearing read from the face's Euler angles,
            // so one user can span several subjects, one per bearing. This is why other methods
            // map every subject back to a user ID.
            FaceAuthentication.addFace(
                    VerID.getDetRecLibUserId(user, eulerAngleF.toBearing()),
                    createFaceResult.face
            );
        }
    }

    /**
     * Add face templates to user
     *
     * @param faceTemplates Face templates to add to user
     * @param user          User
     * @throws Exception If adding to user fails
     */
    @Deprecated
    public void addFaceTemplatesToUser(FaceTemplate[] faceTemplates, String user) throws Exception {
        ensureVerIDLoaded();
        // Collects the face IDs of all subjects that belong to the user, whatever their bearing.
        String[] subjects = FaceAuthentication.getEnrolledSubjects();
        Set<Long> faceIdsWithSubjectsForUser = new ArraySet<>();
        for (String subject : subjects) {
            VerIDUser subjectUser = VerID.getVerIDUserFromDetRecLibUserId(subject);
            if (subjectUser.getUserId().equals(user)) {
                FBFace[] faces = FaceAuthentication.getRegisteredFacesForSubject(subject);
                for (FBFace face : faces) {
                    faceIdsWithSubjectsForUser.add(face.getId());
                }
            }
        }
        templateLoop:
        for (FaceTemplate faceTemplate : faceTemplates) {
            // When the user has no registered faces, the template lookup is skipped and every
            // template is added.
            if (!faceIdsWithSubjectsForUser.isEmpty()) {
                FBFace[] fbFaces = FaceAuthentication.getFBFacesFromBinaryTemplate(faceTemplate.getData());
                if (fbFaces.length > 0) {
                    boolean faceExists = false;
                    for (FBFace fbFace : fbFaces) {
                        if (faceIdsWithSubjectsForUser.contains(fbFace.getId())) {
                            faceExists = true;
                            break;
                        }
                    }
                    // A template is skipped when any of its faces is already registered to one of
                    // this user's subjects.
                    if (faceExists) {
                        continue templateLoop;
                    }
                }
            }
            // Templates that are not already faces of this user always produce a new face, even if
            // the template matches faces of other users.
            FBFace fbFace = FaceAuthentication.createFBFaceFromBinaryTemplate(faceTemplate.getData());
            VerID.EulerAngleF eulerAngleF = new VerID.EulerAngleF(fbFace);
            FaceAuthentication.addFace(VerID.getDetRecLibUserId(user, eulerAngleF.toBearing()), fbFace);
        }
    }

    @Deprecated
    public void addFaceTemplatesToUser(final FaceTemplate[] faceTemplates, final String user, Callback<Void> callback) {
        AsyncTask.execute(new AsyncRunnable<Void>(callback) {
            @Override
            protected Void runTask() throws Exception {
                addFaceTemplatesToUser(faceTemplates, user);
                return null;
            }
        });
    }

    /**
     * Get the face templates of a user
     *
     * @param user User ID
     * @return Array of face templates
     * @throws Exception Exception
     */
    public FaceTemplate[] getFaceTemplatesForUser(String user) throws Exception {
        ensureVerIDLoaded();
        List<FaceTemplate> faceTemplates = new ArrayList<>();
        for (String subject : FaceAuthentication.getEnrolledSubjects()) {
            VerIDUser subjectUser = VerID.getVerIDUserFromDetRecLibUserId(subject);
            if (subjectUser.getUserId().equals(user)) {
                FBFace[] fbFaces;
                try {
                    fbFaces = FaceAuthentication.getRegisteredFacesForSubject(subject);
                } catch (Exception e) {
                    continue;
                }
                if (fbFaces.length > 0) {
                    for (FBFace fbFace : fbFaces) {
                        byte[] data = FaceAuthentication.getBinaryTemplateForFace(fbFace);
                        faceTemplates.add(new FaceTemplate(data, 1));
                    }
                }
            }
        }
        // Empty when the user has no subjects or none of its subjects can be read.
        FaceTemplate[] result = new FaceTemplate[faceTemplates.size()];
        faceTemplates.toArray(result);
        return result;
    }

    /**
     * Get face templates for user
     *
     * @param user     User
     * @param callback Completion callback supplying an array of face tempaltes
     */
    public void getFaceTemplatesForUser(String user, Callback<FaceTemplate[]> callback) {
        AsyncTask.execute(new AsyncRunnable<FaceTemplate[]>(callback) {
            @Override
            protected FaceTemplate[] runTask() throws Exception {
                return getFaceTemplatesForUser(user);
            }
        });
    }

    /**
     * Remove face templates from user
     *
     * @param faceTemplates Face templates to remove
     * @param user          User
     * @throws Exception If removal of face templates fails
     */
    @Deprecated
    public void removeFaceTemplatesFromUser(FaceTemplate[] faceTemplates, String user) throws Exception {
        ensureVerIDLoaded();
        final String[] allSubjects = FaceAuthentication.getEnrolledSubjects();
        Map<String, ArrayList<FBFace>> subjects = new HashMap<>();
        Set<String> subjectsToRemove = new ArraySet<>();
        for (String subject : allSubjects) {
            VerIDUser subjectUser = VerID.getVerIDUserFromDetRecLibUserId(subject);
            if (subjectUser.getUserId().equals(user)) {
                FBFace[] faces;
                try {
                    faces = FaceAuthentication.getRegisteredFacesForSubject(subject);
                } catch (Exception e){
                    continue;
                }
                ArrayList<FBFace> facesToRegister = new ArrayList<>();
                for (FBFace face : faces) {
                    try {
                        byte[] data = FaceAuthentication.getBinaryTemplateForFace(face);
                        FaceTemplate faceTemplate = new FaceTemplate(data, 1);
                        boolean remove = false;
                        for (FaceTemplate rft : faceTemplates) {
                            if (rft.isEqualTo(faceTemplate)) {
                                remove = true;
                                break;
                            }
                        }
                        if (!remove) {
                            facesToRegister.add(face);
                        }
                    } catch (Exception ignore) {
                        facesToRegister.add(face);
                    }
                }
                // Every subject of the user is deleted; only subjects that still have faces left
                // are enrolled again, so a subject whose faces all match a template is removed for
                // good.
                subjectsToRemove.add(subject);
                if (!facesToRegister.isEmpty()) {
                    subjects.put(subject, facesToRegister);
                }
            }
        }
        if (!subjectsToRemove.isEmpty()) {
            String[] subjectsToRemoveArray = new String[subjectsToRemove.size()];
            subjectsToRemove.toArray(subjectsToRemoveArray);
            FaceAuthentication.deleteSubjects(subjectsToRemoveArray);
        }
        if (!subjects.isEmpty()) {
            for (Map.Entry<String, ArrayList<FBFace>> entry : subjects.entrySet()) {
                // Deletion has to come first, because the surviving faces are re-added under the
                // same subject IDs; deleting afterwards would remove them again.
                FaceAuthentication.startEnrollment(entry.getKey());
                for (FBFace face : entry.getValue()) {
                    FaceAuthentication.addFace(entry.getKey(), face);
                }
            }
        }
    }

    @Deprecated
    public void removeFaceTemplatesFromUser(final FaceTemplate[] faceTemplates, final String user, Callback<Void> callback) {
        AsyncTask.execute(new AsyncRunnable<Void>(callback) {
            @Override
            protected Void runTask() throws Exception {
                removeFaceTemplatesFromUser(faceTemplates, user);
                return null;
            }
        });
    }

    /**
     * Delete face templates from the Ver-ID database
     *
     * @param faceTemplates Face templates to delete
     * @throws Exception If deletion fails
     */
    public void deleteFaceTemplates(FaceTemplate[] faceTemplates) throws Exception {
        ensureVerIDLoaded();
        for (FaceTemplate ft : faceTemplates) {
            FBFace[] fbFaces = FaceAuthentication.getFBFacesFromBinaryTemplate(ft.getData());
            // A template with no stored faces is ignored, so deleting an unknown template is not
            // an error.
            if (fbFaces.length != 0) {
                FaceAuthentication.discardFaces(fbFaces);
            }
        }
    }

    /**
     * Delete face templates from the Ver-ID database
     *
     * @param faceTemplates Face templates to delete
     * @param callback Completion callback
     */
    public void deleteFaceTemplates(final FaceTemplate[] faceTemplates, Callback<Void> callback) {
        AsyncTask.execute(new AsyncRunnable<Void>(callback) {
            @Override
            protected Void runTask() throws Exception {
                deleteFaceTemplates(faceTemplates);
                return null;
            }
        });
    }

    /**
     * Synchronous function for retrieving the list of users
     *
     * @return Array of User IDs
     * @throws Exception Exception
     */
    public String[] getUsers() throws Exception {
        ensureVerIDLoaded();
        String[] subjects = FaceAuthentication.getEnrolledSubjects();
        // A set, because one user with several bearing subjects would otherwise appear several
        // times.
        Set<String> users = new ArraySet<>();
        for (String subject : subjects) {
            VerIDUser subjectUser = VerID.getVerIDUserFromDetRecLibUserId(subject);
            users.add(subjectUser.getUserId());
        }
        String[] usersArray = new String[users.size()];
        users.toArray(usersArray);
        return usersArray;
    }

    /**
     * Get users
     *
     * @param callback Completion callback supplying an array of user IDs
     */
    public void getUsers(Callback<String[]> callback) {
        AsyncTask.execute(new AsyncRunnable<String[]>(callback) {
            @Override
            protected String[] runTask() throws Exception {
                return getUsers();
            }
        });
    }

    /**
     * Synchronous function for identifying users in a face template
     *
     * @param faceTemplate  Face template
     * @param securityLevel Security level (null to use the current Ver-ID security level)
     * @return List of identified user IDs
     * @throws Exception Exception
     */
    public String[] identifyUsersInFaceTemplate(FaceTemplate faceTemplate, VerID.SecurityLevel securityLevel) throws Exception {
        ensureVerIDLoaded();
        String[] subjects = FaceAuthentication.getEnrolledSubjects();
        if (subjects.length == 0) {
            return new String[0];
        }
        FBFace identifiableFace = FaceAuthentication.createFBFaceFromBinaryTemplate(faceTemplate.getData());
        // The security level is set on the shared instance only for this call and restored right
        // after authentication. An empty database returns before the level is touched.
        VerID.SecurityLevel previousSecurityLevel = VerID.shared.getSecurityLevel();
        if (securityLevel != null) {
            VerID.shared.setSecurityLevel(securityLevel);
        }
        FaceAuthenticationResults[] identificationResults;
        try {
            identificationResults = FaceAuthentication.authenticateFace(subjects, identifiableFace);
        } finally {
            VerID.shared.setSecurityLevel(previousSecurityLevel);
        }
        try {
            // The probe face is always newly created here, so it is discarded after use. A failure
            // to discard does not stop the results from being returned.
            FaceAuthentication.discardFace(identifiableFace);
        } catch (Exception ignore) {}
        // A set, because several authenticated subjects can map to the same user.
        Set<String> users = new ArraySet<>();
        for (FaceAuthenticationResults result : identificationResults) {
            if (result.authenticated) {
                VerIDUser subjectUser = VerID.getVerIDUserFromDetRecLibUserId(result.subjectId);
                users.add(subjectUser.getUserId());
            }
        }
        String[] usersArray = new String[users.size()];
        users.toArray(usersArray);
        return usersArray;
    }

    /**
     * Synchronous function for identifying users in a face template
     *
     * @param faceTemplate       Face template
     * @param similarityThreshold Minimum similarity score between 0 and 1 (null to use Ver-ID default configuration value)
     * @return List of identified user IDs
     * @throws Exception Exception
     */
    @Deprecated
    public String[] identifyUsersInFaceTemplate(FaceTemplate faceTemplate, final Float similarityThreshold) throws Exception {
        ensureVerIDLoaded();
        final String[] subjects = FaceAuthentication.getEnrolledSubjects();
        if (subjects.length == 0) {
            return new String[0];
        }
        CreateFaceResult createFaceResult = createFaceFromTemplate(faceTemplate);
        FaceAuthenticationResults[] identificationResults = FaceAuthentication.authenticateFace(subjects, createFaceResult.face);
        // Only a face created from the template is discarded; a face that already existed in the
        // database stays registered.
        if (createFaceResult.created) {
            try {
                FaceAuthentication.discardFace(createFaceResult.face);
            } catch (Exception ignore) {}
        }
        Set<String> users = new ArraySet<>();
        for (FaceAuthenticationResults result : identificationResults) {
            if (result.authenticated) {
                if (similarityThreshold == null || similarityThreshold <= result.confidenceScore) {
                    VerIDUser subjectUser = VerID.getVerIDUserFromDetRecLibUserId(result.subjectId);
                    users.add(subjectUser.getUserId());
                }
            }
        }
        String[] usersArray = new String[users.size()];
        users.toArray(usersArray);
        return usersArray;
    }

    /**
     * Identify users in face template
     *
     * @param faceTemplate       Face template
     * @param similarityThreshold Minimum similarity between 0 and 1 (null to use default configuration value)
     * @param callback           Completion callback supplying an array of user IDs
     */
    @Deprecated
    public void identifyUsersInFaceTemplate(final FaceTemplate faceTemplate, final Float similarityThreshold, Callback<String[]> callback) {
        AsyncTask.execute(new AsyncRunnable<String[]>(callback) {
            @Override
            protected String[] runTask() throws Exception {
                return identifyUsersInFaceTemplate(faceTemplate, similarityThreshold);
            }
        });
    }

    /**
     * Identify users in face template
     *
     * @param faceTemplate  Face template
     * @param securityLevel Security level (null to use the current Ver-ID security level)
     * @param callback      Completion callback supplying an array of user IDs
     */
    public void identifyUsersInFaceTemplate(final FaceTemplate faceTemplate, final VerID.SecurityLevel securityLevel, Callback<String[]> callback) {
        AsyncTask.execute(new AsyncRunnable<String[]>(callback) {
            @Override
            protected String[] runTask() throws Exception {
                return identifyUsersInFaceTemplate(faceTemplate, securityLevel);
            }
        });
    }

    /**
     * Synchronous function for comparing a face template to to user
     *
     * @param faceTemplate Face template
     * @param user         User ID
     * @return Similarity score between 0 and 1
     * @throws Exception Exception
     */
    public float compareFaceTemplateToUser(FaceTemplate faceTemplate, String user) throws Exception {
        ensureVerIDLoaded();
        String[] subjects = FaceAuthentication.getEnrolledSubjects();
        // An empty database scores 0 without authenticating.
        if (subjects.length == 0) {
            return 0f;
        }
        CreateFaceResult createFaceResult = createFaceFromTemplate(faceTemplate);
        List<String> userSubjects = new ArrayList<>();
        for (String subject : subjects) {
            VerIDUser subjectUser = VerID.getVerIDUserFromDetRecLibUserId(subject);
            if (subjectUser.getUserId().equals(user)) {
                userSubjects.add(subject);
            }
        }
        // Only this user's subjects are compared. The score is the highest over all of them.
        FaceAuthenticationResults[] results = FaceAuthentication.authenticateFace(userSubjects.toArray(new String[0]), createFaceResult.face);
        if (createFaceResult.created) {
            try {
                FaceAuthentication.discardFace(createFaceResult.face);
            } catch (Exception ignore) {}
        }
        float bestScore = 0f;
        for (FaceAuthenticationResults result : results) {
            float score = result.authenticated ? result.confidenceScore : 1f - result.confidenceScore;
            bestScore = Math.max(score, bestScore);
        }
        return bestScore;
    }

    /**
     * Compare face template to user
     *
     * @param faceTemplate Face template
     * @param user         User ID
     * @param callback     Completion callback success with a similarity score between 0 and 1 or failure with an exception
     */
    public void compareFaceTemplateToUser(FaceTemplate faceTemplate, String user, Callback<Float> callback) {
        AsyncTask.execute(new AsyncRunnable<Float>(callback) {
            @Override
            protected Float runTask() throws Exception {
                return compareFaceTemplateToUser(faceTemplate, user);
            }
        });
    }

    /**
     * Delete a user and all their associated face templates
     *
     * @param user User ID
     * @throws Exception If deletion fails
     */
    public void removeUser(String user) throws Exception {
        ensureVerIDLoaded();
        String[] subjects = FaceAuthentication.getEnrolledSubjects();
        // Nothing to delete in an empty database.
        if (subjects.length == 0) {
            return;
        }
        Set<String> userSubjects = new ArraySet<>();
        for (String subject : subjects) {
            VerIDUser subjectUser = VerID.getVerIDUserFromDetRecLibUserId(subject);
            if (subjectUser.getUserId().equals(user)) {
                userSubjects.add(subject);
            }
        }
        if (!userSubjects.isEmpty()) {
            String[] userSubjectsArray = new String[userSubjects.size()];
            userSubjects.toArray(userSubjectsArray);
            FaceAuthentication.deleteSubjects(userSubjectsArray);
        }
    }

    /**
     * Delete a user and all their associated face templates
     *
     * @param user     User ID
     * @param callback Completion callback
     */
    public void removeUser(final String user, Callback<Void> callback) {
        AsyncTask.execute(new AsyncRunnable<Void>(callback) {
            @Override
            protected Void runTask() throws Exception {
                removeUser(user);
                return null;
            }
        });
    }

    /**
     * Delete multiple users and all their associated face templates
     *
     * @param users Array of user IDs
     * @throws Exception If deletion fails
     */
    public void removeUsers(String[] users) throws Exception {
        ensureVerIDLoaded();
        String[] subjects = FaceAuthentication.getEnrolledSubjects();
        if (subjects.length == 0) {
            return;
        }
        // A set, so that repeated IDs in users delete each subject only once.
        Set<String> userSubjects = new ArraySet<>();
        for (String subject : subjects) {
            for (String u : users) {
                VerIDUser subjectUser = VerID.getVerIDUserFromDetRecLibUserId(subject);
                if (subjectUser.getUserId().equals(u)) {
                    userSubjects.add(subject);
                }
            }
        }
        if (!userSubjects.isEmpty()) {
            String[] subjectsArray = new String[userSubjects.size()];
            userSubjects.toArray(subjectsArray);
            FaceAuthentication.deleteSubjects(subjectsArray);
        }
    }

    /**
     * Delete multiple users and all their associated face templates
     *
     * @param users    Array of user IDs
     * @param callback Completion callback
     */
    public void removeUsers(final String[] users, Callback<Void> callback) {
        AsyncTask.execute(new AsyncRunnable<Void>(callback) {
            @Override
            protected Void runTask() throws Exception {
                removeUsers(users);
                return null;
            }
        });
    }

    /**
     * Exports face templates from the Ver-ID database
     * @return Dictionary of user IDs mapped to arrays of face templates
     * @throws Exception If the method fails
     */
    public Map<String, FaceTemplate[]> exportFaceTemplates() throws Exception {
        ensureVerIDLoaded();
        Map<String, List<FaceTemplate>> multidict = new HashMap<>();
        String[] allSubjects = FaceAuthentication.getEnrolledSubjects();
        for (String subject : allSubjects) {
            String userId = VerID.getVerIDUserFromDetRecLibUserId(subject).getUserId();
            // getFaceTemplatesForUser returns the templates of all of the user's subjects, so each
            // user is read once.
            if (!multidict.containsKey(userId)) {
                multidict.put(userId, new ArrayList<>(Arrays.asList(getFaceTemplatesForUser(userId))));
            }
        }
        // The lists are turned into arrays for the returned map.
        Map<String, FaceTemplate[]> result = new HashMap<>();
        for (Map.Entry<String, List<FaceTemplate>> entry : multidict.entrySet()) {
            FaceTemplate[] faceTemplates = new FaceTemplate[entry.getValue().size()];
            entry.getValue().toArray(faceTemplates);
            result.put(entry.getKey(), faceTemplates);
        }
        return result;
    }

    /**
     * Export the face templates from the Ver-ID database
     *
     * @param callback Completion callback supplying a dictionary
     */
    public void exportFaceTemplates(Callback<Map<String, FaceTemplate[]>> callback) {
        AsyncTask.execute(new AsyncRunnable<Map<String, FaceTemplate[]>>(callback) {
            @Override
            protected Map<String, FaceTemplate[]> runTask() throws Exception {
                return exportFaceTemplates();
            }
        });
    }

    /**
     * Import face templates to the Ver-ID database
     * @param faceTemplates Dictionary of user IDs mapped to arrays of face templates
     * @throws Exception If the method fails
     */
    public void importFaceTemplates(Map<String, FaceTemplate[]> faceTemplates) throws Exception {
        ensureVerIDLoaded();
        // Each entry is added through assignFaceTemplatesToUser, with no check for faces the user
        // already has.
        for (Map.Entry<String, FaceTemplate[]> entry : faceTemplates.entrySet()) {
            assignFaceTemplatesToUser(entry.getValue(), entry.getKey());
        }
    }

    /**
     * Import face templates to the Ver-ID database
     * @param faceTemplates Dictionary of user IDs mapped to arrays of face templates
     */
    public void importFaceTemplates(Map<String, FaceTemplate[]> faceTemplates, Callback<Void> callback) {
        AsyncTask.execute(new AsyncRunnable<Void>(callback) {
            @Override
            protected Void runTask() throws Exception {
                importFaceTemplates(faceTemplates);
                return null;
            }
        });
    }

    // Private methods

    private CreateFaceResult createFaceFromTemplate(FaceTemplate faceTemplate) throws Exception {
        FBFace[] fbFaces = FaceAuthentication.getFBFacesFromBinaryTemplate(faceTemplate.getData());
        if (fbFaces.length > 0) {
            return new CreateFaceResult(fbFaces[0], false);
        } else {
            FBFace fbFace = FaceAuthentication.createFBFaceFromBinaryTemplate(faceTemplate.getData());
            return new CreateFaceResult(fbFace, true);
        }
    }

    /**
     * Every synchronous operation calls this first, so it fails with IllegalStateException before
     * any database access.
     */
    private void ensureVerIDLoaded() throws IllegalStateException {
        if (!FaceAuthentication.isInitialized()) {
            throw new IllegalStateException("Ver-ID not initialized");
        }
    }

    private static class CreateFaceResult {
        FBFace face;
        boolean created;

        CreateFaceResult(FBFace face, boolean created) {
            this.face = face;
            this.created = created;
        }
    }

    /**
     * Runs the task on the thread of the executor that AsyncTask.execute uses and delivers the
     * outcome on the main looper. The callback must not be null, or the main thread throws when
     * the outcome is delivered.
     */
    private static abstract class AsyncRunnable<T> implements Runnable {

        private Callback<T> callback;

        public AsyncRunnable(Callback<T> callback) {
            this.callback = callback;
        }

        protected abstract T runTask() throws Exception;

        @Override
        public void run() {
            T result = null;
            Exception exception = null;
            try {
                result = runTask();
            } catch (Exception e) {
                // Wrapped, so the original exception reaches onFailure as the cause.
                exception = new Exception(e);
            }
            // Final copies, because the posted runnable can only capture final variables.
            final Exception finalException = exception;
            final T finalResult = result;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (finalException != null) {
                        callback.onFailure(finalException);
                    } else {
                        callback.onSuccess(finalResult);
                    }
                }
            });
        }
    }

}
