// Stub server, log-in area: the OTP (sent as a log line) and the session key.
package stubserver;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

final class LoginApi {
    static void register(Map<String, Handler> m) {
        m.put("Send_OTP", LoginApi::sendOtp);
        m.put("elasuntara", LoginApi::login);
    }

    static void sendOtp(Call c) {
        String mobile = c.get("MobileNo", "mobile", "xxx");
        if (c.data.user(mobile) == null) {
            c.fail("This mobile number is not registered");
            return;
        }
        c.data.newOtp(mobile);
        c.ok("OTP sent to " + mobile);
    }

    static void login(Call c) {
        String mobile = c.get("xxx", "MobileNo", "mobile");
        Map<String, String> u = c.data.user(mobile);
        String otp = c.data.otps.get(mobile);
        if (u == null || otp == null || !otp.equals(c.get("otp"))) {
            c.fail("Invalid OTP");
            return;
        }
        c.data.otps.remove(mobile);
        u.put("DeviceId", c.get("DeviceId"));
        u.put("DeviceType", c.get("DeviceType"));
        Map<String, String> office = c.data.above(mobile, "C");
        Map<String, String> tm = c.data.above(mobile, "D");
        Map<String, String> d = new LinkedHashMap<>();
        d.put("RetailerName", u.get("RetailerName"));
        d.put("circlename", u.get("circlename"));
        d.put("utype", u.get("utype"));
        d.put("imagepath", u.get("imagepath"));
        d.put("OfficeWeeklyOff", office == null ? "" : office.get("OfficeWeeklyOff"));
        d.put("TMNo", tm == null ? "" : tm.get("MobileNo"));
        d.put("isprofileupdate", u.get("isprofileupdate"));
        c.put("q1", c.data.newSession(mobile));
        c.put("User_Detail", Collections.singletonList(d));
        c.ok("Login successful");
    }
}
