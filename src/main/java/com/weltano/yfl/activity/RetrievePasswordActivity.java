/*
 * Lets a user reset a forgotten password by phone, then signs them straight in with the new one.
 * The button listeners validate the form and post a message to ModifyPasswordHandler. Each later
 * step (the reset request, the account login and a second login that sends the returned profile)
 * is started from that handler, and each network callback posts the next message, so the steps run
 * strictly in order. The form fields, mHandler and the progress dialog are shared across the
 * steps; the dialog appears at the reset step and is dismissed on each failure or when the last
 * request finishes.
 */
package com.weltano.yfl.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.RetryPolicy;
import com.weltano.yfl.BaseHandlerReference;
import com.weltano.yfl.ISecurity;
import com.weltano.yfl.R;
import com.weltano.yfl.dialog.NetworkSettingDialog;
import com.weltano.yfl.entity.UserInfoEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.tools.AccountPreference;
import com.weltano.yfl.tools.EmojiFilter;
import com.weltano.yfl.tools.UserPreference;
import com.weltano.yfl.utils.ArrayUtils;
import com.weltano.yfl.utils.FormatUtils;
import com.weltano.yfl.utils.Network;
import com.weltano.yfl.utils.Utils;
import com.weltano.yfl.view.CountDownButton;

import java.util.HashMap;

public class RetrievePasswordActivity extends BaseActivity {
	/**
	 * Message codes understood by ModifyPasswordHandler; each one selects one step of the
	 * reset-and-login chain.
	 */
	static final int REQUEST_MODIFY_PASSWORD = 0;
	static final int REQUEST_LOGIN = 1;
	static final int REQUEST_ACCOUNT_LOGIN = 2;
	/**
	 * Bundle keys shared by the senders in this class and the handler that reads the values back.
	 */
	static final String USERNAME = "username";
	static final String PASSWORD = "password";
	static final String VCODE = "vcode";
	static final String TYPE = "type";

	EditText etUsername, etPassword, etPassword2, etVcode;
	CountDownButton btnVcode;
	Button btnOk;

