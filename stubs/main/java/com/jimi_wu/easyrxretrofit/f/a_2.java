package com.jimi_wu.easyrxretrofit.f;

import android.os.Environment;

/**
 * Stand-in for the easyrxretrofit library, which no registry serves: where a download goes when
 * the caller names no folder or file.
 */
public class a_2 {

    /** The file name a URL ends with, without its query. */
    public static String a(String url) {
        String path = url.split("[?#]")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The shared downloads folder. */
    public static String b() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    }
}
