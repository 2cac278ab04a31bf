/*
 * Shows the signed-in user's account, nickname, gender and phone from UserPreference and lets the
 * user change them through dialogs. It also opens the consignee screen. Each change is sent first
 * to the account server. Only when the account server's response reports code 1 is the value saved
 * to preferences, shown on screen and then passed on to the mall server. onCreate looks up the row
 * views before any listener is attached, and updateUI refills the rows on every onStart.
 */
package com.weltano.yfl.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.RetryPolicy;
import com.talrinex.material.ui.MaterialDialog;
import com.weltano.yfl.R;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.tools.EmojiFilter;
import com.weltano.yfl.tools.UserPreference;
import com.weltano.yfl.utils.FormatUtils;
import com.weltano.yfl.utils.Utils;
import com.weltano.yfl.view.CountDownButton;

import java.util.HashMap;

public class ProfileEditActivity extends BaseActivity {

    /**
     * Row containers that receive the click listeners; the value views below are looked up inside
     * these rows rather than in the whole layout.
     */
    LinearLayout llAccount;
    LinearLayout llPhone;
    LinearLayout llGender;
    LinearLayout llNickName;
    LinearLayout llConsignee;

    TextView tvAccount;
    TextView tvNickName;
    TextView tvPhone;
    ImageView ivPhoneArrow;
    TextView tvGender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        // Must run before the listener setup calls, which all dereference the row fields assigned
        // here.
        findViewById();
        onPhoneItemListener();
        onGenderItemListener();
        onNickNameItemListener();
        onConsigneeInfoItemClick();
    }

    /**
     * Finds each row by id, then each value view inside its row, so a value id only has to be
     * found within its own row.
     */
    private void findViewById() {
        llAccount = (LinearLayout) findViewById(R.id.ll_profile_edit_account);
        llPhone = (LinearLayout) findViewById(R.id.ll_profile_edit_phone);
        llGender = (LinearLayout) findViewById(R.id.ll_profile_edit_gender);
        llNickName = (LinearLayout) findViewById(R.id.ll_profile_edit_society);
        llConsignee = (LinearLayout) findViewById(R.id.ll_profile_edit_consignee);

        tvAccount = (TextView) llAccount.findViewById(R.id.tv_profile_edit_account_value);
        tvNickName = (TextView) llNickName.findViewById(R.id.tv_profile_edit_nickname);
        tvPhone = (TextView) llPhone.findViewById(R.id.tv_profile_edit_phone_number);
        ivPhoneArrow = (ImageView) llPhone.findViewById(R.id.iv_profile_edit_phone_arrow);
        tvGender = (TextView) llGender.findViewById(R.id.tv_profile_edit_gender_value);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so values changed while another screen was in front are shown again
        // on return.
        updateUI();
    }

    /**
     * Reads a fresh UserPreference each time; an empty nickname, gender or phone leaves that
     * view's current text untouched instead of clearing it.
     */
    public void updateUI() {
        UserPreference pref = new UserPreference(getApplicationContext());
        String userName = pref.getUserName();
        String nickName = pref.getNickName();
        String gender = pref.getGender();
        String phone = pref.getPhone();

        if (!TextUtils.isEmpty(userName)) {
            tvAccount.setText(userName);
        } else {
            // With no user name stored, the account row shows the stored id instead.
            tvAccount.setText(pref.getId());
        }
        if (!TextUtils.isEmpty(nickName)) {
            tvNickName.setText(nickName);
        }
        if (!TextUtils.isEmpty(gender)) {
            tvGender.setText(gender);
        }
        if (!TextUtils.isEmpty(phone)) {
            tvPhone.setText(phone);
        }
    }

    private void onPhoneItemListener() {
        llPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPreference pref = new UserPreference(getApplicationContext());
                String phone = pref.getPhone();

                // An account of type 1 can never bind a phone, and this is checked before the
                // stored phone, so such accounts get this message even with a phone stored.
                if (pref.getType() == 1) {
                    showToast(R.string.not_bind_other_phone);
                } else if (!TextUtils.isEmpty(phone)) {
                    showToast(R.string.have_bind_mobile_phone);
                } else {
                    // The bind dialog is built only when no phone is stored yet.
                    View view = LayoutInflater.from(ProfileEditActivity.this).inflate(R.layout.dialog_bind_phone, null);
                    final EditText etPhone = (EditText) view.findViewById(R.id.et_bind_phone_number);
                    final EditText etCaptcha = (EditText) view.findViewById(R.id.et_bind_phone_captcha);
                    if (!TextUtils.isEmpty(phone)) {
                        etPhone.setText(phone);
                    }

                    View btnCaptcha = view.findViewById(R.id.btn_bind_phone_captcha);
                    btnCaptcha.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the field at tap time, so the number being checked is whatever
                            // is typed now, not the stored one.
                            String phone = etPhone.getText().toString();
                            if (TextUtils.isEmpty(phone)) {
                                showToast(R.string.please_input_phone_number);
                            } else if (!FormatUtils.checkPhoneNumber(phone)) {
                                showToast(R.string.phone_number_format_error);
                            } else {
                                // The captcha button in the dialog layout must be a
                                // CountDownButton, or this cast throws ClassCastException.
                                CountDownButton btnCaptcha = (CountDownButton) v;
                                // The countdown starts only after the number passes both checks,
                                // and before the code request is queued.
                                btnCaptcha.start(30);

                                HashMap<String, String> params = new HashMap<>();
                                params.put("type", String.valueOf(2));
                                params.put("phone", phone);
                                //param必写:手机号码

                                StringRequest request = new StringRequest("http://account.example/misc/sendphonecode", params, null);
                                // The code request above has no response listener, so whether the
                                // code was sent is never reported; it gets a 15000 ms timeout.
                                RetryPolicy retryPolicy = new DefaultRetryPolicy(15000, -1, 1.0f);
                                request.setRetryPolicy(retryPolicy);
                                Netroid.add(request);
                            }
                        }
                    });

                    final MaterialDialog dialog = new MaterialDialog(ProfileEditActivity.this);
                    dialog.setCanceledOnTouchOutside(true)
                            .setTitle(R.string.bind_mobile_phone)
                            .setContentView(view)
                            .setPositiveButton(R.string.confirm, new MaterialDialog.OnClickListener() {
                                @Override
                                public void onClick(MaterialDialog dialog, View v) {
                                    // Checks run in order: empty phone, empty captcha, then phone
                                    // format. The dialog stays open on any failure so the user can
                                    // correct the input.
                                    String phone = etPhone.getText().toString();
                                    String captcha = etCaptcha.getText().toString();
                                    if (TextUtils.isEmpty(phone)) {
                                        showToast(R.string.please_input_phone_number);
                                    } else if (TextUtils.isEmpty(captcha)) {
                                        showToast(R.string.please_input_message_captcha);
                                    } else if (!FormatUtils.checkPhoneNumber(phone)) {
                                        showToast(R.string.phone_number_format_error);
                                    } else {
                                        // The bind request is only queued here; the dialog closes
                                        // at once and the result arrives later as a toast.
                                        bindPhoneNumber(phone, captcha);
                                        dialog.dismiss();
                                    }

                                }
                            })
                            .setNegativeButton(R.string.cancel, new MaterialDialog.OnClickListener() {
                                @Override
                                public void onClick(MaterialDialog dialog, View v) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                }
            }
        });
    }

    /**
     * Sends the token, phone and captcha to the account server. The phone is final because the
     * success callback stores and shows it after the response arrives.
     */
    public void bindPhoneNumber(final String phone, String captcha) {
        final UserPreference pref = new UserPreference(getApplicationContext());
        String token = pref.getToken();

        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("phone", phone);
        params.put("phonecode", captcha);

        StringRequest request = new StringRequest("http://account.example/bind/bindphone", params, new Netroid.ResponseListener<Void>() {
            @Override
            public void onSuccess(Void[] response) {
                // Code 1 from the response is the only success case; any other code shows the
                // server's message inside the failure text.
                if (getCode() == 1) {
                    pref.setPhone(phone);
                    pref.commit();

                    tvPhone.setText(phone);
                    // The mall server is told about the phone only after the account server
                    // accepted it and the preference was committed.
                    editPhoneNumber(phone);
                    showToast(getString(R.string.bind_phone_success, phone));
                } else {
                    showToast(getString(R.string.bind_phone_failure, getMessage()));
                }
            }

            @Override
            public void onError(NetroidError error) {
                // Network and parse errors show a fixed failure text instead of a server message.
                showToast(getString(R.string.bind_phone_failure, "未知异常"));
            }
        });

        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1.0f);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    /**
     * Copies the bound phone to the mall server under the logged-in user id.
     */
    public void editPhoneNumber(String phone) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("mobilephone", phone);

        StringRequest request = new StringRequest("http://mall.example/account/bindmobilephone", params, new Netroid.ResponseListener<Void>() {
            @Override
            public void onSuccess(Void[] response) {
                // The toast is shown only when the response's record count is above zero; zero or
                // a failed request stays silent.
                if (getRecordCount() > 0) {
                    showToast(getString(R.string.fumi_get_value, getRecordCount()));
                }
            }
        });

        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    /**
     * Each tap inflates a new gender dialog, so no dialog state carries over between taps.
     */
    private void onGenderItemListener() {
        llGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = LayoutInflater.from(ProfileEditActivity.this).inflate(R.layout.dialog_select_gender, null);
                final MaterialDialog dialog = new MaterialDialog(ProfileEditActivity.this);
                dialog.setCanceledOnTouchOutside(true)
                        .setTitle(R.string.setup_gender)
                        .setContentView(view);

                view.findViewById(R.id.fl_select_gender_man).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String str = tvGender.getText().toString();
                        // Compares the display string for code 1 with the text on screen and sends
                        // a request only when the gender would change; the dialog closes either
                        // way.
                        if (!Utils.getGender(1).equals(str)) {
                            updateGender(1);
                        }
                        dialog.dismiss();
                    }
                });
                view.findViewById(R.id.fl_select_gender_woman).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String str = tvGender.getText().toString();
                        // Same check for code 2, so picking the gender already shown closes the
                        // dialog without a request.
                        if (!Utils.getGender(2).equals(str)) {
                            updateGender(2);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Sends the gender code (1 or 2) with type 4 to the account server. The code is final so the
     * callback can map it to display text and pass it on to the mall server.
     */
    public void updateGender(final int gender) {
        final UserPreference pref = new UserPreference(getApplicationContext());
        String token = pref.getToken();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("type", String.valueOf(4));
        params.put("gender", String.valueOf(gender));
        //param必写：性别 1：男、2：女

        StringRequest request = new StringRequest("http://account.example/profile/resetinfo", params, new Netroid.ResponseListener<Void>() {
            @Override
            public void onSuccess(Void[] response) {
                if (getCode() == 1) {
                    showToast(R.string.setting_success);

                    // The preference stores the display string from Utils.getGender, not the
                    // number, and the gender dialog compares against that string.
                    String _gender = Utils.getGender(gender);
                    pref.setGender(_gender);
                    pref.commit();

                    tvGender.setText(_gender);
                    editGender(gender);
                } else {
                    showToast(R.string.setting_failure);
                }
            }

            @Override
            public void onError(NetroidError error) {
                showToast(R.string.setting_failure);
            }
        });

        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1.0f);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    /**
     * Copies the numeric gender to the mall server; the request has no listener, so its outcome is
     * not checked.
     */
    public void editGender(int gender) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("gender", String.valueOf(gender));
        //param必写：性别 1：男、2：女

        StringRequest request = new StringRequest("http://mall.example/account/editgender", params, null);
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1.0f);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    /**
     * The dialog is pre-filled from the stored nickname, not from the text view.
     */
    private void onNickNameItemListener() {
        llNickName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final UserPreference pref = new UserPreference(getApplicationContext());
                String nickname = pref.getNickName();
                View view = LayoutInflater.from(ProfileEditActivity.this).inflate(R.layout.dialog_edit_nickname, null);
                final EditText editText = (EditText) view.findViewById(R.id.tv_edit_nickname);

                // The emoji filter is attached before the stored nickname is put into the field.
                EmojiFilter.set(editText);

                if (!TextUtils.isEmpty(nickname)) {
                    editText.setText(nickname);
                }
                final MaterialDialog dialog = new MaterialDialog(ProfileEditActivity.this);
                dialog.setCanceledOnTouchOutside(true)
                        .setTitle(R.string.setup_nickname)
                        .setContentView(view)
                        .setPositiveButton(R.string.confirm, new MaterialDialog.OnClickListener() {
                            @Override
                            public void onClick(MaterialDialog dialog, View v) {
                                // An empty entry or one equal to the nickname on screen sends
                                // nothing, and the dialog is dismissed in every case.
                                String str = tvNickName.getText().toString();
                                String nickname = editText.getText().toString();
                                if (!TextUtils.isEmpty(nickname)) {
                                    if (!nickname.equals(str))
                                        updateNickName(nickname);
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new MaterialDialog.OnClickListener() {
                            @Override
                            public void onClick(MaterialDialog dialog, View v) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            }
        });
    }

    /**
     * Uses the same account endpoint and type 4 as updateGender, but sends a nickname field
     * instead of gender.
     */
    public void updateNickName(final String nickname) {
        final UserPreference pref = new UserPreference(getApplicationContext());
        String token = pref.getToken();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("type", String.valueOf(4));
        params.put("nickname", nickname);
        //nickname昵称

        StringRequest request = new StringRequest("http://account.example/profile/resetinfo", params, new Netroid.ResponseListener<Void>() {
            @Override
            public void onSuccess(Void[] response) {
                if (getCode() == 1) {
                    showToast(R.string.setting_success);
                    // Marks the activity result as OK so the screen that started this one can see
                    // that the nickname changed.
                    setResult(RESULT_OK);

                    pref.setNickName(nickname);
                    pref.commit();

                    tvNickName.setText(nickname);

                    // As with phone and gender, the mall copy is sent only after the account
                    // server's success code.
                    editNickName(nickname);
                } else {
                    showToast(R.string.setting_failure);
                }
            }

            @Override
            public void onError(NetroidError error) {
                showToast(R.string.setting_failure);
            }
        });

        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1.0F);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    /**
     * Copies the nickname to the mall server; the null listener means its failure goes unnoticed.
     */
    public void editNickName(String nickname) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("nickname", nickname);
        StringRequest request = new StringRequest("http://mall.example/account/editnickname", params, null);

        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    private void onConsigneeInfoItemClick() {
        llConsignee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the consignee screen with no extras.
                startActivity(ConsigneeInfoActivity.class, null);
            }
        });
    }
}
