// Stand-in for the app's backend: the endpoints of check-ins (clock-in and clock-out punches with time, place and
// remark; their photos are attached by UploadInventoryImages), the month's attendance computed from the punches,
// and the work times (data file worktime.json).
package backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static backend.BackendServer.reply;
import static backend.BackendServer.str;
import static backend.Endpoints.CRM;

class Attendance {
    static void register(BackendServer s) {
        // punches: CheckID, UserID, isGo ("0" clock-in, "1" clock-out), Time, Address, Coordinate, Remark
        List<Map<String, Object>> punches = new CopyOnWriteArrayList<>();
        s.route(CRM + "/api/home/IsCheckIn", r -> {
            if (!signedIn(r, "Uid")) return reply(false, "登录已失效，请重新登录");
            Map<String, Object> in = punch(punches, r.get("Uid"), LocalDate.now(), "0"), out = punch(punches, r.get("Uid"), LocalDate.now(), "1");
            return reply(true, "", "check", in != null, "closeCheck", out != null,
                    "CheckTime", in == null ? "" : in.get("Time"), "CloseCheckTime", out == null ? "" : out.get("Time"));
        });
        s.route(CRM + "/api/home/CheckIn", r -> {
            if (!signedIn(r, "UserID")) return reply(false, "登录已失效，请重新登录");
            String isGo = "0".equals(r.get("isGo")) ? "0" : "1";
            if (punch(punches, r.get("UserID"), LocalDate.now(), isGo) != null) return reply(false, isGo.equals("0") ? "今天已打过上班卡" : "今天已打过下班卡");
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("CheckID", punches.size() + 1);
            p.put("UserID", r.get("UserID"));
            p.put("isGo", isGo);
            p.put("Time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
            p.put("Address", str(r.get("Address")));
            p.put("Coordinate", str(r.get("Coordinate")));
            p.put("Remark", str(r.get("Remark")));
            punches.add(p);
            return reply(true, str(p.get("CheckID")));
        });
        s.route(CRM + "/api/home/MyCheckIn", r -> {
            if (!signedIn(r, "UserID")) return reply(false, "登录已失效，请重新登录");
            YearMonth month = YearMonth.now();
            List<Map<String, Object>> days = new ArrayList<>();
            for (int d = 1; d <= month.lengthOfMonth(); d++) {
                Map<String, Object> in = punch(punches, r.get("UserID"), month.atDay(d), "0"), out = punch(punches, r.get("UserID"), month.atDay(d), "1");
                Map<String, Object> day = new LinkedHashMap<>();
                day.put("CheckID", in != null ? in.get("CheckID") : out != null ? out.get("CheckID") : 0);
                day.put("UserID", Integer.parseInt(r.get("UserID")));
                day.put("Time", month.atDay(d).toString());
                side(s, day, "Check", in, 7);
                side(s, day, "CloseCheck", out, 11);
                days.add(day);
            }
            return reply(true, days);
        });
        s.route(CRM + "/api/home/GetWorkTime", r -> {
            if (!signedIn(r, "UID")) return reply(false, "登录已失效，请重新登录");
            Map<String, Object> times = s.load("worktime.json", Map.class);
            return reply(true, "", "CheckTime", times.get("CheckTime"), "CloseCheckTime", times.get("CloseCheckTime"));
        });
    }

    /** The session's user is the one the request names under that key. */
    private static boolean signedIn(BackendServer.Request r, String uidKey) {
        Map<String, Object> u = r.user();
        return u != null && str(u.get("Uid")).equals(r.get(uidKey));
    }

    /** The user's clock-in ("0") or clock-out ("1") punch of that day, or null. */
    private static Map<String, Object> punch(List<Map<String, Object>> punches, String uid, LocalDate day, String isGo) {
        for (Map<String, Object> p : punches) {
            if (p.get("UserID").equals(uid) && p.get("isGo").equals(isGo) && str(p.get("Time")).startsWith(day.toString())) return p;
        }
        return null;
    }

    /** A day's clock-in (prefix "Check") or clock-out ("CloseCheck") fields; the photos are those attached as imgType. */
    private static void side(BackendServer s, Map<String, Object> day, String prefix, Map<String, Object> p, int imgType) {
        day.put(prefix + "Time", p == null ? "" : p.get("Time"));
        day.put(prefix + "Remark", p == null ? "" : p.get("Remark"));
        day.put(prefix + "Pic", p == null ? "" : String.join(",", s.attachments.getOrDefault(imgType + ":" + p.get("CheckID"), List.of())));
        day.put(prefix + "Address", p == null ? "" : p.get("Address"));
        day.put(prefix + "XYZ", p == null ? "" : p.get("Coordinate"));
        day.put("Is" + prefix, p == null ? 0 : 1);
    }
}
