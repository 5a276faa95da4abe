/*
 * Marker interface that inherits the _ID and _COUNT constants of BaseColumns.
 */
package com.mx.garralia;

import android.provider.BaseColumns;

public interface TableColumnsBase extends BaseColumns {
}
