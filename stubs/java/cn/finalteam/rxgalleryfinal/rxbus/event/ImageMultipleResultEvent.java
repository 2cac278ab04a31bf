package cn.finalteam.rxgalleryfinal.rxbus.event;

import java.util.List;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

/* Stands in for RxGalleryFinal's ImageMultipleResultEvent: the images picked. */
public class ImageMultipleResultEvent extends BaseResultEvent {
    private final List<MediaBean> result;

    public ImageMultipleResultEvent(List<MediaBean> result) {
        this.result = result;
    }

    public List<MediaBean> getResult() {
        return result;
    }
}
