/*
 * Sends named events with up to two string parameters to Firebase Analytics. Constructing a
 * tracker initializes Firebase and stores the analytics instance in a static field. Every static
 * log method passes through logWithTwoParams into sendEvent, which drops events until a tracker
 * has been constructed. A parameter is left out when its key or value is null, and values longer
 * than 100 characters are cut.
 */
package com.dalteto.ocr.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * 使用Firebase Analytics记录事件的工具类。*/
public class AnalyticsTracker {

    /**
     * Static and shared; each construction overwrites it with the instance for the latest context.
     */
    private static FirebaseAnalytics sFirebaseAnalytics;

    public AnalyticsTracker(Context context) {
        initialize(context);
    }

    private void initialize(Context context) {
        // Firebase is initialized explicitly before getInstance asks for the analytics instance.
        com.google.firebase.FirebaseApp.initializeApp(context);
        sFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logSelectImageCount(String count) {
        logWithOneParam("SelectImageCount", "count", count);
    }

    public static void logViewShow(String viewName, String label) {
        logWithTwoParams("ViewShow", "viewName", viewName, "label", label);
    }
    public static void logViewClick(String viewName, String label) {
        logWithTwoParams("ViewClick", "viewName", viewName, "label", label);
    }

    public static void logError(String action, String msg) {
        logWithTwoParams("Err", "action", action, "msg", msg);
    }

    public static void logOcrFinishTime(String callback, String time) {
        logWithTwoParams("OcrFinishTime", "callback", callback, "time", time);
    }

    public static void logTranslateFinishTime(String callback, String time) {
        logWithTwoParams("TranslateFinishTime", "callback", callback, "time", time);
    }

    public static void logPlayVideo(String intent, String time) {
        logWithTwoParams("PlayVideo", "intent", intent, "time", time);
    }
    private static void logWithOneParam(String eventName, String paramKey, String paramValue) {
        // The second key and value are null, so sendEvent leaves that parameter out.
        logWithTwoParams(eventName, paramKey, paramValue, null, null);
    }

    private static void logWithTwoParams(String eventName, String param1Key, String param1Value, String param2Key, String param2Value) {
        // The third pair is always null on this path.
        sendEvent(eventName, param1Key, param1Value, param2Key, param2Value, null, null);
    }

    private static void sendEvent(String eventName, String param1Key, String param1Value, String param2Key, String param2Value, String param3Key, String param3Value) {

        // Events logged before any AnalyticsTracker was constructed are silently dropped.
        if (sFirebaseAnalytics != null) {
            Bundle params = new Bundle();

            if (param1Key != null && param1Value != null) {
                // Example: a 150-character value is sent as its first 99 characters, while a value
                // of exactly 100 characters is sent whole.
                if (param1Value.length() > 100) {
                    param1Value = param1Value.substring(0, 99);
                }

                params.putString(param1Key, param1Value);
            }

            if (param2Key != null && param2Value != null) {
                if (param2Value.length() > 100) {
                    param2Value = param2Value.substring(0, 99);
                }

                params.putString(param2Key, param2Value);
            }

            if (param3Key != null && param3Value != null) {
                if (param3Value.length() > 100) {
                    param3Value = param3Value.substring(0, 99);
                }

                params.putString(param3Key, param3Value);
            }

            // Still logged when every parameter was left out, with an empty Bundle.
            sFirebaseAnalytics.logEvent(eventName, params);
        }
    }


}
