// Stand-in for the app's backend: the endpoints of notices (each one's read flag kept per user) and online questions
// (a user's questions newest first, with their pictures and the answer when there is one). Seed data: notices.json,
// questions.json.
package backend;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static backend.BackendServer.reply;
import static backend.BackendServer.str;
import static backend.Endpoints.CRM;
import static backend.Endpoints.IMAGE;

class Notices {
    static final String EXPIRED = "登录已失效，请重新登录";

    static void register(BackendServer s) {
        List<Map<String, Object>> notices, questions;
        try {
            java.lang.reflect.Type list = new TypeToken<List<Map<String, Object>>>() {}.getType();
            notices = s.load("notices.json", list);
            questions = new CopyOnWriteArrayList<>(s.<List<Map<String, Object>>>load("questions.json", list));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // the notices each user has read, as "Uid:RID"
        Set<String> read = ConcurrentHashMap.newKeySet();
        for (Map<String, Object> n : notices) {
            for (Object uid : (List<?>) n.get("ReadUids")) read.add(str(uid) + ":" + str(n.get("RID")));
        }
        s.route(CRM + "/api/home/NoticeList", r -> {
            Map<String, Object> u = r.user();
            if (u == null) return reply(false, EXPIRED);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> n : notices) {
                Map<String, Object> row = Endpoints.pick(List.of(n), null, null, "RID", "SourceID", "ReTime", "Remark", "Url").get(0);
                row.put("IsRead", read.contains(str(u.get("Uid")) + ":" + str(n.get("RID"))) ? 1 : 0);
                rows.add(row);
            }
            rows.sort(Comparator.comparing(n -> -((Number) n.get("RID")).longValue()));
            return page(rows, r, "暂无公告");
        });
        s.route(CRM + "/api/home/NoticeIsRead", r -> {
            Map<String, Object> u = r.user();
            if (u == null) return reply(false, EXPIRED);
            if (Endpoints.pick(notices, "RID", r.get("rid")).isEmpty()) return reply(false, "公告不存在");
            read.add(str(u.get("Uid")) + ":" + r.get("rid"));
            return reply(true, "已读");
        });
        s.route(CRM + "/api/home/CreateProblemFeedback", r -> {
            Map<String, Object> u = r.user();
            if (u == null) return reply(false, EXPIRED);
            if (str(r.get("Remark")).trim().isEmpty()) return reply(false, "请输入提问内容");
            Map<String, Object> q = new LinkedHashMap<>();
            q.put("PFid", questions.stream().mapToLong(m -> ((Number) m.get("PFid")).longValue()).max().orElse(0) + 1);
            q.put("CreateUid", u.get("Uid"));
            q.put("Remark", r.get("Remark").trim());
            q.put("ImageName", str(r.get("ImageName")));
            q.put("State", 0);
            q.put("CreateDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            questions.add(q);
            return reply(true, "提问成功");
        });
        s.route(CRM + "/api/home/GetProblemFeedbackList", r -> {
            Map<String, Object> u = r.user();
            if (u == null) return reply(false, EXPIRED);
            List<Map<String, Object>> rows = Endpoints.pick(questions, "CreateUid", str(u.get("Uid")), "PFid", "Remark", "ImageName", "State", "CreateDateTime", "CreateUid");
            rows.sort(Comparator.comparing(q -> -((Number) q.get("PFid")).longValue()));
            return page(rows, r, "暂无提问");
        });
        s.route(CRM + "/api/home/GetProblemFeedbackDetail", r -> {
            Map<String, Object> u = r.user();
            if (u == null) return reply(false, EXPIRED);
            List<Map<String, Object>> found = Endpoints.pick(questions, "PFid", r.get("FPid"), "PFid", "Remark", "ImageName", "State", "CreateDateTime", "CreateUid", "Answer");
            if (found.isEmpty() || !str(found.get(0).get("CreateUid")).equals(str(u.get("Uid")))) return reply(false, "提问不存在");
            Map<String, Object> q = found.get(0);
            @SuppressWarnings("unchecked")
            Map<String, Object> answer = (Map<String, Object>) q.remove("Answer");
            JsonObject problem = new JsonObject(), result = new JsonObject(), message = new JsonObject();
            problem.add("ProblemFeedbackInfo", s.gson.toJsonTree(q));
            problem.add("ImageStrList", urls(q.get("ImageName")));
            if (answer == null) {
                result.add("ChuLiResultInfo", JsonNull.INSTANCE);
            } else {
                JsonObject info = s.gson.toJsonTree(Endpoints.pick(List.of(answer), null, null, "Rid", "Remark", "CreateDateTime", "CreateUid").get(0)).getAsJsonObject();
                info.add("PFid", s.gson.toJsonTree(q.get("PFid")));
                result.add("ChuLiResultInfo", info);
            }
            result.add("RImageStrList", urls(answer == null ? null : answer.get("ImageName")));
            message.add("problemFeedbackModel", problem);
            message.add("ChuLiResultModel", result);
            JsonObject body = reply(true, "");
            body.add("message", message);
            // the unanswered question's ChuLiResultInfo is sent as a JSON null
            return new GsonBuilder().serializeNulls().create().toJson(body);
        });
    }

    /** The rows of the page asked for (pageIndex from 1, pageSize); an empty page is refused with the message. */
    static Object page(List<Map<String, Object>> rows, BackendServer.Request r, String none) {
        int size = Integer.parseInt(r.form.getOrDefault("pageSize", "10")), from = (Integer.parseInt(r.form.getOrDefault("pageIndex", "1")) - 1) * size;
        if (from < 0 || from >= rows.size()) return reply(false, from == 0 ? none : "没有更多了");
        return reply(true, rows.subList(from, Math.min(from + size, rows.size())));
    }

    /** The image host's full addresses of comma-joined picture names; null where there are none (sent without pictures). */
    static JsonElement urls(Object names) {
        JsonArray out = new JsonArray();
        for (String name : str(names).split(",")) if (!name.isEmpty()) out.add("http://" + IMAGE + name);
        return out.size() == 0 ? JsonNull.INSTANCE : out;
    }
}
