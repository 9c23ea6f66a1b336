package com.dalteto.ocr.view;

/**
 * The view of OcrPresenter: it hears of each recognition's outcome.
 */
public interface OcrView extends MvpView {

    void showNetworkError();

    void onDataLoaded();

    void onDataEmpty();

    /**
     * @param errorCode the saved record's time, or one of the 1004xx error codes
     * @param position  the position handed to the recognition
     */
    void onRecognizeResult(long errorCode, int position);
}
