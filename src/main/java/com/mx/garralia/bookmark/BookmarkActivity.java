/*
 * setupUI creates the list page and registers it as the only group; the create, menu and command
 * hooks are left empty. createEditView fills in the folder, and onDestroy has the list release its
 * cursor before the activity's own teardown.
 */
package com.mx.garralia.bookmark;

import android.os.Bundle;
import android.view.View;

import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;
import com.mx.braretro.MxMenu;
import com.mx.braretro.PageGroup;

/**
 * The bookmarks screen, started with an explicit intent (new Intent(context,
 * BookmarkActivity.class)). Its one page group holds the list (BookmarkClientView) and, pushed
 * over it, the add or edit page (createEditView). Back leaves the edit page, then goes up a
 * folder, then closes the screen.
 */
public class BookmarkActivity extends MxActivity<MxClientView>
{
	BookmarkClientView clientView;

	@Override
	protected void onCreateMxActivity(Bundle savedInstanceState)
	{
	}

	@Override
	protected void setupUI()
	{
		clientView = new BookmarkClientView(this);
		getViewManager().addGroup(clientView);
	}

	@Override
	protected void initMainMenu(MxMenu menu)
	{
	}

	@Override
	public boolean handleCommand(int command, View view)
	{
		return false;
	}

	/**
	 * The add or edit page for the given extras (see BookmarkEditView); without "parent" the item
	 * goes into the folder shown.
	 */
	public BookmarkEditView createEditView(Bundle extras)
	{
		if (!extras.containsKey("parent"))
		{
			// Changes the caller's bundle: a new item gets the folder shown, for example parentId
			// 12 while folder 12 is open, and an edit keeps its own "parent".
			extras.putLong("parent", clientView.parentId);
		}
		return new BookmarkEditView(this, extras);
	}

	@Override
	public void onBackPressed()
	{
		PageGroup group = getViewManager().getActiveGroup();
		if (group != null && group.canGoBack())
		{
			group.goBack();
		}
		else
		{
			clientView.goBack();
		}
	}

	@Override
	protected void onDestroy()
	{
		// destory drops the list's cursor through changeCursor(null) before the activity is torn
		// down.
		clientView.destory();
		super.onDestroy();
	}
}
