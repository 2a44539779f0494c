// Stand-in for the app's own server: cloud shelf and reading progress, notes and bookmarks, own uploads.
package stubs.backend;

import static stubs.backend.Views.map;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.backend.Backend.Fail;
import stubs.backend.Backend.Raw;
import stubs.backend.Backend.Style;
import stubs.backend.Store.Book;
import stubs.backend.Store.Progress;
import stubs.backend.Store.User;

/** Shelf sync, reading progress, notes (bookmarks are notes of another rawType) and uploads. */
final class ShelfRoutes {
    private ShelfRoutes() {
    }

    static void register(Backend b) {
        Store s = b.store;
        b.on(r -> {
            User u = r.me();
            List<Map<String, Object>> data = Backend.GSON.fromJson(r.need("BookData"), new TypeToken<List<Map<String, Object>>>() { }.getType());
            for (Map<String, Object> d : data) {
                String id = str(d.get("bookid"));
                if (s.book(id) == null) continue;
                Progress p = u.progress.computeIfAbsent(id, k -> new Progress());
                p.bookId = id;
                p.chapter = (int) num(d.get("chapter"));
                p.perInChapter = (float) num(d.get("perInChapter"));
                p.totalPercent = (float) num(d.get("totalPercent"));
                p.lastReadDate = d.get("lastReadDate") == null ? Backend.now() : str(d.get("lastReadDate"));
            }
            return null;
        }, "action/SyncCloudBooks");
        b.on(Style.LEGACY, r -> progressList(r, AccountRoutes.userArg(s, r), null, null), "main/GetProgressBookByUserID");
        b.on(Style.LEGACY, r -> progressList(r, AccountRoutes.userArg(s, r), r.s("categoryID"), null), "main/getProgrossBookByCategoryID");
        b.on(Style.LEGACY, r -> progressList(r, AccountRoutes.userArg(s, r), null, r.s("keywords")), "main/GetProgrossBooksByKeyWords");
        b.on(Style.LEGACY, r -> {
            User u = AccountRoutes.userArg(s, r);
            List<String> gone = new ArrayList<>();
            for (String id : r.list("bookID")) if (u.progress.remove(id) != null) gone.add(id);
            return gone.toArray(new String[0]);
        }, "main/DeleteBookProgressByID");
        b.on(Style.LEGACY, r -> Views.books(r, Views.page(progressBooks(s, AccountRoutes.userArg(s, r)), r.pageIndex(), 20)),
                "WebApi/User/FindBookProgressList", "main/GetMyBooks");
        b.on(r -> {
            User other = s.users.get(r.s("OtherUserId"));
            if (other == null) throw new Fail(404, "no user");
            return Views.bookPage(r, progressBooks(s, other), 10);
        }, "service/GetBookProgressList");
        b.on(Style.LEGACY, r -> AccountRoutes.userArg(s, r).categories, "WebApi/User/FindUserCategories");
        b.on(Style.RAW, r -> {
            User u = AccountRoutes.userArg(s, r);
            u.categories.clear();
            u.categories.addAll(r.list("CategoryIds"));
            return Raw.json(map("isSuccess", true));
        }, "WebApi/User/SaveUserCategory");
        b.on(Style.LEGACY, r -> {
            User u = AccountRoutes.userArg(s, r);
            List<Book> out = new ArrayList<>();
            for (Book book : s.books) if (u.categories.contains(book.category)) out.add(book);
            return Views.books(r, out);
        }, "WebApi/User/FindUserCategoryBooks");
        b.on(Style.LEGACY, r -> {
            User u = AccountRoutes.userArg(s, r);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> up : u.uploads) out.add(map("bookTitle", up.get("title"), "MD5HasCode", up.get("md5")));
            return out;
        }, "main/GetMD5ByUserID");
        b.on(r -> {
            User u = r.me();
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (Progress p : u.progress.values()) counts.merge(p.categoryId, 1, Integer::sum);
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                items.add(map("count", e.getValue(), "category", map("id", Integer.valueOf(e.getKey()), "name", "0".equals(e.getKey()) ? "默认" : e.getKey())));
            }
            return map("uploadCount", u.uploads.size(), "count", u.progress.size(), "items", items);
        }, "userservice/GetCategory");

        // notes and bookmarks
        b.on(Style.LEGACY, r -> {
            User u = AccountRoutes.userArg(s, r);
            List<Map<String, Object>> data = Backend.GSON.fromJson(r.need("jsonData"), new TypeToken<List<Map<String, Object>>>() { }.getType());
            List<String> done = new ArrayList<>();
            for (Map<String, Object> n : data) {
                String rid = str(n.get("rawID"));
                u.notes.removeIf(x -> rid.equals(str(x.get("rawID"))));
                if (num(n.get("chapterIndex")) >= 0) u.notes.add(n);
                done.add(rid);
            }
            return done.toArray(new String[0]);
        }, "main/UpdateUserNoteProgress");
        b.on(Style.LEGACY, r -> {
            User u = AccountRoutes.userArg(s, r);
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (Map<String, Object> n : u.notes) counts.merge(str(n.get("bookID")), 1, Integer::sum);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map.Entry<String, Integer> e : counts.entrySet()) out.add(map("bookID", e.getKey(), "num", String.valueOf(e.getValue())));
            return out;
        }, "main/getUserNoteBookIDForUserID");
        b.on(Style.LEGACY, r -> {
            User u = AccountRoutes.userArg(s, r);
            String book = r.need("bookID");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> n : u.notes) if (book.equals(str(n.get("bookID")))) out.add(n);
            return out;
        }, "main/getUserNoteProgressByBookID");

        // own uploads
        b.on(r -> {
            User u = r.me();
            byte[] file = r.files.get("file");
            if (file == null || file.length == 0) throw new Fail(400, "no file");
            String md5 = r.s("md5") == null ? "" : r.s("md5");
            for (Map<String, Object> up : u.uploads) if (md5.equals(up.get("md5"))) return map("bookId", up.get("id"), "status", 0);
            String name = r.s("file.filename") == null ? "book.txt" : r.s("file.filename");
            String id = "U" + s.newId();
            Map<String, Object> up = map("id", id, "title", name.replaceAll("\\.[^.]*$", ""), "fileName", name, "size", file.length,
                    "md5", md5, "userId", u.id, "created", Backend.now(), "hits", 0);
            u.uploads.add(0, up);
            return map("bookId", id, "status", 0);
        }, "api/user/UserUpLoadBook");
        b.on(r -> uploadPage(r, uploads(s, r.me(), r.s("keyword", "Keywords"))), "userservice/GetUploadBook");
        b.on(r -> {
            User other = s.users.get(r.s("UserId"));
            if (other == null) throw new Fail(404, "no user");
            return uploadPage(r, uploads(s, other, r.s("Keywords")));
        }, "api/BookSearch/SearchUploadBooks", "api/user/LoadUserHomePageExtend");
        b.on(r -> {
            List<Map<String, Object>> hits = new ArrayList<>();
            List<String> users = new ArrayList<>();
            for (User u : s.users.values()) {
                for (Map<String, Object> up : uploads(s, u, r.s("Keywords"))) {
                    hits.add(map("book", uploadItem(r, u, up), "user", Views.userInfo(u), "hits", up.get("hits")));
                    if (!users.contains(u.id)) users.add(u.id);
                }
            }
            int pi = r.pageIndex();
            int ps = r.pageSize(10);
            return map("items", Views.page(hits, pi, ps), "isEnd", Views.isEnd(hits, pi, ps), "userCount", users.size());
        }, "api/BookSearch/QueryUploadedBooks");
        b.on(r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (User u : s.users.values()) if (!uploads(s, u, r.s("keywords")).isEmpty()) out.add(Views.userInfo(u));
            return map("count", out.size(), "items", out);
        }, "api/BookSearch/TopUploadedBooks");
    }

    static String str(Object o) {
        if (o instanceof Double && (Double) o == Math.floor((Double) o)) return String.valueOf(((Double) o).longValue());
        return o == null ? "" : String.valueOf(o);
    }

    static double num(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return o == null ? 0 : Double.parseDouble(String.valueOf(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static List<Book> progressBooks(Store s, User u) {
        List<Book> out = new ArrayList<>();
        for (Progress p : u.progress.values()) {
            Book book = s.book(p.bookId);
            if (book != null) out.add(book);
        }
        return out;
    }

    /** Progress records as ReadProgress2, filtered by shelf category or keyword. */
    private static List<Map<String, Object>> progressList(Req r, User u, String category, String keyword) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Progress p : u.progress.values()) {
            Book book = r.backend.store.book(p.bookId);
            if (book == null) continue;
            if (category != null && !category.equals(p.categoryId)) continue;
            // a keyword matches the title, the author, or the shelf category (CloudBookShelfTask sends a category as its keywords)
            if (keyword != null && !book.title.contains(keyword) && !book.author.contains(keyword) && !keyword.equals(p.categoryId)) continue;
            out.add(map("sid", p.bookId, "userId", u.id, "bookid", p.bookId, "chapter", p.chapter, "perInChapter", p.perInChapter,
                    "totalPercent", p.totalPercent, "lastReadDate", p.lastReadDate, "bookTitle", book.title, "bookAuthor", book.author,
                    "bookCoverURL", Views.cover(r, book), "bookSize", (long) book.words() * 2, "bookScore", Views.firstPrice(book),
                    "ebookURL", r.base() + "book/" + book.id));
        }
        return Views.page(out, r.pageIndex(), 20);
    }

    private static List<Map<String, Object>> uploads(Store s, User u, String keyword) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> up : u.uploads) if (keyword == null || str(up.get("title")).contains(keyword)) out.add(up);
        return out;
    }

    private static Map<String, Object> uploadItem(Req r, User u, Map<String, Object> up) {
        return map("id", up.get("id"), "title", up.get("title"), "author", u.name, "img", r.base() + "cover/" + up.get("id") + ".png",
                "desc", up.get("fileName"), "intro", "", "format", 3, "subscript", 0, "categories", new ArrayList<>(), "tags", new ArrayList<>(),
                "writingStatus", 1, "size", up.get("size"));
    }

    private static Map<String, Object> uploadPage(Req r, List<Map<String, Object>> ups) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> up : ups) items.add(uploadItem(r, r.backend.store.users.get(str(up.get("userId"))), up));
        int pi = r.pageIndex();
        int ps = r.pageSize(10);
        return map("books", Views.page(items, pi, ps), "isEnd", Views.isEnd(items, pi, ps), "bookCount", items.size());
    }
}
