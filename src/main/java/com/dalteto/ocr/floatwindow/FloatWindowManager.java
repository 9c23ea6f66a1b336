/*
 * Shows a single overlay view near the bottom right of the screen, and checks or requests the
 * overlay permission it needs. show checks the permission first: before Android 6.0 through a
 * helper for the detected ROM, otherwise, and on Meizu always, through Settings.canDrawOverlays or
 * Meizu's helper. When granted, the view is added with the cached WindowManager; when not, a
 * confirmation dialog leads to the matching settings page, and show has to be called again after
 * the user returns. isDismissed pairs each add with one dismiss, and the shared instance keeps the
 * view, its layout params and the last dialog between calls.
 */
package com.dalteto.ocr.floatwindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.dalteto.ocr.R;
import com.dalteto.ocr.floatwindow.rom.HuaweiPermissionHelper;
import com.dalteto.ocr.floatwindow.rom.MeizuPermissionHelper;
import com.dalteto.ocr.floatwindow.rom.MiuiPermissionHelper;
import com.dalteto.ocr.floatwindow.rom.OppoPermissionHelper;
import com.dalteto.ocr.floatwindow.rom.Qihoo360PermissionHelper;
import com.dalteto.ocr.floatwindow.rom.RomDetector;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 悬浮窗管理
 */
public class FloatWindowManager {

    /**
     * Starts true; addFloatView sets it false and dismiss sets it back, so a second add, or a
     * dismiss without an add, only logs.
     */
    private boolean isDismissed = true;

    /**
     * Fetched from the application context on the first add and reused for later adds and
     * removals.
     */
    private WindowManager windowManager = null;

    private WindowManager.LayoutParams layoutParams = null;

    /**
     * The view currently added, replaced by a new instance on each add.
     */
    private FloatWindowView floatView = null;

    private static volatile FloatWindowManager instance;

    /**
     * Last permission dialog shown, kept so a new request can close it before opening another.
     */
    private Dialog dialog;

