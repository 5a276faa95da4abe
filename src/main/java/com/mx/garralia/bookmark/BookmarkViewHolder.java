/*
 * Data only: the row's id, its folder's id, title, url and whether it is a folder.
 */
package com.mx.garralia.bookmark;

/**
 * What a row of the bookmarks list stands for; BookmarkCursorAdapter puts one on each row as its
 * tag, and the click, menu and delete code read it from there.
 */
final class BookmarkViewHolder
{
	long id;
	long parentId;
	String title;
	String url;
	boolean isFolder;
}
