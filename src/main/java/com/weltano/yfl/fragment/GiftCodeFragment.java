/*
 * Lists the logged-in user's claimed gift codes page by page; each row can open its game's detail
 * screen or copy its activation code to the clipboard. Requests use the base paging values and are
 * cached for one hour, and each getAdapter call builds a new adapter with both listeners set.
 */
package com.weltano.yfl.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.duowan.mobile.netroid.Request;
import com.weltano.yfl.R;
import com.weltano.yfl.activity.GameDetailActivity;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.GiftCodeAdapter;
import com.weltano.yfl.entity.GiftCodeEntity;
import com.weltano.yfl.net.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * “我的”礼包码列表
 * 
 */
public class GiftCodeFragment extends ListFragment<GiftCodeEntity> {

	@Override
	protected boolean isLazyLoad() {
		return false;
	}

	@Override
	protected Request getRequest() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", getAppContext().getLoginUserId());
		params.put("pageindex", String.valueOf(getPageIndex()));
		params.put("pagesize", String.valueOf(getPageSize()));
		// DefaultResponseListener parses each page into GiftCodeEntity rows, and the one-hour
		// cache matches the other list fragments.
		StringRequest request = new StringRequest("http://service.example/giftbag/giftcodelist", params, new DefaultResponseListener(GiftCodeEntity.class));
		request.setCacheExpireTime(TimeUnit.HOURS, 1);
		return request;
    }

	@Override
	protected BaseAdapter getAdapter() {
		GiftCodeAdapter adapter = new GiftCodeAdapter(getActivity());
		adapter.setOnLogoItemClickListener(new GiftCodeAdapter.OnLogoItemClickListener() {
			@Override
			public void onItemClick(GiftCodeAdapter adapter, View view, int position) {
				GiftCodeEntity entity = adapter.getData(position);
				Bundle arg = new Bundle();
				arg.putInt("gameId", entity.getGameid());
				startActivity(GameDetailActivity.class, arg);
			}
		});
		// Copying happens only on the device: the row's activecode goes on the clipboard as plain
		// text and no request is sent.
		adapter.setOnCopyButtonClickListener(new GiftCodeAdapter.OnCopyButtonClickListener() {
			@Override
			public void onItemClick(GiftCodeAdapter adapter, View view, int position) {
				GiftCodeEntity entity = adapter.getData(position);
				ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clipData = ClipData.newPlainText("text", entity.getActivecode()); 
				cm.setPrimaryClip(clipData); 
				showToast(R.string.game_code_copied_to_clipboard_success);
			}
		});
		return adapter;
	}

}
