/*
 * Tests UserManager against users that VerID.shared registers from drawn pictures. It covers
 * synchronous queries and edits, their Callback versions, how a probe checked against an empty
 * database leaves no engine faces behind, export for a user with two bearings, and parcelling of
 * FaceTemplate. Probe templates come from templateOf, which registers a picture under a temporary
 * user, reads back its first template and removes that user. Every test except the parcel test
 * calls Engine.load first; the async test checks the refused state before loading.
 */
package com.dalvinex.ver_id;

import android.graphics.RectF;
import android.os.Parcel;

import com.dalvinex.detreclib.authentication.FaceAuthentication;
import com.dalvinex.detreclib.detection.FBFace;
import com.dalvinex.detreclib.detection.FaceDetection;
import com.dalvinex.ver_id.model.FaceTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import welberia.joshhighsir.Wait;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    /**
     * JUnit makes a new test object for each test method, so each test has its own UserManager
     * instance.
     */
    private final UserManager users = new UserManager();

    @Test
    public void managesUsersAndTheirTemplates() throws Exception {
        Engine.load();
        VerID.shared.registerUserInImage("anna", Engine.faceA(), false);
        VerID.shared.registerUserInImage("ben", Engine.faceB(), false);
        // Comparing sets makes the checks independent of the order getUsers returns.
        assertEquals(set("anna", "ben"), set(users.getUsers()));
        FaceTemplate[] anna = users.getFaceTemplatesForUser("anna"), ben = users.getFaceTemplatesForUser("ben");
        // One registered picture gives one template, and an unknown user gives an empty array
        // rather than null.
        assertEquals(1, anna.length);
        assertEquals(0, users.getFaceTemplatesForUser("nobody").length);

        FaceTemplate probe = templateOf("probe", Engine.faceAMoved()); // another picture of Anna
        // At NORMAL, Anna's second picture identifies her alone, not ben.
        assertArrayEquals(new String[]{"anna"}, users.identifyUsersInFaceTemplate(probe, VerID.SecurityLevel.NORMAL));
        float similarity = users.compareFaceTemplateToUser(probe, "anna");
        // The probe is a different picture, so its similarity stays below 1.
        assertTrue("similarity " + similarity, similarity > 0.85f && similarity < 1f);
        // An unknown user scores exactly 0, since the delta is 0.
        assertEquals(0f, users.compareFaceTemplateToUser(probe, "nobody"), 0f);
        // the threshold is the least similarity a user must reach
        assertArrayEquals(new String[]{"anna"}, users.identifyUsersInFaceTemplate(probe, 0.5f));
        // A threshold halfway between the score and 1 lies above Anna's own score; for example,
        // 0.9 gives 0.95. So no user is returned.
        assertArrayEquals(new String[0], users.identifyUsersInFaceTemplate(probe, (similarity + 1f) / 2f));

        // The export maps each user to their templates. After both users are removed, importing it
        // lists both again.
        Map<String, FaceTemplate[]> exported = users.exportFaceTemplates();
        users.removeUsers(new String[]{"anna", "ben"});
        assertEquals(0, users.getUsers().length);
        users.importFaceTemplates(exported);
        assertEquals(set("anna", "ben"), set(users.getUsers()));

        // Adding ben's template gives Anna two. Removing it leaves only her original, which is
        // checked with isEqualTo.
        users.addFaceTemplatesToUser(ben, "anna");
        assertEquals(2, users.getFaceTemplatesForUser("anna").length);
        users.removeFaceTemplatesFromUser(ben, "anna");
        assertTrue(users.getFaceTemplatesForUser("anna")[0].isEqualTo(anna[0]));
        // Assigning Anna's template to a new user makes the probe identify both users. sorted
        // makes the order fixed for comparison.
        users.assignFaceTemplatesToUser(anna, "anna-2");
        assertArrayEquals(new String[]{"anna", "anna-2"}, sorted(users.identifyUsersInFaceTemplate(probe, VerID.SecurityLevel.NORMAL)));
        // Deleting the template takes it from both anna and anna-2. Neither is listed afterwards,
        // so only ben remains.
        users.deleteFaceTemplates(anna);
        assertEquals(set("ben"), set(users.getUsers()));
        users.removeUser("ben");
        assertEquals(0, users.getUsers().length);
    }

    @Test
    public void asyncCallsAnswerOnTheMainThreadAndOnlyOnceLoaded() throws Exception {
        // In the refused state, async getUsers reports a failure whose cause is
        // IllegalStateException.
        Engine.refused();
        Result<String[]> refused = new Result<>();
        users.getUsers(refused);
        assertTrue(Wait.until(() -> refused.done));
        assertTrue(refused.failure.getCause() instanceof IllegalStateException);

        Engine.load();
        VerID.shared.registerUserInImage("anna", Engine.faceA(), false);
        FaceTemplate probe = templateOf("probe", Engine.faceAMoved());
        Result<String[]> all = new Result<>(), identified = new Result<>();
        Result<Float> compared = new Result<>();
        Result<FaceTemplate[]> templates = new Result<>();
        Result<Map<String, FaceTemplate[]>> exported = new Result<>();
        // Five queries go out at once, and a single wait covers all of them.
        users.getUsers(all);
        users.identifyUsersInFaceTemplate(probe, VerID.SecurityLevel.HIGH, identified);
        users.compareFaceTemplateToUser(probe, "anna", compared);
        users.getFaceTemplatesForUser("anna", templates);
        users.exportFaceTemplates(exported);
        assertTrue(Wait.until(() -> all.done && identified.done && compared.done && templates.done && exported.done));
        assertArrayEquals(new String[]{"anna"}, all.value);
        assertArrayEquals(new String[]{"anna"}, identified.value);
        assertTrue(compared.value > 0.85f);
        assertEquals(1, exported.value.get("anna").length);

        // Five edit callbacks are checked together at the end: none may have failed, and each must
        // have answered on the main thread.
        List<Result<Void>> changes = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            changes.add(new Result<>());
        }
        // Each edit is awaited before the next starts, so they apply in this order.
        users.assignFaceTemplatesToUser(templates.value, "anna-2", changes.get(0));
        assertTrue(Wait.until(() -> changes.get(0).done));
        users.addFaceTemplatesToUser(new FaceTemplate[]{probe}, "anna-2", changes.get(1));
        assertTrue(Wait.until(() -> changes.get(1).done));
        users.removeFaceTemplatesFromUser(new FaceTemplate[]{probe}, "anna-2", changes.get(2));
        assertTrue(Wait.until(() -> changes.get(2).done));
        // The probe was added and then removed, which leaves anna-2 with the one template assigned
        // to it.
        assertEquals(1, users.getFaceTemplatesForUser("anna-2").length);
        users.removeUser("anna-2", changes.get(3));
        users.removeUsers(new String[]{"anna"}, changes.get(4));
        assertTrue(Wait.until(() -> changes.get(3).done && changes.get(4).done));
        Result<Void> imported = new Result<>(), deleted = new Result<>();
        // The export was taken when only anna existed, so importing it brings back anna alone.
        users.importFaceTemplates(exported.value, imported);
        assertTrue(Wait.until(() -> imported.done));
        assertEquals(set("anna"), set(users.getUsers()));
        // These are Anna's templates. Deleting them leaves no user at all.
        users.deleteFaceTemplates(templates.value, deleted);
        assertTrue(Wait.until(() -> deleted.done));
        assertEquals(0, users.getUsers().length);
        for (Result<Void> change : changes) {
            assertTrue(change.failure == null && change.onMainThread);
        }
    }

    @Test
    public void probeInAnEmptyDatabaseLeavesNoFaceBehind() throws Exception {
        Engine.load();
        FaceTemplate probe = templateOf("probe", Engine.faceA());
        // the engine numbers its face handles in turn: any made between the two marks must be gone
        FBFace before = FaceAuthentication.createFBFaceFromBinaryTemplate(probe.getData());
        assertArrayEquals(new String[0], users.identifyUsersInFaceTemplate(probe, VerID.SecurityLevel.NORMAL));
        assertArrayEquals(new String[0], users.identifyUsersInFaceTemplate(probe, 0.5f));
        // "probe" is the user that templateOf removed, so the score is 0.
        assertEquals(0f, users.compareFaceTemplateToUser(probe, "probe"), 0f);
        FBFace after = FaceAuthentication.createFBFaceFromBinaryTemplate(probe.getData());
        // Every id strictly between the two marks must fail to load. The loop is empty if the
        // marks are adjacent.
        for (long id = before.getId() + 1; id < after.getId(); id++) {
            assertNull("face " + id + " left in the engine", FaceDetection.loadFace(id));
        }
    }

    @Test
    public void exportListsEachTemplateOnceForAUserOfTwoBearings() throws Exception {
        Engine.load();
        RectF head = new RectF(60, 80, 260, 310);
        // The first picture is straight. The second uses the same head with extra turn arguments,
        // and passes true. The assertion that follows shows these register STRAIGHT and LEFT.
        VerID.shared.registerUserInImage("anna", Engine.face(head, 0.2f, 0.15f), false);
        VerID.shared.registerUserInImage("anna", Engine.face(320, 400, head, 0.2f, 0.15f, 0.18f, 0), true);
        assertEquals(EnumSet.of(VerID.Bearing.STRAIGHT, VerID.Bearing.LEFT), VerID.shared.getRegisteredUserBearings("anna"));
        // One template per registration, so two, not one per bearing repeated.
        assertEquals(2, users.exportFaceTemplates().get("anna").length);
    }

    @Test
    public void templatesTravelInParcels() {
        // A template with no data must survive the parcel with zero length.
        FaceTemplate empty = new FaceTemplate(new byte[0], 1), full = new FaceTemplate(new byte[]{1, 2, 3}, 1);
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedArray(new FaceTemplate[]{empty, full}, 0);
        // Rewinds the parcel so reading starts at the first template written.
        parcel.setDataPosition(0);
        FaceTemplate[] read = parcel.createTypedArray(FaceTemplate.CREATOR);
        assertEquals(0, read[0].getData().length);
        assertTrue(read[1].isEqualTo(full));
    }

    /**
     * The template of a face in the picture, as registering it and reading back its templates gives
     */
    private FaceTemplate templateOf(String userId, android.graphics.Bitmap picture) throws Exception {
        VerID.shared.registerUserInImage(userId, picture, false);
        FaceTemplate template = users.getFaceTemplatesForUser(userId)[0];
        // Removing the user keeps the probe out of the user list, while the returned template
        // stays usable.
        users.removeUser(userId);
        return template;
    }

    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    private static String[] sorted(String[] values) {
        Arrays.sort(values);
        return values;
    }

    /**
     * Records a callback's outcome for a test thread to poll.
     */
    private static class Result<T> implements UserManager.Callback<T> {
        volatile boolean done, onMainThread;
        T value;
        Exception failure;

        @Override
        public void onSuccess(T result) {
            value = result;
            finish();
        }

        @Override
        public void onFailure(Exception e) {
            failure = e;
            finish();
        }

        private void finish() {
            // done is volatile and written last. A thread that sees done == true therefore also
            // sees value, failure and onMainThread.
            onMainThread = android.os.Looper.myLooper() == android.os.Looper.getMainLooper();
            done = true;
        }
    }
}
