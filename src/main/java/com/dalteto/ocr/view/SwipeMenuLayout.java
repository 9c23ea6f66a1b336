/*
 * Lays out a row whose first child fills the width and whose other children sit side by side just
 * past one edge, and reveals them by scrolling the whole group sideways. menuWidth, summed in
 * onMeasure, bounds the layout, the drag and the snap. onInterceptTouchEvent takes a gesture over
 * once the finger moves sideways past the touch slop. onTouchEvent then follows the drag and, on
 * release, snaps fully open or fully closed.
 */
package com.dalteto.ocr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row whose first child is its content and whose other children form a menu beside it:
 * swiping the row sideways reveals the menu, swiping back or tapping the content hides it. With
 * left swipe the menu sits on the right. In iOS mode a tap on an open row only closes it.
 */
public class SwipeMenuLayout extends ViewGroup {

    private final int touchSlop;
    private boolean ios = true;
    private boolean leftSwipe = true;
    private int menuWidth;
    private float downX;
    private float lastX;
    private boolean openOnDown;

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuLayout setIos(boolean ios) {
        this.ios = ios;
        return this;
    }

    public SwipeMenuLayout setLeftSwipe(boolean leftSwipe) {
        this.leftSwipe = leftSwipe;
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == 0) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
                height = child.getMeasuredHeight();
            } else {
                // Menu children take the width their layout params ask for and exactly the
                // content's height, which is known because child 0 is measured first.
                child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
                        child.getLayoutParams().width), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                menuWidth += child.getMeasuredWidth();
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        // With left swipe the menu starts just right of the content and positive scroll shows it;
        // otherwise it starts just left of the content and negative scroll shows it. With width
        // 1080 and a 300-wide menu, x starts at 1080 or at -300.
        int x = leftSwipe ? width : -menuWidth;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == 0) {
                child.layout(0, 0, width, child.getMeasuredHeight());
            } else {
                child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
                x += child.getMeasuredWidth();
            }
        }
    }

    private boolean isMenuOpen() {
        return getScrollX() != 0;
    }

    private void closeMenu() {
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // lastX is set here because once a move is intercepted, onTouchEvent never sees
                // the DOWN.
                downX = lastX = event.getX();
                openOnDown = isMenuOpen();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                // A tap on the content of an open row closes it; in iOS mode the tap stops there.
                if (openOnDown && event.getX() < getWidth() - getScrollX()) {
                    closeMenu();
                    // Returning true gives the content a cancel instead of this UP, so its click
                    // does not run. With left swipe, width 1080 and scroll 300, taps left of x 780
                    // count as content.
                    return ios;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left raises the scroll by the same amount, clamped to the
                // menu's range: with menuWidth 300 and scroll 250, an 80 px move left gives 330,
                // which is kept at 300.
                int scroll = (int) (getScrollX() + lastX - event.getX());
                lastX = event.getX();
                scrollTo(leftSwipe ? Math.max(0, Math.min(menuWidth, scroll)) : Math.min(0, Math.max(-menuWidth, scroll)), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps open only past half: with menuWidth 300, scroll 160 opens to 300 and
                // scroll 150 closes.
                scrollTo(Math.abs(getScrollX()) > menuWidth / 2 ? (leftSwipe ? menuWidth : -menuWidth) : 0, 0);
                return true;
            default:
                return true;
        }
    }
}
