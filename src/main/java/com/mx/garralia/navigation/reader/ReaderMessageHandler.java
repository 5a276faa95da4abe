/*
 * Handles UI messages for the local reader on the thread that created it, since no looper is
 * passed in. Messages 0 and 1 refresh pages after a body fetch, and 1 also shows a failure toast.
 * Message 300 passes downloaded image URLs into a page, and message 400 opens a local image in an
 * external viewer.
 */
package com.mx.garralia.navigation.reader;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mx.garralia.util.DebugLog;

import java.io.File;

import org.json.JSONObject;
import com.mx.garralia.R;

final class ReaderMessageHandler extends Handler
{
    final RssNewsReaderActivity.ReaderForLocalClientView owner;

    ReaderMessageHandler(RssNewsReaderActivity.ReaderForLocalClientView view)
    {
        super();
        owner = view;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case 1:
            owner.adapter.notifyDataSetChanged();
            Toast.makeText(owner.getContext(), owner.activity.getString(R.string.rss_body_fetch_failed), Toast.LENGTH_SHORT).show();
            break;

        case 0:
            owner.adapter.notifyDataSetChanged();
            break;

        case 300:
            int position = msg.arg1;
            JSONObject bitmapJsonObject = (JSONObject)msg.obj;
            // arg1 must be the page tag, which is the item's count. The lookup finds nothing, and
            // nothing happens, if that page has already been destroyed.
            ReaderPageView pageView = (ReaderPageView)owner.viewPager.findViewWithTag(position);

            if (pageView != null)
            {
                // The JSON object is written straight into the call, as
                // javascript:changeImageUrl({...}), for the page's changeImageUrl to use.
                pageView.webView.loadUrl((new StringBuilder("javascript:changeImageUrl(")).append(bitmapJsonObject.toString()).append(")").toString());
            }

            break;

        case 400:
            String url = (String)msg.obj;

            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try
            {
                // obj is a file path, not a URL. If no app can view the image, startActivity
                // throws, and the failure is only logged.
                intent.setDataAndType(Uri.fromFile(new File(url)), "image/*");
                owner.activity.startActivity(intent);
            }
            catch (Exception e)
            {
                String tag = (new StringBuilder()).append(e.getMessage()).toString();
                DebugLog.error();
            }

            break;
        }
    }
}
