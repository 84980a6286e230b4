/*
 * Turns server status codes into user feedback. Most known codes show a toast from a string
 * resource, while 1010 and 1020 also log the user out and open the login screen. Any code not
 * listed does nothing. LoadingObserver calls it when a ResultBean reports failure.
 */
package com.gn.nazapad.network;

import android.content.Intent;

import com.gn.nazapad.IApplication;
import com.gn.nazapad.R;
import com.gn.nazapad.account.manager.UserManager;
import com.gn.nazapad.account.view.LoginActivity;
import com.gn.nazapad.utils.ToastUtils;

/**
 * 错误处理
 */

public class ErrorHandler {

    public static void handleErrorCode(int errorCode) {
        // Each code maps to one message; 1012 and 500 share the server-exception text, and 1021
        // and 1040 share the get-code-first text.
        if (errorCode == 1002) {
            showToast(R.string.user_already_exists);
        } else if (errorCode == 1004) {
            showToast(R.string.the_user_does_not_exist);
        } else if (errorCode == 1005) {
            showToast(R.string.incorrect_username_or_password);
        } else if (errorCode == 1008) {
            showToast(R.string.the_verification_code_incorrect);
        } else if (errorCode == 1010 || errorCode == 1020) {
            // Logout is called before the toast and the screen switch, so the login screen opens
            // after the session is cleared.
            UserManager.getInstance().logout();
            showToast(R.string.jn_been_logout);
            Intent intent = new Intent(IApplication.getAppContext(), LoginActivity.class);
            // The application context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            IApplication.getAppContext().startActivity(intent);

        } else if(errorCode==1012){
            showToast(R.string.server_exception);
        }else if(errorCode==1016){
            showToast(R.string.the_verification_code_expired);
        }else if(errorCode == 1018){
            showToast(R.string.the_original_password_incorrect);
        }else if(errorCode == 1021){
            showToast(R.string.get_verification_code_first);
        }else if(errorCode == 1023){
            showToast(R.string.parameter_error);
        }else if(errorCode == 1026){
            showToast(R.string.get_vertification_code_failure);
        }else if(errorCode == 1028){
            showToast(R.string.the_verification_code_has_been_sent);
        }else if(errorCode == 1029){
            showToast(R.string.illegal_mobile_phone_number);
        }else if(errorCode == 1033){
            showToast(R.string.error_uploading_avatars_system);
        }else if(errorCode == 1040){
            showToast(R.string.get_verification_code_first);
        }else if(errorCode == 500){
            showToast(R.string.server_exception);
        }
    }

    public static void showToast(int resId){
        ToastUtils.showToastRes(resId);
    }
}
