/*
 * Lists the comments written by one user, page by page, and lets the viewer act on each row. The
 * user id comes from the launching intent and sets both the toolbar title and the list request
 * that the ListActivity base runs. The adapter reports row, avatar, picture, link, like, reply and
 * delete taps back to this activity. Like, unlike and delete each send their own request and
 * disable the tapped view until it finishes. On success they update the shared adapter data in
 * place and call forceUpdate on the two comment-list addresses.
 */
package com.weltano.yfl.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.view.View;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RetryPolicy;
import com.talrinex.material.ui.MaterialDialog;
import com.weltano.yfl.R;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.MyCommentAdapter;
import com.weltano.yfl.entity.MyCommentEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.utils.BannedUtils;
import com.weltano.yfl.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的评论
 * 
 */
public class MyCommentActivity extends ListActivity<MyCommentEntity> implements MyCommentAdapter.OnItemViewClickListener, BaseAdapter.OnItemClickListener {
	/**
	 * Created in getAdapter and kept so that click handlers and request callbacks can read rows
	 * and redraw the list.
	 */
	private MyCommentAdapter mAdapter;
	/**
	 * Id of the user whose comments are listed; it stays "" when the intent carries no extras or
	 * no "userId".
	 */
	private String userId = "";

	/**
	 * Reads the target user before the title is set. An id equal to the logged-in user's shows the
	 * "my comments" title; any other id, including "", shows the "their comments" title.
	 */
	@Override
	protected void initVariables() {
		super.initVariables();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userId = bundle.getString("userId", "");
		}
		if (userId.equals(getAppContext().getLoginUserId())) {
			getToolBar().setTitle(R.string.my_comment);
		} else {
			getToolBar().setTitle(R.string.ta_comment);
		}
	}

	@Override
	protected Request getRequest() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", String.valueOf(userId));
		params.put("pageindex", String.valueOf(getPageIndex()));
		// Page size is fixed at 8 here rather than taken from the base class.
		params.put("pagesize", String.valueOf(8));
		return new StringRequest("http://api.example/account/mycomment", params, new DefaultResponseListener(MyCommentEntity.class));
	}

	/**
	 * Registers this activity for both whole-row taps and the per-view taps inside a row.
	 */
	@Override
	protected BaseAdapter getAdapter() {
		mAdapter = new MyCommentAdapter(this);
		mAdapter.setOnItemViewClickListener(this);
		mAdapter.setOnItemClickListener(this);
		return mAdapter;
	}

	/**
	 * A plain row tap opens the comment detail without the soft keyboard.
	 */
	@Override
	public void onItemClick(BaseAdapter adapter, View v, int position) {
		MyCommentEntity entity = mAdapter.getData(position);
		startCommentDetailActivity(entity, false);
	}

	/**
	 * Viewing a profile needs a login; without one the login screen opens instead.
	 */
	@Override
	public void onAvatarClick(MyCommentEntity entity, View v, int position) {
		if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
			LoginActivity.accessTo(this);
		} else {
			startUserProfileActivity(String.valueOf(entity.getUserid()));
		}
	}

	/**
	 * position is the tapped picture's index and is passed to the viewer with the comment's three
	 * image URLs.
	 */
	@Override
	public void onPictureClick(MyCommentEntity entity, View v, int parentPosition, int position) {
		startImageViewerActivity(v, position, entity.getPicimgsrc1(), entity.getPicimgsrc2(), entity.getPicimgsrc3());
	}

	/**
	 * Opens the item the comment belongs to. Game comments open the game detail with "gameId";
	 * activity, teahouse and official comments share the activity detail with "id"; circle
	 * comments open the circle detail. Any other type does nothing.
	 */
	@Override
	public void onLinkClick(MyCommentEntity entity, View v, int position) {
		switch (entity.getType()) {
		case Constants.TYPE_GAME_COMMENT:
			Bundle gameBundle = new Bundle();
			gameBundle.putInt("gameId", entity.getLinkid());
			startActivity(GameDetailActivity.class, gameBundle);
			break;
		case Constants.TYPE_ACTIVITY_COMMENT:
		case Constants.TYPE_TEAHOUSE_COMMENT:
		case Constants.TYPE_OFFICIAL_COMMENT:
			Bundle activityBundle = new Bundle();
			activityBundle.putInt("id", entity.getLinkid());
			startActivity(ActivityDetailActivity.class, activityBundle);
			break;
		case Constants.TYPE_CIRCLE_COMMENT:
			Bundle circleBundle = new Bundle();
			circleBundle.putInt("id", entity.getLinkid());
			startActivity(CircleDetailActivity.class, circleBundle);
			break;
		}
	}

	/**
	 * The current iszan flag picks the request: 0 sends a like, and any other value cancels it.
	 * Both need a login and are handed to BannedUtils.GetBanned as a Runnable, so a request is
	 * sent only if that helper runs it.
	 */
	@Override
	public void onZanClick(final MyCommentEntity entity, final View v, int position) {
		if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
			LoginActivity.accessTo(this);
		} else {
			BannedUtils.GetBanned(this, getAppContext().getLoginUserId(), 0, 14, new Runnable() {
				@Override
				public void run() {
					if (entity.getIszan() == 0) {
						MyCommentActivity.this.postZan(entity, v);
					} else {
						MyCommentActivity.this.cancelZan(entity, v);
					}
				}
			});
		}
	}

	/**
	 * Replying opens the comment detail with showSoftInput true so the keyboard can come up. Like
	 * liking, it needs a login and goes through the ban check first.
	 */
	@Override
	public void onReviewClick(final MyCommentEntity entity, View v, int position) {
		if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
			LoginActivity.accessTo(this);
		} else {
			BannedUtils.GetBanned(this, getAppContext().getLoginUserId(), 0, 14, new Runnable() {
				@Override
				public void run() {
					MyCommentActivity.this.startCommentDetailActivity(entity, true);
				}
			});
		}
	}

	/**
	 * The delete confirmation is shown only from the Runnable given to the ban check, so no dialog
	 * appears unless BannedUtils runs it.
	 */
	@Override
	public void onDeleteClick(final MyCommentEntity entity, final View v, final int position) {
		//判断是否禁言
		BannedUtils.GetBanned(this, getAppContext().getLoginUserId(), 0, 12, new Runnable() {
					@Override
					public void run() {
						createDeleteDialog(entity, v, position);
					}
				});
	}

	/**
	 * Touches outside the dialog are ignored, so the comment is deleted only through the confirm
	 * button; the cancel button just closes the dialog.
	 */
	private void createDeleteDialog(final MyCommentEntity entity, final View v, final int position) {
		final MaterialDialog materialDialog = new MaterialDialog(this);
		materialDialog.setCanceledOnTouchOutside(false);
		materialDialog.setTitle("提示").setMessage("你确定要删除该评论").setPositiveButton("确认", new MaterialDialog.OnClickListener() {

			@Override
			public void onClick(MaterialDialog dialog, View which) {
				MyCommentActivity.this.deleteComment(entity, v, position);
				dialog.dismiss();
			}
		}).setNegativeButton("取消", new MaterialDialog.OnClickListener() {
			@Override
			public void onClick(MaterialDialog dialog, View which) {
				dialog.dismiss();
			}
		}).show();

		materialDialog.show();
	}

	/**
	 * 删除点评
	 */
	private void deleteComment(final MyCommentEntity entity, final View view, final int position) {
		// Sends the delete for the entity's id as the logged-in user; position is the adapter row
		// removed on success.
		Map<String, String> params = new HashMap<String, String>();

		params.put("userid", getAppContext().getLoginUserId());
		params.put("id", String.valueOf(entity.getId()));

		StringRequest request = new StringRequest("http://api.example/comment/deletecomment", params, new Netroid.ResponseListener<Void>() {
			// The tapped view stays disabled until onFinish, so repeated taps cannot send
			// duplicate deletes while this one is in flight.
			@Override
			public void onPreExecute() {
				view.setEnabled(false);
			}

			@Override
			public void onFinish() {
				view.setEnabled(true);
			}

			@Override
			public void onSuccess(Void[] response) {
				// Deletion counts as done only when getCode() and isSuccess() both return 1;
				// otherwise the failure toast shows and the row stays.
				if (getCode() == 1&&isSuccess()==1) {
					//删除缓存记录
					Netroid.forceUpdate("http://api.example/comment/commentlist");
					Netroid.forceUpdate("http://api.example/comment/commentlist2");	
					showToast("成功删除点评");
					// Removes the row from the adapter data first, then notifies that single
					// position so the list animates the removal.
					mAdapter.removeData(position);
					mAdapter.notifyItemRemoved(position);

				} else {
					showToast("点评删除失败");
				}
			}

			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				showToast("点评删除失败");
			}
		});

		// The initial timeout is 10 * 1000 = 10000 ms; the like and unlike requests use the same
		// policy.
		RetryPolicy retryPolicy = new DefaultRetryPolicy(10 * 1000, -1, 1.0f);
		request.setRetryPolicy(retryPolicy);
		Netroid.add(request);

	}
	
	/**
	 * Likes the comment; unlike deletion, success is judged by getCode() alone.
	 */
	private void postZan(final MyCommentEntity entity, final View v) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("userid", getAppContext().getLoginUserId());
		params.put("commentsid", String.valueOf(entity.getId()));

		StringRequest request = new StringRequest("http://api.example/comment/likecomment", params, new Netroid.ResponseListener<Void>() {
			@Override
			public void onPreExecute() {
				v.setEnabled(false);
			}

			@Override
			public void onFinish() {
				v.setEnabled(true);
			}

			@Override
			public void onSuccess(Void[] response) {
				if (getCode() == 1) {
					//删除缓存记录
					Netroid.forceUpdate("http://api.example/comment/commentlist");
					Netroid.forceUpdate("http://api.example/comment/commentlist2");	
					
					showToast(R.string.click_zan_success);
					// A positive record count is shown as a reward after the generic success
					// toast; for example, a count of 5 gives "点赞成功，福米+5".
					if (getRecordCount() > 0) {
						showToast("点赞成功，福米+" + getRecordCount());
					}

					// The entity is changed in place instead of the list being reloaded. iszan
					// becomes 1 and the count rises by one, for example from 7 to 8, so the next
					// tap on this row takes the cancel path.
					entity.setIszan(1);
					entity.setZancount(entity.getZancount() + 1);
					mAdapter.notifyDataSetChanged();
				} else {
					showToast(R.string.click_zan_failure);
				}
			}

			@Override
			public void onError(NetroidError error) {
				showToast(R.string.click_zan_failure);
			}
		});

		RetryPolicy retryPolicy = new DefaultRetryPolicy(10 * 1000, -1, 1.0f);
		request.setRetryPolicy(retryPolicy);
		Netroid.add(request);
	}

	/**
	 * Mirrors postZan for unliking: on code 1 it sets iszan back to 0, lowers the count by one
	 * (for example from 8 to 7) and redraws.
	 */
	private void cancelZan(final MyCommentEntity entity, final View v) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("userid", getAppContext().getLoginUserId());
		params.put("commentsid", String.valueOf(entity.getId()));

		StringRequest request = new StringRequest("http://api.example/comment/cancelzan", params, new Netroid.ResponseListener<Void>() {
			@Override
			public void onPreExecute() {
				v.setEnabled(false);
			}

			@Override
			public void onFinish() {
				v.setEnabled(true);
			}

			@Override
			public void onSuccess(Void[] response) {
				if (getCode() == 1) {
					//删除缓存记录
					Netroid.forceUpdate("http://api.example/comment/commentlist");
					Netroid.forceUpdate("http://api.example/comment/commentlist2");	
					showToast(R.string.cancel_zan_success);
					entity.setIszan(0);
					entity.setZancount(entity.getZancount() - 1);
					mAdapter.notifyDataSetChanged();
				} else {
					showToast(R.string.cancel_zan_failure);
				}
			}

			@Override
			public void onError(NetroidError error) {
				showToast(R.string.cancel_zan_failure);
			}
		});

		RetryPolicy retryPolicy = new DefaultRetryPolicy(10 * 1000, -1, 1.0f);
		request.setRetryPolicy(retryPolicy);
		Netroid.add(request);
	}

	/**
	 * The logged-in user's own id opens ProfileActivity and any other id opens
	 * UserProfileActivity; both receive the id under "userId".
	 */
	private void startUserProfileActivity(String userId) {
		if (userId.equals(getAppContext().getLoginUserId())) {
			Bundle bundle = new Bundle();
			bundle.putString("userId", userId);
			startActivity(ProfileActivity.class, bundle);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("userId", userId);
			startActivity(UserProfileActivity.class, bundle);
		}
	}

	/**
	 * Passes the comment's id, the keyboard flag and the whole entity, which putSerializable
	 * accepts only as a Serializable.
	 */
	private void startCommentDetailActivity(MyCommentEntity entity, boolean showSoftInput) {
		Bundle bundle = new Bundle();
		bundle.putInt("id", entity.getId());
		bundle.putBoolean("showSoftInput", showSoftInput);
		bundle.putSerializable("data", entity);
		startActivity(CommentDetailActivity.class, bundle);
	}

	/**
	 * Empty or null URLs are skipped, so only the pictures that exist reach the viewer; for
	 * example, two non-empty URLs out of three give a list of two.
	 */
	private void startImageViewerActivity(View v, int position, String... srcUrls) {
		ArrayList<Uri> data = new ArrayList<Uri>();
		for (String srcUrl : srcUrls) {
			if (!TextUtils.isEmpty(srcUrl)) {
				data.add(Uri.parse(srcUrl));
			}
		}
		// The viewer scales up from the centre of the tapped view, starting at zero width and
		// height.
		ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(v, v.getWidth() / 2, v.getHeight() / 2, 0, 0);
		Intent intent = new Intent(this, ImageViewerActivity.class);
		intent.putExtra("position", position);
		intent.putParcelableArrayListExtra("data", data);
		ActivityCompat.startActivity(this, intent, options.toBundle());
	}
}
