package com.dalteto.ocr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user mark a rectangle, or in free mode a shape drawn by finger, over a shade of the
 * unmarked colour. The listener hears when a mark starts, when it is finished, and of a touch
 * that marks nothing.
 */
public class MarkSizeView extends View {

    public interface MarkListener {
        void onMarkStart();

        void onRectMarked(Rect rect);

        void onGraphicMarked(MarkData markData);

        void onCancel();
    }

    /** The points of a free mark and their bounding box. */
    public static class MarkData {
        public final List<Integer> xPoints = new ArrayList<>();
        public final List<Integer> yPoints = new ArrayList<>();
        private int left = Integer.MAX_VALUE;
        private int top = Integer.MAX_VALUE;
        private int right = Integer.MIN_VALUE;
        private int bottom = Integer.MIN_VALUE;

        void addPoint(int x, int y) {
            xPoints.add(x);
            yPoints.add(y);
            left = Math.min(left, x);
            top = Math.min(top, y);
            right = Math.max(right, x);
            bottom = Math.max(bottom, y);
        }

        public int getPointCount() {
            return xPoints.size();
        }

        public int getLeft() {
            return left;
        }

        public int getTop() {
            return top;
        }

        public int getRight() {
            return right;
        }

        public int getBottom() {
            return bottom;
        }
    }

    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect markRect = new Rect();
    private MarkData markData;
    private boolean isMarkRect = true;
    private boolean marking;
    private int startX;
    private int startY;
    private MarkListener listener;

    public MarkSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(Color.argb(0x88, 0, 0, 0));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);
        borderPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
    }

    public void setMarkListener(MarkListener listener) {
        this.listener = listener;
    }

    public void setIsMarkRect(boolean isMarkRect) {
        this.isMarkRect = isMarkRect;
    }

    public void setUnmarkedColor(int color) {
        shadePaint.setColor(color);
        invalidate();
    }

    public void clearMark() {
        marking = false;
        markRect.setEmpty();
        markData = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                marking = true;
                startX = x;
                startY = y;
                markRect.set(x, y, x, y);
                markData = new MarkData();
                markData.addPoint(x, y);
                if (listener != null) {
                    listener.onMarkStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                markRect.set(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
                markData.addPoint(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                markRect.set(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
                markData.addPoint(x, y);
                marking = false;
                finishMark();
                break;
            default:
                break;
        }
        return true;
    }

    private void finishMark() {
        if (listener == null) {
            return;
        }
        MarkData data = markData;
        boolean hasArea = isMarkRect
                ? markRect.width() > 0 && markRect.height() > 0
                : data.getPointCount() > 2 && data.getRight() > data.getLeft() && data.getBottom() > data.getTop();
        if (!hasArea) {
            listener.onCancel();
        } else if (isMarkRect) {
            listener.onRectMarked(new Rect(markRect));
        } else {
            listener.onGraphicMarked(data);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path shade = new Path();
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        Path mark = markPath();
        if (mark != null) {
            shade.addPath(mark);
        }
        canvas.drawPath(shade, shadePaint);
        if (mark != null && marking) {
            canvas.drawPath(mark, borderPaint);
        }
    }

    private Path markPath() {
        if (markData == null) {
            return null;
        }
        Path path = new Path();
        if (isMarkRect) {
            path.addRect(markRect.left, markRect.top, markRect.right, markRect.bottom, Path.Direction.CW);
        } else {
            path.moveTo(markData.xPoints.get(0), markData.yPoints.get(0));
            for (int i = 1; i < markData.getPointCount(); i++) {
                path.lineTo(markData.xPoints.get(i), markData.yPoints.get(i));
            }
            path.close();
        }
        return path;
    }
}
