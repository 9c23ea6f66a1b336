/*
 * Lets the user mark a region of the screen, as a rectangle or a free shape, and hands that region
 * to ScreenCapturer together with the screen-capture permission result. onCreate asks for capture
 * permission on a posted task, shows the transparent marking overlay and wires its listener;
 * onActivityResult stores the granted code and data in fields, and each finished mark starts a
 * capture with whatever those fields hold at that moment. A refused permission, a cancelled mark
 * or an Android version below Lollipop closes the screen, and onDestroy releases the capturer.
 */
package com.dalteto.ocr.view.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalteto.ocr.R;
import com.dalteto.ocr.util.AnalyticsTracker;
import com.dalteto.ocr.util.ScreenCapturer;
import com.dalteto.ocr.util.ToastUtil;
import com.dalteto.ocr.view.MarkSizeView;

public class ScreenCaptureActivity extends BaseActivity {
    private MarkSizeView markSizeView;
    private Rect selectedRect;
    private TextView tipsText;
    private MarkSizeView.MarkData selectedMark;
    private Button typeButton;
    private String tag = "ScreenCaptureActivity";
    /**
     * Stay 0 and null until onActivityResult records a granted permission.
     */
    private int resultCode = 0;
    private Intent resultData = null;
    /**
     * Request code of the permission request, checked again in onActivityResult.
     */
    private int requestCode = 1;
    private boolean isRectMode = true;
    private ScreenCapturer captureHelper;
    private MediaProjectionManager projectionManager;

    private void startCapture(Intent intent, int resultCode) {
        // Rectangle marks supply selectedRect and free marks supply selectedMark. The other
        // field keeps whatever value it had before.
        captureHelper = new ScreenCapturer(this, intent, resultCode, selectedRect, selectedMark);
        // Any failure inside startCapture, errors included, is only printed, so the activity stays
        // open.
        try {
            captureHelper.startCapture();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void setTransparentBackground() {
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.trans));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void requestScreenCapturePermission() {
        // Posting defers the request until onCreate has returned, by which time projectionManager,
        // assigned later in onCreate, is set.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    startActivityForResult(projectionManager.createScreenCaptureIntent(), requestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            // Anything other than RESULT_OK counts as a refusal: the user is told and the screen
            // closes.
            if (resultCode != Activity.RESULT_OK) {
                Toast.makeText(this, R.string.screen_capture_no_permission, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            if (data == null || resultCode == Activity.RESULT_CANCELED) {
                return;
            }
            this.resultCode = resultCode;
            resultData = data;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        // Passes null so no saved instance state is restored into the views.
        super.onCreate(null);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ToastUtil.showToast(R.string.can_not_capture_under_5_0);
            finish();
            return;
        }
        requestScreenCapturePermission();
        setTransparentBackground();
        projectionManager = (MediaProjectionManager) getApplication().getSystemService(MEDIA_PROJECTION_SERVICE);

        setContentView(R.layout.activity_screen_capture);
        markSizeView = findViewById(R.id.mark_size);
        tipsText = findViewById(R.id.capture_tips);
        typeButton = findViewById(R.id.mark_type);
        typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between rectangle and free marking, and the button label follows the
                // mode.
                isRectMode = !isRectMode;
                markSizeView.setIsMarkRect(isRectMode);
                typeButton.setText(isRectMode ? R.string.capture_type_rect : R.string.capture_type_free);
            }
        });
        markSizeView.setMarkListener(new MarkSizeView.MarkListener() {
            @Override
            public void onCancel() {
                tipsText.setVisibility(View.VISIBLE);
                typeButton.setVisibility(View.VISIBLE);
                finish();
            }

            @Override
            public void onRectMarked(Rect rect) {
                // Copied so the stored rectangle is independent of the instance the view passed
                // in.
                selectedRect = new Rect(rect);
                // Clears the mark, makes the unmarked area transparent and disables the view
                // before capturing, so no further marks arrive while the capture runs.
                markSizeView.clearMark();
                markSizeView.setUnmarkedColor(getResources().getColor(R.color.trans));

                markSizeView.setEnabled(false);
                startCapture(resultData, resultCode);

            }

            @Override
            public void onGraphicMarked(MarkSizeView.MarkData markData) {
                selectedMark = markData;
                markSizeView.clearMark();
                markSizeView.setUnmarkedColor(getResources().getColor(R.color.trans));
                markSizeView.setEnabled(false);
                startCapture(resultData, resultCode);
            }

            @Override
            public void onMarkStart() {
                tipsText.setVisibility(View.GONE);
                typeButton.setVisibility(View.GONE);
            }
        });
        AnalyticsTracker.logViewShow(tag, "");
    }

    @Override
    protected void onDestroy() {
        if (captureHelper != null) {
            captureHelper.onDestroy();
        }
        super.onDestroy();
    }
}
