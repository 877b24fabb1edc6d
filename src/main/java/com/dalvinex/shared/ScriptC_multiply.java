/*
 * Tints in plain Java. It copies ain's RGBA bytes and replaces each pixel's R, G and B by its
 * luminance, scaled to 0..1, times r, g and b. Alpha at i + 3 is left as it was, and the result
 * goes to aout. The colour defaults to 255, 255, 255, which gives plain grey.
 */
package com.dalvinex.shared;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Kernel of multiply.rs: tints an RGBA image, each pixel's luminance times the colour (r, g, b),
 * alpha kept
 */
public class ScriptC_multiply extends ScriptC {

    private short r = 255;
    private short g = 255;
    private short b = 255;

    public ScriptC_multiply(RenderScript rs) {
        super(rs);
    }

    public void set_r(short r) {
        this.r = r;
    }

    public void set_g(short g) {
        this.g = g;
    }

    public void set_b(short b) {
        this.b = b;
    }

    public void forEach_multiply_grayscale(Allocation ain, Allocation aout) {
        byte[] pixels = new byte[ain.getType().getCount() * 4];
        ain.copyTo(pixels);
        for (int i = 0; i < pixels.length; i += 4) {
            // E.g. a white pixel with r 255, g 128, b 0 gives grey 1 and so 255, 128, 0.
            float grey = (0.299f * (pixels[i] & 0xFF) + 0.587f * (pixels[i + 1] & 0xFF) + 0.114f * (pixels[i + 2] & 0xFF)) / 255f;
            pixels[i] = (byte) Math.round(grey * r);
            pixels[i + 1] = (byte) Math.round(grey * g);
            pixels[i + 2] = (byte) Math.round(grey * b);
        }
        aout.copyFrom(pixels);
    }
}
