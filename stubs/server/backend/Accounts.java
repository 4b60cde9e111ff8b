// Stand-in for the app's backend: the endpoints of sign-up, find password, sign-out, the home counters and the version check.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import static backend.BackendServer.reply;
import static backend.BackendServer.str;
import static backend.Endpoints.CRM;
import static backend.Endpoints.WWW;

class Accounts {
    /** Order states counted on the home screen: a clue still new, a work order waiting for acceptance. */
    static final String CLUE_NEW = "0", ORDER_TO_ACCEPT = "2";

    static void register(BackendServer s) {
        List<Map<String, Object>> staff = load(s, "staff_permissions.json"), versions = load(s, "versions.json");
        s.route(CRM + "/api/home/SendMessage", r -> {
            Map<String, String> p = s.decodeParas(r.get("paras"));
            String mobile = p == null ? "" : str(p.get("mobile"));
            if (mobile.isEmpty()) return reply(false, "请输入手机号码");
            int code = ThreadLocalRandom.current().nextInt(100000, 1000000);
            s.smsCodes.put(mobile, String.valueOf(code));
            // The code is only printed to this server's log; no text message is sent, even though
            // the reply says it was.
            s.log.println("短信验证码 " + mobile + ": " + code);
            return reply(true, "验证码已发送");
        });
        s.route(CRM + "/api/home/Register", r -> {
            Map<String, String> p = s.decodeParas(r.get("paras"));
            if (p == null || !codeMatches(s, p.get("mobile"), p.get("code"))) return reply(false, "验证码错误");
            if (s.findUser(p.get("mobile")) != null) return reply(false, "该手机号已注册");
            int uid = 0;
            for (Map<String, Object> u : s.users) uid = Math.max(uid, ((Number) u.get("Uid")).intValue());
            uid++;
            Map<String, Object> u = new LinkedHashMap<>();
            u.put("Uid", uid);
            u.put("UserName", p.get("mobile"));
            u.put("Mobile", p.get("mobile"));
            u.put("pwd", p.get("pwd"));
            u.put("Salt", UUID.randomUUID().toString().substring(0, 6));
            u.put("AntcheNum", String.format("AC%04d", uid));
            u.put("ShangJiAntcheNum", str(p.get("ShangJiAntcheNum")));
            u.put("antche", staff);
            s.users.add(u);
            s.smsCodes.remove(p.get("mobile"));
            return reply(true, "注册成功");
        });
        s.route(CRM + "/api/home/FindPwd", r -> {
            Map<String, String> p = s.decodeParas(r.get("paras"));
            if (p == null || !codeMatches(s, p.get("username"), p.get("code"))) return reply(false, "验证码错误");
            Map<String, Object> u = s.findUser(p.get("username"));
            if (u == null) return reply(false, "该手机号未注册");
            u.put("pwd", p.get("newpwd"));
            s.smsCodes.remove(p.get("username"));
            return reply(true, "密码修改成功");
        });
        s.route(CRM + "/api/home/Logout", r -> {
            Map<String, Object> u = sessionUser(r);
            if (u == null) return reply(false, "登录已失效，请重新登录");
            s.tokens.remove(str(u.get("Uid")));
            return reply(true, "退出成功");
        });
        s.route(CRM + "/api/home/GetDataShow", r -> {
            Map<String, Object> u = sessionUser(r);
            if (u == null) return reply(false, "登录已失效，请重新登录");
            String uid = str(u.get("Uid"));
            int sent = 0, fresh = 0, toAccept = 0;
            for (Map<String, Object> o : s.orders) {
                if (!str(o.get("Uid")).equals(uid)) continue;
                sent++;
                if (ORDER_TO_ACCEPT.equals(str(o.get("State")))) toAccept++;
            }
            for (Map<String, Object> c : s.clues) {
                if (str(c.get("Uid")).equals(uid) && CLUE_NEW.equals(str(c.get("State")))) fresh++;
            }
            List<Map<String, String>> show = new ArrayList<>();
            show.add(Map.of("name", "派单", "count", String.valueOf(sent)));
            show.add(Map.of("name", "新增", "count", String.valueOf(fresh)));
            show.add(Map.of("name", "验收", "count", String.valueOf(toAccept)));
            return reply(true, "获取成功", "datashow", show);
        });
        s.route(WWW + "/app/home/GetNewVersionsNumberAndUpdateAddress", r -> {
            for (Map<String, Object> v : versions) {
                if (str(v.get("androidOrIos")).equals(r.get("androidOrIos"))) {
                    return reply(true, Map.of("versionsNumber", v.get("versionsNumber"), "updateAddress", v.get("updateAddress")));
                }
            }
            return reply(false, "暂无版本信息");
        });
    }

    private static List<Map<String, Object>> load(BackendServer s, String file) {
        try {
            return s.load(file, new com.google.gson.reflect.TypeToken<List<Map<String, Object>>>() {}.getType());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The signed-in user, when the uid sent is that user's. */
    private static Map<String, Object> sessionUser(BackendServer.Request r) {
        Map<String, Object> u = r.user();
        return u != null && str(u.get("Uid")).equals(r.get("uid")) ? u : null;
    }

    private static boolean codeMatches(BackendServer s, String mobile, String code) {
        return mobile != null && code != null && code.equals(s.smsCodes.get(mobile));
    }
}
