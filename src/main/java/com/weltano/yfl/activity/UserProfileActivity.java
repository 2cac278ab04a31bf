/*
 * Shows another user's profile, chosen by the userId extra, and lets the logged-in user follow or
 * unfollow that user. onCreate binds the views and click handlers and loads the avatar once.
 * onStart fetches the profile every time the screen becomes visible; that response fills the
 * labels, sets the follow button and stores the guild id and review flag that the guild row reads
 * on click. The follow button's text is the only record of follow state: a tap sends favorite or
 * cancelFavorite to match it. Their success handlers flip the text, set RESULT_OK and force
 * updates of the home and followed-user list endpoints.
 */
package com.weltano.yfl.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.RetryPolicy;
import com.duowan.mobile.netroid.request.ImageRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talrinex.material.compat.StatusBarCompat;
import com.weltano.yfl.R;
import com.weltano.yfl.URL;
import com.weltano.yfl.dialog.NetworkSettingDialog;
import com.weltano.yfl.entity.ProfileEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.utils.ArrayUtils;
import com.weltano.yfl.utils.BannedUtils;
import com.weltano.yfl.utils.Network;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

/**
 * @Desc 用户个人主页
 */
public class UserProfileActivity extends BaseActivity {

	/**
	 * Stays an empty string when no extra is given; the avatar load is then skipped, but the
	 * profile request and the click handlers still send it as is.
	 */
	private String userId = "";

	// 顶栏
	RelativeLayout rlAccount;
	ImageButton btnBack;
	Button btnEdit;


	// 第一块
	RelativeLayout rlTaComment;
	RelativeLayout rlTaTucao;

	// 第三块
	RelativeLayout rlTaSociety;

	// 背景
	SimpleDraweeView ivBackground;
	CircleImageView ivAvatar;
	TextView tvNick;

	TextView tvTaComment;   //点评
	TextView tvTaTucao;   //吐槽
	TextView tvTaSociety;    //公会

	/**
	 * Both stay 0 until requestDatas succeeds, so a tap on the guild row before then reports that
	 * no guild has been joined.
	 */
	private int guildid;
	private int review;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The screen uses its own top bar in rlAccount, with back and follow buttons, so the base
		// toolbar and its divider are hidden here.
		StatusBarCompat.translucentStatusBar(this);
		getToolBar().setVisibility(View.GONE);
		hideDivider();
		Bundle data = getIntent().getExtras();
		if (data != null) {
			userId = data.getString("userId", "");
		}

		setContentView(R.layout.activity_user_profile);

		rlAccount = (RelativeLayout) findViewById(R.id.rl_user_profile_account);
		btnBack = (ImageButton) rlAccount.findViewById(R.id.btn_user_profile_back);
		btnEdit = (Button) rlAccount.findViewById(R.id.btn_user_profile_edit);
		ivBackground = (SimpleDraweeView) rlAccount.findViewById(R.id.iv_user_profile_bg);

		rlTaComment = (RelativeLayout) findViewById(R.id.rl_user_profile_tacomment);
		rlTaTucao = (RelativeLayout) findViewById(R.id.rl_user_profile_tatucao);
		tvTaComment = (TextView) rlTaComment.findViewById(R.id.tv_user_profile_sub_tacomment);
		tvTaTucao = (TextView) rlTaTucao.findViewById(R.id.tv_user_profile_sub_tatucao);

		rlTaSociety = (RelativeLayout) findViewById(R.id.rl_user_profile_tasociety);
		tvTaSociety = (TextView) rlTaSociety.findViewById(R.id.tv_user_profile_sub_tasociety);

		ivAvatar = (CircleImageView) findViewById(R.id.iv_user_profile_avatar);
		tvNick = (TextView) findViewById(R.id.tv_user_profile_username);

