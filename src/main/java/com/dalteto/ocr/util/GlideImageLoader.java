/*
 * Adapts Glide to the image picker's ImageLoader interface and loads local files by path into
 * ImageViews.
 */
package com.dalteto.ocr.util;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalteto.ocr.R;

import java.io.File;

public class GlideImageLoader implements com.lzy.imagepicker.loader.ImageLoader {

    @Override
    public void displayImage(Activity aty, String path, ImageView imgView, int width, int height) {
        // width and height are not passed on, so Glide sizes the image from the target view.
        // ic_default_image shows while loading and on failure, and DiskCacheStrategy.ALL caches
        // both the source and the resized result.
        Glide.with(aty).load(Uri.fromFile(new File(path))).error(R.drawable.ic_default_image).placeholder(R.drawable.ic_default_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(imgView);
    }

    @Override
    public void displayImagePreview(Activity aty, String path, ImageView imgView, int width, int height) {
        // Same as displayImage, but without the ic_default_image resource.
        Glide.with(aty).load(Uri.fromFile(new File(path))).diskCacheStrategy(DiskCacheStrategy.ALL).into(imgView);
    }

}
