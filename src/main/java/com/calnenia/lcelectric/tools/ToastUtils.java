/*
 * Shows a short toast, falling back to a fixed network error text when message is null.
 */
package com.calnenia.lcelectric.tools;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message == null ? "网络错误！" : message, Toast.LENGTH_SHORT).show();
    }
}
