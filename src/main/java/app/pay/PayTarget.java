package app.pay;

/**
 * An end of a pay request: the class that sends it or the one that handles it.
 */
public class PayTarget {
    private final String className;

    public PayTarget(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }
}
