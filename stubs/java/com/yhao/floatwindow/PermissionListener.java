/*
 * Working replacement for FloatWindow's permission listener (see FloatWindow).
 */
package com.yhao.floatwindow;

public interface PermissionListener {

    void onSuccess();

    void onFail();
}
