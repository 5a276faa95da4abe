/*
 * Runs on the main looper and turns each message from MxService into app work. A body whose type
 * is "hot_news" becomes an ActionLog holding the body's id and full JSON, which is posted to the
 * reader; the method returns there, so hot news never reaches MxDataTransfer or the broadcast.
 * Every other body goes first to MxDataTransfer and then out as the dsnd broadcast. Messages
 * without a "body" parcel are dropped.
 */
package com.mx.garralia.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mx.braretro.ActionBroadcastManager;
import com.mx.braretro.MainThreadHandler;
import com.mx.garralia.cloud.action.ActionLog;
import com.mx.garralia.navigation.reader.ReaderManager;

/**
 * Gets what MxService forwards from the push client, the message JSON under "body": the push
 * service's hot news goes to the reader (ReaderManager.pushHotNews), MxDataTransfer takes in a
 * message sent here by another device, and each message also goes to the browser as a
 * "com.mx.garralia.cloud.dsnd" broadcast with the JSON text in the "dsnd" extra.
 */
final class CloudServiceHandler extends Handler {

    final CloudManager manager;

    CloudServiceHandler(CloudManager manager) {
        super(Looper.getMainLooper());
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message message) {
        Bundle data = message.getData();
        // ParcelableJsonObject is an app class, and setting the app's class loader lets the Bundle
        // unparcel it in getParcelable.
        data.setClassLoader(ParcelableJsonObject.class.getClassLoader());
        ParcelableJsonObject body = data.getParcelable("body");
        if (body == null) {
            return;
        }
        if ("hot_news".equals(body.optString("type"))) {
            // An action the push service sends: the reader's hot news (its data holds the session "no").
            final ActionLog action = new ActionLog();
            action.id = body.optString("id");
            action.data = body.toString();
            MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    ReaderManager.getInstance(manager.context).pushHotNews(action);
                }
            });
            return;
        }
        // A page, text or file another device sent here.
        MxDataTransfer.getInstance().handleMessage(body);
        // Sent after MxDataTransfer has taken the message, carrying the same JSON text.
        Intent intent = new Intent("com.mx.garralia.cloud.dsnd");
        intent.putExtra("dsnd", body.toString());
        ActionBroadcastManager.getInstance().sendGlobalBroadcast(intent);
    }
}
