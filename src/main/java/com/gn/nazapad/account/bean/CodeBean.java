/*
 * A read-only holder for the one code field of that answer.
 */
package com.gn.nazapad.account.bean;

/**
 * The answer to a verification code request: the code the server sent by SMS.
 */
public class CodeBean {
    private String code;

    public String getCode() {
        return code;
    }
}
