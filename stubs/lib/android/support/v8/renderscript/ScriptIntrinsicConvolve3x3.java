// Stand-in for the RenderScript support library (never published to a registry): scripts run in plain Java.
package android.support.v8.renderscript;

/**
 * 3x3 convolution of an RGBA image, edges clamped; alpha is kept
 */
public class ScriptIntrinsicConvolve3x3 {

    private Allocation input;
    private float[] coefficients = new float[9];

    private ScriptIntrinsicConvolve3x3() {
    }

    /**
     * The rs and element arguments are ignored, so forEach reads four bytes per cell whatever was
     * given. The support library builds the script for the element passed.
     */
    public static ScriptIntrinsicConvolve3x3 create(RenderScript rs, Element element) {
        return new ScriptIntrinsicConvolve3x3();
    }

    public void setCoefficients(float[] coefficients) {
        this.coefficients = coefficients.clone();
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        int width = input.getType().getX(), height = input.getType().getY();
        byte[] in = new byte[width * height * 4];
        input.copyTo(in);
        byte[] out = new byte[in.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int o = (y * width + x) * 4;
                for (int channel = 0; channel < 3; channel++) {
                    float sum = 0;
                    for (int k = 0; k < 9; k++) {
                        int sx = Math.max(0, Math.min(width - 1, x + k % 3 - 1));
                        int sy = Math.max(0, Math.min(height - 1, y + k / 3 - 1));
                        sum += coefficients[k] * (in[(sy * width + sx) * 4 + channel] & 0xFF);
                    }
                    out[o + channel] = (byte) Math.max(0, Math.min(255, Math.round(sum)));
                }
                out[o + 3] = in[o + 3];
            }
        }
        output.copyFrom(out);
    }
}
