/*
 * Shows one activity or notice and chains its loads through a message handler. LOAD_DATA fetches
 * the detail, from the notice endpoint when isStick is set and the activity endpoint otherwise. A
 * response with data fills the header views and the HTML body. Every success then posts LOAD_LIST,
 * which attaches the comment fragment and, when the entity carries a game id above 0, posts
 * LOAD_DOWNLOAD to fill the download list. The step where the chain stops closes the progress
 * dialog and the pull-to-refresh spinner. Pull-to-refresh starts the chain again with
 * force-update, and a returned reply restarts it from LOAD_LIST.
 */
package com.weltano.yfl.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.BaseHandlerReference;
import com.weltano.yfl.R;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.CommonDownloadAdapter;
import com.weltano.yfl.dialog.NetworkSettingDialog;
import com.weltano.yfl.entity.ActivityDetailEntity;
import com.weltano.yfl.entity.DownloadEntity;
import com.weltano.yfl.fragment.ActivityCommentFragment;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.ServerTime;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.task.WrapDownloadDataTask;
import com.weltano.yfl.tools.SettingPreference;
import com.weltano.yfl.utils.ArrayUtils;
import com.weltano.yfl.utils.BannedUtils;
import com.weltano.yfl.utils.Network;
import com.weltano.yfl.utils.Utils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 活动详情
 */
