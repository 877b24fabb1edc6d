/*
 * Tests the Ver-ID loaders by running each through a FragmentActivity's LoaderManager with load(),
 * which starts the loader under a new id, forces a load and waits for its response. The first test
 * checks that initialising with a wrong secret fails, and that a stub server's call_home endpoint
 * receives the secret in at least two reports. The second test covers registration from a bitmap
 * and from a file Uri, authentication scores, the user list, the profile picture Uri, and a
 * template extraction result encoded as Base64.
 */
package com.dalvinex.ver_id.loaders;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Base64;

import com.dalvinex.detreclib.detection.FBFace;
import com.dalvinex.ver_id.Engine;
import com.dalvinex.ver_id.FaceDetectionException;
import com.dalvinex.ver_id.VerID;
import com.dalvinex.ver_id.model.VerIDUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;
import welberia.joshhighsir.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadersTest {

    private FragmentActivity activity;
    /**
     * Incremented on each load. initLoader with an id already in use would return the earlier
     * loader instead of the new one.
     */
    private int loaderId;

    @Test
    public void initLoaderIsRefusedWithAWrongSecretAndReportsIt() throws Exception {
        Engine.load();
        StubServer.start();
        // The call_home bodies counted below are read from this stub server.
        StubServer.reset();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A refused init comes back as a response whose exception carries the server's message.
        Exception refused = load(new VerIDInitLoader(activity, "not-our-secret")).getException();
        assertTrue(refused.getMessage().contains("Client not authenticated"));
        // both loads the loader makes report the secret they were given (Engine.load's own refusal reports none)
        assertTrue(Wait.until(() -> StubServer.received("/admin/call_home").stream()
                .filter(b -> b.contains("error=Invalid+apiSecret%3A+not-our-secret")).count() >= 2));
    }

    @Test
    public void loadersRegisterAuthenticateAndListUsers() throws Exception {
        // Engine.load returns the Application, whose cache directory holds ben's picture file.
        Application app = Engine.load();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VerIDUser anna = load(new VerIDRegistrationLoader(activity, "anna", Engine.faceA(), false)).getResult();
        // ben's picture is saved to a file so that registration also goes through the Uri
        // constructor.
        Uri benPicture = Uri.fromFile(Engine.file(Engine.faceB(), app.getCacheDir(), "ben.jpg"));
        VerIDUser ben = load(new VerIDRegistrationLoader(activity, "ben", benPicture, false)).getResult();
        assertEquals("ben", ben.getUserId());
        Exception noFace = load(new VerIDRegistrationLoader(activity, "carl", Engine.noFace(), false)).getException();
        assertEquals(FaceDetectionException.Type.FACE_NOT_FOUND, ((FaceDetectionException) noFace).getType());
        // carl's failed registration adds no user, so two remain.
        assertEquals(2, load(new VerIDUsersLoader(activity)).getResult().length);

        // The authentication loader's result is a similarity score. Anna's moved picture must
        // reach above 0.85, while ben's file must stay below it.
        float same = load(new VerIDAuthenticationLoader(activity, anna, Engine.faceAMoved())).getResult();
        float other = load(new VerIDAuthenticationLoader(activity, anna, benPicture)).getResult();
        assertTrue("same " + same + ", other " + other, same > 0.85f && other < 0.85f);

        // Before any picture is saved, the loader's result is null.
        assertNull(load(new VerIDUserPictureUriLoader(activity, "anna")).getResult());
        VerID.shared.saveImageUriAsProfilePictureForUser(benPicture, "anna");
        // The saved file is named after the user it belongs to, not after the source picture.
        assertTrue(load(new VerIDUserPictureUriLoader(activity, "anna")).getResult().getPath().endsWith("anna.jpg"));

        FBFace job = VerID.shared.getFaceTemplateExtraction().extractFaceTemplateInImage(Engine.image(Engine.faceA()));
        // the job is taken on once the engine's thread and then the main thread have seen it
        VerID.shared.executeSync(() -> null);
        shadowOf(Looper.getMainLooper()).idle();
        // The loader's result is the job's finished template as Base64 without line wraps.
        // Decoding it must give bytes.
        String template = load(new VerIDFaceTemplateExtractionLoader(activity, job)).getResult();
        assertTrue(Base64.decode(template, Base64.NO_WRAP).length > 0);
    }

    /**
     * Runs one loader to completion and returns its response. It fails the test if the response
     * never arrives within Wait.until's time.
     */
    private <T> VerIDLoaderResponse<T> load(final Loader<VerIDLoaderResponse<T>> loader) {
        final AtomicReference<VerIDLoaderResponse<T>> response = new AtomicReference<>();
        // The loader is passed in already built; onCreateLoader only returns it. forceLoad starts
        // its work.
        activity.getSupportLoaderManager().initLoader(loaderId++, null, new LoaderManager.LoaderCallbacks<VerIDLoaderResponse<T>>() {
            @Override
            public Loader<VerIDLoaderResponse<T>> onCreateLoader(int id, Bundle args) {
                return loader;
            }

            @Override
            public void onLoadFinished(Loader<VerIDLoaderResponse<T>> loader, VerIDLoaderResponse<T> data) {
                // The AtomicReference makes the response set here visible to the test thread that
                // polls it.
                response.set(data);
            }

            @Override
            public void onLoaderReset(Loader<VerIDLoaderResponse<T>> loader) {
            }
        }).forceLoad();
        assertTrue(Wait.until(() -> response.get() != null));
        return response.get();
    }
}
