package com.dalteto.ocr.util;

import com.orhanobut.hawk.Hawk;

public class KeyValueStore {
    /**
     * load value by key
     */
    public static String getValue(String key) {
        return Hawk.get(key, null);
    }

    public static void clearValues() {
        Hawk.deleteAll();
    }

    /**
     * save value by key
     */
    public static void putValue(String key, String value) {
        Hawk.put(key, value);
    }
}
