/*
 * Binds Media records to draggable rows of a swipe menu layout: each row shows the record's text,
 * cut to 50 characters, and its compressed image as a round thumbnail, and reports taps on two
 * child views.
 */
package com.dalteto.ocr.adapter;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalteto.ocr.R;
import com.dalteto.ocr.bean.Media;
import com.dalteto.ocr.view.CircleImageView;
import com.dalteto.ocr.view.SwipeMenuLayout;

import java.util.List;

public class ItemDragAdapter extends BaseItemDraggableAdapter {


    public ItemDragAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object o) {
        // Each data item must be a Media; anything else fails with a ClassCastException.
        bindMediaItem(helper, (Media) o);

    }

    protected void bindMediaItem(BaseViewHolder baseViewHolder, Media media) {
        ((SwipeMenuLayout) baseViewHolder.itemView).setIos(false).setLeftSwipe(true);
        // A reused row may still be swiped open from the record it showed before.
        baseViewHolder.itemView.scrollTo(0, 0);
        //内容.
        String name = media.getContent();
        // Text of 60 characters shows its first 50 plus an ellipsis; null or shorter text is set
        // as is.
        baseViewHolder.setText(R.id.user_title, name != null && name.length() > 50 ? name.substring(0, 50) + "…" : name);
        //缩略图.
        Glide.with(mContext)
                .load(media.getFileCompressPath())
                .asBitmap()
               .placeholder(R.drawable.default_pos)
                .into((CircleImageView) baseViewHolder.getView(R.id.user_img));

        baseViewHolder
                .addOnClickListener(R.id.user_rec)
                .addOnClickListener(R.id.bd);


    }

}
