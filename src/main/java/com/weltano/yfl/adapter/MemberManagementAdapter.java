/*
 * Shows a list of members. Each row has an avatar, a rank label, a follow button and a management
 * bar for demote, promote and ban that starts hidden. getItemViewType compares each entity's
 * userlevel with its level to pick one of four view types, and onBind hides the management views
 * that the type does not allow. Tapping a row calls toggle, which stores a single expanded
 * position in curExpandedPosition and refreshes the old and new rows so that onBind shows or hides
 * the bar. Clicks on child views go through the notify methods to an optional
 * OnItemViewClickListener, along with the entity at the holder's layout position.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;
import com.weltano.yfl.activity.BaseActivity;
import com.weltano.yfl.entity.MemberManagementEntity;

public class MemberManagementAdapter extends BaseAdapter<MemberManagementEntity> {

    /**
     * Rows of this type allow no management: onBind hides ban, promotion and demotion and makes
     * the row unclickable, so it cannot expand.
     */
    static final int VIEW_TYPE_000 = 0;
    /**
     * 无升级，无降级
     */
    static final int VIEW_TYPE_001 = 1;
    /**
     * 无降级
     */
    static final int VIEW_TYPE_011 = 2;
    /**
     * 允许禁言，允许升级，允许降级
     */
    static final int VIEW_TYPE_111 = 3;

    /**
     * Each callback receives the entity looked up at the clicked row's layout position, the
     * clicked child view and that position.
     */
    public interface OnItemViewClickListener {
        void onAvatarClick(MemberManagementEntity entity, View v, int itemPosition);

        void onFavoriteClick(MemberManagementEntity entity, View v, int itemPosition);

        void onDemotionClick(MemberManagementEntity entity, View v, int itemPosition);

        void onPromotionClick(MemberManagementEntity entity, View v, int itemPosition);

        void onBannedClick(MemberManagementEntity entity, View v, int itemPosition);
    }

    // -1: no item expanded
    private int curExpandedPosition = -1;

    /**
     * Optional; while it is null, every notify method does nothing.
     */
    private OnItemViewClickListener onItemViewClickListener;

    /**
     * Login user id, read once here; onBind compares it with each entity's userid to hide the
     * follow button on the user's own row.
     */
    private String userId;

    /**
     * The context must be a BaseActivity, because it is cast to one to reach the login user id;
     * any other Context throws ClassCastException.
     */
    public MemberManagementAdapter(Context context) {
        super(context);
        userId = ((BaseActivity) context).getAppContext().getLoginUserId();
    }

    public void setOnItemViewClickListener(OnItemViewClickListener onItemViewClickListener) {
        this.onItemViewClickListener = onItemViewClickListener;
    }

    /**
     * The notify methods are called from the holder's click handlers, and each looks up the entity
     * at the given position before forwarding it.
     */
    void notifyAvatarClickListener(View v, int itemPosition) {
        if (onItemViewClickListener != null) {
            onItemViewClickListener.onAvatarClick(getData(itemPosition), v, itemPosition);
        }
    }

    void notifyFavoriteClickListener(View v, int itemPosition) {
        if (onItemViewClickListener != null) {
            onItemViewClickListener.onFavoriteClick(getData(itemPosition), v, itemPosition);
        }
    }

    void notifyDemotionItemClickListener(View v, int itemPosition) {
        if (onItemViewClickListener != null) {
            onItemViewClickListener.onDemotionClick(getData(itemPosition), v, itemPosition);
        }
    }

    void notifyPromotionClickListener(View v, int itemPosition) {
        if (onItemViewClickListener != null) {
            onItemViewClickListener.onPromotionClick(getData(itemPosition), v, itemPosition);
        }
    }

    void notifyBannedClickListener(View v, int itemPosition) {
        if (onItemViewClickListener != null) {
            onItemViewClickListener.onBannedClick(getData(itemPosition), v, itemPosition);
        }
    }

    /**
     * Every view type inflates the same layout; the types differ only in which management views
     * onBind hides.
     */
    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        final View itemView = inflater.inflate(R.layout.item_member_management, parent, false);
        return new GuildPeopleViewHolder(itemView);
    }

    /**
     * Worked cases: userlevel 1 with level 2 gives VIEW_TYPE_111; 1 with 3 gives VIEW_TYPE_011; 2
     * with 3 gives VIEW_TYPE_001; 2 with 2, 3 with 1, or 0 with 3 gives VIEW_TYPE_000.
     */
    @Override
    public int getItemViewType(int position) {
        final MemberManagementEntity entity = getData(position);
        final int userLevel = entity.getUserlevel();
        final int level = entity.getLevel();
        // A userlevel equal to or greater than the member's level grants nothing over that member.
        if (userLevel >= level) {
            //无管理权限
            return VIEW_TYPE_000;
        } else if (userLevel == 2) {
            //小圈主 无升级，无降级
            return VIEW_TYPE_001;
        } else if (userLevel == 1) {
            if (level == 3) {
                //圈主 无降级
                return VIEW_TYPE_011;
            } else {
                //圈主 允许禁言，允许升级，允许降级
                return VIEW_TYPE_111;
            }
        }
        //无管理权限
        return VIEW_TYPE_000;
    }

    public class GuildPeopleViewHolder extends ViewHolder {

        SimpleDraweeView ivAvatar;
        TextView tvName;
        TextView tvHot;
        Button button;
        LinearLayout llManageBar;
        View vDemotion;
        View vPromotion;
        View vBanned;
        TextView tvBanned;

        /**
         * Each handler reads getLayoutPosition at click time rather than at bind time, so the
         * reported position follows the row if it moves.
         */
        public GuildPeopleViewHolder(View itemView) {
            super(itemView);

            ivAvatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_user_favorite_avatar);
            tvName = (TextView) itemView.findViewById(R.id.tv_user_favorite_name);
            tvHot = (TextView) itemView.findViewById(R.id.tv_user_favorite_hot);
            button = (Button) itemView.findViewById(R.id.btn_user_favorite);

            llManageBar = (LinearLayout) itemView.findViewById(R.id.ll_member_management);
            vDemotion = itemView.findViewById(R.id.fl_member_management_demotion);
            vPromotion = itemView.findViewById(R.id.fl_member_management_promotion);
            vBanned = itemView.findViewById(R.id.fl_member_management_banned);
            tvBanned = (TextView) vBanned.findViewById(R.id.tv_member_management_banned);

            ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyAvatarClickListener(v, getLayoutPosition());
                }
            });

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyFavoriteClickListener(v, getLayoutPosition());
                }
            });

            vDemotion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyDemotionItemClickListener(v, getLayoutPosition());
                }
            });

            vPromotion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyPromotionClickListener(v, getLayoutPosition());
                }
            });

            vBanned.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyBannedClickListener(v, getLayoutPosition());
                }
            });

            // The constructor makes the row clickable, and onBind runs afterwards, so onBind's
            // setClickable(false) wins for VIEW_TYPE_000 rows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle();
                }
            });
        }

        /**
         * Only one row is expanded at a time. For example, with row 3 open and row 5 tapped,
         * oldPosition is 3 and curExpandedPosition becomes 5; both rows are refreshed, so onBind
         * closes 3 and opens 5. Tapping the open row sets -1 and refreshes it, which closes it.
         */
        public void toggle() {
            final int itemPosition = getLayoutPosition();
            final int oldPosition = curExpandedPosition;
            // Whether this tap closes or opens the row is decided by the bar's current visibility,
            // not by curExpandedPosition.
            if (llManageBar.getVisibility() == View.VISIBLE) {
                curExpandedPosition = -1;
            } else {
                curExpandedPosition = itemPosition;
            }

            //先收回上个展开的item,再展开新的item
            if (oldPosition != -1) {
                notifyItemChanged(oldPosition);
            }
            notifyItemChanged(itemPosition);
        }

        @Override
        public void onBind(MemberManagementEntity javaBean, int position) {
            // An empty or null head clears the image, so a recycled row does not keep the previous
            // member's avatar.
            if (!TextUtils.isEmpty(javaBean.getHead())) {
                ivAvatar.setImageURI(Uri.parse(javaBean.getHead()));
            } else {
                ivAvatar.setImageURI(null);
            }

            // Level 1 and level 2 get their own labels; any other value, including 0, gets the
            // member label.
            if (javaBean.getLevel() == 1) {
                tvHot.setText("圈主");
            } else if (javaBean.getLevel() == 2) {
                tvHot.setText("小圈主");
            } else {
                tvHot.setText("成员");
            }

            if (javaBean.getStatus() == 0) {//0未关注 1已关注
                button.setText("关注");
                button.setSelected(false);
                //未关注
            } else {
                //已关注
                button.setText("取消关注");
                button.setSelected(true);
            }

            // The name is set before any ban marker is appended, so each bind starts from the
            // plain name and a recycled row never shows the marker twice.
            tvName.setText(javaBean.getName());
            if (javaBean.getSpeakstatus() == 0) {//0允许发言  1禁言
                tvBanned.setSelected(false);
                tvBanned.setText("禁言");
            } else {
                tvName.append(Html.fromHtml("<font color=\"#ff0000\">（禁言中）</font>"));
                tvBanned.setSelected(true);
                tvBanned.setText("解禁");
            }

            // cases fall through: each lower type hides everything the next type hides too
            switch (getItemViewType()) {
                // For example, VIEW_TYPE_001 hides promotion and demotion but keeps ban, while
                // VIEW_TYPE_111 matches no case and keeps all three.
                case VIEW_TYPE_000:
                    itemView.setClickable(false);
                    vBanned.setVisibility(View.GONE);
                case VIEW_TYPE_001:
                    vPromotion.setVisibility(View.GONE);
                case VIEW_TYPE_011:
                    vDemotion.setVisibility(View.GONE);
            }

            // The bound position is compared with the one toggle stored, so after a refresh only
            // that row shows its bar.
            if (curExpandedPosition == position) {
                llManageBar.setVisibility(View.VISIBLE);
            } else {
                llManageBar.setVisibility(View.GONE);
            }

            // userid is turned into text with String.valueOf to match the stored login id; userId
            // must not be null here, since equals is called on it.
            if (userId.equals(String.valueOf(javaBean.getUserid()))) {
                button.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.VISIBLE);
            }
        }
    }
}
