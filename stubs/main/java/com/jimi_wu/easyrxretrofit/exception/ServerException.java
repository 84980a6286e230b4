/*
 * Unchecked exception carrying the server's code.
 */
package com.jimi_wu.easyrxretrofit.exception;

/**
 * Stand-in for the easyrxretrofit library, which no registry serves: an error the server
 * answered, with its code.
 */
public class ServerException extends RuntimeException {
    private final int code;

    public ServerException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }
}
