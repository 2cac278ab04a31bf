/*
 * Shows a bottom-style popup with three linked wheels for choosing a province, a city and a
 * district, built from a JSON area list in the app's assets. The constructor inflates the popup,
 * wires the wheels and buttons, and parses the asset once into a province list plus two maps keyed
 * by parent code. Turning a wheel refills the wheels below it and selects their first entries, so
 * the three name fields always follow the chain from the chosen province down. Callers read the
 * chosen names from the getters inside the positive or negative listener, and call release when
 * done.
 */
package com.weltano.yfl.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.weltano.yfl.R;
import com.weltano.yfl.entity.AreaEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelAdapter;

public class CityPicker implements OnWheelChangedListener {
	public interface OnClickListener {
		public void onClick(CityPicker picker, View v);
	}

	/**
	 * Chosen names; they start empty and change only when a wheel lands on a non-null entry.
	 */
	private String mProvince = "";
	private String mCity = "";
	private String mDistrict = "";
	private List<AreaEntity> mProvinces = new ArrayList<AreaEntity>();
	/**
	 * Cities keyed by their province's code, and districts keyed by their city's code, as built by
	 * parseCities.
	 */
	private HashMap<String, List<AreaEntity>> mCities = new HashMap<String, List<AreaEntity>>();
	private HashMap<String, List<AreaEntity>> mDistricts = new HashMap<String, List<AreaEntity>>();
	private PopupWindow window;
	private OnClickListener pListener, nListener;
	WheelView wvProvince, wvCity, wvDistrict;
	Button pButton, nButton;
	CityAdapter mProvinceAdapter, mCityAdapter, mDistrictAdapter;

	public CityPicker(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.popwin_city_picker, null);

