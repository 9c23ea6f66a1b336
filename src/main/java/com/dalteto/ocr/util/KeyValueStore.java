package com.dalteto.ocr.util;

public class KeyValueStore {
    /**
     * load value by key
     */
    public static String getValue(String key) {
        return com.a.a.g.b(key, null);
    }

    public static void clearValues() {
        com.a.a.g.a();
    }

    /**
     * save value by key
     */
    public static void putValue(String key, String value) {
        com.a.a.g.a(key, value);
    }
}
