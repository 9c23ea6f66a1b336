/*
 * Shows the compressed image of a stored Media with its recognized text regions as tappable
 * rectangles, and sends the text of the chosen regions to RecognizeResultActivity. onCreate reads
 * "media_path", looks up the Media and wires the button, then builds one rectangle per region.
 * Taps go to the photo view, which marks regions as clicked.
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

public class SelectImageRectActivity extends BaseActivity implements PhotoTapListeners.OnPhotoTapListener {

    private HandWritingPhotoView photoView;
    private List<MyRectFBean> rectBeans = new ArrayList<>();
    private String mediaPath;
    private Media media;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);

        mediaPath = getIntent().getStringExtra("media_path");
        // initViews must run first because it looks up media, which loadImageRects reads.
        initViews();
        loadImageRects();


    }

    private void initViews() {
        photoView = findViewById(R.id.img_show);
        photoView.setOnPhotoTapListener(this);

        //根据路径获取对应的Media数据
        media = MediaRepository.findByPath(mediaPath);
        findViewById(R.id.ripple_see).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectImageRectActivity.this, RecognizeResultActivity.class);
                intent.putExtra("media_path", mediaPath);
                intent.putExtra("edit_text", joinSelectedText());
                intent.putExtra("media_time", media.getCurrentTime());
                startActivity(intent);
            }
        });

        AnalyticsTracker.logViewShow("second","");

        ImmersionBar.with(this).statusBarColor(R.color.black).fitsSystemWindows(true).init();
    }

    /**
     * Appends a space after each selected text, so ["A","B"] gives "A B ". When nothing is
     * selected the result is empty, and the media's full content is sent instead.
     */
    private String joinSelectedText() {
        StringBuilder stringBuilder = new StringBuilder();
        for (String text : getSelectedTexts()) {
            stringBuilder.append(text);
            stringBuilder.append(" ");
        }
        String s = stringBuilder.toString();
        if (TextUtils.equals(s, "")) {
            s = media.getContent();
        }
        return s;
    }

    /**
     * Rectangle i of the photo view is paired with entry i of the special content, so both lists
     * must share one order and the content list must be at least as long.
     */
    private List<String> getSelectedTexts() {

        List<String> selectedTexts = new ArrayList<>();
        List<String> list = media.getSpecialContent();
        for (int i = 0; i < photoView.getRectFS().size(); i++) {
            if (photoView.getRectFS().get(i).isClick()) {
                selectedTexts.add(list.get(i));
            }
        }
        selectedTexts.size();
        return selectedTexts;

    }

    /**
     * Rotates the image first when BitmapUtil reports a nonzero degree. Rectangle i is built from
     * entry i of the four corner lists, and the count comes from the bottom-right X list, so the
     * other three must be at least as long.
     */
    private void loadImageRects() {
        Bitmap bitmap;

        String compressImagePath = media.getFileCompressPath();
        //获取图片的旋转角度
        int degree = com.lzy.imagepicker.util.BitmapUtil.getBitmapDegree(compressImagePath);

        if (degree != 0) {
            bitmap = com.lzy.imagepicker.util.BitmapUtil.rotateBitmapByDegree(compressImagePath, degree);
        } else {
            bitmap = com.lzy.imagepicker.util.BitmapUtil.getBitmap(compressImagePath);//根据路径得到BitMap
        }

        List<Integer> Top_Left_Y = media.getTop_Left_Y();
        List<Integer> Top_Left_X = media.getTop_Left_X();
        List<Integer> Bottom_right_Y = media.getBottom_right_Y();
        List<Integer> Bottom_right_X = media.getBottom_right_X();

        for (int i = 0; i < media.getBottom_right_X().size(); i++) {

            MyRectFBean rectBean = new MyRectFBean();
            rectBean.setId(i);
            RectF rect = new RectF(Top_Left_X.get(i), Top_Left_Y.get(i), Bottom_right_X.get(i), Bottom_right_Y.get(i));
            rectBean.setRectF(rect);

            rectBeans.add(rectBean);
        }

        photoView.setImageBitmap(bitmap);
        photoView.setRectFS(rectBeans);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPhotoTap(View view, float x, float y) {

        photoView.selectRectAt(x, y);


    }

}