public class ActivityDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Handler message codes; in each message arg1 > 0 means force-update, so the request skips its
	 * cached copy.
	 */
	static final int LOAD_DATA = 0;
	static final int LOAD_LIST = 1;
	static final int LOAD_DOWNLOAD = 2;

    // 官方-圈子 类型
    public static final int TYPE_OFFICE_ACT = 1;
    public static final int TYPE_CIRCLE_ACT = 2;

	PtrFrameLayout					refreshLayout;
	AppBarLayout					appBarLayout;
	SimpleDraweeView				ivAvatar;
	TextView						tvName;
	TextView						tvTime;
	TextView						tvTitle;
	SimpleDraweeView				ivBanner;
	TextView						tvContent;
	TextView						tvDate;
	Button							btnReply;
	RecyclerView					rvLink;
	WebView							wv_activity_detail_content;
	/**
	 * When true the screen loads a notice, sends the login user id with it, and uses reply type 5.
	 */
	private boolean					isStick		= false;

	private int						id;
	private CommonDownloadAdapter	mDownloadAdapter;
	/**
	 * Zero selects ban type 14 for replies; any other value selects 15.
	 */
	private int						circleId;
	/**
	 * Stays null until a detail response has at least one entity; getReplyType, the avatar click
	 * and the comment/download steps all read it.
	 */
	private ActivityDetailEntity	mData;
	/**
	 * Created once, on the first LOAD_LIST, and reused on later refreshes.
	 */
	private ActivityCommentFragment	mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getToolBar().setNavigationIcon(R.mipmap.close_btn);
		setContentView(R.layout.activity_activity_detail);
		initVariables();
		initView();
		final MaterialHeader header = new MaterialHeader(this);
		refreshLayout.setHeaderView(header);
		refreshLayout.addPtrUIHandler(header);
		refreshLayout.setPtrHandler(ptrHandler);
		refreshLayout.setPtrHandler(ptrHandler);
		// arg1 is 0 here, so the first load may be served from the cache.
		mHandler.sendEmptyMessage(LOAD_DATA);
	}

	private void initVariables() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without extras id stays 0 and isStick stays false, so the activity endpoint is used.
			id = bundle.getInt("id", 0);
			isStick = bundle.getBoolean("isStick", false);
			circleId = bundle.getInt("circleid", 0);
		}
	}

	private void initView() {
		refreshLayout = (PtrFrameLayout) findViewById(R.id.ptr_frame_layout);
		appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);

		ivAvatar = (SimpleDraweeView) findViewById(R.id.iv_activity_detail_avatar);
		tvName = (TextView) findViewById(R.id.tv_activity_detail_name);
		tvTime = (TextView) findViewById(R.id.tv_activity_detail_time);
		tvTitle = (TextView) findViewById(R.id.tv_activity_detail_title);
		ivBanner = (SimpleDraweeView) findViewById(R.id.iv_activity_detail_banner);

		tvContent = (TextView) findViewById(R.id.tv_activity_detail_content);
		tvDate = (TextView) findViewById(R.id.tv_activity_detail_date);
		btnReply = (Button) findViewById(R.id.btn_add_activity);
		rvLink = (RecyclerView) findViewById(R.id.ll_activity_link);
		wv_activity_detail_content = (WebView) findViewById(R.id.wv_activity_detail_content);
		btnReply.setOnClickListener(this);
		ivAvatar.setOnClickListener(this);

		WebSettings webSettings = wv_activity_detail_content.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true);

		mDownloadAdapter = new CommonDownloadAdapter(this);
		rvLink.setAdapter(mDownloadAdapter);
		rvLink.setLayoutManager(new LinearLayoutManager(this));
		mDownloadAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseAdapter adapter, View v, int position) {
				DownloadEntity data = mDownloadAdapter.getData(position);
				Bundle b = new Bundle();
				b.putInt("gameId", data.getId());
				startActivity(GameDetailActivity.class, b);
			}
		});
		scrollToFirst();
	}

	private void scrollToFirst() {
		getToolBar().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forwards the lifecycle to the download list adapter; pause is forwarded the same way in
		// onPause.
		mDownloadAdapter.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mDownloadAdapter.pause();
	}

	PtrHandler ptrHandler = new PtrHandler() {
		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			// A pull starts only when the app bar is fully expanded and the content is scrolled to
			// its top, so a pull is not taken while the collapsing bar is still scrolling.
			return appBarLayout.getTop() >= 0 && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
		}

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			// arg1 = 1 forces the detail and everything after it to skip the cache.
			mHandler.sendMessage(mHandler.obtainMessage(LOAD_DATA, 1, 0));
		}
	};

	@Override
	public void onClick(View v) {
		if (v == btnReply) {
			// 回复评论
			if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
				LoginActivity.accessTo(this);
				return;
			}
			// Selects the ban type from circleId. The Runnable is handed to BannedUtils.GetBanned;
			// when it runs, it opens the reply screen with request code 1, which onActivityResult
			// watches.
			int bannedType = circleId==0?14:15;
			BannedUtils.GetBanned(this, getAppContext().getLoginUserId(), circleId, bannedType, new Runnable() {
				@Override
				public void run() {
					Bundle args = new Bundle();
					args.putInt("id", id);
					args.putInt("type", getReplyType());
					startActivityForResult(ReplyCommentActivity.class, 1, args);
				}
			});
		}
		if (v == ivAvatar) {
			// getReplyType returns 2 only when mData is non-null and of type 2, so mData can be
			// dereferenced below. Other types only show a toast.
			if (getReplyType()==2){
				if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
					LoginActivity.accessTo(this);
					return;
				}
				startUserProfileActivity(String.valueOf(mData.getCreatebyid()));
			} else {
				showToast("一股来自东方的神秘力量阻止了你查看官方人员资料");
			}
		}
	}

	private void startUserProfileActivity(String userId) {
		// The login user's own id opens ProfileActivity; any other id opens UserProfileActivity.
		if (userId.equals(this.getAppContext().getLoginUserId())) {
			Bundle b = new Bundle();
			b.putString("userId", userId);
			startActivity(ProfileActivity.class, b);
		} else {
			Bundle b = new Bundle();
			b.putString("userId", userId);
			startActivity(UserProfileActivity.class, b);
		}
	}

	/**
	 * Maps state to a reply type. isStick gives 5. Otherwise a null mData gives 0, entity type 2
	 * gives 2, type 1 gives 4, and any other type gives 0. For example, a non-stick entity of type
	 * 1 gives 4.
	 */
	private int getReplyType() {
		int type = 5;
		if (!isStick) {
			type = 0;
			if (mData != null) {
				if (mData.getType() == 2){
					type = 2;
				}else if(mData.getType() == 1){
					type = 4;
				}
			}
		}
		return type;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A reply was posted, so only the comment list is reloaded with force (arg1 = 1); the
		// detail itself is not fetched again.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			mHandler.sendMessage(mHandler.obtainMessage(LOAD_LIST, 1, 0));
		}
	}

	private void updateDatas(boolean forceUpdate) {
		HashMap<String, String> params = new HashMap<String, String>();
		Uri requestUrl = Uri.parse("");
		if (isStick) {
			params.put("id", String.valueOf(id));
			params.put("userid", getAppContext().getLoginUserId());
			requestUrl = Uri.parse("http://api.example/notice/noticeinfo");
		} else {
			params.put("id", String.valueOf(id));
			requestUrl = Uri.parse("http://api.example/activity/activityinfo");
		}

		StringRequest request = new StringRequest(requestUrl.toString(), params, new Netroid.ResponseListener<ActivityDetailEntity>() {
			@Override
			public void onPreExecute() {
				showDialog();
			}

			@Override
			public void onSuccess(ActivityDetailEntity[] response) {
				// updateUI does not run here, so the spinner and dialog are stopped now. LOAD_LIST
				// is still posted below.
				if (ArrayUtils.isEmpty(response)) {
					refreshLayout.refreshComplete();
					dismissDialog();
				} else {
					mData = response[0];
					updateUI();
				}
				// Continues the chain even when the response is empty and carries the force flag
				// on. When data arrived, the dialog stays open until updateCommentList or
				// requestDownloadData ends the chain.
				mHandler.sendMessage(mHandler.obtainMessage(LOAD_LIST, forceUpdate ? 1 : 0, 1));
			}

			@Override
			public void onError(NetroidError error) {
				// On error no LOAD_LIST is posted, so the chain ends here.
				if (!Network.isAvailable(ActivityDetailActivity.this)) {
					NetworkSettingDialog.show(ActivityDetailActivity.this);
				}
				refreshLayout.refreshComplete();
				dismissDialog();
			}
		});
		request.setForceUpdate(forceUpdate);
		// Cached detail responses are reused for one hour unless forceUpdate is set.
		request.setCacheExpireTime(TimeUnit.HOURS, 1);
		Netroid.add(request);
	}

	private void updateUI() {
		ActivityDetailEntity data = mData;
		if (data != null) {
			if (!TextUtils.isEmpty(data.getHead())) {
				ivAvatar.setImageURI(Uri.parse(data.getHead()));
			} else {
				ivAvatar.setImageURI(null);
			}
			tvName.setText(data.getCreateby());
			boolean isWifi = Network.isWifi(this);
			boolean notWifiAndNoImage = !isWifi && SettingPreference.isProvincesFlowMode(this);
			// This reduces to isWifi || !flow mode. For example, on cellular with the flow-saving
			// mode on, loadImage is false and the banner is cleared.
			boolean loadImage = isWifi || !notWifiAndNoImage;
			if (!TextUtils.isEmpty(data.getBanner())) {
				if (loadImage) {
					ivBanner.setImageURI(Uri.parse(data.getBanner()));
				} else {
					ivBanner.setImageURI(null);
				}
			} else {
				ivBanner.setImageURI(null);
			}
			// Relative time text computed from the server clock and the creation date.
			String tip = Utils.getGameTime(ServerTime.getTime(), data.getCreatedate());
			tvTime.setText(tip);

			// The same HTML is also loaded into the WebView by loadContent.
			tvContent.setText(Html.fromHtml(data.getContent()));
			loadContent(data.getContent());

			tvDate.setText(data.getValiditydate());

			// 设置标题
			tvDate.setText(data.getValiditydate());
			// The title is cleared first so badges don't pile up when updateUI runs again after a
			// refresh.
			tvTitle.setText("");
			if (data.getType()==5){
				ImageSpan imgSpan = new ImageSpan(this, R.mipmap.ic_title_official);
				// The ImageSpan covers characters 0 and 1 of "xx ", and the trailing space
				// separates the badge from what follows. Type 5 adds the official badge, and istop
				// == 1 adds the top badge.
				SpannableString spanString = new SpannableString("xx ");
				spanString.setSpan(imgSpan, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				tvTitle.append(spanString);
			}
			if (data.getIstop()==1){
				ImageSpan imgSpan = new ImageSpan(this, R.mipmap.ic_title_top);
				SpannableString spanString = new SpannableString("xx ");
				spanString.setSpan(imgSpan, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				tvTitle.append(spanString);
			}
			tvTitle.append(data.getTitle());

			// The colour is chosen by matching the validity text against string resources. "Never
			// expires" is light blue, "expired" is red, and any other text (such as a date) is
			// green.
			if (data.getValiditydate().equals(getString(R.string.never_expires))) {
				tvDate.setTextColor(getResources().getColor(R.color.text_blue_light));
			} else if (data.getValiditydate().equals(getString(R.string.expired))) {
				tvDate.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				tvDate.setTextColor(getResources().getColor(R.color.text_green));
			}

			// 圈子活动隐藏横幅图
			if (data.getType()==2){
				ivBanner.setVisibility(View.GONE);
			}else{
				ivBanner.setVisibility(View.VISIBLE);
			}
		}
	}

	private void loadContent(String html){
		// Empty content leaves the WebView showing whatever it already had.
		if (TextUtils.isEmpty(html))return;
		try {
			Document document = Jsoup.parse(html);
			Elements elements = document.getElementsByTag("img");
			for (Element elment : elements) {
				// Every img tag gets full width and automatic height, so pictures scale to the
				// WebView width and keep their aspect ratio.
				elment.attr(	"style", "width:100%;height:auto;");
			}
			// Single-column layout wraps the content to the view width.
			wv_activity_detail_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			wv_activity_detail_content.loadDataWithBaseURL(null, document.toString(), "text/html", "UTF-8", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateCommentList(boolean forceUpdate) {
		if (mFragment == null) {
			// The reply type is read from mData at this first LOAD_LIST and stays fixed in the
			// fragment after that.
			mFragment = ActivityCommentFragment.newInstance(id, getReplyType());
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.container, mFragment, "");
			transaction.commit();
		}
		if (forceUpdate) {
			// A forced load also asks the existing fragment to reload its comments.
			mFragment.onRefresh();
		}
		// Only a positive game id continues to the download step. Otherwise this is the end of the
		// chain, so the dialog and spinner are closed here.
		if (mData != null && mData.getGameid() > 0) {
			mHandler.sendMessage(mHandler.obtainMessage(LOAD_DOWNLOAD, forceUpdate ? 1 : 0, 0));
		} else {
			if (!Network.isAvailable(this)) {
				NetworkSettingDialog.show(this);
			}
			dismissDialog();
			refreshLayout.refreshComplete();
		}
	}

	private void requestDownloadData(boolean forceUpdate) {
		HashMap<String, String> params = new HashMap<String, String>();
		// LOAD_DOWNLOAD is posted only after the mData != null check in updateCommentList, so
		// mData is set here.
		params.put("id", String.valueOf(mData.getGameid()));
		StringRequest request = new StringRequest("http://api.example/game/getgamebyid", params, new Netroid.ResponseListener<DownloadEntity>() {
			@Override
			public void onSuccess(DownloadEntity[] response) {
				if (!ArrayUtils.isEmpty(response)) {
					// Only the first entity is wrapped. In onPostExecute the old rows are cleared
					// before the new ones are added, so a refresh replaces the list instead of
					// duplicating it.
					new WrapDownloadDataTask<DownloadEntity>(getApplicationContext()) {
						@Override
						protected void onPostExecute(List<DownloadEntity> entities) {
							if (mDownloadAdapter.getDataSize() > 0) {
								mDownloadAdapter.clearDatas();
							}
							mDownloadAdapter.addData(entities);
							mDownloadAdapter.notifyDataSetChanged();
						}
					}.execute(response[0]);
				}
			}

			@Override
			public void onFinish() {
				if (!Network.isAvailable(ActivityDetailActivity.this)) {
					NetworkSettingDialog.show(ActivityDetailActivity.this);
				}
				dismissDialog();
				refreshLayout.refreshComplete();
			}
		});
		request.setForceUpdate(forceUpdate);
		// Game data is cached longer than the detail: four hours.
		request.setCacheExpireTime(TimeUnit.HOURS, 4);
		Netroid.add(request);
	}

	/**
	 * Routes every load step through messages, so each step runs as a separate message on the
	 * handler's thread.
	 */
	private LoadDataHandler mHandler = new LoadDataHandler(this);

	/**
	 * Static nested class, so it holds no implicit outer instance. It reaches the activity only
	 * through the reference given to the base class, which hands it to handleMessage.
	 */
	static class LoadDataHandler extends BaseHandlerReference<ActivityDetailActivity> {

		public LoadDataHandler(ActivityDetailActivity reference) {
			super(reference);
		}

		@Override
		public void handleMessage(ActivityDetailActivity reference, Message msg) {
			switch (msg.what) {
				case LOAD_DATA: {
					reference.updateDatas(msg.arg1 > 0);
					break;
				}
				case LOAD_LIST: {
					reference.updateCommentList(msg.arg1 > 0);
					break;
				}
				case LOAD_DOWNLOAD: {
					reference.requestDownloadData(msg.arg1 > 0);
					break;
				}
			}
		}
	}

}
