/*
 * Base screen that installs a root layout with a toolbar and a divider, then routes every
 * setContentView into that root below them. It also offers shared helpers for a loading dialog,
 * toasts and starting activities. Subclasses must call super.onCreate before setContentView,
 * because the root is created there.
 */
package com.weltano.yfl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.weltano.yfl.AppContext;
import com.weltano.yfl.R;
import com.weltano.yfl.dialog.LoadingDialog;

/**
 * 根布局为 Toolbar + 分割线 + 内容，setContentView 的内容放在 Toolbar 下方
 */
public class BaseActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener {

    private ViewGroup mRootView;
    private Toolbar mToolBar;
    private View mDivider;
    private View mContentView;
    private LoadingDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent and handed to super.setContentView, so it becomes the window
        // content without passing through the overrides below.
        mRootView = (ViewGroup) getLayoutInflater().inflate(R.layout.base_activity, null);
        super.setContentView(mRootView);
        mToolBar = (Toolbar) mRootView.findViewById(R.id.base_tool_bar);
        mDivider = mRootView.findViewById(R.id.base_divider);
        mToolBar.setTitle(getTitle());
        mToolBar.setOnMenuItemClickListener(this);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon acts as the back key.
                onBackPressed();
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating against mRootView without attaching resolves layout params for that parent;
        // the overload below then adds the view.
        setContentView(getLayoutInflater().inflate(layoutResID, mRootView, false));
    }

    @Override
    public void setContentView(View view) {
        // Any earlier content is replaced, so repeated calls do not stack views.
        if (mContentView != null) {
            mRootView.removeView(mContentView);
        }
        mContentView = view;
        // Height 0 with weight 1 gives the content the space left over after the toolbar and the
        // divider.
        mRootView.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public Toolbar getToolBar() {
        return mToolBar;
    }

    public void hideDivider() {
        mDivider.setVisibility(View.GONE);
    }

    public View getContentView() {
        return mContentView;
    }

    public ViewGroup getRootView() {
        return mRootView;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Handles no items; subclasses override this to react to toolbar menu clicks.
        return false;
    }

    public void showDialog() {
        // A new dialog is created only when none is showing, so repeated calls do not stack
        // spinners.
        if (mDialog == null || !mDialog.isShowing()) {
            mDialog = LoadingDialog.show(this);
        }
    }

    public void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            // Cleared so that the next showDialog creates a fresh dialog.
            mDialog = null;
        }
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(String text) {
        // Uses the application context so that a toast does not hold on to this activity.
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public AppContext getAppContext() {
        // The cast fails unless the manifest's application class is AppContext.
        return (AppContext) getApplication();
    }

    public void startActivity(Class<?> clazz, @Nullable Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        // A null bundle simply starts the activity with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void startActivityForResult(Class<?> clazz, int requestCode, @Nullable Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }
}
