/*
 * Shows a mixed list of game recommendations in two row layouts. Entity type 1 gets the player
 * layout, which has expandable text and like and reply counts. Every other type gets the editor
 * layout, which has a banner. getItemViewType picks the layout, onCreateViewHolder inflates the
 * matching holder, and each holder's onBind fills its views from the entity at its position.
 * Clicks in either holder go through the notify methods, which look up the entity at the clicked
 * position and hand it, with the view and position, to the single listener; when no listener is
 * set, clicks do nothing.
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
import com.weltano.yfl.entity.GameRecommendEntity;
import com.weltano.yfl.utils.Utils;
import com.weltano.yfl.view.ExpandableTextView;

public class GameRecommendAdapter extends BaseAdapter<GameRecommendEntity> {

    /**
     * View-type values returned by getItemViewType and switched on in onCreateViewHolder; they are
     * row layouts, not entity types.
     */
    public static final int TYPE_PLAYER_RECOMMEND = 0;
    public static final int TYPE_EDITOR_RECOMMEND = 1;

    /**
     * Only one listener is held, and setting it again replaces the old one; it stays null until
     * set, so every notify method checks it first.
     */
    private OnItemViewClickListener onItemViewClickListener;
    /**
     * One array is shared by all player rows and passed with the row position to
     * ExpandableTextView.setText, so expand state is keyed by adapter position, not by entity.
     */
    private SparseBooleanArray mCollapsedStatusArray = new SparseBooleanArray();

    public GameRecommendAdapter(Context context) {
        super(context);
    }

    public void setOnItemViewClickListener(final OnItemViewClickListener listener) {
        onItemViewClickListener = listener;
    }

    /**
     * The entity is fetched with getData at click time rather than captured at bind time, so the
     * listener gets whatever data now sits at that position.
     */
    void notifyGameLinkClickListener(View view, int position) {
        if (onItemViewClickListener != null) {
            onItemViewClickListener.onLinkClick(getData(position),view, position);
        }
    }

    void notifyZanClickListener(View view, int position) {
        if (onItemViewClickListener != null) {
            onItemViewClickListener.onZanClick(getData(position),view, position);
        }
    }

    void notifyReviewClickListener(View view, int position) {
        if (onItemViewClickListener != null) {
            onItemViewClickListener.onReviewClick(getData(position),view, position);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;
        View itemView;
        // getItemViewType only ever returns the two constants, so these cases cover every type
        // this adapter produces.
        switch (viewType) {
            case TYPE_PLAYER_RECOMMEND:
                itemView = inflater.inflate(R.layout.item_player_recommend, parent, false);
                viewHolder = new PlayerRecommendViewHolder(itemView);
                break;

            case TYPE_EDITOR_RECOMMEND:
                itemView = inflater.inflate(R.layout.item_editor_recommend, parent, false);
                viewHolder = new EditorRecommendViewHolder(itemView);
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only a type of exactly 1 gives the player layout. For example, type 1 maps to view type
        // 0, while type 0, 2 or any other value maps to view type 1.
        GameRecommendEntity data = getData(position);

        // entity type 1 is a player recommendation
        return (data.getType() == 1 ? TYPE_PLAYER_RECOMMEND : TYPE_EDITOR_RECOMMEND);
    }

    /**
     * Player row with three click targets: like, review and the game profile block, each reported
     * through its own notify method.
     */
    public class PlayerRecommendViewHolder extends ViewHolder {

        TextView tvFrom;

        ExpandableTextView etvContent;

        LinearLayout llLike;
        LinearLayout llReview;
        ImageView ivLike;
        ImageView ivReview;
        TextView tvLike;
        TextView tvReview;

        RelativeLayout rlGameProfile;
        SimpleDraweeView ivGameLogo;
        TextView tvGameName;
        RatingBar rbGameScore;
        TextView tvGameScore;

        public PlayerRecommendViewHolder(View itemView) {
            super(itemView);
            tvFrom = (TextView) itemView.findViewById(R.id.tv_player_recommend_from);
            etvContent = (ExpandableTextView) itemView.findViewById(R.id.etv_player_recommend_content);

            llLike = (LinearLayout) itemView.findViewById(R.id.ll_player_recommend_like);
            llReview = (LinearLayout) itemView.findViewById(R.id.ll_player_recommend_review);
            ivLike = (ImageView) itemView.findViewById(R.id.iv_player_recommend_like);
            ivReview = (ImageView) itemView.findViewById(R.id.iv_player_recommend_review);
            tvLike = (TextView) itemView.findViewById(R.id.tv_player_recommend_like);
            tvReview = (TextView) itemView.findViewById(R.id.tv_player_recommend_review);

            rlGameProfile = (RelativeLayout) itemView.findViewById(R.id.rl_game_link);
            // The game-link views are looked up inside the rl_game_link container rather than the
            // whole row; the editor holder uses the same ids.
            ivGameLogo = (SimpleDraweeView) rlGameProfile.findViewById(R.id.iv_game_link_logo);
            tvGameName = (TextView) rlGameProfile.findViewById(R.id.tv_game_link_name);
            rbGameScore = (RatingBar) rlGameProfile.findViewById(R.id.rb_game_link_score);
            tvGameScore = (TextView) rlGameProfile.findViewById(R.id.tv_game_link_score);

            // Listeners are attached once when the holder is created and read getLayoutPosition
            // when tapped, so a recycled holder reports its current position, not its first one.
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

            rlGameProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyGameLinkClickListener(v, getLayoutPosition());
                }
            });
        }

        @Override
        public void onBind(GameRecommendEntity entity, int position) {
            // Puts the recommender's name inside the quotes of a fixed Chinese caption that reads
            // as a player's recommendation.
            tvFrom.setText(String.format("来自玩家“%s”的推荐", entity.getName()));
            // Hands the shared collapse array and this position to the text view, so a row rebound
            // at the same position is given the same array entry.
            etvContent.setText(entity.getContent(), mCollapsedStatusArray, position);

            // An empty logo string leaves the uri null, so the view is given no image instead of a
            // parse of an empty string, and a recycled row loses its old logo.
            Uri gameLogo = null;
            if (!TextUtils.isEmpty(entity.getGamelogo())) {
                gameLogo = Uri.parse(entity.getGamelogo());
            }
            ivGameLogo.setImageURI(gameLogo);
            tvGameName.setText(entity.getGamename());
            rbGameScore.setRating(Utils.Rating(entity.getGamescore()));
            tvGameScore.setText(context.getResources().getString(R.string.game_score, entity.getGamescore()));

            // Counts are clamped at 0 and shown as ".." from 100 up: for example, -3 shows "0", 42
            // shows "42" and 100 shows "..".
            int com_zancount = entity.getZancount();
            com_zancount = com_zancount < 0 ? 0 : com_zancount;
            int com_replycount =entity.getReplycount();
            com_replycount = com_replycount < 0? 0 :com_replycount;
            tvLike.setText(com_zancount<100?String.valueOf(com_zancount):"..");
            tvReview.setText(com_replycount<100?String.valueOf(com_replycount):"..");
            // Only iszan 0 clears the selected state; any other value, negative included, selects
            // it. Both branches set it, so a recycled row never keeps the previous row's state.
            if(entity.getIszan()== 0 )
                llLike.setSelected(false);
            else
                llLike.setSelected(true);
        }
    }

    /**
     * Editor row with no like or review controls; both the banner and the game profile block
     * report a link click.
     */
    public class EditorRecommendViewHolder extends ViewHolder {

        TextView tvFrom;
        TextView tvTitle;

        SimpleDraweeView ivBanner;

        RelativeLayout rlGameProfile;
        SimpleDraweeView ivGameLogo;
        TextView tvGameName;
        RatingBar rbGameScore;
        TextView tvGameScore;

        public EditorRecommendViewHolder(View itemView) {
            super(itemView);
            tvFrom = (TextView) itemView.findViewById(R.id.tv_editor_recommend_from);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_editor_recommend_title);
            ivBanner = (SimpleDraweeView) itemView.findViewById(R.id.iv_editor_recommend_banner);

            rlGameProfile = (RelativeLayout) itemView.findViewById(R.id.rl_game_link);
            ivGameLogo = (SimpleDraweeView) rlGameProfile.findViewById(R.id.iv_game_link_logo);
            tvGameName = (TextView) rlGameProfile.findViewById(R.id.tv_game_link_name);
            rbGameScore = (RatingBar) rlGameProfile.findViewById(R.id.rb_game_link_score);
            tvGameScore = (TextView) rlGameProfile.findViewById(R.id.tv_game_link_score);

            ivBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyGameLinkClickListener(v, getLayoutPosition());
                }
            });

            rlGameProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyGameLinkClickListener(v, getLayoutPosition());
                }
            });
        }

        @Override
        public void onBind(GameRecommendEntity entity, int position) {
            // Same caption pattern as the player row but with the editor wording; the content goes
            // into a plain title view with no expand state.
            tvFrom.setText(String.format("来自小编“%s”的推荐", entity.getName()));
            tvTitle.setText(entity.getContent());

            // The banner uses the same empty-to-null rule as the logo, so a recycled row drops its
            // old banner.
            Uri bannerpic = null;
            if (!TextUtils.isEmpty(entity.getBannerpic())) {
                bannerpic = Uri.parse(entity.getBannerpic());
            }
            ivBanner.setImageURI(bannerpic);

            Uri gameLogo = null;
            if (!TextUtils.isEmpty(entity.getGamelogo())) {
                gameLogo = Uri.parse(entity.getGamelogo());
            }
            ivGameLogo.setImageURI(gameLogo);
            tvGameName.setText(entity.getGamename());
            rbGameScore.setRating(Utils.Rating(entity.getGamescore()));
            tvGameScore.setText(context.getResources().getString(R.string.game_score, entity.getGamescore()));
        }
    }

    /**
     * Callbacks receive the entity looked up at click time, the tapped view and the layout
     * position; the editor layout only ever triggers onLinkClick.
     */
    public interface OnItemViewClickListener {
        void onLinkClick(GameRecommendEntity entity,View view, int position);
        void onZanClick(GameRecommendEntity entity,View view, int position);
        void onReviewClick(GameRecommendEntity entity,View view, int position);
    }
}
