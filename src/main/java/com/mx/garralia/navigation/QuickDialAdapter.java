/*
 * Feeds the quick-dial grid from a cursor of quick-dial rows and appends one extra "add" tile
 * after the last row. Column indexes are resolved once in the constructor, so construction throws
 * unless the cursor has all eight named columns. bindView fills each tile from its row and draws
 * icons from the shared MxHomeViewTablet10.iconCache or from the stored blob. A row with no stored
 * icon whose source is 2 starts a download through the tablet's iconLoader, and IconSaveTask later
 * saves the result to the database and the same cache.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;

import com.mx.garralia.R;
import com.mx.garralia.navigation.MxHomeViewTablet10.QuickDialItemView;
import com.mx.garralia.util.DebugLog;

public final class QuickDialAdapter extends CursorAdapter {

	private int itemWidth;
	private int itemHeight;
	private int specialWidth;
	private int specialHeight;

	private int idColumn;
	private int iconColumn;
	private int titleColumn;
	private int urlColumn;
	private int positionColumn;
	private int sourceColumn;
	private int screenColumn;
	private int deletableColumn;
	
	final MxHomeViewTablet10 tablet;
	public QuickDialAdapter(MxHomeViewTablet10 tablet, Context context, Cursor cursor) {
		super(context, cursor);
		this.tablet = tablet;
		this.itemWidth = tablet.getResources().getDimensionPixelSize(R.dimen.quickdial_item_width);
		this.itemHeight = tablet.getResources().getDimensionPixelSize(R.dimen.quickdial_item_height);
		this.specialWidth = tablet.getResources().getDimensionPixelSize(R.dimen.quickdial_item_width_special);
		this.specialHeight = tablet.getResources().getDimensionPixelSize(R.dimen.quickdial_item_height_special);
		
		urlColumn = cursor.getColumnIndexOrThrow("url");
		idColumn = cursor.getColumnIndexOrThrow("_id");
		iconColumn = cursor.getColumnIndexOrThrow("icon");
		titleColumn = cursor.getColumnIndexOrThrow("title");
		positionColumn = cursor.getColumnIndexOrThrow("position");
		sourceColumn = cursor.getColumnIndexOrThrow("source");
		screenColumn = cursor.getColumnIndexOrThrow("screen");
		deletableColumn = cursor.getColumnIndexOrThrow("deletable");
	}
	
	@Override
	public int getCount() {
		// The extra count is the add tile, which getView builds itself because it has no cursor
		// row.
		return super.getCount()+1;
	}

	public void refresh(){
		tablet.refreshData();
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are ignored instead of being passed to the base class.
		if(null!=observer){
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 最后一项不在cursor中，单独生成
		if (position == getCount()-1) {
			// The add tile is created fresh on every call, ignoring convertView, and gets id -1 to
			// set it apart from real rows.
			QuickDialItemView view = tablet.new QuickDialItemView(tablet.getContext());
			view.iconView.setImageResource(R.drawable.quick_dial_add_item_icon);
			view.titleView.setText(R.string.quick_dial_add_item);
			view.id = -1;
			view.setContentDescription(tablet.getResources().getString(R.string.quick_dial_add_item));
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.iconView.getLayoutParams();
			params.width = itemWidth;
			params.height = itemHeight;
			view.iconView.setLayoutParams(params);
			return view;
		} else {
			return super.getView(position, convertView, parent);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return tablet.new QuickDialItemView( tablet.getContext());
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		QuickDialItemView itemView = (QuickDialItemView) view;
		itemView.setBackgroundResource(R.drawable.quickdial_item_bkg);
		// params is changed in place here and in the source 6 branch, then applied once at the end
		// of the method.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) itemView.iconView.getLayoutParams();
		params.width = itemWidth;
		params.height = itemHeight;
		int curPos = cursor.getPosition();
		if (curPos < cursor.getCount()) {
			cursor.moveToPosition(curPos);
			String url = cursor.getString(urlColumn);
			int id = cursor.getInt(idColumn);
			byte[] img = cursor.getBlob(iconColumn);
			int position = cursor.getInt(positionColumn);
			// These three values come from the tablet's quickDialCursor rather than the cursor
			// passed in, so they match the bound row only while that cursor is on the same
			// position.
			int source = tablet.quickDialCursor.getInt(sourceColumn);
			String screenSizeStr = tablet.quickDialCursor.getString(screenColumn);
			boolean deletable = (tablet.quickDialCursor.getInt(deletableColumn) > 0) ? true : false; 
			itemView.titleView.setText(cursor.getString(titleColumn));
			itemView.url = url;
			itemView.id = id;
			itemView.position = position;
			itemView.source = source;
			itemView.screen = screenSizeStr;
			itemView.deletable = deletable;
			// Source 4 gets screen "fullh" and is stored on the view as source 2. Source 5 keeps
			// its source and gets "fullv".
			if(4 == source) {
				itemView.screen = "fullh";
				itemView.source = 2;
			} else if(5 == source) {
				itemView.screen = "fullv";
			}
						
			if(6 == source){
				params.width = specialWidth;
				params.height = specialHeight;
			}
			// A stored blob is decoded once per id, and later binds reuse the cached bitmap. A
			// failed decode returns null, which is still cached; the view then keeps its previous
			// image, and the next bind decodes again because get returns null.
			if (null != img && img.length != 0) {
				try {
					if (MxHomeViewTablet10.iconCache.get(id) != null) {
						itemView.iconView.setImageBitmap(MxHomeViewTablet10.iconCache.get(id));
					} else {
						Bitmap curBit = BitmapFactory.decodeByteArray(img, 0, img.length);
						if (null != curBit)
							itemView.iconView.setImageBitmap(curBit);
						MxHomeViewTablet10.iconCache.put(id, curBit);
					}
				} catch (Exception e) {
					e.printStackTrace();					
					itemView.iconView.setImageResource(R.drawable.default_site_ico);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();					
					itemView.iconView.setImageResource(R.drawable.default_site_ico);
				}
			} else {
				itemView.iconView.setImageResource(R.drawable.default_site_ico);
				// Compares the source read from the row, so a source 4 row does not start a
				// download even though its view shows source 2.
				if (source == 2) {
					String str = "bindview:  title: " + cursor.getString(titleColumn);
					DebugLog.debug();
					// IconSaveTask writes the downloaded bitmap into this row's icon column and
					// into iconCache, so later binds find it in the cache.
					IconSaveTask task = new IconSaveTask(tablet, itemView.id, MxHomeViewTablet10.iconCache);
					tablet.iconLoader.loadIcon(tablet.getContext(), url, task);
				}
			}
			itemView.iconView.setLayoutParams(params);
		}
	}
}
