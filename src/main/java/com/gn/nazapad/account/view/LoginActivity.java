/*
 * Runs the sign-in screen. It checks the trimmed phone number and password locally, then passes
 * them with the selected area code to LoginPresenter, which reports back through the LoginView
 * methods. On success, the user is stored through UserManager, the main screen opens and this
 * screen closes. Other taps open the country list, the forgot-password screen or the register
 * screen.
 */
package com.gn.nazapad.account.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gn.nazapad.R;
import com.gn.nazapad.account.base.BaseActivity;
import com.gn.nazapad.account.manager.UserManager;
import com.gn.nazapad.account.bean.LoginBean;
import com.gn.nazapad.account.presenter.LoginPresenter;
import com.gn.nazapad.account.view.contract.LoginView;
import com.gn.nazapad.activity.Main1Activity;
import com.gn.nazapad.utils.AppUtils;
import com.gn.nazapad.utils.BleManager;
import com.gn.nazapad.utils.ToastUtils;

/**
 * 登录界面
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener, CountryActivity.OnCountrySelectedListener, LoginView {

    private EditText phoneEdit;
    private EditText pwdEdit;
    private TextView loginButton;
    private TextView registerButton;
    private TextView forgetPwdButton;
    /**
     * Created at the end of initView with this screen as its view, rather than in a separate
     * presenter step.
     */
    private LoginPresenter loginPresenter;
    /**区号**/
    private TextView areaCodeText;
    private LinearLayout codeLayout;
    /**
     * Area code sent with the login request. It starts at 86, matching the default country label,
     * and only onCountrySelected changes it.
     */
    private String areaCode = "86";
    private TextView countryText;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        phoneEdit = (EditText) findViewById(R.id.edt_phone);
        pwdEdit = (EditText) findViewById(R.id.tv_pwd);
        loginButton = (TextView) findViewById(R.id.bt_login);
        registerButton = (TextView) findViewById(R.id.tv_register);
        forgetPwdButton = (TextView) findViewById(R.id.tv_forget_pwd);
        areaCodeText = (TextView) findViewById(R.id.tv_area_code);
        codeLayout = (LinearLayout) findViewById(R.id.ll_code);
        countryText = (TextView) findViewById(R.id.tv_country);


        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgetPwdButton.setOnClickListener(this);
        codeLayout.setOnClickListener(this);

        loginPresenter = new LoginPresenter(this);
        countryText.setText(R.string.app_china);
        areaCodeText.setText("+"+areaCode);
    }



    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    public void onLoginSuccess(LoginBean bean) {
        // The user is stored before the main screen starts. After that, the toast shows, this
        // screen finishes and BleManager.closeGatt is called last.
        UserManager.getInstance().saveUser(bean);
        //登录成功跳转到主界面
        startActivity(new Intent(this, Main1Activity.class));
        ToastUtils.showToastRes(R.string.login_success);
        finish();
        BleManager.getInstance().closeGatt();
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_code:
                // Registers this screen as the listener before opening the country list; the
                // choice comes back through onCountrySelected.
                CountryActivity.setOnCountrySelectedListener(this);
                startActivity(new Intent(this,CountryActivity.class));
                break;
            case R.id.bt_login:
                // Both values are trimmed. Unlike the reset and register screens, there is no 6 to
                // 16 length check here, only emptiness and AppUtils.isValidPassword.
                String phone = phoneEdit.getText().toString().trim();
                String pwd = pwdEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)){
                    ToastUtils.showToastRes(R.string.account_cannot_empty);
                    return;
                }
                if (TextUtils.isEmpty(pwd)){
                    ToastUtils.showToastRes(R.string.pwd_cannot_empty);
                    return;
                }
                if (!AppUtils.isValidPassword(pwd)){
                    ToastUtils.showToastRes(R.string.incorrect_password_format);
                    return;
                }
                loginPresenter.login(areaCode,phone, pwd);
                break;
            //忘记密码跳转到忘记密码界面
            case R.id.tv_forget_pwd:
                startActivity(new Intent(this,ForgetPwdActivity.class));
                break;
            //注册跳转到注册界面
            case R.id.tv_register:
                startActivity(new Intent(this,RegisterActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 自定义国家区号选择界面跳转回来接口方法
     * @param countryName 国家名称
     * @param code 区号
     */
    @Override
    public void onCountrySelected(String countryName,String code) {
        // Keeps the stored code and both labels in step; for example, code 44 shows as +44 and is
        // sent with the next login.
        this.areaCode = code;
        countryText.setText(countryName);
        areaCodeText.setText("+"+code);
    }
}
