/*
 * Shows the personal centre. On each resume, it reads the login state from UserManager. When
 * logged in, it shows the nickname, the avatar, and the account and logout rows; otherwise it
 * hides those rows and shows a blank name and the default logo. Menu rows open account settings,
 * login, a web page, two PDF screens told apart by a pdf_type extra, and a version check. Logout
 * goes through a confirm dialog and then LogoutPresenter, whose success callback clears the stored
 * user and returns to the login screen.
 */
package com.gn.nazapad.account.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gn.nazapad.R;
import com.gn.nazapad.account.base.BaseActivity;
import com.gn.nazapad.account.base.ResultCallback;
import com.gn.nazapad.account.manager.UserManager;
import com.gn.nazapad.account.bean.LoginBean;
import com.gn.nazapad.account.bean.ResultBean;
import com.gn.nazapad.account.presenter.LogoutPresenter;
import com.gn.nazapad.activity.PdfActivity;
import com.gn.nazapad.activity.WebViewActivity;
import com.gn.nazapad.utils.AppInfo;
import com.gn.nazapad.utils.ImageLoader;
import com.gn.nazapad.utils.ResourceUtils;
import com.gn.nazapad.utils.ServerHost;
import com.gn.nazapad.utils.ToastUtils;
import com.gn.nazapad.utils.VersionUpdater;
import com.gn.nazapad.view.RoundAngleImageView;

/**
 * 个人中心界面
 */

