/*
 * Groups books under an integer tag type and derives a fixed display title and description from
 * that type. The tag type is fixed at construction, while the book list and the showBooks flag can
 * be changed afterwards through setters. getTitle and getDesc both switch on the same three
 * values, 1, 2 and 22, so adding a new tag means extending both switches.
 */
package app.response;

import com.pelverix.model.Book;

import java.io.Serializable;
import java.util.List;

public class TagBookGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Set only by the constructor and never changed afterwards, so getTitle and getDesc give the
     * same text for the object's whole life.
     */
    private int tagType;
    private boolean showBooks;
    /**
     * Null until setBooks is called; the setter stores the caller's list itself, so later changes
     * to that list show through here.
     */
    private List<Book> books;

    public TagBookGroup(int tagType) {
        this.tagType = tagType;
    }

    public int getTagType() {
        return tagType;
    }

    public boolean isShowBooks() {
        return showBooks;
    }

    public void setShowBooks(boolean showBooks) {
        this.showBooks = showBooks;
    }

    public List<Book> getBooks() {
        return books;
    }

    public void setBooks(List<Book> books) {
        this.books = books;
    }

    /**
     * A type of 1, 2 or 22 returns its own title; any other value, for example 5 or 0, falls
     * through the switch to the general default title.
     */
    public String  getTitle(){
        switch (tagType){
            case 1:
                return "男生小说";
            case 2:
                return "女生小说";
            case 22:
                return "出版小说";
        }
        return "书香云集";
    }

    /**
     * Uses the same three cases as getTitle, so a type of 22 gets its specific description and any
     * unlisted type gets the default line.
     */
    public String getDesc(){
        switch (tagType){
            case 1:
                return "都市小说、玄幻魔幻、武侠仙侠、修真异能";
            case 2:
                return "现代言情、古代言情、浪漫青春、悬疑灵异";
            case 22:
                return "流行小说、经典名著、侦探推理、经济管理";
        }
        return "阅见好书，心有余香";
    }
}
