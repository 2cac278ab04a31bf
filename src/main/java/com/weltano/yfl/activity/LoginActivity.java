/*
 * Signs a user in through two chained network calls and then opens the main screen. A login tap
 * validates the fields and classifies the account type, then posts a message to LoginHandler,
 * which calls the first login(...) against the auth service with an MD5 hash of the password. On
 * success, that call saves the account and profile to preferences, runs BannedUtils.GetBanned, and
 * from its Runnable posts a second message that carries the returned UserInfoEntity. The handler
 * then calls login(entity), which sends the full profile and device id to the account service;
 * unless that reply reports a banned account or device, startMainActivity opens MainActivity and
 * finishes all activities. The register menu item first checks whether the device is banned before
 * opening RegisterActivity.
 */
package com.weltano.yfl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.RetryPolicy;
import com.talrinex.material.ui.MaterialDialog;
import com.weltano.yfl.BaseHandlerReference;
import com.weltano.yfl.ISecurity;
import com.weltano.yfl.R;
import com.weltano.yfl.account.Util;
import com.weltano.yfl.dialog.NetworkSettingDialog;
import com.weltano.yfl.entity.BannedEntity;
import com.weltano.yfl.entity.UserInfoEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.tools.AccountPreference;
import com.weltano.yfl.tools.EmojiFilter;
import com.weltano.yfl.tools.UserPreference;
import com.weltano.yfl.utils.ArrayUtils;
import com.weltano.yfl.utils.BannedUtils;
import com.weltano.yfl.utils.FormatUtils;
import com.weltano.yfl.utils.Network;
import com.weltano.yfl.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {
	
	/**
	 * Used both as the handler's first-stage message code and as the request code passed to
	 * startActivityForResult for RegisterActivity in forbiddenIP.
	 */
	static final int REQUEST_SXD_SERVER = 0x01;
	/**
	 * Handler message code for the second login stage; it carries the UserInfoEntity in msg.obj.
	 */
	static final int REQUEST_YFL_SERVER = 0x02; 
	
	/**
	 * Both login stages are started by messages to this handler rather than by direct calls, so
	 * the first stage runs on a later pass of the handler's loop.
	 */
	LoginHandler mLoginHandler = new LoginHandler(this);
	
	/**
	 * Bundle keys shared by the click listener, the GetBanned callback and LoginHandler; sender
	 * and reader must use the same constants.
	 */
	static final String TYPE = "type";
	static final String USERNAME = "username";
	static final String PASSWORD = "password";
	
	private EditText etUsername;
	private EditText etPassword;
	private TextView tvForgetPwd;
	private Button btnLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getToolBar().inflateMenu(R.menu.login);
		getToolBar().setNavigationIcon(R.mipmap.close_btn);
		
		setContentView(R.layout.activity_login);
		
		etUsername = (EditText)findViewById(R.id.et_login_username);
		etPassword = (EditText)findViewById(R.id.et_login_password);
		tvForgetPwd = (TextView)findViewById(R.id.tv_login_forget_pwd);
		btnLogin = (Button)findViewById(R.id.btn_login);
		
		EmojiFilter.set(etUsername);
		EmojiFilter.set(etPassword);
		
		// Runs before the listeners are attached, so saved credentials are already in the fields
		// when the user can first tap login.
		loadUsernameAndPassword();
		
		onLoginClickListener();
		onForgetPasswordClickListener();
	}
	
	/**
	 * The password is filled in only when a saved username exists; a saved password with an empty
	 * username leaves both fields blank.
	 */
	private void loadUsernameAndPassword() {
		AccountPreference preference = new AccountPreference(getApplicationContext());
		String username = preference.getUsername();
		String password = preference.getPassword();
		
		if (!TextUtils.isEmpty(username)) {
			etUsername.setText(username);
			if (!TextUtils.isEmpty(password)) {
				etPassword.setText(password);
			}
		}
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (item.getItemId() == R.id.item_login_register) {
			// The register item does not open registration directly; forbiddenIP decides between a
			// ban notice and RegisterActivity.
			forbiddenIP();
			return true;
		}
		return super.onMenuItemClick(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Closes this screen only when RegisterActivity, started with REQUEST_SXD_SERVER, returns
		// RESULT_OK; other request codes and results leave it open.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SXD_SERVER) {
			finish();
		}
	}
	
	private void onLoginClickListener() {
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = etUsername.getText().toString();
				String password = etPassword.getText().toString();
				
				int type = checkUsernameAndPassword(username, password);
				
				// Any negative type means validation already showed a toast, so nothing is sent.
				if (type >= 0) {
					Message msg = mLoginHandler.obtainMessage(REQUEST_SXD_SERVER);
					Bundle data = msg.getData();
					data.putInt(TYPE, type);
					data.putString(USERNAME, username);
					data.putString(PASSWORD, password);
					
					mLoginHandler.sendMessage(msg);
				}
			}
		});
	}
	
	// Login type: 1 = phone, 2 = e-mail, 3 = user id, 0 = user name, -1 = invalid input
	private int checkUsernameAndPassword(String user, String pwd) {
		// Starts at -1 so every failing branch, including an empty field, returns the invalid
		// value without setting it again.
		int result = -1;
		
		if (TextUtils.isEmpty(user)) {
			showToast(R.string.please_input_user_name);
			etUsername.requestFocus();
		} else if (TextUtils.isEmpty(pwd)) {
			showToast(R.string.please_input_password);
			etPassword.requestFocus();
		} else {
			// The tests run in order and the first match wins, so an entry that passes
			// checkPhoneNumber is type 1 even if a later test would also accept it.
			if (FormatUtils.checkPhoneNumber(user)) {
				result =  1;
			} else if (FormatUtils.checkEmail(user)) {
				result =  2;
			} else if (user.matches("^[0-9]{5,10}$")) {
				result =  3;
			} else if (FormatUtils.checkUserName(user) == FormatUtils.Username.VALID) {
				result = 0;
			} else {
				// An unrecognised format still returns -1, so the click listener sends no message.
				showToast("用户名无效");
			}
		}
		
		return result;
	}

	private void login(final int type, final String user, final String pwd) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(type));
		params.put("account", user);
		// Only the MD5 hash of the password goes to the server; the raw password is kept for the
		// preference store and the second-stage message.
		params.put("pwd",ISecurity.MD5(pwd));
		params.put("channelid", getAppContext().getChannelId());
		
		StringRequest request = new StringRequest("http://user.auth-service.example/auth/login", params, new Netroid.ResponseListener<UserInfoEntity>() {
			
			@Override
			public void onNetworking() {
				super.onNetworking();
				// The progress dialog opens when the request goes out and stays open across both
				// stages; first-stage failures close it here, and the second stage closes it in
				// onFinish.
				showDialog();
			}
			
			@Override
			public void onSuccess(UserInfoEntity[] response) {
				// An empty result array counts as a failed login, and the message text comes from
				// the listener's getMessage().
				if (ArrayUtils.isEmpty(response)) {
					showToast(getString(R.string.login_failure, getMessage()));
					dismissDialog();
				} else {
					AccountPreference preference = new AccountPreference(getApplicationContext());
					preference.setType(type);
					preference.setUsername(user);
					preference.setPassword(pwd);
					// The raw password is what gets stored, with the encrypted flag set to true
					// alongside it.
					preference.setEncrypted(true);
					preference.commit();
					
					final UserInfoEntity entity = response[0];
					// The user id is stored on the app context here, ahead of the getLoginUserId()
					// call passed to GetBanned below.
					getAppContext().setUserId(String.valueOf(entity.getUserid()));
					
					UserPreference pref = new UserPreference(getApplicationContext());
					pref.setId(String.valueOf(entity.getUserid()));
					pref.setUserName(entity.getUsername());
					pref.setNickName(entity.getNickname());
					pref.setPhone(entity.getPhone());
					pref.setGender(Utils.getGender(entity.getGender()));
					pref.setToken(entity.getToken());
					pref.setAvatar(entity.getHead());
					pref.setLoginTime(entity.getLastlogindate());
					pref.setType(type);
					pref.commit();
					
					Util.insertAccount(LoginActivity.this, entity.getUserid(), user, "", pwd);
					// The Runnable is the only path into the second stage; the first stage's type,
					// name and password plus the entity are packed into a new message for the
					// handler.
					BannedUtils.GetBanned(LoginActivity.this, getAppContext().getLoginUserId(), 0, 12, new Runnable() {
						
						@Override
						public void run() {
							Message msg = mLoginHandler.obtainMessage(REQUEST_YFL_SERVER);
							Bundle data = msg.getData();
							data.putInt(TYPE, type);
							data.putString(USERNAME, user);
							data.putString(PASSWORD, pwd);
							// The entity goes in msg.obj because the Bundle here holds only the
							// int and the strings.
							msg.obj = entity;
							mLoginHandler.sendMessage(msg);
						}
					});
				}
			}
			
			@Override
			public void onError(NetroidError error) {
				// The network settings dialog is offered only when the device reports no
				// connection, but the failure toast and dialog dismissal happen either way.
				if (!Network.isAvailable(LoginActivity.this)) {
					NetworkSettingDialog.show(LoginActivity.this);
				}
				
				showToast(getString(R.string.login_failure, getMessage()));
				dismissDialog();
			}
		});
		// 10 * 1000 gives a 10,000 ms timeout; the retry count is set to -1 with a backoff
		// multiplier of 1.0.
		RetryPolicy retryPolicy = new DefaultRetryPolicy(10 * 1000, -1, 1.0F);
		request.setRetryPolicy(retryPolicy);
		Netroid.add(request);
	}
	
	/**
	 * Second stage: every profile field from the first login's entity, plus this device's
	 * identifier, is posted to the account service.
	 */
	private void login(UserInfoEntity entity) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", String.valueOf(entity.getUserid()));
		params.put("token", entity.getToken());
		params.put("username", entity.getUsername());
		params.put("accounttype", String.valueOf(entity.getAccounttype()));
		params.put("channelid", entity.getChannelid());
		params.put("email", entity.getEmail());
		params.put("head", entity.getHead());
		params.put("phone", entity.getPhone());
		params.put("nickname", entity.getNickname());
		params.put("realname", entity.getRealname());
		params.put("cardid", entity.getCardid());
		params.put("gender", String.valueOf(entity.getGender()));
		params.put("birthday", entity.getBirthday());
		params.put("country", String.valueOf(entity.getCountry()));
		params.put("province", String.valueOf(entity.getProvince()));
		params.put("city", String.valueOf(entity.getCity()));
		params.put("blood", String.valueOf(entity.getBlood()));
		params.put("zipcode", entity.getZipcode());
		params.put("qq", entity.getQq());
		params.put("sinamicroblog", entity.getSinamicroblog());
		params.put("education", entity.getEducation());
		params.put("school", entity.getSchool());
		params.put("sf", entity.getSf());
		params.put("address", entity.getAddress());
		params.put("createdate", entity.getCreatedate());
		params.put("lastlogindate", entity.getLastlogindate());
		params.put("signature", entity.getSignature());
		params.put("qid", String.valueOf(entity.getQid()));
		params.put("qanswer", entity.getQanswer());
		params.put("isbindphone", String.valueOf(entity.getIsbindphone()));
		params.put("isbindqq", String.valueOf(entity.getIsbindqq()));
		params.put("isbindsinamb", String.valueOf(entity.getIsbindsinamb()));
		params.put("isbindemail", String.valueOf(entity.getIsbindemail()));
		params.put("status", String.valueOf(entity.getStatus()));
		params.put("paystatus", String.valueOf(entity.getPaystatus()));
		params.put("device", getAppContext().getDeviceIdentifier());
		
		StringRequest request = new StringRequest("http://account.app-service.example/account/login", params, new Netroid.ResponseListener<Void>() {
			
			@Override
			public void onFinish() {
				dismissDialog();
			}
			
			@Override
			public void onSuccess(Void[] response) {
				// A code other than 1 counts as failure; with code 1, isSuccess() returns -999 for
				// a banned account and -997 for a banned device, and any other value is a success.
				if (getCode() == 1) {
					switch (isSuccess()) {
					case -999:
						showToast("登陆失败：该账号已被封");
						break;
					case -997:
						showToast("登陆失败：该设备已被封");
						break;
					default:
						int recordcount = getRecordCount();
						// A positive record count picks the message that takes the count, so 3
						// gives login_success2 with 3, and 0 gives plain login_success.
						showToast(recordcount > 0
								? getString(R.string.login_success2, recordcount)
								: getString(R.string.login_success));
						
						startMainActivity();
						break;
					}
				} else {
					showToast(getString(R.string.login_failure, "未知错误"));
				}
			}
			
			@Override
			public void onError(NetroidError error) {
				if (!Network.isAvailable(LoginActivity.this)) {
					NetworkSettingDialog.show(LoginActivity.this);
				}
				
				showToast(getString(R.string.login_failure, getMessage()));
			}
		});
		RetryPolicy retryPolicy = new DefaultRetryPolicy(10 * 1000, -1, 1.0F);
		request.setRetryPolicy(retryPolicy);
		Netroid.add(request);
	}
	
	public void startMainActivity() {
		startActivity(MainActivity.class, null);
		// Main is started first and then every tracked activity, this one included, is finished,
		// so back does not return to the login screen.
		getAppContext().finishAllActivity();
	}

	private void onForgetPasswordClickListener() {
		tvForgetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 开启找回密码的Activity
				startActivity(RetrievePasswordActivity.class, null);
			}
		});
	}

	/**
	 * Static so any BaseActivity can ask the user to log in; the positive button opens this
	 * screen, the negative opens RegisterActivity, and the neutral one only dismisses the dialog.
	 */
	public static void accessTo(final BaseActivity activity) {
		new MaterialDialog(activity)
				.setMessage(R.string.please_login_first_then_access)
				.setCanceledOnTouchOutside(true)
				.setPositiveButton(R.string.go_to_login,
						new MaterialDialog.OnClickListener() {
							@Override
							public void onClick(MaterialDialog dialog, View view) {
								activity.startActivity(LoginActivity.class, null);
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.register,
						new MaterialDialog.OnClickListener() {
							@Override
							public void onClick(MaterialDialog dialog, View view) {
								activity.startActivity(RegisterActivity.class, null);
								dialog.dismiss();
							}
						})
				.setNeutralButton("不要再说了",
						new MaterialDialog.OnClickListener() {
							@Override
							public void onClick(MaterialDialog dialog, View view) {
								dialog.dismiss();
							}
						})
				.show();
	}

	/**
	 * Asks the account service whether this device is banned before allowing registration.
	 */
	private void forbiddenIP(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("device", getAppContext().getDeviceIdentifier());

		StringRequest request = new StringRequest("http://account.app-service.example/account/getdevicebanstatus", params, new Netroid.ResponseListener<BannedEntity>() {

			@Override
			public void onSuccess(BannedEntity[] response) {
				// With any code other than 1 nothing happens, and no onError is overridden here,
				// so the user sees no response from this listener.
				if (getCode() == 1) {
					BannedEntity entity = response[0];
					// Status 3 shows the ban reason and keeps the user on this screen; every other
					// status opens RegisterActivity and closes this screen.
					switch (entity.getStatus()){
						case 3:
							PromptDialog("您处于封IP状态，理由是：\n" + entity.getReason() + "\n如果您认为自己被误封，可以进入官方QQ群123456789联系管理员进行申诉。");
							break;
						default:
							startActivityForResult(RegisterActivity.class, REQUEST_SXD_SERVER, null);
							finish();
							break;
					}
				}
			}
		});
		Netroid.add(request);
	}

	/**
	 * Shows a titled message that can be dismissed by its single button or by a touch outside it.
	 */
	private void PromptDialog(String res){
		MaterialDialog dialog = new MaterialDialog(LoginActivity.this);
		dialog.setCanceledOnTouchOutside(true)
				.setTitle("提示")
				.setMessage(res)
				.setPositiveButton("我知道了", new MaterialDialog.OnClickListener() {
					@Override
					public void onClick(MaterialDialog dialog, View v) {
						dialog.dismiss();
					}
		});
		dialog.show();
	}

	/**
	 * Routes the two message codes to the matching login stage, with the activity handed in as
	 * reference.
	 */
	static class LoginHandler extends BaseHandlerReference<LoginActivity> {

		public LoginHandler(LoginActivity reference) {
			super(reference);
		}
		
		@Override
		public void handleMessage(LoginActivity reference, Message msg) {
			switch (msg.what) {
			case REQUEST_SXD_SERVER:
				Bundle data = msg.getData();
				int type = data.getInt(LoginActivity.TYPE);
				String username = data.getString(LoginActivity.USERNAME);
				String password = data.getString(LoginActivity.PASSWORD);
				reference.login(type, username, password);
				break;
			case REQUEST_YFL_SERVER:
				data = msg.getData();
				type = data.getInt(LoginActivity.TYPE);
				username = data.getString(LoginActivity.USERNAME);
				password = data.getString(LoginActivity.PASSWORD);
				UserInfoEntity entity = (UserInfoEntity)msg.obj;
				// Only the entity is passed on; the second stage needs nothing else from the
				// message.
				reference.login(entity);
				break;
			}
		}
	}
}
