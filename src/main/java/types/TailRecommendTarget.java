package types;

/** Books recommended at the end of a book, named by the book id. */
public class TailRecommendTarget {

    private final String key;

    public TailRecommendTarget(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
