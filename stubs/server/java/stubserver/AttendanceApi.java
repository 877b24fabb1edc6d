// Stub server, attendance area.
package stubserver;

import java.util.Map;

final class AttendanceApi {
    static void register(Map<String, Handler> m) {
        // check-in/out, summaries and approvals
    }
}
