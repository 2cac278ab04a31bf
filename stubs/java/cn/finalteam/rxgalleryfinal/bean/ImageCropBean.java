package cn.finalteam.rxgalleryfinal.bean;

/* Stands in for RxGalleryFinal's ImageCropBean: a picked image with its crop file. */
public class ImageCropBean extends MediaBean {
    private final String cropPath;

    public ImageCropBean(String originalPath, String cropPath) {
        super(originalPath);
        this.cropPath = cropPath;
    }

    public String getCropPath() {
        return cropPath;
    }
}