	/**
	 * Created with this activity as its reference, so handleMessage receives this instance and can
	 * call the private step methods on it.
	 */
	ModifyPasswordHandler mHandler = new ModifyPasswordHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_retrieve_password);

		etUsername = (EditText) findViewById(R.id.et_retrieve_password_username);
		etPassword = (EditText) findViewById(R.id.et_retrieve_password_password);
		etPassword2 = (EditText) findViewById(R.id.et_retrieve_password_password2);
		etVcode = (EditText) findViewById(R.id.et_retrieve_password_captcha);
		btnVcode = (CountDownButton) findViewById(R.id.btn_retrieve_password_captcha);
		btnOk = (Button) findViewById(R.id.btn_retrieve_password_ok);
		// The username and both password fields get the emoji filter; the captcha field does not.
		EmojiFilter.set(etUsername);
		EmojiFilter.set(etPassword);
		EmojiFilter.set(etPassword2);
		onVcodeClickListener();
		onOKClickListener();
	}

	private void onVcodeClickListener() {
		btnVcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A captcha is requested only for a non-empty string that passes the phone check;
				// otherwise a toast names the rule that failed and nothing is sent.
				final String username = etUsername.getText().toString();
				if (TextUtils.isEmpty(username)) {
					showToast(R.string.please_input_phone_number);
				} else if (!FormatUtils.checkPhoneNumber(username)) {
					showToast(R.string.phone_number_format_error);
				}
				else {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("type", String.valueOf(4));
					params.put("phone", username);

					StringRequest request = new StringRequest("http://user.account.example/misc/sendphonecode", params, new Netroid.ResponseListener<Void>() {
						@Override
						public void onSuccess(Void[] response) {
							// A response code of 1 counts as sent, and the success toast is
							// formatted with the phone number that was entered.
							if (getCode() == 1) {
								showToast(getString(R.string.captcha_send_success, username));
							} else {
								showToast(R.string.captcha_send_failure);
							}
						}
					});

					// The first argument is the timeout in milliseconds, here 20 seconds.
					RetryPolicy retryPolicy = new DefaultRetryPolicy(20000, -1, 1.0F);
					request.setRetryPolicy(retryPolicy);
					Netroid.add(request);

					// The countdown starts from 30 as soon as the request is queued, before any
					// reply arrives, so it runs even if sending later fails.
					btnVcode.start(30);
				}
			}
		});
	}

	private void onOKClickListener() {
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = etUsername.getText().toString();
				String password = etPassword.getText().toString();
				String password2 = etPassword2.getText().toString();
				String vcode = etVcode.getText().toString();

				// Only a fully valid form goes forward; the reset itself runs from the handler
				// under REQUEST_MODIFY_PASSWORD, with the captcha, phone and new password packed
				// into the message bundle.
				if (checkUsernameAndPassword(username, password, password2, vcode)) {
					Message msg = mHandler.obtainMessage(REQUEST_MODIFY_PASSWORD);
					Bundle data = msg.getData();
					data.putString(VCODE, vcode);
					data.putString(USERNAME, username);
					data.putString(PASSWORD, password);
					mHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Checks the fields in a fixed order and stops at the first problem, showing its toast and
	 * moving focus to that field. Returns true only when the phone, both passwords and the captcha
	 * are filled in and the two passwords are equal. For example, password "abc" with confirmation
	 * "abd" fails at the equality test and focuses the confirmation field.
	 */
	private boolean checkUsernameAndPassword(String username, String password, String password2, String vcode) {
		boolean result = false;

		if (TextUtils.isEmpty(username)) {
			showToast(R.string.please_input_phone_number);
			etUsername.requestFocus();
		} else if (TextUtils.isEmpty(password)) {
			showToast(R.string.please_input_password);
			etPassword.requestFocus();
		} else if (TextUtils.isEmpty(password2)) {
			showToast(R.string.please_ensure_password);
			etPassword2.requestFocus();
		} else if (!password.equals(password2)) {
			showToast(R.string.password_not_match);
			etPassword2.requestFocus();
		} else if (TextUtils.isEmpty(vcode)) {
			showToast(R.string.please_input_message_captcha);
			etVcode.requestFocus();
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * Sends the reset with the phone, the captcha and the MD5 of the new password, so the plain
	 * password is not sent in this request. The dialog appears once the request is on the network
	 * and stays up on success, while the chain moves on to login.
	 */
	private void retrievePassword(final String username, final String password, final String vcode) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", username);
		params.put("phonecode", vcode);
		params.put("pwd", ISecurity.MD5(password));

		StringRequest request = new StringRequest("http://user.account.example/account/findpwdbyphone", params, new Netroid.ResponseListener<Void>() {
			@Override
			public void onNetworking() {
				super.onNetworking();
				RetrievePasswordActivity.this.showDialog();
			}

			@Override
			public void onSuccess(Void[] response) {
				// Any code other than 1 ends the chain here and shows the server's own message.
				if (getCode() != 1) {
					RetrievePasswordActivity.this.showToast(getMessage());
					RetrievePasswordActivity.this.dismissDialog();
					return;
				}
				// Reclassifies the phone number as a login type. Only a positive type continues to
				// login, so a result of 0 or -1 just closes the dialog.
				final int type = checkUsernameAndPassword(username, password);
				if (type > 0) {
					Message msg = mHandler.obtainMessage(REQUEST_LOGIN);
					Bundle data = msg.getData();
					data.putInt(TYPE, type);
					data.putString(USERNAME, username);
					data.putString(PASSWORD, password);
					mHandler.sendMessage(msg);
				} else {
					RetrievePasswordActivity.this.dismissDialog();
				}
			}

			@Override
			public void onError(NetroidError error) {
				// When the device has no network, the settings dialog is offered as well as the
				// failure toast.
				if (!Network.isAvailable(RetrievePasswordActivity.this)) {
					NetworkSettingDialog.show(RetrievePasswordActivity.this);
				}
				RetrievePasswordActivity.this.showToast("密码修改失败");
				RetrievePasswordActivity.this.dismissDialog();
			}
		});

		// Ten-second timeout for the reset request.
		RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1.0F);
		request.setRetryPolicy(retryPolicy);
		Netroid.add(request);
	}

	/**
	 * Shows a toast and returns -1 when a field is empty or the name fits no format. Otherwise it
	 * returns a login type: 1 for a phone number, 2 for an email, 3 for a string of 5 to 10 digits
	 * and 0 for a name FormatUtils accepts. The checks run in that order, so a digit string that
	 * passes the phone check gets 1. Only one that fails both the phone and email checks, such as
	 * 12345, reaches the regex and gets 3.
	 */
	private int checkUsernameAndPassword(String username, String password) {
		int result = -1;

		if (TextUtils.isEmpty(username)) {
			showToast(R.string.please_input_user_name);
			etUsername.requestFocus();
		} else if (TextUtils.isEmpty(password)) {
			showToast(R.string.please_input_password);
			etPassword.requestFocus();
		} else if (FormatUtils.checkPhoneNumber(username)) {
			result = 1;
		} else if (FormatUtils.checkEmail(username)) {
			result = 2;
		} else if (username.matches("^[0-9]{5,10}$")) {
			result = 3;
		} else if (FormatUtils.checkUserName(username) == FormatUtils.Username.VALID){
			result = 0;
		} else {
			showToast("用户名无效");
		}

		return result;
	}

	/**
	 * Logs in with the account type and the MD5 of the password; this request shows and hides the
	 * dialog itself through onPreExecute and onFinish.
	 */
	private void login(final int type, final String username, final String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(type));
		params.put("account",username);
		params.put("pwd", ISecurity.MD5(password));

		// Ten-second timeout with a retry count of 1, where the other requests in this class pass
		// -1.
		RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0F);

		StringRequest request = new StringRequest("http://user.account.example/auth/login", params, new Netroid.ResponseListener<UserInfoEntity>() {
			@Override
			public void onPreExecute() {
				showDialog();
			}

			@Override
			public void onFinish() {
				dismissDialog();
			}

			@Override
			public void onSuccess(UserInfoEntity[] response) {
				// An empty entity array is treated as failure even though the request itself
				// succeeded.
				if(ArrayUtils.isEmpty(response)){
					RetrievePasswordActivity.this.showToast("密码修改失败");
				}else{
					// Saves the credentials for later sign-ins, then sets the user id on the
					// application context and commits the profile fields to UserPreference. All of
					// this happens before the next message is sent, so it is stored before the
					// portal login starts.
					AccountPreference preference = new AccountPreference(getApplicationContext());
					preference.setType(type);
					preference.setUsername(username);
					preference.setPassword(password);
					preference.setEncrypted(true);
					preference.commit();

					UserInfoEntity entity = response[0];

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

					// The first returned entity travels as msg.obj to the portal login; type,
					// username and password are also packed into the bundle.
					Message msg = mHandler.obtainMessage(REQUEST_ACCOUNT_LOGIN);
					Bundle data = msg.getData();
					data.putInt(TYPE, type);
					data.putString(USERNAME, username);
					data.putString(PASSWORD, password);
					msg.obj = response[0];
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onError(NetroidError error) {
				RetrievePasswordActivity.this.showToast("密码修改失败");
			}
		});
		request.setRetryPolicy(retryPolicy);
		Netroid.add(request);
	}

	/**
	 * Second login that sends the whole profile returned by the first, turning numeric fields into
	 * strings and adding the device identifier from the application context.
	 */
	private void login(UserInfoEntity entity) {
		HashMap<String, String> params = new HashMap<String, String>();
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

		StringRequest request = new StringRequest("http://new.portal.example/account/login", params, new Netroid.ResponseListener<Void>() {
			@Override
			public void onPreExecute() {
				showDialog();
			}

			@Override
			public void onFinish() {
				dismissDialog();
			}

			@Override
			public void onSuccess(Void[] response) {
				// With code 1, isSuccess() selects the outcome: each of the two negative codes
				// shows its own refusal message, and any other value counts as success, which
				// shows a toast and opens MainActivity.
				if (getCode() == 1) {
					switch (isSuccess()) {
						case -999:  // 该账号已被封
							showToast("登陆失败：该账号已被封");
							break;
						case -997: //该设备已被封
							showToast("登陆失败：该设备已被封");
							break;
						default:
							showToast("密码修改成功");
							startActivity(MainActivity.class, null);
							break;
					}
				} else {
					// Any other code shows the login-failure string with a fixed reason text.
					showToast(getString(R.string.login_failure, "未知错误"));
				}
			}

			@Override
			public void onError(NetroidError error) {
				showToast(getString(R.string.login_failure, getMessage()));
			}
		});

		RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1.0F);
		request.setRetryPolicy(retryPolicy);
		Netroid.add(request);
	}

	/**
	 * Runs each step of the chain against the activity it was created with, choosing the step by
	 * msg.what.
	 */
	static class ModifyPasswordHandler extends BaseHandlerReference<RetrievePasswordActivity> {
		public ModifyPasswordHandler(RetrievePasswordActivity reference) {
			super(reference);
		}

		@Override
		public void handleMessage(RetrievePasswordActivity reference, Message msg) {
			switch (msg.what) {
				case REQUEST_MODIFY_PASSWORD: {
					Bundle data = msg.getData();
					String vcode = data.getString(VCODE);
					String username = data.getString(USERNAME);
					String password = data.getString(PASSWORD);
					reference.retrievePassword(username, password, vcode);
					break;
				}

				// Passes the entity carried in msg.obj to the profile login.
				case REQUEST_ACCOUNT_LOGIN: {
					Bundle data = msg.getData();
					int type = data.getInt(TYPE);
					String username = data.getString(USERNAME);
					String password = data.getString(PASSWORD);
					UserInfoEntity entity = (UserInfoEntity) msg.obj;
					reference.login(entity);
					break;
				}

				// Continues the chain after a successful reset by logging in with the classified
				// type and the new password.
				case REQUEST_LOGIN: {
					Bundle data = msg.getData();
					int type = data.getInt(TYPE);
					String username = data.getString(USERNAME);
					String password = data.getString(PASSWORD);
					reference.login(type, username, password);
					break;
				}
			}
		}
	}
}
