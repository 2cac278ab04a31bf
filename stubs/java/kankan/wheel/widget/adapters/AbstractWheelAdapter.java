package kankan.wheel.widget.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

/* Stands in for the android-wheel library's AbstractWheelAdapter: keeps the wheels to tell of data changes. */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {
    private final DataSetObservable observable = new DataSetObservable();

    /**
     * Registering twice, or unregistering an unknown observer, throws here. The library's adapter
     * keeps a plain list that allows both.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    protected void notifyDataInvalidatedEvent() {
        observable.notifyInvalidated();
    }
}
