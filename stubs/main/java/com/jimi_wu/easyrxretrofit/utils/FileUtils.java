/*
 * Name: text after the last slash, before any ? or #.
 */
package com.jimi_wu.easyrxretrofit.utils;

import android.os.Environment;

/**
 * Stand-in for the easyrxretrofit library, which no registry serves: where a download goes when
 * the caller names no folder or file.
 */
public class FileUtils {

    /** The file name a URL ends with, without its query. */
    public static String getDefaultDownLoadFileName(String url) {
        String path = url.split("[?#]")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The shared downloads folder. */
    public static String getDefaultDownLoadPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    }
}
