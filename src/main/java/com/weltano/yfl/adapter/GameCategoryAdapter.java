/*
 * Shows game categories as rows that each pair a background image with a category name.
 * onCreateViewHolder inflates item_game_category and wraps it in a CategoryViewHolder, which looks
 * up its views once; onBind then fills them from each GameClassifyEntity.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;
import com.weltano.yfl.entity.GameClassifyEntity;

public class GameCategoryAdapter extends BaseAdapter<GameClassifyEntity> {

    public GameCategoryAdapter(Context context) {
        super(context);
    }

    class CategoryViewHolder extends BaseAdapter<GameClassifyEntity>.ViewHolder{
        FrameLayout fl_layout;
        SimpleDraweeView find_sort_bg;
        TextView find_sort_title;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            fl_layout = (FrameLayout) itemView.findViewById(R.id.fl_layout);
            find_sort_bg = (SimpleDraweeView) itemView.findViewById(R.id.find_sort_bg);
            find_sort_title = (TextView) itemView.findViewById(R.id.find_sort_title);
        }

        @Override
        public void onBind(GameClassifyEntity entity, int position) {
            Uri logoUri = null;
            // An empty image string leaves the URI null, and null is still passed to setImageURI,
            // so a reused holder drops the previous category's picture instead of keeping it.
            if (!TextUtils.isEmpty(entity.getTypeimg()))
                logoUri = Uri.parse(entity.getTypeimg());
            find_sort_bg.setImageURI(logoUri);
            // The name is set on every bind, so a reused row never keeps the text of the category
            // it showed before.
            find_sort_title.setText(entity.getTypename());
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_game_category, parent, false);
        return new CategoryViewHolder(itemView);
    }

}
