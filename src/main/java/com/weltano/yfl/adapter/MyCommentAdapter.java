/*
 * Turns a list of MyCommentEntity records into comment rows and sends every tap on a row to one
 * registered OnItemViewClickListener, along with the row's entity and position. getItemViewType
 * maps each entity's type code to one of three holder kinds. onCreateViewHolder inflates one
 * shared row layout; when link layouts are enabled it wraps that row in a type-specific holder,
 * which inflates its own ViewStub and binds a link block on top of the common CommentViewHolder
 * binding. One SparseBooleanArray owned by the adapter is handed, with the position, to every
 * row's expandable content view. inflateLinkLayout is only read while holders are being created,
 * so it has to be set before the list first builds its rows.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;
import com.weltano.yfl.activity.BaseActivity;
import com.weltano.yfl.entity.MyCommentEntity;
import com.weltano.yfl.net.ServerTime;
import com.weltano.yfl.tools.SettingPreference;
import com.weltano.yfl.utils.Network;
import com.weltano.yfl.utils.Utils;
import com.weltano.yfl.view.ExpandableTextView;

public class MyCommentAdapter extends BaseAdapter<MyCommentEntity> {
	/**
	 * These are holder kinds, not the entity's own type codes; getItemViewType translates the one
	 * into the other.
	 */
	public static final int TYPE_GAME_COMMENT = 0;
	public static final int TYPE_CIRCLE_COMMENT = 1;
	public static final int TYPE_ACTIVITY_COMMENT = 2;
	
	private OnItemViewClickListener onItemViewClickListener;
	/**
	 * When false, every row gets a plain CommentViewHolder and no type-specific ViewStub is ever
	 * inflated.
	 */
	private boolean inflateLinkLayout = true;
	/**
	 * This flag only allows the delete icon; onBind also requires the comment's author to be the
	 * logged-in user.
	 */
	private boolean showDeleteButton = true;
	//用户id
	private String userId;
	/**
	 * A single instance is shared by every holder and is indexed by adapter position, not by
	 * holder.
	 */
	private SparseBooleanArray mCollapsedStatusArray = new SparseBooleanArray();
	
	public MyCommentAdapter(Context context) {
		super(context);
		// The context must be a BaseActivity, or this cast throws ClassCastException. The login id
		// is read once here, so a later login change is not seen by an existing adapter.
		userId = ((BaseActivity)context).getAppContext().getLoginUserId();
	}
	
	public void inflateLinkLayout(boolean inflate) {
		inflateLinkLayout = inflate;
	}
	
	public void showDeleteButton(boolean show) {
		showDeleteButton = show;
	}
	
	public void setOnItemViewClickListener(OnItemViewClickListener l) {
		onItemViewClickListener = l;
	}
	
	/**
	 * 点击通知
	 */
	void notifyAvatarClickListener(View view, int pos) {
		// Each notify method does nothing without a listener. pos comes from the holder's
		// getLayoutPosition, and getData(pos) turns it into the entity that was tapped.
		if(onItemViewClickListener != null) {
			onItemViewClickListener.onAvatarClick(getData(pos), view, pos);
		}
	}
	
	/**
	 * 点击通知
	 */
	void notifyLinkClickListener(View view, int pos) {
		if(onItemViewClickListener != null) {
			onItemViewClickListener.onLinkClick(getData(pos), view, pos);
		}
	}
	
	/**
	 * 点击通知
	 */
	void notifyZanClickListener(View view, int pos) {
		if(onItemViewClickListener != null) {
			onItemViewClickListener.onZanClick(getData(pos), view, pos);
		}
	}
	
	/**
	 * 点击通知
	 */
	void notifyReviewClickListener(View view, int pos) {
		if(onItemViewClickListener != null) {
			onItemViewClickListener.onReviewClick(getData(pos), view, pos);
		}
	}
	
	/**
	 * 点击通知
	 */
	void notifyPictureClickListener(View view, int pos, int ipos) {
		if(onItemViewClickListener != null) {
			onItemViewClickListener.onPictureClick(getData(pos), view, pos, ipos);
		}
	}
	
	/**
	 * 点击通知
	 */
	void notifyDeleteClickListener(View view, int pos) {
		if(onItemViewClickListener != null) {
			onItemViewClickListener.onDeleteClick(getData(pos), view, pos);
		}
	}
	
	@Override
	public ViewHolder onCreateViewHolder(LayoutInflater inflater,
			ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.item_my_comment, parent, false);
		ViewHolder vh = null;
		// getItemViewType can only return the three constants below, so exactly one case matches
		// and vh is set.
		if(inflateLinkLayout) {
			switch(viewType) {
			case TYPE_GAME_COMMENT:
				vh = new GameCommentViewHolder(v);
				break;
			case TYPE_CIRCLE_COMMENT:
				vh = new CircleCommentViewHolder(v);
				break;
			case TYPE_ACTIVITY_COMMENT:
				vh = new ActivityCommentViewHolder(v);
				break;
			}
		}else {
			// Without link layouts the view type is ignored, so the base holder is used for every
			// comment type.
			vh = new CommentViewHolder(v);
		}
		return vh;
	}

	@Override
	public int getItemViewType(int position) {
		MyCommentEntity cmt = getData(position);
		// Any unlisted type code keeps this default and is drawn as a game comment. For example,
		// type 3 gives the circle kind, types 2, 4 and 5 give the activity kind, and type 7 falls
		// back to 0.
		int viewType = 0;
		switch(cmt.getType()) {
		case 1: viewType = TYPE_GAME_COMMENT; break;
		case 3: viewType = TYPE_CIRCLE_COMMENT; break;
		case 2: case 4: case 5: viewType = TYPE_ACTIVITY_COMMENT;
		break;
		}
		return viewType;
	}
	
	/**
	 * Each callback receives the entity at the tapped row, the view that was tapped, and the row's
	 * adapter position.
	 */
	public interface OnItemViewClickListener {
		void onAvatarClick(MyCommentEntity cmt, View v, int pos);
		void onLinkClick(MyCommentEntity cmt, View v, int pos);
		void onZanClick(MyCommentEntity cmt, View v, int pos);
		void onReviewClick(MyCommentEntity cmt, View v, int pos);
		/**
		 * @param picIndex 点击的是第几张图片，从0开始
		 */
		void onPictureClick(MyCommentEntity cmt, View v, int pos, int picIndex);
		void onDeleteClick(MyCommentEntity cmt, View v, int pos);
	}
	
	/**
	 * 圈子评论
	 */
	class CircleCommentViewHolder extends CommentViewHolder {
		ViewStub viewStub;
		RelativeLayout rlLink;
		SimpleDraweeView ivLinkLogo;
		TextView tvLinkTitle;
		TextView tvLinkContent;

		public CircleCommentViewHolder(View itemView) {
			super(itemView);
			viewStub = (ViewStub)itemView.findViewById(R.id.vs_my_circle_comment);
			// The stub has to be inflated before the link views can be looked up, because
			// rl_circle_link only exists in the hierarchy once the stub has been replaced. Doing
			// it in the constructor means it happens once per holder.
			viewStub.inflate();
			rlLink = (RelativeLayout)itemView.findViewById(R.id.rl_circle_link);
			ivLinkLogo = (SimpleDraweeView)rlLink.findViewById(R.id.iv_circle_link_logo);
			tvLinkTitle = (TextView)rlLink.findViewById(R.id.tv_circle_link_title);
			tvLinkContent = (TextView)rlLink.findViewById(R.id.tv_circle_link_content);
			rlLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					notifyLinkClickListener(v, getLayoutPosition());
				}
			});
		}
		
		@Override
		public void onBind(MyCommentEntity mc, int pos) {
			// The common parts are bound first; this override then adds only the link logo, title
			// and text.
			super.onBind(mc, pos);
			Uri uri = null;
			// A null or empty logo is passed on as a null URI rather than parsed, so the recycled
			// image is reset instead of keeping the previous row's picture.
			if(!TextUtils.isEmpty(mc.getLinklogo())) {
				uri = Uri.parse(mc.getLinklogo());
			}
			ivLinkLogo.setImageURI(uri);
			tvLinkTitle.setText(mc.getLinktitle());
			tvLinkContent.setText(mc.getLinkcontent());
			
		}
	}
	
	/**
	 * 活动专题评论
	 */
	class ActivityCommentViewHolder extends CommentViewHolder {
		ViewStub viewStub;
		RelativeLayout rlLink;
		SimpleDraweeView ivLinkLogo;
		TextView tvLinkTitle;
		TextView tvLinkContent;
		
		public ActivityCommentViewHolder(View itemView) {
			super(itemView);
			viewStub = (ViewStub)itemView.findViewById(R.id.vs_my_activity_comment);
			// Same order as the circle holder: inflate the activity stub, then look up
			// rl_link_profile inside it.
			viewStub.inflate();
			rlLink = (RelativeLayout)itemView.findViewById(R.id.rl_link_profile);
			ivLinkLogo = (SimpleDraweeView)rlLink.findViewById(R.id.iv_activity_link_icon);
			tvLinkTitle = (TextView)rlLink.findViewById(R.id.tv_activity_link_title);
			tvLinkContent = (TextView)rlLink.findViewById(R.id.tv_activity_link_time);
			rlLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					notifyLinkClickListener(v, getLayoutPosition());
				}
			});
		}
		
		@Override
		public void onBind(MyCommentEntity mc, int pos) {
			super.onBind(mc, pos);
			Uri uri = null;
			if(!TextUtils.isEmpty(mc.getLinklogo())) {
				uri = Uri.parse(mc.getLinklogo());
			}
			ivLinkLogo.setImageURI(uri);
			tvLinkTitle.setText(mc.getLinktitle());
			tvLinkContent.setText(mc.getLinkcontent());
		}
	}
	
	/**
	 * 游戏点评
	 */
	class GameCommentViewHolder extends CommentViewHolder {
		ViewStub viewStub;
		RelativeLayout rlLink;
		SimpleDraweeView ivGameLogo;
		TextView tvGameName;
		RatingBar rbGameScore;
		TextView tvGameScore;
		
		public GameCommentViewHolder(View itemView) {
			super(itemView);
			viewStub = (ViewStub)itemView.findViewById(R.id.vs_my_game_comment);
			// Inflates the game link block; the same lookup-after-inflate order applies as in the
			// other two holders.
			viewStub.inflate();
			
			rlLink = (RelativeLayout)itemView.findViewById(R.id.rl_game_link);
			ivGameLogo = (SimpleDraweeView)rlLink.findViewById(R.id.iv_game_link_logo);
			tvGameName = (TextView)rlLink.findViewById(R.id.tv_game_link_name);
			rbGameScore = (RatingBar)rlLink.findViewById(R.id.rb_game_link_score);
			tvGameScore = (TextView)rlLink.findViewById(R.id.tv_game_link_score);
			rlLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					notifyLinkClickListener(v, getLayoutPosition());
				}
			});
		}
		
		@Override
		public void onBind(MyCommentEntity mc, int pos) {
			super.onBind(mc, pos);
			Uri uri = null;
			if(!TextUtils.isEmpty(mc.getLinklogo())) {
				uri = Uri.parse(mc.getLinklogo());
			}
			ivGameLogo.setImageURI(uri);
			tvGameName.setText(mc.getLinktitle());
			// The stars get the score converted through Utils.Rating, while the text beside them
			// shows the raw score formatted with the game_score string.
			rbGameScore.setRating(Utils.Rating(mc.getGamescore()));
			tvGameScore.setText(context.getResources().getString(R.string.game_score, mc.getGamescore()));
		}

	}
	
	class CommentViewHolder extends ViewHolder {
		SimpleDraweeView ivUserAvatar;
		TextView tvUserName;
		TextView tvTime;
		RatingBar rbGameStars;
		ExpandableTextView etvContent;
		ImageView ivEssence;
		LinearLayout llThumbs;
		/**
		 * Exactly three slots, matched to picimg1, picimg2 and picimg3 and to picture indices 0, 1
		 * and 2.
		 */
		SimpleDraweeView[] ivThumbs = new SimpleDraweeView[3];
		LinearLayout llLike;
		ImageView ivLike;
		TextView tvLike;
		LinearLayout llReview;
		ImageView ivReview;
		TextView tvReview;
		ImageView ivDelete;
		
		public CommentViewHolder(View itemView) {
			super(itemView);
			ivUserAvatar = (SimpleDraweeView)itemView.findViewById(R.id.iv_my_comment_avatar);
			tvUserName = (TextView)itemView.findViewById(R.id.tv_my_comment_user);
			tvTime = (TextView)itemView.findViewById(R.id.tv_my_comment_time);
			rbGameStars = (RatingBar)itemView.findViewById(R.id.rb_my_comment_game_stars);
			llThumbs = (LinearLayout)itemView.findViewById(R.id.ll_my_comment_thumbs);
			ivThumbs[0] = (SimpleDraweeView)llThumbs.findViewById(R.id.iv_my_comment_thumb_1);
			ivThumbs[1] = (SimpleDraweeView)llThumbs.findViewById(R.id.iv_my_comment_thumb_2);
			ivThumbs[2] = (SimpleDraweeView)llThumbs.findViewById(R.id.iv_my_comment_thumb_3);
			llLike = (LinearLayout)itemView.findViewById(R.id.ll_my_comment_like);
			llReview = (LinearLayout)itemView.findViewById(R.id.ll_my_comment_review);
			ivLike = (ImageView)llLike.findViewById(R.id.iv_my_comment_like);
			ivReview = (ImageView)llReview.findViewById(R.id.iv_my_comment_review);
			tvLike = (TextView)llLike.findViewById(R.id.tv_my_comment_like);
			tvReview = (TextView)llReview.findViewById(R.id.tv_my_comment_review);
			ivDelete = (ImageView)itemView.findViewById(R.id.iv_my_comment_delete);
			etvContent = (ExpandableTextView)itemView.findViewById(R.id.etv_my_comment_content);
			ivEssence = (ImageView)itemView.findViewById(R.id.iv_my_comment_essence);
			
			ivUserAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					notifyAvatarClickListener(v, getLayoutPosition());
				}
			});
			// The third argument is the 0-based picIndex given to onPictureClick.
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
		
		private void remeasureImageView() {
			// Posting defers the work until after layout, because getMeasuredWidth is still 0
			// while the constructor runs.
			llThumbs.post(new Runnable() {
				@Override
				public void run() {
					int pWidth = llThumbs.getMeasuredWidth();
					int divideWid = context.getResources().getDimensionPixelOffset(R.dimen.offset_main_horizontal_8);
					// Three square thumbnails share the width with two gaps between them. For
					// example, a width of 1000 px with an 8-dimension gap of 16 px gives (1000 -
					// 32) / 3 = 322 px per side.
					int width = (pWidth - divideWid * 2) / 3;
					for(View v : ivThumbs) {
						ViewGroup.LayoutParams lp = v.getLayoutParams();
						lp.height = width;
						lp.width = width;
						v.setLayoutParams(lp);
					}
				}
			});
		}
		
		@Override
		public void onBind(MyCommentEntity mc,int pos) {
			Uri uri = null;
			if(!TextUtils.isEmpty(mc.getHead())) {
				uri = Uri.parse(mc.getHead());
			}
			ivUserAvatar.setImageURI(uri);
			tvUserName.setText(mc.getName());
			// Elapsed time is measured against ServerTime rather than the device clock.
			tvTime.setText(Utils.getMessageTime(ServerTime.getTime(), mc.getCreatedate()));
			// Type code 1 is the one getItemViewType maps to the game kind, so only game comments
			// show the author's stars. The GONE branch is needed because holders are recycled
			// between types.
			if(mc.getType() == 1) {
				float rate = Utils.Rating(mc.getSinglescore());
				rbGameStars.setVisibility(View.VISIBLE);
				rbGameStars.setRating(rate);
			}else {
				rbGameStars.setVisibility(View.GONE);
			}

			// The position and the shared array are passed together so the content view can look
			// up this row's collapse state.
			etvContent.setText(mc.getContent(), mCollapsedStatusArray, pos);
			if(mc.getIsjinghua() == 1){
				ivEssence.setVisibility(View.VISIBLE);
			}else {
				ivEssence.setVisibility(View.GONE);
			}
			// Thumbnails load unless the device is off Wi-Fi and the provinces-flow setting is on.
			// In that case the slots still show, but with no image.
			boolean showThumb = true;
			boolean isWifiState = Network.isWifi(context);
			boolean isPFMode = SettingPreference.isProvincesFlowMode(context);
			if(!isWifiState && isPFMode) showThumb = false;
			// A null and an empty picture string are treated the same: the slot is hidden and its
			// image is cleared, so a recycled holder shows nothing stale.
			int len = mc.getPicimg1() == null ? 0 : mc.getPicimg1().length();
			if(len == 0) {
				ivThumbs[0].setVisibility(View.GONE);
				ivThumbs[0].setImageURI(null);
			}else {
				uri = Uri.parse(mc.getPicimg1());
				ivThumbs[0].setVisibility(View.VISIBLE);
				ivThumbs[0].setImageURI(showThumb ? uri : null);
			}
			len = mc.getPicimg2() == null ? 0 : mc.getPicimg2().length();
			if(len == 0) {
				ivThumbs[1].setVisibility(View.GONE);
				ivThumbs[1].setImageURI(null);
			}else {
				uri = Uri.parse(mc.getPicimg2());
				ivThumbs[1].setVisibility(View.VISIBLE);
				ivThumbs[1].setImageURI(showThumb ? uri : null);
			}
			len = mc.getPicimg3() == null ? 0 : mc.getPicimg3().length();
			if(len == 0) {
				ivThumbs[2].setVisibility(View.GONE);
				ivThumbs[2].setImageURI(null);
			}else {
				uri = Uri.parse(mc.getPicimg3());
				ivThumbs[2].setVisibility(View.VISIBLE);
				ivThumbs[2].setImageURI(showThumb ? uri : null);
			}
			//更新点赞评论数量
			int likeCount = Math.max(0, mc.getZancount());
			int replyCount = Math.max(0, mc.getReplycount());
			tvLike.setText(likeCount < 100 ? String.valueOf(likeCount) : "..");
			tvReview.setText(replyCount < 100 ? String.valueOf(replyCount) : "..");
			// Any nonzero iszan counts as liked and sets the selected state on the like block.
			if(mc.getIszan() == 0) {
				llLike.setSelected(false);
			}else {
				llLike.setSelected(true);
			}

			// The id is compared as a string. If userId is null, equals returns false and the icon
			// stays hidden.
			if(showDeleteButton && String.valueOf(mc.getUserid()).equals(userId)) {
				ivDelete.setVisibility(View.VISIBLE);
			}else {
				ivDelete.setVisibility(View.GONE);
			}
		}
	}
	
}
