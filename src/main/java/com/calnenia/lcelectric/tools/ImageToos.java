/*
 * Offers two static bitmap helpers and a lazily created singleton that holds one bitmap for other
 * screens to set and read. One helper shrinks JPEG output by lowering quality; the other loads a
 * content URI subsampled.
 */
package com.calnenia.lcelectric.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers, and one shared bitmap (the avatar carried from registration to its upload).
 */
public class ImageToos {

    private static ImageToos instance;
    private Bitmap singleBitmap;

    public static ImageToos getInstance() {
        if (instance == null) {
            instance = new ImageToos();
        }
        return instance;
    }

    public Bitmap getSingleBitmap() {
        return singleBitmap;
    }

    public void setSingleBitmap(Bitmap singleBitmap) {
        this.singleBitmap = singleBitmap;
    }

    //质量压缩到100KB以内
    public static Bitmap compressImage(Bitmap image) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 90;
        // Starts at quality 100, then retries at 90, 80 and so on while the output tops 100 KB by
        // integer division, so anything under 101 KiB passes. For example, 250 KB at 100 and 140
        // KB at 90 lead to 95 KB at 80, where it stops.
        while (baos.toByteArray().length / 1024 > 100 && options > 0) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
    }

    //按比例缩小到800像素以内读取图片
    public static Bitmap getBitmapFormUri(Context context, Uri uri) throws IOException {
        InputStream input = context.getContentResolver().openInputStream(uri);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the size. The stream is then reopened, because the bounds
        // decode has consumed it.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input, null, bounds);
        input.close();
        int sample = 1;
        // The sample doubles until both sides fit in 800 px; e.g. 3000x2000 needs 4, giving
        // 750x500.
        while (bounds.outWidth / sample > 800 || bounds.outHeight / sample > 800) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        input = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
        input.close();
        return bitmap;
    }
}
