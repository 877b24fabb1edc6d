// Stub server, home screens area.
package stubserver;

import java.util.Map;

final class HomeApi {
    static void register(Map<String, Handler> m) {
        // banners, dashboard counts, welcome board
    }
}
