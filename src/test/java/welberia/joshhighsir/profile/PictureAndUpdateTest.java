/*
 * Tests the full-screen picture page and the app update page. The picture test writes a red PNG
 * and checks that the page shows it with its heading, saves a copy to storage and offers it
 * through a share chooser. The update test walks the download path: asking for storage permission,
 * failing when the server has no file, rejecting a file whose archive signature differs from the
 * app's own, and finally handing a matching file to the installer through a content URI.
 * downloadSignedWith swaps in a synchronous AsyncTask executor, which the @After method resets.
 */
package welberia.joshhighsir.profile;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import com.google.common.io.ByteStreams;

import stubserver.StubServer;
import welberia.joshhighsir.Login;
import welberia.joshhighsir.R;
import welberia.joshhighsir.Wait;
import welberia.joshhighsir.activities.common.Profile_image;
import welberia.joshhighsir.activities.common.Update_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PictureAndUpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder where downloaded updates land; downloadSignedWith reads it, and a rejected download
     * must leave it empty.
     */
    private final File downloads = new File(Environment.getExternalStorageDirectory(), "joshhighsir");

    @After
    public void plainExecutor() {
        // Resets any executor override so a later test does not inherit the synchronous one.
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void aPictureIsShownFullScreenSavedAndShared() throws Exception {
        Login.as(Login.TM);
        File png = new File(app.getCacheDir(), "shop.png");
        // A 40x30 bitmap filled red, so any pixel of the shown image can be compared with
        // Color.RED.
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent open = new Intent(app, Profile_image.class).putExtra("imglink", png.getPath()).putExtra("heading", "Shop photo");
        final Profile_image screen = Robolectric.buildActivity(Profile_image.class, open).setup().get();
        assertEquals("Shop photo", screen.getSupportActionBar().getTitle());
        // Image loading is asynchronous; the centre pixel turning red shows the file was decoded
        // and set.
        Wait.until(() -> {
            Bitmap b = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_profileimage)).getDrawable()).getBitmap();
            return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == Color.RED;
        });
        assertEquals(Color.RED, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_profileimage)).getDrawable()).getBitmap().getPixel(1, 1));
        Toolbar bar = screen.findViewById(R.id.toolbar);
        View title = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView && "Shop photo".equals(((TextView) bar.getChildAt(i)).getText().toString())) title = bar.getChildAt(i);
        }
        // Checks the toolbar's title view is actually laid out and visible, not just set as the
        // action bar title.
        assertTrue("the heading is on screen", title != null && title.isShown() && title.getWidth() > 0);

        shadowOf(screen).clickMenuItem(R.id.action_download);
        assertEquals("Saved to Gallery", ShadowToast.getTextOfLatestToast());
        // The copy lands in the root of external storage with a name ending
        // "society_download.JPEG"; exactly one such file must exist.
        File[] saved = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.endsWith("society_download.JPEG"));
        assertEquals(1, saved.length);

        shadowOf(screen).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The started intent is a chooser wrapping the ACTION_SEND intent, which must carry a
        // stream to share.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Runs the download at once and, as the installer would see it, gives the file this signature. */
    private void downloadSignedWith(final Signature signature) {
        // Runs each task on the calling thread, then registers the first downloaded file with this
        // signature so the app's signature check reads it.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            task.run();
            File[] got = downloads.listFiles();
            // A failed download leaves nothing to register.
            if (got == null || got.length == 0) return;
            PackageInfo archive = new PackageInfo();
            archive.signatures = new Signature[] {signature};
            shadowOf(app.getPackageManager()).setPackageArchiveInfo(got[0].getPath(), archive);
        });
    }

    private Update_app update() {
        final Update_app screen = Robolectric.buildActivity(Update_app.class).setup().get();
        // peekNextStartedActivity leaves the intent queued for the caller; the wait ends on either
        // an install start or a toast.
        Wait.until(() -> shadowOf(screen).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return screen;
    }

    @Test
    public void theAppUpdateIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        Login.as(Login.TM);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Signature ours = new Signature("0a0b0c"), theirs = new Signature("0d0e0f");
        // Gives the app's own package the signature "ours", which a download must match.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {ours};
        File apk = File.createTempFile("new", ".apk");
        // These bytes are compared at the end with what the install URI yields.
        Files.write(apk.toPath(), new byte[] {'P', 'K', 3, 4, 1, 2, 3});

        Update_app asking = update();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(asking).getLastRequestedPermission().requestedPermissions);
        // Consumes the permission screen's intent so it is not mistaken for an install start.
        shadowOf(asking).getNextStartedActivity(); // the system's permission screen

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Update_app failed = update(); // the server has no file yet
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(failed).getNextStartedActivity());

        StubServer.setDownloadFile(apk);
        // update waits for any toast, so a leftover one would end the next wait immediately.
        ShadowToast.reset();
        downloadSignedWith(theirs);
        update();
        assertEquals("Downloaded file could not be verified", ShadowToast.getTextOfLatestToast());
        // A rejected file is removed from the downloads folder.
        assertEquals(0, downloads.listFiles().length);

        ShadowToast.reset();
        downloadSignedWith(ours);
        Intent install = shadowOf(update()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is handed over through the app's provider authority, not as a file path.
        assertTrue(install.getDataString().startsWith("content://welberia.joshhighsir.provider/"));
        assertTrue(install.getDataString().endsWith("_joshhighsir.apk"));
        try (InputStream handed = app.getContentResolver().openInputStream(install.getData())) {
            // The installer must receive exactly the bytes the server served.
            assertArrayEquals(Files.readAllBytes(apk.toPath()), ByteStreams.toByteArray(handed));
        }
    }
}
