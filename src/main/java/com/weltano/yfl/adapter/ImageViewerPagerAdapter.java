/*
 * Pager adapter that supplies one image-viewer fragment per URL in the list.
 */
package com.weltano.yfl.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.weltano.yfl.fragment.ImageViewerFragment;

import java.util.List;

public class ImageViewerPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Held by reference, so later changes to the list show only after notifyDataSetChanged.
     */
    private List<String> urls;

    public ImageViewerPagerAdapter(FragmentManager fm, List<String> urls) {
        super(fm);
        this.urls = urls;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built each time the pager asks for a page.
        return ImageViewerFragment.newInstance(urls.get(position));
    }

    @Override
    public int getCount() {
        return urls.size();
    }
}
