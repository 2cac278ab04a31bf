/*
 * Base for the app's fragments: it keeps a single content view for the fragment's life, reports
 * page start and end to Umeng analytics, and offers helpers for starting activities and showing
 * toasts that do nothing once the fragment is detached. Subclasses build their view in the
 * two-argument onCreateView, which runs only while no view is cached. They refresh it in
 * onUpdateView, which runs on every view creation.
 */
package com.weltano.yfl.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.weltano.yfl.AppContext;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {

    private View contentView;

    @SuppressWarnings("ConstantConditions")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once and reused whenever the framework asks for the fragment's view
        // again, so whatever a subclass put into that view is kept.
        if (contentView == null) {
            contentView = onCreateView(inflater, container);
        }
        onUpdateView(savedInstanceState);
        return contentView;
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return null;
    }

    public void onUpdateView(@Nullable Bundle savedInstanceState) {
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The class's simple name is used as the page name, so each subclass is counted as its own
        // page.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    public AppContext getAppContext() {
        // Requires an attached fragment, since getActivity() returns null otherwise and this call
        // would throw.
        return (AppContext) getActivity().getApplication();
    }

    /**
     * Does nothing when the fragment is detached; the bundle, if given, is copied into the intent
     * extras.
     */
    public void startActivity(Class<?> clazz, @Nullable Bundle bundle) {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, clazz);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            startActivity(intent);
        }
    }

    public void startActivityForResult(Class<?> clazz, int requestCode, @Nullable Bundle bundle) {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, clazz);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            startActivityForResult(intent, requestCode);
        }
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    /**
     * Uses the application context for the toast and shows nothing when detached.
     */
    public void showToast(String text) {
        Activity activity = getActivity();
        if (activity != null) {
            Toast.makeText(
                    activity.getApplicationContext(),
                    text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        if (contentView != null) {
            // A cached view still attached to its old parent cannot be added to a new one, so it
            // is removed here before the next onCreateView returns it again.
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }
        super.onDestroyView();
    }
}
