/*
 * Binds rows of a most-visited cursor to list items, showing a favicon, title, URL and a plus or
 * minus toggle chosen from add_to_qa. newView inflates each row once and stores a
 * MostVisitedViewHolder in its tag, and bindView reads that holder back, so every bound row must
 * come from newView. The adapter starts with no cursor; MostVisitedHandler supplies one through
 * changeCursor.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.mx.garralia.R;

final class MostVisitedAdapter extends SimpleCursorAdapter {
	
	final QuickDialMostVisitedFragment fragment;
	
	public MostVisitedAdapter(QuickDialMostVisitedFragment quickdialmostvisitedfragment, Context context, String strings[], int ai[])
	{
		super(context, R.layout.quick_dial_most_visited_item, null, strings, ai);
		// Column indexes are looked up lazily on the first bindView and then cached for every
		// later row and cursor.
		columnsResolved = false;
		this.fragment = quickdialmostvisitedfragment;
	}
	
	@Override
	public final void bindView(View view, Context context, Cursor cursor)
	{
		MostVisitedViewHolder mostVisitedViewHolder = (MostVisitedViewHolder)view.getTag();
		// The cache assumes every cursor given to this adapter has the same column layout, because
		// the indexes are never looked up again.
		if (!columnsResolved)
		{
			faviconColumn = cursor.getColumnIndex("favicon");
			titleColumn = cursor.getColumnIndex("title");
			urlColumn = cursor.getColumnIndex("url");
			addToQaColumn = cursor.getColumnIndex("add_to_qa");
			columnsResolved = true;
		}
		
		
		byte abyte0[] = cursor.getBlob(faviconColumn);
		// A null or zero-length blob shows the default favicon instead of being decoded.
		if (abyte0 != null && abyte0.length != 0)
		{
			Bitmap bitmap = BitmapFactory.decodeByteArray(abyte0, 0, abyte0.length);
			mostVisitedViewHolder.icon.setImageBitmap(bitmap);
		} else
		{
			mostVisitedViewHolder.icon.setImageResource(R.drawable.default_favicon);
		}
		String s = cursor.getString(titleColumn);
		mostVisitedViewHolder.title.setText(s);
		String s1 = cursor.getString(urlColumn);
		mostVisitedViewHolder.url.setText(s1);
		int i = cursor.getInt(addToQaColumn);
		// An add_to_qa value of 1 shows the minus button. Any other value, including 0, shows the
		// plus button.
		if (1 == i)
		{
			mostVisitedViewHolder.toggleIcon.setImageResource(R.drawable.btn_minus);
		} else
		{
			mostVisitedViewHolder.toggleIcon.setImageResource(R.drawable.btn_plus);
		}
		// The superclass then binds the from and to columns given at construction.
		super.bindView(view, context, cursor);
	}
	
	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup viewGroup)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.quick_dial_most_visited_item, viewGroup, false);
		MostVisitedViewHolder mostvisitedviewholder = new MostVisitedViewHolder(fragment, (byte)0);
		mostvisitedviewholder.icon = (ImageView)view.findViewById(R.id.most_visited_icon);
		mostvisitedviewholder.title = (TextView)view.findViewById(R.id.most_visited_title);
		mostvisitedviewholder.url = (TextView)view.findViewById(R.id.most_visited_url);
		mostvisitedviewholder.toggleIcon = (ImageView)view.findViewById(R.id.most_visited_toggle);
		view.setTag(mostvisitedviewholder);
		return view;
	}
	
	private int faviconColumn;
	private boolean columnsResolved;
	private int titleColumn;
	private int urlColumn;
	private int addToQaColumn;
}
