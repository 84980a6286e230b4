/*
 * Filled from the user-info answer by field name and read only through its getters.
 */
package com.gn.nazapad.account.bean;

/**
 * The user's profile as the server's user-info request returns it.
 */
public class AccountBean {
    private String nickname;
    /** The avatar's path on the server, relative to its host. */
    private String headPortrait;

    public String getNickname() {
        return nickname;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }
}
