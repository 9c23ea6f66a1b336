/*
 * Handles double and single taps on a zoomable image by reading and setting its scale through a
 * PhotoTapListeners object. A double tap cycles the scale between medium, maximum and minimum,
 * animated around the tap point. A single tap goes to the photo-tap listener if one is set, and
 * otherwise to the view-tap listener.
 */
package com.dalteto.ocr.util;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dalteto.ocr.view.PhotoTapListeners;

public class ImageGestureListener implements GestureDetector.OnDoubleTapListener {

    private PhotoTapListeners zoomView;

    public ImageGestureListener(PhotoTapListeners zoomView) { this.setZoomView(zoomView); }

    public void setZoomView(PhotoTapListeners zoomView) {
        this.zoomView = zoomView;
    }

    /** 在中等、最大、最小缩放比例之间循环切换；忽略可能出现的数组越界异常 */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // With no target, the tap is reported as not handled.
        if (zoomView == null) return false;

        try {
            float scale = zoomView.getScale();
            float x = e.getX();
            float y = e.getY();
            // Example with minimum 1, medium 2 and maximum 3: scale 1 goes to 2, scale 2 goes to
            // 3, and scale 3 goes back to 1.
            if (scale < zoomView.getMediumScale()) {
                zoomView.setScale(zoomView.getMediumScale(), x, y, true);
            } else if (scale >= zoomView.getMediumScale() && scale < zoomView.getMaximumScale()) {
                zoomView.setScale(zoomView.getMaximumScale(), x, y, true);
            } else {
                zoomView.setScale(zoomView.getMinimumScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException ignored) {}
        // Reports the tap as handled even when the exception was caught.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // Only the completed double tap is acted on; its down, move and up events are left
        // unhandled.
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (zoomView == null) return false;
        ImageView imageView = zoomView.getImageView();
        if (zoomView.getOnPhotoTapListener() != null) {
            zoomView.getDisplayRect();
            // Passes the event coordinates in view pixels.
            float x = e.getX();
            float y = e.getY();
            zoomView.getOnPhotoTapListener().onPhotoTap(imageView, x, y);
            // Returns true only on the photo-tap path; the view-tap path below still returns
            // false.
            return true;
        }

        if (zoomView.getOnViewTapListener() != null) {
            zoomView.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());
        }
        return false;
    }
}
