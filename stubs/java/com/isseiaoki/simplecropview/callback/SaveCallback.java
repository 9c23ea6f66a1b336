/*
 * Working replacement for SimpleCropView's SaveCallback (see CropImageView).
 */
package com.isseiaoki.simplecropview.callback;

public interface SaveCallback {

    void onSuccess(android.net.Uri uri);

    void onError(Throwable e);
}
