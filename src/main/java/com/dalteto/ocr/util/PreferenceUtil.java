package com.dalteto.ocr.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalteto.ocr.MyApplication;

/**
 * The app's default SharedPreferences.
 */
public class PreferenceUtil {

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
    }

    public static void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static void put(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static boolean contains(String key) {
        return preferences().contains(key);
    }
}
