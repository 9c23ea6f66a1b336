/*
 * Shows a record's compressed image with a selectable rectangle for each recognized text block and
 * turns the chosen blocks into text for RecognizeResultActivity. onCreate reads the path, then
 * initViews finds the record by that path and wires the button, and loadImageAndRects builds the
 * rectangles from the record's coordinate lists; this order matters because loading reads the
 * media field set during initViews. Taps on the photo are forwarded to the view to select a
 * rectangle, and the see button collects the selected blocks when it is pressed.
 */
package com.dalteto.ocr.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dalteto.ocr.R;
import com.dalteto.ocr.bean.Media;
import com.dalteto.ocr.bean.MyRectFBean;
import com.dalteto.ocr.util.AnalyticsTracker;
import com.dalteto.ocr.util.MediaRepository;
import com.dalteto.ocr.view.HandWritingPhotoView;
import com.dalteto.ocr.view.PhotoTapListeners;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

public class SecondActivity extends BaseActivity implements PhotoTapListeners.OnPhotoTapListener {
    private HandWritingPhotoView photoView;
    private String mediaPath;
    private Media media;
    private List<MyRectFBean> rectBeans = new ArrayList<>();

    private void initViews() {
        photoView = findViewById(R.id.img_show);
        photoView.setOnPhotoTapListener(this);
        media = MediaRepository.findByPath(mediaPath);
        //查看页面
        findViewById(R.id.ripple_see).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转并传数据
                Intent intent = new Intent(SecondActivity.this, RecognizeResultActivity.class);
                intent.putExtra("media_path", mediaPath);
                // The text is built at click time, so it reflects the rectangles selected so far.
                intent.putExtra("edit_text", buildRecognizedText());
                intent.putExtra("media_time", media.getCurrentTime());
                startActivity(intent);
            }
        });
        AnalyticsTracker.logViewShow("SecondActivity", "");
        ImmersionBar.with(this).statusBarColor(R.color.black).fitsSystemWindows(true).init();
    }

    private String buildRecognizedText() {
        StringBuilder builder = new StringBuilder();
        // Each selected text is followed by one space, e.g. "foo" and "bar" give "foo bar "; with
        // nothing selected the result is empty and the record's full content is used instead.
        for (String checkedText : getCheckedTexts()) {
            builder.append(checkedText).append(" ");
        }
        String txt = builder.toString();
        if (TextUtils.equals(txt, "")) {
            txt = media.getContent();
        }
        return txt;
    }

    private List<String> getCheckedTexts() {
        List<String> texts = new ArrayList<>();
        List<String> allTexts = media.getSpecialContent();
        // Rectangle i and entry i of the special content list refer to the same block, so
        // selection order does not matter: texts come out in list order.
        for (int i = 0; i < photoView.getRectFS().size(); i++) {
            if (photoView.getRectFS().get(i).isClick()) {
                texts.add(allTexts.get(i));
            }
        }
        texts.size();
        return texts;
    }

    private void loadImageAndRects() {
        Bitmap bitmap = null;
        int degree;
        String compressedPath = media.getFileCompressPath();
        // Reads the rotation stored for the compressed file and rotates the bitmap only when it is
        // nonzero.
        degree = com.lzy.imagepicker.util.BitmapUtil.getBitmapDegree(compressedPath);
        if (degree != 0) {
            bitmap = com.lzy.imagepicker.util.BitmapUtil.rotateBitmapByDegree(compressedPath, degree);
        } else {
            bitmap = com.lzy.imagepicker.util.BitmapUtil.getBitmap(compressedPath);
        }
        List<Integer> top_Left_Y = media.getTop_Left_Y();
        List<Integer> top_Left_X = media.getTop_Left_X();
        List<Integer> bottom_right_Y = media.getBottom_right_Y();
        List<Integer> bottom_right_x = media.getBottom_right_X();
        // The four coordinate lists are parallel; the count comes from the bottom-right X list and
        // each rectangle's id is its index, matching the content index used in getCheckedTexts.
        for (int i = 0; i < media.getBottom_right_X().size(); i++) {
            MyRectFBean rectFBean = new MyRectFBean();
            rectFBean.setId(i);
            rectFBean.setRectF(new RectF(top_Left_X.get(i), top_Left_Y.get(i), bottom_right_x.get(i), bottom_right_Y.get(i)));
            rectBeans.add(rectFBean);
        }

        photoView.setImageBitmap(bitmap);
        photoView.setRectFS(rectBeans);
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        photoView.selectRectAt(x, y);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        Intent intent = getIntent();
        mediaPath = intent.getStringExtra("media_path");
        initViews();
        loadImageAndRects();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
