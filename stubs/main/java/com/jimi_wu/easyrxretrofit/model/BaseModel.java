/*
 * Read-only wrapper; any nonzero code is an error.
 */
package com.jimi_wu.easyrxretrofit.model;

/**
 * Stand-in for the easyrxretrofit library, which no registry serves: a server answer with its
 * code, message and data. Code 0 means success.
 */
public class BaseModel<T> {
    private int code;
    private String msg;
    private T data;

    /** Whether the server answered with an error. */
    public boolean isError() {
        return code != 0;
    }

    public int getErrorCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return data;
    }
}
