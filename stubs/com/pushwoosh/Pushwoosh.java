package com.pushwoosh;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pushwoosh.exception.PushwooshException;
import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;
import com.pushwoosh.notification.PushMessage;
import com.pushwoosh.notification.PushwooshNotificationFactory;
import com.pushwoosh.tags.TagsBundle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Pushwoosh SDK's Pushwoosh: a push service without a server. Registering and
 * sending tags are recorded (and logged, tag "Pushwoosh") and reported as successful. A push
 * reaches the app through deliver, which a run or a test calls (the host's part) and which does
 * what the SDK does when a push arrives.
 */
public class Pushwoosh {

    private static final String TAG = "Pushwoosh";
    /** Manifest meta-data naming the app's PushwooshNotificationFactory subclass. */
    public static final String NOTIFICATION_FACTORY_META_DATA = "com.pushwoosh.notification_factory";

    private static Pushwoosh instance;

    private boolean registered;
    private final Map<String, Object> tags = new LinkedHashMap<>();
    private PushwooshNotificationFactory factory;
    private int lastNotificationId;

    private Pushwoosh() {
    }

    public static Pushwoosh getInstance() {
        if (instance == null) {
            instance = new Pushwoosh();
        }
        return instance;
    }

    public void registerForPushNotifications() {
        registered = true;
        Log.i(TAG, "registered for push notifications");
    }

    public void unregisterForPushNotifications() {
        registered = false;
        Log.i(TAG, "unregistered from push notifications");
    }

    /**
     * Keeps the tags (later values replace earlier ones) and reports success on the main thread.
     */
    public void sendTags(TagsBundle tagsBundle, final Callback<Void, PushwooshException> callback) {
        tags.putAll(tagsBundle.getMap());
        Log.i(TAG, "tags: " + tags);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.process(Result.<Void, PushwooshException>fromData(null));
                }
            });
        }
    }

    /**
     * The tags sent so far.
     */
    public Map<String, Object> getTags() {
        return new LinkedHashMap<>(tags);
    }

    /**
     * The host's part: a push with this payload arrives (e.g. "title" the text, "header" the
     * title, "u" the custom data JSON). As the SDK does, it creates once the factory named by the
     * manifest meta-data "com.pushwoosh.notification_factory" (a class name, possibly starting
     * with "." for the app's package; the default factory without it), calls its
     * onGenerateNotification and posts the Notification it returns. Returns that Notification, or
     * null when the factory returned null or the app is not registered for pushes (then nothing is
     * called).
     */
    public static Notification deliver(Context context, Bundle payload) {
        Pushwoosh pushwoosh = getInstance();
        if (!pushwoosh.registered) {
            Log.i(TAG, "push dropped: not registered for push notifications");
            return null;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (pushwoosh.factory == null) {
            pushwoosh.factory = createFactory(appContext);
        }
        pushwoosh.factory.setApplicationContext(appContext);
        Notification notification = pushwoosh.factory.onGenerateNotification(new PushMessage(payload));
        if (notification != null) {
            NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(++pushwoosh.lastNotificationId, notification);
        }
        return notification;
    }

    private static PushwooshNotificationFactory createFactory(Context context) {
        String className = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                className = info.metaData.getString(NOTIFICATION_FACTORY_META_DATA);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e);
        }
        if (className == null) {
            return new PushwooshNotificationFactory();
        }
        if (className.startsWith(".")) {
            className = context.getPackageName() + className;
        }
        try {
            return (PushwooshNotificationFactory) Class.forName(className).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the notification factory " + className, e);
        }
    }
}
