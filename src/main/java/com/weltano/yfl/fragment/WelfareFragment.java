/*
 * Builds the welfare screen: a grid of entry labels that open feature screens, and a two-tab area
 * that switches between a gift-bag list and a gift-code list held as child fragments. The entry
 * labels are decorated from mExecution, which starts as an empty entity and is replaced by the
 * first element of the activity-view response. requestData runs on lazy load, when a local
 * broadcast with ACTION arrives, and when a screen started with request code 1 returns.
 * onCreateView stores each label's original text as its view tag, and setEntry rebuilds the label
 * from that tag, so onCreateView must run before updateViews.
 */
package com.weltano.yfl.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltano.yfl.R;
import com.weltano.yfl.activity.AchievementActivity;
import com.weltano.yfl.activity.BalanceDetailActivity;
import com.weltano.yfl.activity.BaseActivity;
import com.weltano.yfl.activity.DownloadRewardActivity;
import com.weltano.yfl.activity.FMMallActivity;
import com.weltano.yfl.activity.GiftBagListActivity;
import com.weltano.yfl.activity.LoginActivity;
import com.weltano.yfl.activity.MainActivity;
import com.weltano.yfl.activity.RealMallActivity;
import com.weltano.yfl.activity.SignInActivity;
import com.weltano.yfl.activity.TaskListActivity;
import com.weltano.yfl.entity.GetExecutionEntity;
import com.weltano.yfl.listener.OnScrollToTopListener;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.utils.ArrayUtils;
import com.weltano.yfl.view.TabGroup;

import java.util.HashMap;

/**
 * 福利：签到、任务、成就、下载奖励、商城、礼包等入口，下方为免费礼包和我的礼包码
 */
public class WelfareFragment extends LazyLoadFragment implements View.OnClickListener, OnScrollToTopListener {

    /**
     * Local broadcasts with this action trigger requestData. The constant is private, so senders
     * in other classes must use the same literal string.
     */
    private static final String ACTION = "com.weltano.yfl.fragment.WelfareFragment.ACTION";

    /**
     * Every id here must be a TextView in fragment_welfare, because onCreateView casts each one
     * and makes this fragment its click listener. The free gift-bag tab is tagged separately and
     * is not routed through onClick.
     */
    private static final int[] ENTRY_IDS = {R.id.tv_welfare_signin, R.id.tv_welfare_task,
            R.id.tv_welfare_achievement, R.id.tv_welfare_download_reward, R.id.tv_welfare_fm_mall,
            R.id.tv_welfare_real_mall, R.id.tv_welfare_giftbag, R.id.tv_welfare_balance};

    private TabGroup mTabGroup;
    private GiftBagFragment mGiftBagFragment;
    private GiftCodeFragment mGiftCodeFragment;

    /**
     * Starts as an empty entity so updateViews and onClick never see null before the first
     * response arrives.
     */
    private GetExecutionEntity mExecution = new GetExecutionEntity();

    /** 商城兑换后刷新 */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            requestData();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so broadcasts are received even while
        // the view is gone. In that case requestData returns early when there is no activity, and
        // the response is ignored when getContentView is null.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new IntentFilter(ACTION));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_welfare, container, false);
        for (int id : ENTRY_IDS) {
            TextView entry = (TextView) view.findViewById(id);
            // The plain label is saved before any decoration, so setEntry can rebuild the text
            // from it each time instead of appending dots and counts to text that is already
            // decorated.
            entry.setTag(entry.getText());
            entry.setOnClickListener(this);
        }
        TextView tvFreeGiftBag = (TextView) view.findViewById(R.id.tv_welfare_free_giftbag);
        tvFreeGiftBag.setTag(tvFreeGiftBag.getText());

        mGiftBagFragment = new GiftBagFragment();
        mGiftCodeFragment = new GiftCodeFragment();
        // Both lists are added once to the same container and the code list starts hidden.
        // Switching tabs only toggles visibility, so each list keeps its loaded items and scroll
        // position.
        getChildFragmentManager().beginTransaction()
                .add(R.id.fl_welfare_container, mGiftBagFragment)
                .add(R.id.fl_welfare_container, mGiftCodeFragment)
                .hide(mGiftCodeFragment)
                .commit();

