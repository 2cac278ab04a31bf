/*
 * Turns a list of game comments into three kinds of rows: editor, hot and public comments, picked
 * from each entity's type code. getItemViewType maps that code to a view type, onCreateViewHolder
 * inflates the matching layout, and each holder's onBind fills it in. A section header is shown on
 * the first row of each run of equal view types. Comment rows pass taps on the avatar, name,
 * pictures, like, reply and delete through the notify methods to one optional listener, along with
 * the entity at the tapped position. Expand state for comment text lives in one array that every
 * holder shares.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;
import com.weltano.yfl.activity.BaseActivity;
import com.weltano.yfl.entity.GameCommentEntity;
import com.weltano.yfl.net.ServerTime;
import com.weltano.yfl.tools.SettingPreference;
import com.weltano.yfl.utils.Network;
import com.weltano.yfl.utils.Utils;
import com.weltano.yfl.view.ExpandableTextView;

public class GameDetailCommentAdapter extends BaseAdapter<GameCommentEntity> {
	/**
	 * View-type ids are 0, 1 and 2; these differ from the entity type codes 3, 2 and 1 that
	 * getItemViewType maps onto them.
	 */
	public static final int TYPE_EDITOR_COMMENT = 0;
	public static final int TYPE_HOT_COMMENT = TYPE_EDITOR_COMMENT + 1;
	public static final int TYPE_PUBLIC_COMMENT = TYPE_HOT_COMMENT + 1;

	/**
	 * Receives row taps; each call carries the entity at the holder's position at tap time, the
	 * tapped view and that position.
	 */
	public interface OnItemViewClickListener {
		void onAvatarClick(GameCommentEntity entity, View v, int position);

		void onLinkClick(GameCommentEntity entity, View v, int position);

		void onZanClick(GameCommentEntity entity, View v, int position);

		void onReviewClick(GameCommentEntity entity, View v, int position);

		/**
		 * index is the thumbnail slot 0 to 2, matching the picimg1 to picimg3 fields.
		 */
		void onPictureClick(GameCommentEntity entity, View v, int position, int index);

		void onDeleteClick(GameCommentEntity entity, View v, int position);
	}

	private OnItemViewClickListener onItemViewClickListener;
	/**
	 * Shared by every holder and keyed by adapter position, so expand state stored here follows
	 * the item rather than a reused view.
	 */
	private SparseBooleanArray mCollapsedStatusArray = new SparseBooleanArray();
	private String userId;

	/**
	 * The context must be a BaseActivity, or the cast fails; the login user id is read once here.
	 */
	public GameDetailCommentAdapter(Context context) {
		super(context);
		userId = ((BaseActivity) context).getAppContext().getLoginUserId();
	}

	public void setOnItemViewClickListener(OnItemViewClickListener l) {
		this.onItemViewClickListener = l;
	}

	/**
	 * Each notify method does nothing when no listener is set, so rows can be tapped safely
	 * without one.
	 */
	void notifyAvatarClickListener(View v, int position) {
		if (this.onItemViewClickListener != null) {
			this.onItemViewClickListener.onAvatarClick(getData(position), v, position);
		}
	}

	void notifyLinkClickListener(View v, int position) {
		if (this.onItemViewClickListener != null) {
			this.onItemViewClickListener.onLinkClick(getData(position), v, position);
		}
	}

	void notifyZanClickListener(View v, int position) {
		if (this.onItemViewClickListener != null) {
			this.onItemViewClickListener.onZanClick(getData(position), v, position);
		}
	}

	void notifyReviewClickListener(View v, int position) {
		if (this.onItemViewClickListener != null) {
			this.onItemViewClickListener.onReviewClick(getData(position), v, position);
		}
	}

	void notifyPictureClickListener(View v, int position, int index) {
		if (this.onItemViewClickListener != null) {
			this.onItemViewClickListener.onPictureClick(getData(position), v, position, index);
		}
	}

	void notifyDeleteClickListener(View v, int position) {
		if (this.onItemViewClickListener != null) {
			this.onItemViewClickListener.onDeleteClick(getData(position), v, position);
		}
	}

	/**
	 * Only the three view ids returned by getItemViewType reach this switch; hot and public rows
	 * share CommentViewHolder and differ only in layout.
	 */
	@Override
	public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
		ViewHolder viewHolder = null;
		View itemView = null;
		switch (viewType) {
		case TYPE_EDITOR_COMMENT:
			itemView = inflater.inflate(R.layout.item_game_editor_comment, parent, false);
			viewHolder = new EditorViewHolder(itemView);
			break;
		case TYPE_HOT_COMMENT:
			itemView = inflater.inflate(R.layout.item_game_hot_comment, parent, false);
			viewHolder = new CommentViewHolder(itemView);
			break;
		case TYPE_PUBLIC_COMMENT:
			itemView = inflater.inflate(R.layout.item_game_public_comment, parent, false);
			viewHolder = new CommentViewHolder(itemView);
			break;
		}
		return viewHolder;
	}

	/**
	 * Type 1 is public, 2 is hot and 3 is editor; any other code falls back to hot, so each
	 * position maps to one of the three view types.
	 */
	@Override
	public int getItemViewType(int position) {
		int itemViewType;
		switch (getData(position).getType()) {
		case 1:
			itemViewType = TYPE_PUBLIC_COMMENT;
			break;
		case 2:
			itemViewType = TYPE_HOT_COMMENT;
			break;
		case 3:
			itemViewType = TYPE_EDITOR_COMMENT;
			break;
		default:
			itemViewType = TYPE_HOT_COMMENT;
			break;
		}
		return itemViewType;
	}

	/**
	 * True on the first row and wherever the view type differs from the row above: for types
	 * 3,3,2,1,1, headers show at positions 0, 2 and 3. If rows of one type are not kept together,
	 * that type's header appears again at each new run.
	 */
	private boolean showHeader(int position) {
		return position == 0 || getItemViewType(position) != getItemViewType(position - 1);
	}

	/**
	 * Editor rows show an avatar, a nickname and expandable text, with no tap handlers.
	 */
	class EditorViewHolder extends ViewHolder {
		SimpleDraweeView ivAvatar;
		TextView tvName;
		ExpandableTextView etvContent;
		View vHeader;

		public EditorViewHolder(View itemView) {
			super(itemView);
			vHeader = itemView.findViewById(R.id.tv_editor_comment_header);
			ivAvatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_editor_comment_avatar);
			tvName = (TextView) itemView.findViewById(R.id.tv_editor_comment_name);
			etvContent = (ExpandableTextView) itemView.findViewById(R.id.etv_editor_comment_content);
		}

		@Override
		public void onBind(GameCommentEntity entity, int position) {
			// An empty head clears the image with a null URI, so a reused view does not keep the
			// previous avatar.
			Uri avatarUri = null;
			if (!TextUtils.isEmpty(entity.getHead())) {
				avatarUri = Uri.parse(entity.getHead());
			}
			ivAvatar.setImageURI(avatarUri);
			tvName.setText(entity.getNickname());
			etvContent.setText(entity.getContent(), mCollapsedStatusArray, position);
			// Visibility is set both ways because the view may come from a row that showed a
			// header.
			if (showHeader(position)) {
				vHeader.setVisibility(View.VISIBLE);
			} else {
				vHeader.setVisibility(View.GONE);
			}
		}
	}

	class CommentViewHolder extends ViewHolder {
		SimpleDraweeView ivUserAvatar;
		TextView tvUserName;
		TextView tvTime;
		RatingBar rbGameStars;
		LinearLayout llThumbs;
		/**
		 * Three fixed thumbnail slots; slot i shows picimg(i+1) and reports index i when tapped.
		 */
		SimpleDraweeView[] ivThumbs = new SimpleDraweeView[3];
		LinearLayout llLike;
		LinearLayout llReview;
		ImageView ivLike;
		ImageView ivReview;
		TextView tvLike;
		TextView tvReview;
		ImageView ivDelete;
		ExpandableTextView etvContent;
		ImageView ivEssence;
		View vHeader;

		public CommentViewHolder(View itemView) {
			super(itemView);
			vHeader = itemView.findViewById(R.id.tv_game_comment_header);
			ivUserAvatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_my_comment_avatar);
			tvUserName = (TextView) itemView.findViewById(R.id.tv_my_comment_user);
			tvTime = (TextView) itemView.findViewById(R.id.tv_my_comment_time);
			rbGameStars = (RatingBar) itemView.findViewById(R.id.rb_my_comment_game_stars);
			llThumbs = (LinearLayout) itemView.findViewById(R.id.ll_my_comment_thumbs);
			ivThumbs[0] = (SimpleDraweeView) llThumbs.findViewById(R.id.iv_my_comment_thumb_1);
			ivThumbs[1] = (SimpleDraweeView) llThumbs.findViewById(R.id.iv_my_comment_thumb_2);
			ivThumbs[2] = (SimpleDraweeView) llThumbs.findViewById(R.id.iv_my_comment_thumb_3);
			llLike = (LinearLayout) itemView.findViewById(R.id.ll_my_comment_like);
			llReview = (LinearLayout) itemView.findViewById(R.id.ll_my_comment_review);
			ivLike = (ImageView) llLike.findViewById(R.id.iv_my_comment_like);
			ivReview = (ImageView) llReview.findViewById(R.id.iv_my_comment_review);
			tvLike = (TextView) llLike.findViewById(R.id.tv_my_comment_like);
			tvReview = (TextView) llReview.findViewById(R.id.tv_my_comment_review);
			ivDelete = (ImageView) itemView.findViewById(R.id.iv_my_comment_delete);
			etvContent = (ExpandableTextView) itemView.findViewById(R.id.etv_my_comment_content);
			ivEssence = (ImageView) itemView.findViewById(R.id.iv_my_comment_essence);

			// Listeners are attached once per holder and read getLayoutPosition at tap time, so
			// they follow whatever item the holder is bound to then; the name and the avatar both
			// report an avatar tap.
			ivUserAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					notifyAvatarClickListener(v, getLayoutPosition());
				}
			});
			ivThumbs[0].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					notifyPictureClickListener(v, getLayoutPosition(), 0);
				}
			});
			ivThumbs[1].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					notifyPictureClickListener(v, getLayoutPosition(), 1);
				}
			});
			ivThumbs[2].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					notifyPictureClickListener(v, getLayoutPosition(), 2);
				}
			});
			llLike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					notifyZanClickListener(v, getLayoutPosition());
				}
			});
			llReview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					notifyReviewClickListener(v, getLayoutPosition());
				}
			});
			tvUserName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					notifyAvatarClickListener(v, getLayoutPosition());
				}
			});
			ivDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					notifyDeleteClickListener(v, getLayoutPosition());
				}
			});

			remeasureImageView();
		}

		/**
		 * Posted so it runs after llThumbs has been laid out and has a measured width. Each slot
		 * becomes a square one third of that width after two gaps: 1000 px with a 24 px offset
		 * gives (1000 - 48) / 3 = 317. It runs once per holder, so later width changes are not
		 * picked up.
		 */
		private void remeasureImageView() {
			llThumbs.post(new Runnable() {
				@Override
				public void run() {
					int pWidth = llThumbs.getMeasuredWidth();
					int divideWid = context.getResources().getDimensionPixelOffset(R.dimen.offset_main_horizontal_8);
					int width = (pWidth - divideWid * 2) / 3;
					for (View v : ivThumbs) {
						ViewGroup.LayoutParams lp = v.getLayoutParams();
						lp.height = width;
						lp.width = width;
						v.setLayoutParams(lp);
					}
				}
			});
		}

		@Override
		public void onBind(GameCommentEntity entity, int position) {
			Uri avatarUri = null;
			if (!TextUtils.isEmpty(entity.getHead())) {
				avatarUri = Uri.parse(entity.getHead());
			}
			ivUserAvatar.setImageURI(avatarUri);
			tvUserName.setText(entity.getName());
			// The time label is relative to ServerTime.getTime(), not to the entity alone.
			tvTime.setText(Utils.getMessageTime(ServerTime.getTime(), entity.getCreatedate()));
			// Only public comments (type 1) carry a star rating; the bar is hidden on every other
			// row.
			if (entity.getType() == 1) {
				float rating = Utils.Rating(entity.getSinglescore());// 单项评分换算为星级
				rbGameStars.setVisibility(View.VISIBLE);
				rbGameStars.setRating(rating);
			} else {
				rbGameStars.setVisibility(View.GONE);
			}
			etvContent.setText(entity.getContent(), mCollapsedStatusArray, position);
			if (entity.getIsjinghua() == 1) {
				ivEssence.setVisibility(View.VISIBLE);
			} else {
				ivEssence.setVisibility(View.GONE);
			}
			// Thumbnails load on Wi-Fi, or on any network when the provinces-flow setting is off;
			// otherwise slots that have a picture stay visible but get a null URI and load
			// nothing.
			boolean isWifiState = Network.isWifi(context);
			boolean isPFMode = SettingPreference.isProvincesFlowMode(context);
			boolean showThumb;
			if (isWifiState || !isPFMode) {
				showThumb = true;
			} else {
				showThumb = false;
			}
			// An empty picture field hides the slot and clears its URI so a reused holder shows no
			// stale image; the same rule repeats for slots 1 and 2.
			if (TextUtils.isEmpty(entity.getPicimg1())) {
				ivThumbs[0].setVisibility(View.GONE);
				ivThumbs[0].setImageURI(null);
			} else {
				Uri uri = Uri.parse(entity.getPicimg1());
				ivThumbs[0].setVisibility(View.VISIBLE);
				ivThumbs[0].setImageURI(showThumb ? uri : null);
			}
			if (TextUtils.isEmpty(entity.getPicimg2())) {
				ivThumbs[1].setVisibility(View.GONE);
				ivThumbs[1].setImageURI(null);
			} else {
				Uri uri = Uri.parse(entity.getPicimg2());
				ivThumbs[1].setVisibility(View.VISIBLE);
				ivThumbs[1].setImageURI(showThumb ? uri : null);
			}
			if (TextUtils.isEmpty(entity.getPicimg3())) {
				ivThumbs[2].setVisibility(View.GONE);
				ivThumbs[2].setImageURI(null);
			} else {
				Uri uri = Uri.parse(entity.getPicimg3());
				ivThumbs[2].setVisibility(View.VISIBLE);
				ivThumbs[2].setImageURI(showThumb ? uri : null);
			}
			// A negative count shows as 0; 100 or more shows "..".
			int zanCount = Math.max(0, entity.getZancount());
			int replyCount = Math.max(0, entity.getReplycount());
			tvLike.setText(zanCount < 100 ? String.valueOf(zanCount) : "..");
			tvReview.setText(replyCount < 100 ? String.valueOf(replyCount) : "..");
			// Any nonzero iszan marks the like button as selected.
			if (entity.getIszan() == 0) {
				llLike.setSelected(false);
			} else {
				llLike.setSelected(true);
			}

			if (showHeader(position)) {
				vHeader.setVisibility(View.VISIBLE);
			} else {
				vHeader.setVisibility(View.GONE);
			}
		}
	}
}
