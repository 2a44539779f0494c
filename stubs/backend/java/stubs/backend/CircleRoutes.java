// Stand-in for the app's own server: reading circles (create, join by apply or invitation, members, notice, shared books, red packets).
package stubs.backend;

import static stubs.backend.Views.map;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.backend.Backend.Fail;
import stubs.backend.Store.User;

/**
 * A circle: {id, name, avatar, ownerId, members, notice, noticeDate, files, packets}. Joining goes
 * through an apply (applySource 1 asked by the user, 2 invited) that the owner audits; an
 * invitation by the owner (IsLord) is an apply the invitee accepts.
 */
final class CircleRoutes {
    private CircleRoutes() {
    }

    static final int MAX_MEMBERS = 50;

    static void register(Backend b) {
        Store s = b.store;
        b.on(r -> map("maxMembers", MAX_MEMBERS, "maxInvitation", 20, "minFriends", 0), "api/circle/GetCreateRules");
        b.on(r -> {
            User me = r.me();
            if (me.guest()) throw new Fail(400, "请先登录");
            if (circleOf(s, me) != null) throw new Fail(400, "已加入圈子");
            String name = r.need("name");
            List<String> members = new ArrayList<>();
            members.add(me.id);
            Map<String, Object> c = map("id", s.newId(), "name", name, "avatar", r.base() + "circle/" + name.hashCode() + ".png", "ownerId", me.id,
                    "members", members, "notice", "", "noticeDate", Backend.now(), "files", new ArrayList<Map<String, Object>>(),
                    "received", new ArrayList<String>(), "created", Backend.now());
            s.table("circles").add(c);
            for (String id : r.list("members")) if (me.friends.contains(id)) apply(s, c, s.users.get(id), me, 2);
            return map("id", c.get("id"));
        }, "api/circle/createCircle");
        b.on(r -> {
            User me = r.me();
            // with no circle yet (creating one), the friends who are in none
            Map<String, Object> c = r.s("circleId") == null ? null : SocialRoutes.row(s, "circles", r.s("circleId"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (String id : me.friends) {
                if (c == null ? circleOf(s, s.users.get(id)) == null : !SocialRoutes.members(c).contains(id)) out.add(Views.imUser(s.users.get(id), me));
            }
            return map("users", out);
        }, "api/circle/getCircleInviteMembers");
        b.on(r -> {
            List<Map<String, Object>> all = new ArrayList<>(s.table("circles"));
            all.sort((x, y) -> SocialRoutes.members(y).size() - SocialRoutes.members(x).size());
            return map("circles", groupInfos(s, r.user(), Views.page(all, 1, 10)));
        }, "api/circle/getHotCircles");
        b.on(r -> {
            String k = r.s("keyWord");
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> c : s.table("circles")) if (k == null || String.valueOf(c.get("name")).contains(k) || k.equals(c.get("id"))) all.add(c);
            int pi = Math.max(1, r.i("pageIndex", 1));
            int ps = r.i("pageSize", 20) <= 0 ? 20 : r.i("pageSize", 20);
            return map("isEnd", Views.isEnd(all, pi, ps), "circles", groupInfos(s, r.user(), Views.page(all, pi, ps)));
        }, "api/circle/getSearchCircles");
        b.on(r -> {
            User me = r.me();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> a : s.table("applies")) {
                Map<String, Object> c = find(s, String.valueOf(a.get("circleId")));
                if (c == null) continue;
                boolean lord = me.id.equals(c.get("ownerId"));
                if (!lord && !me.id.equals(a.get("applyUserId"))) continue;
                out.add(applyView(r, s, a, c, lord));
            }
            int pi = r.pageIndex();
            int ps = r.pageSize(20);
            return map("isEnd", Views.isEnd(out, pi, ps), "applys", Views.page(out, pi, ps));
        }, "api/circle/ListCircleApply");
        b.on(r -> {
            User me = r.me();
            Map<String, Object> c = SocialRoutes.row(s, "circles", r.need("CircleId"));
            if (circleOf(s, me) != null) throw new Fail(400, "已加入圈子");
            apply(s, c, me, null, 1);
            return map("result", true);
        }, "api/circle/CircleApply");
        b.on(r -> {
            User me = r.me();
            Map<String, Object> c = circleOf(s, me);
            return map("isJoined", c != null, "circle", c == null ? null : circle(c, me));
        }, "api/circle/UserIsJoined");
        b.on(r -> {
            User me = r.me();
            Map<String, Object> a = SocialRoutes.row(s, "applies", r.need("Id"));
            Map<String, Object> c = SocialRoutes.row(s, "circles", String.valueOf(a.get("circleId")));
            int source = (Integer) a.get("applySource");
            boolean lord = me.id.equals(c.get("ownerId"));
            // an ask is audited by the owner, an invitation by the invitee
            if (source == 1 ? !lord : !me.id.equals(a.get("applyUserId"))) throw new Fail(403, "无权处理");
            if ((Integer) a.get("status") != 0) throw new Fail(400, "已处理");
            int status = r.i("Status", 0);
            a.put("status", status == 1 ? 1 : 2);
            if (status == 1) {
                User joiner = s.users.get(String.valueOf(a.get("applyUserId")));
                if (SocialRoutes.members(c).size() >= MAX_MEMBERS) throw new Fail(400, "圈子已满");
                if (circleOf(s, joiner) != null) throw new Fail(400, "已加入圈子");
                SocialRoutes.members(c).add(joiner.id);
            }
            return null;
        }, "api/circle/AuditApply");
        b.on(r -> {
            User me = r.me();
            Map<String, Object> c = SocialRoutes.row(s, "circles", r.need("CircleId"));
            if (!SocialRoutes.members(c).contains(me.id)) throw new Fail(403, "不是圈子成员");
            User f = SocialRoutes.other(s, r, "UserId");
            apply(s, c, f, me, 2);
            return null;
        }, "api/circle/InviteFriend");
        b.on(r -> {
            User me = r.me();
            for (Map<String, Object> a : s.table("applies")) {
                Map<String, Object> c = find(s, String.valueOf(a.get("circleId")));
                if (c != null && (me.id.equals(c.get("ownerId")) || me.id.equals(a.get("applyUserId")))) a.put("read", true);
            }
            return null;
        }, "api/circle/ReadValidMsg");
        b.on(r -> {
            User me = r.me();
            int n = 0;
            for (Map<String, Object> a : s.table("applies")) {
                Map<String, Object> c = find(s, String.valueOf(a.get("circleId")));
                if (c != null && !Boolean.TRUE.equals(a.get("read")) && (me.id.equals(c.get("ownerId")) || me.id.equals(a.get("applyUserId")))) n++;
            }
            Map<String, Object> mine = circleOf(s, me);
            boolean owner = mine != null && me.id.equals(mine.get("ownerId"));
            return map("count", n, "createdCircle", owner ? mine.get("id") : "", "joinedCircle", mine != null && !owner ? mine.get("id") : "");
        }, "api/circle/GetValidMsgCount");
        b.on(r -> {
            User me = r.me();
            Map<String, Object> c = SocialRoutes.row(s, "circles", r.need("circleId"));
            List<Map<String, Object>> users = new ArrayList<>();
            for (String id : SocialRoutes.members(c)) users.add(Views.imUser(s.users.get(id), me));
            boolean invited = s.table("applies").stream().anyMatch(a -> c.get("id").equals(a.get("circleId")) && me.id.equals(a.get("applyUserId"))
                    && (Integer) a.get("applySource") == 2 && (Integer) a.get("status") == 0);
            return map("circle", circle(c, me), "users", users, "isInvitation", invited, "notice", map("content", c.get("notice"), "date", c.get("noticeDate")));
        }, "api/circle/getCircle");
        b.on(r -> {
            User me = r.me();
            Map<String, Object> c = SocialRoutes.row(s, "circles", r.need("circleId"));
            List<Map<String, Object>> users = new ArrayList<>();
            for (String id : SocialRoutes.members(c)) users.add(Views.imUser(s.users.get(id), me));
            return map("users", users);
        }, "api/circle/getCircleMembers");
        b.on(r -> {
            Map<String, Object> c = owned(s, r, "circleId");
            List<String> ids = r.list("memberIds");
            ids.remove(String.valueOf(c.get("ownerId")));
            return map("result", SocialRoutes.members(c).removeAll(ids));
        }, "api/circle/removeCircleMember");
        b.on(r -> {
            Map<String, Object> c = owned(s, r, "circleId");
            c.put("name", r.need("name"));
            return map("result", true);
        }, "api/circle/changeCircle");
        b.on(r -> {
            Map<String, Object> c = owned(s, r, "circleId");
            c.put("notice", r.need("content"));
            c.put("noticeDate", Backend.now());
            for (String id : SocialRoutes.members(c)) SocialRoutes.notify(s, id, r.me(), "发布了圈子公告", r.s("content"));
            return map("result", true);
        }, "api/circle/changeCircleNotice");
        b.on(r -> {
            Map<String, Object> c = owned(s, r, "circleId");
            s.table("circles").remove(c);
            return map("result", true);
        }, "api/circle/removeCircle");
        b.on(r -> {
            User me = r.me();
            Map<String, Object> c = SocialRoutes.row(s, "circles", r.need("circleId"));
            if (me.id.equals(c.get("ownerId"))) throw new Fail(400, "圈主请解散圈子");
            return map("result", SocialRoutes.members(c).remove(me.id));
        }, "api/circle/leaveCircle");
        b.on(r -> {
            User me = r.me();
            Map<String, Object> mine = circleOf(s, me);
            List<Map<String, Object>> msgs = new ArrayList<>();
            for (Map<String, Object> a : s.table("applies")) {
                Map<String, Object> c = find(s, String.valueOf(a.get("circleId")));
                if (c == null || !(me.id.equals(c.get("ownerId")) || me.id.equals(a.get("applyUserId")))) continue;
                User who = s.users.get(String.valueOf(a.get("applyUserId")));
                msgs.add(map("id", a.get("id"), "title", c.get("name"), "message", who.name + ((Integer) a.get("applySource") == 1 ? " 申请加入圈子" : " 被邀请加入圈子"),
                        "icon", who.icon, "date", a.get("date"), "count", 1, "from", 0, "fromServer", true));
            }
            List<Map<String, Object>> circles = new ArrayList<>();
            if (mine != null) circles.add(circle(mine, me));
            return map("description", map("title", "阅读圈", "list", new String[] {"和好友一起读书", "每天阅读可领圈子红包"}),
                    "join", map("title", "加入圈子", "description", "搜索圈子或接受好友邀请"), "createStatus", me.guest() ? 0 : 1,
                    "createStatusDesc", me.guest() ? "登录后可创建圈子" : "", "circles", circles, "isJoined", mine != null, "validMsgs", msgs);
        }, "api/circle/GetMessageList");
        b.on(r -> {
            User me = r.me();
            Map<String, Object> c = member(s, r, "circleId");
            User owner = s.users.get(String.valueOf(c.get("ownerId")));
            SocialRoutes.notify(s, owner.id, me, r.s("desc") == null ? "给圈主留言" : r.s("desc"), r.s("message", "msg"));
            return null;
        }, "api/circle/NoticeCircleOwner");
        b.on(r -> {
            User me = r.me();
            Map<String, Object> c = member(s, r, "CirCleId");
            Store.Book book = s.needBook(r.s("BookId"));
            files(c).add(0, map("bookId", book.id, "userId", me.id, "createDate", Backend.now()));
            return null;
        }, "api/circle/ShareBook");
        b.on(r -> {
            Map<String, Object> c = member(s, r, "CirCleId");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> f : files(c)) {
                Store.Book book = s.book(String.valueOf(f.get("bookId")));
                User u = s.users.get(String.valueOf(f.get("userId")));
                out.add(map("bookId", book.id, "bookTitle", book.title, "bookSize", book.words() * 2, "nickName", u.name, "userId", u.id,
                        "bookCoverUrl", Views.cover(r, book), "createDate", f.get("createDate"), "from", 0));
            }
            int pi = r.pageIndex();
            int ps = r.pageSize(20);
            return map("files", Views.page(out, pi, ps), "pageSum", (out.size() + ps - 1) / ps, "isEnd", Views.isEnd(out, pi, ps));
        }, "api/circle/ListShareFile");
        b.on(r -> {
            User me = r.me();
            Map<String, Object> c = member(s, r, "circleId");
            int schedule = schedule(s, c);
            List<Map<String, Object>> packets = new ArrayList<>();
            for (int i = 1; i <= 3; i++) {
                packets.add(map("id", i, "isReceive", received(c).contains(key(me, i)), "unlocked", schedule >= i * 30));
            }
            return map("schedule", schedule, "redPackets", packets, "isEnd", schedule >= 90);
        }, "api/circle/LoadSchedule");
        b.on(r -> {
            User me = r.me();
            Map<String, Object> c = circleOf(s, me);
            if (c == null) throw new Fail(400, "请先加入圈子");
            int id = r.i("Id", 0);
            if (id < 1 || id > 3 || schedule(s, c) < id * 30) throw new Fail(400, "红包未解锁");
            if (received(c).contains(key(me, id))) throw new Fail(400, "已领取");
            received(c).add(key(me, id));
            me.addGold(10, "圈子红包");
            List<Map<String, Object>> records = new ArrayList<>();
            for (String k : received(c)) {
                if (!k.endsWith(":" + id + ":" + Backend.today())) continue;
                User u = s.users.get(k.substring(0, k.indexOf(':')));
                records.add(map("iconUrl", u.icon, "nickName", u.name, "gold", 10, "createDate", Backend.today()));
            }
            return map("gold", 10, "totalNum", SocialRoutes.members(c).size(), "packets", records);
        }, "api/circle/ReceivePacket");
    }

    private static String key(User u, int packet) {
        return u.id + ":" + packet + ":" + Backend.today();
    }

    @SuppressWarnings("unchecked")
    private static List<String> received(Map<String, Object> c) {
        return (List<String>) c.get("received");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> files(Map<String, Object> c) {
        return (List<Map<String, Object>>) c.get("files");
    }

    /** Today's reading progress of the circle: members' minutes read today, at most 100. */
    private static int schedule(Store s, Map<String, Object> c) {
        int n = 0;
        for (String id : SocialRoutes.members(c)) n += s.users.get(id).readMinutes.getOrDefault(Backend.today(), 0);
        return Math.min(100, n);
    }

    private static Map<String, Object> find(Store s, String id) {
        for (Map<String, Object> c : s.table("circles")) if (String.valueOf(c.get("id")).equals(id)) return c;
        return null;
    }

    static Map<String, Object> circleOf(Store s, User u) {
        if (u == null) return null;
        for (Map<String, Object> c : s.table("circles")) if (SocialRoutes.members(c).contains(u.id)) return c;
        return null;
    }

    private static Map<String, Object> owned(Store s, Req r, String key) throws Fail {
        Map<String, Object> c = SocialRoutes.row(s, "circles", r.need(key));
        if (!r.me().id.equals(c.get("ownerId"))) throw new Fail(403, "仅圈主可操作");
        return c;
    }

    private static Map<String, Object> member(Store s, Req r, String key) throws Fail {
        Map<String, Object> c = SocialRoutes.row(s, "circles", r.need(key));
        if (!SocialRoutes.members(c).contains(r.me().id)) throw new Fail(403, "不是圈子成员");
        return c;
    }

    private static void apply(Store s, Map<String, Object> c, User who, User inviter, int source) {
        if (who == null) return;
        for (Map<String, Object> a : s.table("applies")) {
            if (c.get("id").equals(a.get("circleId")) && who.id.equals(a.get("applyUserId")) && (Integer) a.get("status") == 0) return;
        }
        s.table("applies").add(0, map("id", s.newId(), "circleId", c.get("id"), "applyUserId", who.id, "inviteUserId", inviter == null ? "" : inviter.id,
                "applySource", source, "status", 0, "date", Backend.now(), "read", false));
    }

    private static Map<String, Object> applyView(Req r, Store s, Map<String, Object> a, Map<String, Object> c, boolean lord) {
        User who = s.users.get(String.valueOf(a.get("applyUserId")));
        User inviter = s.users.get(String.valueOf(a.get("inviteUserId")));
        return map("id", Integer.parseInt(String.valueOf(a.get("id"))), "iconUrl", who.icon, "circleName", c.get("name"), "circleId", c.get("id"),
                "avatar", c.get("avatar"), "status", a.get("status"), "applySource", a.get("applySource"), "applyUserName", who.name,
                "inviteUserName", inviter == null ? "" : inviter.name, "isLord", lord, "applyUserId", who.id, "inviteUserId", inviter == null ? "" : inviter.id);
    }

    /** Circle: id, name, avatar, volume (the most members it takes), owner (id), currentOwner (the asking user owns it). */
    private static Map<String, Object> circle(Map<String, Object> c, User me) {
        return map("id", c.get("id"), "name", c.get("name"), "avatar", c.get("avatar"), "volume", MAX_MEMBERS, "members", SocialRoutes.members(c).size(),
                "owner", c.get("ownerId"), "currentOwner", me.id.equals(c.get("ownerId")));
    }

    /** GroupInfo as CycleHolder reads its status, for the viewer: 1 joined, 0 applying, 2 can apply. */
    private static List<Map<String, Object>> groupInfos(Store s, User me, List<Map<String, Object>> circles) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : circles) {
            boolean applying = me != null && s.table("applies").stream().anyMatch(a -> c.get("id").equals(a.get("circleId"))
                    && me.id.equals(a.get("applyUserId")) && (Integer) a.get("applySource") == 1 && (Integer) a.get("status") == 0);
            int status = me != null && SocialRoutes.members(c).contains(me.id) ? 1 : applying ? 0 : 2;
            out.add(map("id", c.get("id"), "name", c.get("name"), "avatar", c.get("avatar"), "members", SocialRoutes.members(c).size(),
                    "redPackets", 3, "status", status));
        }
        return out;
    }
}
