/*
 * Each call turns one frame into its own JPEG file under a fixed folder inside the app's files
 * directory and creates that folder on first use.
 */
package com.dalvinex.ver_id.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dalvinex.ver_id.VerIDImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Writes session frames as JPEG files to the app's images folder (the folder its FileProvider
 * serves) and returns their file Uris.
 */
public class VerIDImageWriterService implements IImageWriterService {

    private final File folder;

    public VerIDImageWriterService(Context context) {
        folder = new File(context.getFilesDir(), "images");
    }

    @Override
    public Uri writeImage(VerIDImage image) throws Exception {
        Bitmap bitmap = image.getBitmap();
        if (bitmap == null) {
            throw new Exception("Unable to read image");
        }
        // mkdirs runs only when the folder is missing, and its false return then means the folder
        // could not be made.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new Exception("Unable to create " + folder);
        }
        // A random UUID in the name keeps each write from overwriting an earlier frame.
        File file = new File(folder, "verid_" + UUID.randomUUID() + ".jpg");
        OutputStream outputStream = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
        } finally {
            // Closing in finally releases the file handle even if compress throws.
            outputStream.close();
        }
        return Uri.fromFile(file);
    }
}
