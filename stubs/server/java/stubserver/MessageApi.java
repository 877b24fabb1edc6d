// Stub server, messages area.
package stubserver;

import java.util.Map;

final class MessageApi {
    static void register(Map<String, Handler> m) {
        // message board, alerts, concerns, FAQ, terms
    }
}
