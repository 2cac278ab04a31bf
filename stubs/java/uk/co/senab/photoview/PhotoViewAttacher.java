package uk.co.senab.photoview;

import android.view.View;

/* Stands in for PhotoView's PhotoViewAttacher; only its tap listener is used. */
public class PhotoViewAttacher {

    public interface OnPhotoTapListener {
        // x and y are the tap's place in the picture, from 0 to 1.
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }
}