		onBackListener();
		onMyCommentItemListener();
		onMyComplainItemListener();
		onMySocietyItemListener();
		onFavoriteItemListener();
		requestUserAvatar();
	}

	private void onBackListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * @Desc 我点评的监听器
	 */
	private void onMyCommentItemListener() {
		rlTaComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				data.putString("userId", userId);
				startActivity(MyCommentActivity.class, data);
			}
		});
	}

	/**
	 * @Desc 我吐槽的监听器
	 */
	private void onMyComplainItemListener() {
		rlTaTucao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				data.putString("userId", userId);
				startActivity(MyTucaoActivity.class, data);
			}
		});
	}

	/**
	 * @Desc 我的公会的监听器
	 */
	private void onMySocietyItemListener() {
		rlTaSociety.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A guildid of 0 means no guild; any review value other than 1 only shows the
				// pending-review toast.
				if (guildid == 0) {
					showToast(R.string.not_yet_join_society);
				} else {
					// With review equal to 1 the circle's page opens.
					if (review == 1) {
						Bundle data = new Bundle();
						data.putInt("id", guildid);
						startActivity(CircleDetailActivity.class, data);
					}
					else {
						showToast("公会审核中");
					}
				}
			}
		});
	}

	/**
	 * @Desc 关注的监听器
	 */
	private void onFavoriteItemListener() {
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Following oneself is refused locally, with no request sent. Otherwise
				// BannedUtils.GetBanned receives the logged-in id, 0, 12 and a Runnable, and the
				// follow or unfollow request is sent only from that Runnable.
				if ((getAppContext().getLoginUserId()).equals(userId)) {
					showToast("自己不能关注自己");
				} else {
					BannedUtils.GetBanned(UserProfileActivity.this, getAppContext().getLoginUserId(), 0, 12, new Runnable() {
						@Override
						public void run() {
							// The request is chosen by the button text, which is set by
							// requestDatas or by the last successful follow call, so these labels
							// must match those strings exactly.
							if (btnEdit.getText().toString().equals("关注")) {
								favorite();
							} else {
								cancelFavorite();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * @Desc 加载用户头像
	 */
	public void requestUserAvatar() {
		// No user id means there is no avatar to load.
		if (TextUtils.isEmpty(userId))
			return;

		String resource = URL.getAvatarUrl(userId, URL.AvatarSize.MEDIUM);
		// Evicts this URL from Fresco's cache, then fetches the bitmap through Netroid at 150x150
		// in RGB_565 and sets it directly on the avatar view.
		Fresco.getImagePipeline().evictFromCache(Uri.parse(resource));

		ImageRequest request = new ImageRequest(resource, new Listener<Bitmap>() {
			@Override
			public void onSuccess(Bitmap bitmap) {
				ivAvatar.setImageBitmap(bitmap);
			}
		}, 150, 150, Bitmap.Config.RGB_565);

		Netroid.add(request);
	}

	/**
	 * @Desc 网络请求：关注
	 */
	private void favorite() {
		HashMap<String, String> params = new HashMap<>();
		params.put("otherid", userId);
		params.put("userid",getAppContext().getLoginUserId());
		// Sends otherid as the viewed user and userid as the logged-in user; the progress dialog
		// stays up for the length of the request.
		StringRequest request = new StringRequest("http://service.example/account/favoriteuser", params, new Netroid.ResponseListener<Void>() {
			@Override
			public void onNetworking() {
				showDialog();
			}

			@Override
			public void onFinish() {
				dismissDialog();
			}

			@Override
			public void onSuccess(Void[] array) {
				// Only when isSuccess() returns 1 does the button switch to unfollow in yellow,
				// the caller get RESULT_OK, and the home and followed-user list endpoints get
				// forced updates; any other value leaves the screen unchanged.
				if(isSuccess()==1){
					setResult(Activity.RESULT_OK);
					btnEdit.setText("取关");
					btnEdit.setTextColor(getResources().getColor(R.color.yellow));

					Netroid.forceUpdate("http://service.example/account/myhome");
					Netroid.forceUpdate("http://service.example/account/favoriteuserlist");
				}
			}
		});
		// Constructor arguments are an initial timeout of 10000 ms, -1 as the retry count and a
		// backoff multiplier of 1.
		RetryPolicy policy = new DefaultRetryPolicy(10000, -1, 1);
		request.setRetryPolicy(policy);
		Netroid.add(request);
	}

	/**
	 * @Desc 网络请求：取消关注
	 */
	private void cancelFavorite() {
		HashMap<String, String> params = new HashMap<>();
		params.put("otherid", userId);
		params.put("userid",getAppContext().getLoginUserId());
		StringRequest request = new StringRequest("http://service.example/account/cancelfavoriteuser", params, new Netroid.ResponseListener<Void>() {
			@Override
			public void onNetworking() {
				showDialog();
			}

			@Override
			public void onFinish() {
				dismissDialog();
			}

			@Override
			public void onSuccess(Void[] array) {
				// Mirrors favorite's success path, switching the button back to follow in white.
				if(isSuccess()==1){
					setResult(Activity.RESULT_OK);
					btnEdit.setText("关注");
					btnEdit.setTextColor(getResources().getColor(R.color.white));

					Netroid.forceUpdate("http://service.example/account/myhome");
					Netroid.forceUpdate("http://service.example/account/favoriteuserlist");  //关注取消后需要刷新关注用户列表页面数据
				}
			}
		});
		RetryPolicy policy = new DefaultRetryPolicy(10000, -1, 1);
		request.setRetryPolicy(policy);
		Netroid.add(request);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Because the profile request runs in onStart, counts and follow state are refreshed
		// whenever the user returns from a screen opened here.
		requestDatas();
	}

	/**
	 * @Desc 加载用户信息
	 */
	public void requestDatas() {
		HashMap<String, String> params = new HashMap<>();
		// Here userid is the viewed user and otherid the logged-in user, the reverse of the
		// parameter names in the follow requests.
		params.put("userid", userId);
		params.put("otherid",getAppContext().getLoginUserId());
		StringRequest request = new StringRequest("http://service.example/account/userhome", params, new Netroid.ResponseListener<ProfileEntity>() {
			@Override
			public void onPreExecute() {
				showDialog();
			}

			@Override
			public void onFinish() {
				dismissDialog();
			}

			@Override
			public void onSuccess(ProfileEntity[] array) {
				// An empty response changes nothing; otherwise only the first entity is used.
				if (ArrayUtils.isEmpty(array)) {
					return;
				}

				ProfileEntity entity = array[0];
				// 设置背景
				if (TextUtils.isEmpty(entity.getCoverimg())) {
					// A null URI clears any earlier cover when the entity has none.
					ivBackground.setImageURI(null);
				} else {
					ivBackground.setImageURI(Uri.parse(entity.getCoverimg()));
				}

				// 设置公会名
				review = entity.getReview();
				guildid = entity.getGuildid();
				// The guild name is written only for a nonzero guild id, so without a guild the
				// row keeps its layout text.
				if(guildid !=0){
					tvTaSociety.setText(entity.getGuildname());
				}

				// 设置昵称
				tvNick.setText(entity.getName());

				// 评论数
				tvTaComment.setText(getString(R.string.message_count, entity.getCommentscount()));
				tvTaTucao.setText(getString(R.string.message_count, entity.getShitscount()));

				// An fstatus of 0 shows follow in white and any other value shows unfollow in
				// yellow, the same two states that favorite and cancelFavorite set.
				if (entity.getFstatus() == 0) {
					btnEdit.setText("关注");
					btnEdit.setTextColor(getResources().getColor(R.color.white));
				} else {
					btnEdit.setText("取关");
					btnEdit.setTextColor(getResources().getColor(R.color.yellow));
				}
			}

			@Override
			public void onError(NetroidError error) {
				if (!Network.isAvailable(UserProfileActivity.this)) {
					NetworkSettingDialog.show(UserProfileActivity.this);
				}
			}
		});
		Netroid.add(request);
	}
}
