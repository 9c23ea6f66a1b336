/*
 * Sends a local image path and position to OcrRecognizer and forwards each progress callback to
 * the OcrView attached through BasePresenter.
 */
package com.dalteto.ocr.presenter;

import com.dalteto.ocr.progress.ProgressListener;
import com.dalteto.ocr.util.OcrRecognizer;
import com.dalteto.ocr.view.OcrView;

// 实现OCR操作显示功能的presenter类。显示的动作/数据由view接口中的方法实现。
/**  该presenter绑定一个OcrView视图类型。 */
public class OcrPresenter<T> extends BasePresenter<OcrView> {
    /**
     * Set by the constructor; recognize reads the attached view from getView instead, so
     * attachView must be called first.
     */
    private OcrView ocrView;

    /** 创建一个OcrPresenter对象，并保存传入的OCR视图。 */
    public OcrPresenter(OcrView view) {
        this.ocrView = view;
    }

    /** 对android设备上保存的本地图片进行OCR操作。
     * * @param path 本地图片存储的路径。
     *  * @param position 传给识别方法的整数参数  */
    public void recognize(String path, int position) {
        // 如果当前视图没有绑定，则直接返回。
        if (!isViewAttached()) {
            // Returns without recognizing when no view is attached.
            return;
        }
        // 读取当前presenter中的视图（某些与显示相关的工作交由view层的相应方法来实现）。
        final OcrView view = getView();
        // 识别过程中的回调交由视图层view来处理。
        OcrRecognizer.recognize(path, position, new ProgressListener() {
            @Override
            public void onProgress(long result, int position) {
                // Uses the view captured when recognize was called, so a later detachView does not
                // redirect these callbacks.
                view.onRecognizeResult(result, position);
            }
        });
    }
}
