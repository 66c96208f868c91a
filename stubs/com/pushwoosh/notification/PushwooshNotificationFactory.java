package com.pushwoosh.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;

/**
 * Stand-in for Pushwoosh's PushwooshNotificationFactory: builds the Notification shown for a
 * push. An app names its own subclass in the manifest meta-data "com.pushwoosh.notification_factory"
 * (see com.pushwoosh.Pushwoosh.deliver); returning null shows nothing. The default builds a plain
 * notification: the app's icon, the push header (or the app's name) as title, the push text, and
 * a tap that opens the app's launch activity with the push payload as extras.
 */
public class PushwooshNotificationFactory {

    static final String CHANNEL_ID = "pushwoosh";

    private Context applicationContext;

    /**
     * Set by com.pushwoosh.Pushwoosh before each push is handed to the factory.
     */
    public void setApplicationContext(Context context) {
        this.applicationContext = context;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public Notification onGenerateNotification(@NonNull PushMessage pushMessage) {
        Context context = getApplicationContext();
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info;

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push notifications", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(icon)
                .setContentTitle(pushMessage.getHeader() != null ? pushMessage.getHeader() : appName)
                .setContentText(pushMessage.getMessage())
                .setAutoCancel(true);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.putExtras(pushMessage.toBundle());
            int flags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, flags));
        }
        return builder.build();
    }
}
