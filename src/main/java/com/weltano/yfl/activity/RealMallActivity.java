/*
 * Lists real-goods products in a two-column grid, loading pages of 10 for the logged-in user.
 * Tapping an item opens its detail screen with the product id. The base list activity is given the
 * request, adapter, layout manager and item spacing through the overridden methods.
 */
package com.weltano.yfl.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mobile.netroid.Request;
import com.weltano.yfl.R;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.RealMallAdapter;
import com.weltano.yfl.entity.RealMallEntity;
import com.weltano.yfl.net.StringRequest;

import java.util.HashMap;

public class RealMallActivity extends ListActivity<RealMallEntity> {
    private RealMallAdapter mAdapter;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        int p = getResources().getDimensionPixelOffset(R.dimen.item_horizontal_padding);
        View content = getContentView();
        // The content view's layout params must be MarginLayoutParams, or this cast throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
        layoutParams.setMargins(p, 0, p, 0);
        content.setLayoutParams(layoutParams);

    }

    @Override
    protected Request getRequest() {
        HashMap<String, String> params = new HashMap<>();
        // The page index comes from the base list activity, and each request asks for 10 items.
        params.put("pageindex", String.valueOf(getPageIndex()));
        params.put("pagesize", String.valueOf(10));
        params.put("userid", getAppContext().getLoginUserId());

        return new StringRequest("http://mall.example/mall/realproductlist", params, new DefaultResponseListener(RealMallEntity.class));
    }

    @Override
    protected BaseAdapter getAdapter() {
        mAdapter = new RealMallAdapter(this);
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View view, int position) {
                RealMallEntity entity = mAdapter.getData(position);

                Bundle bundle = new Bundle();
                // The detail screen receives the id as a string under the key "id".
                bundle.putString("id", String.valueOf(entity.getId()));

                startActivity(GoodsDetailActivity.class, bundle);

            }
        });
        return mAdapter;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        // Keeps any layout manager already set on the list and creates the two-column grid only
        // when there is none.
        RecyclerView.LayoutManager layoutManager = getListView().getLayoutManager();
        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(this, 2);
        }
        return layoutManager;
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // With two columns, odd positions are the right column and get a 10 dp left gap.
                // Position 3 gives 3 % 2 = 1, so it gets the gap.
                if (parent.getChildLayoutPosition(view) % 2 != 0) {
                    outRect.left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics());
                }

                // Positions 0 and 1 form the first row and get no top gap. From position 2 on,
                // position / 2 is at least 1, so 10 dp is added above.
                if (parent.getChildLayoutPosition(view) / 2 != 0) {
                    outRect.top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics());
                }
            }
        };
    }
}
