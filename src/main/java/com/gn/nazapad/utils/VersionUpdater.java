/*
 * Asks the version server whether a newer app version exists and, if so, offers it in a dialog
 * whose confirm button starts AppNewVersionDownloadService with the package URL. checkVersion
 * sends the request asynchronously, and its callback runs on the main thread and either calls
 * showUpdateDialog or shows a toast. Failures are dropped silently.
 */
package com.gn.nazapad.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gn.nazapad.R;
import com.gn.nazapad.account.bean.ResultBean;
import com.gn.nazapad.entity.ResponseEntity;
import com.gn.nazapad.service.AppNewVersionDownloadService;
import com.gn.nazapad.service.VersionService;
import com.gn.nazapad.view.DialogBuilder;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VersionUpdater {

    /**
     * Only which == 0 starts the download, and any other value does nothing here. The "apk.url"
     * extra is the server host joined with url, so url must be a path relative to that host.
     */
    private static void showUpdateDialog(String latestVersion, final String url, final Context context) {
        new DialogBuilder(context)
                .setTouchOutsideCancelable(true)
                .setCancelable(true)
                .setTransparentBackground(false)
                .setTitle("")
                .setMessage(String.format(ResourceUtils.getString(R.string.jn_tip_newversionupdate), latestVersion))
                .setConfirmButtonText(context.getResources().getString(R.string.jn_tip_confirm))
                .setCancelButtonText(context.getResources().getString(R.string.jn_tip_cancle))
                .setButtonClickListener(true, new DialogBuilder.DialogActionListener() {
                    @Override
                    public void onClick(Context dialogContext, Dialog dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(context, AppNewVersionDownloadService.class);
                            intent.putExtra("apk.url", ServerHost.of("http://203.0.113.10:80") + url);
                            dialogContext.startService(intent);
                        }
                    }
                }).setAnimation(com.zhl.cbdialog.CBDialogBuilder.DIALOG_ANIM_NORMAL).create().show();
    }

    public static void checkVersion(final Context context, final boolean showLatestTip) {
        // A new Retrofit client is built on every call, with Gson turning the JSON reply into
        // ResultBean<ResponseEntity>.
        VersionService versionService = new Retrofit.Builder().baseUrl(ServerHost.of("http://203.0.113.10:80")).addConverterFactory(GsonConverterFactory.create())
                // Answers come on the main thread, as Retrofit does by itself on Android only.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post).build().create(VersionService.class);
        final String currentVersion = AppInfo.getVersionName();
        versionService.getVersionInfo("Android", currentVersion, context.getPackageName()).enqueue(new Callback<ResultBean<ResponseEntity>>() {
            @Override
            public void onResponse(Call<ResultBean<ResponseEntity>> call, Response<ResultBean<ResponseEntity>> response) {
                ResultBean<ResponseEntity> body = response.body();
                Log.e("MMMMM","版本onResponse: " + new Gson().toJson(body));
                // A status other than 2xx leaves no body.
                if (body != null && body.isSuccess()) {
                    // getResultData() is used without a null check, so a successful reply is
                    // expected to carry the data.
                    ResponseEntity data = body.getResultData();
                    String latestVersion = data.getVersion();
                    // The dialog shows only when the current version is lower than the latest one.
                    // For an equal or newer installed version the toast appears only when
                    // showLatestTip is true.
                    if (StringUtils.isVersionLower(currentVersion, latestVersion)) {
                        String url = data.getUrl();
                        showUpdateDialog(data.getVersion(), url, context);
                    } else if (showLatestTip) {
                        ToastUtils.showToastRes(R.string.jn_tip_newestversion);
                    }
                }
            }

            // Network or parse failures show nothing, even when showLatestTip was requested.
            @Override
            public void onFailure(Call<ResultBean<ResponseEntity>> call, Throwable t) {
            }
        });
    }

}
