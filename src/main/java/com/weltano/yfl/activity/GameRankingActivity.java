/*
 * Hosts four ranking tabs in a ViewPager tied to a TabLayout, each tab a GameRankingFragment built
 * with kind 1 to 4. It opens on the tab given by the intent's "index" extra, and a toolbar menu
 * item opens a local help page.
 */
package com.weltano.yfl.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.weltano.yfl.R;
import com.weltano.yfl.adapter.TabFragmentPagerAdapter;
import com.weltano.yfl.fragment.GameRankingFragment;

public class GameRankingActivity extends BaseActivity {

    ViewPager mViewPager;
    TabLayout mTabLayout;
    /**
     * Zero-based position of the tab to open first; it stays 0, the first tab, when no extras are
     * present.
     */
    private int index;
    private TabFragmentPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            index = bundle.getInt("index");
        }

        getToolBar().inflateMenu(R.menu.ranking);


        setContentView(R.layout.activity_ranking);
        mTabLayout = (TabLayout) findViewById(R.id.tl_billboard);
        mViewPager = (ViewPager) findViewById(R.id.vp_billboard);
        mPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
        mPagerAdapter.addTabItem(TabFragmentPagerAdapter.newItem("热门榜", GameRankingFragment.newInstance(1)));
        mPagerAdapter.addTabItem(TabFragmentPagerAdapter.newItem("好评榜", GameRankingFragment.newInstance(2)));
        mPagerAdapter.addTabItem(TabFragmentPagerAdapter.newItem("差评榜", GameRankingFragment.newInstance(3)));
        mPagerAdapter.addTabItem(TabFragmentPagerAdapter.newItem("下载榜", GameRankingFragment.newInstance(4)));
        mViewPager.setAdapter(mPagerAdapter);
        // Binding after setAdapter lets the TabLayout take its four tab titles from the pager
        // adapter's page titles.
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.setCurrentItem(Math.min(index, 4));
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.explanation) {
            WebBaseActivity.accessTo(this, "排行榜说明", "file:///android_asset/game_billboard_intro.html");
            // Returning true marks the explanation item as handled; every other item is left to
            // the base class.
            result = true;
        } else
            result = super.onMenuItemClick(item);
        return result;
    }

}
