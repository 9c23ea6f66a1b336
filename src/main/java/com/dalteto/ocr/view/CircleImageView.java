/*
 * Fills a circle or a rounded rectangle with the image's bitmap; a styled attribute read once in
 * the constructor picks the shape. onMeasure stores the size and circle radius, onSizeChanged
 * builds the rectangle, and onDraw paints the shape with a bitmap shader scaled to cover the view.
 * Drawables that are not BitmapDrawable take the normal ImageView path.
 */
package com.dalteto.ocr.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.dalteto.ocr.R;

public class CircleImageView extends android.support.v7.widget.AppCompatImageView {

    private Paint paint;
    private float viewWidth;
    private float viewHeight;
    private float radius;
    /**
     * 1 draws a circle and 2 a rounded rectangle; for any other value onDraw draws nothing for a
     * bitmap drawable.
     */
    private int shapeType;
    private RectF rect;
    private Matrix matrix;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        matrix = new Matrix();

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        // Falls back to the circle when the attribute is absent; the typed array is recycled right
        // after this one read.
        shapeType = attributes.getInt(R.styleable.CircleImageView_shape, 1);
        attributes.recycle();

    }

    private BitmapShader createShader() {
        Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The larger ratio makes the bitmap cover both sides: a 200x100 view with a 400x400 bitmap
        // gives max(0.5, 0.25) = 0.5, a 200x200 image whose lower half lies outside the view,
        // anchored at the top left.
        float scale = Math.max(viewWidth / bitmap.getWidth(), viewHeight / bitmap.getHeight());
        matrix.setScale(scale, scale);
        bitmapShader.setLocalMatrix(matrix);

        return bitmapShader;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a bitmap, as before an image is set, the drawable is drawn as it is.
        if (!(getDrawable() instanceof BitmapDrawable)) {
            super.onDraw(canvas);
            return;
        }
        paint.setShader(createShader());
        switch (shapeType) {
            case 1:
                canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, paint);
                break;
            case 2:
                // Corners use a fixed radius of 20 pixels over the rect built in onSizeChanged.
                canvas.drawRoundRect(rect, 20, 20, paint);
                break;
            default:
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Half the smaller side keeps the circle inside the view: 300x200 gives a radius of 100.
        radius = Math.min(viewWidth, viewHeight) / 2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rect = new RectF(0, 0, getWidth(), getHeight());
    }
}
