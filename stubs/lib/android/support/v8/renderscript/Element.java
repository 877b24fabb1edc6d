// Stand-in for the RenderScript support library (never published to a registry): scripts run in plain Java.
package android.support.v8.renderscript;

/**
 * Type of one allocation cell: an unsigned byte, or four of them (RGBA)
 */
public class Element {

    private final int bytesSize;

    private Element(int bytesSize) {
        this.bytesSize = bytesSize;
    }

    public static Element U8(RenderScript rs) {
        return new Element(1);
    }

    public static Element U8_4(RenderScript rs) {
        return new Element(4);
    }

    public int getBytesSize() {
        return bytesSize;
    }
}
