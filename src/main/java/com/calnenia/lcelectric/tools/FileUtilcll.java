/*
 * Saves image or raw bytes to a file and returns the written path, or an empty string on failure.
 * The Bitmap overloads compress to JPEG and then pass the bytes on to the byte-array overload,
 * which does all of the file work.
 */
package com.calnenia.lcelectric.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtilcll {

    public static String saveFile(Context context, String filename, Bitmap bm) {
        return saveFile(context, "", filename, bm);
    }

    public static String saveFile(Context context, String savepath, String filename, Bitmap bm) {
        byte[] data = bitmapToBytes(bm);
        return saveFile(context, savepath, filename, data);
    }

    public static byte[] bitmapToBytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting; the whole image is held in memory as one byte
        // array.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bitmapByte = baos.toByteArray();
        return bitmapByte;
    }

    public static String saveFile(Context context, String savepath, String filename,
                                  byte[] data) {
        FileOutputStream fos = null;
        String opath = "";
        // The pattern yields a fourteen-digit timestamp, so each save with no path given gets its
        // own folder, unless two saves fall in the same second.
        String nowtime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
                .format(new Date());
        try {
            String path = savepath;
            if (path == null || path.trim().length() == 0) {
                // A null or blank savepath falls back to external storage under cxs/<timestamp>/,
                // for example <storage>/cxs/<14 digits>/photo.jpg.
                path = Environment.getExternalStorageDirectory() + "/cxs/" + nowtime
                        + "/";
            }
            File dir = new File(path);
            if (!dir.exists())
                dir.mkdirs();
            // The path is recorded before the write; if the open or the write throws, the catch
            // resets it to "".
            opath = new File(path, "" + filename).getPath();
            fos = new FileOutputStream(new File(path, "" + filename));
            fos.write(data);
        } catch (Exception e) {
            // any failure while saving yields an empty path
            opath = "";
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {

                    // A failed close returns "" from finally, which replaces any path recorded
                    // earlier.
                    return "";
                }
        }
        return opath;
    }

}
