/*
 * Lets the logged-in user change their nickname. The current name fills the field, save refuses a
 * blank entry, and changeNickname sends the new name with the saved token. Only after the server
 * accepts does the name go into the cached LoginBean and back into preferences, and then the
 * screen closes. The request is bound to the activity's lifecycle, and hiding the loading state is
 * handed to the observer.
 */
package com.gn.nazapad.account.view;

import com.gn.nazapad.account.base.ViewLoadingObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gn.nazapad.R;
import com.gn.nazapad.account.base.BaseActivity;
import com.gn.nazapad.account.bean.LoginBean;
import com.gn.nazapad.account.bean.ResultBean;
import com.gn.nazapad.account.manager.UserManager;
import com.gn.nazapad.network.ApiClient;
import com.gn.nazapad.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Account settings: changes the logged-in user's nickname. Form field of yunbiji/updataUserInfo:
 * nickname (the token goes in the "token" header).
 */
public class AccountSettingActivity extends BaseActivity implements View.OnClickListener {

    private EditText nicknameEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_setting;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        TextView backText = (TextView) findViewById(R.id.tv_back);
        TextView saveButton = (TextView) findViewById(R.id.tv_save);
        nicknameEdit = (EditText) findViewById(R.id.edt_nickname);

        LoginBean user = UserManager.getInstance().getUser();
        if (user != null) {
            nicknameEdit.setText(user.getNickname());
        }
        backText.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_save:
                // The text is trimmed first, so a name of only spaces counts as empty and is
                // refused before any request.
                String nickname = nicknameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    ToastUtils.showToastRes(R.string.please_input_name);
                    return;
                }
                changeNickname(nickname);
                break;
            default:
                break;
        }
    }

    /**
     * nickname and userManager are final because the observer uses them once the reply arrives.
     */
    private void changeNickname(final String nickname) {
        final UserManager userManager = UserManager.getInstance();
        // Without a token there is nothing to send, so the screen just closes.
        if (!userManager.isLoggedIn()) {
            finish();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("nickname", nickname);
        showLoading();
        ApiClient.create().getApiService().changeUserInfo(userManager.getUser().getToken(), params)
                .subscribeOn(Schedulers.io())
                .compose(this.<ResultBean>bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ViewLoadingObserver<ResultBean>(this::hideLoading) {
                    @Override
                    public void onData(ResultBean result) {
                        // The name is set on the bean UserManager caches and then saved, so the
                        // cache and preferences agree. For example, "Ann" is what fills the field
                        // the next time this screen opens.
                        LoginBean user = userManager.getUser();
                        if (user != null) {
                            user.setNickname(nickname);
                            userManager.saveUser(user);
                        }
                        ToastUtils.showToastRes(R.string.change_nickname_success);
                        finish();
                    }
                });
    }
}
