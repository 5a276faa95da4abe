/*
 * Handles a tap on a tile's delete icon. The icon's tag holds the tile's grid position. The id
 * list, holder map, grid child and in-memory positions are updated at once, and edit mode ends
 * when no channels remain. The database write is posted, and a global change broadcast follows.
 */
package com.mx.garralia.navigation.reader;

import android.content.Intent;
import android.view.View;

import com.mx.braretro.ActionBroadcastManager;
import com.mx.braretro.MainThreadHandler;
import com.mx.garralia.util.DebugLog;

final class DeleteClickListener implements View.OnClickListener {
	final QuickdialAdapter adapter;

	DeleteClickListener(QuickdialAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		String clickMessage = "delete click: " + view.getTag();
		DebugLog.verbose();
		// The tag must be an Integer below the id list size, as set by the adapter's getView.
		int index = (Integer) view.getTag();
		// 移除
		String _key = MxReaderQuickdialClientView.sectionIds.remove(index);
		MxReaderQuickdialClientView.viewHolders.remove(_key);

		// The grid child at the same index is removed, so the grid matches the list before any
		// rebind.
		adapter.clientView.removeViewAt(index);
		// 更新排序
		for (int j = 0; j < MxReaderQuickdialClientView.sectionIds.size(); j++) {
			String section = MxReaderQuickdialClientView.sectionIds.get(j);
			QuickdialViewHolder vh = MxReaderQuickdialClientView.viewHolders.get(section);
			if (vh == null) {
				continue;
			}
			String positionMessage = "update position: name=" + vh.title + " index=" + j;
			DebugLog.verbose();
			// Only in-memory positions change here. DeleteChannelRunnable writes them to the
			// database later.
			vh.position = j;
		}

		// With no channels left, only the add tile remains, so edit mode is ended.
		if (MxReaderQuickdialClientView.sectionIds.size() <= 0
				&& adapter.clientView.isEditMode()) {
			adapter.clientView.exitEditMode();
		}
		// The database work is posted and runs after this click returns.
		MainThreadHandler.getInstance().post(new DeleteChannelRunnable(this,_key));
		
		String broadcastMessage = "发送广播：ACTION_READER_CHANGE; key = "
				+ _key;
		DebugLog.verbose();
		
		// The broadcast carries the removed section id under the extra deletingSubChannel.
		Intent intent = new Intent(
				"com.gau.go.golauncherex.gowidget.reader.change");
		intent.putExtra(
				"deletingSubChannel",
				_key);
		ActionBroadcastManager.getInstance().sendGlobalBroadcast(intent);
	}
}
