package com.dalteto.ocr.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalteto.ocr.util.ActivityTracker;

/**
 * Base of the app's screens: each registers with ActivityTracker while it exists.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTracker.addActivity(this);
    }

    /** Screens show no loading indicator unless they override this. */
    public void showLoading() {
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.removeActivity(this);
        super.onDestroy();
    }
}
