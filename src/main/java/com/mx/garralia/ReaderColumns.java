/*
 * Gives the channel table's column names as string constants, on top of those it inherits from
 * TableColumnsBase, so queries and cursor lookups use one spelling of each.
 */
package com.mx.garralia;

/**
 * Columns of the reader's channel table ("reader" in mxcommon.db), as ReaderUri serves it.
 */
public interface ReaderColumns extends TableColumnsBase {
	String TITLE = "title";
	String SECTION_ID = "section_id";
	String DESCRIPTION = "description";
	String ICON = "icon";
	String SHOW_IMG = "show_img";
	String SHOW_TITLE = "show_title";
	String ICON_URL = "icon_url";
	String PARENT_ID = "parent_id";
	String LANGUAGE = "language";
	String POSITION = "position";
	String SORT_ID = "sort_id";
	String STATUS = "status";
	String UNREAD_COUNT = "unread_count";
}
