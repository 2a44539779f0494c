package holder;

/** The state of a row of the books found for a tag: the tag's key. */
public class FindTagViewHolder {

    private final String key;

    public FindTagViewHolder(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
