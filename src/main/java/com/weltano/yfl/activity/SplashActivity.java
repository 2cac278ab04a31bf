/*
 * Runs the app's start screen: it fades the layout in, then waits one second and checks for a
 * newer version, and only after that tries an automatic login with the saved account. Every step
 * hands off to the next through LoginHandler messages. The order is: version check, then launch,
 * then the first login against the auth service, then a ban check, then a second login that sends
 * the returned user entity to the account service. Most failures or empty responses end by opening
 * MainActivity, so the user always moves on to the main page. The shared state is the saved
 * preferences and the user id on the app context.
 */
package com.weltano.yfl.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.RetryPolicy;
import com.talrinex.material.compat.StatusBarCompat;
import com.weltano.yfl.BaseHandlerReference;
import com.weltano.yfl.ISecurity;
import com.weltano.yfl.R;
import com.weltano.yfl.dialog.NetworkSettingDialog;
import com.weltano.yfl.dialog.UpdateVersionDialog;
import com.weltano.yfl.entity.BannedEntity;
import com.weltano.yfl.entity.UserInfoEntity;
import com.weltano.yfl.entity.VersionEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.tools.AccountPreference;
import com.weltano.yfl.tools.UserPreference;
import com.weltano.yfl.utils.ArrayUtils;
import com.weltano.yfl.utils.Network;
import com.weltano.yfl.utils.Utils;

import java.util.HashMap;

public class SplashActivity extends BaseActivity {
    /**
     * Bundle keys that launch and the first login's callback use to pass the saved credentials
     * through a handler Message to LoginHandler.
     */
    static final String TYPE = "type", USERNAME = "username", PASSWORD = "password", ENCRYPTED = "encrypted";
    /**
     * Message what codes, each picking one step in LoginHandler.handleMessage: the version check,
     * the first login with the saved credentials, and the second login with the entity the first
     * login returned.
     */
    static final int REQUEST_CHECK_VERSION = 0, REQUEST_SXD_SERVER = 1, REQUEST_YFL_SERVER = 2;