        mTabGroup = (TabGroup) view.findViewById(R.id.tg_welfare_giftbag);
        // Selected before the listener is attached, so this initial choice does not run the switch
        // transaction.
        mTabGroup.select(R.id.tv_welfare_free_giftbag);
        mTabGroup.setOnSelectedChangeListener(new TabGroup.OnSelectedChangeListener() {
            @Override
            public void onSelectedChanged(TabGroup group, @IdRes int checkedId) {
                boolean code = checkedId == R.id.tv_welfare_gift_code;
                getChildFragmentManager().beginTransaction()
                        .hide(code ? mGiftBagFragment : mGiftCodeFragment)
                        .show(code ? mGiftCodeFragment : mGiftBagFragment)
                        .commit();
                // The code list reloads from page 1 every time its tab is shown; the gift-bag list
                // is not reloaded on switching.
                if (code) {
                    mGiftCodeFragment.onRefresh();
                }
            }
        });
        // Decorates the labels with whatever mExecution holds now: the empty entity on first
        // creation, or the last response's values after the view is recreated.
        updateViews(view);
        return view;
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // The counts for the entry labels are fetched on lazy load rather than in onCreateView.
        requestData();
    }

    @Override
    public void scrollToTop() {
        // Picks the list under the selected tab. getListView stays null until that child's
        // initView has run, which is why it is checked.
        ListFragment<?> fragment = mTabGroup.getCheckedRadioButtonId() == R.id.tv_welfare_gift_code
                ? mGiftCodeFragment : mGiftBagFragment;
        if (fragment.getListView() != null) {
            fragment.getListView().scrollToPosition(0);
        }
    }

    @Override
    public void onClick(View v) {
        // Uses the latest response; before the first one arrives, these are the empty entity's
        // values.
        GetExecutionEntity e = mExecution;
        Bundle args = new Bundle();
        switch (v.getId()) {
            case R.id.tv_welfare_signin:
                startWithUser(SignInActivity.class, null);
                break;
            case R.id.tv_welfare_task:
                // The task screen receives done and total counts for the two task groups under
                // separate keys.
                args.putInt("everfinish", e.getTaskone());
                args.putInt("evernum", e.getTaskoneSum());
                args.putInt("finish", e.getTasktwo());
                args.putInt("num", e.getTasktwoSum());
                startWithUser(TaskListActivity.class, args);
                break;
            case R.id.tv_welfare_achievement:
                args.putInt("finish", e.getStep());
                args.putInt("num", e.getStepSum());
                startWithUser(AchievementActivity.class, args);
                break;
            case R.id.tv_welfare_download_reward:
                // This entry, the two malls and the gift-bag list open without a login check. All
                // targets use request code 1, the code onActivityResult refreshes on.
                startActivityForResult(DownloadRewardActivity.class, 1, null);
                break;
            case R.id.tv_welfare_fm_mall:
                // The balance from the last response is passed as a float.
                args.putFloat("mFumi", e.getBnftmoney());
                startActivityForResult(FMMallActivity.class, 1, args);
                break;
            case R.id.tv_welfare_real_mall:
                startActivityForResult(RealMallActivity.class, 1, null);
                break;
            case R.id.tv_welfare_giftbag:
                // 福米礼包
                args.putInt("type", 2);
                startActivityForResult(GiftBagListActivity.class, 1, args);
                break;
            case R.id.tv_welfare_balance:
                startWithUser(BalanceDetailActivity.class, null);
                break;
        }
    }

    /** 需要登录的页面 */
    private void startWithUser(Class<?> clazz, Bundle args) {
        // An empty or null login id opens the login screen instead of the target.
        if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
            LoginActivity.accessTo((BaseActivity) getActivity());
        } else {
            startActivityForResult(clazz, 1, args);
        }
    }

    /** 从入口页面返回后刷新计数 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored, so backing out of an entry screen without doing anything also
        // triggers a refresh.
        if (requestCode == 1) {
            requestData();
        }
    }

    private void requestData() {
        // Returns while detached, before getAppContext is used.
        if (getActivity() == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // Sent as it is, even when no user is logged in.
        params.put("userid", getAppContext().getLoginUserId());
        StringRequest request = new StringRequest("http://api.example/activity/getactivityview", params, new Netroid.ResponseListener<GetExecutionEntity>() {
            @Override
            public void onSuccess(GetExecutionEntity[] response) {
                // A response is applied only when the code is 1, at least one element is present
                // and the view exists; otherwise mExecution keeps its previous values.
                if (getCode() != 1 || ArrayUtils.isEmpty(response) || getContentView() == null) {
                    return;
                }
                // Only the first element is used; the response is treated as a single record.
                mExecution = response[0];
                updateViews(getContentView());
                // The host must be a MainActivity for this cast. Its welfare dot is on exactly
                // when welfareview equals 1.
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.setWelfareDot(mExecution.getWelfareview() == 1);
                }
            }
        });
        Netroid.add(request);
    }

    private void updateViews(View view) {
        GetExecutionEntity e = mExecution;
        setEntry(view, R.id.tv_welfare_signin, null, e.getSignview());
        // Counts from both task groups are summed. For example, 2 of 5 plus 1 of 3 shows 3/8.
        setEntry(view, R.id.tv_welfare_task, (e.getTaskone() + e.getTasktwo()) + "/" + (e.getTaskoneSum() + e.getTasktwoSum()), e.getTaskview());
        setEntry(view, R.id.tv_welfare_achievement, e.getStep() + "/" + e.getStepSum(), e.getRewardview());
        setEntry(view, R.id.tv_welfare_download_reward, null, e.getDownrewardview());
        setEntry(view, R.id.tv_welfare_real_mall, null, e.getRealproductview());
        // The balance is shown as a number and never gets a dot, because 0 is passed.
        setEntry(view, R.id.tv_welfare_balance, String.valueOf(e.getBnftmoney()), 0);
        // The free gift-bag tab label is decorated the same way, from the tag saved in
        // onCreateView.
        setEntry(view, R.id.tv_welfare_free_giftbag, null, e.getFreegiftbagview());
    }

    /** 标题后加红点(view为1时)，下一行显示计数 */
    private void setEntry(View view, int id, String sub, int dot) {
        TextView tv = (TextView) view.findViewById(id);
        // Because the text is rebuilt from the stored tag, repeated calls give the same result.
        // The dot is added only when dot is exactly 1.
        String html = tv.getTag() + (dot == 1 ? "<font color='#ff3b30'> ●</font>" : "");
        if (sub != null) {
            // The sub text goes into the markup as is, on a new line in smaller text. For example,
            // "3/8" renders as the title, a line break, then a small 3/8.
            html += "<br/><small>" + sub + "</small>";
        }
        tv.setText(Html.fromHtml(html));
    }
}
