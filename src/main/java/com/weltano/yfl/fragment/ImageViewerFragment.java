/*
 * Shows one full-size image in a zoomable PhotoView and closes the host activity on any tap. The
 * URL arrives in the arguments set by newInstance, the view is built in onCreateView, and the
 * download waits until LazyLoadFragment calls onLazyLoad once the page becomes visible, so pages
 * that are never shown fetch nothing.
 */
package com.weltano.yfl.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mobile.netroid.Listener;
import com.weltano.yfl.R;
import com.weltano.yfl.activity.BaseActivity;
import com.weltano.yfl.net.Netroid;

import java.util.concurrent.TimeUnit;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewerFragment extends LazyLoadFragment {

    private String imageUrl;

    PhotoView mPhotoView;

    public static ImageViewerFragment newInstance(String url) {
        ImageViewerFragment fragment = new ImageViewerFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // imageUrl stays null when the fragment was created without arguments.
            imageUrl = getArguments().getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_image_viewer, container, false);

        mPhotoView = (PhotoView) view.findViewById(R.id.image);

        // A tap on the photo or outside it finishes the activity; the null check covers a fragment
        // that is already detached.
        mPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) activity.finish();
            }

            @Override
            public void onOutsidePhotoTap() {
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) activity.finish();
            }
        });

        return view;
    }

    @Override
    protected void onLazyLoad() {

        // Integer.MAX_VALUE for both bounds sets no practical size limit, and the bitmap may be
        // cached for 30 minutes; the activity's dialog is shown for the whole request.
        Netroid.requestImage(imageUrl, Integer.MAX_VALUE, Integer.MAX_VALUE, TimeUnit.MINUTES, 30, new Listener<Bitmap>() {
            @Override
            public void onPreExecute() {
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) activity.showDialog();
            }

            @Override
            public void onFinish() {
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) activity.dismissDialog();
            }

            @Override
            public void onSuccess(Bitmap response) {
                // A null bitmap leaves the view unchanged.
                if (response != null) mPhotoView.setImageBitmap(response);
            }
        });
    }

    @Override
    protected void onLazyUnLoad() {

    }
}
