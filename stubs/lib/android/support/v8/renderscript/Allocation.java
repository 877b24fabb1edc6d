// Stand-in for the RenderScript support library (never published to a registry): scripts run in plain Java.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

/**
 * Memory that scripts read and write: the cells of its type, row by row; a bitmap's cells are its
 * pixels as RGBA bytes.
 */
public class Allocation {

    public enum MipmapControl {
        MIPMAP_NONE
    }

    public static final int USAGE_SCRIPT = 0x0001;
    public static final int USAGE_SHARED = 0x0080;

    private final Type type;
    private final byte[] data;

    private Allocation(Type type) {
        this.type = type;
        this.data = new byte[type.getCount() * type.getElement().getBytesSize()];
    }

    public static Allocation createTyped(RenderScript rs, Type type, MipmapControl mips, int usage) {
        return new Allocation(type);
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        Allocation allocation = new Allocation(new Type.Builder(rs, Element.U8_4(rs)).setX(bitmap.getWidth()).setY(bitmap.getHeight()).create());
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            allocation.data[i * 4] = (byte) (pixels[i] >> 16);
            allocation.data[i * 4 + 1] = (byte) (pixels[i] >> 8);
            allocation.data[i * 4 + 2] = (byte) pixels[i];
            allocation.data[i * 4 + 3] = (byte) (pixels[i] >>> 24);
        }
        return allocation;
    }

    public Type getType() {
        return type;
    }

    public void copyFrom(byte[] bytes) {
        System.arraycopy(bytes, 0, data, 0, Math.min(bytes.length, data.length));
    }

    /**
     * Copies a w by h block of cells, rows packed in the source, to (xoff, yoff)
     */
    public void copy2DRangeFrom(int xoff, int yoff, int w, int h, byte[] bytes) {
        int cell = type.getElement().getBytesSize();
        for (int row = 0; row < h; row++) {
            System.arraycopy(bytes, row * w * cell, data, ((yoff + row) * type.getX() + xoff) * cell, w * cell);
        }
    }

    public void copyTo(byte[] bytes) {
        System.arraycopy(data, 0, bytes, 0, Math.min(bytes.length, data.length));
    }

    /**
     * Writes the RGBA cells to the bitmap's pixels
     */
    public void copyTo(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        for (int i = 0; i < pixels.length && i * 4 + 3 < data.length; i++) {
            pixels[i] = (data[i * 4 + 3] & 0xFF) << 24 | (data[i * 4] & 0xFF) << 16 | (data[i * 4 + 1] & 0xFF) << 8 | (data[i * 4 + 2] & 0xFF);
        }
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public void destroy() {
    }
}
