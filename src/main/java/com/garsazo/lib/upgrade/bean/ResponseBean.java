/*
 * Holds one answer of the upgrade server as Gson fills it: a result code string and a payload of
 * type T, read only through getters.
 */
package com.garsazo.lib.upgrade.bean;

/**
 * An answer of the upgrade server: {"code":"0","msg":...,"data":{...}}; code "0" is success.
 */
public class ResponseBean<T> {

    private String code;

    private T data;

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
