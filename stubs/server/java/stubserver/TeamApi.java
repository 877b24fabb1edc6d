// Stub server, team area.
package stubserver;

import java.util.Map;

final class TeamApi {
    static void register(Map<String, Handler> m) {
        // hierarchy lists, adding and approving distributors and FOS, office timings
    }
}
