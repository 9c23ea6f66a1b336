package com.dalteto.ocr.util;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalteto.ocr.R;

import java.io.File;

public class GlideImageLoader implements com.lzy.imagepicker.b.a_2 {

    @Override
    public void a(Activity aty, String path, ImageView imgView, int width, int height) {
        // width and height are unused. The image is loaded from a file Uri built from path and
        // cached with DiskCacheStrategy.ALL.
        g_2.a(aty).a(Uri.fromFile(new File(path))).b(R.drawable.ic_default_image).a(R.drawable.ic_default_image)
                .a(DiskCacheStrategy.ALL).a(imgView);
    }

    @Override
    public void b(Activity aty, String path, ImageView imgView, int width, int height) {
        // Same as a, but without the ic_default_image resource.
        g_2.a(aty).a(Uri.fromFile(new File(path))).a(DiskCacheStrategy.ALL).a(imgView);
    }

}
