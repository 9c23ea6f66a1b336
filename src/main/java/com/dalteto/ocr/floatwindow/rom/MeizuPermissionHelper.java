package com.dalteto.ocr.floatwindow.rom;

import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on Meizu's system: checked through the app-op, granted in its security app.
 */
public class MeizuPermissionHelper {

    public static boolean hasPermission(Context context) {
        return RomDetector.checkOverlayOp(context);
    }

    public static void openPermissionSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.meizu.safe.security.SHOW_APPSEC");
        intent.putExtra("packageName", context.getPackageName());
        RomDetector.openSettings(context, intent);
    }
}
