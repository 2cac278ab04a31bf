/*
 * Hosts three switchable pages for game recommendations, hot posts and essence posts. It hands the
 * parent switching class one tab label and one newly built fragment for each of the left, centre
 * and right slots, and opens on the first page once the view exists.
 */
package com.weltano.yfl.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.weltano.yfl.listener.OnScrollToTopListener;

public class CommentFragment extends SwitchPageFragment implements OnScrollToTopListener {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Index 0 is the left slot, so the game-recommendation page is shown first. This runs
        // after super.onViewCreated, so the parent's view setup is already done.
        selectCurrentItem(0);
    }

    @Override
    public String getLeftTag() {
        return "游戏推荐";
    }

    @Override
    public String getCenterTag() {
        return "热门帖";
    }

    @Override
    public String getRightTag() {
        return "精华帖";
    }

    @Override
    public BaseFragment getLeftFragment() {
        return GameRecommendFragment.newInstance();
    }

    @Override
    public BaseFragment getCenterFragment() {
        return HotCommentFragment.newInstance();
    }

    @Override
    public BaseFragment getRightFragment() {
        return EssenceCommentFragment.newInstance();
    }

    @Override
    public void scrollToTop() {

    }

}
