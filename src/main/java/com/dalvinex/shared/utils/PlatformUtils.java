/*
 * Wraps one RenderScript context and a set of optional compute scripts to convert, recolour, blur
 * and reorient camera and bitmap images, and adds static helpers for EXIF orientation, screen
 * rotation, sharpening, file deletion and thread checks. The constructor creates only the scripts
 * named in its settings, and each instance method first checks that its script exists, returning
 * null (or the input bitmap for the filters) when it does not. The reorienting methods share one
 * pattern: swap width and height for the four quarter-turn orientations, bind the source through
 * set_inImage, set_inWidth and set_inHeight, then launch a kernel picked by a switch over the EXIF
 * orientation. A small binary file format stores a YUV frame behind a 16-byte header that holds
 * its orientation. destroy must be the last call, because every instance method goes through the
 * shared context.
 */
package com.dalvinex.shared.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.YuvImage;
import android.os.Build;
import android.os.Looper;
import android.support.media.ExifInterface;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.support.v8.renderscript.ScriptIntrinsicConvolve3x3;
import android.support.v8.renderscript.ScriptIntrinsicYuvToRGB;
import android.support.v8.renderscript.Type;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.dalvinex.shared.ScriptC_bitmap_to_argb;
import com.dalvinex.shared.ScriptC_grayscale;
import com.dalvinex.shared.ScriptC_multiply;
import com.dalvinex.shared.ScriptC_rotate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.EnumSet;

/**
 * Holds one RenderScript context and up to six scripts built on it. The script fields stay null
 * unless their setting was requested, and that is what the null checks in each method test. The
 * inImage, inWidth and inHeight globals stay set on a script between calls, so every method that
 * uses them sets them again before launching a kernel.
 */
public class PlatformUtils {

    /**
     * Each constant tells the constructor to create one script. Leaving a constant out makes the
     * methods that need that script return null, or return their input unchanged for blur and
     * multiply.
     */
    public enum ScriptSettings {
        YUV_TO_RGB,
        BITMAP_TO_ARGB,
        ROTATE,
        GRAYSCALE,
        BLUR,
        MULTIPLY
    }

    private final static String TAG = "PlatformUtils";
    /**
     * Shared by every script below and by every allocation the instance methods create. All of
     * them become unusable once destroy runs.
     */
    private RenderScript renderScript;
    /**
     * Converts YUV input into RGBA with four unsigned bytes per pixel. Only yuvToRgb uses it.
     */
    private ScriptIntrinsicYuvToRGB scriptIntrinsicYuvToRGB;
    private ScriptC_bitmap_to_argb scriptBitmapToArgb;
    private ScriptC_rotate rotateScript;
    private ScriptC_grayscale scriptGrayscale;
    private ScriptIntrinsicBlur scriptBlur;
    private ScriptC_multiply scriptMultiply;

    /**
     * Builds all six scripts, so no method can fail on a missing script. Only the lack of ROTATE
     * can make one fail, and the two-argument constructor is where that can happen.
     */
    public PlatformUtils(Context context) {
        this(context, EnumSet.allOf(ScriptSettings.class));
    }

    /**
     * Each requested setting fills exactly one field. A setting left out keeps its field null, and
     * the methods that need that field then take their fallback branch.
     */
    public PlatformUtils(Context context, EnumSet<ScriptSettings> scriptSettings) {
        // The context has to exist before any script, because every script and intrinsic below is
        // created on it.
        renderScript = RenderScript.create(context);
        if (scriptSettings.contains(ScriptSettings.BITMAP_TO_ARGB)) {
            scriptBitmapToArgb = new ScriptC_bitmap_to_argb(renderScript);
        }
        if (scriptSettings.contains(ScriptSettings.YUV_TO_RGB)) {
            scriptIntrinsicYuvToRGB = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
        }
        if (scriptSettings.contains(ScriptSettings.ROTATE)) {
            rotateScript = new ScriptC_rotate(renderScript);
        }
        if (scriptSettings.contains(ScriptSettings.GRAYSCALE)) {
            scriptGrayscale = new ScriptC_grayscale(renderScript);
        }
        if (scriptSettings.contains(ScriptSettings.BLUR)) {
            scriptBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        }
        if (scriptSettings.contains(ScriptSettings.MULTIPLY)) {
            scriptMultiply = new ScriptC_multiply(renderScript);
        }
    }

    /**
     * Frees the context and, with it, the scripts built on it. No instance method may be called
     * afterwards.
     */
    public void destroy() {
        renderScript.destroy();
    }

