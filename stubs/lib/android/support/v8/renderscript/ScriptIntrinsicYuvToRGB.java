// Stand-in for the RenderScript support library (never published to a registry): scripts run in plain Java.
package android.support.v8.renderscript;

/**
 * Converts an NV21 image (luma plane, then interleaved V and U at half resolution) to RGBA
 */
public class ScriptIntrinsicYuvToRGB {

    private Allocation input;

    private ScriptIntrinsicYuvToRGB() {
    }

    public static ScriptIntrinsicYuvToRGB create(RenderScript rs, Element element) {
        return new ScriptIntrinsicYuvToRGB();
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        int width = output.getType().getX(), height = output.getType().getY();
        byte[] yuv = new byte[input.getType().getCount()];
        input.copyTo(yuv);
        byte[] rgba = new byte[width * height * 4];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = (yuv[y * width + x] & 0xFF) - 16;
                int uv = width * height + (y / 2) * width + (x & ~1);
                int v = uv + 1 < yuv.length ? (yuv[uv] & 0xFF) - 128 : 0;
                int u = uv + 1 < yuv.length ? (yuv[uv + 1] & 0xFF) - 128 : 0;
                int i = (y * width + x) * 4;
                rgba[i] = clamp((298 * c + 409 * v + 128) >> 8);
                rgba[i + 1] = clamp((298 * c - 100 * u - 208 * v + 128) >> 8);
                rgba[i + 2] = clamp((298 * c + 516 * u + 128) >> 8);
                rgba[i + 3] = (byte) 0xFF;
            }
        }
        output.copyFrom(rgba);
    }

    private static byte clamp(int value) {
        return (byte) Math.max(0, Math.min(255, value));
    }
}
