/*
 * A two-tab page of circle lists built on SwitchPageActivity. The left and right tabs each get a
 * CircleListFragment for the logged-in user that differ only in the type argument. The center slot
 * is left out, with a blank tag and a null fragment. After the base data load it selects item 0.
 */
package com.weltano.yfl.activity;

import android.os.Bundle;

import com.weltano.yfl.R;
import com.weltano.yfl.fragment.BaseFragment;
import com.weltano.yfl.fragment.CircleListFragment;

public class CircleListActivity extends SwitchPageActivity {
    @Override
    protected void initVariables() {
        super.initVariables();
    }

    @Override
    protected void loadData() {
        super.loadData();
        selectCurrentItem(0);
    }

    @Override
    public String getLeftTag() {
        return getString(R.string.basthot);
    }

    @Override
    public String getCenterTag() {
        return "";
    }

    @Override
    public String getRightTag() {
        return getString(R.string.bastnew);
    }

    @Override
    public BaseFragment getLeftFragment() {
        // A new fragment is built on every call, with the user id and type passed as arguments.
        BaseFragment mFragment = new CircleListFragment();
        Bundle bundle=new Bundle();
        bundle.putString("userId",getAppContext().getLoginUserId());
        bundle.putInt("type",0);//0-热门;1最新
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public BaseFragment getCenterFragment() {
        // Null, together with the empty center tag, gives the base class no center page.
        return null;
    }

    @Override
    public BaseFragment getRightFragment() {
        BaseFragment mFragment = new CircleListFragment();
        Bundle bundle=new Bundle();
        bundle.putString("userId",getAppContext().getLoginUserId());
        bundle.putInt("type",1);//0-热门;1最新
        mFragment.setArguments(bundle);
        return mFragment;
    }
}
