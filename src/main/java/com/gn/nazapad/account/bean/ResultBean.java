/*
 * Wraps every server reply. Callers read resultData only when isSuccess holds, which means the
 * status is exactly 200.
 */
package com.gn.nazapad.account.bean;

/**
 * The server's answer: its status and the data it carries. Any status but 200 is an error code
 * that ErrorHandler tells the user about.
 */
public class ResultBean<T> {
    public static final int STATUS_SUCCESS = 200;

    private int status;
    private T resultData;

    public int getStatus() {
        return status;
    }

    public T getResultData() {
        return resultData;
    }

    public boolean isSuccess() {
        return status == STATUS_SUCCESS;
    }
}
