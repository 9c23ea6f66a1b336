/*
 * Working replacement for ImagePicker's crop view: only its crop frame styles are used here.
 */
package com.lzy.imagepicker.view;

public class CropImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }
}
