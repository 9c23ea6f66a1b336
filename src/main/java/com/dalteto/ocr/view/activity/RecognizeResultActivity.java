/*
 * Shows the text recognized from one stored media record in an editable field and offers actions
 * on it: copy to clipboard, save back to the record, share the image or text, toggle a preview of
 * the source image, reopen region selection and go on to translation. onCreate reads the path,
 * text and time extras first, then initViews looks the record up and binds every button, so the
 * handlers all work on the shared media and resultEdit fields. Saving notifies a listener held in
 * a static field, which any caller can install with setSaveListener before this screen opens.
 */
package com.dalteto.ocr.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalteto.ocr.R;
import com.dalteto.ocr.bean.Media;
import com.dalteto.ocr.util.AnalyticsTracker;
import com.dalteto.ocr.util.GlobalFlags;
import com.dalteto.ocr.util.MediaRepository;
import com.dalteto.ocr.util.ShareHelper;
import com.dalteto.ocr.view.BottomDialog;
import com.gyf.immersionbar.ImmersionBar;

import java.io.File;

public class RecognizeResultActivity extends BaseActivity {
    private ImageView imageShow;
    private EditText resultEdit;
    private ClipboardManager clipboardManager;
    private ShareHelper shareHelper;
    private BottomDialog bottomDialog;
    private String mediaPath;
    private long mediaTime;
    private ScrollView scrollShow;
    private Media media;
    private String editText;
    private ImageView backImageView;
    private ClipData clipData;
    /**
     * Static, so one listener serves every instance and stays set until replaced, even after the
     * activity is gone.
     */
    private static SaveListener saveListener;

    /**
     * Builds a fresh bottom sheet on each call; its two rows share either the record's image file
     * or the current edited text, and both dismiss the sheet and clear
     * GlobalFlags.bottomDialogShowing.
     */
    private void showBottomDialog(final Activity activity) {
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(activity).inflate(R.layout.bottom_dialog2, null);
        bottomDialog = new BottomDialog(activity, view, true, true);
        bottomDialog.setOnDismissListener(dialog -> GlobalFlags.bottomDialogShowing = false);
        bottomDialog.show();
        view.findViewById(R.id.rl_local_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //使用系统分享api
                Uri imageUri;
                File file = new File(media.getFilePath());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(RecognizeResultActivity.this,
                            "com.dalteto.ocr.provider", file);
                } else {
                    imageUri = Uri.fromFile(file);
                }
                shareHelper.shareImage(RecognizeResultActivity.this, imageUri);
                bottomDialog.dismiss();
                GlobalFlags.bottomDialogShowing = false;
            }
        });
        view.findViewById(R.id.rl_local_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享文字
                shareHelper.shareText(RecognizeResultActivity.this, resultEdit.getText().toString());
                bottomDialog.dismiss();
                GlobalFlags.bottomDialogShowing = false;
            }
        });
    }

    public static void setSaveListener(SaveListener listener) {
        saveListener = listener;
    }

    private void initViews() {
        imageShow = findViewById(R.id.img_show);
        resultEdit = findViewById(R.id.result_edit);
        scrollShow = findViewById(R.id.scroll_show);
        backImageView = findViewById(R.id.back_recognize_img);
        //返回键
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //显示edittext的内容
        if (mediaPath != null) {
            // A path extra takes precedence; only without one is the record looked up by the
            // media_time extra, which is 0 when absent.
            media = MediaRepository.findByPath(mediaPath);
        } else {
            media = MediaRepository.findByTime(mediaTime);
        }

        // The shown text comes from the edit_text extra, not from the record's saved content.
        resultEdit.setText(editText);
        //复制到剪贴板
        findViewById(R.id.ripple_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clipboard is looked up at each click; if the service is unavailable the
                // click does nothing, not even the toast.
                clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    String text = resultEdit.getText().toString();
                    clipData = ClipData.newPlainText("text", text);
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(RecognizeResultActivity.this, R.string.copy_complete, Toast.LENGTH_SHORT).show();
                }
            }
        });
        //跳转到框选页面
        findViewById(R.id.ripple_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the path is passed on; SecondActivity finds the record by path alone.
                Intent intent = new Intent(RecognizeResultActivity.this, SecondActivity.class);
                intent.putExtra("media_path", mediaPath);
                startActivity(intent);
            }
        });
        //分享
        findViewById(R.id.ripple_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomDialog(RecognizeResultActivity.this);
            }
        });
        //查看图片
        findViewById(R.id.ripple_check).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onClick(View v) {
                // Each click flips the scroll view between VISIBLE and GONE; the image is loaded
                // on every reveal, skipping Glide's disk cache, with a placeholder until it is
                // ready.
                if (scrollShow.getVisibility() == View.VISIBLE) {
                    scrollShow.setVisibility(View.GONE);
                } else if (scrollShow.getVisibility() == View.GONE) {
                    scrollShow.setVisibility(View.VISIBLE);
                    Glide.with(RecognizeResultActivity.this).load(media.getFilePath())
                            .diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.default_pos).into(imageShow);
                }
            }
        });
        //保存
        findViewById(R.id.ripple_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存文本框的内容
                media.setContent(resultEdit.getText().toString() + " ");
                media.save();
                Toast.makeText(RecognizeResultActivity.this, R.string.save_complete, Toast.LENGTH_SHORT).show();
                if (saveListener != null) {
                    // Passes false as newMedia; the record saved is the one found in initViews.
                    saveListener.onMediaSaved(media, false);
                }
            }
        });

        //跳转到翻译页面
        findViewById(R.id.ripple_trans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a completely empty field is refused; text made of just spaces is sent on.
                if (resultEdit.getText().toString().equals(""))
                    Toast.makeText(RecognizeResultActivity.this, R.string.please_input, Toast.LENGTH_SHORT).show();
                else {
                    //将editext的text内容和mediaTime传入给TranslateActivity
                    Intent intent = new Intent(RecognizeResultActivity.this, TranslateActivity.class);
                    // Uses the same three extra keys this activity reads in onCreate, with the
                    // time taken from the record rather than from the incoming extra.
                    intent.putExtra("media_time", media.getCurrentTime());
                    intent.putExtra("media_path", mediaPath);
                    intent.putExtra("edit_text", resultEdit.getText().toString());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recognize_result);
        Intent intent = getIntent();
        // Extras are read before initViews because the record lookup and the initial text depend
        // on them; a missing media_time becomes 0.
        mediaPath = intent.getStringExtra("media_path");
        editText = intent.getStringExtra("edit_text");
        mediaTime = intent.getLongExtra("media_time", 0);

        shareHelper = new ShareHelper();
        initViews();
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init();
        AnalyticsTracker.logViewShow("RecognizeResultActivity", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public interface SaveListener {
        void onMediaSaved(Media media, boolean newMedia);
    }
}
