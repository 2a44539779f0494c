/*
 * Maps a book id and an account id to one row of _book_buy.
 */
package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/** A whole book bought by an account. */
@DatabaseTable(tableName = "_book_buy")
public class BuyRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * With generatedId the database assigns this id on insert; it has no getter or setter, so
     * callers work only with bookId and userId.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String bookId;
    @DatabaseField
    private String userId;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
