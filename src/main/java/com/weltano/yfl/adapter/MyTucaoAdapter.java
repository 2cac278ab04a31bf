/*
 * Lists MyTucaoEntity items, each with content text, a publish time and a link card for a game,
 * news item, album or circle. getItemViewType maps the entity's type code to one of four adapter
 * view types. onCreateViewHolder then inflates the shared item_my_tucao layout and wraps it in
 * that type's holder, which inflates its own ViewStub, so each holder is tied to one card. Every
 * holder binds the same content and time plus its card's fields. A tap on the card goes through
 * notifyLinkClickListener to the listener set with setOnItemViewClickListener.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;
import com.weltano.yfl.entity.MyTucaoEntity;
import com.weltano.yfl.net.ServerTime;
import com.weltano.yfl.utils.Utils;

public class MyTucaoAdapter extends BaseAdapter<MyTucaoEntity>{

    /**
     * These are adapter view types, numbered 0 to 3. They are not the entity's type codes, which
     * run from 1 to 4 and are translated in getItemViewType.
     */
    public static final int TYPE_GAME = 0;
    public static final int TYPE_NEWS = 1;
    public static final int TYPE_ALBUM = 2;
    public static final int TYPE_CIRCLE = 3;

    /**
     * Receives taps on a row's link card; while it is null, notifyLinkClickListener does nothing.
     */
    private OnItemViewClickListener onItemViewClickListener;

    public MyTucaoAdapter (Context context) {
        super(context);
    }

    public void setOnItemViewClickListener(OnItemViewClickListener l) {
        this.onItemViewClickListener = l;
    }

    /**
     * Shared by all four holders: it resolves the entity at the given position through getData and
     * passes it, the tapped view and the position to the listener, so the holders never touch the
     * data list themselves.
     */
    void notifyLinkClickListener(View v, int pos) {
        if (onItemViewClickListener != null) {
            MyTucaoEntity entity = getData(pos);
            onItemViewClickListener.onLinkClick(entity, v, pos);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent,
                                         int viewType) {
        // Every type starts from the same row layout; the types differ only in which stub the
        // holder's constructor inflates.
        View view = inflater.inflate(R.layout.item_my_tucao, parent, false);
        ViewHolder viewHolder = null;
        // For example, an entity with type 3 yields TYPE_ALBUM (2) in getItemViewType and
        // therefore an AlbumTucaoViewHolder here.
        switch (viewType) {
            case TYPE_GAME:
                viewHolder = new GameTucaoViewHolder(view);
                break;
            case TYPE_NEWS:
                viewHolder = new NewsTucaoViewHolder(view);
                break;
            case TYPE_ALBUM:
                viewHolder = new AlbumTucaoViewHolder(view);
                break;
            case TYPE_CIRCLE:
                viewHolder = new CircleTucaoViewHolder(view);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        MyTucaoEntity data = getData(position);
        // Starts at 0, so any type code outside 1 to 4 is treated as TYPE_GAME and shown with the
        // game card.
        int type = 0;
        switch (data.getType()) {
            case 1:
                type = TYPE_GAME;
                break;
            case 2:
                type = TYPE_NEWS;
                break;
            case 3:
                type = TYPE_ALBUM;
                break;
            case 4:
                type = TYPE_CIRCLE;
                break;
            default:
                break;
        }

        return type;
    }

    /**
     * Game card: the link area shows the game's logo, name, a star rating and a score text.
     */
    class GameTucaoViewHolder extends ViewHolder {
        ViewStub viewStub;

        TextView tvContent;
        TextView tvTime;
        RelativeLayout rlLink;
        SimpleDraweeView ivGameLogo;
        TextView tvGameName;
        RatingBar rbGameScore;
        TextView tvGameScore;

        public GameTucaoViewHolder(View itemView) {
            super(itemView);
            // The stub is inflated exactly once, in the constructor. A ViewStub can only be
            // inflated once, which is why each holder is fixed to one card type and recycling
            // depends on getItemViewType.
            viewStub = (ViewStub) itemView.findViewById(R.id.vs_my_game_tucao);
            viewStub.inflate();
            tvContent = (TextView) itemView.findViewById(R.id.tv_my_tucao_content);
            tvTime = (TextView) itemView.findViewById(R.id.tv_my_tucao_time);
            rlLink = (RelativeLayout) itemView.findViewById(R.id.rl_game_link);
            // The card's views are searched inside rlLink, so these ids are resolved within the
            // inflated card only.
            ivGameLogo = (SimpleDraweeView) rlLink.findViewById(R.id.iv_game_link_logo);
            tvGameName = (TextView) rlLink.findViewById(R.id.tv_game_link_name);
            rbGameScore = (RatingBar) rlLink.findViewById(R.id.rb_game_link_score);
            tvGameScore = (TextView) rlLink.findViewById(R.id.tv_game_link_score);

            rlLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at tap time, so the position reflects where the
                    // row sits now rather than where it was when bound.
                    notifyLinkClickListener(v, getLayoutPosition());
                }
            });
        }

        @Override
        public void onBind(MyTucaoEntity data, int position) {
            // Both texts go through string resources: publish_at wraps the formatted age from the
            // server time and creation date, and reference_text wraps the content.
            tvTime.setText(context.getString(R.string.publish_at, Utils.getMessageTime(ServerTime.getTime(), data.getCreatedate())));
            tvContent.setText(context.getString(R.string.reference_text, data.getContent()));

            // Left null for an empty or null logo, so the image is cleared instead of keeping one
            // from the row previously bound to this holder.
            Uri logoUrl = null;
            if (!TextUtils.isEmpty(data.getLinklogo())) {
                logoUrl = Uri.parse(data.getLinklogo());
            }

            ivGameLogo.setImageURI(logoUrl);
            tvGameName.setText(data.getLinktitle());
            // The rating bar receives the game score as is, and the same value is formatted into
            // the game_score text.
            rbGameScore.setRating(data.getGamescore());
            tvGameScore.setText(context.getString(R.string.game_score, data.getGamescore()));
        }
    }

    /**
     * News card: a logo, a title and a label line filled from the entity's link fields, with the
     * same tap handling as the game card.
     */
    class NewsTucaoViewHolder extends ViewHolder {
        ViewStub viewStub;
        TextView tvContent;
        TextView tvTime;
        RelativeLayout rlLink;
        SimpleDraweeView ivLinkLogo;
        TextView tvLinkTitle;
        TextView tvLinkContent;

        public NewsTucaoViewHolder(View itemView) {
            super(itemView);
            // Inflates the news stub, so only this card's views exist in this holder's row.
            viewStub = (ViewStub) itemView.findViewById(R.id.vs_my_news_tucao);
            viewStub.inflate();
            tvContent = (TextView) itemView.findViewById(R.id.tv_my_tucao_content);
            tvTime = (TextView) itemView.findViewById(R.id.tv_my_tucao_time);
            rlLink = (RelativeLayout) itemView.findViewById(R.id.rl_news_profile);
            ivLinkLogo = (SimpleDraweeView) rlLink.findViewById(R.id.iv_news_profile_logo);
            tvLinkTitle = (TextView) rlLink.findViewById(R.id.tv_news_profile_title);
            tvLinkContent = (TextView) rlLink.findViewById(R.id.tv_news_profile_label);

            rlLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyLinkClickListener(v, getLayoutPosition());
                }
            });
        }

        @Override
        public void onBind(MyTucaoEntity data, int position) {
            tvTime.setText(context.getString(R.string.publish_at, Utils.getMessageTime(ServerTime.getTime(), data.getCreatedate())));
            tvContent.setText(context.getString(R.string.reference_text, data.getContent()));

            Uri logoUrl = null;
            if (!TextUtils.isEmpty(data.getLinklogo())) {
                logoUrl = Uri.parse(data.getLinklogo());
            }

            ivLinkLogo.setImageURI(logoUrl);
            tvLinkTitle.setText(data.getLinktitle());
            tvLinkContent.setText(data.getLinkcontent());
        }
    }

    /**
     * Album card: binds the same link logo, title and content fields as the news card, but into
     * the album stub's views.
     */
    class AlbumTucaoViewHolder extends ViewHolder {
        ViewStub viewStub;
        TextView tvContent;
        TextView tvTime;
        RelativeLayout rlLink;
        SimpleDraweeView ivLinkLogo;
        TextView tvLinkTitle;
        TextView tvLinkContent;

        public AlbumTucaoViewHolder(View itemView) {
            super(itemView);

            viewStub = (ViewStub) itemView.findViewById(R.id.vs_my_album_tucao);
            viewStub.inflate();
            tvContent = (TextView) itemView.findViewById(R.id.tv_my_tucao_content);
            tvTime = (TextView) itemView.findViewById(R.id.tv_my_tucao_time);
            rlLink = (RelativeLayout) itemView.findViewById(R.id.rl_album_link);
            ivLinkLogo = (SimpleDraweeView) rlLink.findViewById(R.id.iv_album_link_logo);
            tvLinkTitle = (TextView) rlLink.findViewById(R.id.tv_album_link_title);
            tvLinkContent = (TextView) rlLink.findViewById(R.id.tv_album_link_label);

            rlLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyLinkClickListener(v, getLayoutPosition());
                }
            });
        }

        @Override
        public void onBind(MyTucaoEntity data, int position) {
            tvTime.setText(context.getString(R.string.publish_at, Utils.getMessageTime(ServerTime.getTime(), data.getCreatedate())));
            tvContent.setText(context.getString(R.string.reference_text, data.getContent()));

            Uri logoUrl = null;
            if (!TextUtils.isEmpty(data.getLinklogo())) {
                logoUrl = Uri.parse(data.getLinklogo());
            }

            ivLinkLogo.setImageURI(logoUrl);
            tvLinkTitle.setText(data.getLinktitle());
            tvLinkContent.setText(data.getLinkcontent());
        }
    }

    /**
     * Circle card: the same binding as the news and album cards, using the circle stub, whose
     * link-content text view has its own id.
     */
    class CircleTucaoViewHolder extends ViewHolder {
        ViewStub viewStub;
        TextView tvContent;
        TextView tvTime;
        RelativeLayout rlLink;
        SimpleDraweeView ivLinkLogo;
        TextView tvLinkTitle;
        TextView tvLinkContent;

        public CircleTucaoViewHolder(View itemView) {
            super(itemView);

            viewStub = (ViewStub) itemView.findViewById(R.id.vs_my_circle_tucao);
            viewStub.inflate();
            tvContent = (TextView) itemView.findViewById(R.id.tv_my_tucao_content);
            tvTime = (TextView) itemView.findViewById(R.id.tv_my_tucao_time);
            rlLink = (RelativeLayout) itemView.findViewById(R.id.rl_circle_link);
            ivLinkLogo = (SimpleDraweeView) rlLink.findViewById(R.id.iv_circle_link_logo);
            tvLinkTitle = (TextView) rlLink.findViewById(R.id.tv_circle_link_title);
            tvLinkContent = (TextView) rlLink.findViewById(R.id.tv_circle_link_content);

            rlLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyLinkClickListener(v, getLayoutPosition());
                }
            });
        }

        @Override
        public void onBind(MyTucaoEntity data, int position) {
            tvTime.setText(context.getString(R.string.publish_at, Utils.getMessageTime(ServerTime.getTime(), data.getCreatedate())));
            tvContent.setText(context.getString(R.string.reference_text, data.getContent()));

            // The same rule as the other cards applies: a null uri clears the image for rows
            // without a logo.
            Uri logoUrl = null;
            if (!TextUtils.isEmpty(data.getLinklogo())) {
                logoUrl = Uri.parse(data.getLinklogo());
            }

            ivLinkLogo.setImageURI(logoUrl);
            tvLinkTitle.setText(data.getLinktitle());
            tvLinkContent.setText(data.getLinkcontent());
        }
    }

    /**
     * Receives the row's entity, the tapped card view and the row position whenever a link card is
     * tapped.
     */
    public interface OnItemViewClickListener {
        public void onLinkClick(MyTucaoEntity entity, View view, int pos);
    }
}
