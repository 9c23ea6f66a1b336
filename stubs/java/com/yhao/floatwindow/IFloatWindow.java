/*
 * Working replacement for FloatWindow's window handle (see FloatWindow).
 */
package com.yhao.floatwindow;

import android.view.View;

public abstract class IFloatWindow {

    public abstract void show();

    public abstract void hide();

    public abstract View getView();
}
