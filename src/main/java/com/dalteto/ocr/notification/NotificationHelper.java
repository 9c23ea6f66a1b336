/*
 * Keeps one ongoing notification with id 100, whose custom layout has a master switch, a clipboard
 * button and a screen-capture button. getInstance creates one shared helper, and its constructor
 * runs init. init calls showNotification, which builds a NotificationCompat.Builder on Android O
 * and later, or a finished Notification before O. updateRemoteViews then fills the layout and
 * attaches it to whichever of the two exists. showSwitchOn and showSwitchOff later edit the same
 * RemoteViews and post it again under id 100, so they depend on the fields that init sets.
 */
package com.dalteto.ocr.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.dalteto.ocr.R;
import com.dalteto.ocr.broadcast.CustomNotificationReceiver;
import com.dalteto.ocr.view.activity.MainActivity;
import com.dalteto.ocr.view.activity.ScreenCaptureActivity;
import com.dalteto.ocr.view.activity.TranslateActivity;

/**
 * 显示通知栏的Notification类
 */
public class NotificationHelper {

    /** 单例模式的该类构造实例要用到的Context */
    private Context context;
    /**
     * Set once by getInstance under the class lock; the Context from that first call is used for
     * every later notification.
     */
    private static NotificationHelper instance = null;
    private NotificationManager notificationManager;
    /**
     * Only one of builder and notification gets a value: builder on O and later, notification
     * before O. Each repost branches on SDK_INT, or in init on notification being null, to use the
     * one that exists.
     */
    private NotificationCompat.Builder builder;
    /**
     * Replaced by each updateRemoteViews call and edited in place by showSwitchOn and
     * showSwitchOff before they post again.
     */
    private RemoteViews remoteViews;
    private Notification notification;

    // 构造方法 + init() 初始化方法 ------
    public NotificationHelper(Context context) {
        // Exceptions from init are printed and Errors are swallowed, so construction never throws
        // even when init stops part way.
        try {
            this.context = context;
            init();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) { }
    }

