/*
 * Drives a registration screen that switches between a phone-number form and a username form, then
 * logs the new account in. switchFragment keeps curFragment in step with the toolbar title. On the
 * animated path it hands off to applyRotation, whose listener DisplayNextView posts a SwapViews
 * runnable that replaces the fragment and turns the container back into view. login sends the
 * registered user's fields with an invite code and device identifier, and on an accepted response
 * opens MainActivity and closes this screen.
 */
package com.weltano.yfl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.RetryPolicy;
import com.weltano.yfl.R;
import com.weltano.yfl.dialog.NetworkSettingDialog;
import com.weltano.yfl.entity.UserInfoEntity;
import com.weltano.yfl.fragment.PhoneRegisterFragment;
import com.weltano.yfl.fragment.UsernameRegisterFragment;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.utils.Network;
import com.weltano.yfl.utils.Rotate3dAnimation;

import java.util.HashMap;

public class RegisterActivity extends BaseActivity {
    private RelativeLayout container;
    private PhoneRegisterFragment phoneRegisterFragment;
    private UsernameRegisterFragment userRegisterFragment;
    /**
     * Starts as null, so the first switchFragment call falls into the else branch and shows the
     * phone form; after that, each call flips between the two fragments.
     */
    private Fragment curFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getToolBar().inflateMenu(R.menu.register);
        getToolBar().setNavigationIcon(R.mipmap.close_btn);
        // The close icon reports RESULT_OK to the caller before finishing, the same result code
        // used elsewhere for a normal exit.
        getToolBar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        setContentView(R.layout.activity_register);

        container = (RelativeLayout) findViewById(R.id.container);
        phoneRegisterFragment = new PhoneRegisterFragment();
        userRegisterFragment = new UsernameRegisterFragment();

