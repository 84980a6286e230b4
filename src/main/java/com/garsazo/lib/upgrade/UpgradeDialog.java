/*
 * Creates a dialog that downloads one file in the background and reports how far it has got and
 * whether it worked. onCreate picks a directory: external storage when it is mounted, otherwise
 * the app cache directory. It then deletes any earlier copy of the target file, builds the loading
 * indicator on Ice Cream Sandwich and later, and starts an AsyncTask. The task's DownloadListener
 * turns download callbacks into Handler messages: 1 for progress, 2 for start and 3 for error. The
 * Handler works out a percentage and calls UpgradeListener.onSuccess at 100 or onFailure on error,
 * stopping the indicator in both cases.
 */
package com.garsazo.lib.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.TextView;

import com.garsazo.lib.upgrade.UpgradeResources.IdResources;
import com.garsazo.lib.upgrade.UpgradeResources.LayoutResources;
import com.garsazo.lib.upgrade.UpgradeResources.StyleResources;
import com.garsazo.lib.upgrade.config.UpgradeConfig;
import com.garsazo.lib.upgrade.util.DownloadDialog;
import com.garsazo.lib.upgrade.util.DownloadListener;
import com.garsazo.lib.upgrade.widget.LoadingIndicator;
import com.garsazo.lib.upgrade.widget.NumberProgressSetBar;

import java.io.File;

public class UpgradeDialog extends Dialog {
    private Context context;

    private TextView loadingText;

    private NumberProgressSetBar progressBar;

    private String url;

    private int progress;

    private String downloadDir;

    private String savePath;

    private UpgradeListener listener;

    private LoadingIndicator loadingIndicator;

    /**
     * The same constant names the file that onCreate deletes and the file DownloadDialog writes,
     * so both always refer to one path.
     */
    public final static String DOWNLOAD_FILE_NAME = "enc_1.4.bin";

    /**
     * This Handler is built with no Looper argument, so it binds to the thread that constructs the
     * dialog. Download callbacks post messages here so that listener calls and view work run on
     * that thread, not on the download thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    int total = msg.arg1;

                    int loaded = msg.arg2;

                    // The value is cast to long before multiplying so that loaded * 100 cannot
                    // overflow int for large files. Example: total 2048, loaded 512 gives 51200 /
                    // 2048 = 25. Integer division rounds down, so the result reaches 100 only once
                    // loaded is at least total.
                    progress = (int) ((long) loaded * 100 / total);


                    if (progress == 100) {

                        listener.onSuccess();
                        // loadingIndicator is only created under this same version check in
                        // onCreate, so the check has to guard stop() as well.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            loadingIndicator.stop();
                        }
                    }
                    break;
                // The start message needs no UI change here.
                case 2:
                    break;
                case 3:
                    listener.onFailure();
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        loadingIndicator.stop();
                    }

                    // Progress goes back to 0 after a failure, so a later progress message starts
                    // counting from nothing.
                    progress = 0;
                    break;
            }
        }
    };

    /**
     * Only stores its arguments; the views, the directory choice and the download all wait until
     * onCreate.
     */
    public UpgradeDialog(Context context, String url, UpgradeListener listener) {
        super(context, StyleResources.dialog);
        this.context = context;
        this.url = url;
        this.listener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.dialog_loading_set_version);
        progressBar = (NumberProgressSetBar) findViewById(IdResources.numberSetBar);
        progressBar.initProgress(0);
        // With external storage mounted, the file goes under the storage root plus
        // UpgradeConfig.DOWNLOAD_DIR, and missing parent folders are created first.
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            downloadDir = Environment.getExternalStorageDirectory() + UpgradeConfig.DOWNLOAD_DIR;
            File file = new File(downloadDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            // A trailing "/" is added so both branches give a directory path that ends with a
            // separator.
            downloadDir = context.getCacheDir().getAbsolutePath() + "/";
        }

        savePath = downloadDir;

        // The target file is removed before the new download starts, so an earlier copy never
        // stays in place.
        File file = new File(downloadDir, DOWNLOAD_FILE_NAME);



        if (file.exists()) {
            file.delete();
        }

        // File.delete cannot remove a directory that still has entries, so the direct children are
        // deleted first. Subfolders are not walked into.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
            file.delete();
        }

        loadingText = (TextView) findViewById(IdResources.txt_loading);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The indicator wraps loadingText, so loadingText must be looked up before this line.
            loadingIndicator = LoadingIndicator.create(loadingText).init().build();
        }

        // onPreExecute runs on the calling thread before doInBackground, so downloadDialog is
        // already built when the worker thread calls startDownload.
        AsyncTask<Void, Void, Void> updateManager = new AsyncTask<Void, Void, Void>() {
            private DownloadDialog downloadDialog = null;

            @Override
            protected Void doInBackground(Void... params) {
                downloadDialog.startDownload();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Receives the same file name and directory that were just cleared, plus the url
                // passed to the constructor.
                downloadDialog = new DownloadDialog(0, DOWNLOAD_FILE_NAME, downloadDir, url);
                downloadDialog.setListener(new DownloadListener() {
                    @Override
                    public void onTotalLength(int length) {

                    }

                    @Override
                    public void onProgress(int total, int loaded) {
                        Message message = new Message();
                        message.what = 1;
                        message.arg1 = total;
                        message.arg2 = loaded;
                        handler.sendMessage(message);


                    }

                    @Override
                    public void onChunkRead(int length) {

                    }

                    @Override
                    public void onStart() {
                        Message message = new Message();
                        message.what = 2;

                        handler.sendMessage(message);

                    }

                    @Override
                    public void onError() {
                        Message message = new Message();
                        message.what = 3;

                        handler.sendMessage(message);
                    }
                });
            }
        };
        // A new download starts every time onCreate runs.
        updateManager.execute();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * These setters use views found in onCreate, so they only work after the dialog has been
     * created.
     */
    public void setMaxProgress(int max) {
        progressBar.setMax(max);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setLoadingText(String text) {
        loadingText.setText(text);
    }

}
