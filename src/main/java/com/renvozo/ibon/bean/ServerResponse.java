/*
 * Gson fills code and data from the JSON reply. A reply without a code field leaves code at 0,
 * which isSuccess counts as success.
 */
package com.renvozo.ibon.bean;

/**
 * Reply of the print server: code 0 on success, with its data.
 */
public class ServerResponse<T> {
    private int code;
    private T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
