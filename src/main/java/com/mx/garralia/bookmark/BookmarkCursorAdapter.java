/*
 * Binds rows of a bookmark cursor to list item views, drawing folders and bookmarks with different
 * backgrounds, icons and visible widgets. Column positions are looked up by name once per cursor
 * and cached in fields that bindView reads for every row, so changeCursor must refresh them
 * whenever a different cursor arrives. When filterText is non-empty, the title and url go through
 * HashUtils.highlight before display. Each bound view is tagged with a BookmarkViewHolder holding
 * id, parent, title, url and the folder flag, so click handlers can read the row without the
 * cursor.
 */
package com.mx.garralia.bookmark;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.mx.garralia.R;
import com.mx.braretro.SkinResourceManager;
import com.mx.garralia.util.HashUtils;

final class BookmarkCursorAdapter extends SimpleCursorAdapter {
	final BookmarkClientView bookmarkView;
	private int titleColumn;
	private int urlColumn;
	private int parentColumn;
	private int typeColumn;
	private int faviconColumn;
	private int idColumn;
	/**
	 * Constant states are kept so each row gets its own drawable from newDrawable, instead of one
	 * Drawable instance being shared by many views.
	 */
	private Drawable.ConstantState folderBackground;
	private Drawable.ConstantState itemBackground;
	/**
	 * Read on every bind; null or empty skips highlighting entirely.
	 */
	CharSequence filterText;
	
	public BookmarkCursorAdapter(BookmarkClientView bcv, Context context) {
		// Passes a null cursor and empty from/to mappings, so SimpleCursorAdapter does no
		// automatic binding and all binding happens in bindView; refreshColumnIndices below
		// therefore returns early until changeCursor supplies a cursor.
		super(context, R.layout.bookmark_client_list_item, null, new String[]{}, new int[]{});
		this.bookmarkView = bcv;
		this.refreshColumnIndices();
		
		this.folderBackground = SkinResourceManager.getInstance().getDrawable(R.drawable.bookmark_folder_item_selector).getConstantState();
		this.itemBackground = SkinResourceManager.getInstance().getDrawable(R.drawable.bookmark_item_selector).getConstantState();
		
		setFilterQueryProvider(new BookmarkFilterProvider(this, bcv));
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		TextView txtTitle = (TextView) view.findViewById(R.id.bookmark_client_list_item_text_title);
		TextView txtUrl = (TextView) view.findViewById(R.id.bookmark_client_list_item_text_url);
		View vFolderIcon = view.findViewById(R.id.bookmark_client_list_item_view_folder_icon);
		TextView txtFolderOpen = (TextView) view.findViewById(R.id.bookmark_client_list_item_text_folder_open);
		ImageView imgIcon = (ImageView) view.findViewById(R.id.bookmark_client_list_item_img_icon);
		byte[] faviconBlob;
		
		CharSequence title = cursor.getString(this.titleColumn);
		CharSequence url = cursor.getString(this.urlColumn);
		// Type 1 marks a folder; any other value is drawn as a bookmark with url and favicon.
		boolean isFolder = cursor.getInt(this.typeColumn) == 1;
		long id = cursor.getLong(idColumn);
		long parent = cursor.getLong(parentColumn);
		
		// Highlight the filter text in the title and url
		if (!TextUtils.isEmpty(this.filterText)) {
			title = HashUtils.highlight(this.bookmarkView.getContext(), title, this.filterText.toString(), R.style.bookmark_search_highlight);
			url = HashUtils.highlight(this.bookmarkView.getContext(), url, this.filterText.toString(), R.style.bookmark_search_highlight);
		}
		
		txtTitle.setText(title);
		
		int type = cursor.getInt(this.typeColumn);
		if(type == 1) {
			// A fresh drawable per bind keeps one row's pressed or selected state from showing on
			// the other rows.
			view.setBackgroundDrawable(this.folderBackground.newDrawable());
			txtUrl.setVisibility(View.GONE);
			vFolderIcon.setVisibility(View.VISIBLE);
			txtFolderOpen.setVisibility(View.VISIBLE);
			imgIcon.setImageResource(R.drawable.bookmark_folder);
		}
		else {
			view.setBackgroundDrawable(this.itemBackground.newDrawable());
			txtUrl.setVisibility(View.VISIBLE);
			txtUrl.setText(url);
			vFolderIcon.setVisibility(View.GONE);
			txtFolderOpen.setVisibility(View.GONE);
			
			// A null favicon blob falls back to the default icon; otherwise the bytes are decoded
			// on each bind.
			faviconBlob = cursor.getBlob(faviconColumn);
			if(faviconBlob != null) {
				imgIcon.setImageBitmap(BitmapFactory.decodeByteArray(faviconBlob, 0, faviconBlob.length));
			}
			else {
				imgIcon.setImageResource(R.drawable.browser_default_fav);
			}
		}
		
		// The tag is replaced on every bind because views are recycled, so it always describes the
		// row last bound to this view.
		BookmarkViewHolder holder = new BookmarkViewHolder();
		holder.id = id;
		holder.parentId = parent;
		holder.title = title == null? null: title.toString();
		holder.url = url == null? null: url.toString();
		holder.isFolder = isFolder;
		view.setTag(holder);
	}

	@Override
	public final void changeCursor(Cursor cursor) {
		// The old cursor is captured before super.changeCursor so indices are recomputed only when
		// the cursor object actually changes; passing the same cursor again keeps the cached
		// indices.
		Cursor oldCursor = this.getCursor();
		super.changeCursor(cursor);
		if(cursor != oldCursor) {
			this.refreshColumnIndices();
		}
	}
	
	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any of title, url,
	 * parent, type, favicon or _id; with a null cursor the previous indices are left untouched.
	 */
	private void refreshColumnIndices() {
		Cursor cursor = this.getCursor();
		if(cursor == null)
			return;
		this.titleColumn = cursor.getColumnIndexOrThrow("title");
		this.urlColumn = cursor.getColumnIndexOrThrow("url");
		this.parentColumn = cursor.getColumnIndexOrThrow("parent");
		this.typeColumn = cursor.getColumnIndexOrThrow("type");
		this.faviconColumn = cursor.getColumnIndexOrThrow("favicon");
		this.idColumn = cursor.getColumnIndexOrThrow("_id");
	}
}
