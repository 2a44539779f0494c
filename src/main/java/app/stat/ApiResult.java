package app.stat;

import java.io.Serializable;

public class ApiResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;
    private boolean success;
    /** The legacy reply: status "1" on success, "0" on refusal, with a message and the data. */
    private String status;
    private String message;
    private T returnJSON;

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getReturnJSON() {
        return returnJSON;
    }
}
