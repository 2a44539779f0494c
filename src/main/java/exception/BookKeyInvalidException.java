package exception;

/** The server refused the book's key. */
public class BookKeyInvalidException extends Exception {

    public BookKeyInvalidException(String message) {
        super(message);
    }
}
