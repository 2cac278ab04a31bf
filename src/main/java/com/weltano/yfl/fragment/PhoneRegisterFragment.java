/*
 * Drives phone-number sign-up: the user asks the server to send a code to the typed number, then
 * taps register, which first asks the server whether this device is banned and only then validates
 * the form and posts the account. The three click handlers are wired in onCreateView after the
 * views are looked up, and the agreement link is built later in onViewCreated. A successful
 * registration stores the returned profile in UserPreference and the phone and password in
 * AccountPreference, then hands the entity and the invite code to RegisterActivity.login. All
 * requests go through Netroid, and only the register call shows and hides the host's progress
 * dialog.
 */
package com.weltano.yfl.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.RetryPolicy;
import com.talrinex.material.ui.MaterialDialog;
import com.weltano.yfl.ISecurity;
import com.weltano.yfl.R;
import com.weltano.yfl.activity.BaseActivity;
import com.weltano.yfl.activity.RegisterActivity;
import com.weltano.yfl.activity.WebBaseActivity;
import com.weltano.yfl.dialog.NetworkSettingDialog;
import com.weltano.yfl.entity.BannedEntity;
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

/**
 * The agreement link casts getActivity() to BaseActivity, and the register success path and the
 * switch link cast it to RegisterActivity, so the host activity has to be castable to both.
 */
public class PhoneRegisterFragment extends BaseFragment {

