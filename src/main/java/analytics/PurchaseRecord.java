/*
 * Builds purchase records for a book, each tagged with a method code, a source, a timestamp string
 * and extra attributes serialized as JSON. The public createBy...3 factories turn a map into JSON
 * with Gson. They then pass down through the private ...2 builders, which attach that JSON, and
 * the base builders, which fill the book id, method, source and current time. Money and gold are
 * never set by the factories, so they stay zero until the chained setters are called.
 */
package analytics;

import com.pelverix.model.Book;
import kit.DateUtil2;
import kit.GsonUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PurchaseRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private String     bookId;

    /**
     * Set to 2 by the recharge builders and 3 by the VIP builders; 0 if never set.
     */
    private int        method;

    private String     source;

    /**
     * The builders fill this with the current time formatted as yyyy-MM-dd HH:mm:ss.
     */
    private String     sourceDate;

    private float      money;

    private int        gold;

    /**
     * JSON text of extra key/value attributes, or null when an id-based factory got a null map.
     */
    private String     mapStr;

    private static PurchaseRecord createByRecharge(String bookID, String source) {
        PurchaseRecord purchaseRecord = new PurchaseRecord();
        purchaseRecord.setBookId(bookID);
        purchaseRecord.setMethod(2);
        purchaseRecord.setSource(source);
        purchaseRecord.setSourceDate(DateUtil2.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        return purchaseRecord;
    }

    private static PurchaseRecord createByVip(String bookID, String source) {
        PurchaseRecord purchaseRecord = new PurchaseRecord();
        purchaseRecord.setBookId(bookID);
        purchaseRecord.setMethod(3);
        purchaseRecord.setSource(source);
        purchaseRecord.setSourceDate(DateUtil2.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        return purchaseRecord;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public String getSource() {
        return source;
    }

    /**
     * The setters for source, date, money and gold return this so calls can be chained; the others
     * return void.
     */
    public PurchaseRecord setSource(String source) {
        this.source = source;
        return this;
    }

    public String getSourceDate() {
        return sourceDate;
    }

    public PurchaseRecord setSourceDate(String sourceDate) {
        this.sourceDate = sourceDate;
        return this;
    }

    public float getMoney() {
        return money;
    }

    public PurchaseRecord setMoney(float money) {
        this.money = money;
        return this;
    }

    public int getGold() {
        return gold;
    }

    public PurchaseRecord setGold(int gold) {
        this.gold = gold;
        return this;
    }

    public String getMapStr() {
        return mapStr;
    }

    public void setMapStr(String mapStr) {
        this.mapStr = mapStr;
    }

    private static PurchaseRecord createByRecharge2(String bookID, String source, String mapStr) {
        PurchaseRecord purchaseRecord = createByRecharge(bookID, source);
        purchaseRecord.setMapStr(mapStr);
        return purchaseRecord;
    }

    private static PurchaseRecord createByVip2(String bookID, String source, String mapStr) {
        PurchaseRecord purchaseRecord = createByVip(bookID, source);
        purchaseRecord.setMapStr(mapStr);
        return purchaseRecord;
    }

    public static PurchaseRecord createByRecharge3(String bookID, String source, Map<String, String> map) {
        // A null map gives a null mapStr, not the JSON text "null".
        String mapStr = map == null ? null : GsonUtil.getGson().toJson(map);
        return createByRecharge2(bookID, source, mapStr);
    }

    /**
     * Returns null for a null book. Otherwise it merges book.getFromMap() with the given map, and
     * the given entries win on duplicate keys. Example: fromMap {a:1} and map {a:2, b:3} give
     * {a:2, b:3}. Unlike the id-based overload, this one always produces a JSON string, even when
     * both maps are empty.
     */
    public static PurchaseRecord createByRecharge3(Book book, Map<String, String> map) {
        if (book == null)
            return null;
        // putAll below writes into the map object that getFromMap returned, not into a new map,
        // unless that result was null.
        Map<String, String> map2 = book.getFromMap();
        if (map2 == null)
            map2 = new HashMap<>();
        if (map != null && map.size() > 0) {
            map2.putAll(map);
        }
        String mapStr = GsonUtil.getGson().toJson(map2);
        return createByRecharge2(book.getBookID(), book.getFromSource(), mapStr);
    }

    /**
     * Same as the id-based recharge factory, but the record gets method 3.
     */
    public static PurchaseRecord createByVip3(String bookID, String source, Map<String, String> map) {
        String mapStr = map == null ? null : GsonUtil.getGson().toJson(map);
        return createByVip2(bookID, source, mapStr);
    }
}
