/*
 * Reports whether the device currently has an active network that is connected, using the system
 * connectivity service.
 */
package com.dalteto.ocr.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    /**
     * Returns true only when the service exists, an active network is reported, and that network
     * is connected. Each missing piece yields false.
     */
    public static boolean isNetworkConnected(Activity activity) {  // 咱们先把检测网络的方法封装一下
        ConnectivityManager connectivityManager = ((ConnectivityManager) activity.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)); // 这里调用系统服务，专门用来实现网络状态检测的系统服务，记住就行
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                if (!info.isConnected()) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }
}
