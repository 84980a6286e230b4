/*
 * Drives the register and forgotten-password screens through CodeView. getCode asks for an SMS
 * code, and register or resetPassword then send the filled form. Both submissions share
 * submitParams and submit, and register only adds the nickname. Each request runs on the io
 * scheduler, reports on the main thread and shows the loading state before it starts.
 */
package com.gn.nazapad.account.presenter;

import com.gn.nazapad.account.base.ViewLoadingObserver;
import com.gn.nazapad.account.bean.CodeBean;
import com.gn.nazapad.account.bean.ResultBean;
import com.gn.nazapad.account.view.contract.CodeView;
import com.gn.nazapad.network.ApiClient;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Asks for SMS verification codes and submits a registration or a new password. Form fields:
 * loginBefore/getCode takes mobilePrefix (the area code without "+"), mobile, type;
 * loginBefore/registerORForgetPassword takes mobilePrefix, mobile, password, code, type, and
 * nickname when registering. type is 1 for registering and 2 for a forgotten password.
 */
public class CodePresenter {
    private final CodeView view;

    public CodePresenter(CodeView view) {
        this.view = view;
    }

    public void getCode(String areaCode, String phone, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePrefix", areaCode);
        params.put("mobile", phone);
        params.put("type", type);
        view.showLoading();
        // The observer is given view::hideLoading, so onData itself never hides the spinner.
        ApiClient.create().getApiService().getCode(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ViewLoadingObserver<ResultBean<CodeBean>>(view::hideLoading) {
                    @Override
                    public void onData(ResultBean<CodeBean> result) {
                        CodeBean bean = result.getResultData();
                        // A reply without data still counts as sent. The view gets an empty
                        // CodeBean rather than null, so it needs no check.
                        view.onCodeSent(bean != null ? bean : new CodeBean());
                    }
                });
    }

    /**
     * Sends the same five fields as resetPassword plus nickname. For example, the name "Ann" adds
     * nickname=Ann.
     */
    public void register(String name, String areaCode, String phone, String password, String code, int type) {
        Map<String, Object> params = submitParams(areaCode, phone, password, code, type);
        params.put("nickname", name);
        submit(params);
    }

    public void resetPassword(String areaCode, String phone, String password, String code, int type) {
        submit(submitParams(areaCode, phone, password, code, type));
    }

    private Map<String, Object> submitParams(String areaCode, String phone, String password, String code, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePrefix", areaCode);
        params.put("mobile", phone);
        params.put("password", password);
        params.put("code", code);
        params.put("type", type);
        return params;
    }

    /**
     * Both submissions use this one network path. The view only hears onSubmitSuccess, and the
     * reply's data is never read.
     */
    private void submit(Map<String, Object> params) {
        view.showLoading();
        ApiClient.create().getApiService().registerAndForgetPwd(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ViewLoadingObserver<ResultBean>(view::hideLoading) {
                    @Override
                    public void onData(ResultBean result) {
                        view.onSubmitSuccess();
                    }
                });
    }
}
