/*
 * Lists the gift codes the logged-in user holds, page by page, and lets the user open a code's
 * game or copy the code. ListActivity pages through getRequest, and the adapter from getAdapter
 * carries the two click listeners. Copying goes through BannedUtils.GetBanned, and its callback
 * writes the code to the clipboard.
 */
package com.weltano.yfl.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;

import com.duowan.mobile.netroid.Request;
import com.weltano.yfl.R;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.GiftCodeAdapter;
import com.weltano.yfl.entity.GiftCodeEntity;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.utils.BannedUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class GiftCodeBoxActivity extends ListActivity<GiftCodeEntity> {
    
	GiftCodeAdapter mAdapter;
	@Override
	protected Request getRequest() {
		HashMap<String, String> params = new HashMap<>();
		params.put("userid", getAppContext().getLoginUserId());
		params.put("pageindex", String.valueOf(getPageIndex()));
		params.put("pagesize", String.valueOf(getPageSize()));
		Request<String> request =  new StringRequest("http://api.example/giftbag/giftcodelist", 
				params, new DefaultResponseListener(GiftCodeEntity.class));
		// Responses can be served from cache for up to two hours before this list is fetched
		// again.
		request.setCacheExpireTime(TimeUnit.HOURS, 2);
		return request;
	}
	
	@Override
	protected BaseAdapter getAdapter() {
		mAdapter = new GiftCodeAdapter(this);
		// Tapping a row's logo opens the game detail page for that code's game id.
		mAdapter.setOnLogoItemClickListener(new GiftCodeAdapter.OnLogoItemClickListener() {
			@Override
			public void onItemClick(GiftCodeAdapter adapter, View view,
					int position) {
				GiftCodeEntity gift = adapter.getData(position);
				Bundle data = new Bundle();
				data.putInt("gameId", gift.getGameid());
				startActivity(GameDetailActivity.class, data);
			}
		});
		mAdapter.setOnCopyButtonClickListener(new GiftCodeAdapter.OnCopyButtonClickListener() {
			
			@Override
			public void onItemClick(final GiftCodeAdapter adapter, View view, final int position) {
				//判断用户权限
				BannedUtils.GetBanned(GiftCodeBoxActivity.this,getAppContext().getLoginUserId(),
						0,12, new Runnable(){
							@Override
							public void run() {
								// Runs from the BannedUtils.GetBanned callback. It copies the
								// active code under the clipboard label "text" and confirms with a
								// toast. There is no login check before this step.
								GiftCodeEntity gift = adapter.getData(position);
								ClipboardManager cm = (ClipboardManager) GiftCodeBoxActivity.this.getSystemService(Activity.CLIPBOARD_SERVICE);
								ClipData cip = ClipData.newPlainText("text", gift.getActivecode());
								cm.setPrimaryClip(cip);
								showToast(R.string.game_code_copied_to_clipboard_success);
							}});

				
			}
		});
		return mAdapter;
	}

}
