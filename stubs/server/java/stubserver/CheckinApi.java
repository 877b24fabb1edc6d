// Stub server, FOS check-in area: check-in and check-out into "attendance", points history, I-card details.
package stubserver;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Handlers for the check-in area, each taking one Call, checking its session first and answering
 * through it.
 */
final class CheckinApi {
    /**
     * Binds each method name to its handler in the server's dispatch map.
     */
    static void register(Map<String, Handler> m) {
        m.put("CheckInFosAttendance", CheckinApi::checkIn);
        m.put("CheckOutFosAttendance", CheckinApi::checkOut);
        m.put("FosCookiesHistory", CheckinApi::cookies);
        m.put("GetPassDetails", CheckinApi::pass);
    }

    /**
     * Gives the server's local clock as "HH:mm", the form AttendanceRules.minutes reads for
     * check-in and check-out times.
     */
    private static String now() {
        return LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    /**
     * Stores at most one attendance row per user per date, and answers whether that check-in is
     * late or far.
     */
    static void checkIn(Call c) {
        if (!c.requireSession()) return;
        String mobile = c.user.get("MobileNo"), lat = c.get("Latitude"), lng = c.get("Longitude");
        if (!FieldApi.located(c)) return;
        // A second check-in on the same date is refused, and the first row stays unchanged.
        if (AttendanceApi.today(c.data, mobile) != null) {
            c.fail("You have already checked in today");
            return;
        }
        Map<String, String> rec = new LinkedHashMap<>();
        rec.put("MobileNo", mobile);
        rec.put("Attendance_Date", LocalDate.now().toString());
        rec.put("Attendance_Time", now());
        rec.put("Latitude", lat);
        rec.put("Longitude", lng);
        // The map is stored as the table row itself, so the late and far tests read it exactly as
        // later attendance counts will.
        c.data.insert("attendance", rec);
        // Late means after OfficeOpenTime plus LateTime minutes. With 09:30 and 15, 09:45 is 585
        // minutes, which is not above 585, so it is on time. 09:46 is late.
        c.ok("Checked in at " + rec.get("Attendance_Time") + ": " + (AttendanceRules.late(c.data, rec) ? "late" : "on time")
                + ", " + (AttendanceRules.far(c.data, rec) ? "far from office" : "on location") + ".");
    }

    static void checkOut(Call c) {
        if (!c.requireSession()) return;
        String lat = c.get("Latitude"), lng = c.get("Longitude");
        // The row returned here is the stored row itself, so the puts below change the attendance
        // table in place.
        Map<String, String> rec = AttendanceApi.today(c.data, c.user.get("MobileNo"));
        if (!FieldApi.located(c)) return;
        if (rec == null) {
            c.fail("You have not checked in today");
        } else if (rec.get("AttendanceOut_Time") != null && !rec.get("AttendanceOut_Time").isEmpty()) {
            c.fail("You have already checked out today");
        } else {
            rec.put("AttendanceOut_Time", now());
            rec.put("LatitudeOut", lat);
            rec.put("LongitudeOut", lng);
            // The copy puts the check-out point in Latitude and Longitude, so far() measures the
            // check-out point without overwriting the stored check-in point.
            Map<String, String> out = new LinkedHashMap<>(rec);
            out.put("Latitude", lat);
            out.put("Longitude", lng);
            boolean far = AttendanceRules.far(c.data, out);
            Map<String, String> o = AttendanceRules.office(c.data, rec.get("MobileNo"));
            // The test is strictly after OfficeCloseTime: with a close of 18:00, a check-out at
            // 18:00 is in hours and 18:01 is after.
            boolean late = o != null && AttendanceRules.minutes(now()) > AttendanceRules.minutes(o.get("OfficeCloseTime"));
            String msg = "Checked out at " + rec.get("AttendanceOut_Time") + ": " + (far ? "far from office" : "on location") + ".";
            if (far || late) {
                // A check-out away from the office or after its hours waits for the distributor's or TM's approval.
                Map<String, String> k = new LinkedHashMap<>();
                for (String f : new String[] {"MobileNo", "Attendance_Date", "AttendanceOut_Time", "LatitudeOut", "LongitudeOut"}) k.put(f, rec.get(f));
                // When a check-out is both far and after hours, it is labelled as far.
                k.put("AttendanceType", far ? "Check-out far from office" : "Check-out after office hours");
                // "0" marks the request as still waiting for approval.
                k.put("ApprovedStatus", "0");
                c.data.insert("checkouts", k);
                msg += " Sent for approval.";
            }
            c.ok(msg);
        }
    }

    /** The user's points ("cookies"), newest first. */
    static void cookies(Call c) {
        if (!c.requireSession()) return;
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> r : c.data.rows("cookies", "MobileNo", c.user.get("MobileNo"))) {
            Map<String, String> o = new LinkedHashMap<>();
            o.put("Attendance_Date", r.get("Attendance_Date"));
            o.put("PointType", r.get("PointType"));
            o.put("Runs", r.get("Runs"));
            rows.add(o);
        }
        // Comparing yyyy-MM-dd text sorts the dates correctly, here newest first. With no rows,
        // this answers success with an empty list rather than a refusal.
        rows.sort((a, b) -> b.get("Attendance_Date").compareTo(a.get("Attendance_Date")));
        c.list(rows);
    }

    /** The I-card: the FOS, its distributor's office and business, the emergency number and validity. */
    static void pass(Call c) {
        if (!c.requireSession()) return;
        Map<String, String> u = c.user, p = c.data.row("passes", "MobileNo", u.get("MobileNo"));
        Map<String, String> office = AttendanceRules.office(c.data, u.get("MobileNo"));
        // Both a pass row and an office, a distributor at or above the user, are needed before any
        // card is built.
        if (p == null || office == null) {
            c.fail("Your I-card has not been issued yet");
            return;
        }
        Map<String, String> b = c.data.row("businesses", "MobileNo", office.get("MobileNo"));
        Map<String, String> o = new LinkedHashMap<>();
        o.put("RetailerName", u.get("RetailerName"));
        o.put("MobileNo", u.get("MobileNo"));
        o.put("DistributorName", office.get("RetailerName"));
        o.put("DistributorNo", office.get("MobileNo"));
        o.put("Address", office.get("Address"));
        // When the office has no business row, these four fields are sent as empty strings.
        for (String f : new String[] {"BusinessName", "City", "State", "Zip"}) o.put(f, b == null ? "" : b.get(f));
        o.put("AlternateMobileNo", p.get("AlternateMobileNo"));
        o.put("ValidTill", p.get("ValidTill"));
        o.put("imagepath", u.get("imagepath"));
        c.list(Collections.singletonList(o));
    }
}
