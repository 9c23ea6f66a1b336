/*
 * Binds each LanguageBean to a list row: the name goes into the text view, and the check image is
 * shown only for a bean whose check flag is set. Callers move the mark by changing the flags and
 * refreshing the adapter.
 */
package com.dalteto.ocr.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalteto.ocr.R;
import com.dalteto.ocr.bean.LanguageBean;

import java.util.List;

public class ItemClickAdapter extends BaseQuickAdapter<LanguageBean,BaseViewHolder> {


    public ItemClickAdapter(int layoutResId, List<LanguageBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LanguageBean item) {
        bindLanguage(helper,item);
    }

    protected void bindLanguage(BaseViewHolder holder, LanguageBean bean) {
        holder.setText(R.id.language_name,bean.getLanguageName());
        if (bean.isCheck())//如果当前列表是被选中的就显示出一个对号
            holder.getView(R.id.language_img).setVisibility(View.VISIBLE);
        else
            holder.getView(R.id.language_img).setVisibility(View.GONE);
    }
}