    /**
     * Returns degrees (0, 90, 180 or 270) rather than the EXIF constant. The flip, transpose and
     * transverse orientations all fall to 0, as does any tag that is missing, since
     * ORIENTATION_NORMAL is the default passed to getAttributeInt.
     */
    public static int getEXIFOrientation(Context context, InputStream imageIs) throws IOException {
        // Below API level 24 the stream is never read and the result is 0 whatever the image
        // holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ExifInterface exif = new ExifInterface(imageIs);
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            } else {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Logs how many milliseconds have passed since t0. It then returns a fresh timestamp, so a
     * caller can chain timings: t = logTime(t, "decode"); t = logTime(t, "rotate").
     */
    private static long logTime(long t0, String msg) {
        long t1 = System.currentTimeMillis();
        Log.d(TAG, String.format("%d ms to %s", (t1 - t0), msg));
        return System.currentTimeMillis();
    }

    /**
     * Runs the multiply_grayscale kernel with the RGB parts of color as parameters and returns a
     * new bitmap of the same size and config. Without the MULTIPLY script it returns the input
     * bitmap itself, not a copy.
     */
    public Bitmap applyGrayscaleMultiply(Bitmap bitmap, int color) {
        if (scriptMultiply != null) {
            Allocation inAlloc = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Allocation outAlloc = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            // Color.red, green and blue each give 0–255, so the short casts lose nothing. For
            // 0xFF336699 the values are r=51, g=102, b=153, and the alpha byte is ignored.
            scriptMultiply.set_r((short)Color.red(color));
            scriptMultiply.set_g((short)Color.green(color));
            scriptMultiply.set_b((short)Color.blue(color));
            // The colour globals must be set before this launch, because the kernel reads them
            // while it runs.
            scriptMultiply.forEach_multiply_grayscale(inAlloc, outAlloc);
            outAlloc.copyTo(outBitmap);
            return outBitmap;
        } else {
            return bitmap;
        }
    }

    /**
     * Blurs with the intrinsic Gaussian blur into a new bitmap that has the input's size and
     * config. Without the BLUR script it returns the input bitmap unchanged.
     */
    public Bitmap applyBlurFilter(Bitmap bitmap, float radius) {
        if (scriptBlur != null) {
            Allocation inAlloc = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Allocation outAlloc = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            scriptBlur.setInput(inAlloc);
            // The blur intrinsic accepts radii greater than 0 and up to 25 pixels. A value outside
            // that range makes setRadius throw.
            scriptBlur.setRadius(radius);
            scriptBlur.forEach(outAlloc);
            outAlloc.copyTo(outBitmap);
            return outBitmap;
        } else {
            return bitmap;
        }
    }

    /**
     * Uses 25, the largest radius the blur intrinsic accepts, which gives the strongest blur.
     */
    public Bitmap applyBlurFilter(Bitmap bitmap) {
        return applyBlurFilter(bitmap, 25);
    }

    /**
     * Produces one unsigned byte per pixel, reoriented by the EXIF code in exifOrienation (an
     * ExifInterface constant, not degrees). It returns null when the GRAYSCALE script is missing.
     */
    public byte[] bitmapToGrayscale(Bitmap bitmap, int exifOrienation) {
        if (scriptGrayscale != null) {
            int bitmapWidth =  bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            int width = bitmapWidth;
            int height = bitmapHeight;
            // Quarter-turn orientations swap the output dimensions. A 4x3 bitmap with ROTATE_90
            // gives a buffer 3 wide and 4 tall, and the byte count stays 12 either way.
            if (exifOrienation == ExifInterface.ORIENTATION_ROTATE_90 ||
                    exifOrienation == ExifInterface.ORIENTATION_ROTATE_270 ||
                    exifOrienation == ExifInterface.ORIENTATION_TRANSPOSE ||
                    exifOrienation == ExifInterface.ORIENTATION_TRANSVERSE) {
                width = bitmapHeight;
                height = bitmapWidth;
            }
            Allocation inAlloc = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            scriptGrayscale.set_inImage(inAlloc);
            scriptGrayscale.set_inWidth(bitmapWidth);
            scriptGrayscale.set_inHeight(bitmapHeight);
            // The output holds one U8 element per pixel, sized to the reoriented width and height.
            Type.Builder outTypeBuilder = new Type.Builder(renderScript, Element.U8(renderScript)).setX(width).setY(height);
            Allocation outAlloc = Allocation.createTyped(renderScript, outTypeBuilder.create(), Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            // The source travels through the inImage global, so the output allocation is passed as
            // both arguments and the launch covers its dimensions. Any code that is not one of the
            // seven listed, NORMAL or UNDEFINED for example, runs the plain grayscale kernel with
            // no reorientation.
            switch (exifOrienation) {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    scriptGrayscale.forEach_flip_horizontal(outAlloc, outAlloc);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    scriptGrayscale.forEach_flip_vertical(outAlloc, outAlloc);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    scriptGrayscale.forEach_rotate_90(outAlloc, outAlloc);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    scriptGrayscale.forEach_rotate_180(outAlloc, outAlloc);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    scriptGrayscale.forEach_rotate_270(outAlloc, outAlloc);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    scriptGrayscale.forEach_transpose(outAlloc, outAlloc);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    scriptGrayscale.forEach_transverse(outAlloc, outAlloc);
                    break;
                default:
                    scriptGrayscale.forEach_grayscale(outAlloc, outAlloc);
            }
            // width*height equals the swapped product, so this length matches the output
            // allocation for every orientation.
            byte[] grayscale = new byte[bitmap.getWidth() * bitmap.getHeight()];
            outAlloc.copyTo(grayscale);
            return grayscale;
        } else {
            return null;
        }
    }

    /**
     * Expects argbBytes to hold width*height*4 bytes in the four-byte element layout, and returns
     * width*height gray bytes with no reorientation. It returns null without the GRAYSCALE script.
     */
    public byte[] argbToGrayscale(byte[] argbBytes, int width, int height) {
        if (scriptGrayscale != null) {
            Type.Builder inTypeBuilder = new Type.Builder(renderScript, Element.U8_4(renderScript)).setX(width).setY(height);
            Allocation inAlloc = Allocation.createTyped(renderScript, inTypeBuilder.create(), Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            // copyFrom needs the array length to match the typed allocation, which is
            // width*height*4 bytes here.
            inAlloc.copyFrom(argbBytes);
            Type.Builder outTypeBuilder = new Type.Builder(renderScript, Element.U8(renderScript)).setX(width).setY(height);
            Allocation outAlloc = Allocation.createTyped(renderScript, outTypeBuilder.create(), Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            scriptGrayscale.set_inImage(inAlloc);
            scriptGrayscale.set_inWidth(width);
            scriptGrayscale.set_inHeight(height);
            // The inputs are bound through globals, so the setters above must run before this
            // launch.
            scriptGrayscale.forEach_grayscale(outAlloc, outAlloc);
            byte[] grayscale = new byte[width * height];
            outAlloc.copyTo(grayscale);
            return grayscale;
        } else {
            return null;
        }
    }

    /**
     * Reorients a one-byte-per-pixel buffer of width*height bytes. The result is row-major in the
     * reoriented dimensions, which means a quarter turn yields a height-wide image.
     */
    public byte[] rotateGrayscale(byte[] bytes, int width, int height, int exifOrientation) {
        // NORMAL returns the same array the caller passed, not a copy, and it does so even when
        // the ROTATE script is missing. Any other code with ROTATE missing returns null.
        if (exifOrientation == ExifInterface.ORIENTATION_NORMAL) {
            return bytes;
        } else if (rotateScript != null) {
            int outWidth = width;
            int outHeight = height;
            // Only the dimensions are swapped here. The pixel count and so the buffer length stay
            // the same, for example 640x480 becomes 480x640.
            if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 ||
                    exifOrientation == ExifInterface.ORIENTATION_ROTATE_270 ||
                    exifOrientation == ExifInterface.ORIENTATION_TRANSPOSE ||
                    exifOrientation == ExifInterface.ORIENTATION_TRANSVERSE) {
                outWidth = height;
                outHeight = width;
            }
            Type.Builder inTypeBuilder = new Type.Builder(renderScript, Element.U8(renderScript)).setX(width).setY(height);
            Allocation inAlloc = Allocation.createTyped(renderScript, inTypeBuilder.create(), Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            inAlloc.copyFrom(bytes);
            Type.Builder outTypeBuilder = new Type.Builder(renderScript, Element.U8(renderScript)).setX(outWidth).setY(outHeight);
            Allocation outAlloc = Allocation.createTyped(renderScript, outTypeBuilder.create(), Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            rotateScript.set_inImage(inAlloc);
            rotateScript.set_inWidth(width);
            rotateScript.set_inHeight(height);
            // Each case picks the gray-to-gray variant of the rotate kernels. Unknown codes run
            // the identity kernel, which copies without reorienting.
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    rotateScript.forEach_grayscale_flip_horizontal(outAlloc, outAlloc);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    rotateScript.forEach_grayscale_flip_vertical(outAlloc, outAlloc);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotateScript.forEach_grayscale_rotate_90(outAlloc, outAlloc);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateScript.forEach_grayscale_rotate_180(outAlloc, outAlloc);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotateScript.forEach_grayscale_rotate_270(outAlloc, outAlloc);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    rotateScript.forEach_grayscale_transpose(outAlloc, outAlloc);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    rotateScript.forEach_grayscale_transverse(outAlloc, outAlloc);
                    break;
                default:
                    rotateScript.forEach_grayscale_identity(outAlloc, outAlloc);
                    break;
            }
            // Sized from the input dimensions, which give the same product as outWidth*outHeight.
            byte[] grayscale = new byte[width * height];
            outAlloc.copyTo(grayscale);
            return grayscale;
        } else {
            return null;
        }
    }

    /**
     * Builds an ARGB_8888 bitmap from only the first width*height bytes of the YUV data, which for
     * NV21 is the luma plane, reoriented by the EXIF code. It returns null without the ROTATE
     * script.
     */
    public Bitmap yuvToGrayscaleBitmap(YuvImage yuvImage, int exifOrienation) {
        if (rotateScript != null) {
            int width = yuvImage.getWidth();
            int height = yuvImage.getHeight();
            int bitmapWidth = width;
            int bitmapHeight = height;
            if (exifOrienation == ExifInterface.ORIENTATION_ROTATE_90 ||
                    exifOrienation == ExifInterface.ORIENTATION_ROTATE_270 ||
                    exifOrienation == ExifInterface.ORIENTATION_TRANSPOSE ||
                    exifOrienation == ExifInterface.ORIENTATION_TRANSVERSE) {
                bitmapWidth = height;
                bitmapHeight = width;
            }
            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Allocation outAlloc = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            // The input is a 2D U8 plane with the source's unswapped size, and the kernel reads it
            // through inImage.
            Type.Builder inTypeBuilder = new Type.Builder(renderScript, Element.U8(renderScript)).setX(width).setY(height);
            Allocation inAlloc = Allocation.createTyped(renderScript, inTypeBuilder.create(), Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
            // The copy covers a width by height rectangle, so it takes the first width*height
            // bytes of the array and ignores the chroma bytes that follow.
            inAlloc.copy2DRangeFrom(0, 0, width, height, yuvImage.getYuvData());
            rotateScript.set_inImage(inAlloc);
            rotateScript.set_inWidth(width);
            rotateScript.set_inHeight(height);
            switch (exifOrienation) {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    rotateScript.forEach_grayscale2argb_flip_horizontal(outAlloc, outAlloc);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    rotateScript.forEach_grayscale2argb_flip_vertical(outAlloc, outAlloc);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotateScript.forEach_grayscale2argb_rotate_90(outAlloc, outAlloc);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateScript.forEach_grayscale2argb_rotate_180(outAlloc, outAlloc);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotateScript.forEach_grayscale2argb_rotate_270(outAlloc, outAlloc);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    rotateScript.forEach_grayscale2argb_transpose(outAlloc, outAlloc);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    rotateScript.forEach_grayscale2argb_transverse(outAlloc, outAlloc);
                    break;
                default:
                    rotateScript.forEach_grayscale2argb_identity(outAlloc, outAlloc);
                    break;
            }
            outAlloc.copyTo(bitmap);
            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * Decodes a JPEG and, for any orientation other than NORMAL, redraws it upright into a new
     * ARGB_8888 bitmap. For NORMAL it returns the decoded bitmap directly and never touches
     * RenderScript. For other orientations it returns null if the ROTATE script is missing.
     */
    public Bitmap jpegToBitmap(byte[] jpeg, int exifOrientation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        // From here on the code assumes the decode succeeded. BitmapFactory returns null on
        // undecodable data, and with NORMAL that null is returned as is.
        if (exifOrientation != ExifInterface.ORIENTATION_NORMAL) {
            if (rotateScript != null) {
                Allocation inAlloc = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                // decodeByteArray has filled outWidth and outHeight with the decoded size, and
                // that size becomes the source dimensions for the kernel.
                int width = options.outWidth;
                int height = options.outHeight;
                int outWidth = width;
                int outHeight = height;
                if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 ||
                        exifOrientation == ExifInterface.ORIENTATION_ROTATE_270 ||
                        exifOrientation == ExifInterface.ORIENTATION_TRANSPOSE ||
                        exifOrientation == ExifInterface.ORIENTATION_TRANSVERSE) {
                    outWidth = height;
                    outHeight = width;
                }
                // The decoded bitmap stays reachable only through inAlloc. This reassignment makes
                // the method return the reoriented copy instead.
                bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
                Allocation outAlloc = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                rotateScript.set_inWidth(width);
                rotateScript.set_inHeight(height);
                rotateScript.set_inImage(inAlloc);
                switch (exifOrientation) {
                    case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                        rotateScript.forEach_flip_horizontal(outAlloc, outAlloc);
                        break;
                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                        rotateScript.forEach_flip_vertical(outAlloc, outAlloc);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotateScript.forEach_rotate_90(outAlloc, outAlloc);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotateScript.forEach_rotate_180(outAlloc, outAlloc);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotateScript.forEach_rotate_270(outAlloc, outAlloc);
                        break;
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                        rotateScript.forEach_transpose(outAlloc, outAlloc);
                        break;
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                        rotateScript.forEach_transverse(outAlloc, outAlloc);
                        break;
                    default:
                        rotateScript.forEach_identity(outAlloc, outAlloc);
                        break;
                }
                outAlloc.copyTo(bitmap);
            } else {
                return null;
            }
        }
        return bitmap;
    }

    /**
     * Expands width*height gray bytes into an ARGB_8888 bitmap of the same size with no
     * reorientation. It returns null without the GRAYSCALE script.
     */
    public Bitmap grayscaleToBitmap(byte[] grayscaleBytes, int width, int height) {
        if (scriptGrayscale != null) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Type.Builder inTypeBuilder = new Type.Builder(renderScript, Element.U8(renderScript)).setX(width).setY(height);
            Allocation inAlloc = Allocation.createTyped(renderScript, inTypeBuilder.create(), Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
            // grayscaleBytes must be exactly width*height bytes to match the typed allocation.
            inAlloc.copyFrom(grayscaleBytes);
            Allocation outAlloc = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            scriptGrayscale.set_inImage(inAlloc);
            scriptGrayscale.forEach_bitmap(outAlloc, outAlloc);
            outAlloc.copyTo(bitmap);
            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * Expands gray bytes into an ARGB_8888 bitmap reoriented by the EXIF code, swapping dimensions
     * for quarter turns. It needs the ROTATE script, not GRAYSCALE, and returns null without it.
     */
    public Bitmap grayscaleToBitmap(byte[] grayscaleBytes, int width, int height, int exifOrientation) {
        if (rotateScript != null) {
            int outWidth = width;
            int outHeight = height;
            if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 ||
                    exifOrientation == ExifInterface.ORIENTATION_ROTATE_270 ||
                    exifOrientation == ExifInterface.ORIENTATION_TRANSPOSE ||
                    exifOrientation == ExifInterface.ORIENTATION_TRANSVERSE) {
                outWidth = height;
                outHeight = width;
            }
            Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            Allocation outAlloc = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Type.Builder inTypeBuilder = new Type.Builder(renderScript, Element.U8(renderScript)).setX(width).setY(height);
            Allocation inAlloc = Allocation.createTyped(renderScript, inTypeBuilder.create(), Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
            // Reads the first width*height bytes of grayscaleBytes as the source plane. Any bytes
            // after those are ignored.
            inAlloc.copy2DRangeFrom(0, 0, width, height, grayscaleBytes);
            rotateScript.set_inImage(inAlloc);
            rotateScript.set_inWidth(width);
            rotateScript.set_inHeight(height);
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    rotateScript.forEach_grayscale2argb_flip_horizontal(outAlloc, outAlloc);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    rotateScript.forEach_grayscale2argb_flip_vertical(outAlloc, outAlloc);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotateScript.forEach_grayscale2argb_rotate_90(outAlloc, outAlloc);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateScript.forEach_grayscale2argb_rotate_180(outAlloc, outAlloc);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotateScript.forEach_grayscale2argb_rotate_270(outAlloc, outAlloc);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    rotateScript.forEach_grayscale2argb_transpose(outAlloc, outAlloc);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    rotateScript.forEach_grayscale2argb_transverse(outAlloc, outAlloc);
                    break;
                default:
                    rotateScript.forEach_grayscale2argb_identity(outAlloc, outAlloc);
                    break;
            }
            outAlloc.copyTo(bitmap);
            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * Turns a packed width*height*4 byte array back into a bitmap by copying it into the bitmap's
     * allocation and running the bitmap kernel in place over it. It returns null without the
     * BITMAP_TO_ARGB script.
     */
    public Bitmap argbToBitmap(byte[] argb, int width, int height) {
        if (scriptBitmapToArgb != null) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Allocation allocation = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            // The bytes go straight into the bitmap-backed allocation. The in-place kernel then
            // rearranges them, and copyTo writes the result into the bitmap.
            allocation.copyFrom(argb);
            scriptBitmapToArgb.forEach_bitmap(allocation, allocation);
            allocation.copyTo(bitmap);
            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * Convert an image bitmap to raw ARGB bytes
     * @param bitmap Image bitmap
     * @return A byte array with ARGB data, with A first, then R, then G, then B. Returns null if the renderscript hasn't been initialised for this operation.
     */
    public byte[] bitmapToArgb(Bitmap bitmap) {
        return bitmapToArgb(bitmap, ExifInterface.ORIENTATION_NORMAL);
    }

    /**
     * Convert an image bitmap to raw ARGB bytes
     * @param bitmap Image bitmap
     * @param exifOrientation Orientation of the image in the bitmap
     * @return A byte aray with ARGB data, with A first, then R, then G, then B. Returns null if the renderscript hasn't been initialised for this operation.
     */
    public byte[] bitmapToArgb(Bitmap bitmap, int exifOrientation) {
        // argb stays null when the BITMAP_TO_ARGB script is missing, and that null is what the
        // method returns.
        byte[] argb = null;
        if (scriptBitmapToArgb != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Four bytes per pixel. A 2x2 bitmap gives a 16-byte array, and a 640x480 one gives
            // 1,228,800 bytes.
            argb = new byte[width * height * 4];

            Allocation allocation = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            // Converts the bitmap's pixels in place inside its allocation, so the rotation below
            // reads data that has already been converted.
            scriptBitmapToArgb.forEach_argb(allocation, allocation);
            // For NORMAL the converted allocation is copied out directly. Any other orientation
            // also needs the ROTATE script, and without it the method returns null and drops the
            // converted bytes.
            if (exifOrientation != ExifInterface.ORIENTATION_NORMAL) {
                if (rotateScript != null) {
                    int outWidth = width;
                    int outHeight = height;
                    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 ||
                            exifOrientation == ExifInterface.ORIENTATION_ROTATE_270 ||
                            exifOrientation == ExifInterface.ORIENTATION_TRANSPOSE ||
                            exifOrientation == ExifInterface.ORIENTATION_TRANSVERSE) {
                        outWidth = height;
                        outHeight = width;
                    }
                    Bitmap rotatedBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
                    Allocation outAlloc = Allocation.createFromBitmap(renderScript, rotatedBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                    rotateScript.set_inWidth(width);
                    rotateScript.set_inHeight(height);
                    rotateScript.set_inImage(allocation);
                    switch (exifOrientation) {
                        case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                            rotateScript.forEach_flip_horizontal(outAlloc, outAlloc);
                            break;
                        case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                            rotateScript.forEach_flip_vertical(outAlloc, outAlloc);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotateScript.forEach_rotate_90(outAlloc, outAlloc);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotateScript.forEach_rotate_180(outAlloc, outAlloc);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotateScript.forEach_rotate_270(outAlloc, outAlloc);
                            break;
                        case ExifInterface.ORIENTATION_TRANSPOSE:
                            rotateScript.forEach_transpose(outAlloc, outAlloc);
                            break;
                        case ExifInterface.ORIENTATION_TRANSVERSE:
                            rotateScript.forEach_transverse(outAlloc, outAlloc);
                            break;
                        default:
                            rotateScript.forEach_identity(outAlloc, outAlloc);
                            break;
                    }
                    // Swapping dimensions keeps width*height the same, so the array allocated
                    // above fits the rotated output exactly.
                    outAlloc.copyTo(argb);
                } else {
                    return null;
                }
            } else {
                allocation.copyTo(argb);
            }
        }
        return argb;
    }

    /**
     * Write a YuvImage to file
     * @param yuvImage Image
     * @param exifOrientation Orientation at which the image should be displayed
     * @param filePath Path to write to
     * @throws IOException If failed to write the file
     */
    public void writeYuvImage(YuvImage yuvImage, int exifOrientation, String filePath) throws IOException {
        // Writes a 16-byte header of four big-endian ints (orientation, width, height, YUV format)
        // followed by the raw YUV bytes. For a 640x480 NV21 frame the file holds 16 + 460800
        // bytes. The finally block closes the file even when a write throws.
        FileOutputStream fos = new FileOutputStream(filePath);
        try {
            // ByteBuffer defaults to big-endian, and readYuvImage reads the header back in the
            // same order.
            ByteBuffer headerBuffer = ByteBuffer.allocate(16);
            headerBuffer.putInt(exifOrientation);
            headerBuffer.putInt(yuvImage.getWidth());
            headerBuffer.putInt(yuvImage.getHeight());
            headerBuffer.putInt(yuvImage.getYuvFormat());
            fos.write(headerBuffer.array());
            ByteArrayInputStream is = new ByteArrayInputStream(yuvImage.getYuvData());
            byte[] buffer = new byte[1024];
            int nBytesRead = 0;
            // Copies in chunks of up to 1024 bytes until the in-memory stream reports no more
            // data.
            while ((nBytesRead = is.read(buffer, 0, buffer.length)) > 0) {
                fos.write(buffer, 0, nBytesRead);
            }
            is.close();
        } finally {
            fos.close();
        }
    }

    /**
     * Read an image file saved with {@link #writeYuvImage(YuvImage, int, String)}
     * @param path Path
     * @return The saved image
     * @throws IOException If unable to read the image from file
     */
    public YuvImage readYuvImage(String path) throws IOException {
        FileInputStream fis = new FileInputStream(path);
        YuvImage yuvImage;
        try {
            yuvImage = readYuvImage(fis);
        } finally {
            fis.close();
        }
        return yuvImage;
    }

    /**
     * Read an image from an input stream
     * @param fis Input stream
     * @return The saved image
     * @throws IOException If unable to read an image from the input stream
     */
    public YuvImage readYuvImage(InputStream fis) throws IOException {
        // The header must arrive in a single read of 16 bytes, and a shorter read throws an
        // IOException. Everything after the header, up to the end of the stream, becomes the YUV
        // data.
        byte[] headerBytes = new byte[16];
        if (fis.read(headerBytes, 0, headerBytes.length) != headerBytes.length) {
            throw new IOException("Failed to read file header");
        }
        ByteBuffer headerBuffer = ByteBuffer.wrap(headerBytes);
        // Skips the orientation int. readYuvImageOrientation returns that value on its own.
        headerBuffer.position(4);
        int width = headerBuffer.getInt();
        int height = headerBuffer.getInt();
        int yuvFormat = headerBuffer.getInt();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int nBytesRead = 0;
        // Reads until read returns -1 or 0, then collects all the bytes in memory before building
        // the image.
        while ((nBytesRead = fis.read(buffer, 0, buffer.length)) > 0) {
            baos.write(buffer, 0, nBytesRead);
        }
        // Passing null for strides lets YuvImage derive them from the format and width.
        YuvImage yuvImage = new YuvImage(baos.toByteArray(), yuvFormat, width, height, null);
        baos.close();
        return yuvImage;
    }

    /**
     * Read the orientation from a file saved with {@link #writeYuvImage(YuvImage, int, String)}
     * @param path Path to the file
     * @return The image orientation that was saved in the file
     * @throws IOException If failed to read the image orientation from the file
     */
    public int readYuvImageOrientation(String path) throws IOException {
        FileInputStream fis = new FileInputStream(path);
        int orientation;
        try {
            orientation = readYuvImageOrientation(fis);
        } finally {
            fis.close();
        }
        return orientation;
    }

    /**
     * Read an image orientation from an input stream
     * @param fis Input stream
     * @return Image orientation in the input stream
     * @throws IOException If failed to read the orientation from the stream
     */
    public int readYuvImageOrientation(InputStream fis) throws IOException {
        // Reads only the first header int, the orientation, and leaves the stream positioned just
        // after it. Fewer than 4 bytes from one read throws an IOException.
        byte[] headerBytes = new byte[4];
        if (fis.read(headerBytes, 0, headerBytes.length) != headerBytes.length) {
            throw new IOException("Failed to read file header");
        }
        ByteBuffer headerBuffer = ByteBuffer.wrap(headerBytes);
        return headerBuffer.getInt();
    }

    /**
     * Converts with no reorientation, so only the YUV_TO_RGB script is needed.
     */
    public Bitmap yuvToRgb(YuvImage yuvImage) {
        return yuvToRgb(yuvImage, ExifInterface.ORIENTATION_NORMAL);
    }

    /**
     * Converts YUV to an ARGB_8888 bitmap with the intrinsic. It then optionally redraws the
     * result through the rotate kernels. It returns null when YUV_TO_RGB is missing, or when a
     * non-NORMAL orientation is requested without ROTATE.
     */
    public Bitmap yuvToRgb(YuvImage yuvImage, int exifOrientation) {
        if (scriptIntrinsicYuvToRGB == null) {
            return null;
        }
        byte[] yuvData = yuvImage.getYuvData();
        // The input is a flat U8 allocation covering every YUV byte and tagged with the image's
        // YUV format, so the intrinsic can interpret the planes itself.
        Type.Builder overallTypeBuilder = new Type.Builder(renderScript, Element.U8(renderScript)).setX(yuvData.length).setYuvFormat(yuvImage.getYuvFormat());
        Allocation inAlloc = Allocation.createTyped(renderScript, overallTypeBuilder.create(), Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

        Bitmap bitmap = Bitmap.createBitmap(yuvImage.getWidth(), yuvImage.getHeight(), Bitmap.Config.ARGB_8888);

        Type rgbaType = new Type.Builder(renderScript, Element.U8_4(renderScript)).setX(yuvImage.getWidth()).setY(yuvImage.getHeight()).create();
        Allocation outAlloc = Allocation.createTyped(renderScript, rgbaType, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

        inAlloc.copyFrom(yuvData);

        scriptIntrinsicYuvToRGB.setInput(inAlloc);
        scriptIntrinsicYuvToRGB.forEach(outAlloc);
        // The input allocation is no longer needed once the conversion has finished, so it is
        // freed right away. Only outAlloc is used from here on.
        inAlloc.destroy();
        // Copy from allocation to bitmap
        if (exifOrientation != ExifInterface.ORIENTATION_NORMAL) {
            if (rotateScript == null) {
                return null;
            }
            rotateScript.set_inWidth(yuvImage.getWidth());
            rotateScript.set_inHeight(yuvImage.getHeight());
            // The intrinsic's RGBA output becomes the source for the rotate kernel, at the
            // unswapped image size.
            rotateScript.set_inImage(outAlloc);
            int outHeight, outWidth;
            if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 ||
                    exifOrientation == ExifInterface.ORIENTATION_ROTATE_270 ||
                    exifOrientation == ExifInterface.ORIENTATION_TRANSPOSE ||
                    exifOrientation == ExifInterface.ORIENTATION_TRANSVERSE) {
                outWidth = yuvImage.getHeight();
                outHeight = yuvImage.getWidth();
            } else {
                outWidth = yuvImage.getWidth();
                outHeight = yuvImage.getHeight();
            }
            // Both the bitmap and outAlloc are replaced here. The final copyTo therefore fills the
            // reoriented bitmap, while the first, unrotated bitmap is left unused.
            bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            outAlloc = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    rotateScript.forEach_flip_horizontal(outAlloc, outAlloc);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    rotateScript.forEach_flip_vertical(outAlloc, outAlloc);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotateScript.forEach_rotate_90(outAlloc, outAlloc);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateScript.forEach_rotate_180(outAlloc, outAlloc);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotateScript.forEach_rotate_270(outAlloc, outAlloc);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    rotateScript.forEach_transpose(outAlloc, outAlloc);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    rotateScript.forEach_transverse(outAlloc, outAlloc);
                    break;
                default:
                    rotateScript.forEach_identity(outAlloc, outAlloc);
                    break;
            }
        }
        outAlloc.copyTo(bitmap);
        return bitmap;
    }

    /**
     * Get a transformation matrix for the given EXIF orientation
     * @param exifOrientation EXIF orientation
     * @return Matrix that rotates and/or flips an image to display it upright
     */
    public static Matrix getMatrixFromExifOrientation(int exifOrientation) {
        // Starts from the identity matrix, so NORMAL, UNDEFINED and any unknown code return a
        // matrix that changes nothing.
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
                // A rotation of -90 degrees is the same as 270 degrees, the counter-clockwise
                // quarter turn that undoes the ROTATE_270 tag.
                matrix.setRotate(-90);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // Rotates first, then mirrors across the vertical axis with postScale. Swapping
                // these two steps would give a different result.
                matrix.setRotate(90);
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
     * Get the display rotation angle for the given context
     * @param context Activity context
     * @return Rotation angle in degrees
     */
    public static int getScreenRotationAngle(Context context) {
        // Maps the display's Surface rotation constant to degrees, and any unrecognised value
        // gives 0.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Apply a sharpen filter to a bitmap
     * @param context Activity context or application context
     * @param bitmap Bitmap to sharpen
     * @return Sharpened image
     */
    public static Bitmap sharpen(Context context, Bitmap bitmap) {
        // Creates a separate context just for this call and destroys it before returning, so this
        // static method does not depend on any instance.
        RenderScript renderScript = RenderScript.create(context);
        ScriptIntrinsicConvolve3x3 convolutionScript = ScriptIntrinsicConvolve3x3.create(renderScript, Element.U8_4(renderScript));
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Allocation inAlloc = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
        Allocation outAlloc = Allocation.createFromBitmap(renderScript, outBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
        // The weights sum to 1 (9 - 8), so flat areas keep their value: a uniform 100 gives 9*100
        // - 8*100 = 100. Edges, where neighbours differ from the centre, are boosted.
        float coeffMatrix[] = new float[9];
        coeffMatrix[0] = -1;
        coeffMatrix[1] = -1;
        coeffMatrix[2] = -1;
        coeffMatrix[3] = -1;
        coeffMatrix[4] = 9;
        coeffMatrix[5] = -1;
        coeffMatrix[6] = -1;
        coeffMatrix[7] = -1;
        coeffMatrix[8] = -1;
        convolutionScript.setCoefficients(coeffMatrix);
        convolutionScript.setInput(inAlloc);
        convolutionScript.forEach(outAlloc);
        outAlloc.copyTo(outBitmap);
        // outBitmap already holds the copied pixels, so destroying the context here leaves the
        // result intact.
        renderScript.destroy();
        return outBitmap;
    }

    /**
     * Recursively delete a file or folder
     * @param fileOrFolder File or folder to delete
     */
    public static void deleteRecursive(File fileOrFolder) {
        // A null argument does nothing. Any exception is caught and printed, so this method never
        // throws to its caller.
        if (fileOrFolder != null) {
            try {
                // Children go first because File.delete removes only empty directories. If
                // listFiles returns null because of an I/O error, the loop throws, and the
                // directory itself is not deleted.
                if (fileOrFolder.isDirectory()) {
                    for (File child : fileOrFolder.listFiles()) {
                        deleteRecursive(child);
                    }
                }

                // The boolean result is ignored, so a file that could not be deleted is skipped
                // without any report.
                fileOrFolder.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Check if the current thread is the main thread
     * @return {@code true} if executing on main thread; {@code false} otherwise
     */
    public static boolean isExecutingOnMainThread() {
        // Compares the current thread with the main looper's thread by identity.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
