/*
 * Holds one mutable static boolean, false until some caller sets it.
 */
package com.dalteto.ocr.util;

public class GlobalFlags {
    /** 全局标志变量 */
    public static boolean bottomDialogShowing = false;
}
