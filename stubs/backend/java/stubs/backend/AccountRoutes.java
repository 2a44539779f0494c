// Stand-in for the app's own server: accounts, SMS codes, logins, user info, coins, VIP and (never paid) orders.
package stubs.backend;

import static stubs.backend.Views.map;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import stubs.backend.Backend.Fail;
import stubs.backend.Backend.Raw;
import stubs.backend.Backend.Style;
import stubs.backend.Store.User;

/** Account endpoints. SMS codes are issued per phone number, printed, and good for ten minutes. */
final class AccountRoutes {
    private AccountRoutes() {
    }

    private static final Random RANDOM = new Random();
    private static final Map<String, byte[]> ICONS = new HashMap<>();
    private static String captcha = "";

    static void register(Backend b) {
        Store s = b.store;
        b.on(r -> map("resultType", issueCode(s, r.s("tel", "PhoneNum"))), "api/User/ApplyVeriCode");
        b.on(Style.LEGACY, r -> {
            int rt = issueCode(s, r.s("tel"));
            if (rt != 0) throw new Fail(400, rt == 1 ? "手机号码错误" : "发送太频繁");
            return map("msg", "success");
        }, "main/SendValidCode");
        b.on(r -> phoneLogin(s, r), "api/user/PhoneLogin");
        b.on(r -> passwordLogin(s, r), "api/user/UserNameLogin");
        b.on(r -> partnerLogin(s, r), "api/user/PartnerLogin");
        b.on(r -> map("resultType", checkCode(s, r.s("PhoneNum"), r.s("Yzm")) ? 1 : 2), "api/user/ValidCode");
        b.on(r -> {
            String tel = r.s("PhoneNum");
            if (!checkCode(s, tel, r.s("Yzm"))) return map("resultType", 2);
            User u = s.userByTel(tel);
            if (u == null) return map("resultType", 3);
            u.password = r.need("PassWord");
            return login(u, false);
        }, "api/user/ChangePwd");
        b.on(r -> {
            User u = r.me();
            String tel = r.need("Tel");
            if (!checkCode(s, tel, r.s("Code"))) throw new Fail(400, "验证码错误");
            User other = s.userByTel(tel);
            if (other != null && other != u) throw new Fail(400, "telexists");
            boolean first = u.tel == null;
            u.tel = tel;
            u.roleId = "01";
            int gold = first ? 20 : 0;
            if (gold > 0) u.addGold(gold, "绑定手机");
            return map("gold", gold);
        }, "api/user/BindTel");
        b.on(r -> {
            User u = r.me();
            String newTel = r.need("NewPhone");
            if (u.tel != null && !u.tel.equals(r.s("OldPhone"))) return map("resultType", 3);
            if (!checkCode(s, newTel, r.s("Yzm"))) return map("resultType", 2);
            if (s.userByTel(newTel) != null) throw new Fail(400, "telexists");
            u.tel = newTel;
            return login(u, false);
        }, "api/user/ChangeTel");
        b.on(Style.TEXT, r -> {
            String tel = r.s("tel");
            if (tel == null || r.s("password") == null) return "error:参数不全";
            if (s.userByTel(tel) != null) return "telexists";
            if (!checkCode(s, tel, r.s("yzm"))) return "yzm error";
            User u = s.newUser("01");
            u.tel = tel;
            u.password = r.s("password");
            return "success";
        }, "main/RegisterByTel");
        b.on(Style.TEXT, r -> {
            String name = r.s("username");
            if (name == null || r.s("password") == null) return "error:参数不全";
            if (captcha.isEmpty() || !captcha.equalsIgnoreCase(r.s("yzm"))) return "yzm error";
            captcha = "";
            for (User x : s.users.values()) if (name.equals(x.name) || name.equals(x.tel)) return "error:用户名已存在";
            User u = s.newUser("01");
            u.name = r.s("nickname") == null ? name : r.s("nickname");
            u.tel = name.matches("1\\d{10}") ? name : null;
            u.password = r.s("password");
            return "success";
        }, "CN/RegisterForAjax.aspx");
        b.on(Style.RAW, r -> captchaImage(), "JpegImage.aspx");
        b.on(Style.LEGACY, r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            String idfa = r.s("idfa");
            for (User u : s.users.values()) if (idfa != null && idfa.equals(u.device)) out.add(Views.legacyUser(u));
            return out;
        }, "main/getUsersByIdfa");

