// Stub server, leave area: a distributor's holidays and office-time changes (pending until its RM acts), FOS leave
// and cancellation requests (pending until the distributor or TM acts), check-outs and FOS photos awaiting approval.
package stubserver;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

final class LeaveApi {
    private static final DateTimeFormatter SHOWN = new DateTimeFormatterBuilder().parseCaseInsensitive()
            .appendPattern("dd/MMM/yyyy").toFormatter(Locale.ENGLISH);
    /** Leave VerifyStatus by action; holidays, check-outs and photos use "0", "1", "2". */
    private static final String[] LEAVE = {"Pending", "Approve", "Decline"};

    static void register(Map<String, Handler> m) {
        m.put("InsertHoliday", c -> insertDays(c, false));
        m.put("SetOfficeTime", c -> insertDays(c, true));
        for (String s : new String[] {"GetHolidayDetailsByDistributor", "GetHolidayDetailsByFos", "GetHolidayTMWise",
                "GetHolidayZMWise"}) m.put(s, LeaveApi::holidays);
        m.put("GetHolidayRMWise", LeaveApi::holidayRequests);
        m.put("VerifyHolidayByRM", LeaveApi::verifyHoliday);
        m.put("InsertLeave", LeaveApi::insertLeave);
        for (String s : new String[] {"GetFosLeaveDetails", "GetFosLeaveDetailsByDistributor", "GetFosLeaveDetailsByTM"}) {
            m.put(s, LeaveApi::leaves);
        }
        m.put("VerifyLeaveByDistributor", LeaveApi::verifyLeave);
        m.put("VerifyLeaveByTM", LeaveApi::verifyLeave);
        m.put("GetAttendanceForApprovalByDistributor", LeaveApi::checkouts);
        m.put("GetAttendanceForApprovalByTM", LeaveApi::checkouts);
        m.put("ApproveAndDeclineCheckOutByDistributor", LeaveApi::verifyCheckout);
        m.put("ApproveAndDeclineCheckOutByTM", LeaveApi::verifyCheckout);
        m.put("GetImageForApprovalByTM", LeaveApi::images);
        m.put("VerifyImageByTM", LeaveApi::verifyImage);
    }

