/*
 * Feeds CircleFavoriteEntity items into rows of the item_circle_favorite layout, each with a logo,
 * a title, a notice line and a button. onCreateViewHolder builds one holder per row, and the
 * holder's onBind copies the entity's fields into its views. A button click looks up the entity at
 * the holder's current position and passes it, with the view and position, to the listener set
 * through setOnButtonClickListener. While no listener is set, clicks do nothing.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;
import com.weltano.yfl.entity.CircleFavoriteEntity;

public class MyFavoriteCircleAdapter extends BaseAdapter<CircleFavoriteEntity> {

    /**
     * Optional button callback, read on every click, so it can be set or replaced after rows
     * already exist.
     */
    private OnButtonClickListener onButtonClickListener;

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public MyFavoriteCircleAdapter (Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent,
                                         int viewType) {
        View view = inflater.inflate(R.layout.item_circle_favorite, parent, false);
        return new CircleFavoriteViewHolder(view);
    }

    public class CircleFavoriteViewHolder extends ViewHolder {
        SimpleDraweeView ivAvatar;
        TextView tvName;
        TextView tvHot;
        Button button;

        public CircleFavoriteViewHolder(View itemView) {
            super(itemView);

            ivAvatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_circle_favorite_logo);
            tvName = (TextView) itemView.findViewById(R.id.tv_circle_favorite_name);
            tvHot = (TextView) itemView.findViewById(R.id.tv_circle_favorite_hot);
            button = (Button) itemView.findViewById(R.id.btn_circle_favorite);
            // Set once when the holder is created, and onBind never changes it, so every row,
            // recycled or not, shows its button selected.
            button.setSelected(true);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onButtonClickListener != null) {
                        // The position is read when the click happens rather than captured in
                        // onBind, so the listener gets the entity this holder shows at that
                        // moment.
                        int pos = getPosition();
                        CircleFavoriteEntity entity = MyFavoriteCircleAdapter.this.getData(pos);
                        onButtonClickListener.onClick(v, entity, pos);
                    }
                }
            });
        }

        @Override
        public void onBind(CircleFavoriteEntity data, int position) {
            tvName.setText(data.getTitle());
            tvHot.setText(data.getNotice());

            // An empty or null logo takes the else branch, which clears the image so a recycled
            // row does not keep an earlier circle's logo.
            if (!TextUtils.isEmpty(data.getLogo())) {
                ivAvatar.setImageURI(Uri.parse(data.getLogo()));
            } else {
                ivAvatar.setImageURI(null);
            }
        }
    }


    public interface OnButtonClickListener {
        public void onClick(View v, CircleFavoriteEntity entity, int pos);
    }
}
