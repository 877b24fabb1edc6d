package welberia.joshhighsir.field;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import welberia.joshhighsir.R;

import static org.robolectric.Shadows.shadowOf;

/** The phone around the field screens: permissions, a GPS fix, photos from the camera and the gallery. */
final class Device {
    private static int photos;

    /** Grants what the field screens ask for and puts a GPS fix 10 m accurate on the device. */
    static void at(double lat, double lng) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(10);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** A small JPEG file, as a camera or the gallery would give. */
    static File jpeg() {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + (++photos) + ".jpg");
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(40 * photos % 256, 120, 200));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return f;
    }

    /** Answers the camera the screen just started: the photo is written where the screen asked. */
    static void camera(Activity screen) {
        Intent capture = shadowOf(screen).getNextStartedActivity();
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File f = jpeg();
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(out, () -> open(f));
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** Answers the gallery (or the cropper's chooser) the screen just started with a picture stored on the device. */
    static void gallery(Activity screen) {
        Intent pick = shadowOf(screen).getNextStartedActivity();
        File f = jpeg();
        Uri picked = Uri.parse("content://gallery.example/images/" + photos);
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(picked, () -> open(f));
        shadowOf(screen.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return f.getPath(); }
            @Override public void close() { }
        });
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    private static FileInputStream open(File f) {
        try {
            return new FileInputStream(f);
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The message of the alert on top ("" while the progress dialog is). */
    static String message() {
        TextView m = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        return m == null ? "" : m.getText().toString();
    }
}
