// Stand-in for the app's backend: the endpoints of sign-in, permissions, the error log and the image host's upload.
package backend;

import java.util.Map;
import java.util.UUID;

import static backend.BackendServer.reply;
import static backend.BackendServer.str;

public class Endpoints {
    static final String CRM = "crm.app.example", IMAGE = "image1.app.example";

    static void register(BackendServer s) {
        s.route(CRM + "/api/home/Login", r -> {
            Map<String, String> p = s.decodeParas(r.get("paras"));
            Map<String, Object> u = p == null ? null : s.findUser(p.get("username"));
            if (u == null || !str(u.get("pwd")).equals(p.get("pwd"))) return reply(false, "用户名或密码错误");
            return reply(true, "登录成功", "Uid", ((Number) u.get("Uid")).intValue(), "UserName", u.get("UserName"),
                    "Mobile", u.get("Mobile"), "Salt", u.get("Salt"), "token", s.signIn(u), "AntcheNum", u.get("AntcheNum"));
        });
        s.route(CRM + "/api/home/GetPermissionsByUid", r -> {
            Map<String, Object> u = r.user();
            if (u == null || !str(u.get("Uid")).equals(r.get("uid"))) return reply(false, "登录已失效，请重新登录");
            return reply(true, Map.of("antche", u.get("antche")));
        });
        s.route(CRM + "/api/home/CreateLog", r -> {
            if (s.userById(r.get("Uid")) == null) return reply(false, "用户不存在");
            s.errorLogs.add(Map.of("Uid", r.get("Uid"), "error", r.get("error")));
            return reply(true, "保存成功");
        });
        s.route(IMAGE + "/CRM/upload", r -> {
            byte[] file = r.files.get("mFile");
            if (file == null) return reply(false, "没有上传文件");
            String path = "/CRM/upload/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
            s.images.put(path, file);
            return reply(true, path);
        });
    }
}
