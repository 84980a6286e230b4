/*
 * Builds the screenshot directory path and creates the directory on demand. The path lies under
 * external storage when it is mounted, or under the app's internal files directory otherwise. Also
 * copies a bundled PNG into the image directory that AppUtils provides.
 */
package com.gn.nazapad.utils;

import android.content.Context;
import android.os.Environment;

import com.gn.nazapad.IApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ScreenshotFiles {
    public static final String SCREENSHOT_DIR = "nazapad" + File.separator + "Screenshots" + File.separator;

    public static String getStorageRoot(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().toString();
        } else {
            return context.getFilesDir().toString();
        }
    }

    public static String getScreenshotDir(Context context) {
        StringBuffer sb = new StringBuffer(getStorageRoot(context));
        sb.append(File.separator);
        // SCREENSHOT_DIR ends with a separator, so the returned path does too, and
        // getScreenshotPath can append a file name directly.
        sb.append(SCREENSHOT_DIR);
        File dir = new File(sb.toString());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return sb.toString();
    }

    public static String getScreenshotPath(Context context, String filename) {
        StringBuffer sb = new StringBuffer(getScreenshotDir(context));
        sb.append(filename);
        return sb.toString();
    }

    /** Returns false when the copy failed. */
    public static boolean copyAssetPng(String filename) {
        try {
            File file = new File(AppUtils.getImageDir());
            if (!file.exists()) {
                file.mkdirs();
            }
            // filename is appended to AppUtils.getImageDir() with no separator added. An existing
            // file is overwritten, because FileOutputStream truncates it.
            File out = new File(AppUtils.getImageDir() + filename);
            if (!out.exists()) {
                out.createNewFile();
            }
            // The source is always the classpath resource assets/test.png, whatever filename is
            // given. If that resource is absent, the stream is null, the read throws, and the
            // method returns false.
            InputStream in = IApplication.getAppContext().getClassLoader().getResourceAsStream("assets/test.png");
            FileOutputStream fout = new FileOutputStream(out);
            byte[] bytes = new byte[1024];
            int c;
            while ((c = in.read(bytes)) != -1) {
                fout.write(bytes, 0, c);
            }
            in.close();
            fout.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
