// Stand-in for the app's own server: app configs, open screens, fonts, banners, ad slots (none filled), stats, images and pages.
package stubs.backend;

import static stubs.backend.Views.map;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubs.backend.Backend.Fail;
import stubs.backend.Backend.Raw;
import stubs.backend.Backend.Style;
import stubs.backend.Store.User;

/** Configuration and resource endpoints; ads fill no slot, stats are checked by signature and counted. */
final class ConfigRoutes {
    private ConfigRoutes() {
    }

    static void register(Backend b) {
        Store s = b.store;
        b.on(r -> {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : s.config("configDetail").entrySet()) {
                out.put(e.getKey(), String.valueOf(e.getValue()).replace("{base}", r.base()));
            }
            return map("configDetail", out);
        }, "service/GetAppConfigs");
        b.on(r -> {
            Map<String, Object> irc = new LinkedHashMap<>(s.config("irc"));
            irc.put("urlInfo", map("welfare", r.base() + "free-read/welfare.html", "gold", r.base() + "free-read/wallet.html?type=0",
                    "invitation", r.base() + "h5/invite.html", "userAgreement", r.base() + "h5/agreement.html",
                    "privacyPolicyUrl", r.base() + "h5/privacy.html", "about", r.base() + "h5/about.html"));
            return irc;
        }, "service/GetIrcGeneralInfo");
        b.on(r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> sc : s.list("screens")) {
                List<String> images = new ArrayList<>();
                images.add(r.base() + sc.get("image"));
                out.add(map("id", sc.get("id"), "name", sc.get("name"), "images", images, "land", Views.land(sc.get("land")),
                        "fire", Backend.today() + " 00:00:00", "expire", "2099-12-31 23:59:59", "duration", sc.get("duration"),
                        "weight", ((Number) sc.get("weight")).intValue(), "screenType", 1, "screenSource", 1));
            }
            return map("screens", out);
        }, "service/GetOpenScreenInfo");
        b.on(r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> f : s.list("fonts")) {
                out.add(map("showDivider", false, "nameCN", f.get("nameCN"), "size", ((Number) f.get("size")).intValue(),
                        "img", r.base() + "fonts/" + f.get("nameCN") + ".png", "url", r.base() + f.get("url")));
            }
            return map("fonts", out);
        }, "service/GetFontList");
        b.on(r -> s.config("global"), "api/Config/ListAll");
        b.on(r -> s.config("readConfig"), "api/user/LoadReadConfigs");
        b.on(r -> {
            Map<String, Object> u = s.config("appUpdate");
            String current = String.valueOf(u.get("version"));
            // the app sends its version code: its version name without the dots (5.69.5 is 5695)
            boolean newer = r.s("version") != null && compare(current.replace(".", ""), r.s("version")) > 0;
            return map("isExist", newer, "versionInfo", map("version", parseFloat(current), "versionDesc", current, "type", 0,
                    "intro", new ArrayList<>(List.of(String.valueOf(u.get("desc")))), "url", r.base() + u.get("url")));
        }, "service/GetAppUpdateRemind");
        b.on(Style.RAW, r -> new Raw("application/vnd.android.package-archive", new byte[] {'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}), String.valueOf(s.config("appUpdate").get("url")));
        b.on(r -> map("acivities", new ArrayList<>()), "service/GetDialogActivity");
        b.on(r -> map("banners", banners(r, s)), "service/GetBookShelfBanner");
        b.on(r -> {
            List<Map<String, Object>> out = banners(r, s);
            for (Map<String, Object> bn : out) bn.put("icon", bn.get("img")); // BannerModel reads its picture as icon
            return map("bannerQos", out);
        }, "api/ad/LoadCommonBanners");
        b.on(r -> {
            Map<String, Object> bn = s.list("banners").isEmpty() ? null : s.list("banners").get(0);
            return map("shelfTag", bn == null ? null : map("recommendId", "1", "title", bn.get("title"), "imageUrl", r.base() + bn.get("img"),
                    "land", Views.land(bn.get("land")), "weight", 1));
        }, "api/BookShelf/GetBookShelfTag");
        b.on(r -> {
            Map<String, Object> bn = s.list("banners").isEmpty() ? null : s.list("banners").get(0);
            return bn == null ? null : map("img", r.base() + bn.get("img"), "title", bn.get("title"), "weight", 1, "order", 0, "land", Views.land(bn.get("land")));
        }, "api/Recharge/GetActivityConfig");
        b.on(r -> {
            List<Map<String, Object>> icons = new ArrayList<>();
            for (Map<String, Object> c : s.list("categories")) {
                icons.add(map("title", c.get("name"), "desc", "", "icon", r.base() + "category/" + c.get("id") + ".png", "type", 0,
                        "land", Views.land(map("landType", 16, "param1", c.get("id"), "param2", c.get("name")))));
            }
            List<Map<String, Object>> cards = new ArrayList<>();
            for (Map<String, Object> l : s.list("bookLists")) {
                cards.add(map("imgs", new ArrayList<>(), "title", l.get("title"), "desc", l.get("desc"),
                        "land", Views.land(map("landType", 8, "param1", l.get("id"), "param2", l.get("title")))));
            }
            for (Map<String, Object> l : s.list("storeLists")) {
                cards.add(map("imgs", new ArrayList<>(), "title", l.get("name"), "desc", l.get("desc"), "land", Views.land(l.get("land"))));
            }
            return map("icons", icons, "cards", cards);
        }, "api/Found/GetRichConfigInfo");
        b.on(r -> map("ad", null), "api/Ament/Content");
        b.on(r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            out.add(map("title", "好书分享", "url", r.base() + "h5/share.html", "icon", r.base() + "share/icon.png",
                    "description", "我在读一本好书，一起来读吧", "intro", ""));
            return map("copywriting", out);
        }, "api/Bean/GetShareCopywriting");
        b.on(r -> {
            Store.Book first = s.books.get(0);
            return map("perId", r.user() == null ? "" : r.user().perfId, "bookId", first.id);
        }, "api/book/LoadPromotionBook");
        b.on(r -> {
            User u = r.me();
            if (!u.vip() || u.vipUntil - System.currentTimeMillis() > 3L * 24 * 3600 * 1000) return null;
            return map("title", "VIP即将到期", "desc", "到期时间 " + Views.vipDate(u), "btnLabel", "续费", "icon", "",
                    "land", map("landType", 35));
        }, "api/user/VipRemind");

        // ad slots: the positions the app reads are open (configs' ads), their SDK stand-ins fill none; operate ads by their position
        b.on(r -> {
            Map<String, Object> ads = new LinkedHashMap<>(s.config("ads"));
            ads.put("operateAds", new ArrayList<>());
            return ads;
        }, "api/ad/LoadShowAdConfigs");
        b.on(r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> ad : s.list("operateAds")) {
                if (!ad.get("position").equals(r.s("AdPosition"))) continue;
                out.add(map("id", ad.get("id"), "name", ad.get("name"), "img", r.base() + ad.get("img"), "weight", 1,
                        "fire", Backend.today() + " 00:00:00", "expire", "2099-12-31 23:59:59", "land", Views.land(ad.get("land"))));
            }
            return map("isOpen", false, "isShow", false, "configs", new ArrayList<>(), "operateAds", out);
        }, "api/ad/LoadOperateAds");
        b.on(r -> map("advPos", r.s("adPosition")), "api/ad/LoadAdConfigs");
        b.on(r -> new ArrayList<>(), "api/ad/GetAdHelps");
        b.on(r -> {
            User u = r.me();
            return map("gold", u.gold, "isClose", u.adClosed);
        }, "api/user/CloseSpecificAd");
        b.on(r -> map("result", false, "videoSource", r.i("VideoSource", 0), "orderId", r.s("OrderId")), "api/user/SigmobCall");
        b.on(Style.RAW, r -> Raw.json(map("items", new ArrayList<>())), "android/YOUR_APP_KEY/YOUR_APP_SECRET");
        b.on(Style.TEXT, r -> "success", "click/YOUR_APP_KEY/YOUR_APP_SECRET");

        // stats: {base:{deviceId, sn, sign}, records:[...]}, sign = SignUtil.sign(deviceId + "_" + sn, key)
        b.on(Style.RAW, r -> {
            Map<?, ?> batch = Backend.GSON.fromJson(new String(r.body, StandardCharsets.UTF_8), Map.class);
            Map<?, ?> base = batch == null ? null : (Map<?, ?>) batch.get("base");
            if (base == null) return Raw.json(map("code", 400, "success", false));
            try {
                b.checkSign(base.get("deviceId") + "_" + base.get("sn"), String.valueOf(base.get("sign")));
            } catch (Fail f) {
                return Raw.json(map("code", 1001, "success", false));
            }
            List<?> records = (List<?>) batch.get("records");
            s.table("stats").add(map("deviceId", base.get("deviceId"), "count", records == null ? 0 : records.size()));
            return Raw.json(map("code", 200, "success", true));
        }, "stat");
        b.on(Style.RAW, ConfigRoutes::font, "fonts/songti.ttf", "fonts/kaiti.ttf");
        b.on(Style.RAW, r -> page("书城"), "", "index.html");
    }

    private static List<Map<String, Object>> banners(Req r, Store s) {
        List<Map<String, Object>> out = new ArrayList<>();
        int i = 0;
        for (Map<String, Object> bn : s.list("banners")) {
            out.add(map("img", r.base() + bn.get("img"), "title", bn.get("title"), "weight", 1, "order", i++, "land", Views.land(bn.get("land")), "bgColor", "#FFFFFF"));
        }
        return out;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseInt(x[i]) : 0;
            int q = i < y.length ? parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static float parseFloat(String s) {
        String[] p = s.split("\\.");
        return p.length < 2 ? parseInt(p[0]) : Float.parseFloat(parseInt(p[0]) + "." + parseInt(p[1]));
    }

    /** A placeholder image: one solid colour picked from the path, so different images tell apart. */
    static Raw image(Req r) throws Exception {
        BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((r.path.hashCode() & 0xff) / 255f, 0.45f, 0.8f));
        g.fillRect(0, 0, 120, 160);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Raw("image/png", out.toByteArray());
    }

    /** A font: a copy of the first TrueType font this machine has. */
    private static Raw font(Req r) throws Exception {
        for (String dir : new String[] {"/usr/share/fonts", "/usr/lib/jvm", System.getProperty("java.home")}) {
            File f = find(new File(dir), 4);
            if (f != null) return new Raw("font/ttf", Files.readAllBytes(f.toPath()));
        }
        throw new Fail(404, "no font on this machine");
    }

    private static File find(File dir, int depth) {
        File[] list = dir.listFiles();
        if (list == null || depth < 0) return null;
        for (File f : list) if (f.isFile() && f.getName().toLowerCase().endsWith(".ttf")) return f;
        for (File f : list) {
            if (!f.isDirectory()) continue;
            File x = find(f, depth - 1);
            if (x != null) return x;
        }
        return null;
    }

    static Raw page(String title) {
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3></body></html>";
        return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
