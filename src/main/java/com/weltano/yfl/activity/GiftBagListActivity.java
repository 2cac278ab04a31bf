/*
 * Shows a paged list of gift bags of one type for the logged-in user and lets the user claim a
 * bag's code. ListActivity drives paging through getRequest and shows rows with the adapter built
 * in getAdapter. That adapter's three click listeners lead to the game page, to a claim, or to the
 * bag's detail page. A claim posts recevGiftBagCode; on success it updates the row in place, shows
 * the code in a dialog for copying, and forces a refetch of the gift bag info endpoint. Returning
 * from the detail page reloads the list.
 */
package com.weltano.yfl.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RetryPolicy;
import com.talrinex.material.ui.MaterialDialog;
import com.weltano.yfl.R;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.GiftBagAdapter;
import com.weltano.yfl.entity.GiftBagEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.utils.BannedUtils;

import java.util.HashMap;

public class GiftBagListActivity extends ListActivity<GiftBagEntity>{

	/**
	 * Sent to the server as "gifttype"; stays 0 when the intent has no extras or no "type" key.
	 */
	private int type;
	/**
	 * Kept as a field so the claim response callback can reach the row the claim came from.
	 */
	private GiftBagAdapter mAdapter;
	@Override
	protected void initVariables() {
		super.initVariables();
		Bundle data = getIntent().getExtras();
		if (data!= null) {
			type = data.getInt("type", 0);
		}
	}
	
	@Override
	protected Request getRequest() {
		HashMap<String, String> params = new HashMap<>();
		// Built again for every page load, so the paging values are those of the page ListActivity
		// is requesting now.
		params.put("userid", getAppContext().getLoginUserId());
		params.put("gifttype", String.valueOf(type));
		params.put("pageindex", String.valueOf(getPageIndex()));
		params.put("pagesize", String.valueOf(getPageSize()));
		Request<String> request = new StringRequest("http://api.example/giftbag/giftbaglist", 
				params, new DefaultResponseListener(GiftBagEntity.class));
		return request;
	}
	

	@Override
	protected BaseAdapter getAdapter() {
		mAdapter = new GiftBagAdapter(this);
		mAdapter.setOnLogoItemClickListener(new GiftBagAdapter.OnLogoItemClickListener() {
			@Override
			public void onItemClick(GiftBagAdapter adapter, View view,
					int position) {
				GiftBagEntity bag = adapter.getData(position);
				Bundle data = new Bundle();
				data.putInt("gameId", bag.getGameid());
				startActivity(GameDetailActivity.class, data);
			}
		});
		mAdapter.setOnRecevButtonClickListener(new GiftBagAdapter.OnRecevButtonClickListener(){
			@Override
			public void onItemClick(final GiftBagAdapter adapter, View view,
					final int position) {
				// Claiming needs a user id, so an empty id opens the login screen instead of
				// posting anything.
				if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
					LoginActivity.accessTo(GiftBagListActivity.this);
				} else {
					//判断用户权限
					BannedUtils.GetBanned(GiftBagListActivity.this,getAppContext().getLoginUserId(),
							0,12, new Runnable(){
								@Override
								public void run() {
									// The claim is posted from the callback handed to
									// BannedUtils.GetBanned, not directly from the click.
									GiftBagEntity bag = adapter.getData(position);
									recevGiftBagCode(bag.getId(), position);
								}});
					
					
				}
				
			}
			
		});
		
		
		// Row taps also need a login. The detail page is opened with request code 1, so
		// onActivityResult reloads the list on return.
		mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(BaseAdapter adapter, View view, int position) {
				if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
					LoginActivity.accessTo(GiftBagListActivity.this);
				}else {
					GiftBagEntity bag = (GiftBagEntity) adapter.getData(position);
					Bundle data = new Bundle();
					data.putInt("id", bag.getId());
					data.putInt("gameId", bag.getGameid());
					startActivityForResult(GiftBagDetailActivity.class,1,data);											
				}				
			}
		});
		return mAdapter;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads on every return with request code 1, whatever the result code.
		if (requestCode == 1) {
			onRefresh();
		}
	}
	
	private void recevGiftBagCode(int id,final int position){
		HashMap<String, String> params = new HashMap<>();
		params.put("userid", getAppContext().getLoginUserId());
		params.put("giftbagid", String.valueOf(id));	
		StringRequest request = new StringRequest("http://api.example/giftbag/getgiftbagcode", 
				params, new Netroid.ResponseListener<String>() {
		
			@Override
			public void onSuccess(String[] response) {
				// Result codes are 1 claimed, -1 failed, 0 not enough balance, -2 none left and -4
				// already claimed. Any other code shows nothing.
				switch (isSuccess()) {
				case 1:
					
					GiftBagAdapter adapter = mAdapter;
					GiftBagEntity bag = adapter.getData(position);
					int remainCount = bag.getRemaincount();
					bag.setStatus(1);
					// Marks the row as claimed and lowers its remaining count by one without going
					// below zero, e.g. 5 becomes 4 and 0 stays 0. notifyDataSetChanged then
					// redraws the row without a reload.
					bag.setRemaincount(Math.max(0, remainCount - 1));
					adapter.notifyDataSetChanged();
					
					// A positive record count is shown as the amount spent, through the
					// fumi_cost_value string.
					if (getRecordCount() > 0) {
						showToast(getString(R.string.
								fumi_cost_value, getRecordCount()));
					}
					
					// The first response string is taken as the gift code. With an empty response
					// the dialog is skipped.
					if (response != null && response.length > 0) {
						String code = response[0];
						createDialog(code);
					}
					//强制刷新一次请求，用于修改
					Netroid.forceUpdate("http://api.example/giftbag/giftbaginfo");					
					break;
				case -1:
					showToast("领取失败");
					break;
				case 0:
					showToast(R.string.lack_of_balance);
					break;
				case -2:
					showToast(R.string.gift_bag_has_been_get_out);
					break;
				case -4:
					showToast("已经领取过该礼包");
				default:
					break;
				}
			}
		});
		
		// A 10-second timeout with a negative retry count, so a timed-out claim is not sent a
		// second time.
		RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1);	
		request.setRetryPolicy(retryPolicy);
		Netroid.add(request);
	}
    /**
     * The message is the gift_bag_code string formatted with the code and rendered as HTML. The
     * Copy button puts the code on the clipboard as plain text, then closes the dialog.
     */
    public void createDialog(final String code){
    	
		MaterialDialog dialog = new MaterialDialog(this);
		dialog
		.setCanceledOnTouchOutside(true)
		.setTitle(R.string.receive_gift_code_success)
		.setMessage(Html.fromHtml(getString(R.string.gift_bag_code,code)))
		.setPositiveButton(R.string.copy, new MaterialDialog.OnClickListener() {
			
			@Override
			public void onClick(MaterialDialog dialog, View view) {
				ClipboardManager cm = (ClipboardManager) GiftBagListActivity.this.getSystemService(Activity.CLIPBOARD_SERVICE);
				ClipData cip = ClipData.newPlainText("text", code);
				cm.setPrimaryClip(cip);
				showToast(R.string.game_code_copied_to_clipboard_success);
				dialog.dismiss();
			}
		})
		.setNegativeButton(R.string.close,new MaterialDialog.OnClickListener() {
			
			@Override
			public void onClick(MaterialDialog dialog, View view) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}	    
}
