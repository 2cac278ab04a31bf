/*
 * Hosts up to three child fragments behind a three-tab bar and swaps the visible one into a
 * container when a tab is selected. Subclasses supply each tab's label and fragment; a null
 * fragment hides its tab, and indices 0, 1 and 2 stand for left, center and right throughout.
 * initVariables runs from onCreate, the views are built and the subclass getters read in
 * onCreateView, and loadData runs from onViewCreated, so state set in initVariables is ready
 * before the getters run. Every tab selection goes through one listener, which replaces the child
 * fragment, records it as current and then calls onPageChanged.
 */
package com.weltano.yfl.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltano.yfl.R;
import com.weltano.yfl.view.TabGroup;

public abstract class SwitchPageFragment extends BaseFragment {

    protected TabGroup tabGroup;
    protected View tabLeft;
    protected View tabCenter;
    protected View tabRight;

    private TextView tvLeft;
    private TextView tvCenter;
    private TextView tvRight;

    private ImageView ivLeftBadge;
    private ImageView ivCenterBadge;
    private ImageView ivRightBadge;

    private String mLeftTag;
    private String mCenterTag;
    private String mRightTag;

    private BaseFragment mLeftFragment;
    private BaseFragment mCenterFragment;
    private BaseFragment mRightFragment;

    /**
     * Set by replaceFragment on every handled selection; stays null until the first selection
     * reaches the listener.
     */
    private BaseFragment mCurrentFragment = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariables();
    }

    /**
     * Empty hook run in onCreate before any view exists; subclasses override it to prepare fields
     * that the tag and fragment getters use.
     */
    protected void initVariables() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.activity_switch_page, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    /**
     * Each getter is called once here, so later changes in what a subclass would return are not
     * picked up. The listener is registered last, after all three fragments are known.
     */
    protected void initView(View contentView) {
        tabGroup = (TabGroup) contentView.findViewById(R.id.tg_switch_page_tab);
        tabLeft = contentView.findViewById(R.id.rl_switch_page_left);
        tabCenter = contentView.findViewById(R.id.rl_switch_page_center);
        tabRight = contentView.findViewById(R.id.rl_switch_page_right);
        tvLeft = (TextView) contentView.findViewById(R.id.tv_switch_page_left);
        tvCenter = (TextView) contentView.findViewById(R.id.tv_switch_page_center);
        tvRight = (TextView) contentView.findViewById(R.id.tv_switch_page_right);
        ivLeftBadge = (ImageView) contentView.findViewById(R.id.iv_switch_page_left_badge);
        ivCenterBadge = (ImageView) contentView.findViewById(R.id.iv_switch_page_center_badge);
        ivRightBadge = (ImageView) contentView.findViewById(R.id.iv_switch_page_right_badge);
        mLeftTag = getLeftTag();
        mCenterTag = getCenterTag();
        mRightTag = getRightTag();
        tvLeft.setText(mLeftTag);
        tvCenter.setText(mCenterTag);
        tvRight.setText(mRightTag);
        mLeftFragment = getLeftFragment();
        mCenterFragment = getCenterFragment();
        mRightFragment = getRightFragment();
        // A tab with no fragment is hidden; the index methods below also skip it, so it can never
        // be selected or badged through them.
        if (mLeftFragment == null) {
            tabLeft.setVisibility(View.GONE);
        }
        if (mCenterFragment == null) {
            tabCenter.setVisibility(View.GONE);
        }
        if (mRightFragment == null) {
            tabRight.setVisibility(View.GONE);
        }
        setOnFragmentChangeListener();
    }

    /**
     * Empty hook that runs once the view hierarchy is built; subclasses override it to start
     * loading.
     */
    protected void loadData() {
    }

    /**
     * Indices outside 0 to 2, and tabs without a fragment, are ignored. For a valid index this
     * only checks the tab; the listener then does the switch.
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
     * For a hidden tab or an unknown index the badge is left untouched; hideBadge follows the same
     * rules.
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
                // The replace runs before onPageChanged, so an override sees the new fragment
                // already recorded as current and its transaction already queued.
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

    /**
     * Uses the child fragment manager, so the pages live inside this fragment. replace removes
     * whatever the container held and tags the new fragment with its tab label. A null fragment
     * still becomes current, but no transaction runs.
     */
    private void replaceFragment(BaseFragment fragment, String tag) {
        mCurrentFragment = fragment;
        if (fragment != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.fl_switch_page_container, fragment, tag);
            ft.commit();
        }
    }

    /**
     * Empty callback after each switch, with the fragment, its label and its index 0 to 2;
     * subclasses override it to react.
     */
    public void onPageChanged(BaseFragment fragment, String tag, int index) {

    }

    public BaseFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    /**
     * Labels are read once in initView, shown on the tabs and reused as the fragment tags.
     */
    public abstract String getLeftTag();

    public abstract String getCenterTag();

    public abstract String getRightTag();

    /**
     * Returning null from any of these three hides that tab.
     */
    public abstract BaseFragment getLeftFragment();

    public abstract BaseFragment getCenterFragment();

    public abstract BaseFragment getRightFragment();
}
