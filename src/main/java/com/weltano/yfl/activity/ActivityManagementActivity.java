/*
 * Lists the activities of one guild, with paging and loading supplied by ListActivity through
 * getRequest and getAdapter. A toolbar item creates an activity, and each row can open, edit or
 * delete its activity. Create, edit and delete first pass through BannedUtils.GetBanned with
 * circle 0 and ban type 12. Create and edit open CreateActivityActivity with request code 1, and a
 * RESULT_OK return refreshes the list. A successful delete removes the row in place and
 * invalidates the cached list responses.
 */
package com.weltano.yfl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RetryPolicy;
import com.talrinex.material.ui.MaterialDialog;
import com.weltano.yfl.R;
import com.weltano.yfl.adapter.ActivityManagementAdapter;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.entity.ActivityItemEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.utils.BannedUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * 活动管理
 */
public class ActivityManagementActivity extends ListActivity<ActivityItemEntity> implements ActivityManagementAdapter.OnItemViewClickListener {

	/**
	 * Read from the "circleid" extra and sent as "guildid"; stays null when no extras are given.
	 */
	private String guildId;
	private ActivityManagementAdapter mAdapter;

	@Override
	protected void initVariables() {
		super.initVariables();
		getToolBar().inflateMenu(R.menu.activity_list);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			guildId = bundle.getString("circleid");
		}
	}

	@Override
	protected Request getRequest() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("guildid", guildId);
		params.put("userid", getAppContext().getLoginUserId());
		// Type 0 plus the page index and size that the list base keeps for paging.
		params.put("type", String.valueOf(0));
		params.put("pageindex", String.valueOf(super.getPageIndex()));
		params.put("pagesize", String.valueOf(super.getPageSize()));
		Request<String> request = new StringRequest("http://api.example/activity/activitylist", params, new ListActivity.DefaultResponseListener(ActivityItemEntity.class));
		request.setCacheExpireTime(TimeUnit.HOURS, 1);
		return request;
	}

	@Override
	protected BaseAdapter getAdapter() {
		// The adapter is kept in mAdapter so delete can remove a row from it directly.
		mAdapter = new ActivityManagementAdapter(this);
		mAdapter.setOnItemViewClickListener(this);
		return mAdapter;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (item.getItemId() == R.id.item_create_activity) {
			BannedUtils.GetBanned(this, getAppContext().getLoginUserId(), 0, 12, new Runnable() {
				@Override
				public void run() {
					Bundle args = new Bundle();
					args.putString("guildid", guildId);
					args.putString("title", "创建活动");
					startActivityForResult(CreateActivityActivity.class, 1, args);
				}
			});
			return true;
		}
		return super.onMenuItemClick(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The editor returned OK after a create or edit, so the list is reloaded.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			onRefresh();
		}
	}

	@Override
	public void onViewClick(final ActivityItemEntity entity, View view, int position) {
		Bundle b = new Bundle();
		// Only the id is passed, so the detail screen uses the activity endpoint (isStick false)
		// and circleId 0.
		b.putInt("id", entity.getId());
		startActivity(ActivityDetailActivity.class, b);
	}

	@Override
	public void onEditClick(final ActivityItemEntity entity, View view, int position) {
		BannedUtils.GetBanned(this, getAppContext().getLoginUserId(), 0, 12, new Runnable() {
			@Override
			public void run() {
				Bundle args = new Bundle();
				args.putString("title", "编辑活动");
				// The editor gets the id as a string plus the "编辑活动" title. The create path sends
				// no id.
				args.putString("id", String.valueOf(entity.getId()));
				args.putString("guildid", guildId);
				startActivityForResult(CreateActivityActivity.class, 1, args);
			}
		});
	}

	@Override
	public void onDeleteClick(final ActivityItemEntity entity, View view, final int position) {
		BannedUtils.GetBanned(this, getAppContext().getLoginUserId(), 0, 12, new Runnable() {
			@Override
			public void run() {
		// The dialog can't be dismissed by touching outside; only its two buttons close it.
		MaterialDialog dialog = new MaterialDialog(ActivityManagementActivity.this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setNegativeButton(R.string.cancel, new MaterialDialog.OnClickListener() {
			@Override
			public void onClick(MaterialDialog materialDialog, View view) {
				materialDialog.dismiss();
			}
		});
		dialog.setTitle("提示").setMessage("确定删除？").setPositiveButton("确定", new MaterialDialog.OnClickListener() {
			@Override
			public void onClick(MaterialDialog materialDialog, View view) {
				delete(entity.getId(), position);
				materialDialog.dismiss();
			}
		});
		dialog.show();
			}
		});
	}

	private void delete(int id, final int position) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", getAppContext().getLoginUserId());
		params.put("id", String.valueOf(id));

		StringRequest request = new StringRequest("http://api.example/activity/deleteactivity", params, new Netroid.ResponseListener<Void>() {
			@Override
			public void onSuccess(Void[] response) {
				// Only an isSuccess() result of 1 counts as a deleted activity.
				if (isSuccess() == 1) {
					// Marks both list endpoints for force-update so their next loads skip the
					// cached copies, which still contain the deleted item.
					Netroid.forceUpdate("http://api.example/activity/activitylist");
					Netroid.forceUpdate("http://api.example/activity/actnoticelist");
					// The row is removed locally by its captured position instead of reloading the
					// page.
					mAdapter.removeData(position);
					mAdapter.notifyItemRemoved(position);
					showToast("活动删除成功");
				} else {
					showToast("活动删除失败");
				}
			}
		});
		// A 10000 ms timeout and a max retry count of -1, so a timed-out delete fails at once
		// instead of being sent again.
		RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1.0f);
		request.setRetryPolicy(retryPolicy);
		Netroid.add(request);
	}

}
