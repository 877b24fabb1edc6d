// Stub server, attendance area: the team drill-down, a FOS's month totals and day lists, counted from the attendance
// table with AttendanceRules. A day is present with a record; without one it is the office's weekly off, an approved
// holiday of the office or approved leave, else absent once past.
package stubserver;

import java.time.LocalDate;
import java.time.Month;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class AttendanceApi {
    private static final String NONE = "No Attendance Details Available";

    static void register(Map<String, Handler> m) {
        m.put("ZMRMAttendanceSummary", c -> teamSummary(c, "RMNo", "D", "TMName", "TMNo"));
        m.put("RMTMDistrbutorAttendanceSummary", c -> teamSummary(c, "TMNo", "C", "DistributorName", "DistributorNo"));
        m.put("ZMRMTMDistrbutorAttendanceSummary", c -> teamSummary(c, "TMNo", "C", "DistributorName", "DistributorNo"));
        m.put("TMWiseDistrbutorAttendanceSummary", AttendanceApi::fosList);
        m.put("RMTMWiseDistrbutorAttendanceSummary", AttendanceApi::fosList);
        m.put("ZMRMTMWiseDistrbutorAttendanceSummary", AttendanceApi::fosList);
        m.put("FosAttendanceSummary", AttendanceApi::summary);
        m.put("DistrbutorWiseFosAttendanceSummary", AttendanceApi::summary);
        m.put("MonthWiseAttendance", AttendanceApi::monthWise);
        m.put("FosMonthlyAttendanceCount", AttendanceApi::monthlyCount);
        m.put("GetAttendanceByDateRange", AttendanceApi::range);
    }

    /** Tiles of the TMs (or distributors) under the picked RM (or TM): active FOS and their month's presence in %. */
    static void teamSummary(Call c, String field, String utype, String nameKey, String noKey) {
        String head = target(c, field);
        if (head == null) return;
        YearMonth ym = YearMonth.from(date(c.get("MonthDate")));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> u : c.data.team(head)) {
            if (!utype.equals(u.get("utype"))) continue;
            int fos = 0, present = 0, counted = 0;
            for (Map<String, String> f : activeFos(c.data, u.get("MobileNo"))) {
                Map<String, Integer> t = totals(c.data, f.get("MobileNo"), ym);
                fos++;
                present += t.get("TotalPresent");
                counted += t.get("TotalPresent") + t.get("TotalAbsent");
            }
            Map<String, String> r = new LinkedHashMap<>();
            r.put(nameKey, u.get("RetailerName"));
            r.put(noKey, u.get("MobileNo"));
            r.put("imagepath", u.get("imagepath"));
            r.put("Percentage", String.valueOf(counted == 0 ? 0 : Math.round(present * 100f / counted)));
            r.put("ActiveEmploye", String.valueOf(fos));
            rows.add(r);
        }
        c.list(rows, NONE);
    }

    /** Tiles of a distributor's active FOS with their present days in the month. */
    static void fosList(Call c) {
        String dist = target(c, "DistrbutorNo");
        if (dist == null) return;
        YearMonth ym = YearMonth.from(date(c.get("MonthDate")));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> f : activeFos(c.data, dist)) {
            Map<String, String> r = new LinkedHashMap<>();
            r.put("RetailerName", f.get("RetailerName"));
            r.put("MobileNo", f.get("MobileNo"));
            r.put("imagepath", f.get("imagepath"));
            r.put("TotalPresent", String.valueOf(totals(c.data, f.get("MobileNo"), ym).get("TotalPresent")));
            rows.add(r);
        }
        c.list(rows, NONE);
    }

    /** One FOS's totals for the month of MonthDate (the caller's own when DSTMobileNo is empty). */
    static void summary(Call c) {
        String fos = target(c, "DSTMobileNo");
        if (fos == null) return;
        Map<String, String> r = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> e : totals(c.data, fos, YearMonth.from(date(c.get("MonthDate")))).entrySet()) {
            r.put(e.getKey(), String.valueOf(e.getValue()));
        }
        r.put("EmpId", fos);
        c.list(Collections.singletonList(r));
    }

    /** Every day of the month up to yesterday, and today once marked. */
    static void monthWise(Call c) {
        String fos = target(c, "DSTMobileNo");
        if (fos == null) return;
        YearMonth ym = month(c);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> r : days(c.data, fos, ym.atDay(1), ym.atEndOfMonth())) {
            if (!r.get("Status").isEmpty()) rows.add(r);
        }
        c.list(rows, NONE);
    }

    /** The month's late (ActionType LateCheckIn) or far (FarFromLocation) check-ins. */
    static void monthlyCount(Call c) {
        String fos = target(c, "DSTMobileNo");
        if (fos == null) return;
        boolean late = c.get("ActionType").equalsIgnoreCase("LateCheckIn");
        YearMonth ym = month(c);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> r : days(c.data, fos, ym.atDay(1), ym.atEndOfMonth())) {
            Map<String, String> rec = record(c.data, fos, r.get("Attendance_Date"));
            if (rec != null && (late ? AttendanceRules.late(c.data, rec) : AttendanceRules.far(c.data, rec))) rows.add(r);
        }
        c.list(rows, NONE);
    }

    /** Every day from AttendanceFrom to AttendanceTo (y-M-d), at most up to today. */
    static void range(Call c) {
        String fos = target(c, "EmployeeId");
        if (fos == null) return;
        c.list(days(c.data, fos, date(c.get("AttendanceFrom")), date(c.get("AttendanceTo"))), NONE);
    }

    /** Present, absent, weekly-off, late and far counts of one month, as the summary screen names them. */
    static Map<String, Integer> totals(Data d, String mobile, YearMonth ym) {
        Map<String, String> office = AttendanceRules.office(d, mobile);
        LocalDate today = LocalDate.now();
        int weeklyOff = 0, holiday = 0, leave = 0, present = 0, absent = 0, far = 0, late = 0, both = 0, neither = 0;
        for (LocalDate day = ym.atDay(1); !day.isAfter(ym.atEndOfMonth()); day = day.plusDays(1)) {
            String off = off(d, mobile, office, day);
            if ("Weekly Off".equals(off)) weeklyOff++;
            if ("Holiday".equals(off)) holiday++;
            Map<String, String> rec = day.isAfter(today) ? null : record(d, mobile, day.toString());
            if (rec == null) {
                if ("Leave".equals(off)) leave++;
                else if (off == null && day.isBefore(today)) absent++;
                continue;
            }
            boolean l = AttendanceRules.late(d, rec), f = AttendanceRules.far(d, rec);
            present++;
            if (f) far++;
            if (l) late++;
            if (l && f) both++;
            if (!l && !f) neither++;
        }
        Map<String, Integer> t = new LinkedHashMap<>();
        t.put("TotalMonthDays", ym.lengthOfMonth());
        t.put("ActiveDays", ym.lengthOfMonth() - weeklyOff - holiday);
        t.put("WeeklyOfCount", weeklyOff);
        t.put("TotalAbsent", absent);
        t.put("TotalPresent", present);
        t.put("OnLocation", present - far);
        t.put("FarFromLocation", far);
        t.put("NotOnTimeLate", late);
        t.put("OnTime", present - late);
        t.put("TotalPresentNotOnLocationAndNotOnTime", both);
        t.put("TotalPresentOnLocationAndOnTime", neither);
        t.put("FullDayPresent", present);
        t.put("HalfDayMarked", 0);
        t.put("OnLeave", leave);
        t.put("TotalHoliday", holiday);
        return t;
    }

    /** One row per day from..to (not past today): the record's times, places and distances, and the day's Status. */
    static List<Map<String, String>> days(Data d, String mobile, LocalDate from, LocalDate to) {
        Map<String, String> office = AttendanceRules.office(d, mobile);
        LocalDate today = LocalDate.now();
        List<Map<String, String>> rows = new ArrayList<>();
        for (LocalDate day = from; !day.isAfter(to) && !day.isAfter(today); day = day.plusDays(1)) {
            Map<String, String> rec = record(d, mobile, day.toString());
            Map<String, String> r = new LinkedHashMap<>();
            r.put("Attendance_Date", day.toString());
            r.put("DistributorLatitude", office == null ? "" : office.get("Latitude"));
            r.put("DistributorLongitude", office == null ? "" : office.get("Longitude"));
            for (String k : new String[] {"Attendance_Time", "AttendanceOut_Time", "Latitude", "Longitude", "LatitudeOut", "LongitudeOut"}) {
                r.put(k, rec == null || rec.get(k) == null ? "" : rec.get(k));
            }
            r.put("Distance", AttendanceRules.distance(office, r.get("Latitude"), r.get("Longitude")));
            r.put("DistanceCheckOut", AttendanceRules.distance(office, r.get("LatitudeOut"), r.get("LongitudeOut")));
            String in = r.get("Attendance_Time");
            r.put("UserWorkingHour", AttendanceRules.hours(in, r.get("AttendanceOut_Time")));
            r.put("LateMinunts", rec == null || !AttendanceRules.late(d, rec) ? "0" : AttendanceRules.hours(office.get("OfficeOpenTime"), in));
            String off = rec == null ? off(d, mobile, office, day) : null;
            r.put("Status", rec != null ? "Present" : off != null ? off : day.isBefore(today) ? "Absent" : "");
            rows.add(r);
        }
        return rows;
    }

    /** The picked person's mobile, when it is the caller or in the caller's team; else null and the refusal. */
    static String target(Call c, String field) {
        if (!c.requireSession()) return null;
        String me = c.user.get("MobileNo"), who = c.get(field);
        if (who.isEmpty() || who.equals(me)) return me;
        if (c.data.inTeam(c.user, who)) return who;
        c.fail("This member is not in your team");
        return null;
    }

    static List<Map<String, String>> activeFos(Data d, String head) {
        List<Map<String, String>> r = new ArrayList<>();
        for (Map<String, String> u : d.team(head)) if ("B".equals(u.get("utype")) && "1".equals(u.get("UserApprovedStatus"))) r.add(u);
        return r;
    }

    static Map<String, String> record(Data d, String mobile, String day) {
        for (Map<String, String> r : d.rows("attendance", "MobileNo", mobile)) if (day.equals(r.get("Attendance_Date"))) return r;
        return null;
    }

    /** Today's check-in of this user, else null. */
    static Map<String, String> today(Data d, String mobile) {
        return record(d, mobile, LocalDate.now().toString());
    }

    /** "Weekly Off", "Holiday" (approved, of the office), "Leave" (approved and not cancelled), else null. */
    static String off(Data d, String mobile, Map<String, String> office, LocalDate day) {
        String s = day.toString();
        if (AttendanceRules.weeklyOff(office, day)) return "Weekly Off";
        List<Map<String, String>> holidays = office == null ? new ArrayList<>() : d.rows("holidays", "DistributorNo", office.get("MobileNo"));
        for (Map<String, String> h : holidays) {
            if (s.equals(h.get("HolidayDate")) && "1".equals(h.get("VerifyStatus")) && !h.containsKey("OfficeOpenTime")) return "Holiday";
        }
        return leave(d, mobile, s);
    }

    /** "Leave" when an approved leave covers the day (yyyy-MM-dd) and no approved cancellation does, else null. */
    static String leave(Data d, String mobile, String s) {
        String leave = null;
        for (Map<String, String> l : d.rows("leaves", "MobileNo", mobile)) {
            if (!"Approve".equals(l.get("VerifyStatus")) || s.compareTo(l.get("StartDate")) < 0 || s.compareTo(l.get("EnDate")) > 0) continue;
            if (!"Leave".equals(l.get("LeaveType"))) return null; // an approved cancellation of that day
            leave = "Leave";
        }
        return leave;
    }

    /** "y-M-d" (zero padding optional); today when empty or unreadable. */
    static LocalDate date(String v) {
        try {
            String[] p = v.trim().split("-");
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (RuntimeException e) {
            return LocalDate.now();
        }
    }

    /** Month (English name) and Year fields. */
    private static YearMonth month(Call c) {
        try {
            return YearMonth.of(Integer.parseInt(c.get("Year")), Month.valueOf(c.get("Month").trim().toUpperCase(Locale.ROOT)));
        } catch (RuntimeException e) {
            return YearMonth.now();
        }
    }
}
