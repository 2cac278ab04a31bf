/*
 * Gates a user action on the server's ban status. With no logged-in user it opens the login screen
 * instead; otherwise it posts userid and guildid, shows the activity's progress dialog during the
 * request, and on a successful reply either runs the action or shows a prompt explaining the ban.
 * The caller's type bitmask chooses which kinds of ban block the action, and a ban kind outside
 * the mask lets it run.
 */
package com.weltano.yfl.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.talrinex.material.ui.MaterialDialog;
import com.weltano.yfl.activity.BaseActivity;
import com.weltano.yfl.activity.LoginActivity;
import com.weltano.yfl.entity.BannedEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class BannedUtils {

	/**
	 * Distinct bits, so callers can OR them into GetBanned's type; for example, SYSTEM_BANNED |
	 * NUMBER_BANNED is 6.
	 */
	public final static int CIRCLE_BANNED = 1 << 0; // 普通禁言1
	public final static int SYSTEM_BANNED = 1 << 1; // 系统禁言2
	public final static int NUMBER_BANNED = 1 << 2; // 封号禁言4
	public final static int DEVICE_BANNED = 1 << 3; // 设备被封8

	public static void GetBanned(final BaseActivity activity,final String userid, final int guildid,
			final int type,final Runnable r) {
		// The login check uses the activity's app context, not the userid being queried.
		if(TextUtils.isEmpty(activity.getAppContext().getLoginUserId())){
			LoginActivity.accessTo(activity);
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", userid);
			params.put("guildid", String.valueOf(guildid));
			StringRequest stringRequest = new StringRequest("http://api.example/account/getbanstatus", params,
				new Netroid.ResponseListener<BannedEntity>() {

					@Override
					public void onPreExecute() {
						activity.showDialog();
					}

					@Override
					public void onFinish() {
						activity.dismissDialog();
					}

					@Override
					public void onSuccess(BannedEntity[] entities) {
						// Only code 1 is acted on. Any other code, or a status outside 0 to 4,
						// runs neither r nor a prompt.
						if (getCode() == 1) {
							// Only the first entity is read, so the reply must hold at least one.
							final BannedEntity entity = entities[0];
							int time = entity.getBanmins();
							// Status 0 is tested against NUMBER_BANNED, 2 against SYSTEM_BANNED, 3
							// against DEVICE_BANNED and 4 against CIRCLE_BANNED, while status 1
							// always runs r.
							switch (entity.getStatus()) {
							case 0:
								if((type&NUMBER_BANNED) ==  0){
									r.run();
								}else{
									// A banmins of 0 picks the permanent wording with no unlock
									// time; any other value is shown through DayHourMin.
									if(time == 0){
										PromptDialog(activity, "您处于封号状态（永禁）\n理由是：" + entity.getReason() + "\n如果您认为自己被误封，可以进入官方QQ群123456789联系管理员进行申诉。");
									}else{
										PromptDialog(activity, "您处于封号状态（时禁）\n理由是：" + entity.getReason() + "\n自动解禁时间：" + DayHourMin(time) + "\n如果您认为自己被误封，可以进入官方QQ群123456789联系管理员进行申诉。");
									}
								}
								break;
							case 1:
								r.run();
								break;
							case 2:
								if((type&SYSTEM_BANNED) ==  0){
									r.run();
								}else{
									if(time == 0){
										PromptDialog(activity, "您处于禁言状态（永禁）\n理由是：" + entity.getReason() + "\n如果您认为自己被误禁，可以进入官方QQ群123456789联系管理员进行申诉。");
									}else{
										PromptDialog(activity, "您处于禁言状态（时禁）\n理由是：" + entity.getReason() + "\n自动解禁时间：" + DayHourMin(time) + "\n如果您认为自己被误禁，可以进入官方QQ群123456789联系管理员进行申诉。");
									}
								}
								break;
							case 3:
								if((type&DEVICE_BANNED) ==  0){
									r.run();
								}else{
									if(time == 0){
										PromptDialog(activity, "您处于封IP状态（永禁）\n理由是：" + entity.getReason() + "\n如果您认为自己被误封，可以进入官方QQ群123456789联系管理员进行申诉。");
									}else{
										PromptDialog(activity, "您处于封IP状态（时禁）\n理由是：" + entity.getReason() + "\n自动解禁时间：" + DayHourMin(time) + "\n如果您认为自己被误封，可以进入官方QQ群123456789联系管理员进行申诉。");
									}
								}
								break;
							// Circle bans ignore banmins and use one fixed message.
							case 4:
								if((type&CIRCLE_BANNED) ==  0){
									r.run();
								}else{
									PromptDialog(activity, "在该圈子中此成员已被禁言，不能进行点赞、评论、发帖、吐槽以及被提拔为圈主的操作");
								}
								break;
							}
						}
					}
			});
			Netroid.add(stringRequest);
		}
	}

	/**
	 * One-button notice that closes from its button or from a touch outside.
	 */
	private static void PromptDialog(Context context, String res) {
		final MaterialDialog dialog = new MaterialDialog(context);
		dialog.setCanceledOnTouchOutside(true).setTitle("提示").setMessage(res)
				.setPositiveButton("我知道了", new MaterialDialog.OnClickListener() {
					@Override
					public void onClick(MaterialDialog dialog, View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * Splits minutes into days, leftover hours and leftover minutes, and drops leading zero units.
	 * For example, 1500 gives day 1, hour 25-24=1 and min 1500-60-1440=0, so "1天1时0分"; 90 gives
	 * "1时30分"; 0 gives "0分".
	 */
	private static String DayHourMin(int m) {
		String res = "0分";
		if (m != 0) {
		Integer day = m / (24 * 60); // 根据分钟求出天数
		Integer hour = (m / 60) - (day * 24); // 根据分钟求出剩余小时数
		Integer min = (m - (hour * 60)) - (day * 24 * 60);
			if (day > 0) {
				res = String.format("%d天%d时%d分", day, hour, min);
			} else if (hour > 0) {
				res = String.format("%d时%d分", hour, min);
			} else {
				res = String.format("%d分", min);
			}
		}
		return res;

	}
}
