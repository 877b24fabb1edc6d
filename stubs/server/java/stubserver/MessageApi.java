// Stub server, messages area: messages, appreciations and cautions sent down the team (one row per receiver, with its
// read mark and invitation answer), birthday and attendance alerts, and concerns (a thread of replies with a status).
package stubserver;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.MonthDay;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MessageApi {
    private static final List<String> TYPES = Arrays.asList("Message", "Appreciation", "Warning");
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /** Birthdays from today up to this many days ahead are announced. */
    private static final int BIRTHDAY_DAYS = 7;

    static void register(Map<String, Handler> m) {
        for (String s : new String[] {"GetMessageBoard", "GetMessageBoardTL1Wise"}) m.put(s, MessageApi::board);
        m.put("ReadMessage", MessageApi::read);
        m.put("AcceptDeclineInvitation", MessageApi::answer);
        for (String s : new String[] {"GetAttentionDistributorWise", "GetAttentionTMWise", "GetAttentionRMWise"}) m.put(s, MessageApi::alerts);
        for (String s : new String[] {"InsertMessage", "InsertMessageByDistributor", "InsertMessageByTM", "InsertMessageByRM"}) {
            m.put(s, MessageApi::send);
        }
        m.put("RMWiseDistributorWiseFOSList", TeamApi::distributorFos); // same list as the TM's, checked against the RM's team
        m.put("ConcernTypes", MessageApi::concernTypes);
        for (String s : new String[] {"InsertConcerns", "InsertConcernsDistributorWise", "InsertConcernsTMWise", "InsertConcernsTL2Wise",
                "InsertConcernsTL3Wise"}) m.put(s, MessageApi::concern);
        for (String s : new String[] {"GetConcerns", "GetConcernsByDistributor", "GetConcernsByTM", "GetConcernsByTL3"}) m.put(s, MessageApi::concerns);
        for (String s : new String[] {"GetConcernsDetails", "GetConcernsDistributorByDetails", "GetConcernsTMByDetails",
                "GetConcernsTL3ByDetails"}) m.put(s, MessageApi::thread);
    }

    private static String nz(String v) {
        return v == null ? "" : v;
    }

    /** "dd/MM/yyyy" and, when known, " hh:mm AM". */
    private static String shown(String date, String time) {
        String d = LocalDate.parse(date).format(DMY);
        return nz(time).isEmpty() ? d : d + " " + LocalTime.parse(time).format(DateTimeFormatter.ofPattern("hh:mm a"));
    }

    /** The session's user, who must also be the MobileNo (and SenderType, when sent) of the form. */
    private static boolean sender(Call c) {
        if (!c.requireSession()) return false;
        boolean same = c.get("MobileNo").equals(c.user.get("MobileNo"))
                && (!c.form.containsKey("SenderType") || c.get("SenderType").equals(c.user.get("utype")));
        if (!same) c.fail("Sender details do not match your login");
        return same;
    }

    static void board(Call c) {
        if (!c.requireSession()) return;
        String type = c.get("MessageType").isEmpty() ? "Message" : c.get("MessageType");
        List<Map<String, String>> mine = new ArrayList<>();
        for (Map<String, String> m : c.data.rows("messages", "ReceiverNo", c.user.get("MobileNo"))) if (type.equals(m.get("MessageType"))) mine.add(m);
        mine.sort(Comparator.comparing((Map<String, String> m) -> m.get("MessageDate") + " " + nz(m.get("MessageTime")))
                .thenComparing(m -> Integer.parseInt(m.get("Id"))).reversed());
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> m : mine) {
            Map<String, String> r = new LinkedHashMap<>(), from = c.data.user(m.get("SenderNo"));
            r.put("MessageID", m.get("Id"));
            r.put("MessageDate", shown(m.get("MessageDate"), m.get("MessageTime")));
            r.put("MessageData", m.get("MessageData"));
            r.put("RetailerName", from == null ? "" : from.get("RetailerName"));
            r.put("MessageRead", nz(m.get("MessageRead")));
            r.put("AcceptDeclineStatus", nz(m.get("AcceptDeclineStatus")));
            rows.add(r);
        }
        c.list(rows, type.equals("Warning") ? "No caution for you" : "No " + type.toLowerCase() + " for you yet");
    }

    /** One of the user's own messages, else null and a refusal. */
    private static Map<String, String> own(Call c) {
        Map<String, String> m = c.data.row("messages", "Id", c.get("MessageID"));
        if (m != null && c.user.get("MobileNo").equals(m.get("ReceiverNo"))) return m;
        c.fail("Message not found");
        return null;
    }

    static void read(Call c) {
        if (!c.requireSession()) return;
        Map<String, String> m = own(c);
        if (m == null) return;
        m.put("MessageRead", "R");
        c.ok("Message marked as read");
    }

    static void answer(Call c) {
        if (!sender(c)) return;
        Map<String, String> m = own(c);
        String status = c.get("AcceptDeclineStatus");
        if (m == null) return;
        if (!status.equals("Accepted") && !status.equals("Declined")) c.fail("Answer Accepted or Declined");
        else if (!nz(m.get("AcceptDeclineStatus")).isEmpty()) c.fail("You have already " + m.get("AcceptDeclineStatus").toLowerCase() + " this invitation");
        else {
            m.put("AcceptDeclineStatus", status);
            c.ok("Invitation " + status.toLowerCase());
        }
    }

    /** Receivers by ActionType: everyone below the sender, all of one type below, or the listed team members. */
    private static Set<Map<String, String>> receivers(Call c) {
        String action = c.method.equals("InsertMessage") ? "Individual" : c.get("ActionType");
        Set<Map<String, String>> r = new LinkedHashSet<>();
        String utype = action.equals("AllTM") ? "D" : action.equals("AllDistributor") ? "C" : action.equals("AllFOS") ? "B" : "";
        if (action.equals("Individual")) {
            for (String no : c.get("ReceiverMobileNo").split(",")) {
                if (no.trim().isEmpty()) continue;
                if (!c.data.inTeam(c.user, no.trim())) {
                    c.fail("Mobile number " + no.trim() + " is not in your team");
                    return null;
                }
                r.add(c.data.user(no.trim()));
            }
        } else if (action.equals("All") || !utype.isEmpty()) {
            for (Map<String, String> u : c.data.team(c.user.get("MobileNo"))) if (utype.isEmpty() || utype.equals(u.get("utype"))) r.add(u);
        } else {
            c.fail("Unknown receiver group " + action);
            return null;
        }
        return r;
    }

    static void send(Call c) {
        if (!sender(c)) return;
        String text = c.get("MessageData").trim(), type = c.get("MessageType");
        if (text.isEmpty()) {
            c.fail("Enter the message");
            return;
        }
        if (!TYPES.contains(type)) {
            c.fail("Unknown message type " + type);
            return;
        }
        Set<Map<String, String>> to = receivers(c);
        if (to == null) return;
        if (to.isEmpty()) {
            c.fail("Select at least one receiver");
            return;
        }
        String now = LocalTime.now().withSecond(0).withNano(0).toString();
        for (Map<String, String> u : to) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("SenderNo", c.user.get("MobileNo"));
            m.put("ReceiverNo", u.get("MobileNo"));
            m.put("MessageType", type);
            m.put("MessageData", text);
            m.put("MessageDate", LocalDate.now().toString());
            m.put("MessageTime", now);
            m.put("MessageRead", "");
            m.put("AcceptDeclineStatus", "");
            c.data.insert("messages", m);
        }
        c.ok((type.equals("Warning") ? "Caution" : type) + " sent to " + to.size() + (to.size() == 1 ? " person" : " people"));
    }

    /** Days from today to the next birthday of a dd/MM/yyyy date of birth; -1 when unreadable. */
    private static long daysToBirthday(String dob) {
        try {
            MonthDay md = MonthDay.from(LocalDate.parse(dob, DMY));
            LocalDate today = LocalDate.now(), next = md.atYear(today.getYear());
            if (next.isBefore(today)) next = md.atYear(today.getYear() + 1);
            return next.toEpochDay() - today.toEpochDay();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Active FOS of the caller's team with a birthday this week, or without a check-in today. */
    static void alerts(Call c) {
        if (!c.requireSession()) return;
        boolean birthday = c.get("ActionType").equals("BirthdayAlert");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> u : c.data.team(c.user.get("MobileNo"))) {
            if (!"B".equals(u.get("utype")) || !"1".equals(u.get("UserApprovedStatus"))) continue;
            String last;
            if (birthday) {
                Map<String, String> p = c.data.row("profiles", "MobileNo", u.get("MobileNo"));
                long days = p == null ? -1 : daysToBirthday(p.get("DOB"));
                if (days < 0 || days > BIRTHDAY_DAYS) continue;
                last = p.get("DOB") + (days == 0 ? " (today)" : "");
            } else {
                String latest = "";
                for (Map<String, String> a : c.data.rows("attendance", "MobileNo", u.get("MobileNo"))) {
                    if (nz(a.get("Attendance_Date")).compareTo(latest) > 0) latest = a.get("Attendance_Date");
                }
                if (latest.equals(LocalDate.now().toString())) continue;
                last = latest.isEmpty() ? "never" : shown(latest, "");
            }
            Map<String, String> r = new LinkedHashMap<>();
            r.put("RetailerName", u.get("RetailerName"));
            r.put("MobileNo", u.get("MobileNo"));
            r.put("LastDate", last);
            rows.add(r);
        }
        c.list(rows, birthday ? "No birthdays in the next " + BIRTHDAY_DAYS + " days" : "Every FOS has checked in today");
    }

    static void concernTypes(Call c) {
        boolean ok = c.requireSession();
        if (ok) {
            List<Map<String, String>> types = new ArrayList<>();
            for (Map<String, String> t : c.data.table("concern_types")) types.add(java.util.Collections.singletonMap("concerntype", t.get("concerntype")));
            c.put("concerntypes", types);
        }
        c.put("message", c.out.get("XCNF2").getAsString());
    }

    /** A concern the user raised or one raised in the user's team, else null and a refusal. */
    private static Map<String, String> visible(Call c, String id) {
        Map<String, String> k = c.data.row("concerns", "Id", id);
        if (k != null && (k.get("SenderNo").equals(c.user.get("MobileNo")) || c.data.inTeam(c.user, k.get("SenderNo")))) return k;
        c.fail("Concern not found");
        return null;
    }

    /** ConcernId "0" raises a concern; any other id adds a reply (text and/or photo) and sets the concern's status. */
    static void concern(Call c) {
        if (!sender(c)) return;
        String text = c.get("Message").trim(), photo = c.get("ImagePath"), id = c.get("ConcernId");
        boolean fresh = id.isEmpty() || id.equals("0");
        if (fresh && c.get("Subject").trim().isEmpty()) {
            c.fail("Choose the concern type");
            return;
        }
        if (text.isEmpty() && (fresh || photo.isEmpty())) {
            c.fail(fresh ? "Enter your concern" : "Enter a reply or attach a photo");
            return;
        }
        if (!photo.isEmpty()) {
            try {
                Base64.getMimeDecoder().decode(photo);
            } catch (IllegalArgumentException e) {
                c.fail("The photo could not be read");
                return;
            }
        }
        Map<String, String> k;
        if (fresh) {
            k = new LinkedHashMap<>();
            k.put("SenderNo", c.user.get("MobileNo"));
            k.put("Subject", c.get("Subject").trim());
            k.put("Concern_Date", LocalDate.now().toString());
            k.put("ConcernStatus", "Open");
            c.data.insert("concerns", k);
        } else {
            k = visible(c, id);
            if (k == null) return;
            String status = c.get("ConcernStatus");
            if (!status.equals("Resolved") && !status.equals("In Progress")) {
                c.fail("Choose Resolved or In Progress");
                return;
            }
            k.put("ConcernStatus", status);
        }
        Map<String, String> r = new LinkedHashMap<>();
        r.put("ConcernId", k.get("Id"));
        r.put("SenderNo", c.user.get("MobileNo"));
        r.put("Message", text);
        r.put("MessageDate", LocalDate.now().toString());
        r.put("MessageTime", LocalTime.now().withSecond(0).withNano(0).toString());
        r = c.data.insert("concern_replies", r);
        r.put("ImagePath", photo.isEmpty() ? "" : "http://images.example/concerns/" + r.get("Id") + ".jpg");
        c.ok(fresh ? "Your concern has been raised" : "Reply sent; the concern is " + k.get("ConcernStatus"));
    }

    static void concerns(Call c) {
        if (!c.requireSession()) return;
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> k : c.data.table("concerns")) {
            if (!k.get("SenderNo").equals(c.user.get("MobileNo")) && !c.data.inTeam(c.user, k.get("SenderNo"))) continue;
            List<Map<String, String>> replies = c.data.rows("concern_replies", "ConcernId", k.get("Id"));
            Map<String, String> r = new LinkedHashMap<>();
            r.put("ConcernId", k.get("Id"));
            r.put("Subject", k.get("Subject"));
            r.put("Concern_Date", shown(k.get("Concern_Date"), ""));
            r.put("Message", replies.isEmpty() ? "" : replies.get(0).get("Message"));
            r.put("ConcernStatus", k.get("ConcernStatus"));
            rows.add(0, r);
        }
        c.list(rows, "No concerns yet");
    }

    static void thread(Call c) {
        if (!c.requireSession()) return;
        Map<String, String> k = visible(c, c.get("ConcernId"));
        if (k == null) return;
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> m : c.data.rows("concern_replies", "ConcernId", k.get("Id"))) {
            Map<String, String> r = new LinkedHashMap<>(), from = c.data.user(m.get("SenderNo"));
            r.put("SenderMobileNo", m.get("SenderNo"));
            r.put("RetailerName", from == null ? "" : from.get("RetailerName"));
            r.put("Message", m.get("Message"));
            r.put("MessageDate", shown(m.get("MessageDate"), m.get("MessageTime")));
            r.put("ImagePath", nz(m.get("ImagePath")));
            r.put("UserImage", from == null ? "" : nz(from.get("imagepath")));
            rows.add(r);
        }
        c.list(rows).ok(k.get("Subject") + ": " + k.get("ConcernStatus"));
    }
}
