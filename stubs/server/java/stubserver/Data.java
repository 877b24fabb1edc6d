// Stub server: the in-memory tables, loaded from stubserver/seed.json and the areas' seed-<area>.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Data {
    static final String[] AREAS = {"profile", "home", "team", "attendance", "field", "message", "leave", "checkin"};
    private static final Pattern DATE = Pattern.compile("@(today([+-]\\d+)?|prev-(\\d+))");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Table name to rows; every value is a String. Users are in "users". */
    public final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    /** Mobile to the OTP last sent. */
    public final Map<String, String> otps = new HashMap<>();
    /** Session key to mobile. */
    public final Map<String, String> sessions = new HashMap<>();
    private int nextId = 1;

    static Data load() {
        Data d = new Data();
        d.merge("seed.json");
        for (String a : AREAS) d.merge("seed-" + a + ".json");
        return d;
    }

    private void merge(String resource) {
        InputStream in = Data.class.getResourceAsStream(resource);
        if (in == null) {
            if (resource.equals("seed.json")) throw new IllegalStateException("stubserver/seed.json not on the class path");
            return;
        }
        Type t = new TypeToken<LinkedHashMap<String, List<LinkedHashMap<String, String>>>>() {}.getType();
        Map<String, List<Map<String, String>>> seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), t);
        LocalDate today = LocalDate.now();
        for (Map.Entry<String, List<Map<String, String>>> e : seed.entrySet()) {
            for (Map<String, String> row : e.getValue()) {
                for (Map.Entry<String, String> f : row.entrySet()) f.setValue(date(f.getValue(), today));
                insert(e.getKey(), row);
            }
        }
    }

    /** "@today", "@today-3", "@today+2", "@prev-05" (5th of last month) become yyyy-MM-dd. */
    static String date(String v, LocalDate today) {
        Matcher m = v == null ? null : DATE.matcher(v);
        if (m == null || !m.matches()) return v;
        if (m.group(3) != null) {
            LocalDate prev = today.minusMonths(1);
            return prev.withDayOfMonth(Math.min(Integer.parseInt(m.group(3)), prev.lengthOfMonth())).toString();
        }
        return today.plusDays(m.group(2) == null ? 0 : Integer.parseInt(m.group(2).replace("+", ""))).toString();
    }

    public List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Adds a row, giving it a fresh "Id" unless it has one. */
    public Map<String, String> insert(String table, Map<String, String> row) {
        if (!row.containsKey("Id")) row.put("Id", String.valueOf(nextId++));
        table(table).add(row);
        return row;
    }

    public List<Map<String, String>> rows(String table, String field, String value) {
        List<Map<String, String>> r = new ArrayList<>();
        for (Map<String, String> row : table(table)) if (value != null && value.equals(row.get(field))) r.add(row);
        return r;
    }

    public Map<String, String> row(String table, String field, String value) {
        List<Map<String, String>> r = rows(table, field, value);
        return r.isEmpty() ? null : r.get(0);
    }

    public Map<String, String> user(String mobile) {
        return row("users", "MobileNo", mobile);
    }

    /** Users whose ParentNo is this mobile. */
    public List<Map<String, String>> children(String mobile) {
        return rows("users", "ParentNo", mobile);
    }

    /** Everyone below this mobile in the hierarchy, depth first. */
    public List<Map<String, String>> team(String mobile) {
        List<Map<String, String>> r = new ArrayList<>();
        for (Map<String, String> u : children(mobile)) {
            r.add(u);
            r.addAll(team(u.get("MobileNo")));
        }
        return r;
    }

    /** The user itself or its nearest superior of this utype, else null. */
    public Map<String, String> above(String mobile, String utype) {
        for (Map<String, String> u = user(mobile); u != null; u = user(u.get("ParentNo"))) {
            if (utype.equals(u.get("utype"))) return u;
        }
        return null;
    }

    /** Whether the user of this mobile is below boss in the hierarchy (boss itself is not). */
    public boolean inTeam(Map<String, String> boss, String mobile) {
        Map<String, String> u = user(mobile);
        return u != null && u != boss && above(mobile, boss.get("utype")) == boss;
    }

    /** A fresh 4-digit OTP for this mobile; the SMS is the log line. */
    public String newOtp(String mobile) {
        String otp = String.format("%04d", RANDOM.nextInt(10000));
        otps.put(mobile, otp);
        System.out.println("SMS to " + mobile + ": " + otp + " is your OTP");
        return otp;
    }

    public String newSession(String mobile) {
        String key = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        sessions.put(key, mobile);
        return key;
    }

    public Map<String, String> sessionUser(String key) {
        String mobile = sessions.get(key);
        return mobile == null ? null : user(mobile);
    }
}
