// Stand-in for the app's own server: comments and replies, chapter discussions, posts, messages, friends and reading circles.
package stubs.backend;

import static stubs.backend.Views.map;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubs.backend.Backend.Fail;
import stubs.backend.Backend.Style;
import stubs.backend.Store.User;

/** Social endpoints; records live in the store's tables (comments, replies, discusss, posts, circles, applies). */
final class SocialRoutes {
    private SocialRoutes() {
    }

    static void register(Backend b) {
        Store s = b.store;

        // book comments and replies
        b.on(r -> {
            User u = r.me();
            Store.Book book = s.needBook(r.s("BookId", "bookId"));
            String content = r.need("Content", "content");
            Map<String, Object> c = map("id", s.newId(), "bookId", book.id, "userId", u.id, "content", content,
                    "rating", r.i("Rating", 5), "date", Backend.now(), "praises", new ArrayList<String>());
            s.table("comments").add(0, c);
            return map("id", c.get("id"));
        }, "action/AddComment");
        b.on(r -> {
            User u = r.me();
            Map<String, Object> c = row(s, "comments", r.need("CommentId", "commentId", "Id"));
            Map<String, Object> rep = map("id", s.newId(), "parentId", c.get("id"), "userId", u.id, "content", r.need("Content", "content"),
                    "date", Backend.now(), "floorUserId", floorUser(s, "replies", r.s("ReplyId")));
            s.table("replies").add(rep);
            notify(s, String.valueOf(c.get("userId")), u, "回复了你的书评", String.valueOf(rep.get("content")));
            return map("id", rep.get("id"));
        }, "action/AddCommentReply");
        b.on(r -> commentPage(r, s, r.s("BookId", "bookId"), false), "service/GetBookCommentList");
        b.on(r -> commentPage(r, s, r.s("BookId", "bookId"), true), "service/GetGoodCommentList");
        b.on(r -> {
            Map<String, Object> c = row(s, "comments", r.need("CommentId", "commentId", "Id"));
            return thread(r, s, comment(r, s, c), "replies", String.valueOf(c.get("id")), "comment");
        }, "service/GetBookCommentReplyList");
        b.on(Style.LEGACY, r -> {
            String book = r.need("bookID");
            int top = r.i("topnum", 0);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : s.table("comments")) {
                if (!book.equals(c.get("bookId"))) continue;
                User u = s.users.get(String.valueOf(c.get("userId")));
                out.add(map("bookAuthor", u == null ? "" : u.name, "bookComments", c.get("content"), "bookRating", c.get("rating"),
                        "bookCommentsByUserID", c.get("userId"), "bookCommentsDate", c.get("date")));
                if (top > 0 && out.size() >= top) break;
            }
            return out;
        }, "main/GetComments");
        b.on(r -> {
            User u = r.me();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : s.table("comments")) if (u.id.equals(c.get("userId"))) out.add(commentItem(s, c, 1));
            return pageOf(r, out, "comments");
        }, "userservice/GetUserComment");
        b.on(r -> {
            User u = r.me();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> rep : s.table("replies")) if (u.id.equals(rep.get("userId"))) out.add(commentItem(s, rep, 2));
            return pageOf(r, out, "comments");
        }, "userservice/GetUserReply");

        // chapter discussions
        b.on(r -> {
            String chapter = r.need("ChapterId");
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> d : s.table("discusss")) if (chapter.equals(d.get("chapterId"))) all.add(discuss(s, d));
            List<Map<String, Object>> hot = new ArrayList<>(all);
            hot.removeIf(d -> (Integer) d.get("pariseNum") == 0);
            hot.sort(Comparator.comparing(d -> -(Integer) d.get("pariseNum")));
            int pi = r.pageIndex();
            int ps = r.pageSize(20);
            return map("hotDiscusss", pi == 1 ? Views.page(hot, 1, 3) : new ArrayList<>(), "discusss", Views.page(all, pi, ps), "isEnd", Views.isEnd(all, pi, ps));
        }, "service/GetChapterDiscusss");
        b.on(r -> {
            Map<String, Object> d = row(s, "discusss", r.need("Id"));
            Map<String, Object> out = thread(r, s, discuss(s, d), "discussReplies", String.valueOf(d.get("id")), "discuss");
            List<Map<String, Object>> praises = new ArrayList<>();
            for (Object id : (List<?>) d.get("praises")) praises.add(Views.userInfo(s.users.get(String.valueOf(id))));
            out.put("praises", praises);
            return out;
        }, "service/GetChapterDiscussReply");
        b.on(r -> {
            User u = r.me();
            Store.Chapter c = s.chapter(r.need("ChapterId"));
            if (c == null) throw new Fail(404, "no chapter");
            Map<String, Object> d = map("id", Integer.parseInt(s.newId()), "chapterId", c.id, "userId", u.id, "content", r.need("Content"),
                    "date", Backend.now(), "praises", new ArrayList<String>());
            s.table("discusss").add(0, d);
            return map("id", d.get("id"));
        }, "action/CreateDiscuss");
        b.on(r -> {
            User u = r.me();
            Map<String, Object> d = row(s, "discusss", r.need("DiscussId"));
            @SuppressWarnings("unchecked")
            List<String> praises = (List<String>) d.get("praises");
            if (praises.contains(u.id)) throw new Fail(400, "已点赞");
            praises.add(u.id);
            return map("pariseNum", praises.size());
        }, "action/PraiseDiscuss");
        b.on(r -> {
            User u = r.me();
            Map<String, Object> d = row(s, "discusss", r.need("DiscussId"));
            Map<String, Object> rep = map("id", s.newId(), "parentId", String.valueOf(d.get("id")), "userId", u.id, "content", r.need("Content"),
                    "date", Backend.now(), "floorUserId", floorUser(s, "discussReplies", r.s("ReplyId")));
            s.table("discussReplies").add(rep);
            notify(s, String.valueOf(d.get("userId")), u, "回复了你的章评", String.valueOf(rep.get("content")));
            return map("id", rep.get("id"));
        }, "action/CreateDiscussReply");

        // community posts
        b.on(r -> {
            User u = r.me();
            Map<String, Object> p = map("id", s.newId(), "bookId", r.s("BookId", "bookId"), "userId", u.id, "title", r.s("Title", "title"),
                    "content", r.need("Content", "content"), "date", Backend.now(), "praises", new ArrayList<String>());
            s.table("posts").add(0, p);
            return map("id", p.get("id"));
        }, "action/AddPost");
        b.on(r -> {
            User u = r.me();
            Map<String, Object> p = row(s, "posts", r.need("PostId", "postId", "Id"));
            Map<String, Object> rep = map("id", s.newId(), "parentId", p.get("id"), "userId", u.id, "content", r.need("Content", "content"),
                    "date", Backend.now(), "floorUserId", floorUser(s, "postReplies", r.s("ReplyId")));
            s.table("postReplies").add(rep);
            notify(s, String.valueOf(p.get("userId")), u, "回复了你的帖子", String.valueOf(rep.get("content")));
            return map("id", rep.get("id"));
        }, "action/AddPostReply");
        b.on(r -> {
            String book = r.s("BookId", "bookId");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : s.table("posts")) if (book == null || book.equals(p.get("bookId"))) out.add(post(r, s, p));
            return pageOf(r, out, "posts");
        }, "service/GetBookPost", "api/Community/PageAllPosts");
        b.on(r -> {
            Map<String, Object> p = row(s, "posts", r.need("PostId", "postId", "Id"));
            return thread(r, s, post(r, s, p), "postReplies", String.valueOf(p.get("id")), "post");
        }, "service/GetPostReply");
        b.on(r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : s.table("posts")) out.add(post(r, s, p));
            out.sort(Comparator.comparing(p -> -(Integer) p.get("praiseCount")));
            return map("tops", Views.page(out, 1, 3), "postCount", out.size(), "userCount", s.users.size());
        }, "api/Community/Index");
        b.on(r -> map("count", unread(r.me())), "api/Community/UserUnReadMsgCount");

        // user pages and messages
        b.on(r -> {
            User u = s.users.get(r.need("Id"));
            if (u == null) throw new Fail(404, "no user");
            User me = r.user();
            List<Map<String, Object>> comments = new ArrayList<>();
            for (Map<String, Object> c : s.table("comments")) if (u.id.equals(c.get("userId"))) comments.add(commentItem(s, c, 1));
            int praises = 0;
            for (Map<String, Object> c : s.table("discusss")) if (u.id.equals(c.get("userId"))) praises += ((List<?>) c.get("praises")).size();
            return map("user", Views.userInfo(u), "readTimes", u.readMinutes.values().stream().mapToInt(Integer::intValue).sum(),
                    "readBooks", u.progress.size(), "praises", praises, "isvip", u.vip(), "comments", Views.page(comments, 1, 3),
                    "books", Views.items(r, ShelfRoutes.progressBooks(s, u)), "storeBooks", Views.items(r, BookRoutes.byIds(s, u.collected)),
                    "friendStatus", friendStatus(me, u));
        }, "userservice/GetUserHomePage");
        b.on(r -> {
            User u = s.users.get(r.need("Id"));
            if (u == null) throw new Fail(404, "no user");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : s.table("comments")) if (u.id.equals(c.get("userId"))) out.add(commentItem(s, c, 1));
            for (Map<String, Object> c : s.table("replies")) if (u.id.equals(c.get("userId"))) out.add(commentItem(s, c, 2));
            out.sort(Comparator.comparing(c -> String.valueOf(c.get("date")), Comparator.reverseOrder()));
            return pageOf(r, out, "trans");
        }, "userservice/GetUserDynamics");
        b.on(r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> sc : s.list("screens")) {
                out.add(map("id", sc.get("id"), "title", sc.get("name"), "content", sc.get("name"), "dateTime", Backend.today() + " 08:00:00",
                        "statistic", false, "land", Views.land(sc.get("land")), "img", r.base() + sc.get("image")));
            }
            return map("msgs", out);
        }, "service/GetMessageList");
        b.on(r -> {
            User u = r.me();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : u.messages) {
                Map<String, Object> copy = new java.util.LinkedHashMap<>(m);
                copy.remove("read");
                out.add(copy);
                m.put("read", true);
            }
            return map("msgs", out);
        }, "userservice/GetMessageList");

        // friends (the chat itself runs through the IM SDK)
        b.on(r -> {
            User me = r.me();
            String nick = r.s("Nick");
            List<Map<String, Object>> out = new ArrayList<>();
            for (User u : s.users.values()) {
                if (u == me || u.guest() || nick == null || !(u.name.contains(nick) || u.id.equals(nick) || nick.equals(u.tel))) continue;
                out.add(Views.imUser(u, me));
            }
            return map("users", Views.page(out, r.pageIndex(), r.pageSize(20)));
        }, "api/User/QueryFriends");
        b.on(r -> {
            User me = r.me();
            String group = r.s("groupId");
            List<Map<String, Object>> out = new ArrayList<>();
            if (group != null) {
                for (String id : members(row(s, "circles", group))) out.add(Views.imUser(s.users.get(id), me));
            } else {
                for (String id : me.friends) out.add(Views.imUser(s.users.get(id), me));
            }
            return map("users", out);
        }, "api/User/ListFriends");
        b.on(r -> {
            User me = r.user();
            List<Map<String, Object>> out = new ArrayList<>();
            for (String id : r.list("friendIds")) if (s.users.containsKey(id)) out.add(Views.imUser(s.users.get(id), me));
            return map("users", out);
        }, "api/User/ListFriendInfos");
        b.on(r -> Views.imUser(other(s, r, "friendId"), r.user()), "api/User/GetFriendInfo");
        b.on(r -> map("status", friendStatus(r.me(), other(s, r, "FriendUserID"))), "api/User/LoadUserFriendStatus");
        b.on(r -> {
            User me = r.me();
            User f = other(s, r, "friendId");
            if (f == me) throw new Fail(400, "不能添加自己");
            me.friends.add(f.id);
            f.friends.add(me.id);
            me.friendApplies.remove(f.id);
            f.friendApplies.remove(me.id);
            return null;
        }, "api/User/ContractFriend");
        b.on(r -> {
            User me = r.me();
            User f = other(s, r, "friendId");
            me.friends.remove(f.id);
            f.friends.remove(me.id);
            return null;
        }, "api/User/RemoveFriend");
        b.on(r -> {
            User me = r.me();
            User f = other(s, r, "friendId");
            f.friendApplies.add(me.id);
            f.applyFlag = true;
            return null;
        }, "api/User/MarkApplyMessageFlag");
        b.on(r -> {
            r.me().applyFlag = false;
            return null;
        }, "api/User/RemoveApplyMessageFlag");
        b.on(r -> map("isExist", r.me().applyFlag), "api/User/IsExistedApplyMessageFlag");
        b.on(r -> {
            other(s, r, "friendId").imFlag = true;
            return null;
        }, "api/User/MarkInstantMessageFlag");
        b.on(r -> {
            r.me().imFlag = false;
            return null;
        }, "api/User/RemoveInstantMessageFlag");
        b.on(r -> map("isExist", r.me().imFlag), "api/User/IsExistedInstantMessageFlag");
        b.on(r -> {
            User me = r.me();
            notify(s, other(s, r, "friendId").id, me, "系统消息", r.need("message"));
            return null;
        }, "api/User/SendSystematicMessage");

        CircleRoutes.register(b);
    }

    // ---- helpers shared with CircleRoutes and WelfareRoutes

    @SuppressWarnings("unchecked")
    static List<String> members(Map<String, Object> circle) {
        return (List<String>) circle.get("members");
    }

    static Map<String, Object> row(Store s, String table, String id) throws Fail {
        for (Map<String, Object> m : s.table(table)) if (ShelfRoutes.str(m.get("id")).equals(id == null ? "" : id.trim())) return m;
        throw new Fail(404, "no such record " + id);
    }

    static User other(Store s, Req r, String key) throws Fail {
        User u = s.users.get(r.need(key));
        if (u == null) throw new Fail(404, "no user " + r.s(key));
        return u;
    }

    /** 0 none, 1 friends, 2 the viewer applied, 3 the other applied. */
    static int friendStatus(User me, User u) {
        if (me == null || u == null) return 0;
        if (me.friends.contains(u.id)) return 1;
        if (u.friendApplies.contains(me.id)) return 2;
        if (me.friendApplies.contains(u.id)) return 3;
        return 0;
    }

    /** Puts a message into a user's box (Message2 shape). */
    static void notify(Store s, String toUserId, User from, String title, String content) {
        User to = s.users.get(toUserId);
        if (to == null || to == from) return;
        to.messages.add(0, map("id", s.newId(), "title", (from == null ? "" : from.name) + title, "content", content, "dateTime", Backend.now(),
                "statistic", false, "land", map("landType", 0), "img", from == null ? "" : from.icon, "fromUserId", from == null ? "" : from.id,
                "read", false));
        to.imFlag = true;
    }

    private static int unread(User u) {
        int n = 0;
        for (Map<String, Object> m : u.messages) if (!Boolean.TRUE.equals(m.get("read"))) n++;
        return n;
    }

    private static String floorUser(Store s, String table, String replyId) {
        if (replyId == null) return null;
        for (Map<String, Object> m : s.table(table)) if (ShelfRoutes.str(m.get("id")).equals(replyId)) return String.valueOf(m.get("userId"));
        return null;
    }

    private static Map<String, Object> pageOf(Req r, List<Map<String, Object>> all, String key) {
        int pi = r.pageIndex();
        int ps = r.pageSize(20);
        return map(key, Views.page(all, pi, ps), "isEnd", Views.isEnd(all, pi, ps), "count", all.size());
    }

    private static int count(Store s, String table, String parentId) {
        int n = 0;
        for (Map<String, Object> m : s.table(table)) if (parentId.equals(ShelfRoutes.str(m.get("parentId")))) n++;
        return n;
    }

    private static Map<String, Object> comment(Req r, Store s, Map<String, Object> c) {
        String id = String.valueOf(c.get("id"));
        // BookComment: ranking the rating out of 10 (its rows show half as stars), rank the praises, reply the replies
        return map("commentId", id, "user", Views.userInfo(s.users.get(String.valueOf(c.get("userId")))), "content", c.get("content"),
                "intro", c.get("content"), "ranking", (Integer) c.get("rating") * 2, "date", c.get("date"), "reply", count(s, "replies", id),
                "rank", ((List<?>) c.get("praises")).size());
    }

    private static Map<String, Object> commentPage(Req r, Store s, String bookId, boolean good) throws Fail {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : s.table("comments")) if (bookId == null || bookId.equals(c.get("bookId"))) out.add(comment(r, s, c));
        if (good) out.sort(Comparator.comparing(c -> -((Integer) c.get("reply") + (Integer) c.get("rank"))));
        return pageOf(r, out, "comments");
    }

    /** A CommentItem: commentType 1 a comment, 2 a reply. */
    private static Map<String, Object> commentItem(Store s, Map<String, Object> c, int type) {
        Map<String, Object> parent = null;
        if (type == 2) {
            for (Map<String, Object> x : s.table("comments")) if (ShelfRoutes.str(x.get("id")).equals(ShelfRoutes.str(c.get("parentId")))) parent = x;
        }
        Map<String, Object> about = parent == null ? c : parent;
        Store.Book book = s.book(String.valueOf(about.get("bookId")));
        return map("id", c.get("id"), "name", book == null ? "" : book.title, "content", c.get("content"),
                "originalContent", parent == null ? "" : parent.get("content"), "commentType", type, "chapterName", "",
                "rank", c.get("rating") == null ? 0 : c.get("rating"), "reply", count(s, "replies", ShelfRoutes.str(c.get("id"))), "date", c.get("date"));
    }

    private static Map<String, Object> discuss(Store s, Map<String, Object> d) {
        String id = ShelfRoutes.str(d.get("id"));
        return map("id", d.get("id"), "user", Views.userInfo(s.users.get(String.valueOf(d.get("userId")))), "content", d.get("content"),
                "createDate", d.get("date"), "replyNum", count(s, "discussReplies", id), "pariseNum", ((List<?>) d.get("praises")).size(),
                "showDivider", false, "chapterId", d.get("chapterId"));
    }

    private static Map<String, Object> post(Req r, Store s, Map<String, Object> p) {
        String id = String.valueOf(p.get("id"));
        // Post; PostItem (the community's posts) reads the id
        return map("id", id, "postId", id, "user", Views.userInfo(s.users.get(String.valueOf(p.get("userId")))), "intro", p.get("content"),
                "addTime", p.get("date"), "replyCount", count(s, "postReplies", id), "praiseCount", ((List<?>) p.get("praises")).size());
    }

    /** A head record with its replies: Reply2 (id, user, content, date, floorUser) under replys, a post's Reply (replyId, user, intro, addTime, floorUser) under replies. */
    private static Map<String, Object> thread(Req r, Store s, Map<String, Object> head, String table, String parentId, String headKey) {
        boolean post = headKey.equals("post");
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> m : s.table(table)) {
            if (!parentId.equals(ShelfRoutes.str(m.get("parentId")))) continue;
            Object floor = m.get("floorUserId");
            all.add(map(post ? "replyId" : "id", m.get("id"), "user", Views.userInfo(s.users.get(String.valueOf(m.get("userId")))),
                    post ? "intro" : "content", m.get("content"), post ? "addTime" : "date", m.get("date"),
                    "floorUser", floor == null ? null : Views.userInfo(s.users.get(String.valueOf(floor)))));
        }
        int pi = r.pageIndex();
        int ps = r.pageSize(20);
        return map(headKey, head, post ? "replies" : "replys", Views.page(all, pi, ps), "isEnd", Views.isEnd(all, pi, ps));
    }
}
