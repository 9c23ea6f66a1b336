package com.dalteto.ocr.floatwindow.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on Huawei's system: checked through the app-op, granted in its phone manager.
 */
public class HuaweiPermissionHelper {

    public static boolean hasPermission(Context context) {
        return RomDetector.checkOverlayOp(context);
    }

    public static void openPermissionSettings(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
        RomDetector.openSettings(context, intent);
    }
}
