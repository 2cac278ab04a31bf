/*
 * Turns the style-1 download list into a ranked billboard whose first row is a headline header.
 * getItemViewType marks position 0 as the header and every other position as a body row, and
 * onCreateViewHolder inflates the matching layout. Body rows print their position as the rank and
 * then reuse the parent's download row binding, including its button. The header shows the game's
 * banner, its logo and its name in a headline sentence, and has no download button.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;
import com.weltano.yfl.entity.DownloadEntity;

public class Style1BillboardAdapter extends Style1DownloadAdapter {

    /**
     * View-type keys returned by getItemViewType and switched on in onCreateViewHolder. Any type
     * without a case there gets a null holder.
     */
    static final int TYPE_HEADER = 0;
    static final int TYPE_BODY = 1;

    public Style1BillboardAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_HEADER:
                final View headerView = inflater.inflate(
                        R.layout.item_game_billboard_header,
                        parent,
                        false
                );
                viewHolder = new HeaderViewHolder(headerView);
                break;
            case TYPE_BODY:
                final View itemView = inflater.inflate(
                        R.layout.item_game_billboard_style1,
                        parent,
                        false
                );
                viewHolder = new BillboardViewHolder(itemView);
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the view type depends on position; which entity each row receives is left to the
        // base adapter.
        return position == 0 ? TYPE_HEADER : TYPE_BODY;
    }

    class BillboardViewHolder extends DownloadViewHolder {

        TextView tvIndex;

        public BillboardViewHolder(View itemView) {
            super(itemView);
            tvIndex = (TextView) itemView.findViewById(R.id.tv_game_billboard_index);
        }

        @Override
        public void onBind(DownloadEntity entity, int position) {
            // The rank is the raw position, so with the header at position 0 the first body row
            // reads 1. The rank is set before the parent bind fills the rest of the row.
            tvIndex.setText(String.valueOf(position));
            super.onBind(entity, position);
        }
    }

    /**
     * Extends the base row holder directly, so the header gets none of the download views or the
     * button listener.
     */
    class HeaderViewHolder extends BaseAdapter<DownloadEntity>.ViewHolder {

        SimpleDraweeView ivCover;
        SimpleDraweeView ivAvatar;

        TextView tvName;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ivCover = (SimpleDraweeView) itemView.findViewById(R.id.iv_game_billboard_cover);
            ivAvatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_game_billboard_avatar);
            tvName = (TextView) itemView.findViewById(R.id.tv_game_billboard_name);
        }

        @Override
        public void onBind(DownloadEntity entity, int position) {
            // A missing banner or logo sets a null URI, so a recycled header drops the old image.
            if (TextUtils.isEmpty(entity.getBanner())) {
                ivCover.setImageURI(null);
            } else {
                ivCover.setImageURI(Uri.parse(entity.getBanner()));
            }
            if (TextUtils.isEmpty(entity.getLogo())) {
                ivAvatar.setImageURI(null);
            } else {
                ivAvatar.setImageURI(Uri.parse(entity.getLogo()));
            }
            // The game name is placed in brackets inside a fixed headline sentence.
            tvName.setText(String.format("【%s】占领了头条", entity.getGamename()));
        }
    }
}
