/*
 * Shows snackbars on a given view, short ones from a string or string resource and long ones with
 * an action button. Exceptions from building or showing them are printed and dropped, so a view
 * with no usable parent shows nothing.
 */
package com.dalteto.ocr.util;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.dalteto.ocr.MyApplication;

public class SnackbarUtil {

    public static void showSnackbarRes(View view,int strId) {
        showSnackbar(view,MyApplication.getInstance().getString(strId));
    }

    public static void showSnackbar(View view,String msg) {
        try {
            Snackbar.make(view,msg,Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showSnackbarAction(View view, String msg, String actionName, final View.OnClickListener listener) {
        try {
            // The wrapper lets a null listener still show the action; tapping it then only
            // dismisses the snackbar.
            Snackbar.make(view,msg,Snackbar.LENGTH_LONG).setAction(actionName, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(view);
                    }
                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
