/*
 * Working replacement for ImagePicker's ImageItem: one picked image, with the recognition state
 * this app keeps on it.
 */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    public String name;

    public String path;

    private String recognizeState = "recognizeNorMal";

    public String getRecognizeState() {
        return recognizeState;
    }

    public void setRecognizeState(String recognizeState) {
        this.recognizeState = recognizeState;
    }
}
