/*
 * Holds arrays of column names, one per database table, covering history, bookmarks, news, quick
 * dial, statistics, downloads and others. Each array starts with the _id key. When an array is
 * passed as a query projection, the cursor's column indexes follow its order, so reordering or
 * inserting a name shifts every later index.
 */
package com.mx.garralia;

public final class DbColumns {
   public static final String[] historyColumns = new String[]{"_id", "title", "url", "visits", "status", "last_visit", "favicon", "add_to_qa"};
   public static final String[] serverColumns = new String[]{"_id", "server_path", "status"};
   public static final String[] bookmarkColumns = new String[]{"_id", "parent", "guid", "title", "url", "position", "level", "src", "visits", "type", "last_modify", "favicon", "most_favorite", "fast_group"};
   public static final String[] newsChannelColumns = new String[]{"_id", "title", "section_id", "icon", "show_img", "show_title", "icon_url", "parent_id", "language", "position", "status", "unread_count"};
   public static final String[] newsItemColumns = new String[]{"_id", "title", "item_id", "from_uri", "icon_url", "icon_path", "info", "brief", "creator", "item_updated", "section_id", "has_read", "top_news", "old_section_id", "info_type"};
   /**
    * Names are used exactly as spelled, mixed case included, and must equal the table's real
    * column names.
    */
   public static final String[] feedbackColumns = new String[]{"_id", "msg_id", "reply_Date", "feedback_content", "reply_content"};
   public static final String[] siteColumns = new String[]{"_id", "title", "url", "visits", "source", "type", "position", "icon_url", "icon"};
   public static final String[] quickDialColumns = new String[]{"_id", "quickdial_id", "title", "url", "source", "position", "deletable", "screen", "language", "flag", "user_modified", "deleted", "icon_url", "icon"};
   /**
    * Spellings such as carouse_title are the real column names and must stay as written.
    */
   public static final String[] quickDialCarouselColumns = new String[]{"_id", "qd_id", "carouse_title", "carouse_url", "version", "carousel_screen", "carousel_pos", "carousel_icon_url", "carousel_icon"};
   /**
    * Each column is qualified by its table, mxquickdial or mxquickdial_carousel, so a join of the
    * two tables reads every column without ambiguity; the carousel columns come after the
    * quick-dial ones.
    */
   public static final String[] joinedQuickDialColumns = new String[]{"mxquickdial._id", "mxquickdial.quickdial_id", "mxquickdial.title", "mxquickdial.url", "mxquickdial.source", "mxquickdial.position", "mxquickdial.deletable", "mxquickdial.screen", "mxquickdial.language", "mxquickdial.flag", "mxquickdial.user_modified", "mxquickdial.icon_url", "mxquickdial.icon", "mxquickdial_carousel.carouse_title", "mxquickdial_carousel.carouse_url", "mxquickdial_carousel.version", "mxquickdial_carousel.carousel_pos", "mxquickdial_carousel.carousel_screen", "mxquickdial_carousel.carousel_icon_url", "mxquickdial_carousel.carousel_icon"};
   public static final String[] userActionColumns = new String[]{"_id", "time", "login_state", "type_name", "type_action", "data"};
   public static final String[] buttonClickColumns = new String[]{"_id", "buttonname", "buttontype", "tapcount", "timestamp"};
   public static final String[] eventColumns = new String[]{"_id", "eventtype", "eventcontent", "timestamp"};
   public static final String[] eventCountColumns = new String[]{"_id", "eventtype", "eventcontent", "eventcount", "timestamp"};
   public static final String[] eventSortColumns = new String[]{"_id", "eventtype", "eventsort", "eventcontent", "eventcount", "timestamp"};
   public static final String[] newsArticleColumns = new String[]{"_id", "dr", "category", "news_id", "shared", "channels", "load_images", "network_type"};
   public static final String[] trackColumns = new String[]{"_id", "m", "n", "track_time"};
   /**
    * _count here is an ordinary column name, the same string as BaseColumns._COUNT.
    */
   public static final String[] bizColumns = new String[]{"_id", "biz_type", "mx_position", "url_content", "start_timestamp", "end_timestamp", "_count", "display_content"};
   public static final String[] thumbnailItemColumns = new String[]{"_id", "name", "path", "thumbnailPath", "source", "isSelected", "url", "thumbnailUrl", "downloadState", "_count"};
   /**
    * Unlike the other arrays, this reference is not final, so it can be reassigned at run time.
    */
   public static String[] downloadColumns = new String[]{"_id", "uri", "local_trans_task_id", "title", "status", "total_bytes", "current_bytes", "_data", "description", "destination", "mimetype", "lastmod", "visibility", "control", "supportrange", "last_second_total_bytes", "operation", "server_path", "type", "args"};
}
