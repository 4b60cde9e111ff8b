// Stand-in for the app's backend: the endpoints of inventory and stock-takes. The stock (data/inventory.json "stock")
// holds one record per car taken, as the stock-take submit sends it; a stock-take report ("reports") is one user's
// stock-take of one day, and its counts are computed from the stock.
package backend;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static backend.BackendServer.reply;
import static backend.BackendServer.str;

class Inventory {
    static void register(BackendServer s) {
        Map<String, List<Map<String, Object>>> data;
        try {
            data = s.load("inventory.json", new TypeToken<Map<String, List<Map<String, Object>>>>() {}.getType());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        List<Map<String, Object>> stock = new CopyOnWriteArrayList<>(data.get("stock")), reports = new CopyOnWriteArrayList<>(data.get("reports"));
        s.route(Endpoints.CRM + "/api/home/GetInventoryManagementByUid", r -> {
            Map<String, Object> u = user(r, "Uid");
            if (u == null) return reply(false, "登录已失效，请重新登录");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> m : newestFirst(stock, "Iid")) if (str(m.get("Uid")).equals(str(u.get("Uid")))) rows.add(view(s, m, false));
            return page(rows, r.get("pageindex"), r.get("pagesize"), "暂无库存信息");
        });
        s.route(Endpoints.CRM + "/api/home/GetInventoryDetailById", r -> {
            Map<String, Object> u = user(r, "uid");
            if (u == null) return reply(false, "登录已失效，请重新登录");
            for (Map<String, Object> m : stock) {
                if (str(m.get("Iid")).equals(r.get("Id")) && str(m.get("Uid")).equals(str(u.get("Uid")))) return reply(true, view(s, m, true));
            }
            return reply(false, "库存信息不存在");
        });
        s.route(Endpoints.CRM + "/api/home/InsertInventoryManagement", r -> {
            Map<String, Object> u = user(r, "Uid");
            if (u == null) return reply(false, "登录已失效，请重新登录");
            List<Map<String, Object>> models = Endpoints.pick(Endpoints.all(Endpoints.all(s.cars, "series"), "models"), "ModelId", r.get("CarModel"), "ModelName");
            if (models.isEmpty()) return reply(false, "请选择车型");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Iid", nextId(stock, "Iid"));
            m.put("Uid", u.get("Uid"));
            for (String k : new String[]{"BrandId", "CarSeries", "CarModel"}) m.put(k, Long.parseLong(r.get(k)));
            m.put("ModelName", models.get(0).get("ModelName"));
            for (String k : new String[]{"Describe", "Address", "Coordinate", "StorageDateTime"}) m.put(k, str(r.get(k)));
            stock.add(m);
            String date = day(m);
            if (reports.stream().noneMatch(p -> str(p.get("Uid")).equals(str(u.get("Uid"))) && date.equals(p.get("Date")))) {
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("Pid", nextId(reports, "Pid"));
                p.put("Uid", u.get("Uid"));
                p.put("Date", date);
                p.put("ShenHeDateTime", "");
                reports.add(p);
            }
            return reply(true, m.get("Iid"));
        });
        s.route(Endpoints.CRM + "/api/home/GetInventoryReportByUid", r -> {
            Map<String, Object> u = user(r, "uid");
            if (u == null) return reply(false, "登录已失效，请重新登录");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> p : newestFirst(reports, "Pid")) if (str(p.get("Uid")).equals(str(u.get("Uid")))) rows.add(report(s, stock, p));
            return page(rows, r.get("pageindex"), r.get("pagesize"), "暂无盘点记录");
        });
        s.route(Endpoints.CRM + "/api/home/GetInventoryReportByPid", r -> {
            Map<String, Object> u = user(r, "Uid");
            if (u == null) return reply(false, "登录已失效，请重新登录");
            for (Map<String, Object> p : reports) {
                if (str(p.get("Pid")).equals(r.get("pid")) && str(p.get("Uid")).equals(str(u.get("Uid")))) return reply(true, report(s, stock, p));
            }
            return reply(false, "盘点记录不存在");
        });
    }

    /** The session's user, when the request names that user under the given key. */
    private static Map<String, Object> user(BackendServer.Request r, String uidKey) {
        Map<String, Object> u = r.user();
        return u != null && str(u.get("Uid")).equals(r.get(uidKey)) ? u : null;
    }

    /** A stock record under the names the list and the detail read: Describe as Remark, the model's text as CarModel. */
    private static Map<String, Object> view(BackendServer s, Map<String, Object> m, boolean images) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("Iid", m.get("Iid"));
        v.put("CarModel", m.get("ModelName"));
        v.put("Address", m.get("Address"));
        v.put("PanDianDateTime", m.get("StorageDateTime"));
        v.put("PanDianUserName", s.userById(str(m.get("Uid"))).get("UserName"));
        v.put("Remark", m.get("Describe"));
        if (images) {
            List<String> urls = new ArrayList<>();
            for (String name : s.attachments.getOrDefault("5:" + str(m.get("Iid")), List.of())) {
                if (s.images.containsKey(name) && urls.size() < 3) urls.add("http://" + Endpoints.IMAGE + name);
            }
            v.put("ImageList", urls);
        }
        return v;
    }

    /** A report's counts from the stock: the user's cars taken that day, of all the user's cars taken by then. */
    private static Map<String, Object> report(BackendServer s, List<Map<String, Object>> stock, Map<String, Object> p) {
        int taken = 0, held = 0;
        String last = "";
        List<String> describe = new ArrayList<>();
        for (Map<String, Object> m : stock) {
            if (!str(m.get("Uid")).equals(str(p.get("Uid"))) || day(m).compareTo(str(p.get("Date"))) > 0) continue;
            held++;
            if (!day(m).equals(p.get("Date"))) continue;
            taken++;
            describe.add(str(m.get("Describe")));
            if (str(m.get("StorageDateTime")).compareTo(last) > 0) last = str(m.get("StorageDateTime"));
        }
        Map<String, Object> checker = p.get("ShenHeUid") == null ? null : s.userById(str(p.get("ShenHeUid")));
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("Pid", p.get("Pid"));
        v.put("InventoryCount", held);
        v.put("PanDianCount", taken);
        v.put("PanDianState", taken >= held ? "全部" : "部分");
        v.put("PanDianUserName", s.userById(str(p.get("Uid"))).get("UserName"));
        v.put("PanDianDateTime", last);
        v.put("ShenHeUserName", checker == null ? "" : checker.get("UserName"));
        v.put("ShenHeDateTime", p.get("ShenHeDateTime"));
        v.put("Describe", String.join("；", describe));
        return v;
    }

    private static String day(Map<String, Object> m) {
        String t = str(m.get("StorageDateTime"));
        return t.length() >= 10 ? t.substring(0, 10) : t;
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> list, String idKey) {
        List<Map<String, Object>> out = new ArrayList<>(list);
        out.sort((a, b) -> Long.compare(Long.parseLong(str(b.get(idKey))), Long.parseLong(str(a.get(idKey)))));
        return out;
    }

    private static long nextId(List<Map<String, Object>> list, String idKey) {
        long max = 0;
        for (Map<String, Object> m : list) max = Math.max(max, Long.parseLong(str(m.get(idKey))));
        return max + 1;
    }

    /** One page (1-based) of the rows; an empty page is refused with the given message. */
    private static Object page(List<Map<String, Object>> rows, String pageindex, String pagesize, String none) {
        int size = Integer.parseInt(pagesize), from = (Integer.parseInt(pageindex) - 1) * size;
        if (from < 0 || from >= rows.size()) return reply(false, none);
        return reply(true, rows.subList(from, Math.min(from + size, rows.size())));
    }
}
