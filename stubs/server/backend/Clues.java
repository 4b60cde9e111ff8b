// Stand-in for the app's backend: the endpoints of clues, follow-ups, closing clues and refusing work orders.
// Clue State: "0" open, "2" closed; work order State: "1" dispatched, "3" refused. Follow-ups are kept in a
// "follows" list on their clue, customer or work order.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.reply;
import static backend.BackendServer.str;
import static backend.Endpoints.CRM;

class Clues {
    static void register(BackendServer s) {
        s.route(CRM + "/clue/API/ApplyOrder", r -> {
            if (r.user() == null) return reply(false, "登录已失效，请重新登录");
            Map<String, Object> clue = find(s.clues, "ClueId", r.get("cid"));
            if (clue == null) return reply(false, "线索不存在");
            if (str(r.get("yyTime")).isEmpty() || str(r.get("yyAddress")).isEmpty()) return reply(false, "请填写预约时间和地点");
            clue.put("Apply", record(r, "yyTime", "yyAddress", "isTeam", "Address", "Coords", "uid"));
            return reply(true, "申请成功");
        });
        s.route(CRM + "/clue/API/GetClient", r -> {
            Map<String, Object> u = r.user();
            if (u == null) return reply(false, "登录已失效，请重新登录");
            return reply(true, Endpoints.pick(s.customers, "Uid", str(u.get("Uid")), "CID", "Name", "Mobile"));
        });
        s.route(CRM + "/clue/API/CloseClue", r -> {
            if (r.user() == null) return reply(false, "登录已失效，请重新登录");
            Map<String, Object> clue = find(s.clues, "ClueId", r.get("cid"));
            if (clue == null) return reply(false, "线索不存在");
            if (str(r.get("reason")).isEmpty()) return reply(false, "请输入关闭线索原因");
            if ("2".equals(clue.get("State"))) return reply(false, "线索已关闭");
            Map<String, Object> close = record(r, "reason", "Address", "Coords", "uid");
            close.put("Imgs", names(r.get("imgsrc")));
            clue.put("Close", close);
            clue.put("State", "2");
            return reply(true, "线索已关闭");
        });
        s.route(CRM + "/order/home/refuseWorkOrder", r -> {
            Map<String, Object> order = find(s.orders, "WorkId", r.get("WorkID"));
            if (order == null) return reply(false, "工单不存在");
            if (s.userById(r.get("Dealer")) == null || !str(order.get("Dealer")).equals(r.get("Dealer"))) return reply(false, "无权处理该工单");
            if (str(r.get("DealReason")).isEmpty()) return reply(false, "请输入拒绝工单原因");
            Map<String, Object> refuse = record(r, "DealReason", "address", "Coords", "Dealer");
            refuse.put("Imgs", names(r.get("Img")));
            order.put("Refuse", refuse);
            order.put("State", "3");
            return reply(true, "已拒绝工单");
        });
        s.route(CRM + "/clue/API/CreateFollow", r -> {
            if (r.user() == null) return reply(false, "登录已失效，请重新登录");
            return follow(s.clues, "ClueId", r, "线索不存在", names(r.get("imgsrc")));
        });
        s.route(CRM + "/api/home/CreatFollow", r -> {
            if (r.user() == null) return reply(false, "登录已失效，请重新登录");
            return follow(s.customers, "CID", r, "客户不存在", new ArrayList<>());
        });
        s.route(CRM + "/order/home/FollowWorkOrder", r -> {
            if (s.userById(r.get("FUID")) == null) return reply(false, "用户不存在");
            return follow(s.orders, "WorkId", r, "工单不存在", names(r.get("ImgSrc")));
        });
    }

    /** Adds a follow-up to the element whose idKey is SourceID; the reply's message is the new follow-up's id. */
    @SuppressWarnings("unchecked")
    private static Object follow(List<Map<String, Object>> list, String idKey, BackendServer.Request r, String none, List<String> imgs) {
        Map<String, Object> target = find(list, idKey, r.get("SourceID"));
        if (target == null) return reply(false, none);
        if (str(r.get("Remark")).isEmpty()) return reply(false, "请输入跟进内容");
        Map<String, Object> f = record(r, "Remark", "Address", "Coords", "FUID", "type");
        f.put("Imgs", imgs);
        f.put("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        synchronized (target) {
            List<Object> follows = (List<Object>) target.computeIfAbsent("follows", k -> new ArrayList<>());
            f.put("FollowId", str(target.get(idKey)) + "-" + (follows.size() + 1));
            follows.add(f);
        }
        return reply(true, f.get("FollowId"));
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String idKey, String id) {
        for (Map<String, Object> m : list) if (str(m.get(idKey)).equals(id)) return m;
        return null;
    }

    /** The given form fields that were sent. */
    private static Map<String, Object> record(BackendServer.Request r, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) if (r.get(k) != null) m.put(k, r.get(k));
        return m;
    }

    /** Comma-joined picture names as a list. */
    private static List<String> names(String joined) {
        List<String> out = new ArrayList<>();
        for (String n : str(joined).split(",")) if (!n.isEmpty()) out.add(n);
        return out;
    }
}
