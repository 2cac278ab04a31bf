/*
 * Collects a username, password, confirmation and invite code, and registers a new account in two
 * network steps. A register tap first asks the server for this device's ban status. A status of 3
 * only shows a dialog with the reason, while any other status runs local validation and then posts
 * the registration with an MD5-hashed password. On a successful reply, the returned user fields
 * are saved to UserPreference and the entered credentials to AccountPreference. The hosting
 * RegisterActivity is then asked to log in with the entity and the invite code. The fragment casts
 * getActivity() to BaseActivity and RegisterActivity throughout, so it must be hosted by one.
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

import java.util.HashMap;
import java.util.Map;

public class UsernameRegisterFragment extends BaseFragment {
    EditText etUsername;
    EditText etPassword;
    EditText etPassword2;
    EditText etInviteCode;
    Button btnRegister;
    TextView tvAgree;
    TextView tvSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_username_register, container, false);
        etUsername = (EditText) view.findViewById(R.id.et_register_username);
        etPassword = (EditText) view.findViewById(R.id.et_register_password);
        etPassword2 = (EditText) view.findViewById(R.id.et_register_password2);
        etInviteCode = (EditText) view.findViewById(R.id.et_register_invite_code);
        btnRegister = (Button) view.findViewById(R.id.btn_register);
        tvAgree = (TextView) view.findViewById(R.id.tv_register_user_agreement);
        tvSwitch = (TextView) view.findViewById(R.id.tv_register_switch_fragment);
        // The emoji filter is applied to all four inputs, including the invite code, before any
        // listener reads them.
        EmojiFilter.set(etUsername);
        EmojiFilter.set(etPassword);
        EmojiFilter.set(etPassword2);
        EmojiFilter.set(etInviteCode);
        onRegisterClickListener();
        onSwitchFragmentListener();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the last six characters of the agreement tip become a link, so the string resource
        // must end with the link text. The span draws those characters in opaque orange without an
        // underline, and a tap opens the bundled agreement.html page titled "User Agreement".
        SpannableString agreement = new SpannableString(getString(R.string.user_agreement_tip));
        agreement.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFFFF6E2F);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                WebBaseActivity.accessTo((BaseActivity) getActivity(), "用户协议", "file:///android_asset/agreement.html");
            }
        }, agreement.length() - 6, agreement.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvAgree.setText(agreement);
        // Without LinkMovementMethod, the ClickableSpan is drawn but never receives taps.
        tvAgree.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void onRegisterClickListener() {
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForbiddenIP();
            }
        });
    }

    /**
     * Checks the ban status by device identifier, not by username. Only a reply code of 1 is acted
     * on, and this listener does nothing for any other code.
     */
    private void ForbiddenIP() {
        Map<String, String> params = new HashMap<>();
        params.put("device", getAppContext().getDeviceIdentifier());
        StringRequest request = new StringRequest("http://app.example/account/getdevicebanstatus", params, new Netroid.ResponseListener<BannedEntity>() {
            @Override
            public void onSuccess(BannedEntity[] response) {
                if (getCode() == 1) {
                    BannedEntity entity = response[0];
                    switch (entity.getStatus()) {
                        // Status 3 blocks registration entirely. The user only sees the server's
                        // reason in a dialog.
                        case 3:// 3：封IP
                            PromptDialog("您处于封IP状态，理由是：\n" + entity.getReason() + "\n如果您认为自己被误封，可以进入官方QQ群123456789联系管理员进行申诉。");

                            break;
                        default:
                            // Field values are read when the ban check replies, not when the
                            // button was tapped, so any edits made while the check is in flight
                            // are what get validated and sent.
                            String username = etUsername.getText().toString();
                            String password = etPassword.getText().toString();
                            String password2 = etPassword2.getText().toString();
                            String inviteCode = etInviteCode.getText().toString();
                            if (checkUsernameAndPassword(username, password, password2)) {
                                register(username, password, inviteCode);
                            }
                            break;
                    }
                }
            }
        });
        Netroid.add(request);
    }

    /**
     * Shows a single-button dialog that can also be dismissed by touching outside it.
     */
    private void PromptDialog(String res) {
        final MaterialDialog dialog = new MaterialDialog(getActivity());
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
     * Checks run in order: username, then password, then confirmation. They stop at the first
     * failure, which gets its own toast and moves focus to the field at fault. valid becomes true
     * only on the innermost branch. For example, a valid username and password with a confirmation
     * that differs by one character yields password_not_match, focus on the confirmation field,
     * and false.
     */
    private boolean checkUsernameAndPassword(String user, String pwd, String pwd2) {
        boolean valid = false;
        switch (FormatUtils.checkUserName(user)) {
            case NULL:
                showToast(R.string.toast_user_name_null);
                etUsername.requestFocus();
                break;
            case SHORTAGE:
                showToast(R.string.toast_user_name_shortage);
                etUsername.requestFocus();
                break;
            case BEGIN_WITH_DIGITAL:
                showToast(R.string.toast_user_name_begin_with_digital);
                etUsername.requestFocus();
                break;
            case INVALID:
                showToast(R.string.toast_user_name_invalid);
                etUsername.requestFocus();
                break;
            default:
                // The password is checked only when the username check returned a value outside
                // the four failure cases above.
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
                    default:
                        if (TextUtils.isEmpty(pwd2)) {
                            showToast(R.string.please_ensure_password);
                            etPassword2.requestFocus();
                        } else if (!pwd.equals(pwd2)) {
                            showToast(R.string.password_not_match);
                            etPassword2.requestFocus();
                        } else {
                            valid = true;
                        }
                        break;
                }
                break;
        }
        return valid;
    }

    private void onSwitchFragmentListener() {
        tvSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() returns null once the fragment is detached, and the tap is then
                // ignored. Otherwise switchFragment is called with true.
                RegisterActivity activity = (RegisterActivity) getActivity();
                if (activity != null) {
                    activity.switchFragment(true);
                }
            }
        });
    }

    /**
     * The invite code is not part of the registration request. It is only handed to
     * RegisterActivity.login after a successful reply.
     */
    private void register(final String user, final String pwd, final String inviteCode) {
        Map<String, String> params = new HashMap<>();
        params.put("username", user);
        // Only the MD5 digest from ISecurity goes into the request parameters, not the typed
        // password.
        params.put("password", ISecurity.MD5(pwd));
        params.put("channelid", getAppContext().getChannelId());
        // Ten-second timeout, one retry and a backoff multiplier of 1.0.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10 * 1000, 1, 1.0f);
        StringRequest request = new StringRequest("http://account.example/account/reg", params, new Netroid.ResponseListener<UserInfoEntity>() {
            @Override
            public void onPreExecute() {
                // The fragment may be detached before this callback runs, so the progress dialog
                // calls check getActivity() for null first.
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
                // A code other than 1 and a success code with an empty array are both reported as
                // failure, using the server message.
                if (getCode() != 1) {
                    showToast(getString(R.string.register_failure, getMessage()));
                } else {
                    if (ArrayUtils.isEmpty(response)) {
                        showToast(getString(R.string.register_failure, getMessage()));
                    } else {
                        UserInfoEntity entity = response[0];
                        // The new id is set on the app context first, and then the full profile is
                        // stored and committed with type 0.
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
                        pref.setType(0);
                        pref.commit();
                        RegisterActivity activity = (RegisterActivity) getActivity();
                        if (activity != null) {
                            // The credentials are saved through the application context and
                            // committed before login is called. This happens only while the
                            // fragment is still attached, although the success toast shows either
                            // way.
                            Context context = activity.getApplicationContext();
                            AccountPreference preference = new AccountPreference(context);
                            preference.setType(0);
                            preference.setUsername(user);
                            preference.setPassword(pwd);
                            preference.setEncrypted(true);
                            preference.commit();
                            activity.login(entity, inviteCode);
                        }
                        showToast(R.string.register_success);
                    }
                }
            }

            @Override
            public void onError(NetroidError error) {
                // After the failure toast, the network settings dialog is offered only when the
                // activity is still present and no network is available.
                showToast(getString(R.string.register_failure, getMessage()));
                Activity activity = getActivity();
                if (activity != null && !Network.isAvailable(activity)) {
                    NetworkSettingDialog.show(activity);
                }
            }
        });
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }
}
