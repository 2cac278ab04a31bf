/*
 * Binds a list of picture entities to one preview layout, showing one image per row from the
 * entity's shot URL.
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
import com.weltano.yfl.entity.PictureEntity;

public class GameDetailPreviewAdapter extends BaseAdapter<PictureEntity> {
	public GameDetailPreviewAdapter(Context context) {
		super(context);
	}

	@Override
	public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
		View itemView = inflater.inflate(R.layout.item_game_detail_preview, parent, false);
		return new PreviewViewHolder(itemView);
	}

	/**
	 * Holds the single preview image view, found once per holder.
	 */
	class PreviewViewHolder extends ViewHolder {
		SimpleDraweeView ivPreview;

		public PreviewViewHolder(View itemView) {
			super(itemView);
			ivPreview = (SimpleDraweeView) itemView.findViewById(R.id.iv_game_preview);

		}

		@Override
		public void onBind(PictureEntity entity, int position) {
			// An empty URL sets a null URI so a recycled row drops its earlier image instead of
			// showing it.
			if (TextUtils.isEmpty(entity.getShoturl())) {
				ivPreview.setImageURI(null);
			} else {
				ivPreview.setImageURI(Uri.parse(entity.getShoturl()));
			}
 		}
	}
}
