// Stand-in for the app's own server: renders its records in the JSON shapes the app's models read.
package stubs.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** JSON shapes of books, chapters and users, named as the app's model classes name their fields. */
final class Views {
    private Views() {
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1]);
        return m;
    }

    static String cover(Req r, Store.Book b) {
        return r.base() + "cover/" + b.id + ".png";
    }

    /** Format code of BookItem/BookDetail: 4 online text, 6 cartoon. */
    static int formatCode(Store.Book b) {
        return b.cartoon() ? 6 : 4;
    }

    static int firstPrice(Store.Book b) {
        for (Store.Chapter c : b.chapters) if (c.coin > 0) return c.coin;
        return 0;
    }

    static int freeChapters(Store.Book b) {
        int n = 0;
        for (Store.Chapter c : b.chapters) {
            if (c.coin > 0) break;
            n++;
        }
        return n;
    }

    /**
     * A book as the store's list models read it: BookItem, analytics.BookDetail, BookBrief and the
     * like all take their fields from this one shape (Gson skips the names a model lacks).
     */
    static Map<String, Object> item(Req r, Store.Book b) {
        Store.Chapter last = b.chapters.isEmpty() ? null : b.chapters.get(b.chapters.size() - 1);
        return map("id", b.id, "bookId", b.id, "title", b.title, "author", b.author, "img", cover(r, b),
                "desc", b.intro, "intro", b.intro, "format", formatCode(b),
                "categories", new ArrayList<>(Arrays.asList(r.backend.store.categoryName(b.category))),
                "tags", b.tags,
                "words", b.words(), "size", b.words() * 2, "price", firstPrice(b), "rating", b.score,
                "status", b.vip ? 1 : 0, "writingStatus", b.finished ? 1 : 0, "subscript", b.vip ? 1 : 0,
                "primePrice", String.valueOf(firstPrice(b)), "preferentialPrice", String.valueOf(firstPrice(b)),
                "bookLastUpdateDate", b.updated, "chapterLastUpDate", b.updated, "payWay", b.free() ? 0 : 1,
                "commentsNum", r.backend.store.table("comments").stream().filter(c -> b.id.equals(c.get("bookId"))).count(),
                "freeChaperNum", freeChapters(b), "chapterCount", b.chapters.size(),
                "lastChapterName", last == null ? "" : last.name, "url", r.base() + "book/" + b.id, "requestId", "");
    }

    static List<Map<String, Object>> items(Req r, List<Store.Book> books) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Book b : books) out.add(item(r, b));
        return out;
    }

    /** A book as the model class Book reads it (names chosen for the missing class; see ENDPOINTS.md). */
    static Map<String, Object> book(Req r, Store.Book b) {
        return map("bookID", b.id, "bookTitle", b.title, "bookAuthor", b.author, "bookDesc", b.intro, "bookIntre", b.intro,
                "bookCoverURL", cover(r, b), "bookURL", r.base() + "book/" + b.id, "bookFormat", b.cartoon() ? "cartoon" : "online",
                "bookStatus", b.vip ? 1 : 0, "bookSize", String.valueOf(b.words() * 2), "bookWords", b.words(),
                "bookScore", firstPrice(b), "bookAverageRating", b.score, "writestatus", b.finished ? 1 : 0,
                "categoryName", r.backend.store.categoryName(b.category),
                "tags", String.join(",", b.tags), "bookTag", b.vip ? 1 : 0, "isVip", b.vip, "needBuyAll", false,
                "payWay", b.free() ? 0 : 1, "freeChaperNum", freeChapters(b), "discount", 0,
                "bookLastUpdateDate", b.updated, "lastUpdateTimeForOnLine", b.updated,
                "lastUpdateChapterOrder", b.chapters.size(), "bookCommentsNum", 0, "requestId", "");
    }

    static List<Map<String, Object>> books(Req r, List<Store.Book> books) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Book b : books) out.add(book(r, b));
        return out;
    }

    /** A chapter as ChapterInfo reads it; type 0 is a chapter (1 would be a volume title). */
    static Map<String, Object> chapter(Store.Chapter c) {
        int words = c.content == null ? 0 : c.content.length();
        return map("id", c.id, "bookId", c.bookId, "name", c.name, "title", c.name, "coin", c.coin, "type", 2,
                "order", c.order, "size", words * 2, "words", words, "status", c.coin > 0 ? 1 : 0);
    }

    /** The user as LoginResponse.user (analytics.UserData) reads it. */
    static Map<String, Object> userData(Store.User u) {
        return map("id", u.id, "name", u.name, "icon", u.icon, "roleId", u.roleId, "timeNow", Backend.now(), "tel", u.tel == null ? "" : u.tel,
                "pwd", u.token, "intro", u.intro, "gender", u.gender, "goldNum", u.gold, "vIPLevelId", u.vip() ? 1 : 0,
                "isVIP", u.vip(), "isNewUser", u.created.startsWith(Backend.today()), "haExpireDate", vipDate(u),
                "newUserExpireTime", "", "isInstantMessageUser", true, "a3", 1);
    }

    static String vipDate(Store.User u) {
        return u.vipUntil == 0 ? "" : new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(u.vipUntil));
    }

    /** The user as the model User reads it (legacy replies). */
    static Map<String, Object> legacyUser(Store.User u) {
        return map("userID", u.id, "nickName", u.name, "userIconURL", u.icon, "userRoleID", u.roleId,
                "isSubscriber", String.valueOf(u.vip()), "userlevelname", u.vip() ? "1" : "0", "tel", u.tel == null ? "" : u.tel,
                "gender", String.valueOf(u.gender), "userIntro", u.intro, "AndroidGoldNum", u.gold, "lgaxy", u.token,
                "timeNow", Backend.now(), "isInstantMessageUser", true);
    }

    /** ReadStats.mentorInfo: the invite-code row, offered while the user has bound no inviter's code. */
    static Map<String, Object> mentorInfo(Store.User u) {
        return u.masterId != null ? null : map("title", "填写邀请码", "desc", "填写好友的邀请码领奖励");
    }

    /** The user as UserInfo2 reads it. */
    static Map<String, Object> userInfo(Store.User u) {
        if (u == null) return map("id", "", "nick", "", "icon", "", "intro", "");
        return map("id", u.id, "nick", u.name, "icon", u.icon, "intro", u.intro);
    }

    /** The user as IMUser reads it, seen by viewer. */
    static Map<String, Object> imUser(Store.User u, Store.User viewer) {
        return map("id", u.id, "nick", u.name, "initialLetter", u.name.isEmpty() ? "#" : u.name.substring(0, 1), "icon", u.icon,
                "isMyPupil", String.valueOf(viewer != null && viewer.id.equals(u.masterId)), "joinedCircle", "",
                "isFriend", viewer != null && viewer.friends.contains(u.id), "flag", "");
    }

    /** A landing (LandInfo): what a banner or screen opens; paramCount counts its filled param1, param2. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> land(Object o) {
        Map<String, Object> m = o instanceof Map ? new LinkedHashMap<>((Map<String, Object>) o) : map("landType", 0);
        Object t = m.get("landType");
        if (t instanceof Double) m.put("landType", ((Double) t).intValue());
        int count = 0;
        for (String k : new String[]{"param1", "param2"}) if (m.get(k) != null && !String.valueOf(m.get(k)).isEmpty()) count++;
        m.put("paramCount", count);
        return m;
    }

    /** A page of a list: page numbers start at 1. */
    static <T> List<T> page(List<T> all, int pageIndex, int pageSize) {
        int from = Math.max(0, (pageIndex - 1) * pageSize);
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    static <T> boolean isEnd(List<T> all, int pageIndex, int pageSize) {
        return pageIndex * pageSize >= all.size();
    }

    /** A BookListPage-like page of books: {books, isEnd, bookCount}. */
    static Map<String, Object> bookPage(Req r, List<Store.Book> all, int defSize) {
        int pi = r.pageIndex();
        int ps = r.pageSize(defSize);
        return map("books", items(r, page(all, pi, ps)), "isEnd", isEnd(all, pi, ps), "bookCount", all.size());
    }
}
