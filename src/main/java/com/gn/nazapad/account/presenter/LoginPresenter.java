/*
 * Sends the login form on the io scheduler and reports on the main thread through LoginView. On
 * success it stores the area code and phone number in UserManager and passes the returned user to
 * the view. Saving the user itself is left to the view.
 */
package com.gn.nazapad.account.presenter;

import com.gn.nazapad.account.base.ViewLoadingObserver;
import com.gn.nazapad.account.bean.LoginBean;
import com.gn.nazapad.account.bean.ResultBean;
import com.gn.nazapad.account.manager.UserManager;
import com.gn.nazapad.account.view.contract.LoginView;
import com.gn.nazapad.network.ApiClient;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Logs the user in. Form fields of loginBefore/login: mobilePrefix (the area code without "+",
 * e.g. "86"), mobile (the phone number), password.
 */
public class LoginPresenter {
    private final LoginView view;

    public LoginPresenter(LoginView view) {
        this.view = view;
    }

    /**
     * areaCode and phone are final because the anonymous observer reads them after the reply
     * arrives.
     */
    public void login(final String areaCode, final String phone, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePrefix", areaCode);
        params.put("mobile", phone);
        params.put("password", password);
        view.showLoading();
        ApiClient.create().getApiService().login(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ViewLoadingObserver<ResultBean<LoginBean>>(view::hideLoading) {
                    @Override
                    public void onData(ResultBean<LoginBean> result) {
                        // The number is kept for the pen's bind key; the screen saves the user.
                        UserManager.getInstance().saveAccount(areaCode, phone);
                        // resultData is passed on unchecked, so the view must cope if the server
                        // sent no user.
                        view.onLoginSuccess(result.getResultData());
                    }
                });
    }
}
