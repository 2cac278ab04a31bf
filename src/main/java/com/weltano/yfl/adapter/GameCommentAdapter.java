/*
 * Renders game comments, each row with avatar, name, time relative to server time, optional stars,
 * expandable text, up to three thumbnails, an optional game strip and like/reply counts. Each
 * CommentViewHolder finds its views, sizes its thumbnails and wires its click handlers once, in
 * its constructor; onBind only fills data. Clicks go through the notify methods, which fetch the
 * entity for the holder's current layout position and forward it to the single listener if one is
 * set. Expand/collapse state and the game-strip flag live in the adapter, so they are shared by
 * every holder.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;
import com.weltano.yfl.entity.GameCommentEntity;
import com.weltano.yfl.net.ServerTime;
import com.weltano.yfl.tools.SettingPreference;
import com.weltano.yfl.utils.Network;
import com.weltano.yfl.utils.Utils;
import com.weltano.yfl.view.ExpandableTextView;

public class GameCommentAdapter extends BaseAdapter<GameCommentEntity> {
    /**
     * Stays null until setOnItemViewClickListener is called; until then every notify method
     * returns without doing anything.
     */
    private OnItemViewClickListener onItemViewClickListener;
    /**
     * Read on every onBind, so changing it only affects rows bound after the change.
     */
    private boolean showGameProfile = true;
    /**
     * Returned by getItemViewType; onCreateViewHolder ignores the view type and inflates the same
     * layout for both.
     */
    public  static  final int TYPE_NO_PICTURE = 0;
    public  static  final int TYPE_PICTURE = 1;

    public interface OnItemViewClickListener {

        void onAvatarClick(GameCommentEntity entity, View view, int position);

        void onLinkClick(GameCommentEntity entity, View view, int position);

        void onZanClick(GameCommentEntity entity, View view, int position);

        void onReviewClick(GameCommentEntity entity, View view, int position);

        /**
         * pictureIndex is 0, 1 or 2, matching picimg1, picimg2 and picimg3.
         */
        void onPictureClick(GameCommentEntity entity, View view, int position, int pictureIndex);

        void onDeleteClick(GameCommentEntity entity, View view, int position);
    }
    /**
     * Holds the collapse state of each row's ExpandableTextView, keyed by position. It is kept in
     * the adapter rather than a holder, so it outlives any single holder being reused for another
     * row.
     */
    private SparseBooleanArray mCollapsedStatusArray = new SparseBooleanArray();
    public GameCommentAdapter(Context context) {
        super(context);
    }

    public boolean isShowGameInfo() {
        return showGameProfile;
    }

    public void showGameInfo(boolean showGameInfo) {
        this.showGameProfile = showGameInfo;
    }

    public void setOnItemViewClickListener(OnItemViewClickListener onItemViewClickListener) {
        this.onItemViewClickListener = onItemViewClickListener;
    }

    /**
     * All notify methods share this pattern: the entity is looked up with getData at click time
     * rather than captured during bind, so a click reports whatever item sits at that position
     * now.
     */
    void notifyAvatarClickListener(View view, int position) {
        if (null != onItemViewClickListener) {
            onItemViewClickListener.onAvatarClick(getData(position), view, position);
        }
    }

    void notifyLinkClickListener(View view, int position) {
        if (null != onItemViewClickListener) {
            onItemViewClickListener.onLinkClick(getData(position), view, position);
        }
    }

    void notifyZanClickListener(View view, int position) {
        if (null != onItemViewClickListener) {
            onItemViewClickListener.onZanClick(getData(position), view, position);
        }
    }

    void notifyReviewClickListener(View view, int position) {
        if (null != onItemViewClickListener) {
            onItemViewClickListener.onReviewClick(getData(position), view, position);
        }
    }

    void notifyPictureClickListener(View view, int position, int pictureIndex) {
        if (null != onItemViewClickListener) {
            onItemViewClickListener.onPictureClick(getData(position), view, position, pictureIndex);
        }
    }

    void notifyDeleteClickListener(View view, int position) {
        if (onItemViewClickListener != null) {
            onItemViewClickListener.onDeleteClick(getData(position), view, position);
        }
    }

    class CommentViewHolder extends BaseAdapter<GameCommentEntity>.ViewHolder {
        SimpleDraweeView ivUserAvatar;
        TextView tvUserName;
        TextView tvTime;
        RatingBar rbGameStars;
        LinearLayout llThumbs;
        RelativeLayout rlGameProfile;
        /**
         * Slot i shows picimg(i+1); the same index is reported as pictureIndex when the slot is
         * clicked.
         */
        SimpleDraweeView[] ivThumbs = new SimpleDraweeView[3];
        // 游戏信息栏
        SimpleDraweeView ivGameLogo;
        TextView tvGameName;
        RatingBar rbGameScore;
        TextView tvGameScore;
        // 点赞评论信息
        LinearLayout llLike;
        LinearLayout llReview;
        ImageView ivLike;
        ImageView ivReview;
        TextView tvLike;
        TextView tvReview;
        ImageView ivDelete;
        ExpandableTextView etvContent;
        ImageView ivEssence;


        public CommentViewHolder(View itemView) {
            super(itemView);
            ivUserAvatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_game_comment_avatar);
            tvUserName = (TextView) itemView.findViewById(R.id.tv_game_comment_user);
            tvTime = (TextView) itemView.findViewById(R.id.tv_game_comment_time);
            rbGameStars = (RatingBar) itemView.findViewById(R.id.rb_game_comment_game_stars);
            llThumbs = (LinearLayout) itemView.findViewById(R.id.ll_game_comment_thumbs);
            ivThumbs[0] = (SimpleDraweeView) llThumbs.findViewById(R.id.iv_game_comment_thumb_1);
            ivThumbs[1] = (SimpleDraweeView) llThumbs.findViewById(R.id.iv_game_comment_thumb_2);
            ivThumbs[2] = (SimpleDraweeView) llThumbs.findViewById(R.id.iv_game_comment_thumb_3);
            rlGameProfile = (RelativeLayout) itemView.findViewById(R.id.rl_game_link);
            ivGameLogo = (SimpleDraweeView) rlGameProfile.findViewById(R.id.iv_game_link_logo);
            tvGameName = (TextView) rlGameProfile.findViewById(R.id.tv_game_link_name);
            rbGameScore = (RatingBar) rlGameProfile.findViewById(R.id.rb_game_link_score);
            tvGameScore = (TextView) rlGameProfile.findViewById(R.id.tv_game_link_score);
            llLike = (LinearLayout) itemView.findViewById(R.id.ll_game_comment_like);
            llReview = (LinearLayout) itemView.findViewById(R.id.ll_game_comment_review);
            ivLike = (ImageView) llLike.findViewById(R.id.iv_game_comment_like);
            ivReview = (ImageView) llReview.findViewById(R.id.iv_game_comment_review);
            tvLike = (TextView) llLike.findViewById(R.id.tv_game_comment_like);
            tvReview = (TextView) llReview.findViewById(R.id.tv_game_comment_review);
            ivDelete = (ImageView) itemView.findViewById(R.id.iv_game_comment_delete);
            etvContent = (ExpandableTextView) itemView.findViewById(R.id.etv_game_comment_content);
            ivEssence = (ImageView) itemView.findViewById(R.id.iv_game_comment_essence);
            // Must run after every findViewById above, because both calls dereference the views
            // they assign.
            remeasureImageView();
            setOnClickListener();
        }

        /**
         * Runs once per holder, not per bind. The work is posted so it runs after layout, when the
         * measured width is known. Example: a parent 1000 px wide with an 8-dimen gap of 16 px
         * gives (1000 - 2*16) / 3 = 322 px square thumbnails; integer division drops any
         * remainder.
         */
        private void remeasureImageView() {
            llThumbs.post(new Runnable() {
                @Override
                public void run() {
                    int parentWidth = llThumbs.getMeasuredWidth();
                    // The gap is subtracted twice because three thumbnails in a row have two gaps
                    // between them.
                    int divideWidth = context.getResources().getDimensionPixelOffset(R.dimen.offset_main_horizontal_8);
                    int width = (parentWidth - (2 * divideWidth)) / 3;
                    for (View view : ivThumbs) {
                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        params.height = width;
                        params.width = width;
                        view.setLayoutParams(params);
                    }
                }
            });
        }

        @Override
        public void onBind(GameCommentEntity entity, final int position) {
            Uri avatarUri = null;
            if (!TextUtils.isEmpty(entity.getHead()))
                avatarUri = Uri.parse(entity.getHead());
            ivUserAvatar.setImageURI(avatarUri);
            tvUserName.setText(entity.getName());
            // Elapsed time is measured from ServerTime.getTime() rather than the device clock.
            tvTime.setText(Utils.getMessageTime(ServerTime.getTime(), entity.getCreatedate()));
            // A rating of zero or less hides the stars entirely instead of showing empty stars.
            float rating = Utils.Rating(entity.getSinglescore());
            if (rating > 0) {
            rbGameStars.setVisibility(View.VISIBLE);
            rbGameStars.setRating(rating);
        } else {
                rbGameStars.setVisibility(View.GONE);
            }
            // The position is passed so the view can read and store its state in
            // mCollapsedStatusArray.
            etvContent.setText(entity.getContent(), mCollapsedStatusArray, position);
            // Only the value 1 shows the essence badge; any other value hides it.
            if (entity.getIsjinghua() == 1) {
                ivEssence.setVisibility(View.VISIBLE);
            } else {
                ivEssence.setVisibility(View.GONE);
            }
            boolean isWifiState = Network.isWifi(context);
            boolean isPFMode = SettingPreference.isProvincesFlowMode(context);
            // thumbnails are not loaded on mobile data while data-saving mode is on
            boolean showThumb = isWifiState || !isPFMode;

            // An empty URL hides the slot and clears its image, so a reused holder cannot flash
            // the previous comment's picture.
            if (TextUtils.isEmpty(entity.getPicimg1())) {
                ivThumbs[0].setVisibility(View.GONE);
                ivThumbs[0].setImageURI(null);
            } else {
                Uri thumbOneUri = Uri.parse(entity.getPicimg1());
                ivThumbs[0].setVisibility(View.VISIBLE);
                ivThumbs[0].setImageURI(showThumb ? thumbOneUri : null);
            }

            if (TextUtils.isEmpty(entity.getPicimg2())) {
                ivThumbs[1].setVisibility(View.GONE);
                ivThumbs[1].setImageURI(null);
            } else {
                Uri thumbTwoUri = Uri.parse(entity.getPicimg2());
                ivThumbs[1].setVisibility(View.VISIBLE);
                ivThumbs[1].setImageURI(showThumb ? thumbTwoUri : null);
            }

            if (TextUtils.isEmpty(entity.getPicimg3())) {
                ivThumbs[2].setVisibility(View.GONE);
                ivThumbs[2].setImageURI(null);
            } else {
                Uri thumbThreeUri = Uri.parse(entity.getPicimg3());
                ivThumbs[2].setVisibility(View.VISIBLE);
                ivThumbs[2].setImageURI(showThumb ? thumbThreeUri : null);
            }

            // The game strip's contents are still bound below even when the strip is hidden.
            if (isShowGameInfo()) {
                rlGameProfile.setVisibility(View.VISIBLE);
            } else {
                rlGameProfile.setVisibility(View.GONE);
            }
            Uri logoUri = null;
            if (!TextUtils.isEmpty(entity.getGamelogo())) {
                logoUri = Uri.parse(entity.getGamelogo());
            }
            ivGameLogo.setImageURI(logoUri);
            tvGameName.setText(entity.getGamename());
            rbGameScore.setRating(Utils.Rating(entity.getGamescore()));
            // The raw game score is formatted through the game_score string resource, while the
            // bar above shows the value converted by Utils.Rating.
            tvGameScore.setText(context.getResources().getString(R.string.game_score, entity.getGamescore()));
            // Negative counts clamp to 0. Counts of 100 or more show as "..": 99 shows "99", 150
            // shows "..".
            int likeCount = Math.max(0, entity.getZancount());
            int reviewCount = Math.max(0, entity.getReplycount());
            tvLike.setText(likeCount < 100 ? String.valueOf(likeCount) : "..");
            tvReview.setText(reviewCount < 100 ? String.valueOf(reviewCount) : "..");
            // Any nonzero iszan counts as liked and marks the like area selected.
            if (entity.getIszan() == 0) {
                llLike.setSelected(false);
            } else {
                llLike.setSelected(true);
            }
        }

        /**
         * Called once from the constructor. Each handler reads getLayoutPosition at click time, so
         * it stays correct after the holder is rebound to another row.
         */
        private void setOnClickListener() {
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
            rlGameProfile.setOnClickListener(new View.OnClickListener() {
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
            // Tapping the user name reports onAvatarClick, the same callback as tapping the
            // avatar.
            tvUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyAvatarClickListener(v, getLayoutPosition());
                }
            });
            // A delete tap is forwarded regardless of who wrote the comment; nothing in this
            // adapter hides ivDelete.
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyDeleteClickListener(v, getLayoutPosition());
                }
            });
        }
    }
    @Override
    public BaseAdapter<GameCommentEntity>.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Every view type inflates item_game_comment, so a single holder class serves rows both
        // with and without pictures.
        View itemView = inflater.inflate(R.layout.item_game_comment, parent, false);
        return new CommentViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        GameCommentEntity entity = getData(position);
        // A row counts as having pictures when at least one of the three image URLs is non-empty;
        // it is TYPE_NO_PICTURE only when all three are empty.
        if (TextUtils.isEmpty(entity.getPicimg1()) && TextUtils.isEmpty(entity.getPicimg2()) && TextUtils.isEmpty(entity.getPicimg3())) {
            return TYPE_NO_PICTURE;
        } else {
            return TYPE_PICTURE;
        }
    }
}
