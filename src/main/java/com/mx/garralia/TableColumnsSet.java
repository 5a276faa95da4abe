/*
 * Extends TableColumnsBase without adding anything, so it carries only the BaseColumns constants.
 */
package com.mx.garralia;

public interface TableColumnsSet extends TableColumnsBase {
}
