/*
 * Turns DownloadEntity items into rows of item_game_favorite showing a logo, a name, a star
 * rating, a score text and a button. onCreateViewHolder creates one holder per row, and onBind
 * fills it from the entity. A button click resolves the entity at the holder's current position
 * and hands the view, entity and position to the listener registered through
 * setOnButtonClickListener. Clicks are dropped while no listener is set.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;
import com.weltano.yfl.entity.DownloadEntity;
import com.weltano.yfl.utils.Utils;

public class MyFavoriteGameAdapter extends BaseAdapter<DownloadEntity> {

    public MyFavoriteGameAdapter(Context context) {
        super(context);
    }

    /**
     * Optional button callback, checked on each click, so it may be assigned before or after rows
     * are bound.
     */
    private OnButtonClickListener onButtonClickListener;

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent,
                                         int viewType) {
        View view = inflater.inflate(R.layout.item_game_favorite, parent, false);
        return new GameFavoriteViewHolder(view);
    }

    class GameFavoriteViewHolder extends ViewHolder {
        SimpleDraweeView ivLogo;
        TextView tvName;
        RatingBar rbScore;
        TextView tvScore;
        Button button;

        public GameFavoriteViewHolder(View itemView) {
            super(itemView);

            ivLogo = (SimpleDraweeView) itemView.findViewById(R.id.iv_game_favorite_logo);
            tvName = (TextView) itemView.findViewById(R.id.tv_game_favorite_name);
            rbScore = (RatingBar) itemView.findViewById(R.id.rb_game_favorite_score);
            tvScore = (TextView) itemView.findViewById(R.id.tv_game_favorite_score);
            button = (Button) itemView.findViewById(R.id.btn_game_favorite);

            // Unlike the circle and user adapters, this one leaves the button's selected state at
            // its layout default.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onButtonClickListener != null) {
                        // Read at click time rather than stored at bind time, so the entity passed
                        // on matches what the row currently shows.
                        int pos = getPosition();
                        DownloadEntity entity = MyFavoriteGameAdapter.this.getData(pos);
                        onButtonClickListener.onClick(v, entity, pos);
                    }
                }
            });
        }

        @Override
        public void onBind(DownloadEntity data, int position) {
            // The uri stays null when the logo is empty or null, so setImageURI clears the image
            // instead of keeping one from the row this holder showed before.
            Uri uri = null;
            if (!TextUtils.isEmpty(data.getLogo())) {
                uri = Uri.parse(data.getLogo());
            }

            ivLogo.setImageURI(uri);
            tvName.setText(data.getGamename());
            // The stars show the score after Utils.Rating converts it, while the text beside them
            // formats the raw score with the game_score string.
            rbScore.setRating(Utils.Rating(data.getScore()));
            tvScore.setText(context.getString(R.string.game_score, data.getScore()));
        }
    }

    public interface OnButtonClickListener {
        public void onClick(View v, DownloadEntity entity, int pos);
    }
}
