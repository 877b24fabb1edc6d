// Stub server, profile area.
package stubserver;

import java.util.Map;

final class ProfileApi {
    static void register(Map<String, Handler> m) {
        // view and update the user's own details
    }
}
