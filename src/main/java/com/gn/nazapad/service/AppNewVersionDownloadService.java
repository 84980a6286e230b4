/*
 * onStartCommand checks the url on the main thread and hands each valid one to a single-thread
 * executor. There, download opens an OkHttp call, streams the body to the file in 8 KB chunks and
 * logs the outcome. The running Call is kept in a volatile field, so onDestroy, on the main
 * thread, can cancel it from outside the worker.
 */
package com.gn.nazapad.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.gn.nazapad.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a new version's apk from the url in the extra Constants.APK_URL into the app's own
 * files (getExternalFilesDir(null), or getFilesDir() when there is none), named after the url's
 * last path segment. Downloads run one at a time on a worker thread; the service stops itself
 * after the last one, whether it succeeded or failed. Stopping it cancels the running download.
 */
public class AppNewVersionDownloadService extends Service {
    private static final String TAG = AppNewVersionDownloadService.class.getSimpleName();

    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile Call currentCall;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String apkUrl = intent == null ? null : intent.getStringExtra(Constants.APK_URL);
        // HttpUrl.parse returns null for anything that is not a well-formed http or https url, so
        // a bad extra is rejected here.
        final HttpUrl url = apkUrl == null ? null : HttpUrl.parse(apkUrl);
        if (url == null) {
            Log.e(TAG, "no valid apk url: " + apkUrl);
            // stopSelf with this start id does not stop the service if a later start has already
            // arrived.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                download(url);
                // Each task stops with its own start id. The service therefore ends only after the
                // task of the most recent start has finished.
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow drops downloads still queued and interrupts the worker. A blocking network
        // read is ended by cancelling the call below.
        worker.shutdownNow();
        Call call = currentCall;
        if (call != null) {
            call.cancel();
        }
    }

    private void download(HttpUrl url) {
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getFilesDir();
        }
        List<String> segments = url.pathSegments();
        // For example, .../files/new.apk gives new.apk. A url ending in a slash has an empty last
        // segment and falls back to Constants.UPDATE_APK_NAME.
        String name = segments.get(segments.size() - 1);
        File file = new File(dir, name.isEmpty() ? Constants.UPDATE_APK_NAME : name);
        Call call = client.newCall(new Request.Builder().url(url).build());
        currentCall = call;
        // try-with-resources closes the response on every path, including the early return for an
        // HTTP error.
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                Log.e(TAG, "download of " + url + " failed: HTTP " + response.code());
                return;
            }
            // Runs only after a successful answer, so a failed request creates no directory. If
            // the directory still cannot be made, FileOutputStream throws and the catch handles
            // it.
            dir.mkdirs();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            Log.i(TAG, "downloaded " + url + " to " + file);
        } catch (IOException e) {
            Log.e(TAG, "download of " + url + " failed", e);
            // A cancelled or broken transfer deletes the partial file, so no truncated apk is left
            // behind.
            file.delete();
        } finally {
            // Cleared on every path so that onDestroy never cancels a call that has already ended.
            currentCall = null;
        }
    }
}
