/*
 * Runs the password reset screen. The user picks a country area code, asks CodePresenter to send a
 * verification code to a phone number, and then submits that code with a new password once local
 * checks pass. After a code is reported sent, a 60-second countdown locks the get-code button. In
 * onDestroy, the seconds left, the current time and the phone number are written to the
 * captcha_file preferences. restoreCountDown reads them back, so reopening the screen resumes the
 * lock minus the time spent away. CodePresenter reports back through showLoading, hideLoading,
 * onCodeSent and onSubmitSuccess, which drive the loading dialog, the toasts and the countdown.
 */
package com.gn.nazapad.account.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.SharedPreferencesCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gn.nazapad.R;
import com.gn.nazapad.account.base.BaseActivity;
import com.gn.nazapad.account.bean.CodeBean;
import com.gn.nazapad.account.presenter.CodePresenter;
import com.gn.nazapad.account.view.contract.CodeView;
import com.gn.nazapad.utils.AppUtils;
import com.gn.nazapad.utils.ToastUtils;

/**
 * 忘记密码界面
 */

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener, CountryActivity.OnCountrySelectedListener, CodeView {

    private CodePresenter codePresenter;
    private EditText phoneEdit;
    private EditText verificationEdit;
    private EditText pwdEdit;
    private EditText ensurePwdEdit;
    private TextView getCodeButton;
    private TextView resetButton;
    /**
     * Holds whichever timer is running, from startCountDown or restoreCountDown; onDestroy cancels
     * it when the get-code button is still locked.
     */
    private CountDownTimer countDownTimer;
    /**
     * Becomes true once a code has been sent; startCountDown's onFinish reads it to choose between
     * the get-again and get-code labels.
     */
    private boolean codeSent;
    /**
     * Whole seconds left on the current countdown. It is refreshed on every tick and reset to 0
     * when the countdown finishes, and it is the value onDestroy saves.
     */
    private int remainingSeconds;
    /** 国家区号选择 **/
    private LinearLayout countryLayout;
    private TextView countryText;
    private TextView areaCodeText;
    private TextView backText;
    /**
     * Area code sent with every request, without the plus sign. It starts at 86 to match the
     * default country label and only onCountrySelected replaces it.
     */
    private String areaCode = "86";
    private String sentCode;

    /**
     * Preference file holding the saved countdown. The register screen uses its own file and keys,
     * so the two screens' countdowns never overwrite each other.
     */
    private static final String CAPTCHA_FILE_NAME = "captcha_file";
    /**
     * 剩余秒数key
     */
    private static final String KEY_REMAINING = "captcha_remaining";
    /**
     * 保存时的系统时间key
     */
    private static final String KEY_SAVE_TIME = "save_system_time";
    /**
     * 保存的获取验证码的手机号key
     */
    private static final String KEY_SAVE_MOBILE = "captcha_save_mobile";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        countryLayout = (LinearLayout) findViewById(R.id.ll_country);
        countryText = (TextView) findViewById(R.id.tv_country);
        areaCodeText = (TextView) findViewById(R.id.tv_area_code);
        backText = (TextView) findViewById(R.id.tv_back);
        getCodeButton = (TextView) findViewById(R.id.tv_getCode);
        phoneEdit = (EditText) findViewById(R.id.edt_phone);
        verificationEdit = (EditText) findViewById(R.id.edt_verification_code);
        pwdEdit = (EditText) findViewById(R.id.edt_pwd);
        ensurePwdEdit = (EditText) findViewById(R.id.edt_ensure_pwd);

        resetButton = (TextView) findViewById(R.id.tv_reset_pwd);

        countryLayout.setOnClickListener(this);
        backText.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);

        countryText.setText(R.string.app_china);
        areaCodeText.setText("+"+areaCode);

    }

    @Override
    protected void initPresenter() {
        codePresenter = new CodePresenter(this);
        // Resumes a countdown left over from an earlier visit. This writes into phoneEdit and
        // getCodeButton, so those views must already be bound by initView.
        restoreCountDown();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_getCode:
                // Only emptiness is checked here. The trimmed number and the current area code go
                // straight to the presenter, with 2 as the last argument where the register screen
                // passes 1.
                String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)){
                    ToastUtils.showToastRes(R.string.please_enter_phone_number);
                    return;
                }
                codePresenter.getCode(areaCode, phone, 2);
                break;
            case R.id.tv_reset_pwd:
                // All inputs are trimmed, so surrounding spaces never count toward the match or
                // length checks. The checks run in order and stop at the first failure, each with
                // its own toast.
                String phoneNumber = phoneEdit.getText().toString().trim();
                String verificationCode = verificationEdit.getText().toString().trim();
                String password = pwdEdit.getText().toString().trim();
                String ensurePwd = ensurePwdEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber)){
                    ToastUtils.showToastRes(R.string.please_enter_phone_number);
                    return;
                }
                if (TextUtils.isEmpty(verificationCode)){
                    ToastUtils.showToastRes(R.string.please_intput_verification);
                    return;
                }
                if (TextUtils.isEmpty(password)){
                    ToastUtils.showToastRes(R.string.please_intput_pwd);
                    return;
                }
                if (TextUtils.isEmpty(ensurePwd)){
                    ToastUtils.showToastRes(R.string.please_intput_enquire_pwd);
                    return;
                }
                if (!password.equals(ensurePwd)){
                    ToastUtils.showToastRes(R.string.intput_pwd_different);
                    return;
                }
                // password already equals ensurePwd here, so one length check covers both: 6 to 16
                // characters inclusive, so 5 or 17 characters are refused.
                if (ensurePwd.length()<6||ensurePwd.length()>16){
                    ToastUtils.showToastRes(R.string.pwd_length_should_big_six_less_eleven);
                    return;
                }
                // The character rules in AppUtils.isValidPassword apply only after the length
                // check has passed.
                if (!AppUtils.isValidPassword(password)){
                    ToastUtils.showToastRes(R.string.incorrect_password_format);
                    return;
                }
                codePresenter.resetPassword(areaCode,phoneNumber,password,verificationCode,2);
                break;
            //选择国家
            case R.id.ll_country:
                // Registers this screen as the listener before opening the country list; the
                // chosen name and code arrive through onCountrySelected.
                CountryActivity.setOnCountrySelectedListener(this);
                startActivity(new Intent(this,CountryActivity.class));
                break;
            //返回上一个界面
            case R.id.tv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 自定义国家区号选择接口方法
     * @param countryName 国家名称
     * @param code 区号
     */
    @Override
    public void onCountrySelected(String countryName, String code) {
        // Updates the stored code and both labels together, so the text shown and the code sent in
        // the next request stay in step; for example, code 44 shows as +44.
        this.areaCode = code;
        countryText.setText(countryName);
        areaCodeText.setText("+"+code);
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    public void onCodeSent(CodeBean bean) {
        // The button is locked only here, after the presenter reports a sent code; nothing locks
        // it at the moment the request is made.
        sentCode = bean.getCode();
        ToastUtils.showToastRes(R.string.verification_already_send);
        startCountDown();
    }

    @Override
    public void onSubmitSuccess() {
        // Only a toast is shown; the screen stays open after a successful reset.
        ToastUtils.showToastRes(R.string.reset_pwd_success);
    }

    /**
     * 恢复计时器
     */
    private void restoreCountDown() {
        SharedPreferences sp = getSharedPreferences(CAPTCHA_FILE_NAME,MODE_PRIVATE);
        int remain = sp.getInt(KEY_REMAINING,0);
        // A missing or zero saved count means no countdown was running when the screen was last
        // destroyed, so the button stays as laid out.
        if (remain > 0){
            long saveTime = sp.getLong(KEY_SAVE_TIME,0L);
            long nowDate = System.currentTimeMillis();
            long timeDiff = nowDate - saveTime;
            // Whole seconds elapsed since onDestroy are subtracted. For example, saved 45 and
            // reopened 20,500 ms later gives 20,500/1000 = 20, so 25 seconds remain. Reopened
            // after 50 seconds, the result is -5 and no timer starts.
            remain = remain - (int)(timeDiff/1000);
            if (remain > 0){
                // Puts back the phone number that was saved with the countdown.
                String mobile = sp.getString(KEY_SAVE_MOBILE,null);
                phoneEdit.setText(mobile);
                // Runs the remaining seconds, converted back to milliseconds, with one-second
                // ticks. Unlike startCountDown, its finish always shows the get-again label.
                countDownTimer = new CountDownTimer(remain * 1000,1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        getCodeButton.setEnabled(false);
                        // Integer division truncates, so 24,990 ms left shows as 24.
                        int seconds = (int)(millisUntilFinished / 1000);
                        getCodeButton.setText(String.format(getResources().getString(R.string.has_been_sent),seconds));
                        remainingSeconds = seconds;
                    }

                    @Override
                    public void onFinish() {
                        getCodeButton.setEnabled(true);
                        remainingSeconds = 0;
                        getCodeButton.setText(R.string.get_code_again);
                    }
                }.start();
            }
        }
    }

    /**
     * 开始计时
     */
    private void startCountDown() {
        codeSent = true;
        // Runs 60,000 ms with 1,000 ms ticks. Each tick keeps the button disabled and fills its
        // label from the has_been_sent format string with the seconds left.
        countDownTimer = new CountDownTimer(60*1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setEnabled(false);

                int seconds = (int)(millisUntilFinished / 1000);
                getCodeButton.setText(String.format(getResources().getString(R.string.has_been_sent),seconds));
                remainingSeconds = seconds;
            }

            @Override
            public void onFinish() {
                // Unlocking the button here is what lets onDestroy see an enabled button and clear
                // the saved state.
                getCodeButton.setEnabled(true);
                remainingSeconds = 0;
                if (codeSent){
                    getCodeButton.setText(R.string.get_code_again);
                }else {
                    getCodeButton.setText(R.string.get_code);
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences.Editor editor = getSharedPreferences(CAPTCHA_FILE_NAME,MODE_PRIVATE).edit();
        // The button's enabled state stands for whether a countdown is running. Enabled means none
        // is, so every saved key in the file is wiped.
        if (getCodeButton.isEnabled()){
            //验证码按钮启动状态，清除保存
            editor.clear();
            SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
        }else {
            String mobile = phoneEdit.getText().toString().trim();
            // The timer is cancelled so it stops ticking for this destroyed screen; the snapshot
            // below is what restoreCountDown reads next time.
            countDownTimer.cancel();
            countDownTimer = null;
            //保存剩余秒数、当前时间、手机号码
            editor.putInt(KEY_REMAINING,remainingSeconds);
            // The save time lets restoreCountDown subtract the time spent away; apply writes the
            // editor asynchronously.
            editor.putLong(KEY_SAVE_TIME,System.currentTimeMillis());
            editor.putString(KEY_SAVE_MOBILE,mobile);
            SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
        }
    }
}
