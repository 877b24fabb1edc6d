// Stub server: one call in progress, its form fields and the JSON answer being built.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public final class Call {
    private static final Gson GSON = new Gson();

    public final String method;
    public final Map<String, String> form;
    public final Data data;
    /** The session's user, set by requireSession(). */
    public Map<String, String> user;
    final JsonObject out = new JsonObject();

    Call(String method, Map<String, String> form, Data data) {
        this.method = method;
        this.form = form;
        this.data = data;
        ok("Success");
    }

    /** The first non-empty field of these names, else "". */
    public String get(String... names) {
        for (String n : names) {
            String v = form.get(n);
            if (v != null && !v.isEmpty()) return v;
        }
        return "";
    }

    public Call ok(String msg) {
        out.addProperty("XCNF1", "0X1");
        out.addProperty("XCNF2", msg);
        return this;
    }

    public Call fail(String msg) {
        out.addProperty("XCNF1", "0X0");
        out.addProperty("XCNF2", msg);
        return this;
    }

    /** Any answer field: a String, number, Map, List of Maps or Gson element. */
    public Call put(String key, Object value) {
        out.add(key, GSON.toJsonTree(value == null ? "" : value));
        return this;
    }

    /** The list payload, as a real JSON array in dstlists. */
    public Call list(Object rows) {
        return put("dstlists", rows);
    }

    /** The rows in dstlists, or the refusal none when there are none. */
    public Call list(List<?> rows, String none) {
        return rows.isEmpty() ? fail(none) : list(rows);
    }

    /** Finds the user by s_key; false (and the expiry answer) when no such key was issued. */
    public boolean requireSession() {
        user = data.sessionUser(get("s_key"));
        if (user == null) fail("Session expired, please login again");
        return user != null;
    }
}
