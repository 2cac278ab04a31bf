/*
 * Runs the app's main screen: a five-page ViewPager with custom tab views, plus a toolbar avatar
 * that opens the profile screen and shows a badge when the server reports unseen items. onCreate
 * builds the TabItem array before the adapter, because the adapter reads fragments and titles from
 * that array, and instantiateItem writes restored fragments back into it. The avatar image is
 * fetched at creation and fetched again, bypassing the cache, after a result of RESULT_OK. The
 * badge is queried again in onStart each time the screen becomes visible.
 */
package com.weltano.yfl.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.request.ImageRequest;
import com.talrinex.material.compat.StatusBarCompat;
import com.weltano.yfl.R;
import com.weltano.yfl.URL;
import com.weltano.yfl.entity.ProfileBadgeEntity;
import com.weltano.yfl.fragment.CircleFragment;
import com.weltano.yfl.fragment.CommentFragment;
import com.weltano.yfl.fragment.FindFragment;
import com.weltano.yfl.fragment.TeaHouseFragment;
import com.weltano.yfl.fragment.WelfareFragment;
import com.weltano.yfl.listener.OnScrollToTopListener;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.utils.ArrayUtils;
import com.weltano.yfl.utils.BannedUtils;
import com.weltano.yfl.view.AvatarActionProvider;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity
{
    private AvatarActionProvider mAvatarProvider;

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    /**
     * The tab array, getCount and the five assignments in onCreate all rely on this count, so
     * adding a tab means changing all three.
     */
    private final int mTabSize = 5;
    private TabItem[] mTabItems = new TabItem[mTabSize];
    private TabFragmentPagerAdapter mPagerAdapter;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        StatusBarCompat
                .setStatusBarColor(MainActivity.this, getResources().getColor(R.color.colorPrimary));

        getToolBar().setTitle(null);
        getToolBar().setNavigationIcon(null);
        getToolBar().setLogo(R.mipmap.ic_main_logo);
        // The menu must be inflated here, before findItem below, or the avatar item lookup would
        // find nothing.
        getToolBar().inflateMenu(R.menu.main);
        getToolBar().setBackgroundResource(R.color.colorPrimary);
        hideDivider();

        MenuItem avatarItem = getToolBar().getMenu().findItem(R.id.item_main_avatar);
        // The cast assumes the main menu declares an AvatarActionProvider on this item; any other
        // provider throws ClassCastException.
        mAvatarProvider = (AvatarActionProvider) MenuItemCompat.getActionProvider(avatarItem);
        mAvatarProvider.setBadgeVisibility(View.VISIBLE);
        mAvatarProvider.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // Request code 1 is not checked on return: onActivityResult reacts to any
                // RESULT_OK.
                startActivityForResult(ProfileActivity.class, 1, null);
            }
        });

        setContentView(R.layout.activity_main);
        mTabLayout = (TabLayout) findViewById(R.id.tl_main);
        mViewPager = (ViewPager) findViewById(R.id.vp_main);

        // Each slot gets its fragment and inflated tab view here, before the adapter exists, since
        // getItem and getPageTitle index this array.
        mTabItems[0] = new TabItem("发现", new FindFragment());
        mTabItems[1] = new TabItem("热评", new CommentFragment());
        mTabItems[2] = new TabItem("福利", new WelfareFragment());
        mTabItems[3] = new TabItem("贵圈", new CircleFragment());
        mTabItems[4] = new TabItem("茶馆", new TeaHouseFragment());

        // Pages 2, 3 and 4 start with their dots shown; setWelfareDot, setGuildDot and setTeaDot
        // toggle the same indices later.
        mTabItems[2].showBadge(true);
        mTabItems[3].showBadge(true);
        mTabItems[4].showBadge(true);

        mPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // setupWithViewPager creates one tab per adapter page, so custom views can only be
        // attached after this call.
        mTabLayout.setupWithViewPager(mViewPager);
        // getTabCount equals getCount, which is 5, so index i lines up with mTabItems[i].
        for (int i = 0; i < mTabLayout.getTabCount(); i++)
        {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null) tab.setCustomView(mTabItems[i].getItemView());
        }

        // false lets the cached image be used, within the one-day expiry set in requestUserAvatar.
        requestUserAvatar(false);
        // This hides the badge until updateProfileBadges, run from onStart, sets it to VISIBLE or
        // GONE.
        mAvatarProvider.setBadgeVisibility(View.INVISIBLE);

        PushAgent pushAgent = PushAgent.getInstance(this);
        // The login user id is bound as a push alias of type "userId" only when pushing is
        // enabled.
        if (pushAgent.isEnabled())
        {
            pushAgent.setAlias(getAppContext().getLoginUserId(), "userId");
        }
    }

    @Override protected void onStart()
    {
        super.onStart();

        // onStart runs on every return to the foreground, so the avatar badge is re-queried each
        // time rather than once.
        updateProfileBadges();
    }

    public void onFloatButtonClick(View view)
    {
        int currentIndex = mViewPager.getCurrentItem();
        // The cast requires every tab fragment to implement OnScrollToTopListener, or a
        // ClassCastException follows; getItem yields the live fragment because instantiateItem
        // keeps the array current.
        OnScrollToTopListener listener =
                (OnScrollToTopListener) mPagerAdapter.getItem(currentIndex);
        if (listener != null)
        {
            listener.scrollToTop();
        }
    }

    @Override public void onBackPressed()
    {
        // The task goes to the background instead of finishing, so this activity and its pages
        // stay alive.
        moveTaskToBack(true);
    }

    public void requestUserAvatar(boolean forceUpdate)
    {
        final String userId = getAppContext().getLoginUserId();
        // With no logged-in user id, nothing is requested and the avatar keeps its current image.
        if (!TextUtils.isEmpty(userId))
        {
            String imageUrl = URL.getAvatarUrl(userId, URL.AvatarSize.MEDIUM);
            ImageRequest imageRequest = new ImageRequest(imageUrl, new Listener<Bitmap>()
            {
                @Override public void onSuccess(Bitmap bitmap)
                {
                    mAvatarProvider.setImageBitmap(bitmap);
                }
            }, 100, 100, Bitmap.Config.RGB_565);
            // forceUpdate is passed straight to the request; onActivityResult passes true so a
            // changed avatar replaces the cached copy.
            imageRequest.setForceUpdate(forceUpdate);
            imageRequest.setCacheExpireTime(TimeUnit.DAYS, 1);
            Netroid.add(imageRequest);
        }
    }

    private void updateProfileBadges()
    {
        HashMap<String, String> params = new HashMap<>();
        // Only the login user id is sent; the reply is parsed into an array of ProfileBadgeEntity.
        params.put("userid", getAppContext().getLoginUserId());
        StringRequest request =
                new StringRequest("http://api.app.example/account/getmyselfview", params, new Netroid.ResponseListener<ProfileBadgeEntity>()
                {
                    @Override public void onSuccess(ProfileBadgeEntity[] response)
                    {
                        // An empty reply or a failed request both hide the badge with GONE rather
                        // than leave it in its last state.
                        if (ArrayUtils.isEmpty(response))
                        {
                            mAvatarProvider.setBadgeVisibility(View.GONE);
                        }
                        else
                        {
                            ProfileBadgeEntity data = response[0];
                            // Only the first entry counts, and any one flag equal to 1 shows the
                            // badge; for example userreplyview 0, sysreplyview 1 and orderview 0
                            // gives VISIBLE.
                            if (data.getUserreplyview() == 1 || data.getSysreplyview() == 1
                                    || data.getOrderview() == 1)
                            {
                                mAvatarProvider.setBadgeVisibility(View.VISIBLE);
                            }
                            else
                            {
                                mAvatarProvider.setBadgeVisibility(View.GONE);
                            }
                        }
                    }

                    @Override public void onError(NetroidError error)
                    {
                        mAvatarProvider.setBadgeVisibility(View.GONE);
                    }
                });
        Netroid.add(request);
    }

    @Override public boolean onMenuItemClick(MenuItem item)
    {
        boolean toReturn;
        if (item.getItemId() == R.id.item_main_search)
        {

            // SearchActivity is opened only from the Runnable handed to BannedUtils.GetBanned,
            // along with the user id and the values 0 and 12.
            BannedUtils.GetBanned(this, getAppContext().getLoginUserId(), 0, 12, new Runnable()
            {
                @Override public void run()
                {
                    startActivity(SearchActivity.class, null);
                }
            });
            // The search click is consumed here; all other items fall through to the base class.
            toReturn = true;
        }
        else
        {
            toReturn = super.onMenuItemClick(item);
        }
        return toReturn;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            // true bypasses the one-day image cache, and the badge is hidden until the next badge
            // query.
            requestUserAvatar(true);
            mAvatarProvider.setBadgeVisibility(View.INVISIBLE);
        }
    }

    public void setWelfareDot(boolean value)
    {
        mTabItems[2].showBadge(value);
    }

    public void setGuildDot(boolean value)
    {
        mTabItems[3].showBadge(value);
    }

    public void setTeaDot(boolean value)
    {
        mTabItems[4].showBadge(value);
    }

    class TabViewHolder
    {
        View itemView;
        TextView tvTitle;
        ImageView ivBadge;

        public TabViewHolder()
        {
            // The tab view is inflated with no parent so it can be handed to Tab.setCustomView.
            itemView = LayoutInflater.from(MainActivity.this).inflate(R.layout.main_tab_item, null);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_main_tab_item_text);
            ivBadge = (ImageView) itemView.findViewById(R.id.iv_main_tab_item_badge);
        }
    }

    /**
     * Pairs a page's title and fragment with its tab view; fragment is reassigned by the adapter
     * when the fragment manager supplies its own instance.
     */
    class TabItem
    {
        CharSequence title;
        Fragment fragment;
        TabViewHolder holder;

        public TabItem(CharSequence title, Fragment fragment)
        {
            this.title = title;
            this.fragment = fragment;
            this.holder = new TabViewHolder();
            setText(title);
        }

        public void setText(CharSequence text)
        {
            holder.tvTitle.setText(text);
        }

        public void showBadge(boolean show)
        {
            holder.ivBadge.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }

        public View getItemView()
        {
            return holder.itemView;
        }
    }

    class TabFragmentPagerAdapter extends FragmentPagerAdapter
    {
        public TabFragmentPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        /**
         * Returns the fragment built in onCreate, or the prior instance the fragment manager
         * restored by position, once instantiateItem has put it in its place.
         */
        @Override public Fragment getItem(int position)
        {
            return mTabItems[position].fragment;
        }

        @Override public Object instantiateItem(ViewGroup container, int position)
        {
            // When the fragment manager already holds a fragment for this position, super returns
            // that one instead of calling getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Storing the returned instance keeps mTabItems pointing at the fragment on screen,
            // which onFloatButtonClick and getItem depend on.
            mTabItems[position].fragment = fragment;
            return fragment;
        }

        @Override public int getCount()
        {
            return mTabSize;
        }

        @Override public CharSequence getPageTitle(int position)
        {
            // setupWithViewPager reads these titles, though the custom views set in onCreate then
            // show their own copy.
            return mTabItems[position].title;
        }
    }
}
