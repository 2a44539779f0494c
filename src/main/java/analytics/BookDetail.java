/*
 * A serializable book record with no setters of its own, which toBook turns into the app's Book
 * model. Most fields are copied across as they are. Format codes are translated by convertFormat,
 * the end date falls back from endDate to freeExpire, tags are joined with commas, and only the
 * first entry of categories becomes the category name.
 */
package analytics;

import com.pelverix.model.Book;

import java.io.Serializable;
import java.util.List;

import kit.StringUtil;

public class BookDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<String> categories;
    private String primaryCategory;
    private String id;
    private String endDate;
    private String title;
    private String img;
    private int status;
    private int flag;
    private String originalFileName;
    private String format;
    private String author;
    private int price;
    private String desc;
    private String intro;
    private int words;
    private int size;
    private String primePrice;
    private int rating;
    private int subscript;
    private int writingStatus;
    private String freeExpire;
    private String preferentialPrice;
    private String bookLastUpdateDate;
    private String chapterLastUpDate;
    private int payWay;
    private int isDaKa;
    private int commentsNum;
    private String partner;
    private String requestId;
    private String url;
    private int originalScore;
    private int discount;
    private int preferentialChapterPrice;
    private int freeChaperNum;
    private int preferentialBookGoldNum;
    private List<String> tags;

    public Book toBook() {
        Book book = new Book();
        book.setBookID(id);
        book.setBookTitle(title);
        book.setBookDesc(desc);
        book.setBookAuthor(author);
        // The price field is written through setBookScore, while originalScore goes to
        // setBookOriginalScore.
        book.setBookScore(price);
        book.setBookCoverURL(img);
        book.setBookURL(url);
        book.setBookOriginalFileName(originalFileName);
        book.setBookFormat(convertFormat(format));
        book.setBookStatus(status);
        book.setBookSize(size);
        book.setBookAverageRating(rating);
        book.setPrimaryCategory(primaryCategory);
        book.setBookLastUpdateDate(bookLastUpdateDate);
        book.setLastUpdateTimeForOnLine(chapterLastUpDate);
        book.setWritestatus(writingStatus);
        book.setBookWords(words);
        book.setPurchaseFlag(flag);
        book.setBookTag(subscript);
        book.setBookPartner(partner);
        book.setBookOriginalScore(originalScore);
        // A non-empty endDate wins; if both endDate and freeExpire are empty, the end date is left
        // unset.
        if (StringUtil.isNotEmpty(endDate))
            book.setEndDate(endDate);
        else if (StringUtil.isNotEmpty(freeExpire))
            book.setEndDate(freeExpire);
        book.setBookIntre(intro);
        book.setTempRow1(primePrice);
        book.setTempRow2(preferentialPrice);
        book.setPayWay(payWay);
        book.setIsDaKa(isDaKa);
        // For example, ["a","b","c"] becomes "a,b,c", with no trailing comma. A null element is
        // appended as the text "null", and a null or empty list leaves tags unset.
        if (tags != null && tags.size() > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            int maxIndex = tags.size();
            for (int i = 0; i < maxIndex; i++) {
                String tag = tags.get(i);
                stringBuffer.append(tag);
                if (i != maxIndex - 1) {
                    stringBuffer.append(",");
                }
            }
            book.setTags(stringBuffer.toString());
        }
        book.setBookCommentsNum(commentsNum);
        // Only the first category is kept; primaryCategory was already copied separately above.
        if(categories!=null&&categories.size()>0){
            book.setCategoryName(categories.get(0));
        }
        book.setDiscount(discount);
        book.setPreferentialChapterPrice(preferentialChapterPrice);
        book.setFreeChaperNum(freeChaperNum);
        book.setPreferentialBookGoldNum(preferentialBookGoldNum);
        book.setRequestId(requestId);
        return book;
    }

    /**
     * Trims the code and maps "1" to "7" to format names, so " 3 " becomes "txt". Any other
     * non-empty value is returned trimmed but otherwise unchanged, so "epub" stays "epub", and
     * input that StringUtil.isEmpty accepts yields "".
     */
    public static String convertFormat(String bookFormat) {
        if (StringUtil.isEmpty(bookFormat)) {
            return "";
        }
        bookFormat = bookFormat.trim();
        if (bookFormat.equals("1")) {
            bookFormat = "epub";
        } else if (bookFormat.equals("2")) {
            bookFormat = "pdf";
        } else if (bookFormat.equals("3")) {
            bookFormat = "txt";
        } else if (bookFormat.equals("4")) {
            bookFormat = "online";
        } else if (bookFormat.equals("5")) {
            bookFormat = "h5";
        } else if (bookFormat.equals("6")) {
            bookFormat = "cartoon";
        } else if (bookFormat.equals("7")) {
            bookFormat = "mp3";
        }
        return bookFormat;
    }
}
