package com.jimi_wu.easyrxretrofit.c;

/**
 * Stand-in for the easyrxretrofit library, which no registry serves: a server answer with its
 * code, message and data. Code 0 means success.
 */
public class a_2<T> {
    private int code;
    private String msg;
    private T data;

    /** Whether the server answered with an error. */
    public boolean a() {
        return code != 0;
    }

    public int b() {
        return code;
    }

    public String c() {
        return msg;
    }

    public T d() {
        return data;
    }
}
