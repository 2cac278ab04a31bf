/*
 * Drives the signed-in user's profile screen. onCreate binds the views and attaches every click
 * and pull-to-refresh listener, then shows the nickname and avatar from stored preferences. The
 * myhome and badge requests are sent only when a login user id exists. The network callbacks fill
 * the shared fields inviteCode, review, guildid and mProfileBadgeEntity, which the click handlers
 * read later, so a click before a response arrives sees their defaults. Avatar and cover changes
 * each run gallery pick, then crop, then one or more chained upload requests.
 */
package com.weltano.yfl.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.bean.ImageCropBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultSubscriber;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.RetryPolicy;
import com.duowan.mobile.netroid.request.ImageRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.talrinex.material.compat.StatusBarCompat;
import com.talrinex.material.ui.MaterialDialog;
import com.weltano.yfl.R;
import com.weltano.yfl.URL;
import com.weltano.yfl.database.dao.DownloadDao;
import com.weltano.yfl.dialog.NetworkSettingDialog;
import com.weltano.yfl.entity.ProfileBadgeEntity;
import com.weltano.yfl.entity.ProfileEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.task.UploadPictureTask;
import com.weltano.yfl.tools.UserPreference;
import com.weltano.yfl.utils.ArrayUtils;
import com.weltano.yfl.utils.BannedUtils;
import com.weltano.yfl.utils.BitmapUtils;
import com.weltano.yfl.utils.Network;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.hdodenhof.circleimageview.CircleImageView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/** 个人中心 */
public class ProfileActivity extends BaseActivity
{
	/**
	 * Request code for ProfileEditActivity. On RESULT_OK, onActivityResult reloads the name and
	 * avatar and passes RESULT_OK on to this activity's caller.
	 */
	public static final int REQUEST_CODE_ACCOUNT = 10;
	/**
	 * Request code for MyDownloadActivity. On RESULT_OK the download count is read again from the
	 * local database.
	 */
	public static final int REQUEST_CODE_DOWNLOAD = 11;

	/**
	 * Refreshed from UserPreference on each updateProfile call and sent by postAvatar, so an edit
	 * made on the edit screen is reflected after it returns.
	 */
	private String token;
	/**
	 * Starts empty and holds the last non-empty invite code from a myhome response. A later empty
	 * code in a response does not clear it.
	 */
	private String inviteCode = "";

	ImageButton btnBack;
	Button btnEdit;

	RelativeLayout rlAccount;
	RelativeLayout rlMyComment;
	RelativeLayout rlMyTucao;
	RelativeLayout rlMyDownload;
	RelativeLayout rlMyMessage;
	RelativeLayout rlMyFavorite;
	RelativeLayout rlMyOrder;
	RelativeLayout rlInviteCode;
	RelativeLayout rlSociety;
	RelativeLayout rlSetting;

	TextView tvMyComment;
	TextView tvMyTucao;
	TextView tvMyDownload;
	TextView tvMyMessage;
	TextView tvMyFavorite;
	TextView tvMyOrder;
	TextView tvMySociety;
	TextView tvInviteCode;

	ImageView ivMessageBadge;
	ImageView ivOrderBadge;

	SimpleDraweeView ivBackground;
	CircleImageView ivAvatar;
	TextView tvNick;
	PtrFrameLayout refreshView;

	/** 个人信息角标 */
	private ProfileBadgeEntity mProfileBadgeEntity;
	/**
	 * Copied from each myhome response. A value of 0 makes the society row show a pending-review
	 * toast instead of opening the society page.
	 */
	private int review;
	/**
	 * 0 means the user has no society. It stays 0 until myhome answers, so an early click shows
	 * the not-joined toast.
	 */
	private int guildid;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		StatusBarCompat.translucentStatusBar(this);

