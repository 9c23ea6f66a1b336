package com.dalteto.ocr.floatwindow.rom;

import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on Xiaomi's MIUI: checked through the app-op, granted in its permission editor.
 */
public class MiuiPermissionHelper {

    public static boolean hasPermission(Context context) {
        return RomDetector.checkOverlayOp(context);
    }

    public static void openPermissionSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        RomDetector.openSettings(context, intent);
    }
}
