/*
 * Checks whether the app may post notifications by asking AppOpsManager, through reflection, for
 * the notification operation's mode for this app's uid and package. The result starts as true and
 * changes only when the reflective check runs to completion.
 */
package com.dalteto.ocr.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationPermission {
    /**
     * 该方法需要兼容api
     */
    public static boolean isNotificationEnabled(Context context) {
        boolean notificationEnabled = true;
        // Below KITKAT no check is made and true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClazz;


            try {
                /**
                 * uid 操作的uid
                 * packageName 包名
                 */
                appOpsClazz = Class.forName(AppOpsManager.class.getName());
                // Both the method and the operation constant are found by name at runtime. If the
                // field is static, the object passed to get is ignored. Otherwise the
                // IllegalArgumentException that get throws is caught below as a RuntimeException.
                Method checkOpNoThrowMethod = appOpsClazz.getMethod("checkOpNoThrow", Integer.TYPE,
                        Integer.TYPE, String.class);
                Field opPostNotification = appOpsClazz.getDeclaredField("OP_POST_NOTIFICATION");
                /**
                 * OP_POST_NOTIFICATION 获取 的是开启通知的状态
                 */
                int value = (int) opPostNotification.get(Integer.class);
                /**
                 *  AllowedOperationStatuses
                 *  MODE_ALLOWED = 0;
                 *  MODE_ERRORED = 2;
                 *  MODE_IGNORED = 1;
                 */
                int opsIsAllow = (int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg);
                // Any mode other than MODE_ALLOWED, such as ignored or errored, counts as
                // disabled.
                if (opsIsAllow == AppOpsManager.MODE_ALLOWED)
                    notificationEnabled = true;
                else
                    notificationEnabled = false;

            } catch (ClassNotFoundException e) {
                // 反射失败时保持默认值
            } catch (NoSuchMethodException e) {
            } catch (NoSuchFieldException e) {
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            } catch (RuntimeException e) {
            }

        }
        return notificationEnabled;
    }
}
