// Stub server, team area: the hierarchy lists with their counts, adding distributors and FOS (pending until
// activated), office timings (which activate a distributor), renames and today's attendance by team.
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TeamApi {
    private static final String[] OFFICE = {"OfficeOpenTime", "OfficeCloseTime", "OfficeWeeklyOff", "LateTime", "MaxDistance",
            "Latitude", "Longitude"};

    static void register(Map<String, Handler> m) {
        for (String s : new String[] {"TMWiseDistributorList", "RMWiseTMWiseDistributorListWithFOSCount",
                "ZMWiseRMWiseTMWiseDistributorListWithFOSCount"}) m.put(s, TeamApi::distributors);
        for (String s : new String[] {"DistributorWiseFosList", "TMWiseFOSList", "RMWiseTMWiseFOSList"}) m.put(s, TeamApi::fosList);
        m.put("TMWiseDistributorWiseFOSList", TeamApi::distributorFos);
        m.put("RMWiseTMList", c -> managers(c, "RMNo", "D", "TM"));
        m.put("ZMWiseRMWiseTMList", c -> managers(c, "RMNo", "D", "TM"));
        m.put("ZMWiseRMList", c -> managers(c, "", "E", "RM"));
        m.put("InsertDistributorByTM", TeamApi::insertDistributor);
        m.put("UpdateWorkingTimeByTM", TeamApi::workingTime);
        m.put("UpdateWorkingTimeByRM", TeamApi::workingTime);
        m.put("InsertDSTByTM", TeamApi::insertFos);
        m.put("UpdateDSTByTM", TeamApi::updateFos);
        m.put("UpdateDSTNameByTM", TeamApi::rename);
        m.put("TMWiseViewAttendance", TeamApi::distributorAttendance);
        m.put("RMWiseTMWiseDistributorWiseViewAttendance", TeamApi::distributorAttendance);
        m.put("RMWiseTMWiseViewAttendance", TeamApi::tmAttendance);
        m.put("FosTodayAttendanceList", TeamApi::fosToday);
    }

    /** The caller (number "") or a user of this utype (any when null) below the caller; else null and a refusal. */
    private static Map<String, String> member(Call c, String no, String utype) {
        Map<String, String> u = no.isEmpty() ? c.user : c.data.user(no);
        if (u == null || (utype != null && !utype.equals(u.get("utype"))) || u != c.user && !c.data.inTeam(c.user, no)) {
            c.fail("Mobile number " + no + " is not in your team");
            return null;
        }
        return u;
    }

    private static List<Map<String, String>> below(Data d, Map<String, String> root, String utype) {
        List<Map<String, String>> r = new ArrayList<>();
        for (Map<String, String> u : d.team(root.get("MobileNo"))) if (utype.equals(u.get("utype"))) r.add(u);
        return r;
    }

    /** The active ones ("1"): only they are expected at work. */
    private static List<Map<String, String>> active(List<Map<String, String>> users) {
        List<Map<String, String>> r = new ArrayList<>();
        for (Map<String, String> u : users) if ("1".equals(u.get("UserApprovedStatus"))) r.add(u);
        return r;
    }

    private static String nz(String v) {
        return v == null ? "" : v;
    }

    private static Map<String, String> distributorRow(Data d, Map<String, String> u) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("DistributorName", u.get("RetailerName"));
        r.put("DistributorNo", u.get("MobileNo"));
        r.put("imagepath", nz(u.get("imagepath")));
        for (String k : OFFICE) r.put(k, nz(u.get(k)));
        r.put("Address", nz(u.get("Address")));
        r.put("WorkingHours", AttendanceRules.hours(u.get("OfficeOpenTime"), u.get("OfficeCloseTime")));
        r.put("FosCount", String.valueOf(below(d, u, "B").size()));
        r.put("UserApprovedStatus", u.get("UserApprovedStatus"));
        return r;
    }

    /** A FOS with today's check-in and check-out points and its office. */
    private static Map<String, String> fosRow(Data d, Map<String, String> u) {
        Map<String, String> r = new LinkedHashMap<>();
        Map<String, String> a = AttendanceApi.today(d, u.get("MobileNo")), o = AttendanceRules.office(d, u.get("MobileNo"));
        r.put("Name", u.get("RetailerName"));
        r.put("RetailerName", u.get("RetailerName"));
        r.put("MobileNo", u.get("MobileNo"));
        r.put("imagepath", nz(u.get("imagepath")));
        r.put("UserApprovedStatus", u.get("UserApprovedStatus"));
        for (String k : new String[] {"Latitude", "Longitude", "LatitudeOut", "LongitudeOut", "Attendance_Time", "AttendanceOut_Time"}) {
            r.put(k, a == null ? "" : nz(a.get(k)));
        }
        r.put("DistributorLatitude", o == null ? "" : nz(o.get("Latitude")));
        r.put("DistributorLongitude", o == null ? "" : nz(o.get("Longitude")));
        return r;
    }

    static void distributors(Call c) {
        if (!c.requireSession()) return;
        Map<String, String> root = member(c, c.get("TMMobileNo"), null);
        if (root == null) return;
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> u : below(c.data, root, "C")) rows.add(distributorRow(c.data, u));
        c.list(rows, "No distributor found");
    }

    static void fosList(Call c) {
        if (!c.requireSession()) return;
        Map<String, String> root = member(c, c.get("TMNo"), null);
        if (root == null) return;
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> u : below(c.data, root, "B")) rows.add(fosRow(c.data, u));
        c.list(rows, "No FOS found");
    }

    static void distributorFos(Call c) {
        if (!c.requireSession()) return;
        Map<String, String> dist = member(c, c.get("DistributorNo"), "C");
        if (dist == null) return;
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> u : below(c.data, dist, "B")) rows.add(fosRow(c.data, u));
        c.list(rows, "No FOS added yet");
    }

    /** TMs (or RMs) below the caller or below the manager named in field, with their distributor and FOS counts. */
    static void managers(Call c, String field, String utype, String title) {
        if (!c.requireSession()) return;
        Map<String, String> root = member(c, c.get(field), null);
        if (root == null) return;
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> u : below(c.data, root, utype)) {
            Map<String, String> r = new LinkedHashMap<>();
            r.put(title + "Name", u.get("RetailerName"));
            r.put(title + "No", u.get("MobileNo"));
            r.put("DistributorCount", String.valueOf(below(c.data, u, "C").size()));
            r.put("FosCount", String.valueOf(below(c.data, u, "B").size()));
            rows.add(r);
        }
        c.list(rows, "No " + title + " found");
    }

    private static Map<String, String> newUser(Call c, String mobile, String name, String parent, String utype) {
        Map<String, String> u = new LinkedHashMap<>();
        u.put("MobileNo", mobile);
        u.put("ParentNo", parent);
        u.put("utype", utype);
        u.put("RetailerName", name);
        u.put("circlename", c.user.get("circlename"));
        u.put("imagepath", "");
        u.put("isprofileupdate", "N");
        u.put("UserApprovedStatus", "0");
        return c.data.insert("users", u);
    }

    /** A refusal unless the name is given and the mobile is a new 10-digit number. */
    private static boolean fresh(Call c, String mobile, String name) {
        if (name.trim().isEmpty() || !mobile.matches("\\d{10}")) c.fail("Enter a name and a 10 digit mobile number");
        else if (c.data.user(mobile) != null) c.fail("Mobile number " + mobile + " is already registered");
        else return true;
        return false;
    }

    static void insertDistributor(Call c) {
        if (!c.requireSession()) return;
        String mobile = c.get("DistributorMobileNo"), name = c.get("RetailerName");
        if (!"D".equals(c.user.get("utype"))) c.fail("Only a TM can add a distributor");
        else if (fresh(c, mobile, name)) {
            newUser(c, mobile, name, c.user.get("MobileNo"), "C");
            c.ok("Distributor " + name + " added. Set the office timing and location to activate.");
        }
    }

    /** Sets a distributor's office hours, weekly off, late allowance, distance and place; activates it. */
    static void workingTime(Call c) {
        if (!c.requireSession()) return;
        Map<String, String> dist = member(c, c.get("DistributorMobileNo"), "C");
        if (dist == null) return;
        String open = c.get("OfficeOpenTime"), close = c.get("OfficeCloseTime");
        double lat, lng;
        try {
            lat = Double.parseDouble(c.get("Latitude"));
            lng = Double.parseDouble(c.get("Longitude"));
        } catch (NumberFormatException e) {
            lat = lng = 0;
        }
        if (!AttendanceRules.openBeforeClose(open, close)) {
            c.fail("Open time must be before close time");
        } else if (!c.get("LateTime").matches("\\d*") || !c.get("MaxDistance").matches("\\d*")) {
            c.fail("Late time and maximum distance must be whole numbers");
        } else if (lat == 0 && lng == 0) {
            c.fail("Location not found");
        } else {
            for (String k : OFFICE) if (!c.get(k).isEmpty()) dist.put(k, c.get(k));
            boolean activated = !"1".equals(dist.put("UserApprovedStatus", "1"));
            c.ok("Office timing and location saved" + (activated ? "; " + dist.get("RetailerName") + " is now active" : ""));
        }
    }

    static void insertFos(Call c) {
        if (!c.requireSession()) return;
        Map<String, String> dist = member(c, c.get("DistributorMobileNo"), "C");
        if (dist == null) return;
        String mobile = c.get("DSTMobileNo"), name = c.get("Name", "RetailerName");
        if (nz(dist.get("OfficeOpenTime")).isEmpty()) c.fail("Set the distributor's office timing and location first");
        else if (fresh(c, mobile, name)) {
            newUser(c, mobile, name, dist.get("MobileNo"), "B");
            c.ok("FOS " + name + " added. Activate the FOS from the list.");
        }
    }

    static void updateFos(Call c) {
        if (!c.requireSession()) return;
        Map<String, String> fos = member(c, c.get("DSTMobileNo"), "B");
        Map<String, String> dist = fos == null ? null : member(c, c.get("DistributorMobileNo"), "C");
        if (dist == null) return;
        fos.put("ParentNo", dist.get("MobileNo"));
        if (!c.get("Name", "RetailerName").isEmpty()) fos.put("RetailerName", c.get("Name", "RetailerName"));
        c.ok("FOS details updated");
    }

    static void rename(Call c) {
        if (!c.requireSession()) return;
        Map<String, String> fos = member(c, c.get("EmployeeId"), "B");
        if (fos == null) return;
        if (c.get("RetailerName").trim().isEmpty()) {
            c.fail("Enter the new name");
            return;
        }
        fos.put("RetailerName", c.get("RetailerName").trim());
        c.ok("Name changed to " + fos.get("RetailerName"));
    }

    /** Of these FOS, how many checked in today: {present, absent}. */
    private static int[] present(Data d, List<Map<String, String>> fos) {
        int p = 0;
        for (Map<String, String> u : fos) if (AttendanceApi.today(d, u.get("MobileNo")) != null) p++;
        return new int[] {p, fos.size() - p};
    }

    static void distributorAttendance(Call c) {
        if (!c.requireSession()) return;
        Map<String, String> root = member(c, c.get("TMNo"), null);
        if (root == null) return;
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> u : below(c.data, root, "C")) {
            Map<String, String> r = distributorRow(c.data, u);
            List<Map<String, String>> fos = active(below(c.data, u, "B"));
            int[] pa = present(c.data, fos);
            r.put("FosCount", String.valueOf(fos.size()));
            r.put("TotalPresent", String.valueOf(pa[0]));
            r.put("TotalAbsent", String.valueOf(pa[1]));
            rows.add(r);
        }
        c.list(rows, "No distributor found");
    }

    static void tmAttendance(Call c) {
        if (!c.requireSession()) return;
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> u : below(c.data, c.user, "D")) {
            List<Map<String, String>> fos = active(below(c.data, u, "B"));
            int[] pa = present(c.data, fos);
            Map<String, String> r = new LinkedHashMap<>();
            r.put("TMName", u.get("RetailerName"));
            r.put("TMNo", u.get("MobileNo"));
            r.put("FosCount", String.valueOf(fos.size()));
            r.put("TotalPresent", String.valueOf(pa[0]));
            r.put("TotalAbsent", String.valueOf(pa[1]));
            rows.add(r);
        }
        c.list(rows, "No TM found");
    }

    /** The caller's FOS with today's check-in and check-out, distances from the office and hours worked. */
    static void fosToday(Call c) {
        if (!c.requireSession()) return;
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> u : active(below(c.data, c.user, "B"))) {
            Map<String, String> r = fosRow(c.data, u), o = AttendanceRules.office(c.data, u.get("MobileNo"));
            boolean out = !r.get("LatitudeOut").isEmpty();
            r.put("Distance", AttendanceRules.distance(o, r.get("Latitude"), r.get("Longitude")));
            r.put("DistanceCheckOut", AttendanceRules.distance(o, r.get("LatitudeOut"), r.get("LongitudeOut")));
            r.put("UserWorkingHour", out ? AttendanceRules.hours(r.get("Attendance_Time"), r.get("AttendanceOut_Time")) : "0");
            r.put("Status", !r.get("Attendance_Time").isEmpty() ? "Present"
                    : AttendanceRules.weeklyOff(o, LocalDate.now()) ? "Weekly Off" : "Absent");
            rows.add(r);
        }
        c.list(rows, "No FOS found");
    }
}