        // The first page is shown without animation, because the container has no measured size
        // yet for the rotation pivot.
        switchFragment(false);
    }

    /**
     * 切换注册页面
     */
    public void switchFragment(boolean anim) {
        FragmentTransaction ft;
        // Toggles by comparing against the phone fragment. Example: after onCreate curFragment is
        // the phone form, so the next call moves to the username form, rotating 0→90; the call
        // after that goes back, rotating 0→-90.
        if (curFragment == phoneRegisterFragment) {
            getToolBar().setTitle(R.string.user_name_register);
            // curFragment and the title change at once, but on the animated path the fragment
            // itself is replaced only at the midpoint, in SwapViews.
            curFragment = userRegisterFragment;
            if(anim) {
            applyRotation(true, userRegisterFragment, 0, 90);
            }else {
                ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container, userRegisterFragment);
                ft.commit();
            }
        } else {
            getToolBar().setTitle(R.string.mobile_phone_register);
            curFragment = phoneRegisterFragment;
            if(anim) {
                applyRotation(false, phoneRegisterFragment, 0, -90);
            }else {
                ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container, phoneRegisterFragment);
                ft.commit();
            }
        }
    }

    /**
     * Builds a form map from every field of the freshly registered entity. Numeric fields go
     * through String.valueOf and the rest are passed as returned. The request is then queued, and
     * UI feedback is driven entirely by the listener callbacks.
     */
    public void login(final UserInfoEntity entity, final String inviteCode) {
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
        // The invite code comes from the calling fragment and is sent as given.
        params.put("invitecode", inviteCode);
        params.put("device", getAppContext().getDeviceIdentifier());

        StringRequest request = new StringRequest("http://api.service-host.example/account/login", params,
                new Netroid.ResponseListener<Void>() {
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
                        // A code of 1 means the server answered in the expected form. isSuccess()
                        // then carries a status in which the negative values listed mark bans or a
                        // reused invite code, and any other value counts as a successful login.
                        if (getCode() == 1) {
                            switch (isSuccess()) {
                                case -999:
                                    showToast("该账号已被封");
                                    break;
                                case -997:
                                    showToast("该设备已被封");
                                    break;
                                case -996:
                                    showToast("该邀请码已经在这台设备上注册使用过");
                                    break;
                                default:
                                    int recordcount = getRecordCount();
                                    // A positive record count picks the message that includes the
                                    // count; zero or less shows the plain success text.
                                    showToast(recordcount > 0 ? getString(R.string.login_success2, recordcount)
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
                        // The network-settings dialog is offered only when no connection is
                        // available, but the failure toast is shown on every error.
                        if (!Network.isAvailable(RegisterActivity.this)) {
                            NetworkSettingDialog.show(RegisterActivity.this);
                        }
                        showToast(getString(R.string.login_failure, getMessage()));
                    }
                });

        // 10000 ms timeout, a retry count of -1 and a backoff multiplier of 1.0.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1.0f);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    public void startMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        // With CLEAR_TOP, an existing MainActivity in the task has the activities above it
        // removed, and finish() also drops this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * First half of a card flip: the container turns from start to end degrees around its centre.
     * zheng is passed through to SwapViews, where it picks the angle the second half starts from.
     */
    public void applyRotation(boolean zheng, Fragment fragment, float start, float end) {
        // The pivot is read at call time, so the container must already be laid out; a zero size
        // would put the pivot at the top-left corner.
        final float centerX = container.getWidth() / 2.0f;
        final float centerY = container.getHeight() / 2.0f;
        final Rotate3dAnimation rotation = new Rotate3dAnimation(this, start, end, centerX, centerY, 310.0f, true);
        rotation.setDuration(200);
        // fillAfter keeps the container at the end angle, edge-on, until the second half starts,
        // so the old page does not flash back.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView(zheng, fragment));
        container.startAnimation(rotation);
    }

    /**
     * Bridges the two halves of the flip: it reacts only to the end of the first rotation and
     * ignores start and repeat.
     */
    private final class DisplayNextView implements Animation.AnimationListener {
        private final boolean mPosition;
        private final Fragment mfragment;

        private DisplayNextView(boolean zheng, Fragment fragment) {
            mPosition = zheng;
            mfragment = fragment;
        }

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            // The swap is posted rather than run inside the callback, so the fragment transaction
            // and the new animation start after the finished animation's callback has returned.
            container.post(new SwapViews(mPosition, mfragment));
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Second half of the flip: it replaces the fragment while the container is edge-on, then
     * rotates it back to 0 degrees.
     */
    private final class SwapViews implements Runnable {
        private final boolean mPosition;
        private final Fragment mfragment;

        public SwapViews(boolean position, Fragment fragment) {
            mPosition = position;
            mfragment = fragment;
        }

        public void run() {
            final float centerX = container.getWidth() / 2.0f;
            final float centerY = container.getHeight() / 2.0f;
            Rotate3dAnimation rotation;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, mfragment);
            // The starting angle mirrors the first half, so the turn keeps its direction. Example:
            // forward goes 0→90, then -90→0, and backward goes 0→-90, then 90→0, for 400 ms in
            // all.
            if (mPosition) {
                rotation = new Rotate3dAnimation(RegisterActivity.this, -90, 0, centerX, centerY, 310.0f, false);
            } else {
                rotation = new Rotate3dAnimation(RegisterActivity.this, 90, 0, centerX, centerY, 310.0f, false);
            }
            transaction.commit();
            rotation.setDuration(200);
            rotation.setFillAfter(true);
            // Decelerating here balances the accelerating first half, so the flip slows as the new
            // page settles flat.
            rotation.setInterpolator(new DecelerateInterpolator());
            container.startAnimation(rotation);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean isClick;
        // The login menu item replaces this screen with LoginActivity instead of stacking on top
        // of it; every other item is left to the base class.
        if (item.getItemId() == R.id.item_login) {
            startActivity(LoginActivity.class, null);
            finish();
            isClick = true;
        } else {
            isClick = super.onMenuItemClick(item);
        }
        return isClick;
    }
}
