package app.pay;

/**
 * A pay request handed from one screen (from) to another (to), e.g. from a web page to the screen
 * that pays; code tells what to do with data.
 */
public class PayRequest {
    private final PayTarget from;
    private final PayTarget to;
    private final Object data;
    private int requestCode;

    public PayRequest(PayTarget from, PayTarget to, Object data) {
        this.from = from;
        this.to = to;
        this.data = data;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getCode() {
        return requestCode;
    }

    public Object getData() {
        return data;
    }

    public PayTarget getFrom() {
        return from;
    }

    public PayTarget getTo() {
        return to;
    }
}
