/*
 * Scrolls short text lines right to left across the view over five horizontal lanes, each drawn on
 * a half-transparent box. Lines wait in an idle pool; while playing, the handler fires after a
 * random delay under a second and moves one random idle line into the active list, up to fifteen
 * at once. onDraw advances and paints every active line, returns finished ones to the pool and
 * requests the next frame, so drawing runs continuously. A lane stays locked while a line in it is
 * still entering from the right edge, and new lines prefer unlocked lanes.
 */
package com.weltano.yfl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.weltano.yfl.BaseHandlerReference;
import com.weltano.yfl.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DanmakuView extends View {
	private int mWidth;
	private int mHeight;
	public final static int MIN_FONT_SIZE = 6;
	public final static int MAX_FONT_SIZE = 9;
	private int maxActiveCount = 15;
	final int LINE_PATH_COUNT = 5;
	final List<LinePath> linePaths = new ArrayList<LinePath>();
	private List<Danmaku> mDanmakus = new ArrayList<Danmaku>();
	private List<Danmaku> mActivedDanmakus = new ArrayList<Danmaku>();
	private boolean isCanceled = false;
	private boolean isPlaying = false;
	Random mRandom = new Random();
	private Handler handler = new DanmakuHandler(this);
	
	public DanmakuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DanmakuView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(mWidth != getMeasuredWidth() && mHeight != getMeasuredHeight()){
			mWidth = getMeasuredWidth();
			mHeight = getMeasuredHeight();
			
			// Lanes are centred in equal bands; e.g. height 500 gives bands of 100 and centres at
			// 50, 150, 250, 350 and 450.
			int linePathHei = mHeight / LINE_PATH_COUNT;
			for(int i = 0; i < LINE_PATH_COUNT; i ++){
				LinePath linePath = new LinePath();
				linePath.index = i;
				linePath.isLocked = false;
				linePath.locationY = linePathHei / 2 + i * linePathHei;
				
				linePaths.add(linePath);
			}
		}
	}
	
	/**
	 * Restarts the activation loop only if it is not already running, so repeated calls do not
	 * stack messages.
	 */
	public void start() {
		isCanceled = false;
		if(!isPlaying){
			isPlaying = true;
			notifyItemMessage();
		}
	}

	public boolean isPlaying() {
		return isPlaying;
	}
	
	/**
	 * Each call schedules the next one, even when the pool is empty or the active limit is
	 * reached.
	 */
	private void activateDanmaku() {
		int size = mDanmakus.size();
		if(size > 0 && mActivedDanmakus.size() < maxActiveCount){
			int index = mRandom.nextInt(size);
			Danmaku danmaku = mDanmakus.remove(index);
			mActivedDanmakus.add(danmaku);
			danmaku.activated();
		}
		notifyItemMessage();
	}

	private void notifyItemMessage(){
		if(!isCanceled){
			int delay = mRandom.nextInt(1000);
			handler.sendEmptyMessageDelayed(1, delay);
		}
	}
	
	/**
	 * Clearing the flag stops rescheduling, and removing the pending message stops the loop at
	 * once; lines already moving keep being drawn.
	 */
	public void cancel(){
		isCanceled = true;
		isPlaying = false;
		handler.removeMessages(1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int size = mActivedDanmakus.size();
		for(int i = 0 ; i < size; i ++){
			Danmaku danmaku = mActivedDanmakus.get(i);
			danmaku.draw(canvas);
			// A finished line goes back to the pool; stepping i and size back keeps the loop on
			// the element that slid into slot i.
			if(!danmaku.isActived()){
				mActivedDanmakus.remove(i);
				mDanmakus.add(danmaku);
				danmaku.disactivated();
				i --;
				size --;
			}
		}
		
		// Requests another frame every time, which is what keeps the motion going.
		postInvalidate();
		
		// Shuffling changes which unlocked lane setLinePath finds first for the next activation.
		Collections.shuffle(linePaths, mRandom);
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
	}

	public class Danmaku {
		private String mText;
		private Paint mPaint;
		private TextPaint mTextPaint;
		private float mBaseLine = 0;
		private LinePath linePath;
		private boolean isActived = false;
		private Rect bounds = new Rect();
		private MoveAction mMoveAction;

		private Danmaku(String text) {
			mText = text;
			mPaint = new Paint();
			mPaint.setColor(0x80000000);
			
			mTextPaint = new TextPaint();

			Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
			Matcher m = p.matcher(text);
			if (m.find()) {
				// When the text contains CJK characters, the baseline shifts by half of (ascent +
				// descent) to centre it vertically. activated() measures it again at the size it
				// sets.
				mBaseLine = (mTextPaint.ascent() + mTextPaint.descent()) / 2;
			}
			mMoveAction = new MoveAction();
		}

		void draw(Canvas canvas) {
			if (isActived()) {
				if(mMoveAction.update()){
					int x = mMoveAction.getCurrX();
					int y = mMoveAction.getCurrY();
					
					locationChanged(x, y);
					drawBackground(canvas);
					drawText(canvas);
				}else{
					isActived = false;
				}
			}
		}

		private void drawBackground(Canvas canvas) {
			// The box extends the text bounds by 4dp on each side and 2dp above and below.
			int padding = Utils.dp2px(getContext(), 2);
			int l = bounds.left - padding * 2;
			int r = bounds.right + padding * 2;
			int t = bounds.top - padding;
			int b = bounds.bottom + padding;
			
			canvas.drawRect(l, t, r, b, mPaint);
		}
		
		private void drawText(Canvas canvas) {
			int x = bounds.left;
			int y = bounds.bottom;
			canvas.drawText(mText, x, y + mBaseLine, mTextPaint);
		}

		public boolean isActived() {
			return isActived;
		}

		/**
		 * Text size is 12, 14 or 16 sp, picked at random. The line starts at the right edge and
		 * travels left by the view width plus its own width, ending just off the left edge, over 2
		 * to 3 ms per pixel; e.g. 1200 pixels take 2400 to 3600 ms.
		 */
		public void activated() {
			setLinePath();
			isActived = true;
			mTextPaint.setColor(Color.WHITE);
			mTextPaint.setTextSize(Utils.sp2px(getContext(), (mRandom.nextInt(3) + MIN_FONT_SIZE) * 2));
			// A CJK line's shift (non-zero) is taken again at this size.
			if (mBaseLine != 0) {
				mBaseLine = (mTextPaint.ascent() + mTextPaint.descent()) / 2;
			}
			mTextPaint.getTextBounds(mText, 0, mText.length(), bounds);
			
			int x = mWidth;
			int y = linePath.locationY;
			int endX = mWidth + bounds.width();
			locationChanged(x, y);
			
			mMoveAction.moveBy(x, y, -endX, 0, (int)(endX * (Math.random() + 2)));
		}

		/**
		 * Takes the first unlocked lane in the current shuffled order; if all are locked, the last
		 * lane checked is used.
		 */
		void setLinePath() {
			int i = 0;
			do{
				linePath = linePaths.get(i++);
			}while(i < LINE_PATH_COUNT && linePath.isLocked);
		}
		
		public void disactivated() {
			isActived = false;
		}

		/**
		 * Keeps the measured size and centres the box vertically on y.
		 */
		void locationChanged(int x, int y){
			int w = bounds.width();
			int h = bounds.height();
			bounds.set(x, y - h/2, x + w, y + h/2);
			
			if(linePath != null){
				// The lane is locked until the line's right edge is more than 10 pixels inside the
				// view.
				linePath.isLocked = mWidth - bounds.right <= 10;
			}
		}
		
		public Rect getBounds() {
			return bounds;
		}
		
	}

	/**
	 * Linear motion driven by the animation clock: position is start plus delta times the fraction
	 * of the duration elapsed.
	 */
	class MoveAction {
		private boolean mFinished = true;
		private int mCurrX;
		private int mCurrY;
		private int mStartX;
		private int mStartY;
		private int mFinalX;
		private int mFinalY;
		private int mDuration;
		private float mDurationReciprocal;
		private float mDeltaX;
		private float mDeltaY;
		private long mStartTime;

		public void moveBy(int startX, int startY, int dx, int dy, int duration) {
			mFinished = false;
			mDuration = duration;
			mStartTime = AnimationUtils.currentAnimationTimeMillis();
			mStartX = startX;
			mStartY = startY;
			mFinalX = startX + dx;
			mFinalY = startY + dy;
			mDeltaX = dx;
			mDeltaY = dy;
			mDurationReciprocal = 1.0f / mDuration;
		}

		/**
		 * The frame that reaches the end still returns true and places the line at the final
		 * position; only the next call returns false, which deactivates the line.
		 */
		public boolean update() {
			if (mFinished) {
				return false;
			}

			int timePassed = (int)(AnimationUtils.currentAnimationTimeMillis() - mStartTime);

			if (timePassed < mDuration) {
				float sc = timePassed * mDurationReciprocal;
				mCurrX = mStartX + Math.round(mDeltaX * sc);
				mCurrY = mStartY + Math.round(mDeltaY * sc);
			} else {
				mCurrX = mFinalX;
				mCurrY = mFinalY;
				mFinished = true;
			}
			return true;
		}

		public final int getCurrX() {
			return mCurrX;
		}

		public final int getCurrY() {
			return mCurrY;
		}

		public final boolean isFinished() {
			return mFinished;
		}
	}
	
	class LinePath{
		int index;
		int locationY;
		boolean isLocked;
	}

	/**
	 * Each string becomes an idle line in the pool; it is shown only once the activation loop
	 * picks it.
	 */
	public synchronized void addTextLines(String[] lines) {
		for(int i = 0, size = lines.length; i < size; i ++){
			Danmaku danmaku = new Danmaku(lines[i]);
			mDanmakus.add(danmaku);
		}
	}
	
	/**
	 * Only idle lines are removed; active ones finish their pass and are then returned to the pool
	 * by onDraw.
	 */
	public synchronized void clearTextLines(){
		mDanmakus.clear();
	}
	
	static class DanmakuHandler extends BaseHandlerReference<DanmakuView> {
		public DanmakuHandler(DanmakuView reference) {
			super(reference);
		}

		@Override
		public void handleMessage(DanmakuView reference, Message msg) {
			reference.activateDanmaku();
		}
	}
}
