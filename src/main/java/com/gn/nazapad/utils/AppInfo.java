/*
 * Static helpers that read the running app's own package metadata through the PackageManager of
 * ResourceUtils.getAppContext(), compare version strings, and find a top activity among the
 * running tasks. No state is shared between calls. The package lookups catch NameNotFoundException
 * and return a fallback instead: null for the name and version name, 0 for the version code.
 */
package com.gn.nazapad.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import java.util.List;

public class AppInfo {

    private static final String TAG = AppInfo.class.getSimpleName();
    /**
     * return Application's name
     */
    public static String getAppName() {
        // The label is resolved through its resource id rather than read as a string; appName
        // stays null if the package lookup fails.
        String appName = null;
        try {
            PackageManager pm = ResourceUtils.getAppContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(
                    ResourceUtils.getAppContext().getPackageName(), 0);
            int lableRID = packageInfo.applicationInfo.labelRes;
            appName = ResourceUtils.getAppContext().getResources().getString(lableRID);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }
    
    /**
     * return the package name of this application
     */
    public static String getPackageName() {
        return ResourceUtils.getAppContext().getPackageName();
    }
    
    /**
     * return the version name of this application
     */
    public static String getVersionName() {
        String result = null;
        try {
            // Flags 0 asks for no extra PackageInfo sections, since only versionName is read; on
            // failure the result stays null.
            result = ResourceUtils.getAppContext().getPackageManager().getPackageInfo(
                    ResourceUtils.getAppContext().getPackageName(), 0).versionName;
        } catch (NameNotFoundException e) {
        }
        
        return result;
    }
    
    /**
     * 版本比对
     *
     * @param oldVersion
     * @param newVersion
     * @return 新版本新
     */
    public static boolean isVersionOlder(String oldVersion, String newVersion) {
        // True only when newVersion is non-blank and StringUtils.compareVersions(oldVersion,
        // newVersion) is negative; a blank newVersion or any exception from the comparison gives
        // false.
        boolean res = false;
        try {
            if (!StringUtils.isBlankValue(newVersion)) {
                res = StringUtils.compareVersions(oldVersion, newVersion) < 0;
            }
        } catch (Exception e) {
            res = false;
        }
        return res;
    }
    
    /**
     * return the version code of this application
     */
    public static int getVersionCode() {
        // Returns 0 when the package lookup fails.
        int result = 0;
        try {
            result = ResourceUtils.getAppContext().getPackageManager().getPackageInfo(
                    ResourceUtils.getAppContext().getPackageName(), 0).versionCode;
        } catch (NameNotFoundException e) {

        }
        
        return result;
    }
    
    /*
     * 获取属于com.dm.ssmim、com.webRTC或com.ipcam的栈顶activity类名
     * */
    public static String getTopActivityClassName(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every task the system will report; tasks are checked in the
        // returned order, the first whose top activity class name contains one of the three
        // package prefixes wins, and null means none matched.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(Integer.MAX_VALUE);
        for (int i = 0; i < taskList.size(); i++) {
            String current = taskList.get(i).topActivity.getClassName();
            if (current.contains("com.dm.ssmim")
                    || current.contains("com.webRTC")
                    || current.contains("com.ipcam")) {
                current = taskList.get(i).topActivity.getClassName();
                return current;
            }
        }
        return null;
    }
}