    /** yyyy-MM-dd, d/M/yyyy (or dd/MM/yyyy) and dd/MMM/yyyy; null when unreadable. */
    static LocalDate day(String v) {
        try {
            String[] p = v.trim().split("[-/]");
            if (p[1].matches("\\D+")) return LocalDate.parse(v.trim(), SHOWN);
            return p[0].length() == 4 ? LocalDate.of(num(p[0]), num(p[1]), num(p[2])) : LocalDate.of(num(p[2]), num(p[1]), num(p[0]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int num(String s) {
        return Integer.parseInt(s.trim());
    }

    private static String shown(String iso) {
        return LocalDate.parse(iso).format(SHOWN);
    }

    private static String name(Data d, String mobile) {
        return d.user(mobile).get("RetailerName");
    }

    /** A user of this utype below the caller; else null and the refusal. */
    private static Map<String, String> mine(Call c, String mobile, String utype) {
        Map<String, String> u = c.data.user(mobile);
        if (u != null && utype.equals(u.get("utype")) && c.data.inTeam(c.user, mobile)) return u;
        String who = utype.equals("B") ? "FOS" : "distributor";
        c.fail(mobile.isEmpty() ? "Select a " + who : "This " + who + " is not in your team");
        return null;
    }

    /** The caller (when of this utype) and everyone of this utype below it. */
    private static List<String> mobiles(Data d, Map<String, String> root, String utype) {
        List<String> r = new ArrayList<>();
        if (utype.equals(root.get("utype"))) r.add(root.get("MobileNo"));
        for (Map<String, String> u : d.team(root.get("MobileNo"))) if (utype.equals(u.get("utype"))) r.add(u.get("MobileNo"));
        return r;
    }

    /** ActionType "Approve" gives 1, "Decline" 2; else -1 and the refusal. */
    private static int action(Call c) {
        int a = c.get("ActionType").equalsIgnoreCase("Approve") ? 1 : c.get("ActionType").equalsIgnoreCase("Decline") ? 2 : -1;
        if (a < 0) c.fail("Choose Approve or Decline");
        return a;
    }

    /** False (and the refusal) unless the request is still pending. */
    private static boolean pending(Call c, String status) {
        if (status.equals("0") || status.equals(LEAVE[0])) return true;
        c.fail("This request is already " + (status.equals("1") || status.equals(LEAVE[1]) ? "approved" : "declined"));
        return false;
    }

    private static String done(int a) {
        return a == 1 ? " approved" : " declined";
    }

    /** InsertHoliday, or SetOfficeTime: one "holidays" row per date, sharing FromDate and ToDate, pending ("0"). */
    static void insertDays(Call c, boolean office) {
        if (!c.requireSession()) return;
        String what = c.get(office ? "Reason" : "HolidayType").trim(), open = c.get("OfficeOpenTime"), close = c.get("OfficeCloseTime");
        String me = c.user.get("MobileNo");
        TreeSet<LocalDate> days = new TreeSet<>();
        for (String s : c.get(office ? "OfficeDate" : "HolidayDate").split(",")) {
            if (day(s) != null) days.add(day(s));
        }
        if (!"C".equals(c.user.get("utype"))) c.fail("Only a distributor can do this");
        else if (days.isEmpty()) c.fail("Select at least one date");
        else if (what.isEmpty()) c.fail(office ? "Enter the reason" : "Enter the occasion");
        else if (office && !AttendanceRules.openBeforeClose(open, close)) c.fail("Open time must be before close time");
        else if (days.first().isBefore(LocalDate.now())) c.fail("Dates before today cannot be chosen");
        else {
            for (Map<String, String> h : c.data.rows("holidays", "DistributorNo", me)) {
                if (!h.get("VerifyStatus").equals("2") && days.contains(LocalDate.parse(h.get("HolidayDate")))) {
                    c.fail(shown(h.get("HolidayDate")) + " already has a request: " + h.get("HolidayType"));
                    return;
                }
            }
            if (office) what = "Office time " + open + " to " + close + ": " + what;
            for (LocalDate d : days) {
                Map<String, String> h = new LinkedHashMap<>();
                h.put("DistributorNo", me);
                h.put("HolidayDate", d.toString());
                h.put("HolidayType", what);
                h.put("FromDate", days.first().toString());
                h.put("ToDate", days.last().toString());
                h.put("VerifyStatus", "0");
                if (office) h.put("OfficeOpenTime", open);
                if (office) h.put("OfficeCloseTime", close);
                c.data.insert("holidays", h);
            }
            c.ok((office ? "Office time change" : "Holiday") + " for " + days.size() + " day(s) sent to your RM for approval");
        }
    }

    /** The holiday calendar (not declined, pending ones marked) of the named distributor, else of the caller's own. */
    static void holidays(Call c) {
        if (!c.requireSession()) return;
        String no = c.get("DistributorNo");
        List<String> dists;
        if (!no.isEmpty()) {
            if (mine(c, no, "C") == null) return;
            dists = Collections.singletonList(no);
        } else if ("B".equals(c.user.get("utype"))) {
            Map<String, String> o = AttendanceRules.office(c.data, c.user.get("MobileNo"));
            dists = o == null ? Collections.<String>emptyList() : Collections.singletonList(o.get("MobileNo"));
        } else {
            dists = mobiles(c.data, c.user, "C");
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> h : c.data.table("holidays")) {
            if (!dists.contains(h.get("DistributorNo")) || h.containsKey("OfficeOpenTime") || h.get("VerifyStatus").equals("2")) continue;
            Map<String, String> r = new LinkedHashMap<>();
            r.put("HolidayDate", shown(h.get("HolidayDate")));
            r.put("HolidayType", h.get("HolidayType") + (h.get("VerifyStatus").equals("0") ? " (approval pending)" : ""));
            rows.add(r);
        }
        c.list(rows);
    }

    /** GetHolidayRMWise: the requests (one row per distributor, FromDate, ToDate and status) of ActionType "All" or "DistributorWise". */
    static void holidayRequests(Call c) {
        if (!c.requireSession()) return;
        List<String> dists = mobiles(c.data, c.user, "C");
        if (c.get("ActionType").equalsIgnoreCase("DistributorWise")) {
            if (mine(c, c.get("DistributorNo"), "C") == null) return;
            dists = Collections.singletonList(c.get("DistributorNo"));
        }
        Map<String, Map<String, String>> groups = new LinkedHashMap<>();
        for (Map<String, String> h : c.data.table("holidays")) {
            if (!dists.contains(h.get("DistributorNo"))) continue;
            String key = h.get("DistributorNo") + h.get("FromDate") + h.get("ToDate") + h.get("VerifyStatus");
            Map<String, String> g = groups.get(key);
            if (g == null) {
                g = new LinkedHashMap<>();
                g.put("VerifyStatus", h.get("VerifyStatus"));
                g.put("RetailerName", name(c.data, h.get("DistributorNo")));
                g.put("DistributorNo", h.get("DistributorNo"));
                g.put("FromDate", shown(h.get("FromDate")));
                g.put("ToDate", shown(h.get("ToDate")));
                g.put("HolidayCount", "0");
                g.put("HolidayType", h.get("HolidayType"));
                groups.put(key, g);
            }
            g.put("HolidayCount", String.valueOf(num(g.get("HolidayCount")) + 1));
        }
        c.list(new ArrayList<>(groups.values()));
    }

    static void verifyHoliday(Call c) {
        if (!c.requireSession()) return;
        Map<String, String> dist = mine(c, c.get("DistributorNo"), "C");
        int a = dist == null ? -1 : action(c);
        if (a < 0) return;
        LocalDate from = day(c.get("FromDate")), to = day(c.get("ToDate"));
        List<Map<String, String>> match = new ArrayList<>(), rows = new ArrayList<>();
        for (Map<String, String> h : c.data.rows("holidays", "DistributorNo", dist.get("MobileNo"))) {
            if (!String.valueOf(from).equals(h.get("FromDate")) || !String.valueOf(to).equals(h.get("ToDate"))) continue;
            match.add(h);
            if (h.get("VerifyStatus").equals("0")) rows.add(h);
        }
        if (match.isEmpty()) c.fail("No request of " + dist.get("RetailerName") + " for these dates");
        if (rows.isEmpty() && (match.isEmpty() || !pending(c, match.get(0).get("VerifyStatus")))) return;
        for (Map<String, String> h : rows) h.put("VerifyStatus", String.valueOf(a));
        c.ok((rows.get(0).containsKey("OfficeOpenTime") ? "Office time change" : "Holiday") + " of " + dist.get("RetailerName") + done(a));
    }

    /** InsertLeave: LeaveType "Leave" (Id "") or "Cancel Leave" (Id = the leave), StartDate, EndDate, Reason. */
    static void insertLeave(Call c) {
        if (!c.requireSession()) return;
        String type = c.get("LeaveType"), reason = c.get("Reason").trim(), me = c.user.get("MobileNo");
        LocalDate from = day(c.get("StartDate")), to = day(c.get("EndDate"));
        Map<String, String> leave = c.data.row("leaves", "Id", c.get("Id"));
        boolean cancel = type.equalsIgnoreCase("Cancel Leave");
        if (!"B".equals(c.user.get("utype"))) c.fail("Only a FOS can request leave");
        else if (!cancel && !type.equalsIgnoreCase("Leave")) c.fail("Unknown request");
        else if (cancel && (leave == null || !me.equals(leave.get("MobileNo")))) c.fail("Leave not found");
        else if (cancel && !"Leave".equals(leave.get("LeaveType"))) c.fail("Only a leave can be cancelled");
        else if (cancel && LEAVE[2].equals(leave.get("VerifyStatus"))) c.fail("This leave was declined");
        else if (from == null || to == null) c.fail("Select the start and end date");
        else if (to.isBefore(from)) c.fail("The end date is before the start date");
        else if (reason.isEmpty()) c.fail("Enter the reason");
        else if (from.isBefore(LocalDate.now())) c.fail("Dates before today cannot be chosen");
        else if (cancel && (from.isBefore(LocalDate.parse(leave.get("StartDate"))) || to.isAfter(LocalDate.parse(leave.get("EnDate"))))) {
            c.fail("Pick dates within the leave, " + shown(leave.get("StartDate")) + " to " + shown(leave.get("EnDate")));
        } else {
            for (Map<String, String> l : c.data.rows("leaves", "MobileNo", me)) {
                if (l.get("LeaveType").equalsIgnoreCase(type) && !LEAVE[2].equals(l.get("VerifyStatus"))
                        && (!cancel || leave.get("Id").equals(l.get("LeaveId")))
                        && !from.isAfter(LocalDate.parse(l.get("EnDate"))) && !to.isBefore(LocalDate.parse(l.get("StartDate")))) {
                    c.fail("You have already asked for " + (cancel ? "a cancellation" : "leave") + " from " + shown(l.get("StartDate"))
                            + " to " + shown(l.get("EnDate")));
                    return;
                }
            }
            Map<String, String> l = new LinkedHashMap<>();
            l.put("MobileNo", me);
            l.put("StartDate", from.toString());
            l.put("EnDate", to.toString());
            l.put("LeaveDays", String.valueOf(ChronoUnit.DAYS.between(from, to) + 1));
            l.put("Reason", reason);
            l.put("LeaveType", cancel ? "Cancel Leave" : "Leave");
            l.put("VerifyStatus", LEAVE[0]);
            if (cancel) l.put("LeaveId", leave.get("Id"));
            c.data.insert("leaves", l);
            c.ok((cancel ? "Cancellation" : "Leave") + " request from " + shown(l.get("StartDate")) + " to " + shown(l.get("EnDate"))
                    + " sent for approval");
        }
    }

    /** The leave and cancellation requests of the caller (a FOS) or of the FOS below it. */
    static void leaves(Call c) {
        if (!c.requireSession()) return;
        List<String> fos = mobiles(c.data, c.user, "B");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> l : c.data.table("leaves")) {
            if (!fos.contains(l.get("MobileNo"))) continue;
            Map<String, String> r = new LinkedHashMap<>();
            r.put("MobileNo", l.get("MobileNo"));
            r.put("RetailerName", name(c.data, l.get("MobileNo")));
            r.put("StartDate", shown(l.get("StartDate")));
            r.put("EnDate", shown(l.get("EnDate")));
            for (String k : new String[] {"LeaveDays", "Reason", "Id", "LeaveType", "VerifyStatus"}) r.put(k, l.get(k));
            rows.add(r);
        }
        c.list(rows);
    }

    static void verifyLeave(Call c) {
        if (!c.requireSession()) return;
        Map<String, String> l = c.data.row("leaves", "Id", c.get("Id"));
        if (l == null) {
            c.fail("Request not found");
            return;
        }
        int a = mine(c, l.get("MobileNo"), "B") == null ? -1 : action(c);
        if (a < 0 || !pending(c, l.get("VerifyStatus"))) return;
        l.put("VerifyStatus", LEAVE[a]);
        c.ok(("Leave".equals(l.get("LeaveType")) ? "Leave" : "Cancellation") + " of " + name(c.data, l.get("MobileNo")) + done(a));
    }

    /** Check-outs awaiting approval ("checkouts") of the FOS below the caller; AId is that day's attendance row. */
    static void checkouts(Call c) {
        if (!c.requireSession()) return;
        List<String> fos = mobiles(c.data, c.user, "B");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> k : c.data.table("checkouts")) {
            if (!fos.contains(k.get("MobileNo"))) continue;
            Map<String, String> att = AttendanceApi.record(c.data, k.get("MobileNo"), k.get("Attendance_Date"));
            Map<String, String> r = new LinkedHashMap<>();
            r.put("ApprovedStatus", k.get("ApprovedStatus"));
            r.put("RetailerName", name(c.data, k.get("MobileNo")));
            r.put("EmpId", k.get("MobileNo"));
            r.put("Attendance_Date", shown(k.get("Attendance_Date")));
            for (String f : new String[] {"AttendanceOut_Time", "LatitudeOut", "LongitudeOut", "Id", "AttendanceType"}) r.put(f, k.get(f));
            r.put("AId", att == null ? "" : att.get("Id"));
            rows.add(r);
        }
        c.list(rows);
    }

    static void verifyCheckout(Call c) {
        if (!c.requireSession()) return;
        Map<String, String> k = c.data.row("checkouts", "Id", c.get("Id"));
        if (k == null || !k.get("MobileNo").equals(c.get("EmployeeId"))) {
            c.fail("Request not found");
            return;
        }
        int a = mine(c, k.get("MobileNo"), "B") == null ? -1 : action(c);
        if (a < 0 || !pending(c, k.get("ApprovedStatus"))) return;
        k.put("ApprovedStatus", String.valueOf(a));
        c.ok("Check-out of " + name(c.data, k.get("MobileNo")) + " on " + shown(k.get("Attendance_Date")) + done(a));
    }

    /** FOS photos ("images") of the caller's team, newest first. */
    static void images(Call c) {
        if (!c.requireSession()) return;
        List<String> fos = mobiles(c.data, c.user, "B");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> i : c.data.table("images")) {
            if (!fos.contains(i.get("MobileNo"))) continue;
            Map<String, String> r = new LinkedHashMap<>();
            r.put("ApprovedStatus", i.get("ApprovedStatus"));
            r.put("MobileNo", i.get("MobileNo"));
            r.put("ImageUploadDate", shown(i.get("ImageUploadDate")));
            r.put("imagepath", i.get("imagepath"));
            r.put("RetailerName", name(c.data, i.get("MobileNo")));
            rows.add(0, r);
        }
        c.list(rows);
    }

    /** Acts on the FOS's latest pending photo; an approved photo becomes the FOS's picture. */
    static void verifyImage(Call c) {
        if (!c.requireSession()) return;
        Map<String, String> u = mine(c, c.get("EmployeeId"), "B"), img = null;
        int a = u == null ? -1 : action(c);
        if (a < 0) return;
        for (Map<String, String> i : c.data.rows("images", "MobileNo", u.get("MobileNo"))) if (i.get("ApprovedStatus").equals("0")) img = i;
        if (img == null) {
            c.fail("No photo of " + u.get("RetailerName") + " awaits approval");
            return;
        }
        img.put("ApprovedStatus", String.valueOf(a));
        if (a == 1) u.put("imagepath", img.get("imagepath"));
        c.ok("Photo of " + u.get("RetailerName") + done(a));
    }
}
