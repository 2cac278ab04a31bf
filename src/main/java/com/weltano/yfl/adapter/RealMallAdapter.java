/*
 * Lays out physical-mall products as fixed-width cards, each showing name, price, picture and a
 * badge. The width is set once when the holder is built. Binding then only swaps content.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;
import com.weltano.yfl.entity.RealMallEntity;

/**
 * 实物商城列表
 */
public class RealMallAdapter extends BaseAdapter<RealMallEntity> {

	public RealMallAdapter(Context context) {
		super(context);
	}

	@Override
	public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.item_real_mall, parent, false);
		return new RealMallViewHolder(v);
	}

	class RealMallViewHolder extends ViewHolder {
		SimpleDraweeView ivLogo;
		TextView tvName;
		TextView tvValue;
		ImageView ivBadge;

		public RealMallViewHolder(View v) {
			super(v);
			ivLogo = (SimpleDraweeView) v.findViewById(R.id.iv_real_mall_pic);
			tvName = (TextView) v.findViewById(R.id.tv_real_mall_name);
			tvValue = (TextView) v.findViewById(R.id.tv_real_mall_value);
			ivBadge = (ImageView) v.findViewById(R.id.iv_real_mall_badge);
			// Runs once per holder, not per bind, since the width depends only on the screen. It
			// relies on itemView already having layout params, which inflating with the parent
			// supplies.
			requestMeasure();
		}

		@Override
		public void onBind(RealMallEntity data, int position) {
			tvName.setText(data.getName());
			// The price is the bnftmoney value followed by a hard-coded unit suffix, not a
			// formatted string resource.
			tvValue.setText(data.getBnftmoney() + "福米");
			if (!TextUtils.isEmpty(data.getPicurl())) {
				ivLogo.setImageURI(Uri.parse(data.getPicurl()));
			} else {
				ivLogo.setImageURI(null);
			}
			// Visible only when the view state is exactly 1. Any other value hides the badge so
			// recycled cards do not inherit it.
			if (data.getViewstate() == 1) {
				ivBadge.setVisibility(View.VISIBLE);
			} else {
				ivBadge.setVisibility(View.GONE);
			}
		}

		// Item width is half of the screen width minus 42dp of spacing
		private void requestMeasure() {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, dm);
			// Example: a 1080 px wide screen at density 3 gives a padding of 126 px and a width of
			// (1080 - 126) / 2 = 477 px, with the division truncating.
			int width = (dm.widthPixels - padding) / 2;
			ViewGroup.LayoutParams params = itemView.getLayoutParams();
			params.width = width;
			itemView.setLayoutParams(params);
		}

	}

}
