package cn.finalteam.rxgalleryfinal.bean;

/* Stands in for RxGalleryFinal's MediaBean: one picked image. */
public class MediaBean {
    private final String originalPath;

    public MediaBean(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
