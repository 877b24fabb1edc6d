// Stub server, field work area.
package stubserver;

import java.util.Map;

final class FieldApi {
    static void register(Map<String, Handler> m) {
        // speed tests, visibility, vartalaap, retailer enrollment, passes
    }
}
