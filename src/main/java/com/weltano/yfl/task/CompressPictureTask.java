/*
 * Shrinks image files in the background. Each file is decoded at a power-of-two sample size and
 * scaled so its longer side is at most maxSize. It is then written as a JPEG with the given
 * quality into a new temp file in the app cache directory. doInBackground collects the output
 * files and drops any input that cannot be decoded or written.
 */
package com.weltano.yfl.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 压缩图片：长边不超过maxSize，按quality保存为JPEG到缓存目录，返回压缩后的文件(失败的图片跳过)
 */
public class CompressPictureTask extends AsyncTask<File, Void, File[]> {

    private Context context;
    private int maxSize;
    private int quality;

    public CompressPictureTask(Context context, int maxSize, int quality) {
        this.context = context;
        this.maxSize = maxSize;
        this.quality = quality;
    }

    @Override
    protected File[] doInBackground(File... files) {
        List<File> result = new ArrayList<>();
        for (File file : files) {
            File out = compress(file);
            if (out != null) {
                result.add(out);
            }
        }
        // Skipped inputs leave no gap, so the array can be shorter than the input and its indexes
        // need not match.
        return result.toArray(new File[result.size()]);
    }

    private File compress(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        // A missing or non-image file leaves no positive size, so it is skipped.
        if (longSide <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Picks the largest power of two that keeps the decoded long side at or above maxSize. A
        // long side of 4000 with maxSize 1080 gives 2, since 4000/4 = 1000 is below 1080, so the
        // image decodes at about 2000 pixels.
        while (longSide / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Sampling only gets close to maxSize, so the bitmap is scaled the rest of the way, e.g.
        // 2000x1500 to 1080x810.
        if (Math.max(w, h) > maxSize) {
            float scale = (float) maxSize / Math.max(w, h);
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(w * scale), Math.round(h * scale), true);
            // createScaledBitmap can hand back the same object, which must not be recycled before
            // it is written.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        FileOutputStream fos = null;
        try {
            File out = File.createTempFile("compress", ".jpg", context.getCacheDir());
            fos = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            return out;
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on success and failure alike, after compress has written the data, so each
            // decoded bitmap is released.
            bitmap.recycle();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
