/*
 * Locates the tap by mapping the drawable bounds through the ImageView's image matrix plus
 * padding. Pinch and double tap, which scale the picture in the library's PhotoView, do nothing
 * here.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/*
 * Stands in for PhotoView (uk.co.senab.photoview), without zoom: a tap on the picture goes to
 * onPhotoTap, a tap beside it to onOutsidePhotoTap. A click with no touch counts as a tap at the centre.
 */
public class PhotoView extends ImageView {
    private PhotoViewAttacher.OnPhotoTapListener photoTapListener;
    private float tapX = Float.NaN, tapY = Float.NaN;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            tapX = event.getX();
            tapY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        float x = Float.isNaN(tapX) ? getWidth() / 2f : tapX;
        float y = Float.isNaN(tapY) ? getHeight() / 2f : tapY;
        tapX = tapY = Float.NaN;
        if (photoTapListener == null) return handled;
        Drawable drawable = getDrawable();
        RectF photo = null;
        if (drawable != null) {
            photo = new RectF(drawable.getBounds());
            getImageMatrix().mapRect(photo);
            photo.offset(getPaddingLeft(), getPaddingTop());
        }
        if (photo != null && photo.contains(x, y)) {
            photoTapListener.onPhotoTap(this, (x - photo.left) / photo.width(), (y - photo.top) / photo.height());
        } else {
            photoTapListener.onOutsidePhotoTap();
        }
        return true;
    }
}
