/*
 * Lists UserFavoriteEntity items as rows of item_user_favorite with an avatar, a name, a
 * popularity line and a button. Each row has one holder, whose onBind copies the name, star count
 * and head image from the entity. A tap on the button goes to the listener set with
 * setOnButtonClickListener, together with the entity and position looked up at tap time. The tap
 * is ignored while no listener is set.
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
import com.weltano.yfl.entity.UserFavoriteEntity;

public class MyFavoriteUserAdapter extends BaseAdapter<UserFavoriteEntity> {

    /**
     * Optional button callback; because it is read on each tap, it can be set after the list is
     * shown.
     */
    private OnButtonClickListener onButtonClickListener;

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public MyFavoriteUserAdapter (Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent,
                                         int viewType) {
        View view = inflater.inflate(R.layout.item_user_favorite, parent, false);
        return new UserFavoriteViewHolder(view);
    }

    public class UserFavoriteViewHolder extends ViewHolder {
        SimpleDraweeView ivAvatar;
        TextView tvName;
        TextView tvHot;
        Button button;

        public UserFavoriteViewHolder(View itemView) {
            super(itemView);

            ivAvatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_user_favorite_avatar);
            tvName = (TextView) itemView.findViewById(R.id.tv_user_favorite_name);
            tvHot = (TextView) itemView.findViewById(R.id.tv_user_favorite_hot);
            button = (Button) itemView.findViewById(R.id.btn_user_favorite);
            // Selected once at creation and never reset in onBind, so all rows show the button in
            // the selected state.
            button.setSelected(true);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onButtonClickListener != null) {
                        // Looked up when tapped rather than stored at bind time, so the listener
                        // receives the entity this holder currently displays.
                        int pos = getPosition();
                        UserFavoriteEntity entity = MyFavoriteUserAdapter.this.getData(pos);
                        onButtonClickListener.onClick(v, entity, pos);
                    }
                }
            });
        }

        @Override
        public void onBind(UserFavoriteEntity data, int position) {
            tvName.setText(data.getName());
            // The star count is appended after a hard-coded label instead of going through a
            // string resource.
            tvHot.setText("人气:" + data.getStar());

            // An empty or null head goes to the else branch, which clears the avatar so a recycled
            // row does not keep an earlier user's picture.
            if (!TextUtils.isEmpty(data.getHead())) {
                ivAvatar.setImageURI(Uri.parse(data.getHead()));
            } else {
                ivAvatar.setImageURI(null);
            }
        }
    }


    public interface OnButtonClickListener {
        public void onClick(View v, UserFavoriteEntity entity, int pos);
    }
}
