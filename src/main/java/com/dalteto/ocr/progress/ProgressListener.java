package com.dalteto.ocr.progress;

/**
 * Reports one recognition's outcome: the saved record's time or an error code, and the position
 * handed to the recognition.
 */
public interface ProgressListener {

    void onProgress(long result, int position);

}
