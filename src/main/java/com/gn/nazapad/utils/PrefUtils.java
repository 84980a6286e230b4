/*
 * Stores and reads single values in the private SharedPreferences file "nazasp". Some methods take
 * a Context and the rest use IApplication.getAppContext(). Both forms open the same file, so a
 * value saved through one form can be read through the other. Writes use commit(), which finishes
 * writing before it returns and so blocks the calling thread. The two BLE helpers split one saved
 * string into a device name and a MAC.
 */
package com.gn.nazapad.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.gn.nazapad.IApplication;

/**
 * .@Description: 偏好设置存取
 */
public class PrefUtils {

    public static void saveBoolean(Context ctx, String key, boolean value) {
        ctx.getSharedPreferences("nazasp", Context.MODE_PRIVATE).edit()
                .putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context ctx, String key,
                                      boolean defaultValue) {

        SharedPreferences sp = ctx.getSharedPreferences("nazasp",
                Context.MODE_PRIVATE);
        boolean result = sp.getBoolean(key, defaultValue);
        return result;
    }

    public static void saveInt(String key, int value) {
        IApplication.getAppContext().getSharedPreferences("nazasp", Context.MODE_PRIVATE).edit()
                .putInt(key, value).commit();
    }

    public static int getInt(String key,
                                      int defaultValue) {
        SharedPreferences sp = IApplication.getAppContext().getSharedPreferences("nazasp",
                Context.MODE_PRIVATE);
        int result = sp.getInt(key, defaultValue);
        return result;
    }

    public static void saveString(String key, String value) {
        IApplication.getAppContext().getSharedPreferences("nazasp", Context.MODE_PRIVATE).edit()
                .putString(key, value).commit();
    }

    public static String getString(Context ctx, String key,
                                    String defaultValue) {

        SharedPreferences sp = ctx.getSharedPreferences("nazasp",
                Context.MODE_PRIVATE);
        String result = sp.getString(key, defaultValue);
        return result;
    }

    public static String getString(String key,String defvalue) {
        SharedPreferences sp = IApplication.getAppContext().getSharedPreferences("nazasp",
                Context.MODE_PRIVATE);
        String result = sp.getString(key, defvalue);
        return result;
    }

    public static void removeKey(Context ctx, String key) {

        SharedPreferences sp = ctx.getSharedPreferences("nazasp",
                Context.MODE_PRIVATE);
        sp.edit().remove(key).commit();
    }

    public static String getBleMacAddress(){

        // Stored as "name#mac": the part after the last '#' is the MAC (a name may hold '#') and
        // the part before it the device name. Returns null when nothing has been saved.
        String deviceNameAndMac=PrefUtils.getString("SP_BLE_DEVICENAMEANDMAC",null);
        if (deviceNameAndMac!=null) {
            // Without any '#', lastIndexOf gives -1 and the whole string is returned. For "a#b#c"
            // the result is "c".
            return deviceNameAndMac.substring(deviceNameAndMac.lastIndexOf('#') + 1);
        }

        return null;
    }
    //获取蓝牙名称
    public static String getBleDeviceName(){

        String deviceNameAndMac=PrefUtils.getString("SP_BLE_DEVICENAMEANDMAC",null);
        if (deviceNameAndMac!=null) {
            // Expects at least one '#': for "a#b#c" this gives "a#b", while a value without '#'
            // makes substring(0, -1) throw StringIndexOutOfBoundsException.
            return deviceNameAndMac.substring(0, deviceNameAndMac.lastIndexOf('#'));
        }
        return null;
    }
}
