/*
 * Display-size helpers: dpToPx converts density-independent pixels using the application's display
 * metrics, and getScreenWidth reads the default display's width in pixels through an activity.
 */
package com.dalteto.ocr.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.dalteto.ocr.MyApplication;

import java.util.concurrent.atomic.AtomicInteger;

public class ScreenUtil {
    private final static AtomicInteger counter = new AtomicInteger(1);

    /**
     * 根据DPI把传入的值转换为PX值
     *
     * @param dp 转换的值
     * @return 对应的PX值
     */
    public static int dpToPx(float dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                MyApplication.getInstance().getResources().getDisplayMetrics());
        // The cast truncates: 1.5 dp at density 2.75 gives 4.125, returned as 4.
        return (int) px;
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metric = new DisplayMetrics();
        ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;  // 宽度（PX）
    }
}
