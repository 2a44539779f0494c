/*
 * An exception that keeps the chapter index it rejected, both in its message and through
 * getChapterIndex(), so a caller can report it or move to a valid chapter.
 */
package exception;

/** A chapter index outside the book's chapters. */
public class ChapterIndexException extends Exception {

    private final int chapterIndex;

    public ChapterIndexException(int chapterIndex) {
        super("chapter index " + chapterIndex + " out of range");
        this.chapterIndex = chapterIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }
}
