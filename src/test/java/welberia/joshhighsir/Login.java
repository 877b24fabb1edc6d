package welberia.joshhighsir;

import android.content.Context;
import android.support.v4.content.FileProvider;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import stubserver.StubServer;
import welberia.joshhighsir.activities.common.BaseActivity;

/** Starts the stub server afresh and stores a seeded user's login as Enter_otp stores it. */
public final class Login {
    public static final String ZM = "9000000001", RM = "9000000002", TM = "9000000003", DISTRIBUTOR = "9000000004",
            FOS = "9000000005", FOS2 = "9000000006", HO = "9000000009";

    public static Context as(String mobile) {
        forgetFileProviderRoots();
        StubServer.start();
        StubServer.reset();
        return switchTo(mobile);
    }

    /** Another seeded user logs in on the same server data. */
    public static Context switchTo(String mobile) {
        Context c = RuntimeEnvironment.getApplication();
        Map<String, String> u = StubServer.data().user(mobile);
        BaseActivity b = new BaseActivity();
        b.add_spdata(c, "session_id", StubServer.session(mobile));
        b.add_spdata(c, "mobile", mobile);
        b.add_spdata(c, "utype", u.get("utype"));
        b.add_spdata(c, "circlename", u.get("circlename"));
        b.add_spdata(c, "retailername", u.get("RetailerName"));
        b.add_spdata(c, "imagepath", u.get("imagepath"));
        b.add_spdata(c, "profile_status", "Y");
        Map<String, String> tm = StubServer.data().above(mobile, "D");
        b.add_spdata(c, "fostmmobile", tm == null ? "" : tm.get("MobileNo"));
        return c;
    }

    /** FileProvider keeps each authority's roots in a static cache; every test has its own app folders. */
    static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
