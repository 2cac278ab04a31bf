/*
 * Shows CircleEntity items in one row layout with a single holder type, whatever viewType is
 * passed. Each bind fills the logo, title, notice, a time line and a badge from the entity.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;
import com.weltano.yfl.entity.CircleEntity;
import com.weltano.yfl.net.ServerTime;
import com.weltano.yfl.utils.Utils;

public class LatestCircleListAdapter extends BaseAdapter<CircleEntity> {

	public LatestCircleListAdapter(Context context) {
		super(context);
	}

	@Override
	public ViewHolder onCreateViewHolder(LayoutInflater layoutInflater,
			ViewGroup viewGroup, int viewType) {
		
		// viewType is ignored, so every row uses item_circle_list.
		View view = layoutInflater.inflate(R.layout.item_circle_list,viewGroup,false);
		return new CircleViewHolder(view);
	}
	
	class CircleViewHolder extends ViewHolder{
		
		SimpleDraweeView ivLogo;
		TextView tvTitle,tvInfo,tvIntro;
		ImageView ivBadge;
		
		public CircleViewHolder(View itemView) {
			super(itemView);
			
			ivLogo = (SimpleDraweeView) itemView.findViewById(R.id.iv_circle_icon);
			tvTitle = (TextView) itemView.findViewById(R.id.tv_circle_title);
			tvInfo = (TextView) itemView.findViewById(R.id.tv_circle_info);
			tvIntro = (TextView) itemView.findViewById(R.id.tv_circle_intro);
			ivBadge = (ImageView) itemView.findViewById(R.id.iv_circle_badge);
		}

		@Override
		public void onBind(CircleEntity entity, int position) {
			// An empty logo clears the image so a reused row does not keep the previous circle's
			// logo.
			if (!TextUtils.isEmpty(entity.getLogo())) {
				ivLogo.setImageURI(Uri.parse(entity.getLogo()));
			} else {
				ivLogo.setImageURI(null);
			}
			
			tvTitle.setText(entity.getTitle());
			// tvIntro shows the notice field.
			tvIntro.setText(entity.getNotice());
			
			// The time text is set first and the level-1 suffix is appended after it, so this
			// order must stay. setText also drops any suffix left from a previous bind.
			tvInfo.setText(Utils.getGameTime(ServerTime.getTime(),entity.getCreatedate()));
			if (entity.getLevel() == 1) {
				tvInfo.append("（我是圈主）");
			}
			
			// Only viewstate 1 shows the badge; any other value hides it.
			if (entity.getViewstate() == 1) {
				ivBadge.setVisibility(View.VISIBLE);
			} else {
				ivBadge.setVisibility(View.GONE);
			}
			
		}
	}

}
