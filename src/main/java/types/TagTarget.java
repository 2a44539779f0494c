package types;

/** Books under a tag, named by the tag. */
public class TagTarget {

    private final String key;

    public TagTarget(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
