package cn.finalteam.rxgalleryfinal.rxbus.event;

/* Stands in for RxGalleryFinal's BaseResultEvent: base of the picker's result events. */
public class BaseResultEvent {
}