public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener, ResultCallback<ResultBean> {

    /**退出按钮**/
    private LinearLayout logoutLayout;
    /**退出登录**/
    private TextView exitLoginText;
    /**
     * Created in initPresenter with this screen as its ResultCallback, so logout results arrive in
     * onLogoutSuccess.
     */
    private LogoutPresenter logoutPresenter;
    private TextView leftBackText;
    private LinearLayout introLayout;
    /**个人信息布局**/
    private LinearLayout accountSettingLayout;

    private RelativeLayout appVersionLayout;

    /** 用户基本信息控件 **/
    private RoundAngleImageView avatarImage;
    private TextView usernameText;
    /**
     * Divider that is shown and hidden together with the account setting row.
     */
    private View itemLine;

    /** 当前版本查看控件 **/
    private TextView versionNameText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_center;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        leftBackText = (TextView) findViewById(R.id.tv_left);
        exitLoginText = (TextView) findViewById(R.id.tv_exit_login);
        logoutLayout = (LinearLayout) findViewById(R.id.ll_loginout);
        introLayout = (LinearLayout) findViewById(R.id.ll_haoshow);
        avatarImage = (RoundAngleImageView) findViewById(R.id.imv_avatar);
        usernameText = (TextView) findViewById(R.id.tv_userName);
        itemLine = findViewById(R.id.item_line);

        accountSettingLayout = (LinearLayout) findViewById(R.id.ll_account_setting);

        appVersionLayout = (RelativeLayout) findViewById(R.id.rl_app_version);
        versionNameText = (TextView) findViewById(R.id.tv_app_version_name);


        // The version name is set once here and is not refreshed in onResume.
        versionNameText.setText(AppInfo.getVersionName());


        leftBackText.setOnClickListener(this);
        accountSettingLayout.setOnClickListener(this);
        exitLoginText.setOnClickListener(this);
        introLayout.setOnClickListener(this);
        appVersionLayout.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        findViewById(R.id.ll_use_guide).setOnClickListener(this);
        findViewById(R.id.item_mail).setOnClickListener(this);
    }

    @Override
    protected void initPresenter() {
        logoutPresenter = new LogoutPresenter(this);
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, so logging in or out elsewhere shows up without
        // recreating the activity.
        super.onResume();
        //判断用户是否已经登陆
        if (UserManager.getInstance().isLoggedIn()){
            logoutLayout.setVisibility(View.VISIBLE);
            accountSettingLayout.setVisibility(View.VISIBLE);
            itemLine.setVisibility(View.VISIBLE);
            // getUser is read only inside the logged-in branch.
            LoginBean bean = UserManager.getInstance().getUser();
            String headPortrait = bean.getHeadPortrait();
            String nickname = bean.getNickname();
            usernameText.setText(nickname);
            // The avatar address is the ServerHost prefix followed by the stored headPortrait
            // path; ImageLoader then loads it into the round image view.
            String imageUrl = ServerHost.of("http://203.0.113.1:80")+headPortrait;
            ImageLoader.display(this,imageUrl,avatarImage);
        }else {
            // In the logged-out state, the account and logout rows use GONE, so they take no
            // space, and the default logo replaces any avatar from an earlier session.
            logoutLayout.setVisibility(View.GONE);
            accountSettingLayout.setVisibility(View.GONE);
            itemLine.setVisibility(View.GONE);
            usernameText.setText("");
            avatarImage.setImageResource(R.drawable.jn_logo);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //返回上一界面
            case R.id.tv_left:
                finish();
                break;
            case R.id.ll_account_setting:
                startActivity(new Intent(this,AccountSettingActivity.class));
                break;
            //未登录时进入登录界面
            case R.id.imv_avatar:
                // Tapping the avatar does nothing while a user is logged in.
                if (!UserManager.getInstance().isLoggedIn()) {
                    startActivity(new Intent(this,LoginActivity.class));
                }
                break;
            //进入网页界面
            case R.id.item_mail:
                startActivity(new Intent(this, WebViewActivity.class));
                break;
            //进入使用指南界面
            case R.id.ll_use_guide:
                Intent intentUse = new Intent(this,PdfActivity.class);
                // The two PDF rows differ only in the pdf_type extra: pdf_type_use here and
                // pdf_type_introduce for the intro row.
                intentUse.putExtra("pdf_type","pdf_type_use");
                startActivity(intentUse);
                break;
            //进入介绍界面
            case R.id.ll_haoshow:
                Intent intent = new Intent(this, PdfActivity.class);
                intent.putExtra("pdf_type","pdf_type_introduce");
                startActivity(intent);
                break;
            //检测当前版本
            case R.id.rl_app_version:
                VersionUpdater.checkVersion(this, true);
                break;
            //退出登录
            case R.id.tv_exit_login:
                showExitDialog();

                break;
            default:
                break;
        }
    }

    /**
     * Builds a cancellable dialog that also closes on an outside touch, with the
     * enquire_exit_login message and cancel and confirm texts from jn_tip_yno and jn_tip_yes.
     */
    private void showExitDialog() {
        new com.zhl.cbdialog.CBDialogBuilder(this)
                .setTouchOutSideCancelable(true)
                .setCancelable(true)
                .c(false)
                .setTitle("")
                .o(2)
                .setMessageTextSize(20)
                .setMessage(R.string.enquire_exit_login)
                .setMessageTextColor(ResourceUtils.getColor(R.color.black))
                .setCancelButtonText(ResourceUtils.getString(R.string.jn_tip_yno))
                .setConfirmButtonText(ResourceUtils.getString(R.string.jn_tip_yes))
                .setButtonClickListener(true, new com.zhl.cbdialog.CBDialogBuilder.onDialogbtnClickListener() {
                    @Override
                    public void onDialogbtnClick(Context context, Dialog dialog, int which) {
                            // Logout starts only when the click is reported with which equal to 1;
                            // any other value just leaves the dialog's own handling.
                            if (which == 1) {
                                // The token comes from the currently stored user. This dialog is
                                // reachable only from the logout row, which onResume shows only
                                // while logged in.
                                String token = UserManager.getInstance().getUser().getToken();
                                logoutPresenter.logout(token);
                            }
                    }
                }).setDialogAnimation(com.zhl.cbdialog.CBDialogBuilder.DIALOG_ANIM_NORMAL).create().show();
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
    public void onLogoutSuccess(ResultBean bean) {
        ToastUtils.showToastRes(R.string.loginout_success);
        //退出登录，清楚用户信息
        UserManager.getInstance().clearUser();
        //退出登录，跳转到登录界面
        startActivity(new Intent(this,LoginActivity.class));
        finish();
    }
}
