/*
 * An image view that hands zooming, panning, rotation and tap handling to a PhotoTapListeners
 * helper and forces the MATRIX scale type so the helper can position the image. The helper also
 * holds a list of MyRectFBean rectangles, which onDraw paints over the image, filled when marked
 * clicked and outlined otherwise. selectRectAt finds the helper's rectangles that contain a point,
 * toggles the click flag on the bean at the same index in the view's own rectFS list, then
 * redraws. Setting an image calls update on the helper so it can react to the new drawable.
 */
package com.dalteto.ocr.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.dalteto.ocr.bean.MyRectFBean;

import java.util.ArrayList;
import java.util.List;

public class HandWritingPhotoView extends AppCompatImageView implements Zoomable {

    private PhotoTapListeners zoomHelper;
    /**
     * Holds a scale type requested while zoomHelper is still null; initZoomHelper applies it once
     * the helper exists.
     */
    private ImageView.ScaleType pendingScaleType;
    private List<MyRectFBean> rectFS = new ArrayList<>();
    /**
     * Set by selectRectAt to the helper's own RectF object of the last containing rectangle, not
     * to a copy.
     */
    public RectF selectedRect = new RectF();
    public List<RectF> rectFSCurrent = new ArrayList<>();


    public HandWritingPhotoView(Context context) {
        this(context, null);
    }

