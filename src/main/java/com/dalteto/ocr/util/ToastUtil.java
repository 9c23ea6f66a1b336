/*
 * Shows a short toast for a string resource through the application context, needing no activity.
 */
package com.dalteto.ocr.util;

import android.widget.Toast;

import com.dalteto.ocr.MyApplication;

public class ToastUtil {

    public static void showToast(int strId) {
        Toast.makeText(MyApplication.getInstance(), strId, Toast.LENGTH_SHORT).show();
    }
}
