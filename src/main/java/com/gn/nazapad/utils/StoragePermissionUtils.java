/*
 * Checks WRITE_EXTERNAL_STORAGE at runtime: before Android M, or when already granted, it returns
 * true. Otherwise it starts a permission request with requestCode and returns false, so the answer
 * arrives later in the Activity's permission result callback.
 */
package com.gn.nazapad.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class StoragePermissionUtils {

    // 储存卡的权限
    public static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static int requestCode = 1;

    //请求写入权限
    public static void requestStoragePermission(Activity activity) {
        try {
            // Exceptions from the request are printed and swallowed.
            ActivityCompat.requestPermissions(activity, storagePermissions, StoragePermissionUtils.requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean checkStoragePermission(Activity activity) {
        boolean isGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission(activity);
            isGranted = false;
        }
        return isGranted;
    }

}
