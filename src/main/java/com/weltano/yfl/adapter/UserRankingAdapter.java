/*
 * Shows a user ranking list as one header row followed by one row per entry. Adapter position 0 is
 * the header, bound to whichever entry has rank 1, and position p > 0 binds data index p - 1. The
 * constructor reads the logged-in user's id, which rows compare with entry ids to hide the follow
 * button and to give the first row a special layout. Avatar and follow-button taps go to an
 * optional OnItemViewClickListener with the entity and adapter position.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;
import com.weltano.yfl.activity.BaseActivity;
import com.weltano.yfl.entity.UserRankingEntity;

public class UserRankingAdapter extends BaseAdapter<UserRankingEntity> {
	/**
	 * Ranking kind from 1 to 4, which selects the prefix of the value label in RankingViewHolder.
	 */
	private int type;
	private String userId;
	private OnItemViewClickListener onItemViewClickListener;

	// 列表项类型
	static final int TYPE_HEADER = 0;
	static final int TYPE_BODY = 1;

	public UserRankingAdapter(Context context, int type) {
		super(context);
		this.type = type;
		// The cast requires context to be a BaseActivity; any other Context throws
		// ClassCastException here.
		userId = ((BaseActivity)context).getAppContext().getLoginUserId();
	}

	public void setOnItemViewClickListener(OnItemViewClickListener l) {
		onItemViewClickListener = l;
	}

	/**
	 * Both notify methods do nothing while no listener is set.
	 */
	void notifyAvatarItemClickListener(View v, UserRankingEntity entity, int position) {
		if (onItemViewClickListener != null)
			onItemViewClickListener.onAvatarClick(entity, v, position);
	}

	void notifyFavoriteItemClickListener(View v, UserRankingEntity entity, int position) {
		if (onItemViewClickListener != null)
			onItemViewClickListener.onFavoriteClick(entity, v, position);
	}

	@Override
	public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
		// Any viewType other than the two constants returns null; getItemViewType only produces
		// those two.
		ViewHolder viewHolder = null;
		switch (viewType) {
			case TYPE_HEADER: {
				View itemView = inflater.inflate(R.layout.item_user_ranking_header, parent, false);
				viewHolder = new HeaderViewHolder(itemView);
				break;
			}
			case TYPE_BODY: {
				View itemView = inflater.inflate(R.layout.item_user_ranking, parent, false);
				viewHolder = new RankingViewHolder(itemView);
				break;
			}
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		UserRankingEntity entity;
		int viewType = getItemViewType(position);
		switch (viewType) {
			case TYPE_HEADER:
				HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
				// The header binds the rank-1 entry rather than data index 0, so its content does
				// not depend on list order.
				headerViewHolder.onBind(getFirstData(), 0);
				break;
			case TYPE_BODY:
				if (position > 0) {
					// Shifts by one for the header row, so adapter position 3 binds data index 2.
					entity = getData(position - 1);
					RankingViewHolder viewHolder = (RankingViewHolder) holder;
					viewHolder.onBind(entity, position);
				}
				break;
		}
	}

	/**
	 * Linear scan returning the first entry whose getPosition is 1, or null if no entry has that
	 * rank.
	 */
	UserRankingEntity getFirstData() {
		UserRankingEntity entity = null;
		UserRankingEntity item;
		for (int i = 0; i < getDataSize(); i++) {
			item = getData(i);
			if (item.getPosition() == 1) {
				entity = item;
				break;
			}
		}
		return entity;
	}

	@Override
	public int getItemCount() {
		int dataSize = getDataSize();
		// An empty list yields no rows at all rather than a lone header; otherwise one extra row
		// holds the header.
		if (dataSize == 0)
			return 0;
		return getDataSize() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_HEADER : TYPE_BODY;
	}

	class HeaderViewHolder extends ViewHolder {
		SimpleDraweeView ivCover;
		SimpleDraweeView ivAvatar;
		TextView tvName;

		public HeaderViewHolder(View itemView) {
			super(itemView);
			ivCover = (SimpleDraweeView) itemView.findViewById(R.id.iv_user_ranking_cover);
			ivAvatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_user_ranking_avatar);
			tvName = (TextView) itemView.findViewById(R.id.tv_user_ranking_name);

			ivAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// getFirstData runs again at click time, so the listener can receive null when
					// no entry has rank 1.
					notifyAvatarItemClickListener(view, getFirstData(), getLayoutPosition());
				}
			});
		}

		@Override
		public void onBind(UserRankingEntity entity, int position) {
			// A null entry leaves the header's images and name as they were.
			if (entity != null) {
				if (TextUtils.isEmpty(entity.getCoverimg()))
					ivCover.setImageURI(null);
				else
					ivCover.setImageURI(Uri.parse(entity.getCoverimg()));

				if (TextUtils.isEmpty(entity.getHead()))
					ivAvatar.setImageURI(null);
				else
					ivAvatar.setImageURI(Uri.parse(entity.getHead()));

				tvName.setText(String.format("【%s】占领了头条", entity.getName()));
			}
		}
	}

	class RankingViewHolder extends ViewHolder {
		TextView tvIndex;
		SimpleDraweeView ivAvatar;
		TextView tvName;
		TextView tvValue;
		Button btnFavorite;

		public RankingViewHolder(View itemView) {
			super(itemView);
			tvIndex = (TextView) itemView.findViewById(R.id.tv_user_ranking_index);
			ivAvatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_user_ranking_avatar);
			tvName = (TextView) itemView.findViewById(R.id.tv_user_ranking_name);
			tvValue = (TextView) itemView.findViewById(R.id.tv_user_ranking_value);
			btnFavorite = (Button) itemView.findViewById(R.id.btn_user_ranking_favorite);

			ivAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = getLayoutPosition();
					// Maps the layout position back to a data index, for example position 3 to
					// index 2, and Math.max keeps the index from going negative.
					UserRankingEntity entity = getData(Math.max(0, position - 1));
					notifyAvatarItemClickListener(v, entity, position);
				}
			});

			btnFavorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = getLayoutPosition();
					UserRankingEntity entity = getData(Math.max(0, position - 1));
					notifyFavoriteItemClickListener(v, entity, position);
				}
			});
		}

		@Override
		public void onBind(UserRankingEntity entity, int position) {
			if (!TextUtils.isEmpty(entity.getHead()))
				ivAvatar.setImageURI(Uri.parse(entity.getHead()));
			else
				ivAvatar.setImageURI(null);
			tvName.setText(entity.getName());

			// Compares the first data entry, not the bound one, with the login id. Together with
			// position 1, this marks the first row as the user's own rank when the list starts
			// with that user.
			String uid = String.valueOf(getData(0).getUserid());
			if (position == 1 && uid.equals(userId)) {
				tvIndex.setText("");
				tvValue.setText(String.format("第%d名", entity.getPosition()));
				// Only this layout adds a bottom margin, so the other branch resets it to 0 for
				// recycled rows.
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
				lp.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.offset_main_horizontal_10);
				itemView.setLayoutParams(lp);
			} else {
				tvIndex.setText(String.valueOf(entity.getPosition()));

				if (tvValue != null) {
					// Types outside 1 to 4 set no text, leaving whatever a recycled row last
					// showed.
					switch (type) {
						case 1:
							tvValue.setText("获得砖业度：" + entity.getVal());
							break;
						case 2:
							tvValue.setText("获得人气值：" + entity.getVal());
							break;
						case 3:
							tvValue.setText("获得福米：" + entity.getVal());
							break;
						case 4:
							tvValue.setText("获得狂热度：" + entity.getVal());
							break;
					}
				}

				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
				lp.bottomMargin = 0;
				itemView.setLayoutParams(lp);
			}

			// The follow button is hidden on the user's own entry. Otherwise status 0 shows 关注
			// unselected, and any other status shows 取消关注 selected.
			if (String.valueOf(entity.getUserid()).equals(userId)) {
				btnFavorite.setVisibility(View.GONE);
			} else {
				btnFavorite.setVisibility(View.VISIBLE);
				if (entity.getStatus() == 0) {
					btnFavorite.setText("关注");
					btnFavorite.setSelected(false);
				} else {
					btnFavorite.setText("取消关注");
					btnFavorite.setSelected(true);
				}
			}
		}
	}

	/**
	 * Receives the tapped entity, the tapped view and the adapter position, which counts the
	 * header row and so is not the data index.
	 */
	public interface OnItemViewClickListener {
		void onAvatarClick(UserRankingEntity entity, View view, int position);

		void onFavoriteClick(UserRankingEntity entity, View view, int position);
	}
}
