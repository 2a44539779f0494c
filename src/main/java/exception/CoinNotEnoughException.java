package exception;

/** The server refused a purchase: the user's coins do not cover it. */
public class CoinNotEnoughException extends Exception {

    public CoinNotEnoughException(String message) {
        super(message);
    }
}
