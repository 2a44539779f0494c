package exception;

/** A downloaded book's file is missing and must be downloaded again. */
public class BookNeedDownloadException extends Exception {

    public BookNeedDownloadException(String message) {
        super(message);
    }
}
