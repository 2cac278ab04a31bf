/*
 * Lists GameAlbumEntity items as cover images only, using the item_game_album2 layout. Each holder
 * loads the entity's image URL into a Fresco SimpleDraweeView.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;
import com.weltano.yfl.entity.GameAlbumEntity;

public class GameAlbumCoverAdapter extends BaseAdapter<GameAlbumEntity> {

    public GameAlbumCoverAdapter(Context context) {
        super(context);
    }

    @Override
    public GameAlbumViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_game_album2, parent, false);
        return new GameAlbumViewHolder(itemView);
    }

    class GameAlbumViewHolder extends ViewHolder {
        SimpleDraweeView ivCover;

        public GameAlbumViewHolder(View itemView) {
            super(itemView);
            ivCover = (SimpleDraweeView) itemView.findViewById(R.id.iv_game_album_cover);
        }

        @Override
        public void onBind(GameAlbumEntity entity, int position) {
            // An empty or null image URL sets a null URI, which clears a recycled view instead of
            // leaving the old cover in place.
            if (!TextUtils.isEmpty(entity.getImg())) {
                ivCover.setImageURI(Uri.parse(entity.getImg()));
            } else {
                ivCover.setImageURI(null);
            }
        }
    }
}
