/*
 * Serves as the launch screen. Two notification actions are turned into internal broadcasts, and
 * the activity closes at once without a layout. Any other launch shows the splash layout with a
 * transparent status bar and opens MainActivity after a 2.8-second timer.
 */
package com.dalteto.ocr.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dalteto.ocr.R;
import com.dalteto.ocr.util.AnalyticsTracker;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseActivity {

    // Disposed when the screen goes, so a splash left early opens no main screen.
    private Disposable timer;

    @Override
    protected void onDestroy() { super.onDestroy(); if (timer != null) timer.dispose(); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Intent appIntent = getIntent();
            // A launch intent with no action makes equals throw; the empty catch then lets startup
            // continue to the normal splash.
            String appAction = appIntent.getAction();

            if (appAction.equals("notify_screen_capture_over_broadcast")) {
                // Relays the notification tap as a different broadcast action, then finishes
                // before any content view is set.
                Intent screenCaptureIntent = new Intent("screen_capture_over_broadcast");
                sendBroadcast(screenCaptureIntent);
                finish();
                return;
            }

            if (appAction.equals("notify_universal_copy_broadcast")) {
                Intent universalCopyIntent = new Intent("universal_copy_broadcast");
                sendBroadcast(universalCopyIntent);
                finish();
                return;
            }
        } catch (Throwable t){}

        setTransparentStatusBar();
        setContentView(R.layout.activity_splash);
        AnalyticsTracker.logViewShow("SplashActivity", "");

        // Observable.timer emits a single 0L after 2800 ms; observeOn delivers it on the main
        // thread, so the next activity is started from the UI thread.
        timer = Observable.timer(2800L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        navigateToMain((Long) o);
                    }
                });
    }

    private void setTransparentStatusBar(){
        // A transparent status bar requires at least API level 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Clearing the translucent flag and using LAYOUT_FULLSCREEN with LAYOUT_STABLE lets
            // the layout draw behind the status bar, which setStatusBarColor then makes fully
            // transparent.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * The tick value is ignored; finish removes the splash from the back stack, so back from
     * MainActivity does not return here.
     */
    private void navigateToMain(Long tick) throws Exception {
        Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }
}
