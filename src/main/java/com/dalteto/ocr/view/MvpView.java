package com.dalteto.ocr.view;

/**
 * What every presenter's view can do.
 */
public interface MvpView {

    void showLoading();

    void hideLoading();
}