		wvProvince = (WheelView) view.findViewById(R.id.wv_city_picker_province);
		wvCity = (WheelView) view.findViewById(R.id.wv_city_picker_city);
		wvDistrict = (WheelView) view.findViewById(R.id.wv_city_picker_district);
		pButton = (Button) view.findViewById(R.id.btn_p);
		// Both buttons dismiss the popup first and then pass this picker to their listener, so the
		// listener can read the current selection.
		pButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (window.isShowing()) {
					window.dismiss();
				}
				if (pListener != null) {
					pListener.onClick(CityPicker.this, v);
				}
			}
		});
		nButton = (Button) view.findViewById(R.id.btn_n);
		nButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (window.isShowing()) {
					window.dismiss();
				}
				if (nListener != null) {
					nListener.onClick(CityPicker.this, v);
				}
			}
		});
		wvProvince.setViewAdapter(mProvinceAdapter = new CityAdapter(context));
		wvCity.setViewAdapter(mCityAdapter = new CityAdapter(context));
		wvDistrict.setViewAdapter(mDistrictAdapter = new CityAdapter(context));
		initialWheelView(wvProvince);
		initialWheelView(wvCity);
		initialWheelView(wvDistrict);
		initialPopWindow(view);

		wvProvince.addChangingListener(this);
		wvCity.addChangingListener(this);
		wvDistrict.addChangingListener(this);

		parseCities(context);
	}

	public void setPositiveListener(OnClickListener listener) {
		this.pListener = listener;
	}

	public void setNegativeListener(OnClickListener listener) {
		this.nListener = listener;
	}
	
	private void initialWheelView(WheelView wv){
		wv.setWheelBackground(R.drawable.wheel_bg_holo2);
		wv.setWheelForeground(R.drawable.wheel_val_holo2);
		// Shadow fades from opaque white to fully transparent white across the wheel edges.
		wv.setShadowColor(0xFFFFFFFF , 0x80FFFFFF , 0x00FFFFFF);  
	}
	
	private void initialPopWindow(View view){
		// Full width and content height; focusable and outside-touchable with a background set, so
		// a tap outside or Back closes it.
		window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		window.setOutsideTouchable(true);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setAnimationStyle(R.style.ReviewEditorAnim);
	}

	/**
	 * Data is loaded only at show time: filling the province wheel and firing onChanged for index
	 * 0 walks the cascade down to the first city and district.
	 */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		window.showAtLocation(parent, gravity, x, y);

		if (mProvinces != null && mProvinces.size() > 0) {
			mProvinceAdapter.setData(mProvinces);
			wvProvince.setCurrentItem(0);
			onChanged(wvProvince, 0, 0);
		}
	}
	
	public String getProvince(){
		return mProvince;
	}
	
	public String getCity(){
		return mCity;
	}
	
	public String getDistrict(){
		return mDistrict;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == wvProvince) {
			if (mProvinceAdapter.getItemsCount() == 0) {
				return;
			}
			AreaEntity pArea = mProvinceAdapter.getData().get(newValue);
			if (pArea != null) {
				mProvince = pArea.getName();
				notifyCityDataChange(pArea.getCode());
			}
		} else if (wheel == wvCity) {
			if (mCityAdapter.getItemsCount() == 0) {
				return;
			}
			AreaEntity cArea = mCityAdapter.getData().get(newValue);
			if (cArea != null) {
				mCity = cArea.getName();
				notifyDistrictDataChange(cArea.getCode());
			}
		} else if (wheel == wvDistrict) {
			if (mDistrictAdapter.getItemsCount() == 0) {
				return;
			}
			final AreaEntity dArea = mDistrictAdapter.getData().get(newValue);
			if (dArea != null) {
				mDistrict = dArea.getName();
			}
		}

	}

	/**
	 * A code with no entry gives a null list, which the adapter reports as zero items.
	 */
	private void notifyCityDataChange(String pCode) {
		List<AreaEntity> cList = mCities.get(pCode);
		mCityAdapter.setData(cList);
		wvCity.setCurrentItem(0);
		onChanged(wvCity, 0, 0);
	}

	private void notifyDistrictDataChange(String cCode) {
		List<AreaEntity> dList = mDistricts.get(cCode);
		mDistrictAdapter.setData(dList);
		wvDistrict.setCurrentItem(0);
		onChanged(wvDistrict, 0, 0);
	}

	/**
	 * Detaches this picker from the wheels and drops both listeners so they are not held after
	 * use.
	 */
	public void release() {
		if (window.isShowing()) {
			window.dismiss();
		}
		wvProvince.removeChangingListener(this);
		wvCity.removeChangingListener(this);
		wvDistrict.removeChangingListener(this);
		setPositiveListener(null);
		setNegativeListener(null);
	}

	/**
	 * Wheel adapter over a list of areas; a null list counts as empty and every row shows the
	 * area's name.
	 */
	static class CityAdapter extends AbstractWheelAdapter {
		private List<AreaEntity> data;
		Context context;

		protected CityAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getItemsCount() {
			return data == null ? 0 : data.size();
		}

		public String getItemText(int index) {
			return data == null ? null : data.get(index).getName();
		}
		
		/**
		 * Shorter names get larger text: under 5 characters 16, 5 to 6 give 15, 7 gives 14, 8
		 * gives 13.5, 10 or more give 10; null or empty text stays at 12.
		 */
		public float getItemTextSize(int index) {
			float size = 12;

			String text = getItemText(index);
			if (!TextUtils.isEmpty(text)) {
				int length = text.length();
				if (length < 5) {
					size = 16;
				} else if (length < 7) {
					size = 15;
				} else if (length < 8) {
					size = 14;
				} else if (length < 9) {
					size = 13.5f;
				} else if (length >= 10) {
					size = 10;
				}
			}

			return size;
		}

		public void setData(List<AreaEntity> data) {
			this.data = data;
			notifyDataInvalidatedEvent();
		}

		public List<AreaEntity> getData() {
			return data;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Recycled rows are reused; a new row is a TextView 28dp high converted to pixels for
			// this screen.
			TextView textView = cachedView == null ? null : (TextView) cachedView;
			if (textView == null) {
				int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, context.getResources().getDisplayMetrics());
				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
				textView = new TextView(context);
				textView.setLayoutParams(lp);
			}
			String text = getItemText(index);
			if (text == null) {
				text = "";
			}
			textView.setText(text);
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(getItemTextSize(index));
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setSingleLine(true);
			return textView;
		}
	}

	/**
	 * Parsing fills mProvinces, mCities and mDistricts; the constructor calls it once, so a second
	 * call would append duplicates.
	 */
	public void parseCities(Context context) {
		String json = null;
		InputStream is = null;
		try {
			is = context.getAssets().open("array-cities.js");

			json = convertStreamToString(is);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Only six-character codes are grouped. Province codes end in 0000, city codes in 00, and
		// everything else is a district.
		List<AreaEntity> data = JSON.parseArray(json, AreaEntity.class);
		for (int i = 0, length = data.size(); i < length; i++) {
			AreaEntity area = data.get(i);
			String areaCode = area.getCode();
			if (areaCode.length() != 6) {
				continue;
			}
			if (areaCode.endsWith("0000")) { // 省
				mProvinces.add(area);
			} else if (areaCode.endsWith("00")) { // 市
				// A city's province key is its code with characters 3 and 4 zeroed, e.g. 123400
				// maps to 120000.
				StringBuffer buf = new StringBuffer(areaCode);
				buf.setCharAt(2, '0');
				buf.setCharAt(3, '0');
				String pCode = buf.toString();
				List<AreaEntity> cityList = mCities.get(pCode);
				if (cityList == null) {
					cityList = new ArrayList<AreaEntity>();
					mCities.put(pCode, cityList);
				}
				cityList.add(area);
			} else { // 区
				// A district's city key is its code with the last two characters zeroed, e.g.
				// 123456 maps to 123400.
				StringBuffer buf = new StringBuffer(areaCode);
				buf.setCharAt(4, '0');
				buf.setCharAt(5, '0');
				String cCode = buf.toString();
				List<AreaEntity> districtList = mDistricts.get(cCode);
				if (districtList == null) {
					districtList = new ArrayList<AreaEntity>();
					mDistricts.put(cCode, districtList);
				}
				districtList.add(area); 
			}
		}

	}

	/**
	 * Reads with the platform default charset and joins lines with no separator, which keeps JSON
	 * valid since line breaks are only whitespace there.
	 */
	public String convertStreamToString(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) { // Read line by line
			sb.append(line);
		}
		return sb.toString();
	}
}
