package app.constant;

/** Charge filter of a category list: the server's BookRechargeType (1 free, 2 paid). */
public class BookCategoryFilter {

    public final int bookRechargeType;

    public BookCategoryFilter(int bookRechargeType) {
        this.bookRechargeType = bookRechargeType;
    }
}