    public HandWritingPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandWritingPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Calls the ImageView version directly, because the override would only store the type as
        // pending while zoomHelper is null.
        super.setScaleType(ScaleType.MATRIX);
        initZoomHelper();
    }

    /**
     * Paint for clicked rectangles; it shares the colour and width of the outline paint and
     * differs only in also filling the area.
     */
    private Paint createFillPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        //设置画笔宽度
        paint.setStrokeWidth(5.0f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.parseColor("#4Dca0d0d"));
        return paint;
    }

    private Paint createStrokePaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        //设置画笔宽度
        paint.setStrokeWidth(5.0f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#4Dca0d0d"));
        return paint;
    }

    protected void initZoomHelper() {
        // A new helper is built only when none exists or it reports no image view, so attaching
        // after construction keeps the existing one.
        if (zoomHelper == null || zoomHelper.getImageView() == null) {
            zoomHelper = new PhotoTapListeners(this, this, true);
        }
        if (pendingScaleType != null) {
            setScaleType(pendingScaleType);
            pendingScaleType = null;
        }
    }

    //过滤出点击中在矩形框内的
    public void selectRectAt(float x, float y) {
        // Rectangles are tested in the coordinates the helper stores, so x and y must use the same
        // space. Every containing rectangle toggles: a point inside beans 0 and 2 toggles both and
        // leaves selectedRect as bean 2's rectangle.
        for (int i = 0; i < zoomHelper.getRectFBeans().size(); i++) {
            MyRectFBean mRectFOrig = zoomHelper.getRectFBeans().get(i);
            // rectFS must have at least as many entries as the helper's list, or get(i) throws.
            MyRectFBean mRectFCurr = rectFS.get(i);
            RectF rectFOrig = mRectFOrig.getRectF();

            if (rectFOrig.contains(x, y)) {
                selectedRect = rectFOrig;
                mRectFCurr.setClick(!mRectFCurr.isClick());
            }
            rectFS.set(i, mRectFCurr);
        }
        getDisplayRect();
        // Schedules onDraw, which repaints the rectangles with their current click flags.
        invalidate();
        Log.d("peter", "invalidate");
    }

    public Matrix getDisplayMatrix() {
        return zoomHelper.getDisplayMatrix();
    }

    public RectF getDisplayRect() {
        return zoomHelper.getDisplayRect();
    }

    public Zoomable getIPhotoViewImplementation() {
        return zoomHelper;
    }

    /**
     * The deprecated scale accessors forward to the current names, which read from or write to the
     * helper.
     */
    @Deprecated
    public float getMaxScale() {
        return getMaximumScale();
    }

    public float getMaximumScale() {
        return zoomHelper.getMaximumScale();
    }

    public float getMediumScale() {
        return zoomHelper.getMediumScale();
    }

    @Deprecated
    public float getMidScale() {
        return getMediumScale();
    }

    @Deprecated
    public float getMinScale() {
        return getMinimumScale();
    }

    public float getMinimumScale() {
        return zoomHelper.getMinimumScale();
    }

    public PhotoTapListeners.OnPhotoTapListener getOnPhotoTapListener() {
        return zoomHelper.getOnPhotoTapListener();
    }

    public PhotoTapListeners.OnViewTapListener getOnViewTapListener() {
        return zoomHelper.getOnViewTapListener();
    }

    public List<MyRectFBean> getRectFS() {
        return rectFS;
    }

    public float getScale() {
        return zoomHelper.getScale();
    }

    @Override
    public ScaleType getScaleType() {
        // Reports the helper's scale type rather than the MATRIX type the view itself uses.
        return zoomHelper.getScaleType();
    }

    public Bitmap getVisibleRectangleBitmap() {
        return zoomHelper.getVisibleRectangleBitmap();
    }


    @Override
    protected void onAttachedToWindow() {
        // The helper is ensured before the superclass attach runs.
        initZoomHelper();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The helper object is kept after cleanup; onAttachedToWindow replaces it only if it no
        // longer reports an image view.
        zoomHelper.cleanup();
        super.onDetachedFromWindow();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rectangles are drawn after the image, at their stored coordinates; this method does not
        // apply the display matrix to them.
        for (MyRectFBean mRectFCurr : zoomHelper.getRectFBeans()) {
            // Click flags come from the helper's beans, while selectRectAt toggles the beans in
            // rectFS.
            Paint paint = mRectFCurr.isClick() ? createFillPaint() : createStrokePaint();
            canvas.drawRect(mRectFCurr.getRectF().left, mRectFCurr.getRectF().top, mRectFCurr.getRectF().right, mRectFCurr.getRectF().bottom, paint);
        }
    }

    public void setAllowParentInterceptOnEdge(boolean allowParentInterceptOnEdge) {
        zoomHelper.setAllowParentInterceptOnEdge(allowParentInterceptOnEdge);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // zoomHelper is still null while the superclass constructor runs, so an image set then
        // skips update.
        if (zoomHelper != null) {
            zoomHelper.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (zoomHelper != null) {
            zoomHelper.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (zoomHelper != null) {
            zoomHelper.update();
        }
    }

    @Deprecated
    public void setMaxScale(float maxScale) {
        setMaximumScale(maxScale);
    }

    public void setMaximumScale(float maximumScale) {
        zoomHelper.setMaximumScale(maximumScale);
    }

    public void setMediumScale(float mediumScale) {
        zoomHelper.setMediumScale(mediumScale);
    }

    @Deprecated
    public void setMidScale(float midScale) {
        setMediumScale(midScale);
    }

    @Deprecated
    public void setMinScale(float minScale) {
        setMinimumScale(minScale);
    }

    public void setMinimumScale(float minimumScale) {
        zoomHelper.setMinimumScale(minimumScale);
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener onDoubleTapListener) {
        zoomHelper.setOnDoubleTapListener(onDoubleTapListener);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        // The listener goes to the helper and is not registered on the view itself.
        zoomHelper.setOnLongClickListener(l);
    }

    public void setOnMatrixChangeListener(PhotoTapListeners.OnMatrixChangeListener listener) {
        zoomHelper.setOnMatrixChangeListener(listener);
    }

    public void setOnPhotoTapListener(PhotoTapListeners.OnPhotoTapListener listener) {
        zoomHelper.setOnPhotoTapListener(listener);
    }

    public void setOnScaleChangeListener(PhotoTapListeners.OnScaleChangeListener onScaleChangeListener) {
        zoomHelper.setOnScaleChangeListener(onScaleChangeListener);
    }

    public void setOnViewTapListener(PhotoTapListeners.OnViewTapListener listener) {
        zoomHelper.setOnViewTapListener(listener);
    }

    public void setPhotoViewRotation(float rotationDegree) {
        zoomHelper.setRotationTo(rotationDegree);
    }

    /**
     * Replaces the list by reference; selectRectAt pairs its entries with the helper's by index.
     */
    public void setRectFS(List<MyRectFBean> rectFS) {
        this.rectFS = rectFS;
    }

    public void setRotationBy(float rotationDegree) {
        zoomHelper.setRotationBy(rotationDegree);
    }

    public void setRotationTo(float rotationDegree) {
        zoomHelper.setRotationTo(rotationDegree);
    }

    public void setScale(float scale) {
        zoomHelper.setScale(scale);
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (zoomHelper != null) {
            zoomHelper.setScaleType(scaleType);
        } else {
            // Kept until initZoomHelper runs, which passes it on and clears it.
            pendingScaleType = scaleType;
        }
    }

    public void setZoomTransitionDuration(int milliseconds) {
        zoomHelper.setZoomTransitionDuration(milliseconds);
    }

    public void setZoomable(boolean zoomable) {
        zoomHelper.setZoomable(zoomable);
    }

    public List<RectF> getRectFSCurrent() {
        return rectFSCurrent;
    }

}
