// Stand-in for the RenderScript support library (never published to a registry): scripts run in plain Java.
package android.support.v8.renderscript;

import android.content.Context;

/**
 * RenderScript context. The stand-in keeps no native state: allocations hold their cells in Java
 * arrays and scripts compute on them directly.
 */
public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
