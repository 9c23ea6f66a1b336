/*
 * Pairs a RectF with an int id and a click flag that starts false; each setter replaces its value
 * and the RectF is kept by reference, not copied.
 */
package com.dalteto.ocr.bean;

import android.graphics.RectF;

public class MyRectFBean {
    private RectF rectF;
    private int id;
    private boolean isClick = false ;


    public int getId() {
        return id;
    }
    public RectF getRectF() {
        return rectF;
    }

    public boolean isClick() {
        return isClick;
    }

    public void setClick(boolean click) {
        isClick = click;
    }

    public void setId(int id) {
        this.id = id;
    }
    public void setRectF(RectF rectF) {
        this.rectF = rectF;
    }

}
