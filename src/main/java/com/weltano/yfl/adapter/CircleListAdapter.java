/*
 * Renders each CircleEntity as a list row with a logo, title, notice, a line of member and post
 * counts, and an optional badge. CircleViewHolder looks up its views once in its constructor.
 * onBind rewrites every one of them from the entity, so a recycled row carries nothing over from
 * its previous item.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;
import com.weltano.yfl.entity.CircleEntity;

public class CircleListAdapter extends BaseAdapter<CircleEntity> {

    public CircleListAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(
     LayoutInflater inflater, ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_circle_list, parent, false);
        return new CircleViewHolder(itemView);
    }

    class CircleViewHolder extends ViewHolder {
        SimpleDraweeView ivLogo;
        TextView tvTitle;
        TextView tvInfo;
        TextView tvIntro;
        ImageView ivBadge;

        public CircleViewHolder(View itemView) {
            super(itemView);
            ivLogo = (SimpleDraweeView) itemView.findViewById(R.id.iv_circle_icon);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_circle_title);
            tvInfo = (TextView) itemView.findViewById(R.id.tv_circle_info);
            tvIntro = (TextView) itemView.findViewById(R.id.tv_circle_intro);
            ivBadge = (ImageView) itemView.findViewById(R.id.iv_circle_badge);
        }

        @Override
        public void onBind(CircleEntity item, int position) {
            // An empty logo sets a null URI, which clears the image a recycled view may still
            // hold.
            if (!TextUtils.isEmpty(item.getLogo())) {
                ivLogo.setImageURI(Uri.parse(item.getLogo()));
            } else {
                ivLogo.setImageURI(null);
            }
            tvTitle.setText(item.getTitle());
            tvIntro.setText(item.getNotice());
            // setText replaces the whole line before the optional append, so the suffix never
            // piles up across rebinds; with 12 people and 30 comments the line reads 12人，30个帖子.
            tvInfo.setText(String.format("%d人，%d个帖子", item.getPerson(), item.getComment()));
            if (item.getLevel() == 1) {
                tvInfo.append("（我是圈主）");
            }
            // Only viewstate 1 shows the badge. GONE for any other value also frees the badge's
            // layout space.
            if (item.getViewstate() == 1) {
                ivBadge.setVisibility(View.VISIBLE);
            } else {
                ivBadge.setVisibility(View.GONE);
            }
        }
    }
}
