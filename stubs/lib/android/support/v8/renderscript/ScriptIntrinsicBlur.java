// Stand-in for the RenderScript support library (never published to a registry): scripts run in plain Java.
package android.support.v8.renderscript;

/**
 * Gaussian blur of an RGBA image with a radius of up to 25 pixels, edges clamped
 */
public class ScriptIntrinsicBlur {

    private Allocation input;
    private float radius = 5f;

    private ScriptIntrinsicBlur() {
    }

    /**
     * The element is ignored and every blur treats cells as four-byte RGBA, unlike the library,
     * which rejects elements other than U8 and U8_4.
     */
    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            // The library throws RSIllegalArgumentException here; this stub throws plain
            // IllegalArgumentException.
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25)");
        }
        this.radius = radius;
    }

    public void forEach(Allocation output) {
        int width = input.getType().getX(), height = input.getType().getY();
        int r = (int) Math.ceil(radius);
        float sigma = radius / 3f;
        float[] weights = new float[2 * r + 1];
        float total = 0;
        for (int i = -r; i <= r; i++) {
            weights[i + r] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            total += weights[i + r];
        }
        byte[] pixels = new byte[width * height * 4];
        input.copyTo(pixels);
        pixels = pass(pass(pixels, width, height, weights, total, 1, 0), width, height, weights, total, 0, 1);
        output.copyFrom(pixels);
    }

    private static byte[] pass(byte[] in, int width, int height, float[] weights, float total, int dx, int dy) {
        int r = weights.length / 2;
        byte[] out = new byte[in.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                for (int channel = 0; channel < 4; channel++) {
                    float sum = 0;
                    for (int i = -r; i <= r; i++) {
                        int sx = Math.max(0, Math.min(width - 1, x + i * dx));
                        int sy = Math.max(0, Math.min(height - 1, y + i * dy));
                        sum += weights[i + r] * (in[(sy * width + sx) * 4 + channel] & 0xFF);
                    }
                    out[(y * width + x) * 4 + channel] = (byte) Math.round(sum / total);
                }
            }
        }
        return out;
    }
}
