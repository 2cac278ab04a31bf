/*
 * Binds HotCommentEntity items into two row layouts, chosen by each item's type, and forwards taps
 * on parts of a row to one registered OnItemViewClickListener. getItemViewType maps type 3 to the
 * circle layout and every other type to the activity layout. onCreateViewHolder then inflates the
 * matching holder. Each holder wires its click targets once in its constructor and fills its views
 * in onBind. Both holders bind the same entity fields in the same way and differ only in layout
 * and view ids. Clicks pass through the notify methods, which look up the entity for the holder's
 * position and hand it on. Collapse state for the expandable text lives in one adapter-wide array
 * that both holder kinds share.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;
import com.weltano.yfl.entity.HotCommentEntity;
import com.weltano.yfl.net.ServerTime;
import com.weltano.yfl.tools.SettingPreference;
import com.weltano.yfl.utils.Network;
import com.weltano.yfl.utils.Utils;
import com.weltano.yfl.view.ExpandableTextView;

public class HotCommentAdapter extends BaseAdapter<HotCommentEntity> {

	/**
	 * These values are returned by getItemViewType and switched on in onCreateViewHolder. They are
	 * view types, not the entity's own type codes.
	 */
	public static final int TYPE_CIRCLE_COMMENT = 0;
	public static final int TYPE_ACTIVITY_COMMENT = 1;
	/**
	 * This is the single optional receiver for every row click, replaced on each
	 * setOnItemViewClickListener call. While it is null, all clicks are dropped.
	 */
	private OnItemViewClickListener onItemViewClickListener;

	public HotCommentAdapter(Context context) {
		super(context);
	}

	/**
	 * Kept in the adapter rather than in a holder so it survives holder reuse. Both holder kinds
	 * pass it to ExpandableTextView.setText together with the bound position, so one array serves
	 * every row.
	 */
	private SparseBooleanArray mCollapsedStatusArray = new SparseBooleanArray();

	/**
	 * Each callback gets the entity at the clicked position, the tapped view and that position.
	 * onPictureClick also gets the thumbnail index 0, 1 or 2.
	 */
	public interface OnItemViewClickListener {
		public void onDeleteClick(HotCommentEntity entity, View view,
				int position);

		public void onAvatarClick(HotCommentEntity entity, View view,
				int position);

		public void onPictureClick(HotCommentEntity entity, View view,
				int position, int pos);

		public void onLinkClick(HotCommentEntity entity, View view,
				int position);

		public void onZanClick(HotCommentEntity entity, View view, int position);

		public void onReviewClick(HotCommentEntity entity, View view,
				int position);
	}

	public void setOnItemViewClickListener(OnItemViewClickListener listener) {
		this.onItemViewClickListener = listener;
	}

	/**
	 * Each notify method calls getData(position) only when a listener is set, so with no listener
	 * nothing is looked up.
	 */
	void notifyAvatarClickListener(View view, int position) {
		if (onItemViewClickListener != null) {
			onItemViewClickListener.onAvatarClick(getData(position), view,
					position);
		}
	}

	void notifyLinkClickListener(View view, int position) {
		if (onItemViewClickListener != null) {
			onItemViewClickListener.onLinkClick(getData(position), view,
					position);
		}
	}

	void notifyZanClickListener(View view, int position) {
		if (onItemViewClickListener != null) {
			onItemViewClickListener.onZanClick(getData(position), view,
					position);
		}
	}

	void notifyReviewClickListener(View view, int position) {
		if (onItemViewClickListener != null) {
			onItemViewClickListener.onReviewClick(getData(position), view,
					position);
		}
	}

	/**
	 * pos is the thumbnail index supplied by the holder (0 to 2) and is kept separate from the row
	 * position.
	 */
	void notifyPictureClickListener(View view, int position, int pos) {
		if (onItemViewClickListener != null) {
			onItemViewClickListener.onPictureClick(getData(position), view,
					position, pos);
		}
	}

	void notifyDeleteClickListener(View view, int position) {
		if (onItemViewClickListener != null) {
			onItemViewClickListener.onDeleteClick(getData(position), view,
					position);
		}
	}

	/**
	 * The third parameter holds the view type from getItemViewType. Any other value leaves holder
	 * null.
	 */
	@Override
	public ViewHolder onCreateViewHolder(LayoutInflater layoutInflater,
			ViewGroup viewGroup, int viewType) {
		ViewHolder holder = null;
		switch (viewType) {
		case TYPE_CIRCLE_COMMENT:
			View circle_comment = layoutInflater.inflate(
					R.layout.item_circle_hot_comment, viewGroup, false);
			holder = new CircleCommentViewHolder(circle_comment);
			break;
		case TYPE_ACTIVITY_COMMENT:
			View activity_comment = layoutInflater.inflate(
					R.layout.item_activity_hot_comment, viewGroup, false);
			holder = new ActivityCommentViewHolder(activity_comment);
			break;
		default:
			break;
		}

		return holder;
	}

	@Override
	public int getItemViewType(int position) {
		// Only type 3 selects the circle layout; every other value, including 0 or an unknown
		// code, gets the activity layout. So the default branch of onCreateViewHolder is never
		// reached through this method. For example, type 3 gives TYPE_CIRCLE_COMMENT (0) and type
		// 1 gives TYPE_ACTIVITY_COMMENT (1).
		return getData(position).getType() == 3 ? TYPE_CIRCLE_COMMENT
				: TYPE_ACTIVITY_COMMENT;
	}

	// 圈子的奥点评
	class CircleCommentViewHolder extends ViewHolder {

		/**
		 * Views are looked up once in the constructor. ivThumbs holds the three thumbnail slots in
		 * display order, and each index matches the pos passed to onPictureClick.
		 */
		SimpleDraweeView ivUserAvatar;
		TextView tvUserName, tvTime;
		SimpleDraweeView[] ivThumbs = new SimpleDraweeView[3];
		LinearLayout llThumbs;
		RelativeLayout rlLink;
		SimpleDraweeView ivLinkLogo;
		TextView tvLinkTitle;
		TextView tvLinkContent;
		LinearLayout llLike, llReview;
		ImageView ivLike, ivReview;
		TextView tvLike, tvReview;
		ImageView ivDelete;
		ImageView ivEssence;

		ExpandableTextView etvContent;

		public CircleCommentViewHolder(View itemView) {
			super(itemView);

			ivUserAvatar = (SimpleDraweeView) itemView
					.findViewById(R.id.iv_circle_comment_avatar);
			tvUserName = (TextView) itemView
					.findViewById(R.id.tv_circle_comment_user);
			tvTime = (TextView) itemView
					.findViewById(R.id.tv_circle_comment_time);

			llThumbs = (LinearLayout) itemView
					.findViewById(R.id.ll_circle_comment_thumbs);
			// Thumbnails and link views are searched inside their containers. So these ids must
			// sit under ll_circle_comment_thumbs and rl_circle_link in the layout, or findViewById
			// returns null and the listener setup below throws.
			ivThumbs[0] = (SimpleDraweeView) llThumbs
					.findViewById(R.id.iv_circle_comment_thumb_1);
			ivThumbs[1] = (SimpleDraweeView) llThumbs
					.findViewById(R.id.iv_circle_comment_thumb_2);
			ivThumbs[2] = (SimpleDraweeView) llThumbs
					.findViewById(R.id.iv_circle_comment_thumb_3);

			rlLink = (RelativeLayout) itemView.findViewById(R.id.rl_circle_link);
			ivLinkLogo = (SimpleDraweeView) rlLink
					.findViewById(R.id.iv_circle_link_logo);
			tvLinkTitle = (TextView) rlLink
					.findViewById(R.id.tv_circle_link_title);
			tvLinkContent = (TextView) rlLink
					.findViewById(R.id.tv_circle_link_content);

			llLike = (LinearLayout) itemView
					.findViewById(R.id.ll_circle_comment_like);
			llReview = (LinearLayout) itemView
					.findViewById(R.id.ll_circle_comment_review);

			ivLike = (ImageView) llLike.findViewById(R.id.iv_circle_comment_like);
			ivReview = (ImageView) llReview
					.findViewById(R.id.iv_circle_comment_review);

			tvLike = (TextView) llLike.findViewById(R.id.tv_circle_comment_like);
			tvReview = (TextView) llReview
					.findViewById(R.id.tv_circle_comment_review);

			ivDelete = (ImageView) itemView
					.findViewById(R.id.iv_circle_comment_delete);

			etvContent = (ExpandableTextView) itemView
					.findViewById(R.id.etv_circle_comment_content);

			ivEssence = (ImageView) itemView
					.findViewById(R.id.iv_circle_comment_essence);

			// Listeners are attached once here and read getLayoutPosition() at tap time instead of
			// capturing a position. That way a reused holder reports the row it currently shows.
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
			rlLink.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					notifyLinkClickListener(v, getLayoutPosition());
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

			// Tapping the user name fires onAvatarClick, the same callback as the avatar image.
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
		}

		@Override
		public void onBind(HotCommentEntity entity, int position) {

			// A null or empty head clears the avatar, so a reused holder does not keep the
			// previous row's image.
			ivUserAvatar
					.setImageURI(TextUtils.isEmpty(entity.getHead()) ? null
							: Uri.parse(entity.getHead()));
			tvUserName.setText(entity.getName());
			tvTime.setText(Utils.getMessageTime(ServerTime.getTime(),
					entity.getCreatedate()));

			// The position argument keys this row's entry in the shared collapse array.
			etvContent.setText(entity.getContent(), mCollapsedStatusArray,
					position);

			// Only a value of exactly 1 shows ivEssence; 0, 2 or any other value hides it.
			if (entity.getIsjinghua() == 1) {
				ivEssence.setVisibility(View.VISIBLE);
			} else {
				ivEssence.setVisibility(View.GONE);
			}

			boolean isWifiState = Network.isWifi(context);
			boolean isPFMode = SettingPreference.isProvincesFlowMode(context);

			// Thumbnails load on wifi, or off wifi when SettingPreference.isProvincesFlowMode is
			// false. For example, off wifi with that mode on, showThumb is false. Slots that have
			// a picture then stay VISIBLE but get a null URI, so the space shows without an image.
			boolean showThumb = isWifiState || !isPFMode;
			// Each slot is handled on its own. An empty URL hides the slot and clears its image so
			// a reused holder shows no stale picture. For example, picimg1 set, picimg2 empty and
			// picimg3 set shows slots 0 and 2 and hides slot 1.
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

			// The link views are filled on every bind, and an empty linklogo clears the logo. The
			// visibility of rlLink is not changed here.
			ivLinkLogo.setImageURI(TextUtils.isEmpty(entity.getLinklogo()) ? null
					: Uri.parse(entity.getLinklogo()));
			tvLinkTitle.setText(entity.getLinktitle());
			tvLinkContent.setText(entity.getLinkcontent());

			// Negative counts show as 0. For example, 42 shows "42", 100 or more shows "..", and
			// -1 shows "0".
			int zan = Math.max(0, entity.getZancount());
			int reply = Math.max(0, entity.getReplycount());
			tvLike.setText(zan < 100 ? String.valueOf(zan)
					: "..");
			tvReview.setText(reply < 100 ? String.valueOf(reply)
					: "..");

			// Any non-zero iszan, such as 1 or 2, marks llLike selected. Only 0 clears it, which
			// also resets a reused row.
			if (entity.getIszan() == 0) {
				llLike.setSelected(false);
			} else {
				llLike.setSelected(true);
			}
		}
	}

	// 活动的奥点评
	class ActivityCommentViewHolder extends ViewHolder {

		/**
		 * These are the same fields as in the circle holder, bound from the
		 * item_activity_hot_comment ids.
		 */
		SimpleDraweeView ivUserAvatar;
		TextView tvUserName, tvTime;
		SimpleDraweeView[] ivThumbs = new SimpleDraweeView[3];
		LinearLayout llThumbs;
		RelativeLayout rlLink;
		SimpleDraweeView ivLinkLogo;
		TextView tvLinkTitle;
		TextView tvLinkContent;
		LinearLayout llLike, llReview;
		ImageView ivLike, ivReview;
		TextView tvLike, tvReview;
		ImageView ivDelete;
		ImageView ivEssence;

		ExpandableTextView etvContent;

		public ActivityCommentViewHolder(View itemView) {
			super(itemView);

			ivUserAvatar = (SimpleDraweeView) itemView
					.findViewById(R.id.iv_activity_comment_avatar);
			tvUserName = (TextView) itemView
					.findViewById(R.id.tv_activity_comment_user);
			tvTime = (TextView) itemView
					.findViewById(R.id.tv_activity_comment_time);

			llThumbs = (LinearLayout) itemView
					.findViewById(R.id.ll_activity_comment_thumbs);
			ivThumbs[0] = (SimpleDraweeView) llThumbs
					.findViewById(R.id.iv_activity_comment_thumb_1);
			ivThumbs[1] = (SimpleDraweeView) llThumbs
					.findViewById(R.id.iv_activity_comment_thumb_2);
			ivThumbs[2] = (SimpleDraweeView) llThumbs
					.findViewById(R.id.iv_activity_comment_thumb_3);

			// tvLinkContent is found under the id tv_activity_link_time, so onBind writes the
			// entity's linkcontent into that view.
			rlLink = (RelativeLayout) itemView.findViewById(R.id.rl_link_profile);
			ivLinkLogo = (SimpleDraweeView) rlLink
					.findViewById(R.id.iv_activity_link_icon);
			tvLinkTitle = (TextView) rlLink
					.findViewById(R.id.tv_activity_link_title);
			tvLinkContent = (TextView) rlLink
					.findViewById(R.id.tv_activity_link_time);

			llLike = (LinearLayout) itemView
					.findViewById(R.id.ll_activity_comment_like);
			llReview = (LinearLayout) itemView
					.findViewById(R.id.ll_activity_comment_review);

			ivLike = (ImageView) llLike.findViewById(R.id.iv_activity_comment_like);
			ivReview = (ImageView) llReview
					.findViewById(R.id.iv_activity_comment_review);

			tvLike = (TextView) llLike
					.findViewById(R.id.tv_activity_comment_like);
			tvReview = (TextView) llReview
					.findViewById(R.id.tv_activity_comment_review);

			ivDelete = (ImageView) itemView
					.findViewById(R.id.iv_activity_comment_delete);

			etvContent = (ExpandableTextView) itemView
					.findViewById(R.id.etv_activity_comment_content);

			ivEssence = (ImageView) itemView
					.findViewById(R.id.iv_activity_comment_essence);

			// Click wiring matches the circle holder: the avatar and user name both go to
			// onAvatarClick, the thumbnails pass index 0 to 2, and positions are read at tap time.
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
			rlLink.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					notifyLinkClickListener(v, getLayoutPosition());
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
		}

		@Override
		public void onBind(HotCommentEntity entity, int position) {

			// This onBind follows the same steps and rules as the circle holder's onBind, field by
			// field.
			ivUserAvatar
					.setImageURI(TextUtils.isEmpty(entity.getHead()) ? null
							: Uri.parse(entity.getHead()));
			tvUserName.setText(entity.getName());
			tvTime.setText(Utils.getMessageTime(ServerTime.getTime(),
					entity.getCreatedate()));

			etvContent.setText(entity.getContent(), mCollapsedStatusArray,
					position);

			if (entity.getIsjinghua() == 1) {
				ivEssence.setVisibility(View.VISIBLE);
			} else {
				ivEssence.setVisibility(View.GONE);
			}

			boolean isWifiState = Network.isWifi(context);
			boolean isPFMode = SettingPreference.isProvincesFlowMode(context);

			// The thumbnail rule is the same as in the circle holder. With wifi off and
			// isProvincesFlowMode true, present pictures keep their slot but load no image.
			boolean showThumb = isWifiState || !isPFMode;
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

			ivLinkLogo.setImageURI(TextUtils.isEmpty(entity.getLinklogo()) ? null
					: Uri.parse(entity.getLinklogo()));
			tvLinkTitle.setText(entity.getLinktitle());
			tvLinkContent.setText(entity.getLinkcontent());

			// Counts are clamped at 0 and capped for display. For example, 150 replies shows "..",
			// 99 shows "99", and -3 shows "0".
			int zan = Math.max(0, entity.getZancount());
			int reply = Math.max(0, entity.getReplycount());
			tvLike.setText(zan < 100 ? String.valueOf(zan)
					: "..");
			tvReview.setText(reply < 100 ? String.valueOf(reply)
					: "..");

			// Non-zero iszan selects llLike; 0 clears it.
			if (entity.getIszan() == 0) {
				llLike.setSelected(false);
			} else {
				llLike.setSelected(true);
			}
		}
	}
	
}
