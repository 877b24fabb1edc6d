// Stub server: the attendance rules every area counts with: a check-in is late after the office's open time
// plus its late allowance (LateTime, minutes), and far when farther than its maximum distance (MaxDistance, metres).
package stubserver;

import java.time.LocalDate;
import java.util.Locale;
import java.util.Map;

public final class AttendanceRules {
    private AttendanceRules() {}

    /** The distributor whose office this user works from (the user itself for a distributor). */
    public static Map<String, String> office(Data d, String mobile) {
        return d.above(mobile, "C");
    }

    public static boolean late(Data d, Map<String, String> rec) {
        Map<String, String> o = office(d, rec.get("MobileNo"));
        String t = rec.get("Attendance_Time");
        if (o == null || t == null || t.isEmpty()) return false;
        return minutes(t) > minutes(o.get("OfficeOpenTime")) + num(o.get("LateTime"));
    }

    public static boolean far(Data d, Map<String, String> rec) {
        Map<String, String> o = office(d, rec.get("MobileNo"));
        if (o == null || rec.get("Latitude") == null || rec.get("Latitude").isEmpty()) return false;
        return metres(num(rec.get("Latitude")), num(rec.get("Longitude")),
                num(o.get("Latitude")), num(o.get("Longitude"))) > num(o.get("MaxDistance"));
    }

    public static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }

    /** Metres from the office, rounded; "" without an office or a readable point. */
    public static String distance(Map<String, String> office, String lat, String lng) {
        try {
            return String.valueOf(Math.round(metres(Double.parseDouble(lat), Double.parseDouble(lng),
                    Double.parseDouble(office.get("Latitude")), Double.parseDouble(office.get("Longitude")))));
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The time between two "HH:mm" as "9:00"; "0" when either is missing. */
    public static String hours(String from, String to) {
        if (from == null || from.isEmpty() || to == null || to.isEmpty()) return "0";
        int m = Math.abs(minutes(to) - minutes(from));
        return String.format(Locale.ROOT, "%d:%02d", m / 60, m % 60);
    }

    /** Whether both are "H:mm" times and open comes before close. */
    public static boolean openBeforeClose(String open, String close) {
        return open.matches("\\d{1,2}:\\d{2}") && close.matches("\\d{1,2}:\\d{2}") && minutes(open) < minutes(close);
    }

    /** Whether the day is the office's weekly off. */
    public static boolean weeklyOff(Map<String, String> office, LocalDate day) {
        return office != null && day.getDayOfWeek().name().equalsIgnoreCase(office.get("OfficeWeeklyOff"));
    }

    /** "HH:mm" (or "HH:mm:ss", "hh:mm AM") as minutes after midnight. */
    public static int minutes(String hhmm) {
        String s = hhmm.trim().toUpperCase();
        String[] p = s.replaceAll("[^0-9:]", "").split(":");
        int h = Integer.parseInt(p[0]) % 12 + (s.endsWith("PM") ? 12 : (s.endsWith("AM") ? 0 : Integer.parseInt(p[0]) / 12 * 12));
        return h * 60 + Integer.parseInt(p[1]);
    }

    private static double num(String v) {
        try { return Double.parseDouble(v); } catch (RuntimeException e) { return 0; }
    }
}
