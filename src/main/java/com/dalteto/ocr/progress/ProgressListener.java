package com.dalteto.ocr.progress;

/**
 * Reports progress twice, as a long and as an int.
 */
public interface ProgressListener {

    void onProgress(long progress, int progressInt);

}
