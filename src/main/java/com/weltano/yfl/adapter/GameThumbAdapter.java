/*
 * Shows a row of picked image URIs followed by one "add" tile, with the total number of tiles
 * capped at maxSize. getItemViewType marks positions inside the data as thumbnails (0) and the
 * first position past it as the footer (1). onCreateViewHolder and onBindViewHolder both switch on
 * that type: a thumbnail is bound with its URI and the footer with null. Delete taps on a
 * thumbnail and taps on the footer both go to one listener, along with the layout position.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;

public class GameThumbAdapter extends BaseAdapter<Uri> {

    /**
     * Tile cap: 3 until the constructor replaces it with its argument.
     */
    private int maxSize = 3;
    // Click listener
    private OnItemClickListener onItemClickListener;

    public GameThumbAdapter(Context context, int max) {
        super(context);
        maxSize = max;
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        View itemView;
        if (viewType == 0) {
            itemView = inflater.inflate(R.layout.item_game_thumb, parent, false);
            viewHolder = new ThumbViewHolder(itemView);
        } else {
            itemView = inflater.inflate(R.layout.item_game_thumb_add, parent, false);
            viewHolder = new FooterViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on every holder coming from this adapter's onCreateViewHolder.
        ViewHolder viewHolder = (ViewHolder)holder;
        if (getItemViewType(position) == 0) {
            Uri data = getData(position);
            viewHolder.onBind(data,position);
        } else {
            // The footer has no data item, so it is bound with null rather than calling getData
            // past the end of the data.
            viewHolder.onBind(null,position);
        }
    }

    /**
     * With maxSize 3: no images gives 1 tile (just the footer), 2 images give 3 tiles, and 3
     * images give min(3, 4) = 3, so the footer drops out once the cap is reached. Data beyond
     * maxSize is never shown.
     */
    @Override
    public int getItemCount() {
        // One extra item for the add footer, capped at maxSize
        return Math.min(maxSize,getDataSize()+1);
    }

    @Override
    public int getItemViewType(int position) {
        // 0 = thumbnail, 1 = add footer
        return (position < getDataSize() ? 0 : 1);
    }

    class FooterViewHolder extends ViewHolder {

        SimpleDraweeView ivThumb;

        public FooterViewHolder(View itemView) {
            super(itemView);

            ivThumb = (SimpleDraweeView) itemView.findViewById(R.id.iv_game_thumb);

            ivThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onAddClick(getLayoutPosition());
                    }
                }
            });
        }

        @Override
        public void onBind(Uri entity, int position) {
            // The footer is shown only while its position is under maxSize and is hidden
            // otherwise.
            if (position < maxSize) {
                ivThumb.setVisibility(View.VISIBLE);
            } else {
                ivThumb.setVisibility(View.GONE);
            }
        }
    }

    class ThumbViewHolder extends ViewHolder {
        SimpleDraweeView ivThumb;
        ImageView ivThumbDel;

        public ThumbViewHolder(View itemView) {
            super(itemView);

            ivThumb = (SimpleDraweeView) itemView.findViewById(R.id.iv_game_thumb);
            ivThumbDel = (ImageView) itemView.findViewById(R.id.iv_game_thumb_del);

            ivThumbDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onDeleteClick(getLayoutPosition());
                    }
                }
            });
        }

        @Override
        public void onBind(Uri entity, int position) {
            // The URI is passed straight to the view; there is no empty or null check here.
            ivThumb.setImageURI(entity);
        }
    }

    /**
     * Both callbacks receive only a position, so the caller looks up or changes the data itself.
     */
    public interface OnItemClickListener {
        /**
         * {@code position} is the layout position of the clicked item.
         */
        void onAddClick(int position);
        void onDeleteClick(int position);
    }
}
