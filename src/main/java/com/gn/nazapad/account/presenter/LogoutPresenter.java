/*
 * Sends the logout request with the given token and reports to a ResultCallback, hiding the
 * loading state first on every outcome. A success passes the whole reply to the view, a failed
 * status goes to ErrorHandler by its code, and a network error shows a generic toast. The locally
 * saved user is not touched here.
 */
package com.gn.nazapad.account.presenter;

import com.gn.nazapad.R;
import com.gn.nazapad.account.base.ResultCallback;
import com.gn.nazapad.account.bean.ResultBean;
import com.gn.nazapad.network.ApiClient;
import com.gn.nazapad.network.ErrorHandler;
import com.gn.nazapad.network.ResultObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Ends the session on the server (yunbiji/loginout, the token in the "token" header); the screen
 * then clears the user.
 */
public class LogoutPresenter {
    private final ResultCallback<ResultBean> view;

    public LogoutPresenter(ResultCallback<ResultBean> view) {
        this.view = view;
    }

    /**
     * This presenter uses ResultObserver directly instead of a loading observer, so each of its
     * three branches calls hideLoading itself.
     */
    public void logout(String token) {
        view.showLoading();
        ApiClient.create().getApiService().loginOut(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<ResultBean>() {
                    @Override
                    protected void handleSuccess(ResultBean result) {
                        view.hideLoading();
                        view.onLogoutSuccess(result);
                    }

                    @Override
                    protected void handleFailure(ResultBean result) {
                        view.hideLoading();
                        ErrorHandler.handleErrorCode(result.getStatus());
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        ErrorHandler.showToast(R.string.network_error);
                    }
                });
    }
}
