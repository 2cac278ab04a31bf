/*
 * Lists the products fetched for type 2 and lets the user exchange one. The header, filled from
 * intent extras and UserPreference, shows both balances and the account. Tapping a row goes
 * through BannedUtils.GetBanned, then a confirmation dialog, then exchange, which posts the order
 * and, on a positive result, refreshes order data, broadcasts locally and opens MyOrderActivity.
 */
package com.weltano.yfl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RetryPolicy;
import com.talrinex.material.ui.MaterialDialog;
import com.weltano.yfl.R;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.ExchangeSMAdapter;
import com.weltano.yfl.entity.FumiMallEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.tools.PostRequestTimer;
import com.weltano.yfl.tools.UserPreference;
import com.weltano.yfl.utils.BannedUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class ExchangeSMActivity extends ListActivity<FumiMallEntity> {

	private ExchangeSMAdapter mAdapter;
	/**
	 * Both values come only from the launching intent and stay 0.0 when it has no extras.
	 */
	private float balance;
	private float mFumi;

	View mHeaderView;

	TextView tvAccount;
	private TextView tv_exchange_fumi;
	private TextView tv_exchange_shengmi;

	@Override
	protected void initVariables() {
		super.initVariables();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mFumi = bundle.getFloat("mFumi");
			balance = bundle.getFloat("balance");
		}
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// With attachToRoot true, inflate returns the root view rather than the header itself, so
		// mHeaderView is the root and the lookups below search it.
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.activity_exchange_sm_header, getRootView(), true);
		tvAccount = (TextView) mHeaderView.findViewById(R.id.tv_exchange_accont);
		tv_exchange_fumi = (TextView) mHeaderView.findViewById(R.id.tv_exchange_fumi);
		tv_exchange_shengmi = (TextView) mHeaderView.findViewById(R.id.tv_exchange_shengmi);
		// Float concatenation prints the raw value, e.g. 12.5f gives 12.5 and 10f gives 10.0.
		tv_exchange_fumi.setText("你当前的福米数量：" + mFumi);
		tv_exchange_shengmi.setText("你当前的盛米数量：" + balance);

		UserPreference pref = new UserPreference(getApplicationContext());
		String username = pref.getUserName();
		String phone = pref.getPhone();
		String id = pref.getId();
		// Phone wins over user name, which wins over id; if all three are empty the account text
		// keeps its layout value.
		if (!TextUtils.isEmpty(phone)){
			tvAccount.setText(getString(R.string.current_prepaid_account, phone));
		}else if (!TextUtils.isEmpty(username)){
			tvAccount.setText(getString(R.string.current_prepaid_account, username));
		}else if (!TextUtils.isEmpty(id)){
			tvAccount.setText(getString(R.string.current_prepaid_account, id));
		}
		super.initView(savedInstanceState);
	}

	@Override
	protected Request getRequest() {
		HashMap<String, String> params = new HashMap<>();
		params.put("type", String.valueOf(2));
		params.put("pageindex", String.valueOf(getPageIndex()));
		params.put("pagesize", String.valueOf(getPageSize()));
		Request<String> request = new StringRequest("http://new.service.example/mall/productlist", params,
				new DefaultResponseListener(FumiMallEntity.class));
		request.setCacheExpireTime(TimeUnit.HOURS, 1);
		return request;
	}

	@Override
	protected BaseAdapter getAdapter() {
		mAdapter = new ExchangeSMAdapter(this);
		mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseAdapter adapter, View view, final int position) {
				// position is final so the Runnable can read it; the dialog is built only if
				// GetBanned runs that Runnable.
				BannedUtils.GetBanned(ExchangeSMActivity.this, getAppContext().getLoginUserId(), 0, 12, new Runnable() {
					@Override
					public void run() {
						FumiMallEntity entity = mAdapter.getData(position);
						createExchangeDialog(entity.getBnftmoney(), entity.getName(), entity.getId());
					}
				});
			}
		});
		return mAdapter;
	}

	private void createExchangeDialog(int fumi, String shengmi, final int productId) {
		// %d takes the item's cost and %s its name, e.g. 50 and a product name are both inserted
		// into the question.
		String message = String.format("您确认要用%d福米兑换%s吗?", fumi, shengmi);

		MaterialDialog dialog = new MaterialDialog(this);
		dialog.setCanceledOnTouchOutside(true)
				.setTitle("兑换确认")
				.setMessage(message)
				.setPositiveButton(R.string.ensure, new MaterialDialog.OnClickListener() {
					@Override
					public void onClick(MaterialDialog dialog, View v) {
						exchange(productId);
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.cancel, new MaterialDialog.OnClickListener() {
					@Override
					public void onClick(MaterialDialog dialog, View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * The progress dialog opens in onPreExecute and closes in onFinish, so it stays up only while
	 * the request is in flight.
	 */
	private void exchange(int productId) {
		HashMap<String, String> params = new HashMap<>();
		params.put("userid", getAppContext().getLoginUserId());
		params.put("productid", String.valueOf(productId));
		StringRequest request = new StringRequest("http://new.service.example/mall/exchangegoods", params,
				new Netroid.ResponseListener<Void>() {
			@Override
			public void onPreExecute() {
				super.onPreExecute();
				showDialog();
			}

			@Override
			public void onSuccess(Void[] response) {
				// isSuccess() is read as a result code: any positive value counts as success, 0
				// and -99 each get their own toast, and any other value, such as -1, gets the
				// generic failure toast.
				if (isSuccess() > 0) {
					// Order data is refreshed and listeners of the local action are told before
					// MyOrderActivity opens; LocalBroadcastManager delivers only inside this app's
					// process.
					Netroid.forceUpdate("http://new.portal.example/mall/orderlist");
					Intent intent = new Intent("com.weltano.yfl.fragment.WelfareFragment.ACTION");
					LocalBroadcastManager.getInstance(ExchangeSMActivity.this).sendBroadcast(intent);
					startActivity(MyOrderActivity.class, null);
				} else {
					if (isSuccess() == 0) {
						showToast("余额不足");
					} else if ((isSuccess() == -99)) {
						showToast("商品暂时无法兑换");
					} else {
						showToast("兑换失败");
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissDialog();
			}
		});

		// The request is sent only if PostRequestTimer accepts it; otherwise just a toast is
		// shown.
		if (PostRequestTimer.isValid(request)) {
			// Ten-second timeout with a retry limit of -1: Netroid's DefaultRetryPolicy counts the
			// first retry as 1, which already exceeds -1, so a timed-out exchange is not resent.
			RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1.0F);
			request.setRetryPolicy(retryPolicy);
			Netroid.add(request);
		} else {
			showToast(R.string.post_request_invalid);
		}
	}
}
