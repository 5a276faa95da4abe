/*
 * Content URI for reader rows served by the common provider.
 */
package com.mx.garralia;

import android.net.Uri;

public final class ReaderUri implements ReaderColumns {
	public static final Uri READER_URI = Uri.parse("content://com.mx.garralia.commonprovider/reader");

}
