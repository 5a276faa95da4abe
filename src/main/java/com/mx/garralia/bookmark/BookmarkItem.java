/*
 * Holds one folder row's indented name and id, as BookmarkListAdapter fills it.
 */
package com.mx.garralia.bookmark;

/**
 * One folder in the edit page's folder list (BookmarkListAdapter): the name shown, indented by
 * depth, and the folder id (0 for the top level).
 */
final class BookmarkItem
{
	String name;
	long id;

	BookmarkItem(String name, long id)
	{
		this.name = name;
		this.id = id;
	}
}
