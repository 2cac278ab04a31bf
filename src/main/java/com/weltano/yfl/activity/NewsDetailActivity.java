/*
 * Shows one news article: its header fields, its HTML body in a WebView, a danmaku overlay of user
 * comments and, when the article is tied to a game, a one-row download list. Loading is a chain
 * driven through RequestDataHandler: the article request, on success, queues the danmaku request,
 * which queues the download request only when the loaded article has a positive game id. Each step
 * passes on the same force-update flag in message arg1. The last step that runs, or any failed
 * step, dismisses the progress dialog and ends the pull-to-refresh. mData holds the last loaded
 * article and is read by later steps.
 */
package com.weltano.yfl.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.BaseHandlerReference;
import com.weltano.yfl.R;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.CommonDownloadAdapter;
import com.weltano.yfl.dialog.NetworkSettingDialog;
import com.weltano.yfl.entity.DownloadEntity;
import com.weltano.yfl.entity.NewsDetailEntity;
import com.weltano.yfl.entity.NewsTucaoEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.task.WrapDownloadDataTask;
import com.weltano.yfl.utils.ArrayUtils;
import com.weltano.yfl.utils.BannedUtils;
import com.weltano.yfl.utils.Constants;
import com.weltano.yfl.utils.MeasureToolkit;
import com.weltano.yfl.utils.Network;
import com.weltano.yfl.view.DanmakuView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewsDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds the activity through BaseHandlerReference, and every request step is queued through
	 * it.
	 */
	private RequestDataHandler mHandler = new RequestDataHandler(this);
	/**
	 * These three codes are both message "what" values for mHandler and, for REQUEST_DANMAKU, the
	 * activity request code used for PostTucaoActivity.
	 */
	static final int REQUEST_DATA = 0;
	static final int REQUEST_DANMAKU = 1;
	static final int REQUEST_DOWNLOAD = 2;

	/**
	 * Null until the first successful article response; requestDanmakuData checks it before
	 * deciding whether to go on to the download step.
	 */
	private NewsDetailEntity mData;

	PtrFrameLayout refreshView;

	DanmakuView danmakuView;

	FrameLayout flBanner;
	SimpleDraweeView ivBanner;

	TextView tvTitle;

	SimpleDraweeView ivAvatar;
	TextView tvName;
	TextView tvInfo;

	WebView wvContent;

	RecyclerView rvDownload;

	private CommonDownloadAdapter mDownloadAdapter;
	/**
	 * News id read from the "id" extra; stays 0 when the intent has no extras, and is sent as
	 * "newsid" or passed on to the comment screen.
	 */
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getToolBar().inflateMenu(R.menu.news_detail);
		Bundle data = getIntent().getExtras();
		if(data != null) {
			id = data.getInt("id");
		}
		setContentView(R.layout.activity_news_detail);
		refreshView = (PtrFrameLayout) findViewById(R.id.refresh_view);
		danmakuView = (DanmakuView) findViewById(R.id.dv_news_detail_danmaku);
		flBanner = (FrameLayout) findViewById(R.id.fl_news_detail_banner);
		ivBanner = (SimpleDraweeView) findViewById(R.id.iv_news_detail_banner);
		tvTitle = (TextView) findViewById(R.id.tv_news_detail_title);
		ivAvatar = (SimpleDraweeView) findViewById(R.id.iv_news_detail_avatar);
		tvName = (TextView) findViewById(R.id.tv_news_detail_name);
		tvInfo = (TextView) findViewById(R.id.tv_news_detail_info);
		wvContent = (WebView) findViewById(R.id.wv_news_detail_content);
		rvDownload = (RecyclerView) findViewById(R.id.rv_news_detail_download);
		rvDownload.setLayoutManager(new LinearLayoutManager(this));

		ivAvatar.setOnClickListener(this);

		MaterialHeader header = new MaterialHeader(this);
		refreshView.setHeaderView(header);
		refreshView.addPtrUIHandler(header);
		refreshView.setPtrHandler(new PtrDefaultHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// arg1 = 1 makes a pull-to-refresh bypass the request cache in every step of the
				// chain.
				mHandler.sendMessage(mHandler.obtainMessage(REQUEST_DATA, 1, 0));
			}
		});

		MeasureToolkit.measureHeight(flBanner, 9, 4);

		WebSettings webSetting = wvContent.getSettings();
		webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSetting.setDomStorageEnabled(true);

		mDownloadAdapter = new CommonDownloadAdapter(this);
		mDownloadAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseAdapter adapter, View view, int position) {
				DownloadEntity entity = mDownloadAdapter.getData(position);
				Bundle extras = new Bundle();
				extras.putInt("gameId", entity.getId());
				startActivity(GameDetailActivity.class, extras);
			}
		});
		rvDownload.setAdapter(mDownloadAdapter);
		// Sent with arg1 0, so the first load may be served from the cache.
		mHandler.sendEmptyMessage(REQUEST_DATA);
		scrollToTop();
	}

	@Override
	public void onResume() {
		super.onResume();
		mDownloadAdapter.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mDownloadAdapter.pause();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean handled;
		// Posting a comment needs a logged-in user; without one, only the login screen is opened.
		if (item.getItemId() == R.id.item_tucao) {
			if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
				LoginActivity.accessTo(this);
			} else {
				BannedUtils.GetBanned(NewsDetailActivity.this, getAppContext().getLoginUserId(), 0, 14, new Runnable() {
					@Override
					public void run() {
						Bundle extras = new Bundle();
						extras.putInt("id", id);
						extras.putInt("type", Constants.TYPE_NEWS_TUCAO);
						// REQUEST_DANMAKU doubles as the request code, so a RESULT_OK from this
						// screen reloads the comments in onActivityResult.
						startActivityForResult(PostTucaoActivity.class, REQUEST_DANMAKU, extras);
					}
				});
			}
			handled = true;
		} else {
			// Other menu items are left to BaseActivity.
			handled = super.onMenuItemClick(item);
		}
		return handled;
	}

	private void scrollToTop() {

	}

	/**
	 * forceUpdate skips the cache; otherwise a cached reply younger than one hour may be used.
	 */
	public void requestData(final boolean forceUpdate) {
		HashMap<String, String> params = new HashMap<>();
		params.put("newsid", String.valueOf(id));
		StringRequest request = new StringRequest("http://api.example/news/newsinfo", params, new Netroid.ResponseListener<NewsDetailEntity>() {

			@Override
			public void onNetworking() {
				super.onNetworking();
				showDialog();
			}

			@Override
			public void onSuccess(NewsDetailEntity[] results) {
				// An empty result leaves mData and the views as they were, yet the chain still
				// moves on to the danmaku step.
				if(!ArrayUtils.isEmpty(results)) {
					mData = results[0];
					updateUI();
				}
				// The dialog stays open here because a later step of the chain dismisses it.
				mHandler.sendMessage(mHandler.obtainMessage(REQUEST_DANMAKU, forceUpdate ? 1 : 0, 0));
			}

			@Override
			public void onError(NetroidError error) {
				// The settings dialog is offered only when there is no connection; other errors
				// just end the refresh and stop the chain.
				if(!Network.isAvailable(NewsDetailActivity.this)) {
					NetworkSettingDialog.show(NewsDetailActivity.this);
				}
				dismissDialog();
				refreshView.refreshComplete();
			}
		});
		request.setForceUpdate(forceUpdate);
		request.setCacheExpireTime(TimeUnit.HOURS, 1);
		Netroid.add(request);
	}


	private void updateUI() {
		NewsDetailEntity data = mData;
		// An empty URL sets a null URI, which clears any image left from an earlier load rather
		// than keeping a stale one.
		if(TextUtils.isEmpty(data.getBannerurl())) {
			ivBanner.setImageURI(null);
		} else {
			ivBanner.setImageURI(Uri.parse(data.getBannerurl()));
		}
		if(TextUtils.isEmpty(data.getHead())) {
			ivAvatar.setImageURI(null);
		} else {
			ivAvatar.setImageURI(Uri.parse(data.getHead()));
		}
		tvTitle.setText(data.getTitle());
		tvName.setText(data.getModifyby());
		// Fills source and creation date into the pattern, e.g. source "A" and date "B" give the
		// label text followed by "A   B".
		tvInfo.setText(String.format("来源：%s   %s", data.getSource(), data.getCreatedate()));
		loadContent(data.getNote());
	}


	private void loadContent(String html) {
		// Empty HTML loads nothing, so the WebView keeps whatever it showed before.
		if(!TextUtils.isEmpty(html)) {
			try {
				Document doc = Jsoup.parse(html);
				Elements elements = doc.getElementsByTag("img");
				for(Element element : elements) {
					// Forces every image to the WebView width with its aspect ratio kept, so wide
					// images do not overflow the single-column layout.
					element.attr("style","width:100%;height:auto;");
				}
				wvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				// A null base URL means relative links in the HTML are not resolved against any
				// site.
				wvContent.loadDataWithBaseURL(null, doc.toString(), "text/html", "UTF-8", null);
			} catch (Exception exception) {
				// A parse or load failure is only logged, leaving the WebView unchanged.
				exception.printStackTrace();
			}
		}
	}

	public void requestDanmakuData(final boolean forceUpdate) {
		HashMap<String, String> params = new HashMap<>();
		params.put("newsid", String.valueOf(id));
		StringRequest request = new StringRequest("http://api.example/news/newsshitslist", params, new Netroid.ResponseListener<NewsTucaoEntity>() {

			@Override
			public void onSuccess(NewsTucaoEntity[] results) {
				if(!ArrayUtils.isEmpty(results)) {
					int index = 0;
					// Copies each comment's text in response order, e.g. three entities give a
					// three-element array.
					String[] tucaos = new String[results.length];
					for(NewsTucaoEntity entity : results) {
						tucaos[index++] = entity.getContent();
					}
					// Old lines are cleared first so a reload replaces the comments instead of
					// adding duplicates.
					danmakuView.clearTextLines();
					danmakuView.addTextLines(tucaos);
					if(!danmakuView.isPlaying()) {
						danmakuView.start();
					}
				}
				// With no article or a game id of 0 or less there is no download step, so this
				// step ends the chain and closes the dialog and refresh.
				if(mData == null || mData.getGameid() <= 0) {
					if(!Network.isAvailable(NewsDetailActivity.this)) {
						NetworkSettingDialog.show(NewsDetailActivity.this);
					}
					dismissDialog();
					refreshView.refreshComplete();
				} else {
					mHandler.sendMessage(mHandler.obtainMessage(REQUEST_DOWNLOAD, forceUpdate ? 1 : 0, 0));
				}

			}

			@Override
			public void onError(NetroidError error) {
				if(!Network.isAvailable(NewsDetailActivity.this)) {
					NetworkSettingDialog.show(NewsDetailActivity.this);
				}
				dismissDialog();
				refreshView.refreshComplete();
			}
		});
		request.setForceUpdate(forceUpdate);
		request.setCacheExpireTime(TimeUnit.HOURS,1);
		Netroid.add(request);
	}

	private void requestDownloadData(final boolean forceUpdate) {
		HashMap<String, String> params = new HashMap<>();
		// Only reached through requestDanmakuData after mData is set and its game id is positive.
		params.put("id", String.valueOf(mData.getGameid()));
		StringRequest request = new StringRequest("http://api.example/game/getgamebyid", params, new Netroid.ResponseListener<DownloadEntity>() {

			@Override
			public void onSuccess(DownloadEntity[] results) {
				if (!ArrayUtils.isEmpty(results)) {
					// Only the first returned game is wrapped; the list is refilled on completion
					// with the task's output.
					new WrapDownloadDataTask<DownloadEntity>(getApplicationContext()) {
						@Override
						protected void onPostExecute(List<DownloadEntity> entities) {
							// Clearing before adding keeps the list from growing on each refresh.
							if (mDownloadAdapter.getDataSize() > 0) {
								mDownloadAdapter.clearDatas();
							}
							mDownloadAdapter.addData(entities);
							mDownloadAdapter.notifyDataSetChanged();
						}
					}.execute(results[0]);
				}
			}

			@Override
			public void onFinish() {
				// Placed in onFinish rather than onSuccess so the chain's cleanup also runs when
				// this request fails.
				if (!Network.isAvailable(NewsDetailActivity.this)) {
					NetworkSettingDialog.show(NewsDetailActivity.this);
				}
				dismissDialog();
				refreshView.refreshComplete();
			}
		});
		request.setForceUpdate(forceUpdate);
		// Game info is cached for four hours, longer than the one hour used for the article and
		// comments.
		request.setCacheExpireTime(TimeUnit.HOURS, 4);
		Netroid.add(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the danmaku playback so it does not keep running after the activity is gone.
		if(danmakuView.isPlaying()) {
			danmakuView.cancel();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_DANMAKU:
					// Forced reload so the new comment appears instead of a cached list; it may
					// also re-run the download step.
					requestDanmakuData(true);
					break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		if(view == ivAvatar) {
			showToast("一股来自东方的神秘力量阻止了你查看官方人员资料");
		}
	}

	// Runs the detail, danmaku and download requests one after another; arg1 == 1 forces a refresh.
	static class RequestDataHandler extends BaseHandlerReference<NewsDetailActivity> {

		public RequestDataHandler(NewsDetailActivity reference) {
			super(reference);
		}

		@Override
		public void handleMessage(NewsDetailActivity reference, Message msg) {
			switch (msg.what) {
				case REQUEST_DATA:
					reference.requestData(msg.arg1 == 1);
					break;
				case REQUEST_DANMAKU:
					reference.requestDanmakuData(msg.arg1 == 1);
					break;
				case REQUEST_DOWNLOAD:
					reference.requestDownloadData(msg.arg1 == 1);
					break;
			}
		}
	}
}
