package cn.finalteam.rxgalleryfinal.imageloader;

/* Stands in for RxGalleryFinal's ImageLoaderType; the stand-in picker loads no thumbnails. */
public enum ImageLoaderType {
    PICASSO
}
