/*
 * Holds the login answer as Gson fills it from JSON. Only the nickname can change afterwards, so
 * the account settings screen can rename the cached user and save it again.
 */
package com.gn.nazapad.account.bean;

/**
 * The logged-in user the server returns on login: the session token and the profile shown in the app.
 */
public class LoginBean {
    /** Sent as the "token" header of the requests that need a logged-in user. */
    private String token;
    private String nickname;
    /** The avatar's path on the server, relative to its host. */
    private String headPortrait;

    public String getToken() {
        return token;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * This is the only setter. A rename accepted by the server is written here, and then
     * UserManager saves the bean.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }
}
