/*
 * Binds activity entries into rows with the same logo, icon-prefixed title and coloured validity
 * label as the plain activity list, plus a hidden bar with view, edit and delete buttons. Tapping
 * a row expands its bar and collapses any other. curExpandedPosition is the one piece of shared
 * state: toggle writes it and onBind reads it. The three buttons report through the notify methods
 * to a single OnItemViewClickListener, which receives the entry looked up with getData.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;
import com.weltano.yfl.entity.ActivityItemEntity;

public class ActivityManagementAdapter extends BaseAdapter<ActivityItemEntity> {

    /**
     * Layout position of the only row whose management bar is shown, or -1 when none is.
     */
    private int curExpandedPosition = -1;

    public ActivityManagementAdapter(Context context) {
        super(context);
    }

    /**
     * Receives the entry, the clicked button and its position for each of the three management
     * buttons. It is set with setOnItemViewClickListener.
     */
    public interface OnItemViewClickListener {
        /*查看按钮*/
        void onViewClick(ActivityItemEntity entity, View v, int position);

        /*编辑按钮*/
        void onEditClick(ActivityItemEntity entity, View v, int position);

        /*删除按钮*/
        void onDeleteClick(ActivityItemEntity entity, View v, int position);
    }

    private OnItemViewClickListener onItemViewClickListener;

    public void setOnItemViewClickListener(OnItemViewClickListener l) {
        this.onItemViewClickListener = l;
    }

    /**
     * The three notify methods do nothing without a listener; with one, they look up the entry by
     * position before calling back.
     */
    void notifyViewClickListener(View v, int position) {
        if (onItemViewClickListener != null) {
            onItemViewClickListener.onViewClick(getData(position), v, position);
        }
    }

    void notifyEditClickListener(View v, int position) {
        if (onItemViewClickListener != null) {
            onItemViewClickListener.onEditClick(getData(position), v, position);
        }
    }

    void notifyDeleteClickListener(View v, int position) {
        if (onItemViewClickListener != null) {
            onItemViewClickListener.onDeleteClick(getData(position), v, position);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_activity_management, parent, false);

        return new ActivityViewHolder(itemView);
    }

    class ActivityViewHolder extends ViewHolder {
        SimpleDraweeView ivLogo;
        TextView tvTitle;
        TextView tvLabel;
        View vView;
        View vEdit;
        View vDelete;
        LinearLayout llManageBar;

        public ActivityViewHolder(View itemView) {
            super(itemView);
            ivLogo = (SimpleDraweeView) itemView.findViewById(R.id.iv_activity_logo);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_activity_title);
            tvLabel = (TextView) itemView.findViewById(R.id.tv_activity_label);
            vView = itemView.findViewById(R.id.fl_activity_management_view);
            vEdit = itemView.findViewById(R.id.fl_activity_management_edit);
            vDelete = itemView.findViewById(R.id.fl_activity_management_delete);
            llManageBar = (LinearLayout) itemView.findViewById(R.id.ll_activity_management);

            vView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyViewClickListener(v, getLayoutPosition());
                }
            });
            vEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyEditClickListener(v, getLayoutPosition());
                }
            });
            vDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyDeleteClickListener(v, getLayoutPosition());
                }
            });

            // Set after the base constructor runs, so this toggle listener replaces any row click
            // listener the base ViewHolder attached; a row tap here never reaches
            // OnItemClickListener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggle();
                }
            });
        }

        @Override
        public void onBind(final ActivityItemEntity entity, int position) {

            // An empty logo clears the image, so a recycled row does not show the last entry's
            // logo.
            if (!TextUtils.isEmpty(entity.getLogo())) {
                ivLogo.setImageURI(Uri.parse(entity.getLogo()));
            } else {
                ivLogo.setImageURI(null);
            }

            // Cleared before appending so recycled rows don't accumulate text. Each span covers
            // the two x characters and leaves the space as a gap.
            tvTitle.setText("");

            if (entity.getType() == 5) {
                /*官方*/
                ImageSpan typeImgs = new ImageSpan(context, R.mipmap.ic_title_official);
                SpannableString spanString = new SpannableString("xx ");
                spanString.setSpan(typeImgs, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tvTitle.append(spanString);
            }
            if (entity.getIstop() == 1) {
                /*置顶*/
                ImageSpan topImgs = new ImageSpan(context, R.mipmap.ic_title_top);
                SpannableString spanString = new SpannableString("xx ");
                spanString.setSpan(topImgs, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tvTitle.append(spanString);
            }

            tvTitle.append(entity.getTitle());

            // Light blue for the never_expires text, red for the expired text, green for anything
            // else. A null date would throw on equals.
            String date = entity.getValiditydate();
            tvLabel.setText(date);
            if (date.equals(context.getString(R.string.never_expires))) {
                tvLabel.setTextColor(context.getResources().getColor(R.color.text_blue_light));
            } else if (date.equals(context.getString(R.string.expired))) {
                tvLabel.setTextColor(context.getResources().getColor(R.color.text_red));
            } else {
                tvLabel.setTextColor(context.getResources().getColor(R.color.text_green));
            }

            // Visibility is decided only from curExpandedPosition, so the rebind after
            // notifyItemChanged is what opens or closes a bar.
            if (curExpandedPosition == position) {
                llManageBar.setVisibility(View.VISIBLE);
            } else {
                llManageBar.setVisibility(View.GONE);
            }
        }

        /**
         * Example: row 2 is open and row 5 is tapped. Row 5's bar is hidden, so
         * curExpandedPosition becomes 5, and rows 2 and 5 are rebound, closing 2 and opening 5.
         * Tapping row 5 again finds its bar visible, sets -1, and rebinds row 5.
         */
        public void toggle() {
            int clickPosition = getLayoutPosition();
            int lastPosition = curExpandedPosition;

            if (llManageBar.getVisibility() == View.VISIBLE) {
                curExpandedPosition = -1;
            } else {
                curExpandedPosition = clickPosition;
            }

            // Skipped when nothing was open, since -1 is not a row that can be refreshed.
            if (lastPosition != -1) {
                notifyItemChanged(lastPosition);
            }
            notifyItemChanged(clickPosition);
        }
    }

}
