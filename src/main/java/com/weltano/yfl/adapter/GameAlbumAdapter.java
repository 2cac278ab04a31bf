/*
 * Lists GameAlbumEntity items with the item_game_album layout. Each row shows a cover image, the
 * poster's avatar, the user name, a time text and a count line. Image URLs go to Fresco
 * SimpleDraweeView. The time is measured against the server clock from ServerTime rather than the
 * device clock.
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
import com.weltano.yfl.entity.GameAlbumEntity;
import com.weltano.yfl.net.ServerTime;
import com.weltano.yfl.utils.Utils;

public class GameAlbumAdapter extends BaseAdapter<GameAlbumEntity> {

    public GameAlbumAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_game_album, parent, false);
        return new GameAlbumViewHolder(itemView);
    }

    class GameAlbumViewHolder extends ViewHolder {
        SimpleDraweeView ivCover;
        SimpleDraweeView ivAvatar;
        TextView tvName;
        TextView tvTime;
        TextView tvTucaos;

        public GameAlbumViewHolder(View itemView) {
            super(itemView);
            ivCover = (SimpleDraweeView) itemView.findViewById(R.id.iv_game_album_cover);
            ivAvatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_game_album_avatar);
            tvName = (TextView) itemView.findViewById(R.id.tv_game_album_name);
            tvTime = (TextView) itemView.findViewById(R.id.tv_game_album_time);
            tvTucaos = (TextView) itemView.findViewById(R.id.tv_game_album_tucaos);
        }

        @Override
        public void onBind(GameAlbumEntity entity, int position) {
            // An empty or null image URL clears the view with a null URI, so a recycled holder
            // does not keep the previous row's cover.
            if (!TextUtils.isEmpty(entity.getImg())) {
                ivCover.setImageURI(Uri.parse(entity.getImg()));
            } else {
                ivCover.setImageURI(null);
            }
            // The avatar follows the same rule, so rows without a head URL show no avatar.
            if (!TextUtils.isEmpty(entity.getHead())) {
                ivAvatar.setImageURI(Uri.parse(entity.getHead()));
            } else {
                ivAvatar.setImageURI(null);
            }
            tvName.setText(entity.getUsername());
            // Utils.getMessageTime receives the current server time and the entity's creation date
            // and produces the displayed text.
            tvTime.setText(Utils.getMessageTime(ServerTime.getTime(), entity.getCreatedate()));
            // The getShitcount value is formatted into the tucao_count string resource.
            tvTucaos.setText(context.getString(R.string.tucao_count, entity.getShitcount()));
        }
    }
}
