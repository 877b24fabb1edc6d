// Stub server, profile area: the user's own details and bank account, the FAQ and the terms of use.
package stubserver;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ProfileApi {
    static final String[] FIELDS = {"RetailerName", "EmailId", "DOB", "Address"};
    static final String[] BANK = {"BankName", "AccountNo", "IFSCCode"};
    private static final DateTimeFormatter DOB = DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT);

    static void register(Map<String, Handler> m) {
        m.put("Display_Profile", ProfileApi::display);
        m.put("GetBankMaster", ProfileApi::banks);
        m.put("Update_Profile", c -> update(c, false));
        m.put("Update_ProfileWithBankDetail", c -> update(c, true));
        m.put("Faq", ProfileApi::faq);
        m.put("TearmsOfUse", ProfileApi::terms);
    }

    static void display(Call c) {
        if (!c.requireSession()) return;
        Map<String, String> saved = c.data.row("profiles", "MobileNo", c.user.get("MobileNo")), p = new LinkedHashMap<>();
        if (saved == null) saved = Collections.emptyMap();
        for (String f : FIELDS) p.put(f, saved.getOrDefault(f, ""));
        for (String f : BANK) p.put(f, saved.getOrDefault(f, ""));
        p.put("RetailerName", c.user.get("RetailerName"));
        c.list(Collections.singletonList(p));
    }

    static void banks(Call c) {
        if (!c.requireSession()) return;
        c.list(c.data.table("banks"));
    }

    static void update(Call c, boolean bank) {
        if (!c.requireSession()) return;
        if (missing(c, FIELDS) || bank && missing(c, BANK)) return;
        if (!c.get("EmailId").matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) {
            c.fail("Please enter a valid email id");
            return;
        }
        try {
            LocalDate.parse(c.get("DOB"), DOB);
        } catch (Exception e) {
            c.fail("Please enter the date of birth as dd/MM/yyyy");
            return;
        }
        if (bank) {
            if (c.data.row("banks", "BankName", c.get("BankName")) == null) {
                c.fail("Unknown bank");
                return;
            }
            if (!c.get("AccountNo").matches("\\d{9,18}")) {
                c.fail("Account number must have 9 to 18 digits");
                return;
            }
            if (!c.get("IFSCCode").toUpperCase().matches("[A-Z]{4}0[A-Z0-9]{6}")) {
                c.fail("Please enter a valid IFSC code");
                return;
            }
        }
        Map<String, String> p = profile(c);
        for (String f : FIELDS) p.put(f, c.get(f).trim());
        if (bank) {
            for (String f : BANK) p.put(f, c.get(f).trim());
            p.put("IFSCCode", c.get("IFSCCode").trim().toUpperCase());
        }
        c.user.put("RetailerName", p.get("RetailerName"));
        c.user.put("isprofileupdate", "Y");
        c.ok("Profile updated successfully");
    }

    /** The user's row of the "profiles" table, made on the first save. */
    private static Map<String, String> profile(Call c) {
        Map<String, String> p = c.data.row("profiles", "MobileNo", c.user.get("MobileNo"));
        if (p != null) return p;
        p = new LinkedHashMap<>();
        p.put("MobileNo", c.user.get("MobileNo"));
        return c.data.insert("profiles", p);
    }

    private static boolean missing(Call c, String[] fields) {
        for (String f : fields) {
            if (c.get(f).trim().isEmpty()) {
                c.fail(f + " is required");
                return true;
            }
        }
        return false;
    }

    /** The questions for the user's type in the user's circle, or those for every circle ("All"). */
    static void faq(Call c) {
        if (!c.requireSession()) return;
        List<Map<String, String>> rows = c.data.rows("faq", "UserType", c.get("UserType"));
        rows.removeIf(r -> !r.get("CircleName").equalsIgnoreCase(c.get("CircleName")) && !r.get("CircleName").equals("All"));
        c.list(rows, "No FAQ available");
    }

    /** The circle's terms, else the terms for every circle. */
    static void terms(Call c) {
        if (!c.requireSession()) return;
        Map<String, String> t = c.data.row("terms", "CircleName", c.get("CircleName"));
        if (t == null) t = c.data.row("terms", "CircleName", "All");
        c.list(Collections.singletonList(t));
    }
}
