/*
 * Binds activity entries into list rows with a banner image, a title prefixed by optional icons, a
 * validity label coloured by its text, and an optional badge. Data storage and holder creation
 * come from BaseAdapter; this class only inflates the row layout and fills it in onBind.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;
import com.weltano.yfl.entity.ActivityItemEntity;

public class ActivityListAdapter extends BaseAdapter<ActivityItemEntity> {

    public ActivityListAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_activity_list, parent, false);

        return new ActivityViewHolder(itemView);
    }

    public class ActivityViewHolder extends ViewHolder {
        SimpleDraweeView ivLogo;
        TextView tvTitle;
        TextView tvLabel;
        ImageView iv_activity_badge;

        public ActivityViewHolder(View itemView) {
            super(itemView);
            ivLogo = (SimpleDraweeView) itemView.findViewById(R.id.iv_activity_logo);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_activity_title);
            tvLabel = (TextView) itemView.findViewById(R.id.tv_activity_label);
            iv_activity_badge = (ImageView) itemView.findViewById(R.id.iv_activity_badge);
        }

        @Override
        public void onBind(final ActivityItemEntity entity, int position) {

            // An empty or missing banner sets a null URI, so a recycled row does not keep the
            // previous entry's picture.
            if (!TextUtils.isEmpty(entity.getBanner())) {
                ivLogo.setImageURI(Uri.parse(entity.getBanner()));
            } else {
                ivLogo.setImageURI(null);
            }

            // The title is built by appending, so it is cleared first; otherwise a recycled row
            // would add to its old text.
            tvTitle.setText("");

            if (entity.getType() == 5) {
                /*官方*/
                ImageSpan typeImgs = new ImageSpan(context, R.mipmap.ic_title_official);
                // The span covers indices 0 to 2, replacing the two x characters with the icon and
                // leaving the trailing space as a gap. When both flags hold, the official icon
                // comes first, then the top icon, then the title.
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

            // The label colour comes from comparing the text with string resources. Text equal to
            // never_expires gives light blue, text equal to expired gives red, and any other text
            // gives green. The date must not be null, since equals is called on it.
            String date = entity.getValiditydate();
            tvLabel.setText(date);
            if (date.equals(context.getString(R.string.never_expires))) {
                tvLabel.setTextColor(context.getResources().getColor(R.color.text_blue_light));
            } else if (date.equals(context.getString(R.string.expired))) {
                tvLabel.setTextColor(context.getResources().getColor(R.color.text_red));
            } else {
                tvLabel.setTextColor(context.getResources().getColor(R.color.text_green));
            }

            // A viewstate of 1 shows the badge; every other value hides it, which also resets
            // recycled rows.
            if(entity.getViewstate() == 1){
                iv_activity_badge.setVisibility(View.VISIBLE);
            }else{
                iv_activity_badge.setVisibility(View.GONE);
            }
        }
    }

}
