/*
 * Shows the users who praised a comment, one row per PraiserEntity. Each row has a small avatar
 * built from the user id and the user's name.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;
import com.weltano.yfl.URL;
import com.weltano.yfl.entity.PraiserEntity;

public class PraiserListAdapter extends BaseAdapter<PraiserEntity> {

	public PraiserListAdapter(Context context) {
		super(context);
	}

	@Override
	public PraiserViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.item_comment_praiser, parent, false);
		return new PraiserViewHolder(v);
	}

	class PraiserViewHolder extends ViewHolder {
		SimpleDraweeView ivAvatar;
		TextView tvName;

		public PraiserViewHolder(View v) {
			super(v);
			ivAvatar = (SimpleDraweeView) v.findViewById(R.id.iv_comment_like_avatar);
			tvName = (TextView) v.findViewById(R.id.tv_comment_like_name);
		}

		@Override
		public void onBind(PraiserEntity data, int position) {
			// The avatar address is derived from the numeric user id through URL.getAvatarUrl at
			// the SMALL size, not read from the entity.
			Uri logoUri = Uri.parse(URL.getAvatarUrl(String.valueOf(data.getUserid()), URL.AvatarSize.SMALL));
			ivAvatar.setImageURI(logoUri);
			tvName.setText(data.getName());
		}
	}

}
