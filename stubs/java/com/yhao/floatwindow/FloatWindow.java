/*
 * Working replacement for FloatWindow: a tagged view added to the WindowManager as an overlay
 * window, shown and hidden by tag. Only the members this app calls.
 */
package com.yhao.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

public class FloatWindow {

    private static final Map<String, IFloatWindow> windows = new HashMap<>();

    public static B with(Context context) {
        return new B(context.getApplicationContext());
    }

    public static IFloatWindow get(String tag) {
        return windows.get(tag);
    }

    public static class B {
        final Context context;
        View view;
        int xType;
        float xRatio;
        int yType;
        float yRatio;
        /**
         * The move type is kept but has no effect here: the view is not made draggable as
         * FloatWindow can make it, and only onShow and onHide ever reach the state listener, never
         * the position, move-animation or back-to-desktop calls.
         */
        int moveType;
        /**
         * Kept but not read here, so it changes nothing; FloatWindow uses it to decide whether the
         * window also shows over the home screen.
         */
        boolean desktopShow;
        String tag = "default_float_window_tag";
        PermissionListener permissionListener;
        ViewStateListener viewStateListener;

        B(Context context) {
            this.context = context;
        }

        public B setView(View view) {
            this.view = view;
            return this;
        }

        /** The position as a share of the screen's width (screenType 0) or height (1). */
        public B setX(int screenType, float ratio) {
            xType = screenType;
            xRatio = ratio;
            return this;
        }

        public B setY(int screenType, float ratio) {
            yType = screenType;
            yRatio = ratio;
            return this;
        }

        public B setMoveType(int moveType) {
            this.moveType = moveType;
            return this;
        }

        /** Which screens the window shows over: ignored, this replacement shows it over all. */
        public B setFilter(boolean show, Class... screens) {
            return this;
        }

        public B setDesktopShow(boolean desktopShow) {
            this.desktopShow = desktopShow;
            return this;
        }

        public B setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public B setPermissionListener(PermissionListener listener) {
            permissionListener = listener;
            return this;
        }

        public B setViewStateListener(ViewStateListener listener) {
            viewStateListener = listener;
            return this;
        }

        public void build() {
            // A tag used before replaces its entry here, while FloatWindow throws on it; a window
            // still shown under the replaced entry stays added to the WindowManager.
            windows.put(tag, new Window(this));
        }
    }

    private static class Window extends IFloatWindow {
        private final B b;
        private boolean added;

        Window(B b) {
            this.b = b;
        }

        @Override
        public void show() {
            if (added) {
                return;
            }
            if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(b.context)) {
                if (b.permissionListener != null) {
                    b.permissionListener.onFail();
                }
                return;
            }
            if (b.permissionListener != null) {
                b.permissionListener.onSuccess();
            }
            WindowManager windowManager = (WindowManager) b.context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = b.context.getResources().getDisplayMetrics();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.type = Build.VERSION.SDK_INT >= 26
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            params.format = PixelFormat.RGBA_8888;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.gravity = Gravity.TOP | Gravity.START;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.x = (int) ((b.xType == 0 ? metrics.widthPixels : metrics.heightPixels) * b.xRatio);
            params.y = (int) ((b.yType == 0 ? metrics.widthPixels : metrics.heightPixels) * b.yRatio);
            windowManager.addView(b.view, params);
            added = true;
            if (b.viewStateListener != null) {
                b.viewStateListener.onShow();
            }
        }

        @Override
        public void hide() {
            if (!added) {
                return;
            }
            ((WindowManager) b.context.getSystemService(Context.WINDOW_SERVICE)).removeView(b.view);
            added = false;
            if (b.viewStateListener != null) {
                b.viewStateListener.onHide();
            }
        }

        @Override
        public View getView() {
            return b.view;
        }
    }
}
