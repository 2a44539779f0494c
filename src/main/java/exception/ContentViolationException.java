package exception;

/** An uploaded book was refused for its content. */
public class ContentViolationException extends Exception {

    public ContentViolationException() {
        super();
    }
}
