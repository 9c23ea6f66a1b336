/*
 * Stand-in for the CrabSDK crash reporter (it reports to its maker's servers): nothing is sent.
 */
package com.baidu.crabsdk;

import android.app.Application;

public class CrabSDK {

    public static void init(Application application, String appKey) {
    }

    public static void openNativeCrashHandler() {
    }

    public static void setChannel(String channel) {
    }
}
