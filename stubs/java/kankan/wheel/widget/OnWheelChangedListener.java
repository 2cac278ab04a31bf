package kankan.wheel.widget;

/* Stands in for the android-wheel library's OnWheelChangedListener. */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
