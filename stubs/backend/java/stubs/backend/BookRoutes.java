// Stand-in for the app's own server: book details, chapters, chapter content and buying, search, store lists.
package stubs.backend;

import static stubs.backend.Views.map;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.backend.Backend.Fail;
import stubs.backend.Backend.Legacy;
import stubs.backend.Backend.Raw;
import stubs.backend.Backend.Style;
import stubs.backend.Store.Book;
import stubs.backend.Store.Chapter;
import stubs.backend.Store.User;

/** Book endpoints: reading a paid chapter buys it with the caller's coins (code 1003 when short). */
final class BookRoutes {
    private BookRoutes() {
    }

    static void register(Backend b) {
        Store s = b.store;
        b.on(r -> {
            Book book = s.needBook(r.s("BookId", "bookId", "Id"));
            return map("book", Views.book(r, book), "writingStatus", book.finished ? 1 : 0);
        }, "service/GetBookDetail");
        b.on(r -> {
            Book book = s.needBook(r.s("bookId", "BookId"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Chapter c : book.chapters) list.add(Views.chapter(c));
            return map("count", list.size(), "chapters", list);
        }, "service/GetAllChapterInfoByBookId");
        b.on(Style.LEGACY, r -> {
            Book book = s.needBook(r.s("bookId", "BookId"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Chapter c : book.chapters) list.add(Views.chapter(c));
            return list;
        }, "Api/Book/GetChaptersByLastUpdateTime");
        b.on(r -> content(s, r, s.needBook(r.s("BookId", "bookId")), r.s("ChapterId", "chapterId")), "api/User/LoadChapterContent");
        b.on(r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (String id : r.list("ids")) {
                Chapter c = s.chapter(id);
                if (c != null) out.add(map("content", c.content == null ? c.name : firstLines(c.content)));
            }
            return map("prcs", out);
        }, "service/GetChapterPreview");
        b.on(Style.LEGACY, r -> {
            User u = AccountRoutes.userArg(s, r);
            Book book = s.needBook(r.s("bookID"));
            return new ArrayList<>(u.bought.getOrDefault(book.id, Collections.emptySet()));
        }, "main/getPurchaseChaptersByUserID");
        b.on(Style.LEGACY, r -> {
            User u = AccountRoutes.userArg(s, r);
            Book book = s.needBook(r.s("bookID"));
            boolean all = true;
            for (Chapter c : book.chapters) if (c.coin > 0 && !u.owns(c)) all = false;
            Map<String, Object> ext = new LinkedHashMap<>();
            ext.put("isBuy", String.valueOf(all));
            return new Legacy(null, ext);
        }, "main/CheckBuyBookForUserID");
        b.on(Style.TEXT, r -> {
            User u = AccountRoutes.userArg(s, r);
            System.out.println("[backend stand-in] VIP log " + u.id + " " + r.s("bookID") + " " + r.s("type") + " " + r.s("mychapterID"));
            return "success";
        }, "main/recordVIPUserLog");
        b.on(r -> map("books", Views.items(r, byIds(s, r.list("BookIds")))), "api/Book/GetBookInfos");
        b.on(r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Book book : byIds(s, r.list("BookIds"))) {
                out.add(map("id", book.id, "chapterUpdateTime", book.updated, "lastUpdateTime", book.updated, "chapterCount", book.chapters.size()));
            }
            return map("infos", out);
        }, "action/GetUpdateFlag");
        b.on(r -> {
            Book book = s.needBook(r.s("Id", "BookId"));
            User u = r.me();
            return map("bookId", book.id, "bookTitle", book.title, "key", Backend.md5(book.id + u.token).substring(0, 16));
        }, "service/GetBookDownloadKey");
        b.on(Style.RAW, r -> {
            Book book = s.needBook(r.s("BookId"));
            User u = null;
            for (User x : s.users.values()) if (x.token.equals(r.s("Token"))) u = x;
            if (u == null) throw new Fail(401, "token invalid");
            StringBuilder sb = new StringBuilder(book.title).append("\n\n");
            for (Chapter c : book.chapters) {
                if (c.content == null) continue;
                sb.append(c.name).append("\n");
                sb.append(readable(u, book, c) ? c.content : "（本章需购买）").append("\n\n");
            }
            return new Raw("text/plain; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
        }, "api/main/GetFileFromWebApi");

        // search
        b.on(r -> Views.bookPage(r, s.search(r.s("Key", "keyword", "KeyWords")), 10), "service/GetBooksByKeyWords");
        b.on(r -> Views.bookPage(r, byTag(s, r.s("KeyWords")), 10), "api/BookSearch/GetSearchTagBooks");
        b.on(r -> Views.bookPage(r, s.books, 10), "api/BookSearch/GetSearchDefaultBooks");
        b.on(r -> {
            String k = r.s("keyword");
            List<String> titles = new ArrayList<>();
            List<Map<String, Object>> authors = new ArrayList<>();
            List<Map<String, Object>> cats = new ArrayList<>();
            List<Map<String, Object>> tags = new ArrayList<>();
            HashSet<String> seen = new HashSet<>();
            for (Book book : s.search(k)) {
                titles.add(book.title);
                if (k != null && book.author.contains(k) && seen.add("a" + book.author)) authors.add(tag(book.author, book.author, 1));
                String cn = s.categoryName(book.category);
                if (k != null && cn.contains(k) && seen.add("c" + cn)) cats.add(tag(book.category, cn, 2));
                for (String t : book.tags) if (k != null && t.contains(k) && seen.add("t" + t)) tags.add(tag(t, t, 3));
            }
            return map("books", titles, "authors", authors, "category", cats, "tag", tags);
        }, "api/SearchLenovo/GetSearchLenovo");
        b.on(r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            int i = 0;
            // no land: a tapped word is searched (a land would be routed instead)
            for (Object w : (List<?>) s.catalog.get("hotWords")) out.add(map("title", w, "img", "", "index", i++, "requestId", ""));
            return map("searchHotWords", out);
        }, "api/SearchHotWords/GetSearchHotWords", "api/SearchHotWords/GetRecommendHotWords");
        b.on(r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Object w : (List<?>) s.catalog.get("searchDefaultWords")) {
                Book book = s.search(String.valueOf(w)).stream().findFirst().orElse(null);
                out.add(map("title", w, "bookId", book == null ? "" : book.id));
            }
            return map("items", out);
        }, "api/SearchDefaultWords/GetSearchDefaultWords");
        b.on(Style.TEXT, r -> String.join(":::", strings(s.catalog.get("hotWords"))), "main/hotkeys");
        b.on(Style.LEGACY, r -> {
            Map<String, Object> ext = new LinkedHashMap<>();
            ext.put("isShowSearch", "true");
            return new Legacy(null, ext);
        }, "GoodBooks/testservices/IsShowAlipayByIP.aspx", "IsShowAlipayByIP.aspx");

        // legacy lists (main/...): returnJSON is a list of Book
        b.on(Style.LEGACY, r -> legacyPage(r, listByType(s, r.s("type"))), "main/GetBooks");
        b.on(Style.LEGACY, r -> {
            String t = r.s("type", "keyword");
            return legacyPage(r, s.search(t != null && t.startsWith("K") ? t.substring(1) : t));
        }, "main/GetBooksByKeyWords");
        b.on(Style.LEGACY, r -> legacyPage(r, s.booksOf(s.find("bookLists", r.s("seriesID")))), "main/getBooksBySeriesID");
        b.on(Style.LEGACY, r -> legacyPage(r, byAuthor(s, r.s("bookAuthor"))), "main/GetBooksByBookAuthor");
        b.on(Style.LEGACY, r -> legacyPage(r, byTag(s, r.s("tagID"))), "main/GetBooksByTagID");
        b.on(Style.LEGACY, r -> legacyPage(r, s.booksOf(s.find("ranks", r.s("rankID")))), "main/GetBooksByRankID");
        b.on(Style.LEGACY, r -> {
            List<Book> out = new ArrayList<>();
            User u = s.users.get(r.s("userID"));
            if (u != null) for (Map<String, Object> up : u.uploads) out.add(s.book(String.valueOf(up.get("bookId"))));
            out.removeIf(x -> x == null);
            return legacyPage(r, out);
        }, "main/GetBooksByPartner");
        b.on(Style.LEGACY, r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> rank : s.list("ranks")) out.add(map("ID", rank.get("id"), "RankName", rank.get("name"), "IsServices", "0"));
            return out;
        }, "main/GetAllRank");
        b.on(Style.LEGACY, r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : s.list("categories")) out.add(map("tagID", c.get("id"), "tagName", c.get("name")));
            return out;
        }, "main/getTags");

        // store pages and lists (new format)
        b.on(r -> Views.bookPage(r, byTag(s, r.s("BookTagId", "TagId", "tagId")), 10), "service/GetBooksByBookTag");
        b.on(r -> pageOf(r, freeBooks(s, byTag(s, r.s("BookTagId")))), "api/Free/GetBooksByBookTag", "api/Free/GetFreeBooksByBookTag");
        // the VIP zone asks ReqType 0 (the operators' sections), then 2 (the big-data ones)
        b.on(r -> map("bookTags", sections(r, s, r.i("ReqType", 0) == 2)), "service/GetJingXuanTagInfo");
        b.on(r -> {
            List<Map<String, Object>> tags = sections(r, s, true);
            int pi = r.pageIndex();
            int ps = r.pageSize(5);
            return map("bookTags", Views.page(tags, pi, ps), "isEnd", Views.isEnd(tags, pi, ps));
        }, "api/freeBook/LoadBigDataTagInfo");
        b.on(r -> {
            // cards (bookTags) on the first page; the feed (bookRecommendTags) pages the other books,
            // those sharing the read book's category or tags first, three books a section
            int pi = Math.max(1, r.i("brPageIndex", 1));
            int ps = r.i("brPageSize", 2) <= 0 ? 2 : r.i("brPageSize", 2);
            Book read = s.book(r.s("BookId"));
            List<Book> others = new ArrayList<>();
            for (Book x : s.books) if (x != read) others.add(x);
            if (read != null) others.sort((x, y) -> related(read, y) - related(read, x));
            List<Map<String, Object>> feed = new ArrayList<>();
            for (int i = 0; i < others.size(); i += 3) {
                feed.add(map("id", "feed" + feed.size(), "name", "猜你喜欢", "layout", feed.size() % 2 == 0 ? 17 : 9,
                        "books", Views.items(r, others.subList(i, Math.min(others.size(), i + 3)))));
            }
            return map("bookTags", pi == 1 ? sections(r, s) : new ArrayList<>(), "bookRecommendTags", Views.page(feed, pi, ps),
                    "isEnd", Views.isEnd(feed, pi, ps));
        }, "api/BookTailRecommend/GetBookTailRecommend");
        b.on(r -> Views.bookPage(r, byTag(s, r.s("tagId")), 10), "api/BookTailRecommend/GetMoreBooks");
        b.on(r -> home(r, s), "api/HomeBook/GetTagInfos");
        b.on(r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : s.list("channels")) out.add(map("id", c.get("id"), "name", c.get("name"), "eventType", 0, "eventData", map("bigTagType", c.get("bigTagType"), "url", "")));
            return map("primaryTitle", out);
        }, "api/HomeBook/GetPrimaryTitle");
        b.on(r -> {
            List<Book> out = vipBooks(s);
            if (r.s("Key") != null) out.retainAll(s.search(r.s("Key")));
            return Views.bookPage(r, out, 10);
        }, "service/GetVIPBooksByConditions");
        b.on(r -> {
            List<Book> out = new ArrayList<>();
            String cat = r.s("CategoryId");
            int recharge = r.i("BookRechargeType", 0);
            for (Book book : s.books) {
                if (cat != null && !cat.equals("0") && !cat.equals(book.category)) continue;
                if (recharge == 1 && !book.free() || recharge == 2 && book.free()) continue;
                out.add(book);
            }
            String tag = r.s("TagId");
            if (tag != null && !tag.isEmpty()) out.retainAll(byTag(s, tag));
            Map<String, Object> page = Views.bookPage(r, statusAndOrder(r, out), 10);
            List<Map<String, Object>> tags = new ArrayList<>();
            for (Map<String, Object> t : s.list("tags")) tags.add(map("id", t.get("id"), "name", t.get("name")));
            page.put("tags", tags);
            return page;
        }, "service/GetBooksByCategory");
        b.on(r -> Views.bookPage(r, listByType(s, r.s("BookReqType")), 10), "service/GetBooksByReqType");
        b.on(r -> Views.bookPage(r, s.booksOf(s.find("ranks", r.s("ID", "Id"))), 10), "service/GetRankBook");
        b.on(r -> map("books", Views.items(r, s.books)), "service/GetNewRecommondBooks", "service/GetBuiltInBook", "api/Book/GetAppTypeBooks");
        b.on(r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (int type : new int[] {2, 1, 22}) { // the reading preferences: female, male, published
                List<Book> in = new ArrayList<>();
                for (Map<String, Object> c : s.list("categories")) {
                    if (((Number) c.get("bigTagType")).intValue() != type) continue;
                    for (Book book : s.books) if (book.category.equals(c.get("id"))) in.add(book);
                }
                out.add(map("tagType", type, "showBooks", true, "books", Views.books(r, in)));
            }
            return map("tagBooks", out);
        }, "api/Book/GetRecommendBooks");
        b.on(r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> t : s.list("tags")) out.add(map("layout", 3, "tagDataSource", 0, "books", Views.items(r, s.booksOf(t))));
            return map("bookTags", out);
        }, "service/GetPinterest");
        b.on(r -> Views.bookPage(r, s.books, 6), "service/GetSignRecommendations");
        b.on(r -> map("rankLand", Views.land(map("landType", 5, "param1", "1")), "books", Views.books(r, s.booksOf(s.find("ranks", "1")))), "service/GetWidgetConfigInfo");
        b.on(r -> {
            // two books a day, taken in turn by the day of the date asked (yyyy-MM-dd)
            String date = r.s("date");
            int day = date == null ? 0 : Math.abs(date.replace("-", "").hashCode());
            List<Map<String, Object>> out = new ArrayList<>();
            for (int i = 0; i < Math.min(2, s.books.size()); i++) {
                Book x = s.books.get((day + i) % s.books.size());
                out.add(map("bookId", x.id, "title", x.title, "bookName", x.title, "bookCover", Views.cover(r, x), "recommendTxt", x.intro,
                        "readPeopleCount", x.score * 100, "subscript", x.vip ? 1 : 0, "categories", Arrays.asList(s.categoryName(x.category)),
                        "tags", x.tags, "expire", "", "bookScore", x.score, "requestId", "", "time", date));
            }
            return map("books", out);
        }, "api/BookShelf/GetRecBooksByDate");
        b.on(r -> {
            Book book = s.needBook(r.s("BookId"));
            return map("bookId", book.id, "js", "");
        }, "service/GetBookJs");
        b.on(r -> {
            String author = r.s("bookAuthor");
            List<Book> all = byAuthor(s, author);
            Map<String, Object> page = Views.bookPage(r, all, 10);
            List<String> titles = new ArrayList<>();
            for (Book book : all) titles.add("《" + book.title + "》");
            return map("author", map("author", author, "icon", "", "intro", all.isEmpty() ? "" : "著有" + String.join("", titles)), "totalBooks", all.size(), "books", page.get("books"),
                    "isEnd", page.get("isEnd"), "masterBookId", r.s("masterBookId"));
        }, "api/BookAuthor/GetBookAuthorInfo");
        b.on(r -> {
            // the library's channels (BookStackCategory), each with its categories (cats) by bigTagType
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> ch : s.list("channels")) {
                List<Map<String, Object>> cats = new ArrayList<>();
                for (Map<String, Object> c : s.list("categories")) {
                    if (!String.valueOf(ch.get("id")).equals(String.valueOf(((Number) c.get("bigTagType")).intValue()))) continue;
                    int n = 0;
                    for (Book book : s.books) if (book.category.equals(c.get("id"))) n++;
                    cats.add(map("id", c.get("id"), "name", c.get("name"), "count", n, "img", r.base() + "category/" + c.get("id") + ".png"));
                }
                if (!cats.isEmpty()) out.add(map("id", ch.get("id"), "name", ch.get("name"), "cats", cats));
            }
            return map("categories", out);
        }, "api/BookStacks/GetBookStackCategory");

        // book lists (series), categories and tags
        b.on(r -> seriesPage(r, s, false), "api/BookSeries/GetSeriesList", "service/GetSeriesList", "service/GetBookSeries");
        b.on(r -> seriesPage(r, s, true), "userservice/GetBookSeries");
        b.on(r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            int group = r.i("GroupId", 0); // the VIP library's audience: its categories alone
            for (Map<String, Object> c : s.list("categories")) {
                int type = ((Number) c.get("bigTagType")).intValue();
                if (group == 0 || group == type) out.add(map("id", c.get("id"), "name", c.get("name"), "bigTagType", type));
            }
            return map("categories", out);
        }, "service/GetCategorys", "service/GetVIPSearchCondition");
        b.on(r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> t : s.list("tags")) out.add(map("id", t.get("id"), "name", t.get("name")));
            return map("tags", out);
        }, "api/SearchTag/GetTags");
        b.on(r -> {
            // the VIP library's filters: Key the category chosen (or a keyword), CategoryId the audience (a category's bigTagType)
            List<Book> out = vipBooks(s);
            String key = r.s("Key");
            if (key != null && !key.isEmpty()) out.removeIf(x -> !x.category.equals(key) && !s.search(key).contains(x));
            int audience = r.i("CategoryId", 0);
            if (audience != 0) out.removeIf(x -> audience(s, x) != audience);
            return Views.bookPage(r, statusAndOrder(r, out), 10);
        }, "service/GetBooksByVIPConditons");
        b.on(r -> {
            List<Book> out = new ArrayList<>();
            for (Book book : s.books) if (!s.table("awards:" + book.id).isEmpty()) out.add(book);
            return Views.bookPage(r, out, 10);
        }, "service/GetExcetionalBook", "service/GetExcetionalSeries");

        // favourites (collected books and book lists)
        b.on(r -> {
            User u = r.me();
            String id = r.need("id");
            boolean add = r.i("optType", 1) == 1;
            u.collected.remove(id);
            if (add) u.collected.add(0, id);
            return null;
        }, "action/AddOrRemoveMyFavourite");
        b.on(r -> Views.bookPage(r, byIds(s, r.me().collected), 10), "userservice/GetCollectedBook");
        b.on(r -> {
            User u = s.users.get(r.s("UserId"));
            if (u == null) u = r.me();
            return map("books", Views.books(r, byIds(s, u.collected)));
        }, "userservice/GetUserLoveBooks");
    }

    /** Whether the user may read the chapter without paying now. */
    static boolean readable(User u, Book book, Chapter c) {
        return c.coin <= 0 || (u != null && (u.owns(c) || (book.vip && u.vip())));
    }

    /** Chapter content; a paid chapter not yet bought is bought here with the caller's coins. */
    static Map<String, Object> content(Store s, Req r, Book book, String chapterId) throws Fail {
        Chapter c = book.chapter(chapterId == null ? "" : chapterId.trim());
        if (c == null) throw new Fail(404, "no chapter " + chapterId);
        User u = r.user();
        if (!readable(u, book, c)) {
            if (u == null) throw new Fail(401, "请先登录");
            if (u.gold < c.coin) throw new Fail(1003, "余额不足");
            u.addGold(-c.coin, "购买《" + book.title + "》" + c.name);
            u.bought.computeIfAbsent(book.id, k -> new java.util.LinkedHashSet<>()).add(c.id);
        }
        List<Map<String, Object>> imgs = new ArrayList<>();
        for (int i = 1; i <= c.pages; i++) {
            imgs.add(map("url", r.base() + "comic/" + c.id + "/" + i + ".png", "chapterIndex", c.order - 1, "pageIndex", i - 1,
                    "width", 720, "height", 1080, "pageSize", c.pages));
        }
        return map("chapterId", c.id, "content", c.content == null ? "" : c.content, "imgs", imgs);
    }

    private static String firstLines(String text) {
        int i = text.indexOf('\n');
        return i < 0 ? text : text.substring(0, i);
    }

    private static Map<String, Object> tag(String id, String name, int type) {
        return map("id", id, "name", name, "category", null, "itemType", type);
    }

    static List<String> strings(Object o) {
        List<String> out = new ArrayList<>();
        for (Object x : (List<?>) o) out.add(String.valueOf(x));
        return out;
    }

    static List<Book> byIds(Store s, List<String> ids) {
        List<Book> out = new ArrayList<>();
        for (String id : ids) {
            Book book = s.book(id);
            if (book != null) out.add(book);
        }
        return out;
    }

    static List<Book> byAuthor(Store s, String author) {
        List<Book> out = new ArrayList<>();
        for (Book book : s.books) if (book.author.equals(author)) out.add(book);
        return out;
    }

    /** Books of a catalogue tag by id, else those carrying a tag of that name; all books when neither. */
    static List<Book> byTag(Store s, String tag) {
        Map<String, Object> t = s.find("tags", tag);
        if (t != null) return s.booksOf(t);
        List<Book> out = new ArrayList<>();
        for (Book book : s.books) if (tag == null || book.tags.contains(tag) || book.category.equals(tag)) out.add(book);
        return out;
    }

    static List<Book> freeBooks(Store s, List<Book> in) {
        List<Book> out = new ArrayList<>();
        for (Book book : in) if (book.free()) out.add(book);
        return out;
    }

    /** The audience of a book: its category's bigTagType (0 when it has none). */
    static int audience(Store s, Book book) {
        Map<String, Object> c = s.find("categories", book.category);
        return c == null ? 0 : ((Number) c.get("bigTagType")).intValue();
    }

    /** WritingStatus (1 serial, 2 finished) and Order (2 newest first, 3 best rated first; 1 hot and others keep the catalogue's order). */
    static List<Book> statusAndOrder(Req r, List<Book> in) {
        int writing = r.i("WritingStatus", 0);
        List<Book> out = new ArrayList<>();
        for (Book book : in) if (!(writing == 1 && book.finished || writing == 2 && !book.finished)) out.add(book);
        int order = r.i("Order", 1);
        if (order == 2) out.sort((x, y) -> y.updated.compareTo(x.updated));
        if (order == 3) out.sort((x, y) -> y.score - x.score);
        return out;
    }

    static List<Book> vipBooks(Store s) {
        List<Book> out = new ArrayList<>();
        for (Book book : s.books) if (book.vip) out.add(book);
        return out;
    }

    /** The legacy "type" of a list: a rank id, "free", "vip", "new" (the newest first), else all books. */
    static List<Book> listByType(Store s, String type) {
        if (type == null) return s.books;
        Map<String, Object> rank = s.find("ranks", type);
        if (rank != null) return s.booksOf(rank);
        if (type.equalsIgnoreCase("free")) return freeBooks(s, s.books);
        if (type.equalsIgnoreCase("vip")) return vipBooks(s);
        if (!type.equalsIgnoreCase("new")) return s.books;
        List<Book> out = new ArrayList<>(s.books);
        out.sort((x, y) -> y.updated.compareTo(x.updated));
        return out;
    }

    private static Object legacyPage(Req r, List<Book> all) {
        return Views.books(r, Views.page(all, r.pageIndex(), 10));
    }

    private static Map<String, Object> pageOf(Req r, List<Book> all) {
        Map<String, Object> p = Views.bookPage(r, all, 10);
        p.remove("bookCount");
        return p;
    }

    /** The catalogue's tags as shelf sections (ShelfSection / BookTag2). */
    static List<Map<String, Object>> sections(Req r, Store s) {
        return sections(r, s, false);
    }

    static List<Map<String, Object>> sections(Req r, Store s, boolean bigData) {
        return sections(r, s, bigData, null);
    }

    /**
     * bigData: the tags the big-data feed serves (bigData in the catalogue), else the operators' (the others);
     * a tag of a channel (its channel, a bigTagType) only on that channel's featured page.
     */
    static List<Map<String, Object>> sections(Req r, Store s, boolean bigData, String channel) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : s.list("tags")) {
            if (Boolean.TRUE.equals(t.get("bigData")) != bigData) continue;
            if (t.get("channel") != null && !String.valueOf(t.get("channel")).equalsIgnoreCase(channel)) continue;
            List<Book> in = s.booksOf(t);
            out.add(map("id", t.get("id"), "name", t.get("name"), "layout", ((Number) t.get("layout")).intValue(), "tagType", ((Number) t.getOrDefault("tagType", 0)).intValue(),
                    "books", Views.items(r, in), "currentTime", Backend.now(), "expire", "", "tagDataSource", 0, "tempTotalCount", in.size(),
                    "hideMore", t.getOrDefault("hideMore", 0)));
        }
        return out;
    }

    private static int related(Book read, Book b) {
        int n = read.category != null && read.category.equals(b.category) ? 1 : 0;
        for (String t : b.tags) if (read.tags.contains(t)) n++;
        return n;
    }

    /** Book lists: the user's as {series: [SeriesInfo]}, the others as SeriesListResult {seriess: [SeriesItem], isEnd}. */
    private static Map<String, Object> seriesPage(Req r, Store s, boolean info) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> l : s.list("bookLists")) {
            List<String> urls = new ArrayList<>();
            for (Book book : s.booksOf(l)) urls.add(Views.cover(r, book));
            all.add(info ? map("seriesID", l.get("id"), "seriesName", l.get("title"), "seriesDesc", l.get("desc"),
                    "imageUrl", r.base() + "series/" + l.get("id") + ".png", "bigImageUrl", r.base() + "series/" + l.get("id") + "_big.png",
                    "createUserID", "", "favouritedNum", 0, "bookInfos", Views.books(r, s.booksOf(l)))
                    : map("seriesID", l.get("id"), "name", l.get("title"), "desc", l.get("desc"), "urls", urls, "num", String.valueOf(urls.size())));
        }
        int pi = r.pageIndex();
        int ps = r.pageSize(10);
        return info ? map("series", Views.page(all, pi, ps)) : map("seriess", Views.page(all, pi, ps), "isEnd", Views.isEnd(all, pi, ps));
    }

    private static Map<String, Object> home(Req r, Store s) {
        List<Map<String, Object>> carousels = new ArrayList<>();
        int i = 0;
        for (Map<String, Object> bn : s.list("banners")) {
            carousels.add(map("img", r.base() + bn.get("img"), "title", bn.get("title"), "weight", 1, "order", i++, "land", Views.land(bn.get("land")), "bgColor", "#FFFFFF"));
        }
        List<Map<String, Object>> icons = new ArrayList<>();
        for (Map<String, Object> c : s.list("categories")) {
            icons.add(map("name", c.get("name"), "icon", r.base() + "category/" + c.get("id") + ".png",
                    "land", Views.land(map("landType", 16, "param1", c.get("id"), "param2", c.get("name")))));
        }
        icons.add(map("name", "VIP专区", "icon", r.base() + "icon/vip.png", "land", Views.land(map("landType", 17))));
        i = 0;
        for (Map<String, Object> l : s.list("storeLists")) {
            icons.add(map("name", l.get("name"), "icon", r.base() + "icon/list" + i++ + ".png", "land", Views.land(l.get("land"))));
        }
        // the channel (TagId: Man, Woman ...) adds its own sections
        return map("carousels", carousels, "focus", new ArrayList<>(), "extraInfo", map("focusPosition", 0), "bookTags", sections(r, s, false, r.s("TagId")),
                "buglets", new ArrayList<>(), "bags", bags(r, s), "icons", icons, "banners", new ArrayList<>(), "recomendBanner", null,
                "secondaryTitles", new ArrayList<>());
    }

    /** The book bags (BookBagGroup), one a category: its books for a coin, goldNum what their paid chapters cost beyond it. */
    private static Map<String, Object> bags(Req r, Store s) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : s.list("categories")) {
            List<String> titles = new ArrayList<>();
            List<String> urls = new ArrayList<>();
            int gold = 0;
            for (Book book : s.books) {
                if (!book.category.equals(c.get("id"))) continue;
                titles.add(book.title);
                urls.add(Views.cover(r, book));
                for (Chapter ch : book.chapters) gold += ch.coin;
            }
            out.add(map("id", c.get("id"), "index", out.size(), "title", c.get("name") + "书包", "intro", String.join("、", titles),
                    "num", titles.size(), "goldNum", Math.max(0, gold - 1), "endTime", Backend.today() + " 23:59:59", "urls", urls));
        }
        return map("name", "超值书包", "position", 1, "bookBags", out);
    }
}
