/*
 * Carries the one path the server returns after an avatar upload.
 */
package com.gn.nazapad.account.bean;

/**
 * The answer to an avatar upload: the new avatar's path on the server.
 */
public class UploadHeadPortraitBean {
    private String headPortrait;

    public String getHeadPortrait() {
        return headPortrait;
    }
}
