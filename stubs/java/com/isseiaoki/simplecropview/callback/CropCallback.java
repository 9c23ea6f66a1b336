/*
 * Working replacement for SimpleCropView's CropCallback (see CropImageView).
 */
package com.isseiaoki.simplecropview.callback;

public interface CropCallback {

    void onSuccess(android.graphics.Bitmap cropped);

    void onError(Throwable e);
}
