/*
 * Fetches one URL with a shared OkHttp client and streams the body into a file. It reports start,
 * total length, each chunk and progress to a DownloadListener, or, after deleting the partial
 * file, an error. The call blocks, so startDownload must run off the main thread. The listener
 * must be set before startDownload, which calls it at once.
 */
package com.garsazo.lib.upgrade.util;

import com.gn.nazapad.utils.ServerHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file into a directory on the calling thread, telling its listener how far it got.
 */
public class DownloadDialog {

    /**
     * One client for every download, so connections and threads are pooled across instances.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String fileName;

    private final String dir;

    private final String url;

    private DownloadListener listener;

    /** id: the caller's number for the download, which nothing reads. */
    public DownloadDialog(int id, String fileName, String dir, String url) {
        this.fileName = fileName;
        this.dir = dir;
        this.url = url;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void startDownload() {
        listener.onStart();
        File file = new File(dir, fileName);
        // A URL OkHttp cannot parse throws IllegalArgumentException, which the catch below treats
        // like an I/O failure.
        Request request = new Request.Builder().url(ServerHost.of(url)).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            // contentLength is -1 when the server sends no length, and that value still reaches
            // onTotalLength.
            long length = response.body().contentLength();
            listener.onTotalLength((int) length);
            int loaded = 0;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    loaded += n;
                    listener.onChunkRead(n);
                    // Progress is reported per chunk only when the length is known; e.g. 10000
                    // bytes read in full 4096-byte buffers gives (10000, 4096), (10000, 8192),
                    // (10000, 10000).
                    if (length > 0) {
                        listener.onProgress((int) length, loaded);
                    }
                }
            }
            // An empty body counts as a failure, so the file just created is deleted in the catch.
            if (loaded == 0) {
                throw new IOException("empty file at " + url);
            }
            if (length <= 0) {// length unknown: all of it is there now
                listener.onProgress(loaded, loaded);
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            // Removes the partial or empty file, so that after onError no truncated download
            // remains at dir/fileName.
            file.delete();
            listener.onError();
        }
    }
}
