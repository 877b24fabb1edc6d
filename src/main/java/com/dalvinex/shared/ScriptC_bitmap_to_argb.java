package com.dalvinex.shared;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Kernels of bitmap_to_argb.rs: "argb" reorders a bitmap's RGBA cells to A, R, G, B bytes and
 * "bitmap" puts A, R, G, B cells back in RGBA order
 */
public class ScriptC_bitmap_to_argb extends ScriptC {

    public ScriptC_bitmap_to_argb(RenderScript rs) {
        super(rs);
    }

    public void forEach_argb(Allocation ain, Allocation aout) {
        reorder(ain, aout, new int[]{3, 0, 1, 2});
    }

    public void forEach_bitmap(Allocation ain, Allocation aout) {
        reorder(ain, aout, new int[]{1, 2, 3, 0});
    }

    /**
     * Output byte i of each cell is input byte order[i]
     */
    private static void reorder(Allocation ain, Allocation aout, int[] order) {
        byte[] in = new byte[ain.getType().getCount() * 4];
        ain.copyTo(in);
        byte[] out = new byte[in.length];
        for (int i = 0; i < in.length; i += 4) {
            for (int j = 0; j < 4; j++) {
                out[i + j] = in[i + order[j]];
            }
        }
        aout.copyFrom(out);
    }
}
