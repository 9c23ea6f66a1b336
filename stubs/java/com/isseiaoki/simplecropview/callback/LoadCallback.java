/*
 * Working replacement for SimpleCropView's LoadCallback (see CropImageView).
 */
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {

    void onSuccess();

    void onError(Throwable e);
}
