/*
 * Lists comment replies with avatar, sender name, relative time and content. An optional listener
 * receives taps on the avatar. Each holder wires the avatar click to notifyAvatarClickListener.
 * That method looks up the entity for the clicked position and forwards it.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;
import com.weltano.yfl.URL;
import com.weltano.yfl.entity.ReviewEntity;
import com.weltano.yfl.net.ServerTime;
import com.weltano.yfl.utils.Utils;

/**
 * 评论列表适配器
 */
public class ReviewAdapter extends BaseAdapter<ReviewEntity> {
	/**
	 * Null until setOnAvatarItemClickListener is called. Avatar taps are then ignored.
	 */
	private OnItemViewClickListener onItemViewClickListener;

	public interface OnItemViewClickListener {
		void onAvatarClick(ReviewEntity entity, View view, int position);
	}

	public ReviewAdapter(Context context) {
		super(context);
	}

	@Override
	public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.item_comment_review, parent, false);
		return new ReviewViewHolder(v);
	}

	public void setOnAvatarItemClickListener(OnItemViewClickListener l) {
		this.onItemViewClickListener = l;
	}

	private void notifyAvatarClickListener(View view, int position) {
		if (onItemViewClickListener != null) {
			// The entity is fetched by position at click time, so the listener gets whatever item
			// sits at that position now.
			onItemViewClickListener.onAvatarClick(getData(position), view, position);
		}
	}

	public class ReviewViewHolder extends ViewHolder {
		SimpleDraweeView ivAvatar;
		TextView tvName;
		TextView tvTime;
		TextView tvContent;

		public ReviewViewHolder(View v) {
			super(v);
			ivAvatar = (SimpleDraweeView) v.findViewById(R.id.iv_comment_review_avatar);
			tvName = (TextView) v.findViewById(R.id.tv_comment_review_name);
			tvTime = (TextView) v.findViewById(R.id.tv_comment_review_time);
			tvContent = (TextView) v.findViewById(R.id.tv_comment_review_content);
			ivAvatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// getLayoutPosition is read inside the click, not captured during bind, so the
					// position stays current after items move.
					notifyAvatarClickListener(v, getLayoutPosition());
				}
			});
		}

		@Override
		public void onBind(ReviewEntity data, int position) {
			Uri uri = Uri.parse(URL.getAvatarUrl(String.valueOf(data.getFuserid()), URL.AvatarSize.SMALL));
			tvName.setText(data.getFromName());
			ivAvatar.setImageURI(uri);
			// The time text is computed against ServerTime.getTime() rather than the device clock,
			// relative to the review's creation date.
			tvTime.setText(Utils.getMessageTime(ServerTime.getTime(), data.getCreatedate()));
			// A target user id of 0 means a direct review with plain content. Otherwise a
			// review_to prefix naming the target is parsed as HTML and the plain content is
			// appended after it.
			if (data.getTuserid() == 0) {
				tvContent.setText(data.getContent());
			} else {
				tvContent.setText(Html.fromHtml(context.getString(R.string.review_to, data.getToName())));
				tvContent.append(data.getContent());
			}
		}

	}

}
