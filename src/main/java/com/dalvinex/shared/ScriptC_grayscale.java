/*
 * Computes the grayscale kernels in plain Java. The caller sets inImage, inWidth and inHeight,
 * then calls a forEach_ method; that method's ain argument is never read. run copies inImage out
 * as RGBA bytes and finds each output pixel's stored pixel through ScriptC_rotate.sourceIndex. It
 * then writes one luminance byte per pixel into aout, whose X and Y set the output size.
 */
package com.dalvinex.shared;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Kernels of grayscale.rs: the luminance (0.299 R + 0.587 G + 0.114 B) of the RGBA inImage
 * (inWidth by inHeight), upright by the EXIF orientation the kernel is named after; and "bitmap",
 * which turns the grey bytes of inImage into opaque RGBA cells.
 */
public class ScriptC_grayscale extends ScriptC {

    private Allocation inImage;
    private int inWidth;
    private int inHeight;

    public ScriptC_grayscale(RenderScript rs) {
        super(rs);
    }

    public void set_inImage(Allocation inImage) {
        this.inImage = inImage;
    }

    public void set_inWidth(int inWidth) {
        this.inWidth = inWidth;
    }

    public void set_inHeight(int inHeight) {
        this.inHeight = inHeight;
    }

    private void run(ScriptC_rotate.Orientation orientation, Allocation out) {
        // Sized from inWidth and inHeight, so the setters must run before any kernel.
        byte[] in = new byte[inWidth * inHeight * 4];
        inImage.copyTo(in);
        int width = out.getType().getX(), height = out.getType().getY();
        byte[] result = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // E.g. ROTATE_90 with inWidth 4, inHeight 3 and a 3 by 4 out: output (0, 0) reads
                // index (3 - 1 - 0) * 4 + 0 = 8, the first pixel of the bottom stored row, whose R
                // byte is at 32.
                int source = ScriptC_rotate.sourceIndex(orientation, x, y, inWidth, inHeight) * 4;
                // & 0xFF reads each byte as 0 to 255, and the weights sum to 1, so the result
                // stays in that range; e.g. pure red 255 gives round(76.245) = 76.
                result[y * width + x] = (byte) Math.round(0.299f * (in[source] & 0xFF) + 0.587f * (in[source + 1] & 0xFF) + 0.114f * (in[source + 2] & 0xFF));
            }
        }
        out.copyFrom(result);
    }

    public void forEach_grayscale(Allocation ain, Allocation aout) { run(ScriptC_rotate.Orientation.IDENTITY, aout); }
    public void forEach_flip_horizontal(Allocation ain, Allocation aout) { run(ScriptC_rotate.Orientation.FLIP_HORIZONTAL, aout); }
    public void forEach_flip_vertical(Allocation ain, Allocation aout) { run(ScriptC_rotate.Orientation.FLIP_VERTICAL, aout); }
    public void forEach_rotate_90(Allocation ain, Allocation aout) { run(ScriptC_rotate.Orientation.ROTATE_90, aout); }
    public void forEach_rotate_180(Allocation ain, Allocation aout) { run(ScriptC_rotate.Orientation.ROTATE_180, aout); }
    public void forEach_rotate_270(Allocation ain, Allocation aout) { run(ScriptC_rotate.Orientation.ROTATE_270, aout); }
    public void forEach_transpose(Allocation ain, Allocation aout) { run(ScriptC_rotate.Orientation.TRANSPOSE, aout); }
    public void forEach_transverse(Allocation ain, Allocation aout) { run(ScriptC_rotate.Orientation.TRANSVERSE, aout); }

    public void forEach_bitmap(Allocation ain, Allocation aout) {
        // count comes from aout, so inImage must hold one grey byte per output cell, count in all.
        int count = aout.getType().getCount();
        byte[] grey = new byte[count];
        inImage.copyTo(grey);
        byte[] rgba = new byte[count * 4];
        for (int i = 0; i < count; i++) {
            rgba[i * 4] = rgba[i * 4 + 1] = rgba[i * 4 + 2] = grey[i];
            rgba[i * 4 + 3] = (byte) 0xFF;
        }
        aout.copyFrom(rgba);
    }
}
