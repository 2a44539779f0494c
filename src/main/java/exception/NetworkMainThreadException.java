package exception;

/** A chapter had to be fetched from the network on the main thread; it is loaded again off it. */
public class NetworkMainThreadException extends Exception {

    private final int chapterIndex;

    public NetworkMainThreadException(int chapterIndex) {
        super("chapter " + chapterIndex + " needs the network on the main thread");
        this.chapterIndex = chapterIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }
}
