/*
 * Supplies a menu item's action view: an inflated layout holding an avatar image and a badge
 * image, plus setters for those images and for the view's click listener. The views exist only
 * after the framework calls onCreateActionView, so each setter does nothing until then.
 */
package com.weltano.yfl.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.weltano.yfl.R;

public class AvatarActionProvider extends ActionProvider {
	private View view;
	private ImageView ivAvatar;
	private ImageView ivBadge;
	
	public AvatarActionProvider(Context context) {
		super(context);
	}

	@Override
	public View onCreateActionView() {
		// Each call inflates a fresh layout and repoints all three fields at it, so later setter
		// calls act on the most recent view.
		view = LayoutInflater.from(getContext()).inflate(R.layout.main_action_provider_avatar, null);
		ivAvatar = (ImageView) view.findViewById(R.id.iv_main_action_provider_avatar);
		ivBadge = (ImageView) view.findViewById(R.id.iv_main_action_provider_badge);
		return view;
	}

	public void setImageBitmap(Bitmap bm) {
		if (ivAvatar != null) {
			ivAvatar.setImageBitmap(bm);
		}
	}

	public void setBadgeVisibility(int visibility) {
		if (ivBadge != null) {
			ivBadge.setVisibility(visibility);
		}
	}

	public void setOnClickListener(View.OnClickListener listener) {
		if (view != null) {
			view.setOnClickListener(listener);
		}
	}

}
