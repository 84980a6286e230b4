/*
 * Reports whether the device has an active, connected network, using the system
 * ConnectivityManager through the application context.
 */
package com.gn.nazapad.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gn.nazapad.IApplication;

/**
 * 网络相关的工具类
 */

public class NetworkUtils {

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable(){
        ConnectivityManager manager = (ConnectivityManager) IApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = manager.getActiveNetworkInfo();

        // A null result means no network is active, which counts as unavailable.
        return info != null && info.isConnected();
    }
}
