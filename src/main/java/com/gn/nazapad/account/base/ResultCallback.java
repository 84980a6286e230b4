/*
 * Implemented by the screen that logs out; it shows and hides its spinner around the request.
 */
package com.gn.nazapad.account.base;

/**
 * What LogoutPresenter tells its screen; T is the server's answer to the logout.
 */
public interface ResultCallback<T> {
    void showLoading();

    void hideLoading();

    /** The server ended the session. */
    void onLogoutSuccess(T bean);
}
