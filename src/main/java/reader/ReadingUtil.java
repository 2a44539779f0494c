package reader;

import app.reader.PageLayoutManager;

/** Reading-screen helpers shared by the reader's menus. */
public class ReadingUtil {

    /**
     * Restarts the page-turn count that paces in-text adverts, so that re-laying out the page
     * (a theme or font change) does not count as turning it.
     */
    public static void clearTurnState() {
        PageLayoutManager.markTurnReset();
    }
}
