/*
 * An exception that bundles why a chapter failed to load: an int state code, the chapter's info
 * and its index. The message names the index and the state, and each getter hands back the value
 * exactly as it was given to the constructor.
 */
package exception;

import com.pelverix.model.ChapterInfo;

/** A chapter could not be loaded; the state tells why (ChapterDownloadTask's STATUS_ codes). */
public class ChapterLoadException extends Exception {

    private final int state;
    private final ChapterInfo chapter;
    private final int chapterIndex;

    public ChapterLoadException(int state, ChapterInfo chapter, int chapterIndex) {
        super("chapter " + chapterIndex + " not loaded, state " + state);
        this.state = state;
        this.chapter = chapter;
        this.chapterIndex = chapterIndex;
    }

    public int getState() {
        return state;
    }

    public ChapterInfo getChapter() {
        return chapter;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }
}
