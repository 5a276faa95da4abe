/*
 * Turns a Promotion into a notification whose tap opens either the news reader or the browser
 * activity, chosen by handleType. getInstance hands out one shared instance, created on the first
 * call. show builds the intent and wraps it in a PendingIntent keyed by the promotion's id. It
 * then posts the notification under that same id.
 */
package com.mx.garralia.navigation;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mx.garralia.R;

/**
 * Shows promotions and pushed news as notifications; tapping one opens its url in the browser, or
 * in the news reader for a pushed news (handle type 2).
 */
public final class PromotionManager {
    /**
     * Created lazily by getInstance and kept for the life of the process; the class holds no other
     * state.
     */
    private static PromotionManager instance;

    private PromotionManager() {
    }

    public static synchronized PromotionManager getInstance(Context context) {
        if (instance == null) {
            instance = new PromotionManager();
        }
        return instance;
    }

    /**
     * Posts one notification with the promotion's title and content, under the promotion's id, so
     * a later one with the same id replaces it.
     */
    public void show(Context context, Promotion promotion) {
        // The url becomes the intent's data, and setClassName below names the target activity
        // explicitly, so no other app is asked to handle it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(promotion.url));
        if (promotion.handleType == 2) {
            // a pushed news (ReaderManager.pushHotNews) opens in the news reader
            intent.setClassName(context, "com.mx.garralia.navigation.reader.RssNewsReaderActivity");
            intent.putExtra("title", promotion.title);
        } else {
            intent.setClassName(context, "com.mx.garralia.MxBrowserActivity");
            // what the browser's NotifyIntentThread reports of a tapped push
            intent.putExtra("source", promotion.source);
            intent.putExtra("msgId", promotion.pushMsgId);
            intent.putExtra("id", String.valueOf(promotion.id));
            intent.putExtra("extra", promotion.extra);
            // The time recorded is when the notification is built, not when it is tapped.
            intent.putExtra("notify_time", System.currentTimeMillis());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The promotion's id is the request code, so promotions with different ids get separate
        // PendingIntents. FLAG_UPDATE_CURRENT makes a repeated id carry the newest extras instead
        // of keeping the old ones.
        PendingIntent contentIntent = PendingIntent.getActivity(context, promotion.id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(promotion.title)
                .setContentText(promotion.content)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(promotion.id, notification);
    }
}
