/*
 * Hosts a search screen that swaps a home fragment and a results fragment in one container, driven
 * by a SearchView in the toolbar. curFragment records which of the two is shown and is set only by
 * replaceFragment. searchResult and finish compare against it to decide whether to update results
 * in place, swap fragments or leave the screen.
 */
package com.weltano.yfl.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.weltano.yfl.R;
import com.weltano.yfl.fragment.BaseFragment;
import com.weltano.yfl.fragment.SearchHomeFragment;
import com.weltano.yfl.fragment.SearchResultFragment;

public class SearchActivity extends BaseActivity{

    BaseFragment curFragment;
    SearchHomeFragment mHomeFragment;
    SearchResultFragment mResultFragment;
    SearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mHomeFragment = new SearchHomeFragment();
        mResultFragment = new SearchResultFragment();
        getToolBar().inflateMenu(R.menu.search);
        MenuItem item=getToolBar().getMenu().findItem(R.id.item_search_view);
        mSearchView = (SearchView)MenuItemCompat.getActionView(item);
        // Expanded from the start, so the query field is visible without tapping the icon.
        mSearchView.setIconified(false);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String key) {
                boolean handle = false;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggles the soft keyboard on each submit; an empty query returns false, so the
                // submit is reported as unhandled.
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                if(!TextUtils.isEmpty(key)){
                    searchResult(key);
                    handle = true;
                }
                return handle;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        replaceFragment(mHomeFragment);
    }

    private void replaceFragment(BaseFragment fragment){
        if(fragment!=null){
            curFragment = fragment;
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fl_search_container,fragment);
            ft.commit();
        }
    }

    /**
     * If results are already showing, the new key goes straight to the fragment. Otherwise it is
     * stored under "key" in the fragment's arguments, reusing any existing bundle, and then the
     * fragment is swapped in.
     */
    public void searchResult(String key){
        if(curFragment == mResultFragment){
            mResultFragment.searchResult(key,true);
        }else{
            Bundle datas = mResultFragment.getArguments();
            if(datas==null){
                datas=new Bundle();
            }
            datas.putString("key",key);
            mResultFragment.setArguments(datas);
            replaceFragment(mResultFragment);
        }
    }

    @Override
    public void finish() {
        if(curFragment == mResultFragment){
            replaceFragment(mHomeFragment);
        }else {
            super.finish();
        }
    }
}