    /**
     * Field text is read when a button is pressed, not cached, so each request uses whatever is
     * typed at that moment.
     */
    EditText etUsername;
    EditText etPassword;
    EditText etVcode;
    EditText etInviteCode;
    CountDownButton btnVcode;
    Button btnRegister;
    TextView tvAgree;
    TextView tvSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_phone_register, container, false);
        etUsername = (EditText) view.findViewById(R.id.et_register_username);
        etPassword = (EditText) view.findViewById(R.id.et_register_password);
        etVcode = (EditText) view.findViewById(R.id.et_register_captcha);
        etInviteCode = (EditText) view.findViewById(R.id.et_register_invite_code);
        btnVcode = (CountDownButton) view.findViewById(R.id.btn_register_captcha);
        btnRegister = (Button) view.findViewById(R.id.btn_register);
        tvAgree = (TextView) view.findViewById(R.id.tv_register_user_agreement);
        tvSwitch = (TextView) view.findViewById(R.id.tv_register_switch_fragment);

        // The phone, password and invite-code fields get the emoji filter; the captcha field does
        // not.
        EmojiFilter.set(etUsername);
        EmojiFilter.set(etPassword);
        EmojiFilter.set(etInviteCode);

        // These must run after the findViewById calls above, because each one calls
        // setOnClickListener on a field that is still null before the lookup.
        onVcodeClickListener();
        onRegisterClickListener();
        onSwitchFragmentListener();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the last six characters of the tip string become the link: for a 20-character
        // string the span covers indices 14 to 20, end excluded, so the resource text must end
        // with the six-character link label.
        SpannableString agreement = new SpannableString(getString(R.string.user_agreement_tip));
        agreement.setSpan(new ClickableSpan() {    //同意注册协议的点击事件

            @Override
            public void updateDrawState(TextPaint ds) {
                // Fully opaque colour and no underline, replacing the default link look.
                ds.setColor(0xFFFF6E2F);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // Opens the bundled asset page with a fixed title; the cast requires the host to
                // be a BaseActivity.
                WebBaseActivity.accessTo((BaseActivity) getActivity(), "用户协议", "file:///android_asset/agreement.html");
            }
        }, agreement.length() - 6, agreement.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvAgree.setText(agreement);
        tvAgree.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void onVcodeClickListener() {
        btnVcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Final because the success callback reuses it in the confirmation toast.
                final String username = etUsername.getText().toString();
                // The same two phone checks as checkUsernameAndPassword, but without moving focus;
                // nothing is sent unless both pass.
                if (TextUtils.isEmpty(username)) {
                    showToast(R.string.please_input_phone_number);
                } else if (!FormatUtils.checkPhoneNumber(username)) {
                    showToast(R.string.phone_number_format_error);
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("type", String.valueOf(1));
                    params.put("phone", username);
                    StringRequest request = new StringRequest("http://passport.example/misc/sendphonecode", params, new Netroid.ResponseListener<Void>() {
                        @Override
                        public void onSuccess(Void[] response) {
                            // getCode() is the status the listener parsed from the response; only
                            // 1 counts as sent, any other value shows the failure toast.
                            if (getCode() == 1) {
                                showToast(getString(R.string.captcha_send_success, username));
                            } else {
                                showToast(R.string.captcha_send_failure);
                            }
                        }
                    });
                    // 20000 ms timeout; the register request uses the same policy values.
                    RetryPolicy retryPolicy = new DefaultRetryPolicy(20000, -1, 1);
                    request.setRetryPolicy(retryPolicy);
                    Netroid.add(request);
                    // Called as soon as the request is queued, before any response, so start(30)
                    // runs even if the send later fails.
                    btnVcode.start(30);
                }
            }
        });
    }

    private void onRegisterClickListener() {    //注册
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration always begins with the device ban check; the form is only validated
                // inside that check's response.
                ForbiddenIP();
            }
        });
    }

    /**
     * Posts the device identifier; on a status-1 reply, ban status 3 shows the reason in a dialog
     * and every other status goes on to validation and register. When the code is not 1 the
     * handler does nothing further.
     */
    private void ForbiddenIP() {   //判断设备是否被封了
        HashMap<String, String> params = new HashMap<>();
        params.put("device", getAppContext().getDeviceIdentifier());         //device=设备号
        StringRequest request = new StringRequest("http://content.example/account/getdevicebanstatus", params, new Netroid.ResponseListener<BannedEntity>() {
            @Override
            public void onSuccess(BannedEntity[] response) {
                if (getCode() == 1) {
                    BannedEntity entity = response[0];
                    switch (entity.getStatus()) {
                        case 3:
                            PromptDialog("您处于封IP状态，理由是：\n" + entity.getReason() + "\n如果您认为自己被误封，可以进入官方QQ群123456789联系管理员进行申诉。");
                            break;
                        default:
                            final String username = etUsername.getText().toString();
                            final String password = etPassword.getText().toString();
                            String inviteCode = etInviteCode.getText().toString();
                            String vcode = etVcode.getText().toString();
                            // A failed check has already shown its toast, so the flow simply stops
                            // here.
                            if (checkUsernameAndPassword(username, password, vcode)) {
                                register(username, password, vcode, inviteCode);
                            }
                            break;
                    }
                }
            }
        });
        Netroid.add(request);
    }

    private void PromptDialog(String res) {   //封IP提示
        // The dialog closes either on its single button or on a touch outside it.
        final MaterialDialog dialog = new MaterialDialog(getActivity());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle("提示")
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
     * Checks run in order and stop at the first failure, which shows a toast and, except for a
     * badly formatted number, moves focus to the offending field. Returns true only when the phone
     * is non-empty and well formed, checkPassword returns none of the five listed results, and the
     * captcha is non-empty.
     */
    private boolean checkUsernameAndPassword(String user, String pwd, String vcode) {  //判断用户名及密码是否合规
        boolean flag = false;
        if (TextUtils.isEmpty(user)) {
            showToast(R.string.please_input_phone_number);
            etUsername.requestFocus();
        } else if (!FormatUtils.checkPhoneNumber(user)) {
            showToast(R.string.phone_number_format_error);
        } else {
            switch (FormatUtils.checkPassword(pwd)) {
                case NULL:
                    showToast(R.string.toast_password_null);
                    etPassword.requestFocus();
                    break;
                case SHORTAGE:
                    showToast(R.string.toast_password_shortage);
                    etPassword.requestFocus();
                    break;
                case ONLY_DIGITAL:
                    showToast(R.string.toast_password_only_digital);
                    etPassword.requestFocus();
                    break;
                case ONLY_LETTER:
                    showToast(R.string.toast_password_only_letter);
                    etPassword.requestFocus();
                    break;
                case INVALID:
                    showToast(R.string.toast_password_invalid);
                    etPassword.requestFocus();
                    break;
                // Reached only when checkPassword reports none of the five rejection results
                // above.
                default:
                    if (TextUtils.isEmpty(vcode)) {
                        showToast(R.string.please_input_message_captcha);
                        etVcode.requestFocus();
                    } else {
                        flag = true;
                    }
                    break;
            }
        }
        return flag;
    }

    private void onSwitchFragmentListener() {
        tvSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity activity = (RegisterActivity) getActivity();
                if (activity != null) {
                    // Asks the host to swap fragments with true; nothing happens if the fragment
                    // is already detached.
                    activity.switchFragment(true);
                }
            }
        });
    }

    private void register(final String user, final String pwd, String vcode, final String inviteCode) {    //手机号注册
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", user);
        // The password is sent as its MD5 hash. The invite code is not among the request
        // parameters; it is only passed to RegisterActivity.login on success.
        params.put("password", ISecurity.MD5(pwd));
        params.put("phonecode", vcode);
        params.put("channelid", getAppContext().getChannelId());
        StringRequest request = new StringRequest("http://passport.example/account/phreg", params, new Netroid.ResponseListener<UserInfoEntity>() {
            @Override
            public void onPreExecute() {
                // The null check covers callbacks that arrive after the fragment has left its
                // activity; onFinish mirrors it to hide the dialog.
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.showDialog();
                }
            }

            @Override
            public void onFinish() {
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.dismissDialog();
                }
            }

            @Override
            public void onSuccess(UserInfoEntity[] response) {
                // Both a non-1 code and a status-1 reply with no entity show the failure toast
                // with the server's message.
                if (getCode() != 1) {
                    showToast(getString(R.string.register_failure, getMessage()));
                } else {
                    if (ArrayUtils.isEmpty(response)) {
                        showToast(getString(R.string.register_failure, getMessage()));
                    } else {
                        UserInfoEntity entity = response[0];
                        // The new user id goes both to the app context and to UserPreference;
                        // commit() persists all the setters below at once.
                        getAppContext().setUserId(String.valueOf(entity.getUserid()));
                        UserPreference pref = new UserPreference(getAppContext());
                        pref.setId(String.valueOf(entity.getUserid()));
                        pref.setUserName(entity.getUsername());
                        pref.setNickName(entity.getNickname());
                        pref.setPhone(entity.getPhone());
                        pref.setGender(Utils.getGender(entity.getGender()));
                        pref.setToken(entity.getToken());
                        pref.setAvatar(entity.getHead());
                        pref.setLoginTime(entity.getLastlogindate());
                        pref.setType(1);
                        pref.commit();
                        RegisterActivity activity = ((RegisterActivity) getActivity());
                        if (activity != null) {
                            // Account preferences are written only while the activity is still
                            // attached, and login() is then given the entity and the invite code.
                            Context context = activity.getApplicationContext();
                            AccountPreference preference = new AccountPreference(context);
                            preference.setType(1);
                            preference.setUsername(user);
                            preference.setPassword(pwd);
                            preference.setEncrypted(true);
                            preference.commit();
                            activity.login(entity, inviteCode);
                        }
                        // Shown even when the activity is gone and the account data was therefore
                        // not saved.
                        showToast(R.string.register_success);
                    }
                }
            }

            @Override
            public void onError(NetroidError error) {
                // Every error shows the failure toast; the network settings dialog appears only
                // when the device reports no connection.
                showToast(getString(R.string.register_failure, getMessage()));
                Activity activity = getActivity();
                if (activity != null && !Network.isAvailable(activity)) {
                    NetworkSettingDialog.show(activity);
                }
            }
        });
        RetryPolicy retryPolicy = new DefaultRetryPolicy(20000, -1, 1);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }
}
