package com.dalteto.ocr.floatwindow.rom;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Tells which maker's system the phone runs, and holds what the ROM permission helpers share: the
 * overlay app-op check and opening a settings screen.
 */
public class RomDetector {

    /** App-op number of "draw over other apps". */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    private static boolean manufacturerIs(String... names) {
        String maker = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase();
        for (String name : names) {
            if (maker.contains(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMiui() {
        return manufacturerIs("xiaomi");
    }

    public static boolean isMeizu() {
        return manufacturerIs("meizu");
    }

    public static boolean isHuawei() {
        return manufacturerIs("huawei", "honor");
    }

    public static boolean is360() {
        return manufacturerIs("qiku", "360");
    }

    public static boolean isOppo() {
        return manufacturerIs("oppo");
    }

    /** True when the overlay app-op is allowed for this app; also when it cannot be read. */
    static boolean checkOverlayOp(Context context) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            int mode = (Integer) checkOp.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(),
                    context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            Log.e("RomDetector", Log.getStackTraceString(e));
            return true;
        }
    }

    /** Opens the given screen, or this app's details screen when nothing answers it. */
    static void openSettings(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(details);
        }
    }
}
