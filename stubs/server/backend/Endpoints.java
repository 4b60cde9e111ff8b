// Stand-in for the app's backend: the shared endpoints (sign-in, permissions, the error log, regions, cars, calls,
// pictures and the image host's upload); each part of the app registers its own in a class of its own.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static backend.BackendServer.reply;
import static backend.BackendServer.str;

public class Endpoints {
    static final String CRM = "crm.app.example", WWW = "www.app.example", IMAGE = "image1.app.example";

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
        s.route(CRM + "/api/home/UploadInventoryImages", r -> {
            if (r.user() == null) return reply(false, "登录已失效，请重新登录");
            List<String> names = new ArrayList<>();
            for (String name : r.get("ImgSrc").split(",")) if (!name.isEmpty()) names.add(name);
            s.attachments.computeIfAbsent(r.get("ImgType") + ":" + r.get("Iid"), k -> new ArrayList<>()).addAll(names);
            return reply(true, "图片上传成功");
        });
        s.route(CRM + "/Call/MakingCalls", r -> {
            if (r.user() == null) return reply(false, "登录已失效，请重新登录");
            if (str(r.get("called")).isEmpty()) return reply(false, "没有被叫号码");
            Map<String, String> call = new LinkedHashMap<>(r.form);
            call.remove("paras");
            s.calls.add(call);
            return reply(true, "呼叫已发起，请注意接听来电");
        });
        // regions: province -> city -> county
        s.route(CRM + "/api/home/GetProvince", r -> reply(true, pick(s.regions, null, null, "RegionId", "Name", "SPinYin")));
        s.route(CRM + "/api/home/GetCityByProvinceId", r -> children(s.regions, "RegionId", r.get("ProvinceId"), "cities", "暂无城市信息", "RegionId", "Name"));
        s.route(CRM + "/api/home/GetCountyByCityId", r -> children(all(s.regions, "cities"), "RegionId", r.get("CityId"), "counties", "暂无区县信息", "RegionId", "Name"));
        // cars: brand -> series -> model
        s.route(WWW + "/app/home/GetBrandUrl_2_0_6", r -> {
            List<Map<String, Object>> brands = pick(s.cars, null, null, "BrandId", "Initial", "Name");
            int size = Integer.parseInt(r.form.getOrDefault("pageSize", "1000")), from = (Integer.parseInt(r.form.getOrDefault("pageIndex", "1")) - 1) * size;
            return reply(true, brands.subList(Math.min(from, brands.size()), Math.min(from + size, brands.size())));
        });
        s.route(WWW + "/app/home/GetCheXi", r -> {
            List<Map<String, Object>> series = pick(all(s.cars, "series"), null, null, "SeriesId", "SeriesName", "SeriesGroupName", "BrandId");
            series.removeIf(m -> !str(m.get("BrandId")).equals(r.get("brandId")));
            return series.isEmpty() ? reply(false, "暂无车系信息") : reply(true, series);
        });
        s.route(WWW + "/app/home/GetCheXing", r -> {
            List<Map<String, Object>> models = all(all(s.cars, "series"), "models");
            models.removeIf(m -> !str(m.get("SeriesId")).equals(r.get("seriesID")));
            return models.isEmpty() ? reply(false, "暂无车型信息") : reply(true, models);
        });
        Accounts.register(s);
        Attendance.register(s);
        Inventory.register(s);
        Notices.register(s);
        Clues.register(s);
    }

    /** The children lists of every element, flattened; each child gets its parent's id key (e.g. BrandId) too. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> all(List<Map<String, Object>> parents, String childKey) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : parents) {
            for (Map<String, Object> c : (List<Map<String, Object>>) p.get(childKey)) {
                Map<String, Object> copy = new LinkedHashMap<>(c);
                for (String k : p.keySet()) if (k.endsWith("Id") && !copy.containsKey(k)) copy.put(k, p.get(k));
                out.add(copy);
            }
        }
        return out;
    }

    /** The given keys of the elements whose idKey equals id (all elements when idKey is null). */
    static List<Map<String, Object>> pick(List<Map<String, Object>> list, String idKey, String id, String... keys) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : list) {
            if (idKey != null && !str(m.get(idKey)).equals(id)) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            for (String k : keys) row.put(k, m.get(k));
            out.add(row);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Object children(List<Map<String, Object>> parents, String idKey, String id, String childKey, String none, String... keys) {
        for (Map<String, Object> p : parents) {
            if (str(p.get(idKey)).equals(id)) return reply(true, pick((List<Map<String, Object>>) p.get(childKey), null, null, keys));
        }
        return reply(false, none);
    }
}
