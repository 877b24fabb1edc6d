/*
 * Holds one image in one of four forms: JPEG bytes with an EXIF orientation, raw grayscale, a YUV
 * frame, or pixels copied from a Bitmap. It converts the image on demand to grayscale, to a
 * Bitmap, or to orientation-corrected dimensions. The data type is fixed at construction and
 * decides which fields are set and which getters return data. The image also serializes itself as
 * a 24-byte big-endian header followed by the raw payload. The stream constructor parses that
 * format back, and copy relies on this round trip.
 */
package com.dalvinex.ver_id;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.media.ExifInterface;

import com.dalvinex.shared.Size;
import com.dalvinex.ver_id.util.ImageUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class VerIDImage {

    public enum DataType {
        YUV,
        JPEG,
        GRAYSCALE,
        BITMAP
    }

    /**
     * Holds JPEG, grayscale or bitmap pixel bytes depending on dataType; it stays null for YUV,
     * whose bytes live in yuvImage.
     */
    private byte[] data;
    private Integer exifOrientation;
    private YuvImage yuvImage;
    /**
     * Set at construction for GRAYSCALE and BITMAP. For JPEG these start null and are filled
     * lazily from the JPEG bounds.
     */
    private Integer width;
    private Integer height;
    private final DataType dataType;
    private Bitmap.Config bitmapConfig;

    public VerIDImage(byte[] jpegData, int exifOrientation) {
        this.dataType = DataType.JPEG;
        this.data = jpegData;
        this.exifOrientation = exifOrientation;
    }

    public VerIDImage(byte[] grayscaleData, int width, int height) {
        this.dataType = DataType.GRAYSCALE;
        this.data = grayscaleData;
        this.width = width;
        this.height = height;
    }

    public VerIDImage(YuvImage yuvImage, int exifOrientation) {
        this.dataType = DataType.YUV;
        this.yuvImage = yuvImage;
        this.exifOrientation = exifOrientation;
    }

    public VerIDImage(Bitmap bitmap) {
        this.dataType = DataType.BITMAP;
        // Copies the pixels into a byte array of getByteCount bytes in native byte order, and
        // keeps the config so getBitmap can rebuild a matching Bitmap. The Bitmap object itself is
        // not stored.
        this.data = new byte[bitmap.getByteCount()];
        this.bitmapConfig = bitmap.getConfig();
        ByteBuffer buffer = ByteBuffer.wrap(this.data);
        buffer.order(ByteOrder.nativeOrder());
        bitmap.copyPixelsToBuffer(buffer);
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    /**
     * Copy this image
     * @return A copy of this image
     * @throws Exception If the image cannot be copied
     */
    public VerIDImage copy() throws Exception {
        // Serializes into memory with writeToStream and parses the result with the stream
        // constructor, so the copy gets its own byte array. A BITMAP copy is given ARGB_8888 as
        // its config, because the header does not store one.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeToStream(baos);
        byte[] output = baos.toByteArray();
        ByteArrayInputStream bais = new ByteArrayInputStream(output);
        return new VerIDImage(bais);
    }

    public DataType getDataType() {
        return dataType;
    }

    public byte[] getJpegData() {
        if (dataType == DataType.JPEG) {
            return data;
        }
        return null;
    }

    public byte[] getGrayscaleData() {
        if (dataType == DataType.GRAYSCALE) {
            return data;
        }
        if (dataType == DataType.BITMAP) {
            // The bitmap pixels are converted to grayscale on every call; the result is not
            // cached.
            return VerID.shared.getPlatformUtils().argbToGrayscale(data, width, height);
        }
        return null;
    }

    public YuvImage getYuvImage() {
        return yuvImage;
    }

    public Integer getExifOrientation() {
        return exifOrientation;
    }

    public int getWidth() {
        if (dataType == DataType.GRAYSCALE || dataType == DataType.BITMAP) {
            return width;
        }
        if (dataType == DataType.YUV) {
            return yuvImage.getWidth();
        }
        // JPEG only: decodes just the bounds on first use and caches both dimensions, so later
        // getWidth or getHeight calls skip decoding. These are the stored, unrotated dimensions.
        if (width == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            width = options.outWidth;
            height = options.outHeight;
        }
        return width;
    }

    public int getHeight() {
        if (dataType == DataType.GRAYSCALE || dataType == DataType.BITMAP) {
            return height;
        }
        if (dataType == DataType.YUV) {
            return yuvImage.getHeight();
        }
        // Same lazy bounds decode as getWidth; whichever getter runs first fills both fields.
        if (height == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            width = options.outWidth;
            height = options.outHeight;
        }
        return height;
    }

    public Size getCorrectedSize() {
        // GRAYSCALE and BITMAP are checked first because they carry no orientation.
        if (dataType == DataType.GRAYSCALE || dataType == DataType.BITMAP || exifOrientation == ExifInterface.ORIENTATION_NORMAL) {
            return new Size(getWidth(), getHeight());
        }
        // Maps the unrotated bounds through the orientation transform and takes the bounding box,
        // rounded to whole pixels because mapped coordinates are floats. A transform that turns by
        // 90 degrees swaps the sides, for example 640x480 becomes 480x640.
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        Matrix transform = ImageUtil.getMatrixFromExifOrientation(exifOrientation);
        transform.mapRect(rect);
        Rect rotatedRect = new Rect();
        rect.round(rotatedRect);
        return new Size(rotatedRect.width(), rotatedRect.height());
    }

    public Bitmap getBitmap() {
        if (dataType == DataType.YUV) {
            return VerID.shared.getPlatformUtils().yuvToRgb(yuvImage, exifOrientation);
        }
        if (dataType == DataType.GRAYSCALE) {
            return VerID.shared.getPlatformUtils().grayscaleToBitmap(data, width, height);
        }
        if (dataType == DataType.BITMAP) {
            // Rebuilds a new Bitmap from the stored bytes in the same native order used when
            // capturing them; the config must match the byte layout of data.
            Bitmap bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
            ByteBuffer buffer = ByteBuffer.wrap(data);
            buffer.order(ByteOrder.nativeOrder());
            bitmap.copyPixelsFromBuffer(buffer);
            return bitmap;
        }
        // JPEG is the remaining type and falls through to here.
        return VerID.shared.getPlatformUtils().jpegToBitmap(data, exifOrientation);
    }

    /**
     * Builds the header as six ints at offsets 0, 4, 8, 12, 16 and 20: version, DataType ordinal,
     * EXIF orientation, width, height and YUV format. Zero stands for an absent value. Because the
     * ordinal is stored, reordering the DataType constants changes how stored images are read
     * back.
     */
    private byte[] getHeader() {
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_LENGTH);
        // The relative putInt writes at position 0; all later writes use absolute offsets.
        buffer.putInt(FILE_VERSION);
        buffer.putInt(4, dataType.ordinal());
        if (exifOrientation != null) {
            buffer.putInt(8, exifOrientation);
        } else {
            buffer.putInt(8, 0);
        }
        // For JPEG, the size is written only if a getter has already cached it, otherwise zeros
        // are written. The reader ignores width and height for JPEG.
        if (width != null && height != null) {
            buffer.putInt(12, width);
            buffer.putInt(16, height);
        } else if (yuvImage != null) {
            buffer.putInt(12, yuvImage.getWidth());
            buffer.putInt(16, yuvImage.getHeight());
        } else {
            buffer.putInt(12, 0);
            buffer.putInt(16, 0);
        }
        if (yuvImage != null) {
            buffer.putInt(20, yuvImage.getYuvFormat());
        } else {
            buffer.putInt(20, 0);
        }
        return buffer.array();
    }

    /**
     * Writes the header and then the payload; for YUV the payload is yuvImage.getYuvData(). The
     * payload length is not stored, so a reader takes everything up to the end of the stream.
     */
    public void writeToStream(OutputStream outputStream) throws IOException {
        outputStream.write(getHeader());
        InputStream is;
        if (dataType == DataType.YUV) {
            is = new ByteArrayInputStream(yuvImage.getYuvData());
        } else {
            is = new ByteArrayInputStream(data);
        }
        byte[] readBuffer = new byte[1024];
        int readN;
        // Copies in 1024-byte chunks until read returns a value below one.
        while ((readN = is.read(readBuffer, 0, readBuffer.length)) > 0) {
            outputStream.write(readBuffer, 0, readN);
        }
    }

    private static final int HEADER_LENGTH = 24;
    private static final int FILE_VERSION = 1;

    public VerIDImage(InputStream inputStream) throws Exception {
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_LENGTH);
        byte[] header = new byte[HEADER_LENGTH];
        // The first read must deliver all 24 header bytes; otherwise an IOException is thrown.
        if (inputStream.read(header, 0, header.length) != HEADER_LENGTH) {
            throw new IOException();
        }
        // put advances the buffer position, but the indexed getInt calls below read at absolute
        // offsets, so the position does not matter.
        buffer.put(header);
        int fileVersion = buffer.getInt(0);
        if (fileVersion != FILE_VERSION) {
            throw new Exception("Unsupported file version");
        }
        // A stored ordinal outside the enum range throws ArrayIndexOutOfBoundsException.
        this.dataType = DataType.values()[buffer.getInt(4)];
        int exifOrientation = buffer.getInt(8);
        int width = buffer.getInt(12);
        int height = buffer.getInt(16);
        int yuvFormat = buffer.getInt(20);
        int readN;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] readBuffer = new byte[1024];
        // The payload is every byte after the header until read returns a value below one.
        while ((readN = inputStream.read(readBuffer, 0, readBuffer.length)) > 0) {
            baos.write(readBuffer, 0, readN);
        }
        switch (dataType) {
            case JPEG:
                this.exifOrientation = exifOrientation;
                this.data = baos.toByteArray();
                break;
            case YUV:
                // Null strides let YuvImage compute its default row strides from the format and
                // width.
                this.yuvImage = new YuvImage(baos.toByteArray(), yuvFormat, width, height, null);
                this.exifOrientation = exifOrientation;
                break;
            case GRAYSCALE:
                this.width = width;
                this.height = height;
                this.data = baos.toByteArray();
                break;
            case BITMAP:
                // The header holds no config; the pixels are read as ARGB, as getGrayscaleData does.
                this.width = width;
                this.height = height;
                this.bitmapConfig = Bitmap.Config.ARGB_8888;
                this.data = baos.toByteArray();
                break;
        }
        baos.close();
    }
}
