/*
 * Moves image cells in plain Java. The caller sets inImage, inWidth and inHeight, then calls a
 * forEach_ method; that method's ain argument is never read. Each kernel passes its orientation
 * and cell sizes to run. run walks the output allocation's X by Y grid, maps each position to a
 * stored cell with sourceIndex, and copies or expands that cell. ScriptC_grayscale calls the same
 * sourceIndex, so both classes map pixels alike.
 */
package com.dalvinex.shared;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Kernels of rotate.rs: each output cell (x, y) takes the cell of inImage (inWidth by inHeight)
 * that the EXIF orientation puts there, so the output is the upright image. The plain kernels move
 * RGBA cells, the grayscale_ ones bytes, and the grayscale2argb_ ones turn grey bytes into opaque
 * RGBA cells.
 */
public class ScriptC_rotate extends ScriptC {

    /**
     * Package-private so ScriptC_grayscale can pass the same orientations; IDENTITY falls to the
     * default case of sourceIndex.
     */
    enum Orientation {
        IDENTITY, FLIP_HORIZONTAL, FLIP_VERTICAL, ROTATE_90, ROTATE_180, ROTATE_270, TRANSPOSE, TRANSVERSE
    }

    private Allocation inImage;
    private int inWidth;
    private int inHeight;

    public ScriptC_rotate(RenderScript rs) {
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

    /**
     * Index in the stored image of the upright image's pixel (x, y)
     */
    static int sourceIndex(Orientation orientation, int x, int y, int inWidth, int inHeight) {
        // Examples below use inWidth 4 and inHeight 3. For ROTATE_90, ROTATE_270, TRANSPOSE and
        // TRANSVERSE the output is inHeight wide and inWidth tall, so x runs up to inHeight - 1.
        switch (orientation) {
            // Output (0, 0) reads 0 * 4 + 4 - 1 - 0 = 3, the top right cell.
            case FLIP_HORIZONTAL: return y * inWidth + inWidth - 1 - x;
            case FLIP_VERTICAL: return (inHeight - 1 - y) * inWidth + x;
            // Output (0, 0) reads (3 - 1 - 0) * 4 + 0 = 8, the bottom left cell; output x picks
            // the stored row counted from the bottom.
            case ROTATE_90: return (inHeight - 1 - x) * inWidth + y;
            case ROTATE_180: return (inHeight - 1 - y) * inWidth + inWidth - 1 - x;
            // Output (0, 0) reads 0 * 4 + 4 - 1 - 0 = 3, the top right cell.
            case ROTATE_270: return x * inWidth + inWidth - 1 - y;
            // Swaps the axes: output (x, y) reads stored row x, column y.
            case TRANSPOSE: return x * inWidth + y;
            // Output (0, 0) reads 2 * 4 + 3 = 11, the bottom right cell.
            case TRANSVERSE: return (inHeight - 1 - x) * inWidth + inWidth - 1 - y;
            default: return y * inWidth + x;
        }
    }

    /**
     * @param inCell Bytes per input cell
     * @param outCell Bytes per output cell: the same, or 4 for grey to RGBA
     */
    private void run(Orientation orientation, Allocation out, int inCell, int outCell) {
        // Sized as inWidth times inHeight times inCell, so inImage must hold cells of inCell bytes
        // and the setters must run first.
        byte[] in = new byte[inWidth * inHeight * inCell];
        inImage.copyTo(in);
        // The output size comes from out, not from the stored size. It must match the orientation,
        // with width and height swapped for the four axis-swapping ones, or sourceIndex can point
        // outside in.
        int width = out.getType().getX(), height = out.getType().getY();
        byte[] result = new byte[width * height * outCell];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int source = sourceIndex(orientation, x, y, inWidth, inHeight) * inCell;
                int target = (y * width + x) * outCell;
                // Equal sizes copy the whole cell; the only other pair the kernels pass is 1 to 4.
                if (inCell == outCell) {
                    System.arraycopy(in, source, result, target, inCell);
                } else {
                    // Grey goes into R, G and B, with alpha opaque.
                    result[target] = result[target + 1] = result[target + 2] = in[source];
                    result[target + 3] = (byte) 0xFF;
                }
            }
        }
        out.copyFrom(result);
    }

    /**
     * RGBA to RGBA, four bytes per cell.
     */
    public void forEach_identity(Allocation ain, Allocation aout) { run(Orientation.IDENTITY, aout, 4, 4); }
    public void forEach_flip_horizontal(Allocation ain, Allocation aout) { run(Orientation.FLIP_HORIZONTAL, aout, 4, 4); }
    public void forEach_flip_vertical(Allocation ain, Allocation aout) { run(Orientation.FLIP_VERTICAL, aout, 4, 4); }
    public void forEach_rotate_90(Allocation ain, Allocation aout) { run(Orientation.ROTATE_90, aout, 4, 4); }
    public void forEach_rotate_180(Allocation ain, Allocation aout) { run(Orientation.ROTATE_180, aout, 4, 4); }
    public void forEach_rotate_270(Allocation ain, Allocation aout) { run(Orientation.ROTATE_270, aout, 4, 4); }
    public void forEach_transpose(Allocation ain, Allocation aout) { run(Orientation.TRANSPOSE, aout, 4, 4); }
    public void forEach_transverse(Allocation ain, Allocation aout) { run(Orientation.TRANSVERSE, aout, 4, 4); }

    /**
     * One grey byte per cell in and out.
     */
    public void forEach_grayscale_identity(Allocation ain, Allocation aout) { run(Orientation.IDENTITY, aout, 1, 1); }
    public void forEach_grayscale_flip_horizontal(Allocation ain, Allocation aout) { run(Orientation.FLIP_HORIZONTAL, aout, 1, 1); }
    public void forEach_grayscale_flip_vertical(Allocation ain, Allocation aout) { run(Orientation.FLIP_VERTICAL, aout, 1, 1); }
    public void forEach_grayscale_rotate_90(Allocation ain, Allocation aout) { run(Orientation.ROTATE_90, aout, 1, 1); }
    public void forEach_grayscale_rotate_180(Allocation ain, Allocation aout) { run(Orientation.ROTATE_180, aout, 1, 1); }
    public void forEach_grayscale_rotate_270(Allocation ain, Allocation aout) { run(Orientation.ROTATE_270, aout, 1, 1); }
    public void forEach_grayscale_transpose(Allocation ain, Allocation aout) { run(Orientation.TRANSPOSE, aout, 1, 1); }
    public void forEach_grayscale_transverse(Allocation ain, Allocation aout) { run(Orientation.TRANSVERSE, aout, 1, 1); }

    /**
     * One grey byte in, an opaque RGBA cell out.
     */
    public void forEach_grayscale2argb_identity(Allocation ain, Allocation aout) { run(Orientation.IDENTITY, aout, 1, 4); }
    public void forEach_grayscale2argb_flip_horizontal(Allocation ain, Allocation aout) { run(Orientation.FLIP_HORIZONTAL, aout, 1, 4); }
    public void forEach_grayscale2argb_flip_vertical(Allocation ain, Allocation aout) { run(Orientation.FLIP_VERTICAL, aout, 1, 4); }
    public void forEach_grayscale2argb_rotate_90(Allocation ain, Allocation aout) { run(Orientation.ROTATE_90, aout, 1, 4); }
    public void forEach_grayscale2argb_rotate_180(Allocation ain, Allocation aout) { run(Orientation.ROTATE_180, aout, 1, 4); }
    public void forEach_grayscale2argb_rotate_270(Allocation ain, Allocation aout) { run(Orientation.ROTATE_270, aout, 1, 4); }
    public void forEach_grayscale2argb_transpose(Allocation ain, Allocation aout) { run(Orientation.TRANSPOSE, aout, 1, 4); }
    public void forEach_grayscale2argb_transverse(Allocation ain, Allocation aout) { run(Orientation.TRANSVERSE, aout, 1, 4); }
}
