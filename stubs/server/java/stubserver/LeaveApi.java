// Stub server, leave area.
package stubserver;

import java.util.Map;

final class LeaveApi {
    static void register(Map<String, Handler> m) {
        // leave requests, holidays and their approval
    }
}
