/*
 * Draws a drawable that turns in fixed steps around the view's center, as a busy indicator. Each
 * onDraw advances the angle by one step and, unless a redraw message is already queued, queues one
 * after the frame duration. The handler then invalidates the view, which brings the next onDraw,
 * so the loop keeps running until detaching removes the pending message.
 */
package com.weltano.yfl.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.weltano.yfl.BaseHandlerReference;
import com.weltano.yfl.R;

public class RotationView extends View {
	
	private InvalidateHandler mInvalidateHandler = new InvalidateHandler(this);
	private Drawable mIndeterminateDrawable;
	private int mFramesCount;
	private int mFrameDuration;

	private int rotateDegree;

	public RotationView(Context context) {
		super(context);
	}

	public RotationView(Context context, AttributeSet attrs) {
		super(context, attrs);

		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RotationView);
		mIndeterminateDrawable = a.getDrawable(R.styleable.RotationView_rvDrawable);
		// Defaults of 8 frames and 80 ms per frame apply when the attributes are absent; the
		// one-argument constructor reads no attributes and sets no drawable.
		mFramesCount = a.getInt(R.styleable.RotationView_rvFrameCount, 8);
		mFrameDuration = a.getInt(R.styleable.RotationView_rvFrameDuration, 80);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int dw = 0;
		int dh = 0;

		if (mIndeterminateDrawable != null) {
			dw = mIndeterminateDrawable.getIntrinsicWidth();
			dh = mIndeterminateDrawable.getIntrinsicHeight();
			mIndeterminateDrawable.setBounds(0, 0, dw, dh);
		}

		Drawable background = getBackground();
		int bw = 0;
		int bh = 0;
		if (background != null) {
			bw = background.getIntrinsicWidth();
			bh = background.getIntrinsicHeight();
		}

		// Content size is the larger of the drawable and background in each dimension; when a spec
		// is not EXACTLY, padding is added and the result replaces the given size, for AT_MOST as
		// well as UNSPECIFIED.
		int measuredWidth = Math.max(bw, dw);
		int measuredHeight = Math.max(bh, dh);

		if (widthMode != MeasureSpec.EXACTLY) {
			measuredWidth = getPaddingLeft() + measuredWidth + getPaddingRight();
			widthSize = measuredWidth;
		}

		if (heightMode != MeasureSpec.EXACTLY) {
			measuredHeight = getPaddingTop() + measuredHeight + getPaddingBottom();
			heightSize = measuredHeight;
		}

		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mIndeterminateDrawable != null) {
			int viewWidth = getMeasuredWidth();
			int viewHeight = getMeasuredHeight();
			int dx = (viewWidth - mIndeterminateDrawable.getIntrinsicWidth()) / 2;
			int dy = (viewHeight - mIndeterminateDrawable.getIntrinsicHeight()) / 2;

			// Integer step per frame: 8 frames give 45 degrees, and the modulo keeps the angle
			// within 0 to 359.
			int deltaDegree = 360 / mFramesCount;
			rotateDegree += deltaDegree;
			rotateDegree %= 360;

			canvas.save();
			// Rotating about the view center and then translating by the centering offset spins
			// the drawable in place.
			canvas.rotate(rotateDegree, viewWidth / 2, viewHeight / 2);
			canvas.translate(dx, dy);
			mIndeterminateDrawable.draw(canvas);
			canvas.restore();
		}

		// The check keeps at most one frame message pending, even when something else also
		// invalidates the view.
		if(!mInvalidateHandler.hasMessages(1)){
			mInvalidateHandler.sendEmptyMessageDelayed(1, mFrameDuration);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mInvalidateHandler.hasMessages(1)) {
			mInvalidateHandler.removeMessages(1);
		}
	}


	public Drawable getIndeterminateDrawable() {
		return mIndeterminateDrawable;
	}


	public int getFramesCount() {
		return mFramesCount;
	}


	public int getFrameDuration() {
		return mFrameDuration;
	}
	
	
	static class InvalidateHandler extends BaseHandlerReference<RotationView>{

		public InvalidateHandler(RotationView reference) {
			super(reference);
		}

		@Override
		public void handleMessage(RotationView reference, Message msg) {
			reference.postInvalidate();
		}
		
	}
}
