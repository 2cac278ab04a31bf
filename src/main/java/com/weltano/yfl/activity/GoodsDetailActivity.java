/*
 * Shows one mall product, looked up by the "id" string extra, and exchanges it for the user's fumi
 * balance. GetProductInfo fills the views and stores the address state and price, both on first
 * load and on each pull-to-refresh. The exchange button then either asks for confirmation or first
 * sends the user to enter consignee details. A confirmed exchange posts Exchange_Product. On
 * success it forces a refetch of the order list, shows a notice, broadcasts a local action and
 * closes the screen.
 */
package com.weltano.yfl.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.RetryPolicy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talrinex.material.ui.MaterialDialog;
import com.weltano.yfl.R;
import com.weltano.yfl.dialog.NetworkSettingDialog;
import com.weltano.yfl.entity.ProductInfoEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.tools.PostRequestTimer;
import com.weltano.yfl.utils.ArrayUtils;
import com.weltano.yfl.utils.BannedUtils;
import com.weltano.yfl.utils.Network;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.HashMap;

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {
	private String id;
	private SimpleDraweeView sd_product_img;
	private TextView tv_product_name, tv_product_num, tv_product_note;
	private Button exchange_btn;
	PtrFrameLayout refreshLayout;
	/**
	 * Both come from the last successful info load and stay 0 until then, so a tap before loading
	 * completes goes to the consignee screen.
	 */
	private int addressstate, bnftmoney;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		Bundle data = getIntent().getExtras();
		if(data!= null){
			id = data.getString("id");
		}
		initview();
		
	}
	private void initview() {
		exchange_btn = (Button) findViewById(R.id.exchange_btn);
		sd_product_img = (SimpleDraweeView) findViewById(R.id.sd_product_img);
		tv_product_name = (TextView) findViewById(R.id.tv_product_name);
		tv_product_num = (TextView) findViewById(R.id.tv_product_num);
		tv_product_note = (TextView) findViewById(R.id.tv_product_note);
		refreshLayout = (PtrFrameLayout) findViewById(R.id.refresh_layout);
		exchange_btn.setOnClickListener(this);

		MaterialHeader header = new MaterialHeader(this);
		refreshLayout.setHeaderView(header);
		refreshLayout.addPtrUIHandler(header);
		// Pull-to-refresh reloads the product, and the request's onFinish ends the refresh
		// animation.
		refreshLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				GetProductInfo();

			}
		});		
		GetProductInfo();
	}
	@Override
	public void onClick(View view) {
		if(view == exchange_btn){
			BannedUtils.GetBanned(GoodsDetailActivity.this,getAppContext().getLoginUserId(),
					0,12, new Runnable(){
						
				@Override
				public void run() {
					// Only address state 1 leads to the confirmation dialog priced with bnftmoney.
					// Any other value opens ConsigneeInfoActivity with request code 1.
					if (addressstate == 1) {

						createEnterDialog(bnftmoney);
					} else {
						startActivityForResult(ConsigneeInfoActivity.class, 1, null);
					}
					
				}});
			
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the consignee screen returned RESULT_OK, so the new address state is
		// in place before the next tap.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			GetProductInfo();
		}
	}
	
	private void createEnterDialog(int fumi) {

		MaterialDialog dialog = new MaterialDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		// The exchange is posted only from the positive button; the negative button just closes
		// the dialog.
		dialog.setTitle("兑换商品").setMessage("你确定要花费"+fumi+"福米兑换这个商品")
		.setPositiveButton("兑换", new MaterialDialog.OnClickListener() {

			@Override
			public void onClick(MaterialDialog dialog, View v) {
				Exchange_Product();
				dialog.dismiss();

			}
		}).setNegativeButton("算了", new MaterialDialog.OnClickListener() {

			@Override
			public void onClick(MaterialDialog dialog, View v) {
				dialog.dismiss();
			}
		}).show();
		dialog.show();
	}
	private void GetProductInfo() {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", getAppContext().getLoginUserId());
		params.put("id", id);
		
		StringRequest request = 
				new StringRequest("http://api.example/mall/realproductinfo",params, new Netroid.ResponseListener<ProductInfoEntity>() {
			@Override
			public void onFinish() {
				// Runs after success and after failure alike, so the pull-to-refresh indicator
				// always stops.
				refreshLayout.refreshComplete();
			}
			@Override
			public void onSuccess(ProductInfoEntity[] response) {
				// An empty response leaves the views and the stored address state and price as
				// they were.
				if (ArrayUtils.isEmpty(response)) {
					// 没有数据
				} else {
					ProductInfoEntity info = response[0];
					tv_product_name.setText(info.getName());
					tv_product_num.setText("库存："+ info.getStock()+"/" + info.getTotal());
					tv_product_note.setText(Html.fromHtml(info.getNote()));
					addressstate = info.getAddressstate();
					bnftmoney = info.getBnftmoney();
					
					if (!TextUtils.isEmpty(info.getPicurl())) {
						sd_product_img.setImageURI(Uri.parse(info.getPicurl()));
					} else {
						// Clears the image when the product has no picture URL, so an earlier
						// image does not stay on screen.
						sd_product_img.setImageURI(null);
					}

				}

			}
			@Override
			public void onError(NetroidError error) {
				// Only a lost connection is reported, through the network settings dialog. Other
				// errors show nothing.
				if(!Network.isAvailable(GoodsDetailActivity.this))NetworkSettingDialog.show(GoodsDetailActivity.this);
				
			}
		});
		// A pull-to-refresh bypasses the cache, while the first load may be answered from it.
		if (refreshLayout.isRefreshing()) {
			request.setForceUpdate(true);
		} else {
			request.setForceUpdate(false);
		}
		
		Netroid.add(request);

	}
	private void Exchange_Product() {
		HashMap<String, String> params = new HashMap<>();
		params.put("userid", getAppContext().getLoginUserId());
		params.put("productid", id);
		StringRequest request = new StringRequest("http://api.example/mall/exchangereal", params, new Netroid.ResponseListener<Void>() {
			@Override
			public void onSuccess(Void[] response) {
				if (getCode() == 1) {
					// request 执行成功了
					switch (isSuccess()) {
					// isSuccess results are 1 exchanged, -9 out of stock, 0 balance too low and
					// -99 not exchangeable now. Anything else counts as failed.
					case 1:		
						// Forces the order list to refetch so the new order appears there.
						Netroid.forceUpdate("http://new.portal.example/mall/orderlist");
						createFinishDialog();			
						break;
					case -9:
						showToast("库存不足");
						break;
					case 0:
						showToast("余额不足");
						break;
					case -99:
						showToast("商品暂时无法兑换");
						break;
					default:
						showToast("兑换失败");
						break;
					}
				} else {
					showToast("兑换失败");
				}
			}
			@Override
			public void onPreExecute() {
				// Shows a progress dialog before sending; onFinish dismisses it.
				showDialog();
			}
			@Override
			public void onFinish() {
				dismissDialog();
			}

		});
		// The exchange is posted only when PostRequestTimer.isValid accepts it, with a 10-second
		// timeout and a negative retry count. Otherwise the user gets the post_request_invalid
		// toast.
		if (PostRequestTimer.isValid(request)) {
			RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1);
			request.setRetryPolicy(retryPolicy);
			Netroid.add(request);
		} else {
			showToast(R.string.post_request_invalid);
		}

	}
	
	private void createFinishDialog() {

		MaterialDialog dialog = new MaterialDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle("提示").setMessage("已经成功发起兑换请求。请在自己的资料页面查看【我的订单】，关注该订单的状态。")
		.setPositiveButton("我知道了", new MaterialDialog.OnClickListener() {

			@Override
			public void onClick(MaterialDialog dialog, View v) {
				// Sends the WelfareFragment action over LocalBroadcastManager before closing this
				// screen.
				Intent intent = new Intent("com.weltano.yfl.fragment.WelfareFragment.ACTION");  
		        LocalBroadcastManager.getInstance(GoodsDetailActivity.this).sendBroadcast(intent);
		        finish();
				dialog.dismiss();

			}
		}).show();
		dialog.show();
	}



}
