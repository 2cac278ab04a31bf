/*
 * Shows each download entity as an icon with its game name and one extra line. The content of that
 * line is fixed by the Type passed to the constructor: HOT rows show the score, and NEW rows show
 * how long ago the game was created, measured against ServerTime.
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
import com.weltano.yfl.net.ServerTime;
import com.weltano.yfl.utils.Utils;
import com.weltano.yfl.view.FocusedTextView;

public class GameIconAdapter extends BaseAdapter<DownloadEntity> {
	public enum Type {
		HOT, NEW,
	}

	/**
	 * Set once and read on every bind, so one adapter instance never mixes hot and new rows.
	 */
	private Type type;

	public GameIconAdapter(Context context, Type type) {
		super(context);
		this.type = type;
	}

	@Override
	public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
		View itemView = inflater.inflate(R.layout.item_game_icon, parent, false);
		return new GameViewHolder(itemView);
	}

	class GameViewHolder extends ViewHolder {
		SimpleDraweeView ivIcon;
		FocusedTextView tvName;
		TextView tvExtra;

		public GameViewHolder(View itemView) {
			super(itemView);
			ivIcon = (SimpleDraweeView) itemView.findViewById(R.id.iv_game_icon);
			tvName = (FocusedTextView) itemView.findViewById(R.id.tv_game_name);
			tvExtra = (TextView) itemView.findViewById(R.id.tv_game_extra);
		}

		@Override
		public void onBind(DownloadEntity entity, int position) {
			// An empty logo gives a null URI, which clears any image left from a reused row.
			Uri logoUri = null;
			if (!TextUtils.isEmpty(entity.getLogo())) {
				logoUri = Uri.parse(entity.getLogo());
			}
			ivIcon.setImageURI(logoUri);
			tvName.setText(entity.getGamename());
			switch (type) {
			case HOT:
				// The score is shown with a one-character unit label appended.
				tvExtra.setText(entity.getScore() + "分");
				break;
			case NEW:
				tvExtra.setText(Utils.getGameTime(ServerTime.getTime(), entity.getCreatedate()));
				break;
			}
		}
	}
}
