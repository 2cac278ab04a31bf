package cn.finalteam.rxgalleryfinal.rxbus;

import cn.finalteam.rxgalleryfinal.rxbus.event.BaseResultEvent;

/* Stands in for RxGalleryFinal's RxBusResultSubscriber: receives the picker's result event. */
public abstract class RxBusResultSubscriber<T extends BaseResultEvent> {

    protected abstract void onEvent(T event) throws Exception;

    @SuppressWarnings("unchecked")
    public void onResult(BaseResultEvent event) {
        try {
            onEvent((T) event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
