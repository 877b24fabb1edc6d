package com.dalvinex.ver_id.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.net.Uri;
import android.os.Build;
import android.support.media.ExifInterface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.dalvinex.detreclib.detection.FBFace;
import com.dalvinex.shared.Size;
import com.dalvinex.ver_id.model.VerIDFace;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image utility methods
 */

public class ImageUtil {

    /**
     * Get the dimensions of an image without loading it into memory. This method checks the image's
     * exif information to determine if the dimensions need to be swapped
     * @param imagePath The absolute path to an image
     * @return A point with image dimensions in x and y, respectively or null if the image cannot be read
     */
    public static Point getImageDimensions(String imagePath) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is allocated; decodeFile returns null here
        // and just fills outWidth and outHeight.
        bounds.inJustDecodeBounds = true;
        int originalWidth = -1;
        int originalHeight = -1;
        BitmapFactory.decodeFile(imagePath, bounds);
        // BitmapFactory sets both dimensions to -1 when the file cannot be decoded, which is
        // reported as null.
        if (bounds.outWidth > -1 && bounds.outHeight > -1) {
            originalWidth = bounds.outWidth;
            originalHeight = bounds.outHeight;
        } else {
            return null;
        }
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // These four orientations include a quarter turn, so the displayed image has its sides
        // swapped; a stored 4000x3000 image is reported as 3000x4000.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270 || orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_TRANSPOSE || orientation == ExifInterface.ORIENTATION_TRANSVERSE) {
            return new Point(originalHeight, originalWidth);
        } else {
            return new Point(originalWidth, originalHeight);
        }
    }

    /**
     * Load a YUV image into a bitmap
     * @param imageData Image data
     * @param format Image format
     * @param imageSize Image dimensions
     * @param exifOrientation EXIF image orientation from ExifInterface
     * @return Bitmap or null if the image cannot be compressed
     */
    public static Bitmap imageDataToBitmap(byte[] imageData, int format, Point imageSize, int exifOrientation) {
        YuvImage yuv = new YuvImage(imageData, format, imageSize.x, imageSize.y, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The frame is compressed to JPEG at quality 90 over its full area, and the JPEG bytes are
        // then decoded into a Bitmap.
        if (yuv.compressToJpeg(new Rect(0,0,imageSize.x,imageSize.y), 90, out)) {
            byte[] bytes = out.toByteArray();
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            Matrix transform = getMatrixFromExifOrientation(exifOrientation);
            // An identity matrix (normal or unrecognised orientation) returns the decoded bitmap
            // without making a transformed copy.
            if (!transform.isIdentity()) {
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), transform, true);
            } else {
                return bitmap;
            }
        }
        return null;
    }

    /**
     * Crop a bitmap to a face's bounding box
     * @param source the original bitmap
     * @param face the face to crop
     * @return The face cropped to its bounding box, clipped to the bounds of the original bitmap
     */
    public static Bitmap cropBitmapToFace(Bitmap source, VerIDFace face) {
        Rect intBounds = new Rect();
        // The rounded box is clamped to the bitmap because createBitmap rejects areas outside the
        // source; for example, bounds -10..110 on a 100-pixel-wide bitmap become 0..100.
        face.getBounds().round(intBounds);
        intBounds.left = Math.max(0, intBounds.left);
        intBounds.top = Math.max(0, intBounds.top);
        intBounds.right = Math.min(intBounds.right, source.getWidth());
        intBounds.bottom = Math.min(intBounds.bottom, source.getHeight());
        // Logs the crop as a diagram: top, left, right and bottom margins around the crop, with
        // its width and height in the middle.
        Log.d("ImageUtil", String.format(
                "+--------------------+\n" +
                "|        %04d        |\n" +
                "|      +------+      |\n" +
                "|      | %04d |      |\n" +
                "| %04d |  x   | %04d |\n" +
                "|      | %04d |      |\n" +
                "|      +------+      |\n" +
                "|        %04d        |\n" +
                "+--------------------+", intBounds.top, intBounds.width(), intBounds.left, source.getWidth() - intBounds.right, intBounds.height(), source.getHeight() - intBounds.bottom));
        return Bitmap.createBitmap(source, intBounds.left, intBounds.top, intBounds.width(), intBounds.height());
    }

    /**
     * Builds a box of the face's bounding-box size around the face centre, enlarges it by
     * insetProportion and clamps it to the bitmap before cropping.
     */
    public static Bitmap cropBitmapToFace(Bitmap source, FBFace face, float insetProportion) {
        FBFace.DimensionF dimensionF = face.getBoundingBox();
        PointF center = face.getCenterOfFace();
        RectF boundingBox = new RectF(center.x-dimensionF.width/2f, center.y-dimensionF.height/2f, center.x+dimensionF.width/2f, center.y+dimensionF.height/2f);
        // Negative inset grows the box by the given proportion of its width on each side
        float inset = -insetProportion * boundingBox.width();
        // Both axes use the width-based inset, so a 100x140 box with proportion 0.1 grows by 10 on
        // every side to 120x160.
        boundingBox.inset(inset, inset);
        Rect intBounds = new Rect();
        boundingBox.round(intBounds);
        intBounds.left = Math.max(0, intBounds.left);
        intBounds.top = Math.max(0, intBounds.top);
        intBounds.right = Math.min(intBounds.right, source.getWidth());
        intBounds.bottom = Math.min(intBounds.bottom, source.getHeight());
        return Bitmap.createBitmap(source, intBounds.left, intBounds.top, intBounds.width(), intBounds.height());
    }

    /**
     * Crop a bitmap to a face's bounding box and scale it so that it fills the target size.
     * The method crops the image to the face's bounding box, then scales it while maintaining
     * the aspect ratio so that the resulting bitmap covers the target rectangle.
     * @param source the original bitmap
     * @param face the face to crop
     * @param targetSize the target size
     * @param flipHorizontally {@code true} to flip the face bitmap horizontally
     * @return The cropped and scaled face bitmap
     */
    public static Bitmap cropBitmapToFaceFillingSize(Bitmap source, VerIDFace face, Size targetSize, boolean flipHorizontally) {
        // Find a bitmap containing only the face:
        Bitmap croppedBitmap = ImageUtil.cropBitmapToFace(source, face);
        // Determine the scaling factor:
        float scale;
        // Scales to cover the target: the side that is relatively shorter is matched to the
        // target, and the other overhangs. For example, a 100x200 crop with a 300x300 target gives
        // scale 3 and a 300x600 result.
        if ((float)targetSize.width / (float)targetSize.height > (float)croppedBitmap.getWidth() / (float)croppedBitmap.getHeight()) {
            scale = (float)targetSize.width / (float)croppedBitmap.getWidth();
        } else {
            scale = (float)targetSize.height / (float)croppedBitmap.getHeight();
        }
        // Calculate the size of the scaled bitmap:
        Size scaledSize = new Size((int)((float)croppedBitmap.getWidth() * scale), (int)((float)croppedBitmap.getHeight() * scale));
        // Scale the face bitmap:
        croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, scaledSize.width, scaledSize.height, true);
        // Flip horizontally if needed:
        if (flipHorizontally) {
            Matrix flipMatrix = new Matrix();
            // Mirrors about the vertical centre line so every pixel stays within the bitmap;
            // filtering is off because a pure mirror needs no interpolation.
            flipMatrix.setScale(-1, 1, (float) croppedBitmap.getWidth() / 2f, (float) croppedBitmap.getHeight() / 2f);
            croppedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), flipMatrix, false);
        }
        return croppedBitmap;
    }

    /**
     * Read image EXIF orientation
     * @param context Application context
     * @param uri Absolute path to an image file or URI to an image
     * @return EXIF orientation
     * @throws IOException
     */
    public static int getExifOrientation(Context context, Uri uri) throws IOException {
        InputStream in = null;
        ExifInterface exif = null;
        try {
            // On API 24 and later the stream goes straight to ExifInterface; otherwise file URIs are
            // read by path and other URIs are first copied to a temporary file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                in = context.getContentResolver().openInputStream(uri);
                exif = new ExifInterface(in);
            } else if (uri.getScheme().startsWith("file")) {
                File imageFile = new File(uri.getPath());
                if (!imageFile.exists()) {
                    throw new FileNotFoundException();
                }
                exif = new ExifInterface(imageFile.getPath());
            } else {
                in = context.getContentResolver().openInputStream(uri);
                return getExifOrientation(in);
            }
            // An image without the orientation tag yields ORIENTATION_NORMAL.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            return orientation;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Read image EXIF orientation
     * @param in Input stream containing an image of EXIF data
     * @return EXIF orientation
     * @throws IOException
     */
    public static int getExifOrientation(InputStream in) throws IOException {
        ExifInterface exif;
        File tempImageFile = null;
        // The caller keeps ownership of the stream; this method does not close it.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                exif = new ExifInterface(in);
            } else {
                tempImageFile = File.createTempFile("exif", "image");
                FileOutputStream tempImageFileOutputStream = new FileOutputStream(tempImageFile);
                try {
                    byte[] buffer = new byte[4096];
                    int read;
                    // read returns -1 at end of stream, which ends the copy.
                    while ((read = in.read(buffer, 0, buffer.length)) > 0) {
                        tempImageFileOutputStream.write(buffer, 0, read);
                    }
                } finally {
                    tempImageFileOutputStream.close();
                }
                exif = new ExifInterface(tempImageFile.getPath());
            }
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            return orientation;
        } finally {
            if (tempImageFile != null) {
                // The temporary copy is only needed until the tag has been read.
                tempImageFile.delete();
            }
        }
    }

    /**
     * Get the matrix converting readable image data into an image in a deterministic orientation
     * @param exifOrientation EXIF orientation from ExifInterface
     * @return {@link Matrix} instance
     */
    public static Matrix getMatrixFromExifOrientation(int exifOrientation) {
        // Values not matched below, including ORIENTATION_NORMAL and ORIENTATION_UNDEFINED, leave
        // the matrix as identity.
        Matrix matrix = new Matrix();
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.postScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                // post order applies the rotation first and then the horizontal mirror.
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
        }
        return matrix;
    }

    /**
     * Convert density-independent to screen pixels
     * @param context Application context
     * @param dp Density-independent pixels
     * @return Screen pixels
     */
    public static int convertDpToPx(Context context, int dp) {
        Resources r = context.getResources();
        DisplayMetrics displayMetrics = r.getDisplayMetrics();
        // The result is truncated toward zero: 10 dp at density 1.5 gives 15 px, and 3 dp at 1.75
        // gives 5.25, then 5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Return a cropped image centred on a specific point
     * @param original bitmap to crop
     * @param centre point on which to centre the new bitmap
     * @return The image cropped to the largest possible size centering on the given point
     */
    public static Bitmap centreImageOnPoint(Bitmap original, PointF centre) {
        Rect rect = cropRectToCentreOnPoint(new Size(original.getWidth(), original.getHeight()), centre);
        return Bitmap.createBitmap(original, rect.left, rect.top, rect.width(), rect.height());
    }

    /**
     * Half of each side is the distance from the centre to the nearer edge. For example, in a
     * 100x80 image centred at (30,50), x is 30 and y is 30, giving Rect(0,20,60,80). The centre is
     * truncated to whole pixels.
     */
    public static Rect cropRectToCentreOnPoint(Size imageSize, PointF centre) {
        int x = Math.min((int)centre.x, imageSize.width - (int)centre.x);
        int y = Math.min((int)centre.y, imageSize.height - (int)centre.y);
        Rect bounds = new Rect(
                (int)centre.x-x,
                (int)centre.y-y,
                (int)centre.x+x,
                (int)centre.y+y);
        return bounds;
    }
}
