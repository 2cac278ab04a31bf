/*
 * Lists product categories for the logged-in user and forwards the tapped one, with the current
 * balances, to ExchangeSMActivity. The balance arrives once through intent extras in initVariables
 * and is copied onto each entity of every delivered page.
 */
package com.weltano.yfl.activity;

import android.os.Bundle;
import android.view.View;

import com.duowan.mobile.netroid.Request;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.FMMallAdapter;
import com.weltano.yfl.entity.FumiMallEntity;
import com.weltano.yfl.net.StringRequest;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FMMallActivity extends ListActivity<FumiMallEntity> {

	private FMMallAdapter mAdapter;
	private float balance;

	@Override
	protected void initVariables() {
		super.initVariables();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without extras, balance stays 0.0 and that value is what rows and the next screen
			// receive.
			balance = bundle.getFloat("balance");
		}
	}

	@Override
	protected Request getRequest() {
		HashMap<String, String> params = new HashMap<>();
		params.put("userid", getAppContext().getLoginUserId());
		params.put("pageindex", String.valueOf(getPageIndex()));
		params.put("pagesize", String.valueOf(getPageSize()));
		Request<String> request = new StringRequest("http://new.service.example/mall/producttypelist", params,
				new DefaultResponseListener(FumiMallEntity.class));
		request.setCacheExpireTime(TimeUnit.HOURS, 1);
		return request;
	}

	@Override
	protected BaseAdapter getAdapter() {
		mAdapter = new FMMallAdapter(this);
		mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseAdapter adapter, View view, int position) {
				FumiMallEntity entity = mAdapter.getData(position);
				Bundle extras = new Bundle();
				extras.putInt("id", entity.getId());
				// mFumi is passed through from this activity's own intent, defaulting to 0 when
				// absent.
				extras.putFloat("mFumi", getIntent().getFloatExtra("mFumi", 0));
				extras.putFloat("balance", balance);
				startActivity(ExchangeSMActivity.class, extras);
			}
		});
		return mAdapter;
	}

	@Override
	public void updateListData(List<FumiMallEntity> data) {
		//将盛米余额保存入data
		for (FumiMallEntity entity : data){
			entity.setShengmibalance(balance);
		}
		// Setting the balance before calling super means the entities already carry it when the
		// base class handles them.
		super.updateListData(data);
	}
}