    /** 初始化通知管理器并显示常驻通知。 */
    private void init() {
        try {
            // Built before showNotification so that it is ready for either branch below.
            PendingIntent pi = getActivityPendingIntent(context, MainActivity.class);
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // flags and contentIntent are set after the first notify, so on the pre-O path they
            // only take effect from the next notify in showSwitchOn or showSwitchOff. From O on
            // only the builder exists, already ongoing; it is posted again with the intent.
            showNotification();
            if (notification == null) {
                builder.setContentIntent(pi);
                // Posting again under id 100 replaces the notification that showNotification just
                // posted instead of adding a second one.
                notificationManager.notify(100, builder.build());
                return;
            }
            // Assigning flags replaces the flags the builder set; FLAG_ONGOING_EVENT keeps the
            // user from swiping the notification away once it is posted again.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.contentIntent = pi;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /** 从activity类创建一个固定的延迟意图 */
    private PendingIntent getActivityPendingIntent(Context context, Class<? extends Activity> activityClass) {
        Intent intent = new Intent(context, activityClass);
        // NEW_TASK lets the activity start from a non-activity context, and CLEAR_TOP reuses an
        // existing instance in the task by finishing the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 1 with FLAG_UPDATE_CURRENT: each call returns the same PendingIntent, so
        // the content intent that init sets keeps working.
        return PendingIntent.getActivity(this.context, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** 从activity类和标签创建一个固定的延迟意图 */
    private PendingIntent getActivityPendingIntentForTag(Context context,
                                                         Class<? extends Activity> activityClass, String tag) {
        Intent intent = new Intent(context, activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every tag uses the app_name resource id as its request code. The TranslateActivity and
        // ScreenCaptureActivity intents still give separate PendingIntents because their target
        // components differ.
        return PendingIntent.getActivity(this.context, R.string.app_name, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** 从广播创建一个固定的延迟意图 */
    private PendingIntent getBroadcastPendingIntent(String packageName, int intentCode, String action) {
        // An explicit intent to CustomNotificationReceiver that carries the given action string.
        Intent intent = new Intent(action, null, context, CustomNotificationReceiver.class);
        // showSwitchOn and showSwitchOff both pass code 10. Their action strings differ, so they
        // get two distinct PendingIntents and neither overwrites the other.
        return PendingIntent.getBroadcast(context, intentCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** 获取NotificationHelper的唯一单例 */
    public static NotificationHelper getInstance(Context ctx) {
        // Double-checked creation: the unlocked test skips locking once the instance exists, and
        // the test inside the lock stops two first callers from each creating one. Later ctx
        // arguments are ignored.
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper(ctx);
                }
            }
        }
        return instance;
    }


// --------------------------------------------------------

    private void showNotification() {
        // On O and later a notification must name a channel; creating the "default" channel again
        // on a later call leaves the existing one in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    "default",
                    "default",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            notificationManager.createNotificationChannel(notificationChannel);

            builder = new NotificationCompat.Builder(context, "default")
                    .setContentText("")
                    .setWhen(0L)
                    .setSmallIcon(R.drawable.float_y_sel)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .setOngoing(true)
                    .setAutoCancel(false);

            // Must run after builder is assigned, because updateRemoteViews attaches the views
            // with builder.setContent.
            updateRemoteViews();

            notificationManager.notify(100, builder.build());
        }

        else {

            // Before O the notification is built first, and updateRemoteViews then sets
            // contentView directly on the built object.
            notification = new NotificationCompat.Builder(context)
                    .setContentTitle("")
                    .setContentText("")
                    .setWhen(0L)
                    .setSmallIcon(R.drawable.float_y_sel)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.float_y_sel)).setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setAutoCancel(false)
                    .build();
            updateRemoteViews();

            // 发出Notification.
            notificationManager.notify(100, notification);
        }
    }

// ------------------------------------------------------
    public void updateRemoteViews() {

        // Each call throws away the old views and builds a fresh set in the off state, so an on
        // state from showSwitchOn is lost until showSwitchOn runs again.
        if (remoteViews != null) {
            remoteViews.removeAllViews(R.layout.notification_trans);
            remoteViews = null;
        }

        remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.notification_trans);
        // The master switch starts as off, and a click on it sends total_switch_broadcast_on.
        String totalSwitchText = context.getString(R.string.notify_total_switch_off);

        String monitor_click_text = context.getString(R.string.notify_monitor_click_on);
        String monitor_clipboard_text =context.getString(R.string.notify_monitor_clipboard_on);
        // Failures while filling the views are swallowed, and the views are still attached below
        // with whatever was set.
        try {
            remoteViews.setViewVisibility(R.id.total_switch, View.VISIBLE);
            remoteViews.setOnClickPendingIntent(R.id.total_switch,
                    getBroadcastPendingIntent(context.getPackageName(), 10, "total_switch_broadcast_on"));
            remoteViews.setTextViewText(R.id.total_switch, totalSwitchText);
            remoteViews.setTextViewCompoundDrawables(R.id.total_switch, 0, R.drawable.notify_off, 0, 0);
            remoteViews.setTextColor(R.id.total_switch, context.getResources().getColor(R.color.text_color_notify));

            remoteViews.setViewVisibility(R.id.monitor_clipboard, View.VISIBLE);
            remoteViews.setOnClickPendingIntent(R.id.monitor_clipboard,
                    getActivityPendingIntentForTag(context, TranslateActivity.class, "notify_universal_copy_broadcast"));
            remoteViews.setTextViewCompoundDrawables(R.id.monitor_clipboard, 0, R.drawable.notify_clipboard_on, 0, 0);
            remoteViews.setTextColor(R.id.monitor_clipboard, context.getResources().getColor(R.color.colorPrimary));

            remoteViews.setViewVisibility(R.id.screen_cap, View.VISIBLE);
            remoteViews.setOnClickPendingIntent(R.id.screen_cap,
                    getActivityPendingIntentForTag(context, ScreenCaptureActivity.class, "notify_screen_capture_over_broadcast"));
            remoteViews.setTextViewCompoundDrawables(R.id.screen_cap, 0, R.drawable.notify_screen, 0, 0);

        } catch (Exception e) {
        } catch (Error e) {
        }
        // Attaches the views to whichever of builder and notification showNotification created for
        // this SDK level.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder.setContent(remoteViews);
        } else {
            notification.contentView = remoteViews;
        }

        // Added after the views are attached; it still takes effect because builder and
        // notification hold this same RemoteViews object, which is only sent on the next notify.
        remoteViews.setOnClickPendingIntent(R.id.Layout_notify_msearch,
                getActivityPendingIntent(context, MainActivity.class));
    }

    /** 显示“开” */
    public void showSwitchOn(Context context) {
        // Gives the master switch its on look and rewires its click to total_switch_broadcast_off,
        // so each click asks for the opposite state.
        String totalSwitchText = context.getString(R.string.notify_total_switch_on);

        remoteViews.setViewVisibility(R.id.total_switch, View.VISIBLE);
        remoteViews.setTextViewText(R.id.total_switch, totalSwitchText);
        remoteViews.setOnClickPendingIntent(R.id.total_switch,
                getBroadcastPendingIntent(context.getPackageName(), 10, "total_switch_broadcast_off"));
        remoteViews.setTextViewCompoundDrawables(R.id.total_switch, 0, R.drawable.notify_on, 0, 0);
        remoteViews.setTextColor(R.id.total_switch, context.getResources().getColor(R.color.colorPrimary));
        // Posting again under id 100 is what makes the edits visible, because changing the
        // RemoteViews alone shows nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.notify(100, builder.build());
        } else {
            notificationManager.notify(100, notification);
        }
    }

    /** 显示“关” */
    public void showSwitchOff(Context context) {
        // Restores the off look and click action that updateRemoteViews sets up.
        String totalSwitchText = context.getString(R.string.notify_total_switch_off);
        remoteViews.setViewVisibility(R.id.total_switch, View.VISIBLE);
        remoteViews.setTextViewText(R.id.total_switch, totalSwitchText);
        remoteViews.setOnClickPendingIntent(R.id.total_switch,
                getBroadcastPendingIntent(context.getPackageName(), 10, "total_switch_broadcast_on"));
        remoteViews.setTextViewCompoundDrawables(R.id.total_switch, 0, R.drawable.notify_off, 0, 0);
        remoteViews.setTextColor(R.id.total_switch, context.getResources().getColor(R.color.text_color_notify));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.notify(100, builder.build());
        } else {
            notificationManager.notify(100, notification);
        }

    }

}
