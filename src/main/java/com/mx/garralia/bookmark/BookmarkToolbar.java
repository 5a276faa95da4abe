/*
 * Inflates the bookmark toolbar layout into itself, wires the back, new-folder, sync and
 * new-bookmark buttons to listeners that each hold this toolbar, and applies skin drawables to the
 * header and buttons. The listeners reach the bookmark view through the view field, and the sync
 * listener stores its task in syncTask.
 */
package com.mx.garralia.bookmark;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.mx.garralia.R;
import com.mx.braretro.SkinResourceManager;

final class BookmarkToolbar extends LinearLayout
{
	BookmarkSyncTask syncTask;
	BookmarkClientView view;
	
	public BookmarkToolbar(BookmarkClientView view)
	{
		super(view.getContext());
		
		// Inflating with this as the root attaches the layout's children here, and the
		// findViewById calls below depend on that.
		inflate(view.getContext(), R.layout.browser_bookmark_toolbar, this);
		this.view = view;
		View btnBack = findViewById(R.id.bookmark_toolbar_back);
		btnBack.setOnClickListener(new BackClickListener(this));
		
		View btnNewFolder = findViewById(R.id.btn_newfolder);
		btnNewFolder.setOnClickListener(new NewFolderClickListener(this));
		
		View btnSync = findViewById(R.id.btn_sync);
		btnSync.setOnClickListener(new SyncClickListener(this));
		
		View btnNewBookmark = findViewById(R.id.btn_newbm);
		btnNewBookmark.setOnClickListener(new NewBookmarkClickListener(this));
		
		//set skin
		View background = findViewById(R.id.toolbar_header);
		// Drawables come from SkinResourceManager, so the current skin's images are used.
		background.setBackgroundDrawable(SkinResourceManager.getInstance().getDrawable(R.drawable.skin_toolbar_bg));
		
		Drawable defaultBg = SkinResourceManager.getInstance().getDrawable(R.drawable.skin_toolbar_button_bg);
		// Each button gets its own drawable from the shared constant state, so their states stay
		// separate.
		Drawable.ConstantState constantState = defaultBg.getConstantState();
		btnSync.setBackgroundDrawable(constantState.newDrawable());
		btnBack.setBackgroundDrawable(constantState.newDrawable());
		btnNewFolder.setBackgroundDrawable(constantState.newDrawable());
		btnNewBookmark.setBackgroundDrawable(constantState.newDrawable());
		
	}
	
	@Override
	protected final void finalize() throws Throwable
	{	
		super.finalize();
	}
}
