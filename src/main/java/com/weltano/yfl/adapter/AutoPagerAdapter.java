/*
 * Supplies banner pages to a ViewPager. Each page is a full-size image view built on demand, with
 * its BannerEntity stored as the view's tag. Tapping a page reads that tag back and opens the
 * detail screen matching the banner type, passing the linked id. The list given to the constructor
 * is kept by reference, not copied.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.activity.ActivityDetailActivity;
import com.weltano.yfl.activity.AlbumDetailActivity;
import com.weltano.yfl.activity.CircleDetailActivity;
import com.weltano.yfl.activity.GameDetailActivity;
import com.weltano.yfl.activity.NewsDetailActivity;
import com.weltano.yfl.entity.BannerEntity;
import com.weltano.yfl.tools.SettingPreference;
import com.weltano.yfl.utils.Network;

import java.util.Collections;
import java.util.List;

public class AutoPagerAdapter extends PagerAdapter implements View.OnClickListener {

    private Context context;
    /**
     * Held as given, so changes the caller makes to this list show through getCount and
     * instantiateItem.
     */
    private final List<BannerEntity> mData;

    public AutoPagerAdapter(Context context, List<BannerEntity> data) {
        this.context = context;
        mData = data;
    }

    /**
     * 返回内部数据的只读视图
     *
     * @return {@link List}
     */
    public List<BannerEntity> getData() {
        return Collections.unmodifiableList(mData);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * instantiateItem returns the page view itself as its key, so an identity comparison is enough
     * here, and destroyItem can cast the key back to a View.
     */
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BannerEntity data = mData.get(position);

        SimpleDraweeView bannerView = new SimpleDraweeView(context);
        bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        bannerView.setLayoutParams(lp);
        bannerView.setPadding(0, 0, 0, 0);

        bannerView.setTag(data);

        // The image loads unless the device is off wifi while
        // SettingPreference.isProvincesFlowMode is on. For example, on mobile data with the mode
        // on, showThumb is false and the page is left blank.
        boolean showThumb;
        boolean isWifiState = Network.isWifi(context);
        boolean isPFMode = SettingPreference.isProvincesFlowMode(context);
        if (isWifiState || !isPFMode) {
            showThumb = true;
        } else {
            showThumb = false;
        }

        // A missing banner picture also gives a null URI, leaving the view empty.
        if (showThumb && !TextUtils.isEmpty(data.getBanner_pic())) {
            bannerView.setImageURI(Uri.parse(data.getBanner_pic()));
        } else {
            bannerView.setImageURI(null);
        }

        // One listener, this adapter, serves every page; the page's tag tells onClick which banner
        // was tapped.
        bannerView.setOnClickListener(this);
        container.addView(bannerView);
        return bannerView;
    }

    @Override
    public void onClick(View v) {
        BannerEntity data = (BannerEntity)v.getTag();
        /*1--游戏；2--活动；3--圈子；4--新闻；5--专辑*/
        int type = data.getBanner_type();
        // Each known type starts a different detail screen. Game links use the extra key gameId,
        // while the other four types use id. Any other type value does nothing.
        switch (type){
            case 1:
                Intent gameIntent = new Intent(context,GameDetailActivity.class);
                gameIntent.putExtra("gameId",data.getLinkid());
                context.startActivity(gameIntent);
                break;
            case 2:
                Intent activityIntent = new Intent(context,ActivityDetailActivity.class);
                activityIntent.putExtra("id",data.getLinkid());
                context.startActivity(activityIntent);
                break;
            case 3:
                Intent circleIntent = new Intent(context,CircleDetailActivity.class);
                circleIntent.putExtra("id",data.getLinkid());
                context.startActivity(circleIntent);
                break;
            case 4:
                Intent newsIntent = new Intent(context,NewsDetailActivity.class);
                newsIntent.putExtra("id",data.getLinkid());
                context.startActivity(newsIntent);
                break;
            case 5:
                Intent albumIntent = new Intent(context,AlbumDetailActivity.class);
                albumIntent.putExtra("id",data.getLinkid());
                context.startActivity(albumIntent);
                break;
        }
    }
}