    /**
     * Rounds to the nearest pixel: at density 3, 100 dp gives 300.5, truncated to 300.
     */
    private int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Double-checked locking on the volatile field creates the instance once even when several
     * threads call at the same time.
     */
    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }
        return instance;
    }

    private void requestPermission(Context context, PermissionCallback callback) {

        String message = "Your mobile phone does not grant us float window permission. Please open it first and try again.";

        showPermissionDialog(context, message, callback);
    }

    /**
     * Receives true when the user picks the open button and false for the close button.
     */
    private interface PermissionCallback {
        void onResult(boolean result);
    }

    private void showPermissionDialog(Context context, String message, PermissionCallback callback) {
        // A context without an activity window, such as a broadcast receiver's, cannot show a
        // dialog, so the settings open at once, as the positive button would open them.
        if (!(context instanceof Activity)) {
            callback.onResult(true);
            return;
        }
        // Only one dialog stays open: a still-showing earlier one is closed first.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The dialog is cancelable, and cancelling it calls neither callback, so no settings page
        // opens and nothing is logged.
        dialog = new AlertDialog.Builder(context)
                .setCancelable(true)
                .setTitle("")
                .setMessage(message)
                .setPositiveButton(R.string.open_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(true);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(false);
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Reads the action name from the Settings constant by reflection, so a platform without that
     * field throws NoSuchFieldException to the caller; NEW_TASK lets the settings start from a
     * non-activity context, and the package URI opens this app's own entry.
     */
    public static void openOverlayPermissionSettings(Context context) throws NoSuchFieldException, IllegalAccessException {
        Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
        String action = field.get(null).toString();
        Intent intent = new Intent(action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * Each check method only forwards to the helper for its ROM.
     */
    private boolean checkHuaweiPermission(Context context)
    {
        return HuaweiPermissionHelper.hasPermission(context);
    }
    private boolean checkMiuiPermission(Context context)
    {
        return MiuiPermissionHelper.hasPermission(context);
    }
    private boolean checkMeizuPermission(Context context)
    {
        return MeizuPermissionHelper.hasPermission(context);
    }

    private boolean check360Permission(Context context)
    {
        return Qihoo360PermissionHelper.hasPermission(context);
    }
    private boolean checkOppoPermission(Context context)
    {
        return OppoPermissionHelper.hasPermission(context);
    }

    /**
     * Meizu always uses its own helper. On other ROMs the result starts true, so before Android
     * 6.0, or when the reflective call to canDrawOverlays fails, the permission counts as granted.
     */
    private boolean checkOverlayPermission(Context context) {
        if(RomDetector.isMeizu())
            return checkMeizuPermission(context);
        else {
            Boolean result = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    Method canDrawOverlays = Settings.class.getDeclaredMethod("canDrawOverlays", Context.class);
                    result = (Boolean) canDrawOverlays.invoke(null, context);
                } catch (Exception e) {
                    Log.e("FloatWindowManager", Log.getStackTraceString(e));
                }
            }
            return result;
        }
    }

    /**
     * Before Android 6.0 the ROMs are tried in the same order as in checkPermission, so a request
     * goes to the ROM whose check failed; an unlisted ROM asks for nothing, which matches its
     * check reporting granted. From 6.0 on, requestOverlayPermission handles the request.
     */
    private void requestPermissionByRom(Context context){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {// 6.0才用动态权限
            if (RomDetector.isMiui()) {
                requestMiuiPermission(context);
                return;
            } else if (RomDetector.isMeizu()) {
                requestMeizuPermission(context);
                return;
            } else if (RomDetector.isHuawei()) {
                requestHuaweiPermission(context);
                return;
            } else if (RomDetector.is360()) {
                request360Permission(context);
                return;
            }else if (RomDetector.isOppo()) {
                requestOppoPermission(context);
                return;
            }

        }
        else
            requestOverlayPermission(context);
    }

    /**
     * Each ROM request wraps the shared dialog: accepting opens that ROM's settings page through
     * its helper, closing only logs.
     */
    private void request360Permission(Context context){
        requestPermission(context, new PermissionCallback() {
            @Override
            public void onResult(boolean result) {
                if (result)
                    Qihoo360PermissionHelper.openPermissionSettings(context);
                else {
                    Log.e("FloatWindowManager", "ROM:360, user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }
    private void requestHuaweiPermission(Context context){
        requestPermission(context, new PermissionCallback() {
            @Override
            public void onResult(boolean result) {
                if (result)
                    HuaweiPermissionHelper.openPermissionSettings(context);
                else {
                    Log.e("FloatWindowManager", "ROM:huawei, user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }
    private void requestMeizuPermission(Context context){
        requestPermission(context, new PermissionCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    MeizuPermissionHelper.openPermissionSettings(context);
                }else {
                    Log.e("FloatWindowManager", "ROM:meizu, user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }
    private void requestMiuiPermission(Context context){
        requestPermission(context, new PermissionCallback() {
            @Override
            public void onResult(boolean result) {
                if (result)
                    MiuiPermissionHelper.openPermissionSettings(context);
                else {
                    Log.e("FloatWindowManager", "ROM:miui, user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }
    private void requestOppoPermission(Context context){
        requestPermission(context, new PermissionCallback() {
            @Override
            public void onResult(boolean result) {
                if (result)
                    OppoPermissionHelper.openPermissionSettings(context);
                else {
                    Log.e("FloatWindowManager", "ROM:miui, user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }

    /**
     * 6.0 及以上由用户确认后跳转到系统悬浮窗权限设置页面
     */
    private void requestOverlayPermission(Context context) {
        // Meizu is sent to its own settings page on every Android version, matching
        // checkOverlayPermission.
        if(RomDetector.isMeizu()){
            requestMeizuPermission(context);
            return;
        }
        // Only reached from 6.0 on through requestPermissionByRom, so for that caller this check
        // always passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission(context, new PermissionCallback() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        try {
                            openOverlayPermissionSettings(context);
                        } catch (Exception e) {
                            Log.e("FloatWindowManager", Log.getStackTraceString(e));
                        }
                    } else {
                        Log.d("FloatWindowManager", "user manually refuse OVERLAY_PERMISSION");
                    }
                }
            });
        }
    }

    private void addFloatView(Context context) {
        // The flag flips before anything else, so a repeated show while the view is up only logs.
        if (!isDismissed) {
            Log.e("FloatWindowManager", "view is already added here");
            return;
        } else {
            isDismissed = false;
        }
        if (windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }


        // The display size anchors the start position below; the offsets count from the top-left
        // corner because of the gravity set further on.
        Point screen = new Point();
        windowManager.getDefaultDisplay().getSize(screen);
        int screenHeight = screen.y;
        int screenWidth = screen.x;

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.packageName = context.getPackageName();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // NOT_FOCUSABLE keeps key input with the app underneath and NOT_TOUCH_MODAL passes touches
        // outside the view to windows behind it; the two layout flags let the window be placed
        // over the whole screen, including decor areas.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // From Android 8.0 apps must use TYPE_APPLICATION_OVERLAY for overlays; earlier versions
        // use TYPE_SYSTEM_ERROR.
        layoutParams.type = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // On a 1080 by 1920 screen at density 3, x is 1080 - 300 = 780 and y is 1920 - 513 = 1407.
        layoutParams.x = screenWidth - dpToPx(context, 100f);
        layoutParams.y = screenHeight - dpToPx(context, 171f);

        floatView = new FloatWindowView(context);
        floatView.setParams(layoutParams);
        floatView.setIsShowing(true);
        windowManager.addView(floatView, layoutParams);
    }

    /**
     * When permission is missing, only the request path runs; this class does not add the view
     * later, so show must be called again once permission is granted.
     */
    public void show(Context context) {
        if (checkPermission(context)) {
            addFloatView(context);
        } else {
            requestPermissionByRom(context);
        }
    }

    public void dismiss() {
        if (isDismissed) {
            Log.e("FloatWindowManager", "window can not be dismiss cause it has not been added");
            return;
        } else {
            isDismissed = true;
        }

        floatView.setIsShowing(false);
        if (windowManager != null && floatView != null) {
            // removeViewImmediate takes the view off at once rather than on a later pass.
            windowManager.removeViewImmediate(floatView);
        }
    }

    /**
     * Before 6.0 the first matching ROM helper decides; unlisted ROMs and all later versions fall
     * through to checkOverlayPermission.
     */
    public boolean checkPermission(Context context) {
        //6.0 版本之后由于 google 增加了对悬浮窗权限的管理，所以方式就统一了
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (RomDetector.isMiui()) {
                return checkMiuiPermission(context);
            } else if (RomDetector.isMeizu()) {
                return checkMeizuPermission(context);
            } else if (RomDetector.isHuawei()) {
                return checkHuaweiPermission(context);
            } else if (RomDetector.is360()) {
                return check360Permission(context);
            }else if (RomDetector.isOppo()) {
                return checkOppoPermission(context);
            }
        }

        return checkOverlayPermission(context);
    }

}
