package com.dalteto.ocr.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A clickable layout that shows a ripple over its own background when touched.
 */
public class LayoutRipple extends FrameLayout {

    public LayoutRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setForeground(new RippleDrawable(ColorStateList.valueOf(Color.argb(0x40, 0, 0, 0)), null,
                new ColorDrawable(Color.WHITE)));
    }
}
