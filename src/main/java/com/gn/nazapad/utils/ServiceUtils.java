/*
 * Reports whether a service of the given class appears among the running services that
 * ActivityManager returns, matching the exact class name.
 */
package com.gn.nazapad.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * @Description: 检测服务是否运行
 */
public class ServiceUtils {
    /**
     * 判断服务是否开启
     */
    public static boolean isServiceRunning(Context context,Class<?> cls) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Services past the first 50 returned are never checked.
        List<ActivityManager.RunningServiceInfo> infos = am.getRunningServices(50);
        for (ActivityManager.RunningServiceInfo info : infos) {
            if (info.service.getClassName().equals(cls.getName())) {
                return true;
            }
        }
        return false;
    }
}
