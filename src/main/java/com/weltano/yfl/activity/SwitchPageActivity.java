/*
 * Base screen with up to three tabs (left, center, right) over one fragment container. A subclass
 * supplies a title and a fragment for each slot, and a null fragment hides that slot's tab. When
 * the TabGroup selection changes, the container's fragment is replaced and onPageChanged is called
 * with the slot index 0, 1 or 2. onCreate calls initVariables, initView and loadData in that
 * order, and initView calls the abstract getters once and keeps what they return. The selection
 * and badge methods take the same 0 to 2 indexes and ignore slots that have no fragment.
 */
package com.weltano.yfl.activity;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltano.yfl.R;
import com.weltano.yfl.fragment.BaseFragment;
import com.weltano.yfl.view.TabGroup;

public abstract class SwitchPageActivity extends BaseActivity {
    protected TabGroup tabGroup;
    protected View tabLeft, tabCenter, tabRight;
    private TextView tvLeft, tvCenter, tvRight;
    private ImageView ivLeftBadge, ivCenterBadge, ivRightBadge;

    private String mLeftTag, mCenterTag, mRightTag;
    private BaseFragment mLeftFragment, mCenterFragment, mRightFragment;

    /**
     * The fragment most recently passed to replaceFragment. It is null until the first tab change,
     * and also after a change to a slot without a fragment.
     */
    private BaseFragment mCurrentFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariables();
        initView(savedInstanceState);
        loadData();
    }

    /**
     * Empty hook, run before any view exists.
     */
    protected void initVariables() {

    }

    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_switch_page);
        tabGroup = (TabGroup) findViewById(R.id.tg_switch_page_tab);
        tabLeft = findViewById(R.id.rl_switch_page_left);
        tabCenter = findViewById(R.id.rl_switch_page_center);
        tabRight = findViewById(R.id.rl_switch_page_right);
        tvLeft = (TextView) findViewById(R.id.tv_switch_page_left);
        tvCenter = (TextView) findViewById(R.id.tv_switch_page_center);
        tvRight = (TextView) findViewById(R.id.tv_switch_page_right);
        ivLeftBadge = (ImageView) findViewById(R.id.iv_switch_page_left_badge);
        ivCenterBadge = (ImageView) findViewById(R.id.iv_switch_page_center_badge);
        ivRightBadge = (ImageView) findViewById(R.id.iv_switch_page_right_badge);

        // Each tag is both the tab's label text and the tag used in the fragment transaction.
        mLeftTag = getLeftTag();
        mCenterTag = getCenterTag();
        mRightTag = getRightTag();

        tvLeft.setText(mLeftTag);
        tvCenter.setText(mCenterTag);
        tvRight.setText(mRightTag);

        // Fetched only here, so every later switch reuses the same three instances.
        mLeftFragment = getLeftFragment();
        mCenterFragment = getCenterFragment();
        mRightFragment = getRightFragment();

        if (mLeftFragment == null) {
            tabLeft.setVisibility(View.GONE);
        }
        if (mCenterFragment == null) {
            tabCenter.setVisibility(View.GONE);
        }
        if (mRightFragment == null) {
            tabRight.setVisibility(View.GONE);
        }

        // Registered last, after the tags and fragments it reads have been set.
        setOnFragmentChangeListener();
    }

    protected void loadData() {

    }

    /**
     * Maps 0, 1 and 2 to the tab view ids. Any other index, or a slot whose fragment is null, is
     * ignored. The method only calls tabGroup.select and does not replace the fragment itself.
     */
    public void selectCurrentItem(int index) {
        switch (index) {
            case 0:
                if (mLeftFragment != null) {
                    tabGroup.select(R.id.rl_switch_page_left);
                }
                break;
            case 1:
                if (mCenterFragment != null) {
                    tabGroup.select(R.id.rl_switch_page_center);
                }
                break;
            case 2:
                if (mRightFragment != null) {
                    tabGroup.select(R.id.rl_switch_page_right);
                }
                break;
        }
    }

    /**
     * Uses the same index mapping as selectCurrentItem. Slots without a fragment keep their badge
     * unchanged.
     */
    public void showBadge(int index) {
        switch (index) {
            case 0:
                if (mLeftFragment != null) {
                    ivLeftBadge.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                if (mCenterFragment != null) {
                    ivCenterBadge.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                if (mRightFragment != null) {
                    ivRightBadge.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    public void hideBadge(int index) {
        switch (index) {
            case 0:
                if (mLeftFragment != null) {
                    ivLeftBadge.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (mCenterFragment != null) {
                    ivCenterBadge.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (mRightFragment != null) {
                    ivRightBadge.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void setOnFragmentChangeListener() {
        tabGroup.setOnSelectedChangeListener(new TabGroup.OnSelectedChangeListener() {
            @Override
            public void onSelectedChanged(TabGroup group, @IdRes int checkedId) {
                // Maps each tab view id back to its slot, replacing the fragment before telling
                // subclasses through onPageChanged.
                switch (checkedId) {
                    case R.id.rl_switch_page_left:
                        replaceFragment(mLeftFragment, mLeftTag);
                        onPageChanged(mLeftFragment, mLeftTag, 0);
                        break;
                    case R.id.rl_switch_page_center:
                        replaceFragment(mCenterFragment, mCenterTag);
                        onPageChanged(mCenterFragment, mCenterTag, 1);
                        break;
                    case R.id.rl_switch_page_right:
                        replaceFragment(mRightFragment, mRightTag);
                        onPageChanged(mRightFragment, mRightTag, 2);
                        break;
                }
            }
        });
    }

    private void replaceFragment(BaseFragment fragment, String tag) {
        // Set before the null check, so selecting an empty slot clears the current fragment but
        // leaves the container as it was.
        mCurrentFragment = fragment;
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fl_switch_page_container, fragment, tag);
            ft.commit();
        }
    }

    /**
     * Empty hook. It is called after every handled tab change, even when the fragment is null.
     */
    public void onPageChanged(BaseFragment fragment, String tag, int index) {

    }

    public abstract String getLeftTag();

    public abstract String getCenterTag();

    public abstract String getRightTag();

    public abstract BaseFragment getLeftFragment();

    public abstract BaseFragment getCenterFragment();

    public abstract BaseFragment getRightFragment();

    public BaseFragment getCurrentFragment() {
        return mCurrentFragment;
    }
}
