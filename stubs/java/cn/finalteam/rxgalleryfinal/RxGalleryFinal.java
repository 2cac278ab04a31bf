/*
 * Camera, image config, image loader and the crop ratio, shape and size settings are all ignored
 * here, while the library applies them to its own picker screen and crop step.
 */
package cn.finalteam.rxgalleryfinal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.finalteam.rxgalleryfinal.bean.ImageCropBean;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultSubscriber;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;

/*
 * Stands in for the RxGalleryFinal image picker: lists the device's images in a plain dialog and
 * hands the picked paths to the subscriber. Crop hands back a copy of the picked image, uncut.
 */
public class RxGalleryFinal {
    private final Context context;
    private boolean multiple;
    private boolean crop;
    private int maxSize = 1;
    private RxBusResultSubscriber<?> subscriber;

    private RxGalleryFinal(Context context) {
        this.context = context;
    }

    public static RxGalleryFinal with(Context context) {
        return new RxGalleryFinal(context);
    }

    public RxGalleryFinal image() {
        return this;
    }

    public RxGalleryFinal radio() {
        multiple = false;
        return this;
    }

    public RxGalleryFinal multiple() {
        multiple = true;
        return this;
    }

    public RxGalleryFinal crop() {
        crop = true;
        return this;
    }

    public RxGalleryFinal hideCamera() {
        return this;
    }

    public RxGalleryFinal maxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public RxGalleryFinal imageConfig(Bitmap.Config config) {
        return this;
    }

    public RxGalleryFinal imageLoader(ImageLoaderType type) {
        return this;
    }

    public RxGalleryFinal cropWithAspectRatio(float x, float y) {
        return this;
    }

    public RxGalleryFinal cropOvalDimmedLayer(boolean oval) {
        return this;
    }

    public RxGalleryFinal cropMaxResultSize(int width, int height) {
        return this;
    }

    public RxGalleryFinal subscribe(RxBusResultSubscriber<?> subscriber) {
        this.subscriber = subscriber;
        return this;
    }

    public void openGallery() {
        final List<String> paths = new ArrayList<String>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    paths.add(path);
                }
            }
            cursor.close();
        }
        if (paths.isEmpty()) {
            Toast.makeText(context, "没有找到图片", Toast.LENGTH_SHORT).show();
            return;
        }
        String[] names = new String[paths.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = new File(paths.get(i)).getName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setNegativeButton("取消", null);
        if (multiple) {
            final boolean[] checked = new boolean[names.length];
            builder.setTitle("选择图片（最多" + maxSize + "张）");
            builder.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    int count = 0;
                    for (boolean b : checked) {
                        if (b) count++;
                    }
                    if (isChecked && count > maxSize) {
                        checked[which] = false;
                        ((AlertDialog) dialog).getListView().setItemChecked(which, false);
                        Toast.makeText(context, "最多选择" + maxSize + "张", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    List<MediaBean> result = new ArrayList<MediaBean>();
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) result.add(new MediaBean(paths.get(i)));
                    }
                    if (subscriber != null) subscriber.onResult(new ImageMultipleResultEvent(result));
                }
            });
        } else {
            builder.setTitle("选择图片");
            builder.setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String path = paths.get(which);
                    String cropPath = null;
                    if (crop) {
                        File out = new File(context.getCacheDir(), "crop_" + System.currentTimeMillis() + "_" + new File(path).getName());
                        try {
                            copy(new File(path), out);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "图片读取失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        cropPath = out.getPath();
                    }
                    if (subscriber != null) subscriber.onResult(new ImageRadioResultEvent(new ImageCropBean(path, cropPath)));
                }
            });
        }
        builder.show();
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }
}
