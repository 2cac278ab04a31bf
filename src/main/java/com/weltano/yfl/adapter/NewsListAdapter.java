/*
 * Binds news entities to rows of the item_news_list layout, one NewsViewHolder per row. Each bind
 * sets the banner image, the title, a bracketed category label, a comment count and a badge driven
 * by the entity's view state.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;
import com.weltano.yfl.entity.NewsEntity;

/**
 * 消息适配器
 */
public class NewsListAdapter extends BaseAdapter<NewsEntity> {

	public NewsListAdapter(Context context) {
		super(context);
	}

	@Override
	public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.item_news_list, parent, false);
		return new NewsViewHolder(v);
	}

	/**
	 * Caches the row's child views once, so that onBind only has to push values into them.
	 */
	public class NewsViewHolder extends ViewHolder {
		SimpleDraweeView ivLogo;
		TextView tvTitle;
		TextView tvLabel;
		TextView tvTucaos;
		ImageView ivBadget;

		public NewsViewHolder(View itemView) {
			super(itemView);
			ivLogo = (SimpleDraweeView) itemView.findViewById(R.id.iv_news_logo);
			tvTitle = (TextView) itemView.findViewById(R.id.tv_news_title);
			tvLabel = (TextView) itemView.findViewById(R.id.tv_news_label);
			tvTucaos = (TextView) itemView.findViewById(R.id.tv_news_tucaos);
			ivBadget = (ImageView) itemView.findViewById(R.id.iv_news_badget);
		}

		@Override
		public void onBind(NewsEntity data, int position) {
			// An empty banner URL clears the image with null, so a reused holder does not keep the
			// previous row's picture.
			if (!TextUtils.isEmpty(data.getBannerurl())) {
				ivLogo.setImageURI(Uri.parse(data.getBannerurl()));
			} else {
				ivLogo.setImageURI(null);
			}
			tvTitle.setText(data.getTitle());
			final String[] labels = context.getResources().getStringArray(R.array.news_labels);
			// The modulo keeps the index in 0 to 4 for a non-negative type, so type 7 picks
			// labels[2] and wraps instead of running past the label array.
			tvLabel.setText(String.format("[%s]", labels[data.getNewstype() % 5]));
			tvTucaos.setText(context.getString(R.string.tucao_count, data.getShitsnum()));
			// Both branches set visibility, because a recycled row must lose the badge when the
			// new item's state is not 1.
			if (data.getViewstate() == 1) {
				ivBadget.setVisibility(View.VISIBLE);
			} else {
				ivBadget.setVisibility(View.GONE);
			}
		}
	}

}
