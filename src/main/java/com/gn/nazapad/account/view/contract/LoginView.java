/*
 * Lists the callbacks LoginPresenter calls on the main thread. On success the view must save the
 * returned user itself.
 */
package com.gn.nazapad.account.view.contract;

import com.gn.nazapad.account.bean.LoginBean;

/**
 * What LoginPresenter tells the login screen.
 */
public interface LoginView {
    void showLoading();

    void hideLoading();

    /** The server accepted the account and password; bean is the logged-in user. */
    void onLoginSuccess(LoginBean bean);
}