		// The screen draws its own header inside rl_profile_account, so the shared toolbar from
		// BaseActivity is hidden.
		getToolBar().setVisibility(View.GONE);
		hideDivider();
		setContentView(R.layout.activity_profile);
		// Must run before the listener setup below, because every listener method dereferences the
		// fields it assigns.
		this.findViewById();
		this.onRefreshListener();
		this.onBackListener();
		this.onEditListener();
		this.onAvatarListener();
		this.onBackgroundListener();
		this.onMyCommentItemListener();
		this.onMyTucaoItemListener();
		this.onMyDownloadItemListener();
		this.onMyMessageItemListener();
		this.onMyFavoriteItemListener();
		this.onMyOrderItemListener();
		this.onSettingItemListener();
		this.onMySocietyItemListener();
		this.onInviteCodeItemListener();
		// Runs even when logged out, so the nickname row shows the login prompt in that case.
		this.updateProfile();

		// Without a login user id no server data is fetched and the rows keep their layout
		// defaults.
		if (!TextUtils.isEmpty(this.getAppContext().getLoginUserId()))
		{
			this.requestDatas(false);
			this.updateProfileBadges();
		}

	}


	private void findViewById()
	{
		// This no-argument overload is separate from Activity.findViewById(int), which it calls
		// for each id.
		refreshView = (PtrFrameLayout) this.findViewById(R.id.pfl_profile);
		rlAccount = (RelativeLayout) this.findViewById(R.id.rl_profile_account);
		rlMyComment = (RelativeLayout) this.findViewById(R.id.rl_profile_mycomment);
		rlMyTucao = (RelativeLayout) this.findViewById(R.id.rl_profile_mytucao);
		rlMyDownload = (RelativeLayout) this.findViewById(R.id.rl_profile_mydownload);
		rlMyMessage = (RelativeLayout) this.findViewById(R.id.rl_profile_mymessage);
		rlMyFavorite = (RelativeLayout) this.findViewById(R.id.rl_profile_myfavorite);
		rlMyOrder = (RelativeLayout) this.findViewById(R.id.rl_profile_myorder);
		rlSociety = (RelativeLayout) this.findViewById(R.id.rl_profile_mysociety);
		rlInviteCode = (RelativeLayout) this.findViewById(R.id.rl_profile_invite_code);
		rlSetting = (RelativeLayout) this.findViewById(R.id.rl_profile_setting);

		// Children are looked up inside their parent row, so each id only has to be unique within
		// that row.
		btnBack = (ImageButton) this.rlAccount.findViewById(R.id.btn_profile_back);
		btnEdit = (Button) this.rlAccount.findViewById(R.id.btn_profile_edit);

		tvMyComment = (TextView) this.rlMyComment.findViewById(R.id.tv_profile_sub_mycomment);
		tvMyTucao = (TextView) this.rlMyTucao.findViewById(R.id.tv_profile_sub_mytucao);
		tvMyDownload = (TextView) this.rlMyDownload.findViewById(R.id.tv_profile_sub_mydownload);
		tvMyMessage = (TextView) this.rlMyMessage.findViewById(R.id.tv_profile_sub_mymessage);
		tvMyFavorite = (TextView) this.rlMyFavorite.findViewById(R.id.tv_profile_sub_myfavorite);
		tvMyOrder = (TextView) this.rlMyOrder.findViewById(R.id.tv_profile_sub_myorder);
		tvMySociety = (TextView) this.rlSociety.findViewById(R.id.tv_profile_sub_mysociety);
		tvInviteCode = (TextView) this.rlInviteCode.findViewById(R.id.tv_profile_invite_code);

		ivMessageBadge = (ImageView) this.rlMyMessage.findViewById(R.id.iv_profile_mymessage_badge);
		ivOrderBadge = (ImageView) this.rlMyOrder.findViewById(R.id.iv_profile_myorder_badge);

		ivBackground = (SimpleDraweeView) this.findViewById(R.id.iv_profile_bg);
		ivAvatar = (CircleImageView) rlAccount.findViewById(R.id.iv_profile_avatar);
		tvNick = (TextView) rlAccount.findViewById(R.id.tv_profile_nickname);
	}

	/**
	 * Chooses the display name in priority order: login prompt, then nickname, then phone, then
	 * username, then id. If all four stored values are empty, the existing text is left unchanged.
	 */
	private void updateProfile()
	{
		UserPreference pref = new UserPreference(this.getApplicationContext());

		token = pref.getToken();
		String nickname = pref.getNickName();
		String username = pref.getUserName();
		String phone = pref.getPhone();
		String id = pref.getId();

		if (TextUtils.isEmpty(this.getAppContext().getLoginUserId()))
		{
			tvNick.setText("请登录");
		}
		else if (!TextUtils.isEmpty(nickname))
		{
			tvNick.setText(nickname);
		}
		else if (!TextUtils.isEmpty(phone))
		{
			tvNick.setText(phone);
		}
		else if (!TextUtils.isEmpty(username))
		{
			tvNick.setText(username);
		}
		else if (!TextUtils.isEmpty(id))
		{
			tvNick.setText(id);
		}

		this.requestUserAvatar();
	}

	/**
	 * A MaterialHeader serves as both header view and UI handler, so it animates with the pull
	 * gesture.
	 */
	private void onRefreshListener()
	{
		MaterialHeader header = new MaterialHeader(this);
		refreshView.setHeaderView(header);
		refreshView.addPtrUIHandler(header);
		refreshView.setPtrHandler(new PtrDefaultHandler()
		{
			@Override
			public void onRefreshBegin(PtrFrameLayout frame)
			{
				// Passing true forces a fresh load instead of the one-hour cached myhome response.
				// Only the myhome request's onFinish ends the refresh animation.
				ProfileActivity.this.requestDatas(true);
				ProfileActivity.this.updateProfileBadges();
			}
		});
	}

	private void onBackListener()
	{
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ProfileActivity.this.finish();
			}
		});
	}

	private void onEditListener()
	{
		btnEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Editing requires login. The edit screen opens only from the Runnable given to
				// BannedUtils.GetBanned, so whether it opens depends on that call.
				if (TextUtils.isEmpty(ProfileActivity.this.getAppContext().getLoginUserId()))
				{
					/* 跳转登陆 */
					LoginActivity.accessTo(ProfileActivity.this);
					return;
				}

				BannedUtils.GetBanned(ProfileActivity.this, ProfileActivity.this.getAppContext().getLoginUserId(), 0, 12, new Runnable()
				{
					/* 跳转到编辑 */
					@Override
					public void run()
					{
						ProfileActivity.this.startActivityForResult(ProfileEditActivity.class, REQUEST_CODE_ACCOUNT, null);
					}
				});


			}
		});
	}

	private void onAvatarListener()
	{
		ivAvatar.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Here the ban check runs before the login check, with a user id that may be
				// empty. The login check happens inside the Runnable.
				BannedUtils.GetBanned(ProfileActivity.this, ProfileActivity.this.getAppContext().getLoginUserId(), 0, 12, new Runnable()
				{
					/* 头像 */
					@Override
					public void run()
					{
						if (TextUtils.isEmpty(ProfileActivity.this.getAppContext().getLoginUserId()))
						{
							/* 跳转登陆 */
							LoginActivity.accessTo(ProfileActivity.this);
							return;
						}

						// Picks one image and crops it to a square (1:1) under an oval dim layer,
						// capped at 300x300 pixels.
						RxGalleryFinal.with(ProfileActivity.this).image().radio().crop()
							.cropOvalDimmedLayer(true)
							.cropWithAspectRatio(1, 1)
							.cropMaxResultSize(300, 300)
							.imageLoader(ImageLoaderType.PICASSO)
							.subscribe(new RxBusResultSubscriber<ImageRadioResultEvent>()
							{
								@Override
								protected void onEvent(ImageRadioResultEvent imageRadioResultEvent) throws Exception
								{
									ImageCropBean result = imageRadioResultEvent.getResult();

									if (result != null)
									{
										String path = result.getCropPath();
										// Decodes the cropped file at full size. A failed decode
										// returns null and the pick is silently ignored.
										Bitmap bitmap = BitmapFactory.decodeFile(path);

										if (bitmap != null)
										{
											int width = bitmap.getWidth();
											int height = bitmap.getHeight();
											// Both sides must be at least 150 pixels. For example,
											// a 300x120 crop is rejected with a toast and nothing
											// is uploaded.
											if (width >= 150 && height >= 150)
											{
												// The preview is set before the upload, so it shows
												// even if postAvatar later fails.
												ivAvatar.setImageBitmap(bitmap);
												byte[] data = BitmapUtils.bitmap2ByteArray(bitmap);
												ProfileActivity.this.postAvatar(data);
											}
											else
											{
												ProfileActivity.this.showToast("当前图片的分辨率太低了，不能作为头像");
											}
										}
									}
								}
							})
							.openGallery();
					}
				});


			}
		});
	}

	private void onBackgroundListener()
	{
		ivBackground.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				BannedUtils.GetBanned(ProfileActivity.this, ProfileActivity.this.getAppContext().getLoginUserId(), 0, 12, new Runnable()
				{
					@Override
					public void run()
					{
						if (TextUtils.isEmpty(ProfileActivity.this.getAppContext().getLoginUserId()))
						{
							/* 跳转登陆 */
							LoginActivity.accessTo(ProfileActivity.this);
							return;
						}

						// The cover picker hides the camera and crops to a 9:4 ratio, capped at
						// 1024x480.
						RxGalleryFinal.with(ProfileActivity.this).image().radio().crop()
							.hideCamera()
							.cropWithAspectRatio(9, 4)
							.cropMaxResultSize(1024, 480)
							.imageLoader(ImageLoaderType.PICASSO)
							.subscribe(new RxBusResultSubscriber<ImageRadioResultEvent>()
							{
								@Override
								protected void onEvent(ImageRadioResultEvent imageRadioResultEvent) throws Exception
								{
									ImageCropBean result = imageRadioResultEvent.getResult();

									if (result != null)
									{
										String path = result.getCropPath();
										File file = new File(path);

										if (file.exists())
										{
											// A non-empty result string from the task is treated
											// as the uploaded picture URL and passed to
											// uploadBackgroundUrl. An empty result shows the
											// failure toast.
											new UploadPictureTask(ProfileActivity.this.getAppContext().getLoginUserId(), false)
											{
												@Override
												protected void onPreExecute()
												{
													ProfileActivity.this.showDialog();
												}

												@Override
												protected void onPostExecute(String result)
												{
													ProfileActivity.this.dismissDialog();

													if (!TextUtils.isEmpty(result))
													{
														ProfileActivity.this.uploadBackgroundUrl(result);
													}
													else
													{
														/* 图片上传失败 */
														ProfileActivity.this.showToast(R.string.upload_picture_failure);
													}
												}
											}.execute(file);

											// deleteOnExit only schedules deletion for when the VM
											// exits, so the background task can still read the
											// file.
											file.deleteOnExit();
										}

									}
								}
							})
							.openGallery();
					}
				});

			}
		});
	}

	private void onMyCommentItemListener()
	{
		rlMyComment.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Comments are per user, so the login id is required and is forwarded as the
				// userId extra.
				if (TextUtils.isEmpty(ProfileActivity.this.getAppContext().getLoginUserId()))
				{
					/* 跳转登陆 */
					LoginActivity.accessTo(ProfileActivity.this);
					return;
				}

				Bundle bundle = new Bundle();
				bundle.putString("userId", ProfileActivity.this.getAppContext().getLoginUserId());
				ProfileActivity.this.startActivity(MyCommentActivity.class, bundle);
			}
		});
	}

	private void onMyTucaoItemListener()
	{
		rlMyTucao.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (TextUtils.isEmpty(ProfileActivity.this.getAppContext().getLoginUserId()))
				{
					/* 跳转登陆 */
					LoginActivity.accessTo(ProfileActivity.this);
					return;
				}

				Bundle bundle = new Bundle();
				bundle.putString("userId", ProfileActivity.this.getAppContext().getLoginUserId());
				ProfileActivity.this.startActivity(MyTucaoActivity.class, bundle);
			}
		});
	}

	private void onMyDownloadItemListener()
	{
		rlMyDownload.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Downloads are local and open without login. The screen starts for a result so
				// the count can be refreshed on return.
				ProfileActivity.this.startActivityForResult(MyDownloadActivity.class, REQUEST_CODE_DOWNLOAD, null);
			}
		});
	}

	private void onMyMessageItemListener()
	{
		rlMyMessage.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (TextUtils.isEmpty(ProfileActivity.this.getAppContext().getLoginUserId()))
				{
					/* 跳转登陆 */
					LoginActivity.accessTo(ProfileActivity.this);
					return;
				}

				Bundle data = new Bundle();

				// The badge flags are forwarded only after the badge request has succeeded. Before
				// that the extras are absent.
				if (mProfileBadgeEntity != null)
				{
					data.putBoolean("showUserBadge", mProfileBadgeEntity.getUserreplyview() == 1);
					data.putBoolean("showSystemBadge", mProfileBadgeEntity.getSysreplyview() == 1);
				}

				ProfileActivity.this.startActivity(MyMessageActivity.class, data);
			}
		});
	}

	private void onMyFavoriteItemListener()
	{
		rlMyFavorite.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (TextUtils.isEmpty(ProfileActivity.this.getAppContext().getLoginUserId()))
				{
					/* 跳转登陆 */
					LoginActivity.accessTo(ProfileActivity.this);
					return;
				}

				ProfileActivity.this.startActivity(MyFavoriteActivity.class, null);
			}
		});
	}

	private void onMyOrderItemListener()
	{
		rlMyOrder.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (TextUtils.isEmpty(ProfileActivity.this.getAppContext().getLoginUserId()))
				{
					/* 跳转登陆 */
					LoginActivity.accessTo(ProfileActivity.this);
					return;
				}

				Bundle data = new Bundle();

				// Like the message row, the order screen gets showBadge only once
				// mProfileBadgeEntity is set, true when getOrderview() is 1.
				if (mProfileBadgeEntity != null)
				{
					data.putBoolean("showBadge", mProfileBadgeEntity.getOrderview() == 1);
				}

				ProfileActivity.this.startActivity(MyOrderActivity.class, data);
			}
		});
	}

	private void onMySocietyItemListener()
	{
		rlSociety.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (TextUtils.isEmpty(ProfileActivity.this.getAppContext().getLoginUserId()))
				{
					/* 跳转登陆 */
					LoginActivity.accessTo(ProfileActivity.this);
					return;
				}

				// The membership check comes before the review check. With guildid 5 and review 0
				// the user gets the pending toast. With guildid 0, review is not consulted.
				if (0 == guildid)
				{
					showToast(R.string.not_yet_join_society);
					return;
				}
				if (0 == review)
				{
					showToast("公会处于审核状态，请耐心等待");
					return;
				}

				Bundle bundle = new Bundle();
				bundle.putInt("id", guildid);
				startActivity(CircleDetailActivity.class, bundle);
			}
		});
	}

	private void onInviteCodeItemListener()
	{
		rlInviteCode.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Passes whatever code is stored at click time, which is empty until a myhome
				// response has supplied one.
				showInviteCodeDialog(inviteCode);
			}
		});
	}

	private void showInviteCodeDialog(final String code)
	{
		// Logged-out users get only the instructions, with a close button and no code.
		if (TextUtils.isEmpty(this.getAppContext().getLoginUserId()))
		{
			new MaterialDialog(this)
				.setCanceledOnTouchOutside(true)
				.setMessage(R.string.no_invite_code_instructions)
				.setNegativeButton(R.string.close, new MaterialDialog.OnClickListener()
				{
					@Override
					public void onClick(MaterialDialog dialog, View view)
					{
						dialog.dismiss();
					}
				})
				.show();
		}
		else
		{
			new MaterialDialog(this)
				.setCanceledOnTouchOutside(true)
				.setMessage(Html.fromHtml(getString(R.string.invite_code_instructions, code)))
				.setPositiveButton(R.string.share, new MaterialDialog.OnClickListener()
					{
						@Override
						public void onClick(MaterialDialog dialog, View view)
						{
							// Shares the bare code as text and offers WeChat and QQ. A cancel does
							// nothing.
							new ShareAction(ProfileActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ).withText(code).setListenerList(new UMShareListener()
							{
								@Override
								public void onResult(SHARE_MEDIA share_media)
								{
									ProfileActivity.this.showToast("分享成功!");
								}

								@Override
								public void onError(SHARE_MEDIA share_media, Throwable throwable)
								{
									ProfileActivity.this.showToast("分享失败!");
								}

								@Override
								public void onCancel(SHARE_MEDIA share_media)
								{

								}
							}).open();
							// The dialog closes as soon as the share panel is opened, without
							// waiting for the share result.
							dialog.dismiss();
						}
					}
				).setNegativeButton(R.string.copy, new MaterialDialog.OnClickListener()
					{
						@Override
						public void onClick(MaterialDialog dialog, View view)
						{
							// The success toast is shown before the clip is actually written.
							ProfileActivity.this.showToast(R.string.invite_code_copied_to_clipboard_success);
							ClipboardManager cm = (ClipboardManager) ProfileActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clipData = ClipData.newPlainText("text", code);
							cm.setPrimaryClip(clipData);
							dialog.dismiss();
						}
					}
				)
				.show();
		}

	}

	private void onSettingItemListener()
	{
		rlSetting.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ProfileActivity.this.startActivity(SettingActivity.class, null);
			}
		});
	}

	/**
	 * Posts the user id to myhome and fills the rows from the first returned entity. The download
	 * count is read synchronously from the local DownloadDao, independent of the network result.
	 */
	public void requestDatas(boolean forceUpdate)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", this.getAppContext().getLoginUserId());

		StringRequest request = new StringRequest("http://new.backend.example/account/myhome", params, new Netroid.ResponseListener<ProfileEntity>()
		{
			@Override
			public void onFinish()
			{
				// Ends the pull-to-refresh animation when the request finishes.
				refreshView.refreshComplete();
			}

			@Override
			public void onSuccess(ProfileEntity[] response)
			{
				if (!ArrayUtils.isEmpty(response))
				{
					ProfileEntity entity = response[0];
					String coverImg = entity.getCoverimg();

					// An empty cover URL clears the background image instead of keeping the
					// previous one.
					if (TextUtils.isEmpty(coverImg))
					{
						ivBackground.setImageURI(null);
					}
					else
					{
						ivBackground.setImageURI(Uri.parse(coverImg));
					}

					// An empty invite code leaves the previous code and row text in place.
					if (!TextUtils.isEmpty(entity.getInvitecode()))
					{
						inviteCode = entity.getInvitecode();
						tvInviteCode.setText(String.format("我的邀请码(%s)", inviteCode));
					}

					// review and guildid are overwritten on every non-empty response, so the
					// society row follows the latest server state.
					review = entity.getReview();
					guildid = entity.getGuildid();
					//公会
					if (0 == guildid)
					{
						tvMySociety.setText(R.string.not_yet_join_society);
					}
					else
					{
						tvMySociety.setText(entity.getGuildname());
					}

					// Each count goes through the message_count format resource, for example a
					// count of 3 becomes that resource filled with 3.
					tvMyComment.setText(getString(R.string.message_count, entity.getCommentscount()));
					tvMyTucao.setText(getString(R.string.message_count, entity.getShitscount()));
					tvMyMessage.setText(getString(R.string.message_count, entity.getReplycount()));
					tvMyFavorite.setText(getString(R.string.message_count, entity.getFavoritecount()));
					tvMyOrder.setText(getString(R.string.message_count, entity.getOrdercount()));
				}
			}

			@Override
			public void onError(NetroidError error)
			{
				// The network settings dialog appears only when there is no connectivity. Other
				// errors leave the screen unchanged.
				if (!Network.isAvailable(ProfileActivity.this))
				{
					NetworkSettingDialog.show(ProfileActivity.this);
				}
			}
		});
		request.setForceUpdate(forceUpdate);
		// Responses are cached for one hour unless forceUpdate was set.
		request.setCacheExpireTime(TimeUnit.HOURS, 1);
		Netroid.add(request);

		// The download count comes from the local database, so it updates even when the request
		// fails.
		int downloadCount = new DownloadDao().getCount();
		this.tvMyDownload.setText(getString(R.string.message_count, downloadCount));
	}

	/**
	 * Fetches the unread flags for messages and orders and toggles the two badge icons.
	 */
	private void updateProfileBadges()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", this.getAppContext().getLoginUserId());

		StringRequest request = new StringRequest("http://new.backend.example/account/getmyselfview", params, new Netroid.ResponseListener<ProfileBadgeEntity>()
		{
			@Override
			public void onSuccess(ProfileBadgeEntity[] response)
			{
				// An empty response hides both badges but keeps any previously stored
				// mProfileBadgeEntity.
				if (ArrayUtils.isEmpty(response))
				{
					ivMessageBadge.setVisibility(View.GONE);
					ivOrderBadge.setVisibility(View.GONE);
				}
				else
				{
					ProfileBadgeEntity entity = response[0];
					// Stored so the message and order click handlers can tell the next screen
					// which badges to show.
					mProfileBadgeEntity = entity;

					// The message badge shows when either the user-reply flag or the system-reply
					// flag equals 1. Any other value counts as no badge.
					if (entity.getUserreplyview() == 1 || entity.getSysreplyview() == 1)
					{
						ivMessageBadge.setVisibility(View.VISIBLE);
					}
					else
					{
						ivMessageBadge.setVisibility(View.GONE);
					}

					if (entity.getOrderview() == 1)
					{
						ivOrderBadge.setVisibility(View.VISIBLE);
					}
					else
					{
						ivOrderBadge.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onError(NetroidError error)
			{
				// On failure both badges are hidden, while the last stored entity is still used by
				// the click handlers.
				ivMessageBadge.setVisibility(View.GONE);
				ivOrderBadge.setVisibility(View.GONE);
			}
		});

		Netroid.add(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Canceled results are ignored, so leaving the edit screen without saving does not reload.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case REQUEST_CODE_ACCOUNT:
					// Passes the change on so the caller of this screen can refresh too.
					setResult(RESULT_OK);
					this.updateProfile();
					break;
				case REQUEST_CODE_DOWNLOAD:
					int downloadCount = new DownloadDao().getCount();
					this.tvMyDownload.setText(getString(R.string.message_count, downloadCount));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 上传背景
	 *
	 * @param picture url
	 */
	private void uploadBackgroundUrl(String picture)
	{
		// Saves the uploaded cover URL for the login user on the backend.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", this.getAppContext().getLoginUserId());
		params.put("coverimg", picture);
		StringRequest request = new StringRequest("http://new.backend.example/account/editcoverimg", params, new Netroid.ResponseListener<Void>()
		{
			@Override
			public void onSuccess(Void[] response)
			{
				// A positive isSuccess() counts as saved. The forced reload then fetches the new
				// cover through myhome.
				if (this.isSuccess() > 0)
				{

					requestDatas(true);

					// A record count above 0 is shown as a reward toast through the fumi_get_value
					// format.
					int count = getRecordCount();

					if (count > 0)
					{
						showToast(getString(R.string.fumi_get_value, count));
					}
				}
				else
				{
					ProfileActivity.this.showToast(R.string.upload_picture_failure);
				}
			}
		});
		// 12-second timeout with a negative retry count, so the first timeout ends the request
		// with no retry.
		RetryPolicy retryPolicy = new DefaultRetryPolicy(12000, -1, 1.0f);
		request.setRetryPolicy(retryPolicy);
		Netroid.add(request);
	}

	/**
	 * 获取用户头像，并设置给 Profile 的 iv_profile_avatar
	 */
	public void requestUserAvatar()
	{
		// No avatar request is sent when logged out, so the view keeps its layout image.
		if (TextUtils.isEmpty(this.getAppContext().getLoginUserId()))
		{
			return;
		}

		// Builds the medium-size avatar URL from the login user id.
		String url = URL.getAvatarUrl(this.getAppContext().getLoginUserId(), URL.AvatarSize.MEDIUM);

		ImageRequest request = new ImageRequest(url, new Listener<Bitmap>()
		{

			@Override
			public void onSuccess(Bitmap response)
			{
				ivAvatar.setImageBitmap(response);
			}
		}, 150, 150, Bitmap.Config.RGB_565);
		Netroid.add(request);
	}

	/**
	 * 提交头像
	 */
	private void postAvatar(byte[] data)
	{
		// Sends the stored token with the image bytes, Base64-encoded in the pic field. Only a
		// response code of 1 is treated as success, and any other code shows nothing.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// Base64.DEFAULT inserts line breaks into the encoded text. The server receives it as one
		// form field.
		params.put("pic", Base64.encodeToString(data, Base64.DEFAULT));
		StringRequest request = new StringRequest("http://user.accounts.example/profile/resethead", params, new Netroid.ResponseListener<Void>()
		{
			@Override
			public void onSuccess(Void[] response)
			{
				if (this.getCode() == 1)
				{
					ProfileActivity.this.showToast(R.string.setting_success);

					// RESULT_OK is set here as well, so the caller can refresh after an avatar
					// change even without a separate edit.
					ProfileActivity.this.setResult(RESULT_OK);
					String avatarUrl = URL.getAvatarUrl(ProfileActivity.this.getAppContext().getLoginUserId(), URL.AvatarSize.MEDIUM);

					ImagePipeline imagePipeline = Fresco.getImagePipeline();
					// The avatar URL does not change, so Fresco's cached copy is evicted to make
					// other views load the new image.
					imagePipeline.evictFromCache(Uri.parse(avatarUrl));

					UserPreference pref = new UserPreference(ProfileActivity.this.getApplicationContext());
					pref.setAvatar(avatarUrl);
					pref.commit();

					// Runs only after the first server accepted the picture, and records the same
					// avatar URL on the second backend.
					editAvatar(avatarUrl);
				}
			}
		});
		// 10-second timeout, and the negative retry count allows no retry.
		RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1.0f);
		request.setRetryPolicy(retryPolicy);
		Netroid.add(request);
	}

	/**
	 * 提交编辑 头像
	 */
	public void editAvatar(String avatarUrl)
	{
		// Reports the avatar URL for the login user. The only feedback is a reward toast when the
		// record count is positive.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", this.getAppContext().getLoginUserId());
		params.put("head", avatarUrl);

		StringRequest request = new StringRequest("http://new.backend.example/account/edithead", params, new Netroid.ResponseListener<Void>()
		{
			@Override
			public void onSuccess(Void[] response)
			{
				if (getRecordCount() > 0)
				{
					showToast(getString(R.string.fumi_get_value, getRecordCount()));
				}
			}
		});
		RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1.0f);
		request.setRetryPolicy(retryPolicy);
		Netroid.add(request);
	}
}
