/*
 * Lists the callbacks CodePresenter calls on the main thread: the loading pair around each
 * request, then one success method for each kind of request.
 */
package com.gn.nazapad.account.view.contract;

import com.gn.nazapad.account.bean.CodeBean;

/**
 * What CodePresenter tells the register and forgotten-password screens.
 */
public interface CodeView {
    void showLoading();

    void hideLoading();

    /** The server sent the verification code by SMS. */
    void onCodeSent(CodeBean bean);

    /** The registration or the new password was accepted. */
    void onSubmitSuccess();
}
