/*
 * A title bar frame that inflates a layout with primary, secondary and right text views and fills
 * them from XML attributes. The right text view is shown only while a click listener is set on the
 * bar.
 */
package com.weltano.yfl.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weltano.yfl.R;

public class TitleBar extends FrameLayout{

	private TextView tvPrimary;
	private TextView tvSecondary;
	private TextView tvRight;
	
	public TitleBar(Context context) {
		super(context);
		initialized(context);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read first but applied after initialized, because the setters need the
		// text views it looks up; empty or missing values leave the layout's own text.
		TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
		CharSequence primaryText = obtainStyledAttributes.getText(R.styleable.TitleBar_primaryText);
		CharSequence secondaryText=obtainStyledAttributes.getText(R.styleable.TitleBar_secondaryText);
		CharSequence rightText=obtainStyledAttributes.getText(R.styleable.TitleBar_tertiaryText);
		obtainStyledAttributes.recycle();
		initialized(context);
		if(!TextUtils.isEmpty(primaryText)){
			setPrimaryText(primaryText);
		}
		if(!TextUtils.isEmpty(secondaryText)){
			setSecondaryText(secondaryText);
		}
		if(!TextUtils.isEmpty(rightText)){
			setRightText(rightText);
		}
	}
	
	private void initialized(Context context){
		// With attachToRoot true the layout is added as a child of this frame, and the returned
		// view is this frame, so the lookups search the inflated children.
		View layout=LayoutInflater.from(context).inflate(R.layout.item_title_bar, this, true);
		tvPrimary = (TextView) layout.findViewById(R.id.tv_title_bar_primary);
		tvSecondary = (TextView) layout.findViewById(R.id.tv_title_bar_secondary);
		tvRight = (TextView) layout.findViewById(R.id.tv_title_bar_arrow);
	}
	
	private void setPrimaryText(@StringRes int resid) {
		tvPrimary.setText(resid);
	}

	private void setPrimaryText(CharSequence text) {
		tvPrimary.setText(text);
	}
	
	private void setSecondaryText(@StringRes int resid) {
		tvSecondary.setText(resid);
	}

	private void setSecondaryText(CharSequence text) {
		tvSecondary.setText(text);
	}

	private void setRightText(@StringRes int resid) {
		tvRight.setText(resid);
	}

	private void setRightText(CharSequence text) {
		tvRight.setText(text);
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		if(l==null){
			tvRight.setVisibility(View.GONE);
		}else{
			tvRight.setVisibility(View.VISIBLE);
		}
	}
}
