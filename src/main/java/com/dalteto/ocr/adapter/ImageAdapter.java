/*
 * Feeds a RecyclerView with picked images, each cell showing the image and one overlay for its
 * recognition state, plus a trailing add cell while fewer than selectLimit images are present.
 * setImages copies the given list, appends an empty ImageItem as the add cell when there is room,
 * records that in isAdd and refreshes the whole list. Each holder binds by position, remembers the
 * position it should report, and forwards clicks to the single OnItemClickListener set through
 * setItemClickListener. The context must be an Activity, because binding casts it for the image
 * picker's loader.
 */
package com.dalteto.ocr.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalteto.ocr.R;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Copy of the caller's list, which after setImages may end with the empty add-cell item;
     * getItemCount counts that item too.
     */
    private List<ImageItem> images;
    private int selectLimit;
    /**
     * True only when the last entry of images is the add-cell placeholder.
     */
    private boolean isAdd;

    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public ImageAdapter(Context context, List<ImageItem> images, int selectLimit) {
        // selectLimit is assigned before setImages because setImages compares the item count
        // against it.
        this.context = context;
        this.selectLimit = selectLimit;
        inflater = LayoutInflater.from(context);
        setImages(images);
    }

    public void setImages(List<ImageItem> images) {
        this.images = new ArrayList<>(images);
        // The count is taken before the placeholder is added: with selectLimit 9, three images
        // give four items with the last one as the add cell, while nine images give nine items and
        // no add cell.
        if (getItemCount() < selectLimit) {
            this.images.add(new ImageItem());
            isAdd = true;
        } else {
            isAdd = false;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageViewHolder(inflater.inflate(R.layout.list_item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        holder.bind(position);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private ImageView successIcon;
        private ImageView failedIcon;
        private ImageView deleteIcon;
        private ProgressBar progressBar;
        /**
         * Position that onClick reports, which bind sets from its argument except for the add
         * cell.
         */
        private int position;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_img);
            successIcon = itemView.findViewById(R.id.iv_success);
            failedIcon = itemView.findViewById(R.id.iv_failed);
            deleteIcon = itemView.findViewById(R.id.iv_delete);
            progressBar = itemView.findViewById(R.id.iv_progress_bar);
        }

        public void bind(int position) {
            itemView.setOnClickListener(this);
            // The item is read even for the add cell, where it is the empty placeholder and goes
            // unused.
            ImageItem imageItem = images.get(position);
            //添加
            if (isAdd && position == getItemCount() - 1) {
                //隐藏气泡
                progressBar.setVisibility(View.GONE);
                successIcon.setVisibility(View.INVISIBLE);
                failedIcon.setVisibility(View.INVISIBLE);
                deleteIcon.setVisibility(View.INVISIBLE);
                imageView.setImageResource(R.drawable.selector_image_add);
                //添加项的点击位置固定为 11
                position = 11;
            } else {
                //显示图片
                ImagePicker.getInstance().getImageLoader().displayImage((Activity) context, imageItem.path, imageView, 0, 0);
                // Every state branch sets all four overlay views, since a recycled holder may
                // still show the overlay of the item it bound before; an unmatched state hides
                // them all.
                if (images.get(position).getRecognizeState().equals("recognizeSucceed")) {
                    //显示气泡、成功
                    progressBar.setVisibility(View.GONE);
                    successIcon.setVisibility(View.VISIBLE);
                    failedIcon.setVisibility(View.INVISIBLE);
                    deleteIcon.setVisibility(View.INVISIBLE);
                } else if (images.get(position).getRecognizeState().equals("recognizeFailed")) {
                    //显示气泡、失败
                    progressBar.setVisibility(View.GONE);
                    successIcon.setVisibility(View.INVISIBLE);
                    failedIcon.setVisibility(View.VISIBLE);
                    deleteIcon.setVisibility(View.INVISIBLE);
                } else if (images.get(position).getRecognizeState().equals("recognizeLoading")) {
                    //显示气泡、打转
                    progressBar.setVisibility(View.VISIBLE);
                    successIcon.setVisibility(View.INVISIBLE);
                    failedIcon.setVisibility(View.INVISIBLE);
                    deleteIcon.setVisibility(View.INVISIBLE);
                    // Returning here skips the assignment below, so the position is stored first.
                    this.position = position;
                    return;
                } else if (images.get(position).getRecognizeState().equals("recognizeDelete")) {
                    //显示气泡、删除。
                    progressBar.setVisibility(View.GONE);
                    successIcon.setVisibility(View.INVISIBLE);
                    failedIcon.setVisibility(View.INVISIBLE);
                    deleteIcon.setVisibility(View.VISIBLE);
                } else {
                    //隐藏气泡
                    progressBar.setVisibility(View.GONE);
                    successIcon.setVisibility(View.INVISIBLE);
                    failedIcon.setVisibility(View.INVISIBLE);
                    deleteIcon.setVisibility(View.INVISIBLE);
                }

            }
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Clicks before any listener is set are dropped; the listener gets the stored position
            // rather than the holder's current adapter position, so it is only as fresh as the
            // last bind.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, position);
            }
        }
    }
}
