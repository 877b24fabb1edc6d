// Stub server, home screens area: banners, the dashboards' FOS counts and lists, activating or removing a team member.
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HomeApi {
    /** Answer field of each count to the tile (list ActionType) it counts. */
    private static final String[][] COUNTS = {{"FosCount", "AllFos"}, {"TotalPresent", "Present"},
            {"TotalAbsent", "NotMarked"}, {"Late", "LateCheckIn"}, {"FarFromLocationLate", "FarFromLocation"}};
    private static final String[][] COUNTS_NEW = {{"AllFosCount", "AllFos"}, {"ActiveApprovedByTmCount", "ActiveUser"},
            {"PendingApprovedByTmCount", "ApprovalPending"}, {"DeActiveApprovedByTmCount", "DeActiveUser"},
            {"LoginRegisteredCount", "LoginRegistered"}, {"LoginNotRegisteredCount", "LoginNotRegistered"},
            {"TotalPresent", "Present"}, {"TotalNotMarked", "NotMarked"},
            {"TotalPresentNotOnLocationAndNotOnTime", "FarFromLocationAndLateCheckIn"},
            {"TotalPresentOnLocationAndOnTime", "OnLocationAndOnTimeCheckIn"}, {"Late", "LateCheckIn"},
            {"FarFromLocation", "FarFromLocation"}, {"Leave", "OnLeave"}, {"WeeklyOff", "OnWeeklyOff"}};

    static void register(Map<String, Handler> m) {
        m.put("BannerMaster", HomeApi::banners);
        for (String role : new String[] {"Distributor", "TM", "RM", "ZM"}) {
            m.put(role + "DashBoardFosAttendanceCount", c -> counts(c, COUNTS));
            m.put(role + "DashBoardFosAttendanceCountNew1", c -> counts(c, COUNTS_NEW));
            m.put(role + "WiseFosTodayAttendanceList", c -> counts(c, null));
        }
        // the team tab of the attendance dashboard: the caller's own level, counted as the drill-down counts it
        m.put("DistrbutorAttendanceSummary", AttendanceApi::fosList);
        m.put("TMDistrbutorAttendanceSummary", c -> AttendanceApi.teamSummary(c, "TMNo", "C", "DistributorName", "DistributorNo"));
        m.put("RMAttendanceSummary", c -> AttendanceApi.teamSummary(c, "RMNo", "D", "TMName", "TMNo"));
        m.put("ZMAttendanceSummary", c -> AttendanceApi.teamSummary(c, "ZMNo", "E", "RMName", "RMNo"));
        m.put("ApproveDistributorAndDSTByTM", HomeApi::approve);
        m.put("ApproveDistributorAndDSTByRM", HomeApi::approve);
    }

    static void banners(Call c) {
        if (!c.requireSession()) return;
        c.list(c.data.table("banners"), "No banner available");
    }

    /** ActionType "ALL": one row of counts (fields per names); another ActionType: the FOS of that tile. */
    static void counts(Call c, String[][] names) {
        if (!c.requireSession()) return;
        List<Map<String, String>> fos = new ArrayList<>();
        for (Map<String, String> u : c.data.team(c.user.get("MobileNo"))) if ("B".equals(u.get("utype"))) fos.add(u);
        String action = c.get("ActionType");
        if (names != null && action.equalsIgnoreCase("ALL")) {
            Map<String, String> n = new LinkedHashMap<>();
            for (String[] k : names) {
                int count = 0;
                for (Map<String, String> u : fos) if (is(c.data, u, k[1])) count++;
                n.put(k[0], String.valueOf(count));
            }
            if (names == COUNTS) n.put("ImageApprovalPendingRequest", String.valueOf(pendingImages(c.data, fos)));
            c.list(Collections.singletonList(n));
            return;
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> u : fos) if (action.isEmpty() || is(c.data, u, action)) rows.add(row(c.data, u));
        c.list(rows);
    }

    /** Whether this FOS belongs to the tile of this ActionType (today's check-in judged by AttendanceRules). */
    static boolean is(Data d, Map<String, String> u, String action) {
        Map<String, String> in = AttendanceApi.today(d, u.get("MobileNo"));
        String status = u.get("UserApprovedStatus");
        boolean active = "1".equals(status), late = in != null && AttendanceRules.late(d, in),
                far = in != null && AttendanceRules.far(d, in);
        switch (action) {
            case "AllFos": return true;
            case "ActiveUser": return active;
            case "ApprovalPending": return !active && !"2".equals(status);
            case "DeActiveUser": return "2".equals(status);
            case "LoginRegistered": return registered(u);
            case "LoginNotRegistered": return !registered(u);
            case "Present": return in != null;
            case "NotMarked": return active && in == null;
            case "LateCheckIn": return late;
            case "FarFromLocation": return far;
            case "FarFromLocationAndLateCheckIn": return late && far;
            case "OnLocationAndOnTimeCheckIn": return in != null && !late && !far;
            case "OnLeave": return active && onLeave(d, u.get("MobileNo"));
            case "OnWeeklyOff": return active && AttendanceRules.weeklyOff(AttendanceRules.office(d, u.get("MobileNo")), LocalDate.now());
            default: return false;
        }
    }

    /** One FOS as the lists read it, with today's check-in. */
    static Map<String, String> row(Data d, Map<String, String> u) {
        Map<String, String> in = AttendanceApi.today(d, u.get("MobileNo"));
        Map<String, String> o = AttendanceRules.office(d, u.get("MobileNo"));
        Map<String, String> r = new LinkedHashMap<>();
        for (String k : new String[] {"RetailerName", "imagepath", "MobileNo", "UserApprovedStatus"}) r.put(k, u.get(k));
        r.put("Status", in != null ? "Present" : "1".equals(u.get("UserApprovedStatus")) ? "Absent" : "");
        r.put("Attendance_Time", in == null ? "" : in.get("Attendance_Time"));
        r.put("AttendanceOut_Time", in == null || in.get("AttendanceOut_Time") == null ? "" : in.get("AttendanceOut_Time"));
        r.put("Distance", in == null ? "" : AttendanceRules.distance(o, in.get("Latitude"), in.get("Longitude")));
        return r;
    }

    /** "Approve" activates (UserApprovedStatus "1"), "Decline" removes ("2") a FOS or distributor of the caller's team. */
    static void approve(Call c) {
        if (!c.requireSession()) return;
        String action = c.get("ActionType");
        Map<String, String> u = c.data.user(c.get("EmployeeId"));
        if (!c.data.inTeam(c.user, c.get("EmployeeId"))) {
            c.fail("This user is not in your team");
        } else if (!action.equals("Approve") && !action.equals("Decline")) {
            c.fail("Unknown action " + action);
        } else {
            u.put("UserApprovedStatus", action.equals("Approve") ? "1" : "2");
            c.ok(("B".equals(u.get("utype")) ? "FOS " : "Distributor ") + u.get("RetailerName")
                    + (action.equals("Approve") ? " activated" : " deactivated") + " successfully");
        }
    }

    /** Has logged in on a device, or completed the profile (which needs a login). */
    static boolean registered(Map<String, String> u) {
        return u.get("DeviceId") != null && !u.get("DeviceId").isEmpty() || "Y".equals(u.get("isprofileupdate"));
    }

    static boolean onLeave(Data d, String mobile) {
        return AttendanceApi.leave(d, mobile, LocalDate.now().toString()) != null;
    }

    static int pendingImages(Data d, List<Map<String, String>> fos) {
        int n = 0;
        for (Map<String, String> u : fos) {
            for (Map<String, String> i : d.rows("images", "MobileNo", u.get("MobileNo"))) if ("0".equals(i.get("ApprovedStatus"))) n++;
        }
        return n;
    }
}
