/*
 * Working replacement for SimpleCropView's CropImageView: loads an image from a Uri, shows it
 * fitted with a free crop frame that the user drags by its corners or moves whole, rotates it,
 * crops it to the frame and saves a bitmap to a Uri. Work runs on the calling thread.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageView extends ImageView {

    public enum CropMode {
        FREE
    }

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_180D(180), ROTATE_270D(270),
        ROTATE_M90D(-90), ROTATE_M180D(-180), ROTATE_M270D(-270);

        private final int value;

        RotateDegrees(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * This is in raw view pixels, where SimpleCropView sizes its handles and touch padding in dp.
     */
    private static final float HANDLE = 48f;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private Bitmap bitmap;
    private Uri sourceUri;
    /** The crop frame in the bitmap's own pixels. */
    private RectF frame = new RectF();
    private final Matrix imageToView = new Matrix();
    private int dragCorner = -1;
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(Color.argb(0x88, 0, 0, 0));
    }

    public void setCropMode(CropMode mode) {
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public RectF getActualCropRect() {
        return new RectF(frame);
    }

    public LoadRequest load(Uri uri) {
        return new LoadRequest(uri);
    }

    public CropRequest crop(Uri uri) {
        // The uri is ignored and the bitmap on screen is cropped, unlike SimpleCropView, which
        // decodes the source from the uri again for the crop.
        return new CropRequest();
    }

    public SaveRequest save(Bitmap bitmap) {
        return new SaveRequest(bitmap);
    }

    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix rotation = new Matrix();
        rotation.postRotate(degrees.getValue());
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
        // Bitmap.createBitmap moves the rotated picture back to the origin; the frame moves with it.
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        rotation.mapRect(bounds);
        rotation.postTranslate(-bounds.left, -bounds.top);
        RectF rotatedFrame = new RectF(frame);
        rotation.mapRect(rotatedFrame);
        setBitmap(rotated, rotatedFrame);
    }

    private void setBitmap(Bitmap newBitmap, RectF newFrame) {
        bitmap = newBitmap;
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        frame = newFrame != null && !newFrame.isEmpty() && bounds.contains(newFrame) ? newFrame : bounds;
        setImageBitmap(bitmap);
        fitImage();
    }

    private void fitImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        imageToView.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(imageToView);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF shown = new RectF(frame);
        imageToView.mapRect(shown);
        canvas.drawRect(0, 0, getWidth(), shown.top, shadePaint);
        canvas.drawRect(0, shown.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, shown.top, shown.left, shown.bottom, shadePaint);
        canvas.drawRect(shown.right, shown.top, getWidth(), shown.bottom, shadePaint);
        canvas.drawRect(shown, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        Matrix viewToImage = new Matrix();
        imageToView.invert(viewToImage);
        float[] p = {event.getX(), event.getY()};
        viewToImage.mapPoints(p);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragCorner = nearestCorner(event.getX(), event.getY());
                lastX = p[0];
                lastY = p[1];
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = p[0] - lastX;
                float dy = p[1] - lastY;
                lastX = p[0];
                lastY = p[1];
                RectF next = new RectF(frame);
                if (dragCorner == -1) {
                    next.offset(dx, dy);
                } else {
                    if (dragCorner == 0 || dragCorner == 3) next.left += dx; else next.right += dx;
                    if (dragCorner < 2) next.top += dy; else next.bottom += dy;
                }
                // The only minimum here is 1 pixel, where SimpleCropView keeps the frame above a
                // minimum size in dp. A step that would leave the image is dropped whole rather
                // than clamped to the edge as SimpleCropView does, so a quick drag can stop short
                // of the border.
                if (next.width() > 1 && next.height() > 1
                        && new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()).contains(next)) {
                    frame = next;
                    invalidate();
                }
                return true;
            default:
                return true;
        }
    }

    /** 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, -1 none near. */
    private int nearestCorner(float x, float y) {
        RectF shown = new RectF(frame);
        imageToView.mapRect(shown);
        float[][] corners = {{shown.left, shown.top}, {shown.right, shown.top},
                {shown.right, shown.bottom}, {shown.left, shown.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(corners[i][0] - x) < HANDLE && Math.abs(corners[i][1] - y) < HANDLE) {
                return i;
            }
        }
        return -1;
    }

    public class LoadRequest {
        private final Uri uri;
        private RectF initialFrame;

        LoadRequest(Uri uri) {
            this.uri = uri;
        }

        public LoadRequest initialFrameRect(RectF rect) {
            initialFrame = rect;
            return this;
        }

        public LoadRequest useThumbnail(boolean useThumbnail) {
            // The flag is ignored: the image is always decoded whole, with no thumbnail first as
            // SimpleCropView gives when this is true.
            return this;
        }

        public void execute(LoadCallback callback) {
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                Bitmap loaded = BitmapFactory.decodeStream(in);
                if (loaded == null) {
                    throw new IOException("not an image: " + uri);
                }
                sourceUri = uri;
                setBitmap(loaded, initialFrame);
                // Called before execute returns, on the caller's thread, whereas SimpleCropView
                // loads in the background and calls back on the main thread.
                callback.onSuccess();
            } catch (IOException | RuntimeException e) {
                callback.onError(e);
            }
        }
    }

    public class CropRequest {
        public void execute(CropCallback callback) {
            if (bitmap == null) {
                callback.onError(new IllegalStateException("no image loaded"));
                return;
            }
            callback.onSuccess(Bitmap.createBitmap(bitmap, Math.round(frame.left), Math.round(frame.top),
                    Math.max(1, Math.round(frame.width())), Math.max(1, Math.round(frame.height()))));
        }
    }

    public class SaveRequest {
        private final Bitmap image;
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;

        SaveRequest(Bitmap image) {
            this.image = image;
        }

        public SaveRequest compressFormat(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        public void execute(Uri uri, SaveCallback callback) {
            try (OutputStream out = getContext().getContentResolver().openOutputStream(uri)) {
                if (out == null || !image.compress(format, 100, out)) {
                    throw new IOException("cannot write " + uri);
                }
                callback.onSuccess(uri);
            } catch (IOException | RuntimeException e) {
                callback.onError(e);
            }
        }
    }
}
