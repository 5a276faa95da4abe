/*
 * Binds news item rows from a database cursor into list rows showing a title, a date, a creator,
 * and either a brief or a thumbnail. Thumbnails come from an IconCache the adapter owns, which
 * returns a shared placeholder bitmap until the real icon has loaded and then triggers a rebind.
 * Column indexes, the placeholder and the busy flag are static, so building a new adapter resets
 * them for every instance. Colors and row backgrounds are re-read from the night mode setting on
 * each notifyDataSetChanged.
 */
package com.mx.garralia.navigation.reader;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.garralia.util.DebugLog;

public final class ReaderListAdapter extends CursorAdapter {
	/**
	 * Decoded anew by each constructor call. IconCache stores and returns this object for items
	 * with no loaded icon, and bindView compares against it to pick the placeholder layout.
	 */
	public static Bitmap logoBitmap = null;
	/**
	 * Index of icon_path in the constructor's cursor; IconLoadTask applies the same index to the
	 * cursors it queries.
	 */
	static int iconPathColumn;
	/**
	 * While true, IconCache.getIcon returns the placeholder without starting any load.
	 */
	static boolean listBusy = false;

    /**
     * getColumnIndex gives -1 for a column the cursor lacks.
     */
    private static int itemIdColumn;
    private static int titleColumn;
    private static int updatedColumn;
    private static int briefColumn;
    private static int creatorColumn;
    private static int iconUrlColumn;
    private static int hasReadColumn;
    
    private String sectionType;
    private IconCache iconCache;
    Context context;
    private Resources resources;
    
    private int itemBackgroundRes;
    private int placeholderRes;
    private int backgroundColor;
    
    private int unreadTitleColor;
    private int readTitleColor;
    private int briefTextColor;
    private int dateTextColor;
    
    private int count;
    
	public ReaderListAdapter(Context context, String sectionType, Cursor c) {
		// false turns off automatic requery; IconCacheHandler requeries itself when an icon
		// arrives.
		super(context, c, false);
		this.sectionType = sectionType;
		this.context = context;
		listBusy = false;
		resources = this.context.getResources();
		logoBitmap = BitmapFactory.decodeResource(resources, R.drawable.reader_logo_placeholder);
		
		// c must not be null, since its column indexes are read here.
		itemIdColumn = c.getColumnIndex("item_id");
		titleColumn = c.getColumnIndex("title");
		updatedColumn = c.getColumnIndex("item_updated");
		briefColumn = c.getColumnIndex("brief");
        creatorColumn = c.getColumnIndex("creator");
        iconUrlColumn = c.getColumnIndex("icon_url");
        iconPathColumn = c.getColumnIndex("icon_path");
        hasReadColumn = c.getColumnIndex("has_read");
		
		iconCache = new IconCache(this, sectionType);
		
		itemBackgroundRes = R.drawable.reader_img_gray;
		
		applyTheme();
		
		applyTheme();
	}
	
	/**
	 * Leaving the busy state rebinds the list so visible rows request their icons; flag must not
	 * be null because it is unboxed.
	 */
	public void setListBusy(Boolean flag){
		listBusy = flag;
		if(!flag){
			notifyDataSetChanged();
		}
	}

