// Replacement for the Android-Image-Cropper screen: lets the user take or pick a picture and returns a copy of it, uncropped.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a picture into a timestamped cache file and returns its file uri, or the exception with
 * code 204. A passed source is copied at once; otherwise a chooser offers the gallery, plus the
 * camera writing into a fixed capture file if the provider maps it. Cancelling returns
 * RESULT_CANCELED, and a recreated screen does not relaunch the chooser.
 */
public class CropImageActivity extends Activity {

    private static final int PICK_REQUEST = 200;
    private File captureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        captureFile = new File(new File(getFilesDir(), "images"), "crop_capture.jpg");
        if (savedInstanceState != null) {
            return;
        }
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        if (source != null) {
            finishWith(source);
            return;
        }
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        Intent chooser = Intent.createChooser(gallery, "Select source");
        try {
            captureFile.getParentFile().mkdirs();
            Uri output = FileProvider.getUriForFile(this, getPackageName() + ".provider", captureFile);
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        } catch (IllegalArgumentException e) {
            // no provider path for the capture file: offer the gallery alone
        }
        startActivityForResult(chooser, PICK_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_REQUEST) {
            return;
        }
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        finishWith(data != null && data.getData() != null ? data.getData() : Uri.fromFile(captureFile));
    }

    /** Copies the picture into the cache so the caller can read it after this screen is gone. */
    private void finishWith(Uri source) {
        Intent result = new Intent();
        try (InputStream in = getContentResolver().openInputStream(source)) {
            File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    os.write(buf, 0, n);
                }
            }
            result.putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(out));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.EXTRA_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }
}
