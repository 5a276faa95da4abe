/*
 * Icon-fetch task whose per-icon callback stores each downloaded icon on the carousel entries for
 * the request's icon URL and then signals that quick dial data has changed.
 */
package com.mx.garralia.navigation;

import java.util.ArrayList;
import java.util.HashMap;

final class QuickDialCarouselIconTask extends IconFetchTask {
    final QuickDialManager manager;

    QuickDialCarouselIconTask(QuickDialManager manager, HashMap map,
			ArrayList iconRequests) {
		super(map, iconRequests);
		this.manager = manager;
	}

    @Override
	protected void onIconLoaded(IconRequest item, byte[] iconBytes) {
		QuickDialDao.updateCarouselIcon(item.iconUrl, iconBytes);
		QuickDialDao.notifyQuickDialChanged();

	}
}