        // user info
        b.on(r -> {
            User u = r.me();
            return map("gold", u.gold, "change", u.bean / 100.0, "todayReads", u.readMinutes.getOrDefault(Backend.today(), 0),
                    "reportDate", Backend.today(), "mentorInfo", Views.mentorInfo(u), "isVip", u.vip(), "vipExpireDate", Views.vipDate(u), "coin", u.gold, "coupon", u.coupon);
        }, "api/user/LoadUserInfo");
        b.on(Style.LEGACY, r -> {
            User u = userArg(s, r);
            return map("NickName", u.name, "Gender", String.valueOf(u.gender), "UserIconURL", u.icon, "Intro", u.intro);
        }, "Api/User/UserDetail");
        b.on(Style.LEGACY, r -> {
            User u = userArg(s, r);
            if (r.s("NickName") != null) u.name = r.s("NickName");
            if (r.s("Gender") != null) u.gender = r.i("Gender", u.gender);
            if (r.s("Intro") != null) u.intro = r.s("Intro");
            byte[] icon = r.files.get("userIconFile");
            if (icon != null && icon.length > 0) {
                ICONS.put(u.id, icon);
                u.icon = r.base() + "icon/" + u.id + ".png";
            }
            return u.icon;
        }, "Api/User/UpdateUserDetail");
        b.on(Style.RAW, r -> {
            String name = r.path.substring(r.path.lastIndexOf('/') + 1);
            byte[] icon = ICONS.get(name.replace(".png", ""));
            return icon != null ? new Raw("image/png", icon) : ConfigRoutes.image(r);
        }, "icon");
        b.on(r -> {
            String uid = r.need("userId");
            User u = s.users.get(uid);
            if (u == null) throw new Fail(404, "no user " + uid);
            return map("createTime", System.currentTimeMillis(), "token", u.token);
        }, "service/GetTokenForUID");
        b.on(r -> map("gold", r.me().gold, "token", r.me().token, "isClose", r.me().adClosed), "api/user/LoadToken");
        b.on(r -> null, "api/User/UploadFullDeviceInfo");
        b.on(r -> {
            User u = r.me();
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> g : u.goldLog) {
                int gold = (Integer) g.get("gold");
                all.add(map("type", gold >= 0 ? 0 : 1, "name", g.get("source"), "num", Math.abs(gold), "createDate", g.get("time")));
            }
            int pi = r.pageIndex();
            int ps = r.pageSize(20);
            return map("infos", Views.page(all, pi, ps), "isEnd", Views.isEnd(all, pi, ps));
        }, "api/User/GetBalance");

        // invitations (mentor / apprentice)
        b.on(r -> {
            User u = r.me();
            User master = byInvite(s, r.need("code"));
            if (master == null || master == u) return map("result", map("status", 400, "message", "邀请码无效"), "money", 0);
            if (u.masterId != null) return map("result", map("status", 409, "message", "已绑定过邀请码"), "money", 0);
            u.masterId = master.id;
            master.bean += 100;
            return map("result", map("status", 200, "message", "绑定成功"), "money", 1);
        }, "api/mentor/BindMaster");
        b.on(r -> {
            User master = byInvite(s, r.need("code"));
            if (master == null) throw new Fail(404, "邀请码无效");
            return map("user", Views.userInfo(master));
        }, "api/mentor/LoadInfoByCode");
        b.on(r -> {
            User u = r.me();
            List<Map<String, Object>> list = new ArrayList<>();
            for (User x : s.users.values()) if (u.id.equals(x.masterId)) list.add(Views.userInfo(x));
            return map("invites", list, "count", list.size(), "code", u.inviteCode);
        }, "api/mentor/ListInvite");
        b.on(r -> map("img", r.base() + "invite/banner.png", "title", "邀请好友", "desc", "好友填写你的邀请码，双方各得奖励",
                "land", Views.land(map("landType", 1, "param1", r.base() + "h5/invite.html")), "code", r.user() == null ? "" : r.user().inviteCode), "api/User/GetInviteInfo");
        b.on(r -> {
            User master = byInvite(s, r.need("code"));
            return map("user", Views.userInfo(master), "valid", master != null);
        }, "api/Bean/Apprentice");

        // VIP and orders: orders are created, never paid
        b.on(r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : s.list("vipProducts")) {
                out.add(map("productId", p.get("id"), "title", p.get("name"), "money", p.get("money"), "count", ((Number) p.get("days")).intValue(),
                        "cornerMark", "", "type", p.getOrDefault("type", "vip"), "annotation", p.get("days") + "天", "configType", 1, "orderType", "vip"));
            }
            return map("configs", out);
        }, "api/recharge/LoadAdVIPRechargeConfig");
        b.on(r -> map("isContract", false), "api/recharge/IsSubscribe", "api/recharge/IsSubscribeFree");
        b.on(r -> map("discount", 100), "api/mall/LoadUserVIPDiscount");
        b.on(r -> map("orderId", order(r.me(), "free_subscribe"), "payStatus", "unpaid"), "api/recharge/CreateFreeSubscribe");
        b.on(r -> {
            // what each pay channel hands its SDK: WeChat the prepayId, Alipay the order string (body), UnionPay the trade number (tn)
            String id = order(r.me(), "vip_" + r.s("PayMoney"));
            // prepayId and tn are not ids issued by WeChat Pay or UnionPay, and the body carries
            // no signature, which the Alipay SDK requires, so no pay SDK can complete a payment
            // with them.
            return map("orderId", id, "payStatus", "unpaid", "payUrl", r.base() + "pay/order.html", "prepayId", "wx" + id,
                    "body", "out_trade_no=" + id + "&total_amount=" + r.s("PayMoney"), "tn", id);
        }, "api/recharge/CreateVIPOrder");
        b.on(r -> {
            // scrolling notices: the users who hold VIP now, and (invite page) the invitations accepted
            boolean invites = r.path.toLowerCase().endsWith("getbannerinfo");
            List<Map<String, Object>> out = new ArrayList<>();
            for (User u : s.users.values()) {
                User master = u.masterId == null ? null : s.users.get(u.masterId);
                if (invites && master != null) out.add(map("title", master.name + " 邀请了 " + u.name, "land", map("landType", 0)));
                if (!invites && u.vip()) out.add(map("title", u.name + " 已是会员", "land", map("landType", 0)));
            }
            return map("trumpetses", out);
        }, "api/recharge/LoadTrumpetScreens", "api/User/GetBannerInfo");
        b.on(r -> {
            String id = order(r.me(), "subscribe_" + r.s("productId"));
            // a product paid now gets the pay page as JSON text; a renewal contract gets the order alone (no contract: unpaid)
            Map<String, Object> p = s.find("vipProducts", r.s("productId"));
            if (p == null || !"NowPay".equals(p.get("type"))) return map("orderId", id);
            return Backend.GSON.toJson(map("resultCode", "SUCCESS", "responseData", map("redirectUrl", r.base() + "pay/order.html?orderId=" + id, "orderId", id)));
        }, "api/recharge/CreateNewSubscribe");
        b.on(r -> {
            String id = order(r.me(), "wap_" + r.s("RechargeConfigId", "productId"));
            return map("orderId", id, "html", "<html><body>订单 " + id + " 未支付</body></html>");
        }, "api/Order/CreateAppWapOrder");
        b.on(Style.LEGACY, r -> {
            String id = order(r.me(), "alipay_" + r.s("RechargeConfigId"));
            return map("orderId", id, "body", "out_trade_no=" + id + "&total_amount=" + r.s("Money"), "payStatus", "unpaid");
        }, "api/Order/CreateAlipayOrder");
        b.on(Style.LEGACY, r -> {
            String id = order(r.me(), "wechat_" + r.s("RechargeConfigId"));
            return map("orderId", id, "prepayId", "wx" + id, "payStatus", "unpaid");
        }, "api/Order/CreateWechatOrder");
        b.on(Style.RAW, r -> new Raw("text/html; charset=utf-8", ("<html><body>订单 " + r.s("orderId") + "：未支付</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8)), "pay/order.html");
        b.on(r -> {
            r.me();
            throw new Fail(400, "没有可领取的充值奖励");
        }, "api/RechargeReward/ReceiveReward");

        // scan-code login and the invite page: both signed with the shared key
        b.on(Style.LEGACY, r -> {
            String code = cookie(r, "ASP.NET_SessionId");
            String sign = r.need("param");
            for (User u : s.users.values()) {
                for (String name : new String[] {u.id, u.tel, u.name}) {
                    for (String pwd : new String[] {u.token, u.password}) {
                        if (name == null || pwd == null) continue;
                        if (b.sign(name + ":::" + pwd + ":::" + code + ":::/WebApi/Scan/Login").equalsIgnoreCase(sign)) {
                            s.scanLogins.put(code, u.id);
                            return "success";
                        }
                    }
                }
            }
            throw new Fail(1001, "签名错误");
        }, "WebApi/Scan/Login");
        b.on(Style.RAW, r -> {
            String id = b.decryptUserId(r.s("userID"));
            if (id == null || !s.users.containsKey(id)) throw new Fail(1001, "sign error");
            User u = s.users.get(id);
            String html = "<html><body><h3>" + u.name + "</h3><p>" + (u.guest() ? "临时用户" : "正式用户") + "</p></body></html>";
            return new Raw("text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }, "GoodBooks/InvaildUser/newIndex.html");
    }

    /** Issues a six-digit code to tel; resultType 0 ok, 1 bad number, 3 asked again within 30 s. */
    static int issueCode(Store s, String tel) {
        if (tel == null || !tel.trim().matches("1\\d{10}")) return 1;
        tel = tel.trim();
        Long last = s.smsTimes.get(tel);
        if (last != null && System.currentTimeMillis() - last < 30_000L) return 3;
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        s.smsCodes.put(tel, code);
        s.smsTimes.put(tel, System.currentTimeMillis());
        // The code only reaches standard output; no SMS is sent, so the phone never receives it.
        System.out.println("[backend stand-in] SMS to " + tel + ": " + code);
        return 0;
    }

    /** True when code is the one issued to tel within its validity window (ten minutes). */
    static boolean checkCode(Store s, String tel, String code) {
        if (tel == null || code == null) return false;
        String issued = s.smsCodes.get(tel.trim());
        return issued != null && issued.equals(code.trim()) && System.currentTimeMillis() - s.smsTimes.get(tel.trim()) < 600_000L;
    }

    static Map<String, Object> login(User u, boolean newReg) {
        return map("resultType", 1, "newReg", newReg, "user", Views.userData(u));
    }

    private static Object phoneLogin(Store s, Req r) {
        String tel = r.s("PhoneNum");
        if (!checkCode(s, tel, r.s("Yzm"))) return map("resultType", 2, "newReg", false, "user", null);
        User u = s.userByTel(tel);
        boolean fresh = u == null;
        if (fresh) {
            User caller = r.user();
            u = caller != null && caller.guest() ? caller : s.newUser("01");
            u.tel = tel.trim();
            u.roleId = "01";
        }
        if (r.s("perfId") != null) u.perfId = r.s("perfId");
        return login(u, fresh);
    }

    private static Object passwordLogin(Store s, Req r) {
        String name = r.s("UserName");
        String pwd = r.s("PassWord");
        if (name == null && pwd == null) {
            User u = s.newUser("04");
            u.name = "游客" + u.id;
            u.device = r.s("idfa", "deviceId", "deviceID");
            if (u.device == null) u.device = r.jwt.get("deviceId");
            if (r.s("perfId") != null) u.perfId = r.s("perfId");
            return login(u, true);
        }
        User u = s.users.get(name);
        if (u == null) u = s.userByTel(name);
        if (u == null) for (User x : s.users.values()) if (x.name.equals(name)) u = x;
        if (u == null) return map("resultType", 3, "newReg", false, "user", null);
        if (pwd == null || !(pwd.equals(u.token) || pwd.equals(u.password))) return map("resultType", 4, "newReg", false, "user", null);
        return login(u, false);
    }

    private static Object partnerLogin(Store s, Req r) throws Fail {
        String key = r.s("WxUniqueId", "UserName");
        if (key == null) return map("resultType", 3, "newReg", false, "user", null);
        for (User u : s.users.values()) if (key.equals(u.wxId) && !u.guest()) return login(u, false);
        User u = s.newUser("01");
        u.wxId = key;
        if (r.s("NickName") != null) u.name = r.s("NickName");
        if (r.s("Icon") != null) u.icon = r.s("Icon");
        return login(u, true);
    }

    /** The user a legacy call names by its userId parameter, else the caller. */
    static User userArg(Store s, Req r) throws Fail {
        String id = r.s("userId", "userID", "UserId", "UserID", "userid", "BookStore_uID");
        User u = id == null ? null : s.users.get(id);
        if (u == null) u = r.user();
        if (u == null) throw new Fail(401, "用户不存在");
        return u;
    }

    private static User byInvite(Store s, String code) {
        for (User u : s.users.values()) if (u.inviteCode.equalsIgnoreCase(code.trim()) || u.id.equals(code.trim())) return u;
        return null;
    }

    private static String order(User u, String what) {
        String id = "O" + System.currentTimeMillis() + u.id;
        System.out.println("[backend stand-in] order " + id + " for " + what + " by " + u.id + ": unpaid");
        return id;
    }

    private static String cookie(Req r, String name) {
        String c = r.headers.getOrDefault("cookie", "");
        for (String part : c.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) return kv[1];
        }
        return "";
    }

    private static Raw captchaImage() throws Exception {
        captcha = String.format("%04d", RANDOM.nextInt(10_000));
        BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(Color.BLACK);
        g.drawString(captcha, 20, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpeg", out);
        System.out.println("[backend stand-in] captcha: " + captcha);
        return new Raw("image/jpeg", out.toByteArray());
    }
}
