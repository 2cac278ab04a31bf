/*
 * Lists gift bags of one type in pages and lets the user open a bag's game, open a bag's detail
 * screen, or claim an activation code. The type is read from the fragment arguments in
 * initVariables and sent as gifttype in getRequest. A claim posts to the server, then updates the
 * row in place, shows the code in a dialog that can copy it, and forces the gift-bag info cache to
 * reload. The detail screen opens for result with request code 1, and onActivityResult refreshes
 * the list when it returns RESULT_OK with that code.
 */
package com.weltano.yfl.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RetryPolicy;
import com.talrinex.material.ui.MaterialDialog;
import com.weltano.yfl.R;
import com.weltano.yfl.activity.GameDetailActivity;
import com.weltano.yfl.activity.GiftBagDetailActivity;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.GiftBagAdapter;
import com.weltano.yfl.entity.GiftBagEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 礼包列表
 * 
 */
public class GiftBagFragment extends ListFragment<GiftBagEntity> {
	/**
	 * Gift type sent to the server; 1 unless the arguments carry another "type".
	 */
	private int type = 1;
	
	private GiftBagAdapter mAdapter;
	
	@Override
	protected void initVariables() {
		super.initVariables();
		Bundle arg = this.getArguments();
		if(arg != null) {
			// A missing key also gives 1, so a bundle without "type" acts like no bundle at all.
			type = arg.getInt("type", 1);
		}
	}

	@Override
	protected boolean isLazyLoad() {
		return false;
	}

	@Override
	protected Request getRequest() {
		Map<String, String> params = new HashMap<String, String>();
		// Here the login id is put in as it is, without String.valueOf.
		params.put("userid", getAppContext().getLoginUserId());
		params.put("gifttype", String.valueOf(type));
		params.put("pageindex", String.valueOf(getPageIndex()));
		params.put("pagesize", String.valueOf(getPageSize()));
		StringRequest request = new StringRequest("http://service.example/giftbag/giftbaglist", params, new DefaultResponseListener(GiftBagEntity.class));
		request.setCacheExpireTime(TimeUnit.HOURS, 1);
		return request;
    }

	@Override
	protected BaseAdapter getAdapter() {
		mAdapter = new GiftBagAdapter(getActivity());
		// Logo taps open the game, receive-button taps claim a code, and taps elsewhere on the row
		// open the gift detail.
		mAdapter.setOnLogoItemClickListener(new GiftBagAdapter.OnLogoItemClickListener() {
			@Override
			public void onItemClick(GiftBagAdapter adapter, View view, int position) {
				GiftBagEntity entity = adapter.getData(position);
				Bundle arg = new Bundle();
				arg.putInt("gameId", entity.getGameid());
				startActivity(GameDetailActivity.class, arg);
			}
		});
		mAdapter.setOnRecevButtonClickListener(new GiftBagAdapter.OnRecevButtonClickListener() {
			@Override
			public void onItemClick(GiftBagAdapter adapter, View view, int position) {
				GiftBagEntity entity = adapter.getData(position);
				recevGiftBagCode(entity.getId(), position);
			}
		});
		mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseAdapter adapter, View view, int position) {
				GiftBagEntity data = mAdapter.getData(position);
				Bundle arg = new Bundle();
				arg.putInt("id", data.getId());
				arg.putInt("gameId", data.getGameid());
				// Request code 1 is the value onActivityResult checks before refreshing.
				startActivityForResult(GiftBagDetailActivity.class, 1, arg);
			}
		});
		return mAdapter;
	}

	/**
	 * 领取礼包激活码
	 * 
	 * @param id
	 *            礼包id
	 * @param position
	 *            适配器中的位置
	 * 
	 */
	private void recevGiftBagCode(int id, final int position) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", getAppContext().getLoginUserId());
		params.put("giftbagid", String.valueOf(id));
		StringRequest request = new StringRequest("http://service.example/giftbag/getgiftbagcode", params,
				new Netroid.ResponseListener<String>() {
					@Override
					public void onSuccess(final String[] response) {
						// isSuccess() gives a status code: -2 means the bag has run out, 0 means
						// the balance is too low, 1 means a code was issued; any other value shows
						// nothing.
						switch (isSuccess()) {
							case -2: {
								showToast(R.string.gift_bag_has_been_get_out);
							}
							break;
							
							case 0: {
								showToast(R.string.lack_of_balance);
							}
							break;
							
							case 1: {
								// The row is read from the adapter by the position captured when
								// the button was tapped.
								GiftBagEntity data = mAdapter.getData(position);
								int remaincount = data.getRemaincount();
								// 修改数据
								data.setStatus(1);
								// Status 1 marks the bag as claimed, and Math.max keeps the count
								// from going negative: 3 becomes 2 and 0 stays 0.
								data.setRemaincount(Math.max(0, remaincount - 1));
								mAdapter.notifyDataSetChanged();
								// getRecordCount holds the amount charged, shown through the
								// formatted fumi_cost_value string only when above zero.
								if(getRecordCount() > 0) {
									showToast(getString(R.string.fumi_cost_value, getRecordCount()));
								}
								// The first element of the response is the activation code; a null
								// or empty array skips the dialog, though the row is still
								// updated.
								if(response != null && response.length > 0) {
									String giftBagCode = response[0];
									createDialog(giftBagCode);
								}
								// 数据已经改变,需要刷新缓存
								Netroid.forceUpdate("http://service.example/giftbag/giftbaginfo");
							}
							break;
						}
					}
				});
		RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1.f);
		request.setRetryPolicy(retryPolicy);
		Netroid.add(request);
	}
	
	/**
	 * Formats the code into gift_bag_code and renders it with Html.fromHtml; Copy puts the raw
	 * code on the clipboard as plain text labelled "text", while Close or a touch outside
	 * dismisses without copying.
	 */
	public void createDialog(final String code) {
		MaterialDialog dialog = new MaterialDialog(getActivity());
		dialog.setCanceledOnTouchOutside(true)
			  .setTitle(R.string.receive_gift_code_success)
			  .setMessage(Html.fromHtml(getString(R.string.gift_bag_code, code)))
			  .setPositiveButton(R.string.copy, new MaterialDialog.OnClickListener() {
					@Override
					public void onClick(MaterialDialog dialog, View v) {
						ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clipData = ClipData.newPlainText("text", code); 
						cm.setPrimaryClip(clipData); 
						showToast(R.string.game_code_copied_to_clipboard_success);
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.close, new MaterialDialog.OnClickListener() {
					@Override
					public void onClick(MaterialDialog dialog, View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request code 1, from the gift detail screen, reloads the list.
		if(resultCode == Activity.RESULT_OK) {
			if(requestCode == 1) {
				onRefresh();
			}
		}
	}

}
