package com.dalteto.ocr.view;

/**
 * What TranslateRequester reports while a translation runs.
 */
public interface TranslateCallback {

    void onStart();

    void onTranslated(String text);

    /** The index, in the source spinner's list, of the language the server detected. */
    void onLanguageDetected(int index);

    void onFinished();

    void onError();

    void onUnauthorized();
}
