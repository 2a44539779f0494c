// Stand-in for the app's own server: its data (books, catalog, configs from stubs/backend/data) and in-memory state.
package stubs.backend;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/** The stand-in's books and catalogue, read from its data files, and its users and their records. */
final class Store {

    static final class Chapter {
        String id;
        String name;
        int coin;
        String content;
        int pages;
        transient String bookId;
        transient int order;
    }

    static final class Book {
        String id;
        String title;
        String author;
        String category;
        List<String> tags = new ArrayList<>();
        String format;
        boolean vip;
        boolean finished;
        int score;
        String updated;
        String intro;
        List<Chapter> chapters = new ArrayList<>();

        boolean cartoon() {
            return "cartoon".equals(format);
        }

        boolean free() {
            for (Chapter c : chapters) if (c.coin > 0) return false;
            return true;
        }

        int words() {
            int n = 0;
            for (Chapter c : chapters) n += c.content == null ? 0 : c.content.length();
            return n;
        }

        Chapter chapter(String id) {
            for (Chapter c : chapters) if (c.id.equals(id)) return c;
            return null;
        }
    }

    /** A reading-progress (cloud shelf) record. */
    static final class Progress {
        String bookId;
        int chapter;
        String chapterId;
        float perInChapter;
        float totalPercent;
        String lastReadDate;
        String categoryId = "0";
    }

    static final class User {
        String id;
        String name;
        String tel;
        String password;
        String token;
        String icon = "";
        String intro = "";
        String roleId;
        String wxId;
        String device;
        int gender;
        int gold;
        int coupon;
        int bean;
        long vipUntil;
        String perfId = "";
        String created = Backend.now();
        String inviteCode;
        String masterId;
        boolean adClosed;
        final Map<String, Set<String>> bought = new HashMap<>();
        final Map<String, Progress> progress = new LinkedHashMap<>();
        final List<String> collected = new ArrayList<>();
        final List<String> categories = new ArrayList<>();
        final List<Map<String, Object>> notes = new ArrayList<>();
        final Set<String> signDays = new LinkedHashSet<>();
        final Map<String, Integer> readMinutes = new LinkedHashMap<>();
        final List<Map<String, Object>> goldLog = new ArrayList<>();
        final Set<String> friends = new LinkedHashSet<>();
        final Set<String> friendApplies = new LinkedHashSet<>();
        final List<Map<String, Object>> messages = new ArrayList<>();
        final Set<String> welfareTaken = new LinkedHashSet<>();
        final List<Map<String, Object>> uploads = new ArrayList<>();
        boolean imFlag;
        boolean applyFlag;

        boolean vip() {
            return vipUntil > System.currentTimeMillis();
        }

        boolean guest() {
            return "04".equals(roleId);
        }

        boolean owns(Chapter c) {
            Set<String> s = bought.get(c.bookId);
            return s != null && s.contains(c.id);
        }

        void addGold(int n, String source) {
            gold += n;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("gold", n);
            m.put("source", source);
            m.put("time", Backend.now());
            goldLog.add(0, m);
        }
    }

    final List<Book> books;
    final Map<String, Object> catalog;
    final Map<String, Object> configs;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, Long> smsTimes = new HashMap<>();
    final Map<String, String> scanLogins = new HashMap<>();
    final AtomicInteger ids = new AtomicInteger(10000);

    /** Comments, discussions, posts, circles and the like, each a list of plain records. */
    final Map<String, List<Map<String, Object>>> tables = new HashMap<>();

    Store() {
        books = read("books.json", new TypeToken<List<Book>>() { }.getType());
        for (Book b : books) {
            int i = 0;
            for (Chapter c : b.chapters) {
                c.bookId = b.id;
                c.order = ++i;
            }
        }
        catalog = read("catalog.json", new TypeToken<Map<String, Object>>() { }.getType());
        configs = read("configs.json", new TypeToken<Map<String, Object>>() { }.getType());
    }

    /** Reads a data file from the class path (backend/NAME), else from stubs/backend/data. */
    private static <T> T read(String name, java.lang.reflect.Type type) {
        try {
            InputStream in = Store.class.getClassLoader().getResourceAsStream("backend/" + name);
            if (in == null) in = Files.newInputStream(new File("stubs/backend/data/" + name).toPath());
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return Backend.GSON.fromJson(r, type);
            }
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in data " + name + " unreadable", e);
        }
    }

    String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    Book book(String id) {
        if (id == null) return null;
        for (Book b : books) if (b.id.equals(id.trim())) return b;
        return null;
    }

    Book needBook(String id) throws Backend.Fail {
        Book b = book(id);
        if (b == null) throw new Backend.Fail(404, "no book " + id);
        return b;
    }

    Chapter chapter(String id) {
        if (id == null) return null;
        for (Book b : books) {
            Chapter c = b.chapter(id.trim());
            if (c != null) return c;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> list(String key) {
        Object o = catalog.get(key);
        return o == null ? new ArrayList<>() : (List<Map<String, Object>>) o;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> config(String key) {
        Object o = configs.get(key);
        return o == null ? new LinkedHashMap<>() : (Map<String, Object>) o;
    }

    /** Books whose ids a catalogue entry lists. */
    @SuppressWarnings("unchecked")
    List<Book> booksOf(Map<String, Object> entry) {
        List<Book> out = new ArrayList<>();
        if (entry == null) return out;
        for (Object id : (List<Object>) entry.get("books")) {
            Book b = book(String.valueOf(id));
            if (b != null) out.add(b);
        }
        return out;
    }

    Map<String, Object> find(String listKey, String id) {
        for (Map<String, Object> m : list(listKey)) if (String.valueOf(m.get("id")).equals(id)) return m;
        return null;
    }

    String categoryName(String id) {
        Map<String, Object> c = find("categories", id);
        return c == null ? "" : String.valueOf(c.get("name"));
    }

    User userByTel(String tel) {
        if (tel == null) return null;
        for (User u : users.values()) if (tel.equals(u.tel)) return u;
        return null;
    }

    User newUser(String roleId) {
        User u = new User();
        u.id = newId();
        u.roleId = roleId;
        u.token = Backend.md5("token" + u.id + System.nanoTime()).substring(0, 16);
        u.name = "书友" + u.id;
        u.inviteCode = "I" + u.id;
        int gift = ((Number) configs.getOrDefault("newUserGold", 0)).intValue();
        if (gift > 0) u.addGold(gift, "新用户礼包");
        users.put(u.id, u);
        return u;
    }

    /** Keyword search over titles, authors, tags and category names. */
    List<Book> search(String key) {
        List<Book> out = new ArrayList<>();
        if (key == null) return out;
        String k = key.trim();
        for (Book b : books) {
            if (k.isEmpty() || b.title.contains(k) || b.author.contains(k) || b.tags.contains(k) || categoryName(b.category).contains(k)) {
                out.add(b);
            }
        }
        return out;
    }
}
