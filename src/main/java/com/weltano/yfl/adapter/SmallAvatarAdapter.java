/*
 * Binds each praiser entity to a small avatar image, and nothing else, in a list with one layout.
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
import com.weltano.yfl.entity.PraiserEntity;

public class SmallAvatarAdapter extends BaseAdapter<PraiserEntity> {

    public SmallAvatarAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(
                R.layout.item_small_avatar,
                parent,
                false
        );
        return new AvatarViewHolder(itemView);
    }

    class AvatarViewHolder extends ViewHolder {

        SimpleDraweeView ivAvatar;

        public AvatarViewHolder(View itemView) {
            super(itemView);
            ivAvatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_small_avatar);
        }

        @Override
        public void onBind(PraiserEntity entity, int position) {
            // An empty or null head URL sets a null URI, which clears the image so a recycled row
            // never keeps the previous praiser's picture.
            if (TextUtils.isEmpty(entity.getHead())) {
                ivAvatar.setImageURI(null);
            } else {
                ivAvatar.setImageURI(Uri.parse(entity.getHead()));
            }
        }
    }
}
