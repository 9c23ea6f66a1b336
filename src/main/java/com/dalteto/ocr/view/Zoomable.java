package com.dalteto.ocr.view;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * What a zoomable image offers: its display matrix and rectangle, its scales and rotation.
 */
public interface Zoomable {

    Matrix getDisplayMatrix();

    RectF getDisplayRect();

    float getScale();

    void setScale(float scale);

    float getMinimumScale();

    float getMediumScale();

    float getMaximumScale();

    void setRotationTo(float rotationDegree);

    void setRotationBy(float rotationDegree);

    void setZoomable(boolean zoomable);
}
