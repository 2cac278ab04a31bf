/*
 * Turns an index into the text of min plus index with no range check, whereas the library's text
 * adapter gives null outside 0 to count minus one.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/* Stands in for the android-wheel library's NumericWheelAdapter: the numbers min..max as text items. */
public class NumericWheelAdapter extends AbstractWheelAdapter {
    private final Context context;
    private final int min;
    private final int max;
    private final String format;
    private int itemResource;
    private int itemTextResource;

    public NumericWheelAdapter(Context context, int min, int max, String format) {
        this.context = context;
        this.min = min;
        this.max = max;
        this.format = format;
    }

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    @Override
    public int getItemsCount() {
        return max - min + 1;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = cachedView;
        if (view == null) {
            view = itemResource == 0 ? new TextView(context) : LayoutInflater.from(context).inflate(itemResource, parent, false);
        }
        TextView text = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
        int value = min + index;
        text.setText(format == null ? String.valueOf(value) : String.format(format, value));
        return view;
    }
}
