/*
 * Stand-in for the Bugly crash reporter (it reports to its maker's servers): nothing is sent.
 */
package com.tencent.bugly;

import android.content.Context;

public class Bugly {

    public static void init(Context context, String appId, boolean debug) {
    }
}
