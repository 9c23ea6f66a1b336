/*
 * Stand-in for an unknown library call made at start-up; what it did is not known, so it does
 * nothing.
 */
package com.shang.commonjar.contentProvider;

import android.content.Context;

public class ContentProviderUtil {

    public static void a(Context context) {
    }
}
