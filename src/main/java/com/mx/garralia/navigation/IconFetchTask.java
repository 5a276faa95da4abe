/*
 * Runs as an MxTask and walks the request list in order. Each icon is downloaded through
 * HttpClient3, and any non-empty result is written into its row through onIconLoaded. Subclasses
 * can override onIconLoaded to store the bytes elsewhere.
 */
package com.mx.garralia.navigation;

import android.content.ContentValues;
import android.text.TextUtils;

import com.mx.braretro.MxTask;
import com.mx.garralia.webutil.HttpClient3;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Downloads the icons of quick dials and stores each one in its row. When at least one icon came
 * in, the registered listeners are told to reload, unless that was turned off.
 */
public class IconFetchTask extends MxTask {
    private final HashMap<String, QuickDialUpdateListener> updaters;
    private final ArrayList<IconRequest> requests;
    private boolean notifyUpdaters = true;

    public IconFetchTask(HashMap<String, QuickDialUpdateListener> updaters,
            ArrayList<IconRequest> requests) {
        super(8388626);
        this.updaters = updaters;
        this.requests = requests;
    }

    public final void setNotifyUpdaters(boolean notifyUpdaters) {
        this.notifyUpdaters = notifyUpdaters;
    }

    @Override
    protected void execute() {
        // Records whether any icon was stored; the listeners are told once after the loop, not
        // once per icon.
        boolean loaded = false;
        for (IconRequest request : requests) {
            // Requests with a null or empty address are skipped without a download.
            if (TextUtils.isEmpty(request.iconUrl)) {
                continue;
            }
            byte[] iconBytes = null;
            // Each download is caught on its own, so one failure does not stop the rest.
            try {
                iconBytes = new HttpClient3().fetchBytes(request.iconUrl, 3);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed download leaves the row without an icon, so the next refresh asks again.
            if (iconBytes != null && iconBytes.length > 0) {
                onIconLoaded(request, iconBytes);
                loaded = true;
            }
        }

        // Only the map's values are used; its keys play no part here.
        if (loaded && notifyUpdaters) {
            for (QuickDialUpdateListener listener : updaters.values()) {
                listener.updateQuickDial();
            }
        }
    }

    /**
     * Saves the icon into the quick dial row whose _id is the request's id.
     */
    protected void onIconLoaded(IconRequest request, byte[] iconBytes) {
        ContentValues values = new ContentValues();
        values.put("icon", iconBytes);
        QuickDialDao.updateById(values, request.id);
    }
}
