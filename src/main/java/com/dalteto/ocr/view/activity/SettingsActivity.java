/*
 * Shows the settings screen with links to the privacy protocol and usage instructions, a feedback
 * email, logout behind a confirmation dialog, and a notification switch. Tapping the notification
 * row marks the change as user-made and flips the switch. The switch listener then checks the
 * system permission and either offers to open the system notification settings or fetches the
 * NotificationHelper instance. The logged-in flag arrives through the launching intent, can change
 * through a result for request code 2, and is handed back as result code 15 when the screen is
 * left with back.
 */
package com.dalteto.ocr.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalteto.ocr.R;
import com.dalteto.ocr.notification.NotificationHelper;
import com.dalteto.ocr.util.ActivityTracker;
import com.dalteto.ocr.util.AnalyticsTracker;
import com.dalteto.ocr.util.KeyValueStore;
import com.dalteto.ocr.util.NotificationPermission;
import com.dalteto.ocr.util.SnackbarUtil;
import com.dalteto.ocr.view.LayoutRipple;
import com.gyf.immersionbar.ImmersionBar;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    ImageButton backButton;
    LayoutRipple privacyProtocolView;
    LayoutRipple howToUseView;
    Button logoutButton;
    LayoutRipple feedbackView;
    /**
     * Starts from the "isLogin" extra, false when absent; result codes 15 and 16 for request 2 set
     * it to true and false.
     */
    boolean isLoggedIn;
    LinearLayout accountSettingsLayout;
    NotificationHelper notifyController;

    private SwitchCompat notifySwitch;
    private Context activityContext;
    private RelativeLayout notificationBarLayout;
    private boolean notifyChecked = false;
    private boolean pendingNotifyFlag = false;
    /**
     * Set only when the notification row is tapped and never cleared afterwards, so the switch
     * listener ignores checked changes until the first tap.
     */
    private boolean userToggledNotify = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        initViews();
        refreshState();

        AnalyticsTracker.logViewShow("SettingsActivity", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    void initViews() {
        activityContext = this;

        backButton = findViewById(R.id.back_toolbar_btn);
        privacyProtocolView = findViewById(R.id.privacy_protocol);
        howToUseView = findViewById(R.id.how_to_use);
        logoutButton = findViewById(R.id.login_out);
        feedbackView = findViewById(R.id.mailbox_feedback);
        notifySwitch = findViewById(R.id.show_notify_switch);
        notificationBarLayout = findViewById(R.id.notification_bar);
        accountSettingsLayout = findViewById(R.id.account_settings);

        backButton.setOnClickListener(this);
        privacyProtocolView.setOnClickListener(this);
        howToUseView.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        isLoggedIn = getIntent().getBooleanExtra("isLogin", false);

        notificationBarLayout.setOnClickListener(this);
        ImmersionBar.with(this).statusBarColor(R.color.colorAccent).fitsSystemWindows(true).init();

        // Every checked change is recorded in notifyChecked, but the permission check and
        // snackbars run only after a row tap and only when switching on; switching off does
        // nothing further.
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                notifyChecked = isChecked;
                if (userToggledNotify == true) {
                    if (isChecked) {
                        // The switch state is independent of the system-level notification
                        // setting, so that setting is checked each time the switch turns on.
                        boolean isEnabled = NotificationPermission.isNotificationEnabled(activityContext.getApplicationContext());
                        if (isEnabled == false) {
                            SnackbarUtil.showSnackbarAction(buttonView, activityContext.getString(R.string.notify_enable), activityContext.getString(R.string.notify_disabled_title), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Open the system notification settings page of this app
                                    try {
                                        Intent intent = new Intent();
                                        // Targets the system settings app's per-app notification
                                        // screen by explicit component name, passing package name
                                        // and uid as extras. Where that component does not exist,
                                        // startActivity throws and the catch shows a failure
                                        // snackbar instead.
                                        intent.setClassName("com.android.settings", "com.android.settings.Settings$AppNotificationSettingsActivity");
                                        intent.putExtra("app_package", activityContext.getPackageName());
                                        intent.putExtra("app_uid", activityContext.getApplicationInfo().uid);
                                        activityContext.startActivity(intent);
                                    } catch (Throwable t) {

                                        SnackbarUtil.showSnackbarRes(buttonView, R.string.open_setting_failed_diy);
                                    }

                                }
                            });

                        } else {
                            // Permission is granted, so the singleton helper is fetched with the
                            // application context, which outlives this activity.
                            notifyController = NotificationHelper.getInstance(getApplicationContext());
                            SnackbarUtil.showSnackbar(buttonView, activityContext.getString(R.string.notify_enable));
                        }
                    }
                }
            }
        });
    }

    void refreshState() {
    }


    /**
     * Only the positive button logs out; the negative button's empty listener just lets the dialog
     * dismiss.
     */
    private void showLogoutDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.img_zhuxiao);
        builder.setTitle(R.string.log_out);
        builder.setMessage(R.string.confirm_logout);

        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }


    void sendFeedbackEmail() {

        String toEmails = "support@mail.example";
        // ACTION_SENDTO with a mailto: URI limits the chooser to mail apps; the body is the
        // feedback_msg string formatted with a fixed argument.
        Uri uri = Uri.parse("mailto:" + toEmails);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "" + getString(R.string.feedback_msg, "1.0.76"));
        startActivity(Intent.createChooser(intent, "Please select your mail client"));
    }


    void logout() {
        // Closes the activities tracked by ActivityTracker and wipes the key-value store, then
        // opens MainActivity.
        ActivityTracker.finishAll();
        Intent intent = new Intent(this, MainActivity.class);

        KeyValueStore.clearValues();
        startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 is handled; other result codes for it leave the flag as it was, but
        // refreshState still runs.
        switch (requestCode) {

            case 2:
                if (resultCode == 15) {
                    isLoggedIn = true;
                }

                if (resultCode == 16) {
                    isLoggedIn = false;
                }
                refreshState();
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity; when not logged
        // in none is set, so the caller gets the default canceled result.
        if (isLoggedIn) {
            setResult(15, new Intent());
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_toolbar_btn:
                // The toolbar back button goes through onBackPressed so it returns the same login
                // result as the system back key.
                onBackPressed();
                break;
            case R.id.privacy_protocol:
                startActivity(new Intent(SettingsActivity.this, ProtocolActivity.class));
                break;
            case R.id.how_to_use:
                startActivity(new Intent(SettingsActivity.this, UseInstructionActivity.class));
                break;
            case R.id.login_out:
                showLogoutDialog();
                break;
            case R.id.mailbox_feedback:
                sendFeedbackEmail();
                break;
            case R.id.notification_bar:
                // The flag must be set before setChecked, because setChecked fires the listener
                // synchronously and the listener reads the flag.
                userToggledNotify = true;
                notifySwitch.setChecked(! notifySwitch.isChecked());
               break;

        }


    }
}
