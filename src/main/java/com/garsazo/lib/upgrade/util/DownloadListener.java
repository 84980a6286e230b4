/*
 * Callbacks a download reports to: start, total length, chunk sizes, running progress and error.
 */
package com.garsazo.lib.upgrade.util;

public interface DownloadListener {

    //get download content total length
    void onTotalLength(int length);

    //download progress callback
    void onProgress(int total, int loaded);

    void onError();

    void onChunkRead(int length);

    void onStart();
}
