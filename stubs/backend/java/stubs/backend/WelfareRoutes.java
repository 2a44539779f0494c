// Stand-in for the app's own server: welfare tasks, sign-in, gold, read time, vouchers and book rewards.
package stubs.backend;

import static stubs.backend.Views.map;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.backend.Backend.Fail;
import stubs.backend.Backend.Style;
import stubs.backend.Store.User;

/** Gold is earned by tasks (each once, or once a day), sign-in and reading, and spent on gifts. */
final class WelfareRoutes {
    private WelfareRoutes() {
    }

    static void register(Backend b) {
        Store s = b.store;
        weekStart = null;
        b.on(r -> {
            List<Map<String, Object>> groups = new ArrayList<>();
            groups.add(map("name", "每日任务", "welfares", welfares(r, s, true, "welfare")));
            groups.add(map("name", "新手任务", "welfares", welfares(r, s, false, "welfare")));
            return map("items", groups);
        }, "api/user/LoadWelfaresNew");
        b.on(r -> map("welfares", welfares(r, s, null, "bean")), "api/Bean/GetBeanWelfares");
        b.on(r -> {
            User u = r.me();
            return map("gold", u.gold, "change", u.bean / 100.0, "todayReads", u.readMinutes.getOrDefault(Backend.today(), 0),
                    "reportDate", Backend.today(), "mentorInfo", Views.mentorInfo(u), "serverDate", Backend.today());
        }, "api/user/LoadWelfares");
        for (Map<String, Object> w : s.list("welfares")) {
            String path = String.valueOf(w.get("take"));
            if (w.get("take") == null) continue; // paid by the app's own ad, no endpoint
            if (path.startsWith("api/User/Take")) {
                b.on(r -> {
                    int gold = take(r.me(), w, r);
                    return map("num", gold, "reward", gold, "expireTime", "", "status", 1, "beanNum", 0);
                }, path);
            } else if (path.endsWith("UserShare")) {
                b.on(r -> map("gold", take(r.me(), w, r)), path);
            } else {
                b.on(r -> map("gold", take(r.me(), w, r), "token", "", "isClose", false), path);
            }
        }
        b.on(r -> {
            User u = r.me();
            String key = "circle:" + Backend.today();
            boolean joined = s.table("circles").stream().anyMatch(c -> SocialRoutes.members(c).contains(u.id));
            if (!joined) throw new Fail(400, "请先加入圈子");
            if (!u.welfareTaken.add(key)) throw new Fail(400, "今日已领取");
            u.addGold(10, "圈子任务");
            return map("gold", 10);
        }, "api/circle/ReciveCircleDetail");

        // sign-in: the new endpoints and the legacy /User/* ones share the days signed
        b.on(r -> {
            User u = r.me();
            if (u.signDays.contains(Backend.today())) throw new Fail(400, "今日已签到");
            return map("gold", sign(s, u, Backend.today()));
        }, "api/user/UserSign");
        b.on(r -> {
            User u = AccountRoutes.userArg(s, r);
            List<Map<String, Object>> details = new ArrayList<>();
            for (String day : week()) {
                int status = u.signDays.contains(day) ? 1 : day.compareTo(Backend.today()) < 0 ? 3 : 2;
                details.add(map("date", day, "status", status, "statusDesc", status == 1 ? "已签" : status == 3 ? "可补签" : "未签"));
            }
            return map("details", details, "opened", u.welfareTaken.contains("sign-box:" + week().get(0)), "haveReSignCard", u.welfareTaken.contains("resign-card"), "isEnd", true); // no card pages to load
        }, "api/user/GetSignWelfareDetails", "api/Sign/GetSignDetail");
        b.on(r -> {
            User u = AccountRoutes.userArg(s, r);
            String day = r.s("signinDate") == null ? Backend.today() : r.s("signinDate").substring(0, Math.min(10, r.s("signinDate").length()));
            if (u.signDays.contains(day) || day.compareTo(Backend.today()) > 0) throw new Fail(1001, "签到失败");
            if (!day.equals(Backend.today())) {
                if (!u.welfareTaken.remove("resign-card")) throw new Fail(1001, "没有补签卡");
            }
            return map("gold", sign(s, u, day));
        }, "api/user/SignWelfare");
        b.on(r -> {
            User u = AccountRoutes.userArg(s, r);
            return map("count", u.welfareTaken.contains("resign-card") ? 1 : 0, "productId", "resign-card"); // the cards the user has
        }, "api/user/GetSignWelfareCard");
        b.on(r -> {
            User u = AccountRoutes.userArg(s, r);
            if (!u.signDays.containsAll(week())) throw new Fail(400, "连续签到7天可开宝箱");
            if (!u.welfareTaken.add("sign-box:" + week().get(0))) throw new Fail(400, "本周已领取");
            u.welfareTaken.add("resign-card");
            return map("reward", "补签卡", "type", 1, "image", r.base() + "welfare/card.png"); // type 1: a re-sign card
        }, "api/user/GetSignWelfareRewardBox");
        b.on(Style.LEGACY, r -> {
            User u = AccountRoutes.userArg(s, r);
            List<Map<String, Object>> days = new ArrayList<>();
            for (String day : week()) {
                days.add(map("userID", u.id, "signDate", day, "goldNum", u.signDays.contains(day) ? goldFor(s, u, day) : 0, "isFuture", day.compareTo(Backend.today()) > 0,
                        "isVipSign", u.vip()));
            }
            return map("todayDate", Backend.today(), "prizeName", goldFor(s, u, Backend.today()) + "金豆", "signToday", u.signDays.contains(Backend.today()),
                    "hasSignLuckDraw", false, "signDetails", days);
        }, "api/User/FindSignDetails");
        b.on(Style.LEGACY, r -> {
            User u = AccountRoutes.userArg(s, r);
            String day = r.s("RepairDate") == null ? Backend.today() : r.s("RepairDate");
            if (u.signDays.contains(day) || day.compareTo(Backend.today()) > 0) throw new Fail(400, "已签到");
            if (!day.equals(Backend.today())) {
                if (u.gold < 20) throw new Fail(1003, "余额不足");
                u.addGold(-20, "补签");
            }
            int gold = sign(s, u, day);
            return map("coupon", 0, "bean", gold);
        }, "api/User/Sign", "api/User/RepairSign");
        b.on(Style.LEGACY, r -> map("prizeName", ""), "api/User/FindSignLuckyDetail");

        // reading time
        b.on(r -> {
            User u = r.me();
            String day = r.s("ReadDate") == null ? Backend.today() : r.s("ReadDate");
            u.readMinutes.merge(day, r.i("Number", 0), Integer::sum);
            int max = ((Number) s.config("readConfig").getOrDefault("MaxGold", 100)).intValue();
            int earned = u.goldLog.stream().filter(g -> "阅读时长".equals(g.get("source")) && String.valueOf(g.get("time")).startsWith(day))
                    .mapToInt(g -> (Integer) g.get("gold")).sum();
            int gold = Math.max(0, Math.min(r.i("Gold", 0), max - earned));
            if (gold > 0) u.addGold(gold, "阅读时长");
            return null;
        }, "api/user/UpLoadReadTimes");
        b.on(r -> {
            User u = r.me();
            List<Map<String, Object>> items = Backend.GSON.fromJson(r.s("items") == null ? "[]" : r.s("items"),
                    new com.google.gson.reflect.TypeToken<List<Map<String, Object>>>() { }.getType());
            int minutes = 0;
            for (Map<String, Object> it : items) {
                for (String k : new String[] {"readTime", "ReadTime", "minutes", "time"}) {
                    if (it.get(k) instanceof Number) minutes += ((Number) it.get(k)).intValue();
                }
            }
            u.readMinutes.merge(Backend.today(), minutes, Integer::sum);
            return map("messageId", r.s("MessageId"), "minutes", minutes);
        }, "action/AddReadTime");
        b.on(r -> exchange(r.me()), "userservice/GetWeekReadTimes");
        b.on(r -> {
            User u = r.me();
            Map<String, Object> st = exchange(u);
            int bean = (Integer) st.get("canExchangeBean");
            int coupon = (Integer) st.get("canExchangeCoupon");
            if (bean + coupon == 0) throw new Fail(400, "阅读时长不足");
            u.welfareTaken.add("exchange:" + week().get(0) + ":" + weekMinutes(u));
            u.bean += bean;
            u.coupon += coupon;
            Map<String, Object> rec = map("coupon", coupon, "source", "阅读兑换", "addTime", System.currentTimeMillis());
            s.table("coupons:" + u.id).add(0, rec);
            return map("bean", bean, "coupon", coupon);
        }, "action/TimeExchangeCoupon");
        b.on(Style.LEGACY, r -> {
            User u = AccountRoutes.userArg(s, r);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map.Entry<String, Integer> e : u.readMinutes.entrySet()) out.add(map("date", e.getKey(), "minutes", e.getValue()));
            return out;
        }, "api/User/FindUserReadTimes");
        b.on(Style.LEGACY, r -> {
            User u = AccountRoutes.userArg(s, r);
            int minutes = u.readMinutes.values().stream().mapToInt(Integer::intValue).sum();
            return map("level", 1 + minutes / 600, "experience", minutes, "nextLevelExperience", (1 + minutes / 600) * 600);
        }, "api/User/FindUserExperience");
        b.on(Style.LEGACY, r -> {
            User u = AccountRoutes.userArg(s, r);
            List<Map<String, Object>> out = new ArrayList<>();
            for (String c : u.categories) out.add(map("id", c, "name", s.categoryName(c)));
            return out;
        }, "api/User/FindUserFavoriteCategories");
        b.on(Style.LEGACY, r -> {
            User u = AccountRoutes.userArg(s, r);
            String src = String.valueOf(r.s("Source"));
            if (src.equals("share") || src.equals("bind") || src.equals("fr")) {
                // the task centre's vouchers: sharing once a day, binding a phone (or fr) once; 0 when taken
                boolean due = !src.equals("bind") || u.tel != null;
                int coupon = due && u.welfareTaken.add("task:" + src + (src.equals("share") ? Backend.today() : "")) ? (src.equals("share") ? 5 : 100) : 0;
                u.coupon += coupon;
                return map("coupon", coupon);
            }
            Map<String, Object> w = null;
            for (Map<String, Object> x : s.list("welfares")) if (String.valueOf(x.get("title")).equals(r.s("Source"))) w = x;
            int gold = w == null ? 0 : take(u, w, r);
            return map("gold", gold);
        }, "api/User/TaskSuccess");
        b.on(Style.TEXT, r -> {
            User u = AccountRoutes.userArg(s, r);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : s.table("coupons:" + u.id)) out.add(map("status", 1, "coupon", c.get("coupon"), "endDate", c.get("addTime")));
            return Backend.GSON.toJson(map("status", "1", "message", "success", "returnJSON", out, "extendInfo", map()));
        }, "api/User/FindCouponList");
        b.on(Style.LEGACY, r -> {
            User u = AccountRoutes.userArg(s, r);
            String date = r.s("Date");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : s.table("coupons:" + u.id)) {
                String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(((Number) c.get("addTime")).longValue()));
                if (date == null || date.startsWith(day)) out.add(c); // the app sends the day with its time
            }
            return out;
        }, "api/User/FindCouponItemList");
        b.on(Style.LEGACY, r -> map("timestamp", System.currentTimeMillis()), "main/GetPickGoldNumConfig");
        b.on(r -> map("hasTaked", r.me().welfareTaken.contains("wechat-public")), "userservice/GetWechatPublic");
        b.on(r -> map("url", r.s("url") + (r.s("url") != null && r.s("url").contains("?") ? "&" : "?") + "from=" + (r.user() == null ? "" : r.user().id)),
                "action/ShareUrl");
        b.on(r -> {
            User u = r.user(); // before its guest sign-in the app sends its device id
            if (u != null && r.s("PerfId") != null) u.perfId = r.s("PerfId");
            return null;
        }, "action/UpdatePerfID");
        b.on(r -> {
            s.table("sources").add(new java.util.LinkedHashMap<>(r.params));
            return map();
        }, "action/CreateUserSource");
        b.on(r -> {
            User u = r.me();
            Map<String, Integer> counts = new java.util.LinkedHashMap<>();
            for (Store.Progress p : u.progress.values()) {
                Store.Book book = s.book(p.bookId);
                if (book != null) counts.merge(s.categoryName(book.category), 1, Integer::sum);
            }
            return map("month", new SimpleDateFormat("yyyy-MM", Locale.ROOT).format(new Date()), "categories", counts);
        }, "userservice/GetMonthPerfer");

        // circle chests
        b.on(r -> map("maxCountBySelf", 3, "maxCountByOther", 3, "popupInterval", 60), "api/circle/LoadChestConfig");
        b.on(r -> {
            User u = r.me();
            String key = "chest:" + Backend.today() + ":";
            long opened = u.welfareTaken.stream().filter(k -> k.startsWith(key)).count();
            if (opened >= 3) throw new Fail(400, "今日宝箱已开完");
            u.welfareTaken.add(key + opened);
            u.addGold(5, "圈子宝箱");
            return map("gold", 5, "token", "", "isClose", false);
        }, "api/circle/OpenChest");

        // book rewards (gifts)
        b.on(r -> {
            Store.Book book = s.needBook(r.s("bookId"));
            List<Map<String, Object>> awards = s.table("awards:" + book.id);
            List<String> icons = new ArrayList<>();
            java.util.Set<String> givers = new java.util.LinkedHashSet<>();
            int coins = 0;
            for (Map<String, Object> a : awards) {
                givers.add(String.valueOf(a.get("userId")));
                coins += (Integer) a.get("gold");
            }
            for (String g : givers) icons.add(s.users.get(g).icon);
            List<Map<String, Object>> gifts = new ArrayList<>();
            for (Map<String, Object> g : s.list("gifts")) {
                gifts.add(map("id", g.get("id"), "name", g.get("name"), "gold", ((Number) g.get("gold")).intValue(), "icon", r.base() + "gift/" + g.get("id") + ".png"));
            }
            return map("ranking", 1, "awardUserTotal", givers.size(), "awardCoinTotal", coins, "awardUserIcons", icons, "gifts", gifts);
        }, "service/GetBookAwardInfo");
        b.on(r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> g : s.list("gifts")) {
                out.add(map("id", g.get("id"), "name", g.get("name"), "gold", ((Number) g.get("gold")).intValue(), "icon", r.base() + "gift/" + g.get("id") + ".png"));
            }
            return out;
        }, "service/GetAwardRecommendConfig");
        b.on(r -> {
            Store.Book book = s.needBook(r.s("bookId"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> a : s.table("awards:" + book.id)) {
                out.add(map("giftIcon", r.base() + "gift/" + a.get("giftId") + ".png", "giftName", a.get("giftName"),
                        "nickName", s.users.get(String.valueOf(a.get("userId"))).name, "awardTime", a.get("time")));
            }
            if (r.b("onlyTop3")) out = Views.page(out, 1, 3);
            int pi = Math.max(1, r.i("pageIndex", 1));
            int ps = r.i("pageSize", 20) <= 0 ? 20 : r.i("pageSize", 20);
            return map("awardRecords", Views.page(out, pi, ps), "isEnd", Views.isEnd(out, pi, ps));
        }, "service/GetBookAwardList");
        b.on(r -> {
            User u = r.me();
            Store.Book book = s.needBook(r.s("bookId"));
            // a gift (configId) or a plain amount of gold (gold, the reward of an uploaded book)
            Map<String, Object> gift = r.s("configId") == null && r.s("gold") != null
                    ? map("id", "", "name", r.s("gold") + "金币", "gold", r.i("gold", 0))
                    : s.find("gifts", r.need("configId"));
            if (gift == null) throw new Fail(404, "no gift");
            int gold = ((Number) gift.get("gold")).intValue();
            if (gold <= 0) throw new Fail(400, "bad gold");
            if (u.gold < gold) throw new Fail(1003, "余额不足");
            u.addGold(-gold, "打赏《" + book.title + "》" + gift.get("name"));
            s.table("awards:" + book.id).add(0, map("userId", u.id, "giftId", gift.get("id"), "giftName", gift.get("name"), "gold", gold, "time", Backend.now()));
            return map("gold", String.valueOf(u.gold), "giftName", String.valueOf(gift.get("name")));
        }, "action/Reward");
    }

    /**
     * The welfare tasks: daily ones (daily = true), one-time ones (false) or all (null). A task is listed under
     * its code for the page (welfare: the welfare tab's, bean: the sign page's), the one whose tap does what it
     * says; a task with none for the page is only taken by its endpoint.
     */
    private static List<Map<String, Object>> welfares(Req r, Store s, Boolean daily, String code) {
        List<Map<String, Object>> out = new ArrayList<>();
        User u = r.user();
        for (Map<String, Object> w : s.list("welfares")) {
            boolean isDaily = String.valueOf(w.get("desc")).startsWith("每日") || String.valueOf(w.get("take")).contains("ReadTimes");
            if (daily != null && daily != isDaily || !(w.get(code) instanceof Number)) continue;
            int id = ((Number) w.get(code)).intValue();
            boolean done = u != null && u.welfareTaken.contains(key(w));
            out.add(map("title", w.get("title"), "welfare", id, "icon", r.base() + "welfare/" + id + ".png", "intro", w.get("desc"),
                    "littleIcon", "", "desc", ((Number) w.get("gold")).intValue() + "金币", "performDesc", done ? "已完成" : "去完成"));
        }
        return out;
    }

    private static String key(Map<String, Object> w) {
        String path = String.valueOf(w.get("take"));
        boolean daily = String.valueOf(w.get("desc")).startsWith("每日") || path.contains("ReadTimes");
        return "welfare:" + path + (daily ? ":" + Backend.today() : "");
    }

    /** Grants a welfare task's gold once (once a day for daily ones), checking what it needs. */
    private static int take(User u, Map<String, Object> w, Req r) throws Fail {
        String path = String.valueOf(w.get("take"));
        if (path.endsWith("TakeFirstRecharge")) throw new Fail(400, "首次充值后才能领取");
        if (path.endsWith("TakeReadTimes") && u.readMinutes.getOrDefault(Backend.today(), 0) < 30) throw new Fail(400, "今日阅读不足30分钟");
        if (path.endsWith("TakeNewUserFree") && !u.created.startsWith(Backend.today())) throw new Fail(400, "仅限新用户");
        if (!u.welfareTaken.add(key(w))) throw new Fail(400, "已领取");
        int gold = ((Number) w.get("gold")).intValue();
        if (gold > 0) u.addGold(gold, String.valueOf(w.get("title")));
        if (path.endsWith("TakeNewUserFree")) u.vipUntil = Math.max(u.vipUntil, System.currentTimeMillis() + 24L * 3600 * 1000);
        return gold;
    }

    /** Signs the day in and pays the day's gold: day n of an unbroken run earns signGold[n-1]. */
    private static int sign(Store s, User u, String day) {
        u.signDays.add(day);
        int gold = goldFor(s, u, day);
        u.addGold(gold, "签到");
        return gold;
    }

    private static int goldFor(Store s, User u, String day) {
        List<?> table = (List<?>) s.configs.get("signGold");
        int run = 1;
        String d = shift(day, -1);
        while (u.signDays.contains(d) && run < table.size()) {
            run++;
            d = shift(d, -1);
        }
        return ((Number) table.get(run - 1)).intValue();
    }

    private static String shift(String day, int days) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(day));
            c.add(Calendar.DAY_OF_MONTH, days);
            return f.format(c.getTime());
        } catch (Exception e) {
            return day;
        }
    }

    /** The first day of the sign-in week (yyyy-MM-dd) where a test sets it; null: this week's Monday. */
    static volatile String weekStart;

    /** The seven days of this week, Monday first (or from weekStart). */
    static List<String> week() {
        Calendar c = Calendar.getInstance();
        int dow = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DAY_OF_MONTH, -dow);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            out.add(weekStart == null ? f.format(c.getTime()) : shift(weekStart, i));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return out;
    }

    private static int weekMinutes(User u) {
        int n = 0;
        for (String day : week()) n += u.readMinutes.getOrDefault(day, 0);
        return n;
    }

    /** Read-time exchange: every 60 minutes this week not yet exchanged give 10 beans and 1 coupon. */
    private static Map<String, Object> exchange(User u) {
        int minutes = weekMinutes(u);
        int exchanged = 0;
        String prefix = "exchange:" + week().get(0) + ":";
        for (String k : u.welfareTaken) if (k.startsWith(prefix)) exchanged = Math.max(exchanged, Integer.parseInt(k.substring(prefix.length())));
        int units = Math.max(0, (minutes - exchanged) / 60);
        boolean top = minutes >= 600;
        return map("readTimes", minutes * 60, "hasExchangedBean", exchanged / 60 * 10, "hasExchangedCoupon", exchanged / 60,
                "canExchangeBean", top ? 0 : units * 10, "canExchangeCoupon", top ? 0 : units, "needReadTimes", (60 - (minutes - exchanged) % 60) * 60,
                "isTopLimit", top);
    }
}
