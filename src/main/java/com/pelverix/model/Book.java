/*
 * Models one book as an ORMLite row, a Gson bean and a Java-serializable list item at once.
 * Annotated fields map to table columns and to server keys, and the alternate names let the
 * store's short list-item keys fill the same fields. Most getters derive answers from these fields
 * rather than store them: the book type comes from the format string or code, or else the file
 * extension; paying and discount checks come from the pay way and prices; timestamps come from
 * date strings through parseDate. Fields without @DatabaseField, such as format, categories and
 * the temp values, are not columns and are filled only in memory or from JSON. TagsAdapter lets
 * the tags column take either a joined string or a JSON array.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import analytics.StatEvent;

/**
 * A book on the shelf or from the store. Rows of table _book (columns named as the fields), and the
 * server's book bean (bookID, bookTitle ...). primaryCategory "1" marks a book on the shelf, "0" a
 * book kept only for its cached chapters. bookFrom: 0 found on the SD card, 1 from the store,
 * 2 imported. A list item of the server (id, title, img, author, format code, tags as a list ...)
 * reads into the same fields.
 */
@DatabaseTable(tableName = "_book")
public class Book implements AdapterItem, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * getBookType matches enum names against the upper-cased format string, so a new constant here
     * is recognised for a format of the same name.
     */
    public enum BookType {
        ONLINE, TXT, EPUB, UMD, EBK2, PDF, PDFV2, MOBI
    }

    /**
     * Primary key of _book; Gson reads it from bookID, bookId or id and writes it back as bookID.
     */
    @DatabaseField(id = true)
    @SerializedName(value = "bookID", alternate = {"bookId", "id"})
    private String bookID;
    @DatabaseField
    @SerializedName(value = "bookTitle", alternate = {"title"})
    private String bookTitle;
    @DatabaseField
    @SerializedName(value = "bookAuthor", alternate = {"author"})
    private String bookAuthor;
    @DatabaseField
    @SerializedName(value = "bookDesc", alternate = {"desc"})
    private String bookDesc;
    @DatabaseField
    @SerializedName(value = "bookIntre", alternate = {"intro"})
    private String bookIntre;
    @DatabaseField
    @SerializedName(value = "bookCoverURL", alternate = {"img"})
    private String bookCoverURL;
    /**
     * getGenericBookCoverURL uses this cover when bookCoverURL holds no slash.
     */
    @DatabaseField
    private String ebookCoverURL;
    @DatabaseField
    @SerializedName(value = "bookURL", alternate = {"url"})
    private String bookURL;
    /**
     * Format name such as "epub" or "online"; when it is null, getBookFormat falls back to the
     * numeric format code.
     */
    @DatabaseField
    private String bookFormat;
    /**
     * Numeric format code from list items (1 to 7, indexing FORMATS); it is not a column, so a
     * book reloaded from _book keeps only bookFormat.
     */
    private int format;
    @DatabaseField
    @SerializedName(value = "bookStatus", alternate = {"status"})
    private int bookStatus;
    @DatabaseField
    @SerializedName(value = "bookSize", alternate = {"size"})
    private int bookSize;
    @DatabaseField
    @SerializedName(value = "bookWords", alternate = {"words"})
    private int bookWords;
    /**
     * Stored as a float, while the other prices in the class are ints; hasDiscount compares the
     * int preferential price against it.
     */
    @DatabaseField
    @SerializedName(value = "bookScore", alternate = {"price"})
    private float bookScore;
    @DatabaseField
    private int bookOriginalScore;
    @DatabaseField
    @SerializedName(value = "bookAverageRating", alternate = {"rating"})
    private int bookAverageRating;
    /**
     * Read from either writestatus or writingStatus in JSON, and returned by two getters.
     */
    @DatabaseField
    @SerializedName(value = "writestatus", alternate = {"writingStatus"})
    private int writestatus;
    @DatabaseField
    private String categoryName;
    /**
     * Not a column; it is filled only from JSON or in memory, and when it is null getCategories
     * builds a list from categoryName instead.
     */
    private List<String> categories;
    @DatabaseField
    private String primaryCategory;
    /**
     * Stored as one comma-joined string; TagsAdapter turns a JSON array into that form on read,
     * and getTags splits it again.
     */
    @DatabaseField
    @JsonAdapter(TagsAdapter.class)
    private String tags;
    /**
     * Also read from the key subscript; getSubscript returns the same value.
     */
    @DatabaseField
    @SerializedName(value = "bookTag", alternate = {"subscript"})
    private int bookTag;
    @DatabaseField
    private boolean isVip;
    @DatabaseField
    private boolean needBuyAll;
    @DatabaseField
    private int payWay;
    @DatabaseField
    private int freeChaperNum;
    @DatabaseField
    private int discount;
    @DatabaseField
    private int preferentialChapterPrice;
    @DatabaseField
    private int preferentialBookGoldNum;
    @DatabaseField
    private String endDate;
    @DatabaseField
    private String bookLastUpdateDate;
    @DatabaseField
    @SerializedName(value = "lastUpdateTimeForOnLine", alternate = {"chapterLastUpDate"})
    private String lastUpdateTimeForOnLine;
    @DatabaseField
    private int lastUpdateChapterOrder;
    @DatabaseField
    @SerializedName(value = "bookCommentsNum", alternate = {"commentsNum"})
    private int bookCommentsNum;
    @DatabaseField
    private String bookOriginalFileName;
    @DatabaseField
    private int purchaseFlag;
    @DatabaseField
    private String bookPartner;
    @DatabaseField
    private int isDaKa;
    @DatabaseField
    private String requestId;
    @DatabaseField
    private int groupId;
    @DatabaseField
    private int bookFrom;
    @DatabaseField
    private long downloadTime;
    @DatabaseField
    private int downloadStatus;
    @DatabaseField
    private long lastReadTime;
    @DatabaseField
    private String tmpImportFilePath;
    @DatabaseField
    private String bookKey2;
    @DatabaseField
    private String bk3;
    @DatabaseField
    private String nbk;
    @DatabaseField
    private boolean uploadToServer;
    /**
     * ORMLite stores this as a serialized blob, so StatEvent must stay Serializable for the row to
     * save and load.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private StatEvent bookSF;

    /**
     * From here down the fields are not table columns; they carry list and display state in memory
     * or from JSON.
     */
    private String activeTime;
    private int downloadCount;
    private int favouriteCount;
    private int currOrder;
    private String tempRow1;
    private String tempRow2;
    private String tempCardName;
    /**
     * Being transient, Java serialization drops it and Gson skips it by default, so it is null
     * after either round trip.
     */
    private transient Object tempCard;
    private int replaceType;
    private int tmpFromStatus;
    private int tempInfoIsFull;
    private String lastLoadedTime;

    /**
     * ORMLite needs this no-argument constructor to build rows, and Gson uses it before filling
     * the fields.
     */
    public Book() {
    }

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public String getBookDesc() {
        return bookDesc;
    }

    public void setBookDesc(String bookDesc) {
        this.bookDesc = bookDesc;
    }

    public String getBookIntre() {
        return bookIntre;
    }

    public void setBookIntre(String bookIntre) {
        this.bookIntre = bookIntre;
    }

    public String getBookCoverURL() {
        return bookCoverURL;
    }

    public void setBookCoverURL(String bookCoverURL) {
        this.bookCoverURL = bookCoverURL;
    }

    /** The cover to load: the server's cover, else the cover taken from the book file. */
    public String getGenericBookCoverURL() {
        // A slash marks bookCoverURL as a usable path; e.g. "a.jpg" with ebookCoverURL "/sd/c.jpg"
        // gives "/sd/c.jpg", while "covers/a.jpg" is returned as is.
        if (bookCoverURL != null && bookCoverURL.contains("/")) {
            return bookCoverURL;
        }
        // With no ebookCoverURL, the slash-less bookCoverURL is still returned, and it may be
        // null.
        return ebookCoverURL != null ? ebookCoverURL : bookCoverURL;
    }

    public void setEbookCoverURL(String ebookCoverURL) {
        this.ebookCoverURL = ebookCoverURL;
    }

    public String getBookURL() {
        return bookURL;
    }

    public void setBookURL(String bookURL) {
        this.bookURL = bookURL;
    }

    /** The format; for a list item its code (1 epub, 2 pdf, 3 txt, 4 online, 5 h5, 6 cartoon, 7 mp3). */
    public String getBookFormat() {
        // bookFormat wins whenever it is non-null; the code is used only in 1..7, e.g. format 3
        // gives FORMATS[2] = "txt", while 0 or 8 falls through and returns null.
        if (bookFormat == null && format > 0 && format <= FORMATS.length) {
            return FORMATS[format - 1];
        }
        return bookFormat;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void setBookFormat(String bookFormat) {
        this.bookFormat = bookFormat;
    }

    /** The type named by the format ("online", "cartoon", "mp3" and "h5" are read online). */
    public BookType getBookType() {
        String fmt = getBookFormat();
        // Null becomes the empty string so the enum loop matches nothing; trimming and
        // upper-casing let " epub " match EPUB.
        String f = fmt == null ? "" : fmt.trim().toUpperCase(Locale.ENGLISH);
        for (BookType type : BookType.values()) {
            if (type.name().equals(f)) {
                return type;
            }
        }
        // Only an absent or blank format consults the file name: a book with no format and bookURL
        // "/sd/a.umd" yields UMD.
        if (f.length() == 0 && bookURL != null) {
            return getBookTypeByBookURL(bookURL);
        }
        // Any other name, such as "cartoon", "mp3" or "h5", falls here, as does a book with
        // neither format nor URL.
        return BookType.ONLINE;
    }

    /** The type of a book file by its extension; a name without a known extension is TXT. */
    public BookType getBookTypeByBookURL(String url) {
        // Lower-casing makes the extension checks case-insensitive, e.g. "A.EPUB" gives EPUB;
        // ".ebk" and ".ebk2" share one type, and PDFV2 is never returned here.
        String name = url == null ? "" : url.trim().toLowerCase(Locale.ENGLISH);
        if (name.endsWith(".epub")) return BookType.EPUB;
        if (name.endsWith(".pdf")) return BookType.PDF;
        if (name.endsWith(".umd")) return BookType.UMD;
        if (name.endsWith(".ebk2") || name.endsWith(".ebk")) return BookType.EBK2;
        if (name.endsWith(".mobi")) return BookType.MOBI;
        // TXT is the catch-all, so an extensionless path or a null URL also gives TXT.
        return BookType.TXT;
    }

    public boolean isOnLineBook() {
        // Also true for cartoon, mp3 and h5 formats, since getBookType maps any unknown format
        // name to ONLINE.
        return getBookType() == BookType.ONLINE;
    }

    public boolean isCartoonBook() {
        // Checks the format name directly, so it also holds for a book that has only format code
        // 6.
        return "cartoon".equalsIgnoreCase(getBookFormat());
    }

    public boolean isMp3Book() {
        return "mp3".equalsIgnoreCase(getBookFormat());
    }

    public boolean isImportedBook() {
        return bookFrom == 2;
    }

    /** A whole book file downloaded from the store. */
    public boolean isDownloadBook() {
        // A store book with an online-type format is excluded: e.g. bookFrom 1 with "epub" is
        // true, and bookFrom 1 with "cartoon" is false.
        return bookFrom == 1 && getBookType() != BookType.ONLINE;
    }

    public int getBookStatus() {
        return bookStatus;
    }

    public void setBookStatus(int bookStatus) {
        this.bookStatus = bookStatus;
    }

    public int getBookSize() {
        return bookSize;
    }

    public void setBookSize(int bookSize) {
        this.bookSize = bookSize;
    }

    public int getBookWords() {
        return bookWords;
    }

    public void setBookWords(int bookWords) {
        this.bookWords = bookWords;
    }

    /** The price of a paid chapter, in coins. */
    public float getBookScore() {
        return bookScore;
    }

    public void setBookScore(float bookScore) {
        this.bookScore = bookScore;
    }

    public void setBookOriginalScore(int bookOriginalScore) {
        this.bookOriginalScore = bookOriginalScore;
    }

    public int getBookAverageRating() {
        return bookAverageRating;
    }

    public void setBookAverageRating(int bookAverageRating) {
        this.bookAverageRating = bookAverageRating;
    }

    public float getScore() {
        // Returns the integer average rating widened to float, not bookScore.
        return bookAverageRating;
    }

    public int getWritestatus() {
        return writestatus;
    }

    public int getWritingStatus() {
        return writestatus;
    }

    public void setWritestatus(int writestatus) {
        this.writestatus = writestatus;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public List<String> getCategories() {
        // A set categories list is returned itself, so callers' changes reach this book; the
        // fallback list is new on each call, so changes to it are lost.
        if (categories != null) {
            return categories;
        }
        List<String> list = new ArrayList<String>();
        // A blank categoryName gives an empty list rather than a one-element list.
        if (categoryName != null && categoryName.trim().length() > 0) {
            list.add(categoryName);
        }
        return list;
    }

    public String getPrimaryCategory() {
        return primaryCategory;
    }

    public void setPrimaryCategory(String primaryCategory) {
        this.primaryCategory = primaryCategory;
    }

    /** On the shelf: primary category "1". */
    public boolean is_exists_of_book_shelf() {
        // Trimmed before comparing, so " 1 " counts; null or "0" means not on the shelf.
        return primaryCategory != null && "1".equals(primaryCategory.trim());
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /** The comma-joined tags as a list. */
    public List<String> getTags() {
        List<String> list = new ArrayList<String>();
        if (tags != null) {
            // Empty pieces are dropped and the rest trimmed, e.g. "love, ,city " gives [love,
            // city]; null tags give an empty list.
            for (String tag : tags.split(",")) {
                if (tag.trim().length() > 0) {
                    list.add(tag.trim());
                }
            }
        }
        return list;
    }

    public String getFirstTagFromTags() {
        List<String> list = getTags();
        // Returns an empty string rather than null when there are no tags.
        return list.isEmpty() ? "" : list.get(0);
    }

    public int getBookTag() {
        return bookTag;
    }

    public void setBookTag(int bookTag) {
        this.bookTag = bookTag;
    }

    public int getSubscript() {
        return bookTag;
    }

    public boolean isVip() {
        return isVip;
    }

    public boolean isNeedBuyAll() {
        return needBuyAll;
    }

    public int getPayWay() {
        return payWay;
    }

    public void setPayWay(int payWay) {
        this.payWay = payWay;
    }

    /** Pay way 2 takes coins only, no vouchers. */
    public boolean paySupportCoinOnly() {
        return payWay == 2;
    }

    /** Enough coins (and vouchers, where the pay way takes them) for the price. */
    public boolean paySupportAll() {
        // Returns true for every pay way except 2, without looking at any balance.
        return !paySupportCoinOnly();
    }

    public boolean canBuy(int gold, int coupon, int price) {
        // Vouchers count toward the price unless the pay way is 2. E.g. gold 5, coupon 10 and
        // price 8 pass for pay way 1 (15 >= 8) but fail for pay way 2 (5 >= 8); an exact match
        // passes.
        return (paySupportCoinOnly() ? gold : gold + coupon) >= price;
    }

    public void setFreeChaperNum(int freeChaperNum) {
        this.freeChaperNum = freeChaperNum;
    }

    public int getFreeChaperNum() {
        return freeChaperNum;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public void setPreferentialChapterPrice(int preferentialChapterPrice) {
        this.preferentialChapterPrice = preferentialChapterPrice;
    }

    public void setPreferentialBookGoldNum(int preferentialBookGoldNum) {
        this.preferentialBookGoldNum = preferentialBookGoldNum;
    }

    /** The discounted price of a chapter. */
    public int getDiscountGoldNum() {
        // Returns the preferential chapter price as stored, whether or not hasDiscount holds.
        return preferentialChapterPrice;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /** Free for a limited time: the free period's end date is still ahead. */
    public boolean hasFree() {
        // A missing or unparseable end date parses to 0, so such books are never free; all-digit
        // values are read as epoch milliseconds.
        return parseDate(endDate) > System.currentTimeMillis();
    }

    /** A discounted chapter price is set. */
    public boolean hasDiscount() {
        // The discounted price must also be below bookScore: e.g. with price 10, a preferential
        // price of 8 is a discount, but 10 or 0 is not.
        return preferentialChapterPrice > 0 && preferentialChapterPrice < bookScore;
    }

    public boolean hasYouHui() {
        // True for a chapter discount or for any positive preferentialBookGoldNum.
        return hasDiscount() || preferentialBookGoldNum > 0;
    }

    /** Chapters are not sold in batches while the book is free or discounted. */
    public boolean notBatchBuy() {
        return hasFree() || hasDiscount();
    }

    /** Readable at once: not an H5 page book. */
    public boolean canReading() {
        // Any format other than "h5", ignoring case, counts as readable, including a null format.
        return !"h5".equalsIgnoreCase(getBookFormat());
    }

    public void setBookLastUpdateDate(String bookLastUpdateDate) {
        this.bookLastUpdateDate = bookLastUpdateDate;
    }

    public long convertToLongByBookLastUpdateTime() {
        // Returns epoch milliseconds, or 0 when the date is missing or matches none of parseDate's
        // forms.
        return parseDate(bookLastUpdateDate);
    }

    public String getLastUpdateTimeForOnLine() {
        return lastUpdateTimeForOnLine;
    }

    public void setLastUpdateTimeForOnLine(String lastUpdateTimeForOnLine) {
        this.lastUpdateTimeForOnLine = lastUpdateTimeForOnLine;
    }

    public void setLastUpdateChapterOrder(int lastUpdateChapterOrder) {
        this.lastUpdateChapterOrder = lastUpdateChapterOrder;
    }

    public void setBookCommentsNum(int bookCommentsNum) {
        this.bookCommentsNum = bookCommentsNum;
    }

    public void setBookOriginalFileName(String bookOriginalFileName) {
        this.bookOriginalFileName = bookOriginalFileName;
    }

    public void setPurchaseFlag(int purchaseFlag) {
        this.purchaseFlag = purchaseFlag;
    }

    public void setBookPartner(String bookPartner) {
        this.bookPartner = bookPartner;
    }

    public void setIsDaKa(int isDaKa) {
        this.isDaKa = isDaKa;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getBookFrom() {
        return bookFrom;
    }

    public void setBookFrom(int bookFrom) {
        this.bookFrom = bookFrom;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public String getTmpImportFilePath() {
        return tmpImportFilePath;
    }

    public void setTmpImportFilePath(String tmpImportFilePath) {
        this.tmpImportFilePath = tmpImportFilePath;
    }

    public void setBookKey2(String bookKey2) {
        this.bookKey2 = bookKey2;
    }

    public void setBk3(String bk3) {
        this.bk3 = bk3;
    }

    public void setNbk(String nbk) {
        this.nbk = nbk;
    }

    public boolean isUploadToServer() {
        return uploadToServer;
    }

    public StatEvent getBookSF() {
        return bookSF;
    }

    public void setBookSF(StatEvent bookSF) {
        this.bookSF = bookSF;
    }

    /** The source code of the book's stat event ("7" for a built-in book). */
    public String getFromSource() {
        // Null when the book has no stat event.
        return bookSF == null ? null : bookSF.getCode();
    }

    public Map<String, String> getFromMap() {
        return bookSF == null ? null : bookSF.getMap();
    }

    public String getBuiltText() {
        // Gives the built-in label for source "7" and the other label otherwise, including when
        // bookSF is null.
        return "7".equals(getFromSource()) ? "内置" : "非内置";
    }

    /** The stat parameters of a book item. */
    public Map<String, Object> buildParamsMap() {
        // HashMap allows null values, so book_id and book_title are put even when unset, while
        // trace_info is left out entirely without a requestId.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("book_id", bookID);
        map.put("book_title", bookTitle);
        if (requestId != null) {
            map.put("trace_info", requestId);
        }
        return map;
    }

    /** The MD5 of the book file's path, which is the id of a book found on the SD card. */
    public String getMd5BookId() {
        // With no path there is no id, so an empty string is returned; the same happens if hashing
        // fails.
        if (bookURL == null) {
            return "";
        }
        try {
            // The path is lower-cased first, so "/SD/A.TXT" and "/sd/a.txt" give the same id.
            byte[] d = MessageDigest.getInstance("MD5").digest(bookURL.toLowerCase(Locale.ENGLISH).getBytes("UTF-8"));
            // Signum 1 keeps the digest positive and %032x pads leading zeros, so the result is
            // always 32 hex digits.
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            return "";
        }
    }

    public String getUnit1() {
        // Cartoons count in episodes and other books in chapters; the same test picks the units in
        // the next two methods.
        return isCartoonBook() ? "话" : "章";
    }

    public String getUnit2() {
        return isCartoonBook() ? "话" : "章节";
    }

    public String getUnit3ByBookType() {
        return isCartoonBook() ? "漫画" : "小说";
    }

    /** The description split into paragraphs. */
    public String[] splitBookDesc() {
        // Splits on any run of line breaks together with the spaces around them, e.g. "a \n\n b"
        // gives [a, b]; a null or blank description gives one empty string.
        String d = bookDesc == null ? "" : bookDesc.trim();
        List<String> parts = new ArrayList<String>(Arrays.asList(d.split("\\s*[\\r\\n]+\\s*")));
        return parts.toArray(new String[0]);
    }

    public String getId() {
        // These short-named getters mirror the list-item keys and return the same fields as the
        // long-named ones.
        return bookID;
    }

    public String getTitle() {
        return bookTitle;
    }

    public String getImg() {
        return bookCoverURL;
    }

    public String getAuthor() {
        return bookAuthor;
    }

    public String getDesc() {
        return bookDesc;
    }

    public String getActiveTime() {
        return activeTime;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public int getFavouriteCount() {
        return favouriteCount;
    }

    public int getCurrOrder() {
        return currOrder;
    }

    public void setCurrOrder(int currOrder) {
        this.currOrder = currOrder;
    }

    public String getTempRow1() {
        return tempRow1;
    }

    public void setTempRow1(String tempRow1) {
        this.tempRow1 = tempRow1;
    }

    public String getTempRow2() {
        return tempRow2;
    }

    public void setTempRow2(String tempRow2) {
        this.tempRow2 = tempRow2;
    }

    public String getTempCardName() {
        return tempCardName;
    }

    public void setTempCardName(String tempCardName) {
        this.tempCardName = tempCardName;
    }

    public Object getTempCard() {
        return tempCard;
    }

    public void setTempCard(Object tempCard) {
        this.tempCard = tempCard;
    }

    public int getReplaceType() {
        return replaceType;
    }

    public void setReplaceType(int replaceType) {
        this.replaceType = replaceType;
    }

    public int getTmpFromStatus() {
        return tmpFromStatus;
    }

    public void setTmpFromStatus(int tmpFromStatus) {
        this.tmpFromStatus = tmpFromStatus;
    }

    public int getTempInfoIsFull() {
        return tempInfoIsFull;
    }

    public String getLastLoadedTime() {
        return lastLoadedTime;
    }

    /** The book as a list item (shares and lists take a copy). */
    public Book toBookItem() {
        // A shallow copy: lists and bookSF are shared with this book, and plain values are copied.
        return clone();
    }

    @Override
    public Book clone() {
        try {
            // Cannot fail because the class implements Cloneable, hence the AssertionError.
            return (Book) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Index i holds the name for format code i + 1; getBookFormat bounds-checks against its
     * length.
     */
    private static final String[] FORMATS = {"epub", "pdf", "txt", "online", "h5", "cartoon", "mp3"};

    /** Tags come as one comma-joined string or, in list items, as an array of strings. */
    static class TagsAdapter extends TypeAdapter<String> {
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            // Writes the joined string as is, so a tag array read in is written back in comma
            // form.
            out.value(value);
        }

        @Override
        public String read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            // A JSON null keeps tags null.
            if (token == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            if (token != JsonToken.BEGIN_ARRAY) {
                // A plain value is taken as the whole joined string; nextString also accepts a
                // number token as text.
                return in.nextString();
            }
            StringBuilder sb = new StringBuilder();
            in.beginArray();
            while (in.hasNext()) {
                // Commas go only between items, e.g. ["a","b"] gives "a,b" and [] gives an empty
                // string.
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(in.nextString());
            }
            in.endArray();
            return sb.toString();
        }
    }

    private static long parseDate(String date) {
        // Blank or null dates map to 0, which callers read as no date.
        if (date == null || date.trim().length() == 0) {
            return 0;
        }
        String d = date.trim();
        // An all-digit value is returned as a raw number, which hasFree reads as epoch
        // milliseconds.
        if (d.matches("\\d+")) {
            return Long.parseLong(d);
        }
        // The longest pattern comes first because SimpleDateFormat.parse accepts a matching
        // prefix; trying "yyyy-MM-dd" first would drop the time of a full timestamp.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String p : patterns) {
            try {
                // A new formatter is built for each try, in the device's default time zone; a
                // failure moves on to the next pattern.
                return new SimpleDateFormat(p, Locale.CHINA).parse(d).getTime();
            } catch (Exception e) {
                // next pattern
            }
        }
        // No pattern matched, so 0 is returned, as for a blank date.
        return 0;
    }
}
