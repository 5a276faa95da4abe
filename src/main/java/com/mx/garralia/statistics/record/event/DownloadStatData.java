/*
 * Plain mutable holder, created with every StatisticsEvent as its data field; all fields start
 * null.
 */
package com.mx.garralia.statistics.record.event;

/**
 * The data of a download's statistics event: the file's name, the transfer's own arguments
 * (userData) and its category, such as "file".
 */
public final class DownloadStatData {

    public String name;

    public String userData;

    public String category;
}
