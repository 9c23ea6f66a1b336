/*
 * Working replacement for FloatWindow's view state listener (see FloatWindow).
 */
package com.yhao.floatwindow;

public interface ViewStateListener {

    void onShow();

    void onPositionUpdate(int x, int y);

    void onHide();

    void onMoveAnimStart();

    void onMoveAnimEnd();

    void onBackToDesktop();
}
