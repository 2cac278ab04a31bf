/*
 * Lists ActivityItemEntity rows in item_news_list, with a constructor type that decides once per
 * adapter whether the image and reply-count views appear. onBind sets the banner image and a title
 * decorated from the entity's type and top flag. It also sets a validity label colored by matching
 * its text against resource strings, the reply count, and a badge driven by viewstate.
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
import com.weltano.yfl.entity.ActivityItemEntity;

/**
 * 消息列表
 *
 */
public class TeaHouseAdapter extends BaseAdapter<ActivityItemEntity> {
	/**
	 * Fixed at construction and read in each holder's constructor; there is no setter.
	 */
	private int type;

	public TeaHouseAdapter(Context context, int type) {
		super(context);
		this.type = type;
	}

	@Override
	public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
		View itemView = inflater.inflate(R.layout.item_news_list, parent, false);
		return new TeaViewHolder(itemView);
	}

	class TeaViewHolder extends ViewHolder {
		SimpleDraweeView ivLogo;
		TextView tvTitle;
		TextView tvLabel;
		TextView tvTucaos;
		ImageView ivBadget;

		public TeaViewHolder(View itemView) {
			super(itemView);
			ivLogo = (SimpleDraweeView) itemView.findViewById(R.id.iv_news_logo);
			tvTitle = (TextView) itemView.findViewById(R.id.tv_news_title);
			tvLabel = (TextView) itemView.findViewById(R.id.tv_news_label);
			tvTucaos = (TextView) itemView.findViewById(R.id.tv_news_tucaos);
			ivBadget = (ImageView) itemView.findViewById(R.id.iv_news_badget);

			// Visibility is decided in the constructor, not in onBind, because type is the same
			// for every holder this adapter creates.
			if (type == 1) { // 取消图片和回帖
				ivLogo.setVisibility(View.GONE);
				tvTucaos.setVisibility(View.GONE);
			} else {
				ivLogo.setVisibility(View.VISIBLE);
				tvTucaos.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onBind(ActivityItemEntity entity, int position) {
			// An empty banner sets a null image so a recycled row does not keep the previous
			// picture.
			if (!TextUtils.isEmpty(entity.getBanner())) {
				ivLogo.setImageURI(Uri.parse(entity.getBanner()));
			} else {
				ivLogo.setImageURI(null);
			}

			// Type 5 always gets both the 【官方】 prefix and the 【置顶】 suffix, whatever its istop
			// value; istop 1 adds only the suffix.
			if (entity.getType() == 5) {
				tvTitle.setText("【官方】" + entity.getTitle() + "【置顶】");
			} else if (entity.getIstop() == 1) {
				tvTitle.setText(entity.getTitle() + "【置顶】");
			} else {
				tvTitle.setText(entity.getTitle());
			}

			tvLabel.setText(entity.getValiditydate());
			// Only an exact match with the never_expires or expired string picks blue or gray; any
			// other text is shown in green.
			if (entity.getValiditydate().equals(context.getString(R.string.never_expires))) {
				tvLabel.setTextColor(context.getResources().getColor(R.color.text_blue_light));
			} else if (entity.getValiditydate().equals(context.getString(R.string.expired))) {
				tvLabel.setTextColor(context.getResources().getColor(R.color.text_gray));
			} else {
				tvLabel.setTextColor(context.getResources().getColor(R.color.text_green));
			}
			tvTucaos.setText(entity.getCommentcount() + "条回帖");

			// Both branches set visibility, so a recycled row never keeps a badge from an earlier
			// entity.
			if (entity.getViewstate() == 1) {
				ivBadget.setVisibility(View.VISIBLE);
			} else {
				ivBadget.setVisibility(View.GONE);
			}
		}
	}
}
