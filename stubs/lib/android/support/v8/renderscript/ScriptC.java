// Stand-in for the RenderScript support library (never published to a registry): scripts run in plain Java.
package android.support.v8.renderscript;

/**
 * Base of the classes made from RenderScript (.rs) sources; with the stand-in those classes run
 * their kernels in Java.
 */
public class ScriptC {

    protected ScriptC(RenderScript rs) {
    }
}
