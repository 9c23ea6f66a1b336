/*
 * Working replacement for BRVAH's draggable adapter: this app uses it as a plain BaseQuickAdapter
 * and never turns dragging on.
 */
package com.chad.library.adapter.base;

import java.util.List;

public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }
}
