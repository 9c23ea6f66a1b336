/*
 * Handles two broadcast actions: the on action updates the notification to its on state and shows
 * the float window, and the off action updates it to the off state and dismisses the window. Other
 * actions reach neither branch.
 */
package com.dalteto.ocr.broadcast;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalteto.ocr.floatwindow.FloatWindowManager;
import com.dalteto.ocr.notification.NotificationHelper;

public class CustomNotificationReceiver extends BroadcastReceiver {

        Context context;
        NotificationManager notificationManager ;

        @Override
        public void onReceive(Context context, Intent intent) {
                // The fields keep the last received context and manager; each broadcast overwrites
                // them.
                this.context=context;
                 notificationManager  = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (intent.getAction().equals("total_switch_broadcast_on")) {
                NotificationHelper.getInstance(this.context.getApplicationContext()).showSwitchOn(this.context.getApplicationContext());
                            // Gets the receiver's own context, which has no window for a permission
                            // dialog, so the permission settings open directly.
                            FloatWindowManager.getInstance().show(this.context);
                            return;
            }
              if (intent.getAction().equals("total_switch_broadcast_off")) {
                NotificationHelper.getInstance(this.context.getApplicationContext()).showSwitchOff(this.context.getApplicationContext());
                         // When no window is showing, dismiss only logs, so a repeated off
                         // broadcast leaves things unchanged.
                         FloatWindowManager.getInstance().dismiss();
                 }
        }
}
