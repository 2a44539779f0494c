package com.pelverix.model;

import java.io.Serializable;

/** The server's reply {status, code, msg, data, t}; status and code 200 mean success, t is the server time. */
public class ApiResponse<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private int status;
    private int code;
    private String msg;
    private T data;
    private String t;

    public int getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getT() {
        return t;
    }
}
