/*
 * Content URI for reader item rows served by the common provider.
 */
package com.mx.garralia;

import android.net.Uri;

public final class ReaderItemUri implements ReaderItemColumns {	
	public static final Uri READER_ITEM_URI = Uri.parse("content://com.mx.garralia.commonprovider/reader_item");

}
