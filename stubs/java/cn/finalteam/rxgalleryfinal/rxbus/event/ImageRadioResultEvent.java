package cn.finalteam.rxgalleryfinal.rxbus.event;

import cn.finalteam.rxgalleryfinal.bean.ImageCropBean;

/* Stands in for RxGalleryFinal's ImageRadioResultEvent: the one image picked. */
public class ImageRadioResultEvent extends BaseResultEvent {
    private final ImageCropBean result;

    public ImageRadioResultEvent(ImageCropBean result) {
        this.result = result;
    }

    public ImageCropBean getResult() {
        return result;
    }
}
