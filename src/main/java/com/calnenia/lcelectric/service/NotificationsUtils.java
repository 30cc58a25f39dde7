/*
 * Checks whether the app may post notifications and, if not, shows a dialog whose positive button
 * opens the system settings page for this app. The caller's onNext runs at once when notifications
 * are already on. Otherwise it runs when the dialog is dismissed, whichever way it was closed.
 */
package com.calnenia.lcelectric.service;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;

/**
 * Asks the user to turn on notifications when they are off. onNext runs once the check is done.
 */
public class NotificationsUtils {

    public static void OpenNotificationSetting(final Context context, final OnNextLitener litener) {
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            litener.onNext();
            return;
        }
        // The dismiss listener, not the buttons, calls onNext, so the caller continues after the
        // positive button, cancel or a back press alike.
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("通知权限未开启，开启后才能及时收到会议和审核消息")
                .setPositiveButton("开启通知", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // From Android 8.0 the per-app notification settings screen is used and
                        // takes the package name as an extra. Older versions fall back to the app
                        // details screen, addressed by a package: URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                        } else {
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        }
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        litener.onNext();
                    }
                })
                .show();
    }

    public interface OnNextLitener {
        void onNext();
    }
}
