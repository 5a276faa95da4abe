/*
 * Gives the news table's column names as string constants, adding to those inherited from
 * TableColumnsBase; SECTION_ID and OLD_SECTION_ID are separate columns of the same item.
 */
package com.mx.garralia;

/**
 * Columns of the reader's news table ("reader_item" in mxcommon.db), as ReaderItemUri serves it.
 */
public interface ReaderItemColumns extends TableColumnsBase {
	String TITLE = "title";
	String ITEM_ID = "item_id";
	String FROM_URI = "from_uri";
	String ICON_URL = "icon_url";
	String ICON_PATH = "icon_path";
	String INFO = "info";
	String BRIEF = "brief";
	String CREATOR = "creator";
	String ITEM_UPDATED = "item_updated";
	String SECTION_ID = "section_id";
	String HAS_READ = "has_read";
	String TOP_NEWS = "top_news";
	String OLD_SECTION_ID = "old_section_id";
	String INFO_TYPE = "info_type";
}
