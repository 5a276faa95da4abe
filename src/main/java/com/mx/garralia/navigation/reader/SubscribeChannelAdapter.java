/*
 * Binds a cursor of channels to rows that show an icon, a title and a subscribe checkbox. An icon
 * comes from a weak in-memory cache, then from the row's icon blob. Failing both, the row shows a
 * placeholder and a ChannelIconLoader is queued once per section. The loader fills the cache, and
 * its refresh task requeries the cursor and rebinds. The checkbox follows the cursor status unless
 * the subscribed map holds the section. Each bind stores a ChannelInfo in the row's holder for the
 * click listener.
 */
package com.mx.garralia.navigation.reader;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import com.mx.garralia.R;
import com.mx.braretro.MainThreadHandler;
import com.mx.garralia.util.DebugLog;

final class SubscribeChannelAdapter
        extends ResourceCursorAdapter {
    String logTag = "MxReaderSubscribeChannelAdapter";
    Context context;
    private String sectionId;
    private HashMap<String, ChannelInfo> subscribedMap;

    /**
     * Keyed by section id. Weak references let bitmaps be reclaimed, after which the next bind
     * decodes the blob again.
     */
    HashMap<String, WeakReference<Bitmap>> iconCache = new HashMap();
    private int idColumn;
    private int titleColumn;
    private int sectionIdColumn;
    private int iconColumn;
    private int iconUrlColumn;
    private int statusColumn;
    /**
     * Section ids whose icon fetch has been queued. Ids are only ever added, so each section is
     * fetched at most once per adapter.
     */
    private ArrayList<String> pendingIcons = new ArrayList<String>();
    protected Handler handler;

    public SubscribeChannelAdapter(Context context, Cursor cursor, String sectionId) {
        super(context, R.layout.reader_subscribe_channel_item, cursor);
        this.context = context;
        this.sectionId = sectionId;

        // Indexes are taken once from the initial cursor; getColumnIndex gives -1 for an absent
        // column.
        this.idColumn = cursor.getColumnIndex("_id");
        this.titleColumn = cursor.getColumnIndex("title");
        this.sectionIdColumn = cursor.getColumnIndex("section_id");
        this.iconColumn = cursor.getColumnIndex("icon");
        this.iconUrlColumn = cursor.getColumnIndex("icon_url");
        this.statusColumn = cursor.getColumnIndex("status");
        // A Handler made this way is bound to the looper of the constructing thread, which is
        // where refresh tasks posted to it run.
        this.handler = new Handler();
    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver paramDataSetObserver) {
        if (paramDataSetObserver != null)
            super.unregisterDataSetObserver(paramDataSetObserver);
    }

    public final String getSectionId() {
        return sectionId;
    }

    public final void setSectionId(String paramString) {
        sectionId = paramString;
    }

    /**
     * This must be set before the first bind, because bindView reads the map without a null check.
     */
    public final void setSubscribedMap(HashMap<String, ChannelInfo> paramHashMap) {
        subscribedMap = paramHashMap;
    }

    @Override
    public final void bindView(View paramView, Context paramContext, Cursor paramCursor) {
        String str0 = logTag;
        DebugLog.info();
        // The holder is built once per row view and reused when the view is recycled.
        if (paramView.getTag() == null) {
            ChannelViewHolder localChannelViewHolder1 = new ChannelViewHolder();
            localChannelViewHolder1.iconView = ((ImageView) paramView.findViewById(R.id.channel_icon));
            localChannelViewHolder1.titleView = ((TextView) paramView.findViewById(R.id.channel_title));
            localChannelViewHolder1.checkBox = ((CheckBox) paramView.findViewById(R.id.checkBox));
            paramView.setTag(localChannelViewHolder1);
        }

        ChannelViewHolder localChannelViewHolder2 = (ChannelViewHolder) paramView.getTag();
        int i = paramCursor.getInt(idColumn);
        String str1 = paramCursor.getString(titleColumn);

        localChannelViewHolder2.titleView.setText(str1);
        String str2 = paramCursor.getString(sectionIdColumn);
        Bitmap localObject1;
        // A missing entry and a reclaimed bitmap are both treated as a miss.
        if ((iconCache.get(str2) != null) && (iconCache.get(str2).get() != null)) {
            localObject1 = iconCache.get(str2).get();
        } else {
            localObject1 = null;
        }
        if (localObject1 == null) {
            String str3 = logTag;
            String str4 = "load icon from db for " + str1;
            DebugLog.info();
            byte[] arrayOfByte = paramCursor.getBlob(iconColumn);
            if (arrayOfByte == null) {
                // The id is marked pending before the loader is posted, so later binds of the same
                // section do not queue another loader.
                if (!pendingIcons.contains(str2)) {
                    pendingIcons.add(str2);
                    String str5 = paramCursor.getString(iconUrlColumn);
                    ChannelIconLoader localChannelIconLoader = new ChannelIconLoader(this, i, str2, str5);
                    MainThreadHandler.getInstance().post(localChannelIconLoader);
                }
                // The placeholder stays until the refresh task rebinds the row.
                localChannelViewHolder2.iconView.setImageResource(R.drawable.reader_sns_logo);
            } else {
                // Decoded blobs are cached, so recycled rows skip decoding for as long as the
                // bitmap lives.
                localObject1 = BitmapFactory.decodeByteArray(arrayOfByte, 0, arrayOfByte.length);
                WeakReference<Bitmap> localWeakReference = new WeakReference<Bitmap>(localObject1);
                iconCache.put(str2, localWeakReference);
                localChannelViewHolder2.iconView.setImageBitmap(localObject1);
            }
        } else {
            localChannelViewHolder2.iconView.setImageBitmap(localObject1);
        }

        int status = paramCursor.getInt(statusColumn);
        // A subscribed-map entry overrides the cursor; for example, cursor status 0 with map
        // status 1 shows the box checked.
        if (subscribedMap.containsKey(str2)) {
            status = subscribedMap.get(str2).status;
        }
        localChannelViewHolder2.checkBox.setChecked(status == 1);
        // A new ChannelInfo on each bind keeps the holder in step with the row the view now shows.
        ChannelInfo localChannelInfo = new ChannelInfo();
        localChannelInfo.sectionId = str2;
        localChannelInfo.status = status;
        localChannelInfo.title = str1;
        localChannelViewHolder2.data = localChannelInfo;
    }
}