	@Override
	public void notifyDataSetChanged() {
	    DebugLog.trace();
	    // The theme is re-read before the rebind, so a night mode switch applies to the rows drawn
	    // next.
	    applyTheme();
	    super.notifyDataSetChanged();
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver obs) {
	    // A null observer is ignored instead of being handed to the base class.
	    if(null == obs){
	        return;
	    }
	    super.unregisterDataSetObserver(obs);
	}
    @Override
    public boolean isEmpty() {
        // Emptiness follows the adapter's row count.
        return (0 == getCount());
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DebugLog.trace();
        return super.getView(position, convertView, parent);
    }
	@Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
	    // Inflated with the adapter's stored context and no parent; bindView fills the row and
	    // creates its holder.
	    return View.inflate(this.context, R.layout.clientview_reader_recent_item, null);
	}
	@Override
    public void bindView(View view, Context context, Cursor cursor) {
        view.setBackgroundColor(backgroundColor);
        // Rows are recycled, so the holder is built once per view and reused on later binds.
        if(null == view.getTag()){
            ItemViewHolder holder = new ItemViewHolder(this);
            holder.titleView = (TextView) view.findViewById(R.id.news_nav_item_title);
            holder.dateView = (TextView) view.findViewById(R.id.news_nav_item_date);
            holder.briefView = (TextView) view.findViewById(R.id.news_nav_item_brief);
            holder.thumbnailView = (ImageView) view.findViewById(R.id.news_nav_item_thumbin);
            holder.creatorView = (TextView) view.findViewById(R.id.news_nav_item_creator);
            holder.itemContainer = (ViewGroup) view.findViewById(R.id.news_nav_item_container);
            holder.iconView = (ImageView) view.findViewById(R.id.news_nav_item_icon);
            view.setTag(holder);
        }
        // These reads use the static indexes set by the most recent constructor.
        String title = cursor.getString(titleColumn);
        String iconUrl = cursor.getString(iconUrlColumn);
        String iconPath = cursor.getString(iconPathColumn);
        String creator = cursor.getString(creatorColumn);
        String dateStr = NetworkUtils.formatTime(this.context,cursor.getLong(updatedColumn));

        ItemViewHolder holder = (ItemViewHolder) view.getTag();
        // Background and icon are reset on every bind so a recycled row keeps nothing from its
        // previous item.
        holder.itemContainer.setBackgroundResource(itemBackgroundRes);
        holder.iconView.setImageResource(placeholderRes);
        holder.titleView.setText(title);
        holder.dateView.setText(dateStr);
        // Rows with neither a local icon path nor an icon URL show the brief; any other row shows
        // a thumbnail and hides the brief.
        if (TextUtils.isEmpty(iconPath) && TextUtils.isEmpty(iconUrl)) {
            holder.thumbnailView.setVisibility(View.GONE);
            holder.briefView.setText(cursor.getString(briefColumn));
            holder.briefView.setTextColor(briefTextColor);
            holder.briefView.setVisibility(View.VISIBLE);
        } else {
            // 取出对应图标
            int itemId;
            String fixedSectionType = sectionType;
            // Bookmark rows point back to an item in another section, so ReaderModeManager derives
            // the item id and section type for the lookup from old_section_id.
            if(sectionType.equals("reader_bookmark")){
                String old_section_id = cursor.getString(cursor.getColumnIndex("old_section_id"));
                itemId = ReaderModeManager.getItemId(old_section_id);
                fixedSectionType = ReaderModeManager.getSectionType(old_section_id);
            }else{
                itemId = cursor.getInt(itemIdColumn);
            }
                
            final Bitmap bitmap = iconCache.getIcon(itemId,fixedSectionType);
            // ratio is width over height, and the placeholder box is a fixed 4:3.
            float ratio = 100f / 75f;
            float iw = bitmap.getWidth();
            float ih = bitmap.getHeight();
            // getWidth is 0 before the view has been laid out, which makes the computed height 0.
            float vw = holder.thumbnailView.getWidth();
            float vh = -1;
            if (logoBitmap.equals(bitmap)) {
                holder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ratio = 100f / 75f;
                // Example: a 200 px wide view gets a 150 px high placeholder box, since 200 /
                // 1.333 = 150.
                vh = vw / ratio;
            } else {
                holder.thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (0 == iw || 0 == ih) {
                    // Stored as a height, -1 equals ViewGroup.LayoutParams.MATCH_PARENT.
                    vh = -1;
                } else {
                    ratio = (iw / ih);
                    // Example: a 400x300 icon in a 200 px wide view gives a ratio of 1.333 and a
                    // height of 150.
                    vh = vw / ratio;
                }
            }

            ViewGroup.LayoutParams lp = holder.thumbnailView.getLayoutParams();
            // The float height is truncated toward zero.
            lp.height = (int) vh;
            holder.thumbnailView.setImageBitmap(bitmap);
            
            String log = "\n~~~\niw : " + iw + "\nih : " + ih + "\nvw : " + vw + "\nvh : "
                    + vh + "\nratio : " + ratio;
            DebugLog.trace();
            
            holder.thumbnailView.setVisibility(View.VISIBLE);
            holder.briefView.setVisibility(View.GONE);
        }
        
        // The creator line shows only when the cursor holds a non-empty creator.
        if (TextUtils.isEmpty(creator)) {
            holder.creatorView.setVisibility(View.GONE);
        } else {
            holder.creatorView.setVisibility(View.VISIBLE);
            holder.creatorView.setText(resources.getString(R.string.news_from, creator));
        }

        // A has_read value above zero picks the read title color.
        if (cursor.getInt(hasReadColumn) > 0) {
            holder.titleView.setTextColor(readTitleColor);
        } else {
            holder.titleView.setTextColor(unreadTitleColor);
        }
        
        holder.dateView.setTextColor(dateTextColor);
        holder.creatorView.setTextColor(dateTextColor);
	}
	
    public IconCache getIconCache() {
		return iconCache;
	}
    
    /**
     * Picks the night or day set of colors and drawables from BrowserPreferences; bindView uses
     * whichever set was picked last.
     */
    private void applyTheme(){
        if (BrowserPreferences.getInstance().nightMode) {
            backgroundColor = resources.getColor(R.color.night_readermode_listitem_background);
            itemBackgroundRes = R.drawable.recent_list_night;
            placeholderRes = R.drawable.reader_img_gray_night;
            
            unreadTitleColor = resources.getColor(R.color.night_list_text_content);
            readTitleColor = resources.getColor(R.color.night_list_text_readed);
            briefTextColor = resources.getColor(R.color.night_list_text_description);
            dateTextColor = resources.getColor(R.color.night_list_text_date);
        } else {
            backgroundColor = resources.getColor(R.color.readermode_listitem_background);
            itemBackgroundRes = R.drawable.recent_list;
            placeholderRes = R.drawable.reader_img_gray;
            
            unreadTitleColor = resources.getColor(R.color.list_text_content);
            readTitleColor = resources.getColor(R.color.list_text_readed);
            briefTextColor = resources.getColor(R.color.list_text_description);
            dateTextColor = resources.getColor(R.color.list_text_date);
        }
    }
	
}