    /**
     * Created with the activity, so its messages are handled on the thread that built the
     * activity, which lets the network callbacks queue the next step in order.
     */
    LoginHandler mHandler = new LoginHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));

        getToolBar().setVisibility(View.GONE);

        hideDivider();
        setContentView(R.layout.activity_splash);
        startSplashAnimation();

        // The check starts one second in, while the two-second fade from startSplashAnimation is
        // still running.
        mHandler.sendEmptyMessageDelayed(REQUEST_CHECK_VERSION, 1000);
    }

    private void startSplashAnimation() {
        View target = getContentView();
        // Fades the whole content view from 30% to full opacity over 2000 ms.
        AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(2000);
        target.startAnimation(animation);
    }

    /**
     * Reached from every exit of the version check except the install-positive button. It posts
     * the login step only when both the saved username and password are non-empty; otherwise it
     * opens MainActivity with nobody logged in.
     */
    private void launch() {
        final AccountPreference preference = new AccountPreference(getApplicationContext());
        int type = preference.getType();
        String username = preference.getUsername();
        String password = preference.getPassword();
        boolean encrypted = preference.isEncrypted();
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            Message msg = mHandler.obtainMessage(REQUEST_SXD_SERVER);
            Bundle data = msg.getData();
            data.putInt(TYPE, type);
            data.putString(USERNAME, username);
            data.putString(PASSWORD, password);
            data.putBoolean(ENCRYPTED, encrypted);
            mHandler.sendMessage(msg);
        } else {
            startActivity(MainActivity.class, null);
        }
    }

    /**
     * First login. When encrypted is true, the saved password is sent as its ISecurity.MD5 hash;
     * otherwise it is sent as stored. The raw pwd is still what gets passed on to the next step.
     */
    private void login(final int type, final String user, final String pwd, boolean encrypted) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("account", user);
        params.put("pwd", encrypted ? ISecurity.MD5(pwd) : pwd);
        params.put("channelid", getAppContext().getChannelId());
        // 10000 ms timeout, at most one retry, and a backoff multiplier of 1.0, so the retry gets
        // the same 10000 ms timeout.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0f);
        StringRequest stringRequest = new StringRequest("http://user.sample-auth.example/auth/login", params, new Netroid.ResponseListener<UserInfoEntity>() {
            @Override
            public void onNetworking() {
                super.onNetworking();
                // Shows the progress dialog that later steps dismiss: the ban check's onFinish or
                // the second login's onFinish.
                showDialog();
            }

            @Override
            public void onSuccess(UserInfoEntity[] response) {
                // An empty result counts as a failed login: the server message is shown and the
                // app moves on to MainActivity with no saved user data.
                if (ArrayUtils.isEmpty(response)) {
                    showToast(getMessage());
                    startActivity(MainActivity.class, null);
                    dismissDialog();
                } else {
                    final UserInfoEntity entity = response[0];

                    // The user id goes both onto the app context and into UserPreference. All the
                    // setters run before the single commit call.
                    getAppContext().setUserId(String.valueOf(entity.getUserid()));
                    UserPreference preference = new UserPreference(getApplicationContext());
                    preference.setId(String.valueOf(entity.getUserid()));
                    preference.setUserName(entity.getUsername());
                    preference.setNickName(entity.getNickname());
                    preference.setPhone(entity.getPhone());
                    preference.setGender(Utils.getGender(entity.getGender()));
                    preference.setToken(entity.getToken());
                    preference.setAvatar(entity.getHead());
                    preference.setLoginTime(entity.getLastlogindate());
                    preference.setType(type);
                    preference.commit();

                    // The runnable runs only when the ban status is neither 0 nor 3. It sends the
                    // second-login message with the entity in msg.obj.
                    GetBanned(SplashActivity.this, getAppContext().getLoginUserId(), 0, new Runnable() {
                        @Override
                        public void run() {
                            Message msg = mHandler.obtainMessage(REQUEST_YFL_SERVER);
                            Bundle data = msg.getData();
                            data.putInt(TYPE, type);
                            data.putString(USERNAME, user);
                            data.putString(PASSWORD, pwd);
                            msg.obj = entity;
                            mHandler.sendMessage(msg);
                        }
                    });
                }
            }

            @Override
            public void onError(NetroidError error) {
                // The network-settings dialog is added only when no network is available. The
                // toast and MainActivity happen in both cases.
                if (!Network.isAvailable(SplashActivity.this)) {
                    NetworkSettingDialog.show(SplashActivity.this);
                }
                showToast(getString(R.string.login_failure, getMessage()));
                startActivity(MainActivity.class, null);
                dismissDialog();
            }
        });
        stringRequest.setRetryPolicy(retryPolicy);
        Netroid.add(stringRequest);
    }

    /**
     * Second login: sends almost every field of the entity from the first login, with numbers
     * turned into strings, plus the device identifier. onFinish dismisses the dialog whatever the
     * outcome.
     */
    private void login(final UserInfoEntity entity) {
        HashMap<String, String> params = new HashMap<>();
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
        StringRequest request = new StringRequest("http://api.sample-account.example/account/login", params, new Netroid.ResponseListener<Void>() {

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(Void[] response) {
                // isSuccess() is read only when getCode() is 1. The values -999 and -997 show
                // fixed messages and stay on this screen. Any other value opens MainActivity and
                // finishes this activity, which is the only branch here that calls finish. Any
                // code other than 1 opens MainActivity without finishing.
                if (getCode() == 1) {
                    switch (isSuccess()) {
                        case -999:
                            showToast("操作失败，该账号已被封");
                            break;
                        case -997:
                            showToast("操作失败，该设备已被封");
                            break;
                        default:
                            int recordcount = getRecordCount();
                            // A record count of 3 shows login_success2 formatted with 3. A count
                            // of 0 or less shows plain login_success.
                            showToast(recordcount > 0 ? getString(R.string.login_success2, recordcount) : getString(R.string.login_success));
                            startActivity(MainActivity.class, null);
                            finish();
                            break;
                    }

                } else {
                    startActivity(MainActivity.class, null);
                }
            }

            @Override
            public void onError(NetroidError error) {
                showToast(getString(R.string.login_failure, getMessage()));
                startActivity(MainActivity.class, null);
            }

        });
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1.0f);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    /**
     * Sends the built-in version string and the channel id. An error, an empty result, status 0, a
     * missing version or URL, or a compare result of zero or more all lead to launch. Only the
     * remaining case shows the update dialog.
     */
    private void checkNewVersion() {
        HashMap<String, String> params = new HashMap<>();
        params.put("version", "1.4.5");
        params.put("channel", getAppContext().getChannelId());
        StringRequest stringRequest = new StringRequest("http://api.sample-account.example/account/checkversion", params, new Netroid.ResponseListener<VersionEntity>() {
            @Override
            public void onSuccess(VersionEntity[] response) {
                if (ArrayUtils.isEmpty(response)) {
                    launch();
                } else {
                    VersionEntity entity = response[0];
                    if (entity.getStatus() == 0) {
                        launch();
                    } else {
                        String version = entity.getVersion();
                        String url = entity.getApkurl();
                        // Utils.compareVersion gets the built-in string first and the server's
                        // version second. The dialog appears only when the result is negative.
                        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(url) || Utils.compareVersion("1.4.5", version) >= 0) {
                            launch();
                        } else {
                            // The update is marked forced when getForced() returns 1.
                            UpdateVersionDialog dialog = new UpdateVersionDialog.Build(SplashActivity.this)
                                    .setUrl(url)
                                    .setVersion(version)
                                    .setMessage(entity.getNote())
                                    .setSize(entity.getSize())
                                    .setForced(entity.getForced() == 1).show();
                            dialog.setOnClickListener(new UpdateVersionDialog.OnClickListener() {
                                @Override
                                public void onClick(View v, UpdateVersionDialog.Type type) {
                                    // The install-positive button opens MainActivity without
                                    // logging in. The negative buttons of the update, download and
                                    // install dialogs fall back to launch. Every other button type
                                    // does nothing.
                                    switch (type) {
                                        case INSTALL_DIALOG_POSITIVE:
                                            startActivity(MainActivity.class, null);
                                            break;
                                        case UPDATE_DIALOG_NEGATIVE:
                                        case DOWNLOAD_DIALOG_NEGATIVE:
                                        case INSTALL_DIALOG_NEGATIVE:
                                            launch();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onError(NetroidError error) {
                launch();
            }

        });
        Netroid.add(stringRequest);
    }

    /**
     * Ban check. If the app context holds no logged-in user id, it opens LoginActivity and sends
     * no request, so the runnable never runs. The userid and guildid parameters are the only
     * values sent.
     */
    private void GetBanned(final BaseActivity activity, String userid, int guildid, final Runnable runnable) {
        if (TextUtils.isEmpty(activity.getAppContext().getLoginUserId())) {
            LoginActivity.accessTo(activity);
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("userid", userid);
            params.put("guildid", String.valueOf(guildid));
            StringRequest request = new StringRequest("http://api.sample-account.example/account/getbanstatus", params, new Netroid.ResponseListener<BannedEntity>() {
                @Override
                public void onPreExecute() {
                    activity.showDialog();
                }

                @Override
                public void onFinish() {
                    activity.dismissDialog();
                }

                @Override
                public void onSuccess(BannedEntity[] response) {
                    // With code 1, only the first element of the response is read. Any other code
                    // opens MainActivity and skips the runnable.
                    if (getCode() == 1) {
                        BannedEntity entity = response[0];
                        switch (entity.getStatus()) {
                            case 0:
                            // Status 0 or 3 clears the user id, both preference stores and the
                            // open activities, and starts over at MainActivity.
                            case 3:
                                // Drop the stored login and restart at the main page
                                getAppContext().setUserId("");
                                AccountPreference preference = new AccountPreference(getApplicationContext());
                                preference.clear();
                                preference.commit();

                                UserPreference userPreference = new UserPreference(getApplicationContext());
                                userPreference.clear();
                                userPreference.commit();

                                startActivity(MainActivity.class, null);
                                getAppContext().finishAllActivity();
                                break;
                            default:
                                runnable.run();
                                break;
                        }
                    } else {
                        startActivity(MainActivity.class, null);
                    }
                }

                @Override
                public void onError(NetroidError error) {
                    showToast(getString(R.string.login_failure, getMessage()));
                    startActivity(MainActivity.class, null);
                }

            });
            Netroid.add(request);
        }
    }

    /**
     * Turns each message code into a call on the activity that the handler was built with.
     */
    static class LoginHandler extends BaseHandlerReference<SplashActivity> {

        public LoginHandler(SplashActivity reference) {
            super(reference);
        }

        @Override
        public void handleMessage(SplashActivity reference, Message msg) {
            switch (msg.what) {
                case REQUEST_CHECK_VERSION:
                    reference.checkNewVersion();
                    break;
                case REQUEST_SXD_SERVER:
                    // Unpacks the Bundle that launch filled and calls the four-argument login.
                    Bundle data = msg.getData();
                    int type = data.getInt(TYPE);
                    String username = data.getString(USERNAME);
                    String password = data.getString(PASSWORD);
                    boolean encrypted = data.getBoolean(ENCRYPTED);
                    reference.login(type, username, password, encrypted);
                    break;
                case REQUEST_YFL_SERVER:
                    data = msg.getData();
                    type = data.getInt(TYPE);
                    username = data.getString(USERNAME);
                    password = data.getString(PASSWORD);
                    // The entity was put in msg.obj by the ban-check runnable. Only the entity is
                    // passed on to the second login.
                    UserInfoEntity entity = (UserInfoEntity) msg.obj;
                    reference.login(entity);
                    break;
                default:
                    break;
            }
        }
    }
}
