// Stub server, field work area: customer OTPs, speed tests, visibility, Vartalaap meetings and retailer enrollment.
package stubserver;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class FieldApi {
    static final String[] SPEED = {"CustomerName", "CustomerMobileNo", "UploadSpeed", "DownloadSpeed", "RetailerShopName",
            "Location", "TownCity", "Latitude", "Longtitude", "UploadSpeed2", "DownloadSpeed2", "UploadSpeed3", "DownloadSpeed3"};
    static final String[] VISIBILITY = {"OwnerName", "CustomerMobileNo", "ShopName", "Latitude", "Longtitude"};
    static final String[] COUNTS = {"TsxCount", "DistributorCount", "DseCount", "PromotorCount", "RetailerCount"};
    static final String[] VARTALAAP = {"VaartalaapDate", "Location", "Latitude", "Longtitude", "Zone", "DistributorName",
            "DistributorNo", "TMName", "TMNo", "RMName", "RMNo", "Subject", "TsxCount", "DistributorCount", "DseCount",
            "PromotorCount", "RetailerCount", "TopicsCovered", "Expenses", "UserType"};
    static final String[] ENROLLMENT = {"RetailerVodafoneNo", "RetailerIdeaNo", "ActivationTarget", "Location", "Latitude", "Longitude"};

    static void register(Map<String, Handler> m) {
        m.put("Send_OTPSpeedTest", FieldApi::customerOtp);
        m.put("InsertSpeedTest", FieldApi::insertSpeedTest);
        m.put("GetSpeedTest", c -> list(c, "speedtests", "No speed test found"));
        m.put("InsertVisibility", FieldApi::insertVisibility);
        m.put("GetVisibility", c -> list(c, "visibility", "No visibility found"));
        m.put("GetHierarchy", FieldApi::hierarchy);
        m.put("InsertVaartalaap", FieldApi::insertVaartalaap);
        m.put("GetVaartalaap", c -> list(c, "vartalaap", "No vartalaap found"));
        m.put("CheckSchemeLastdate", FieldApi::schemeOpen);
        m.put("CheckRetailerEnrollmentNumber", FieldApi::retailerOtp);
        m.put("RetailerEnrollment", FieldApi::enroll);
        m.put("GetRetailerEnrollmentNumber", c -> list(c, "enrollments", "No enrollment found"));
    }

    /** The records of the user and of everyone below them, newest first. */
    static void list(Call c, String table, String none) {
        if (!c.requireSession()) return;
        Set<String> who = new HashSet<>(Collections.singleton(c.user.get("MobileNo")));
        for (Map<String, String> u : c.data.team(c.user.get("MobileNo"))) who.add(u.get("MobileNo"));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> r : c.data.table(table)) if (who.contains(r.get("MobileNo"))) rows.add(0, r);
        c.list(rows, none);
    }

    /** The customer's OTP, sent to the customer; the submission brings it back to be checked. No session is sent. */
    static void customerOtp(Call c) {
        String customer = c.get("CustomerMobileNo");
        if (c.data.user(c.get("MobileNo")) == null) c.fail("This mobile number is not registered");
        else if (!customer.matches("[6-9]\\d{9}")) c.fail("Please enter a valid customer mobile number");
        else {
            c.data.newOtp(customer);
            c.ok("OTP for " + c.get("OtpType") + " sent to " + customer);
        }
    }

    static void insertSpeedTest(Call c) {
        if (!c.requireSession() || missing(c, "Please fill all the details", "CustomerName", "UploadSpeed", "DownloadSpeed",
                "RetailerShopName", "Location", "TownCity") || missing(c, "Please add the screenshot and the retailer image",
                "ImagePath", "RetailerImage")) return;
        for (String f : new String[] {"UploadSpeed", "DownloadSpeed", "UploadSpeed2", "DownloadSpeed2", "UploadSpeed3", "DownloadSpeed3"}) {
            if (!c.get(f).isEmpty() && !c.get(f).matches("\\d{1,5}(\\.\\d+)?")) {
                c.fail("Please enter the speeds in Mbps");
                return;
            }
        }
        if (!located(c) || !otp(c)) return;
        Map<String, String> row = record(c, SPEED);
        for (String f : new String[] {"ImagePath", "RetailerImage", "ImagePath2", "ImagePath3"}) row.put(f, photo(c, f));
        c.data.insert("speedtests", row);
        c.ok("Speed test of " + row.get("RetailerShopName") + " saved successfully");
    }

    static void insertVisibility(Call c) {
        if (!c.requireSession() || missing(c, "Please fill the shop name and the owner name", "ShopName", "OwnerName")
                || missing(c, "Please add the POS and the signage images", "PosImagePath", "SignImagePath")) return;
        if (!located(c) || !otp(c)) return;
        Map<String, String> row = record(c, VISIBILITY);
        row.put("PosImagePath", photo(c, "PosImagePath"));
        row.put("SignImagePath", photo(c, "SignImagePath"));
        c.data.insert("visibility", row);
        c.ok("Visibility of " + row.get("ShopName") + " saved successfully");
    }

    /** The user's TM and RM (the user itself when of that type); "" where there is none. */
    static void hierarchy(Call c) {
        if (!c.requireSession()) return;
        Map<String, String> h = new LinkedHashMap<>();
        for (String[] level : new String[][] {{"D", "TM"}, {"E", "RM"}}) {
            Map<String, String> u = c.data.above(c.user.get("MobileNo"), level[0]);
            h.put(level[1] + "No", u == null ? "" : u.get("MobileNo"));
            h.put(level[1] + "Name", u == null ? "" : u.get("RetailerName"));
        }
        c.list(Collections.singletonList(h));
    }

    static void insertVaartalaap(Call c) {
        if (!c.requireSession() || missing(c, "Please fill the location, subject, topics covered and expenses", "Location",
                "Subject", "TopicsCovered", "Expenses")) return;
        LocalDate day;
        try {
            day = LocalDate.parse(c.get("VaartalaapDate"));
        } catch (RuntimeException e) {
            day = null;
        }
        if (day == null || day.isAfter(LocalDate.now())) {
            c.fail("Please select the vartalaap date");
            return;
        }
        int people = 0;
        for (String f : COUNTS) {
            if (c.get(f).isEmpty()) continue;
            if (!c.get(f).matches("\\d{1,4}")) {
                c.fail("Participant counts must be whole numbers");
                return;
            }
            people += Integer.parseInt(c.get(f));
        }
        if (people == 0) c.fail("Select at least one participant");
        else if (!c.get("Expenses").matches("\\d{1,7}(\\.\\d{1,2})?")) c.fail("Please enter the expenses as an amount");
        else if (!missing(c, "Please add two images of vartalaap", "ImagePath1", "ImagePath2") && located(c)) {
            Map<String, String> row = record(c, VARTALAAP);
            row.put("ImagePath1", photo(c, "ImagePath1"));
            row.put("ImagePath2", photo(c, "ImagePath2"));
            c.data.insert("vartalaap", row);
            c.ok("Vartalaap " + row.get("Subject") + " saved successfully");
        }
    }

    static void schemeOpen(Call c) {
        if (!c.requireSession()) return;
        Map<String, String> s = c.data.row("schemes", "CircleName", c.user.get("circlename"));
        if (s == null || LocalDate.now().isAfter(LocalDate.parse(s.get("LastDate")))) c.fail("Retailer enrollment is closed");
        else c.ok("Retailer enrollment is open till " + s.get("LastDate"));
    }

    /** The OTP for enrolling a retailer goes to its Vodafone number; the enrollment brings it back to be checked. */
    static void retailerOtp(Call c) {
        Map<String, String> r = c.requireSession() ? retailer(c) : null;
        if (r == null) return;
        String vodafone = r.get("RetailerVodafoneNo");
        c.data.newOtp(vodafone);
        c.put("RetailerVodafoneNo", vodafone);
        c.ok("OTP sent to " + r.get("RetailerName") + " on " + vodafone);
    }

    static void enroll(Call c) {
        Map<String, String> r = c.requireSession() ? retailer(c) : null;
        if (r == null) return;
        String vodafone = r.get("RetailerVodafoneNo");
        if (!vodafone.equals(c.get("RetailerVodafoneNo")) || !c.get("OTP").equals(c.data.otps.get(vodafone))) c.fail("Invalid OTP");
        else if (!c.get("ActivationTarget").matches("0*[1-9]\\d{0,4}")) c.fail("Please enter the activation target as a number");
        else if (!missing(c, "Please fill the location", "Location") && located(c)) {
            c.data.otps.remove(vodafone);
            Map<String, String> row = record(c, ENROLLMENT);
            row.put("AddedOnTime", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm")));
            c.data.insert("enrollments", row);
            c.ok(r.get("RetailerName") + " enrolled successfully");
        }
    }

    /** The retailer of this Idea number in the user's circle, not enrolled yet; else null, refused. */
    private static Map<String, String> retailer(Call c) {
        String idea = c.get("RetailerIdeaNo");
        Map<String, String> r = c.data.row("retailers", "RetailerIdeaNo", idea);
        if (r == null || !r.get("CircleName").equalsIgnoreCase(c.user.get("circlename"))) {
            c.fail("Number " + idea + " is not a retailer of your circle");
            return null;
        }
        if (c.data.row("enrollments", "RetailerIdeaNo", idea) != null) {
            c.fail(r.get("RetailerName") + " is already enrolled");
            return null;
        }
        return r;
    }

    /** True (and refused with this message) when one of the fields is blank. */
    private static boolean missing(Call c, String msg, String... fields) {
        for (String f : fields) {
            if (c.get(f).trim().isEmpty()) {
                c.fail(msg);
                return true;
            }
        }
        return false;
    }

    /** False (and refused) when the phone sent no location fix (Capture_location sends "0.0" while it has none). */
    static boolean located(Call c) {
        try {
            if (Double.parseDouble(c.get("Latitude")) != 0 || Double.parseDouble(c.get("Longtitude", "Longitude")) != 0) return true;
        } catch (RuntimeException e) {
            // no number: no fix
        }
        c.fail("Location not found, please try again");
        return false;
    }

    /** The customer's OTP must be the one last sent to the customer; it is used up. */
    private static boolean otp(Call c) {
        String sent = c.data.otps.get(c.get("CustomerMobileNo"));
        if (sent == null || !sent.equals(c.get("OTP"))) {
            c.fail("Invalid OTP");
            return false;
        }
        c.data.otps.remove(c.get("CustomerMobileNo"));
        return true;
    }

    /** A new record of the user with these fields as sent, dated today. */
    private static Map<String, String> record(Call c, String... fields) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("MobileNo", c.user.get("MobileNo"));
        for (String f : fields) row.put(f, c.get(f).trim());
        row.put("AddedOn", LocalDate.now().toString());
        return row;
    }

    /** Keeps a Base64 photo and answers the URL it is served under (the placeholder picture); "" when none was sent. */
    private static String photo(Call c, String field) {
        if (c.get(field).isEmpty()) return "";
        Map<String, String> p = new LinkedHashMap<>();
        p.put("MobileNo", c.user.get("MobileNo"));
        p.put("Data", c.get(field));
        String url = "http://images.example/field/" + c.data.insert("field_photos", p).get("Id") + ".jpg";
        p.put("Url", url);
        return url;
    }
}
