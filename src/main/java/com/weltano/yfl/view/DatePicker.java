/*
 * Shows a year/month/day wheel picker in a popup window and keeps the chosen date in three fields.
 * The constructor builds the popup, wires both buttons and styles the wheels, then seeds the
 * fields and wheels from the current time. Each wheel reports to onChanged, which copies the wheel
 * index into its field and, after a year or month change, calls updateDays to swap in a day
 * adapter of the right length. Callers read the date back through the getters or getDateString
 * when a button listener fires.
 */
package com.weltano.yfl.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.weltano.yfl.R;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class DatePicker implements OnWheelChangedListener{
	private PopupWindow window;
	private int mYear;
	private int mMonth;
	private int mDay;
    private OnClickListener pListener;
    private OnClickListener nListener;
    private NumericWheelAdapter mYearAdapter;
    private NumericWheelAdapter mMonthAdapter;
    private NumericWheelAdapter mDayAdapter;
	/**
	 * Built once in the constructor and swapped in by updateDays, so a month change never creates
	 * a new adapter.
	 */
	final NumericWheelAdapter day28Adapter;
	final NumericWheelAdapter day29Adapter;
	final NumericWheelAdapter day30Adapter;
	final NumericWheelAdapter day31Adapter;
	WheelView wvyear;
	WheelView wvday;
	WheelView wvmonth;
	Button pButton;
	Button nButton;
	
	public DatePicker(Context context) {
		day28Adapter=newAdapter(context, 1, 28, "%d日");
		day29Adapter=newAdapter(context, 1, 29, "%d日");
		day30Adapter=newAdapter(context, 1, 30, "%d日");
		day31Adapter=newAdapter(context, 1, 31, "%d日");
		View menuView = LayoutInflater.from(context).inflate(R.layout.popwin_city_picker, null);
		wvyear = (WheelView)menuView.findViewById(R.id.wv_city_picker_province);
		wvmonth = (WheelView)menuView.findViewById(R.id.wv_city_picker_city);
		wvday = (WheelView)menuView.findViewById(R.id.wv_city_picker_district);
		pButton=(Button) menuView.findViewById(R.id.btn_p);
		// Both buttons close the popup first and then hand this picker to the listener, so the
		// listener can read the stored date; with no listener set, a click only closes the popup.
		pButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (window.isShowing()) {
					window.dismiss();
				}
				if(pListener!=null)
					pListener.onClick(DatePicker.this, v);
			}
		});
		nButton=(Button) menuView.findViewById(R.id.btn_n);
		nButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (window.isShowing()) {
					window.dismiss();
				}
				if(nListener!=null)
					nListener.onClick(DatePicker.this, v);
			}
		});
		initialPopWindow(menuView);
		initialWheelView(wvyear);
		initialWheelView(wvmonth);
		initialWheelView(wvday);
		initialized(context);
	}
	
	private void initialized(Context context){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
        wvyear.setCyclic(true);
        mYearAdapter=newAdapter(context, 2000, 2050, "%d年");
        wvyear.setViewAdapter(mYearAdapter);
        // Year items start at 2000, so item index i stands for year 2000+i, and onChanged maps it
        // back the same way.
        wvyear.setCurrentItem(mYear-2000);
        wvmonth.setCyclic(true);
        mMonthAdapter=newAdapter(context, 1, 12, "%d月");
        wvmonth.setViewAdapter(mMonthAdapter);
        // mMonth keeps the zero-based Calendar.MONTH value, which matches the wheel index because
        // item 0 shows 1月.
        wvmonth.setCurrentItem(mMonth);
        // updateDays puts the day wheel back on its first item, so the day is positioned only
        // after it, at index mDay-1.
        updateDays();
        wvday.setCurrentItem(mDay-1);
	}
	
	public void setPositiveListener(OnClickListener pListener){
		this.pListener=pListener;
	}
	
	public void setNegativeListener(OnClickListener nListener){
		this.nListener=nListener;
	}
	
	private void initialWheelView(WheelView wv){
		wv.setWheelBackground(R.drawable.wheel_bg_holo2);
		wv.setWheelForeground(R.drawable.wheel_val_holo2);
		wv.setShadowColor(0xffffffff, 0x80ffffff, 0x00ffffff);
		// Registering this picker on each wheel routes all three wheels through onChanged.
		wv.addChangingListener(this);
	}
	
	private NumericWheelAdapter newAdapter(Context context, int min, int max, String format){
        NumericWheelAdapter adapter = new NumericWheelAdapter(context,min, max,format);
        adapter.setItemResource(R.layout.item_date_text_style);
        adapter.setItemTextResource(R.id.text);
        return adapter;
	}
	
	private void initialPopWindow(View menuView){
		// 设置弹出窗口的View
		window = new PopupWindow(menuView,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		window.setOutsideTouchable(true);
		window.setTouchable(true);
		window.setFocusable(true);
		// 设置弹出窗口动画效果
		window.setAnimationStyle(R.style.ReviewEditorAnim);
	}
	
	public void showAtLocation(View parent, int gravity, int x, int y){
		window.showAtLocation(parent, gravity, x, y);
		onChanged(wvyear, 0, 0);
	}
	
	public int getYear(){
		return mYear;
	}
	
	public int getMonth(){
		return mMonth;
	}
	
	public int getDay(){
		return mDay;
	}
	
	public String getDateString() {
		// Month is stored zero-based and raised by one here; for example mMonth 0 and mDay 7 print
		// as 01 and 07.
		return String.format("%04d-%02d-%02d", mYear, mMonth+1, mDay);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Fields change only when the index moved; the day wheel maps index 0 to day 1, while the
		// month keeps its zero-based index. A year or month change can alter the month length, so
		// the day list is rebuilt, which also resets the day wheel to its first item.
		if(oldValue!=newValue){
			if(wheel==wvyear){
				mYear=newValue+2000;
			}else if(wheel==wvmonth){
				mMonth=newValue;
			}else if(wheel==wvday){
				mDay=newValue+1;
			}
			if(wheel!=wvday){
				updateDays();
			}
		}
	}
	
	private void updateDays(){
		Calendar calendar = Calendar.getInstance();
		// avoid rolling over into the next month when today's day exceeds the target month's length
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, mYear);
		calendar.set(Calendar.MONTH, mMonth);
		// getActualMaximum gives the real length of the chosen month, such as 29 for February in a
		// leap year; any value other than 28, 29 or 30 falls to the 31-day adapter.
		int maxdays=calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		switch (maxdays) {
			case 28:
				mDayAdapter=day28Adapter;
				break;
			case 29:
				mDayAdapter=day29Adapter;
				break;
			case 30:
				mDayAdapter=day30Adapter;
				break;
			default:
				mDayAdapter=day31Adapter;
				break;
		}
		wvday.setViewAdapter(mDayAdapter);
		wvday.setCurrentItem(0);
	}
	
	public interface OnClickListener {
		public void onClick(DatePicker dp, View v);
	}
	
}
