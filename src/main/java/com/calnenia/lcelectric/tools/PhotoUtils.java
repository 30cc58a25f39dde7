/*
 * Starts the camera app with a file in the app's external pictures folder, named by the current
 * millisecond time, as the output target. It returns that file so the caller can read the photo
 * when requestCode comes back.
 */
package com.calnenia.lcelectric.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class PhotoUtils {

    //打开相机拍照，返回照片将写入的文件
    public static File openCrame(Activity activity, int requestCode) {
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, requestCode);
        return file;
    }
}
