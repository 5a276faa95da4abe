/*
 * Creates and upgrades two kinds of SQLite database through DatabaseManager callbacks. The first
 * is a per-account browser database, named with the "mxbrowser_" prefix, holding bookmarks,
 * history, offline messages, quick dial and feedback. The second is the shared "mxcommon.db",
 * holding statistics, promotion, skin and reader tables. init must run first: it stores the
 * Context, listens for account changes, and registers the account database at version 108 and the
 * common database at version 113. onCreate builds the newest schema in one pass, while onUpgrade
 * runs version-gated steps so an older file reaches the same tables. An account-change broadcast
 * swaps the current database name and re-broadcasts the switch.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.mx.account.AccountConfig;
import com.mx.garralia.navigation.QuickDialDao;
import com.mx.garralia.navigation.reader.ReaderConfig;
import com.mx.garralia.util.DebugLog;
import com.mx.braretro.ActionBroadcastManager;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.DatabaseCallback;
import com.mx.braretro.DatabaseManager;

/**
 * One object serves as the schema callback for every database it registers and as the receiver for
 * the account-changed action, so the same dbName field is read by getCurrentDatabase and rewritten
 * by onReceiveAction.
 */
public final class BrowserDatabaseHelper implements DatabaseCallback, ActionReceiver
{

    /**
     * Stays null until init runs. onCreate and onUpgrade of "mxcommon.db" reach
     * insertReaderBookmarkChannel, which reads a string resource through this Context, so those
     * callbacks need init to have run first.
     */
    private Context context;
    /**
     * Name of the current account's browser database. It starts as the default file and is
     * replaced in init and on each valid account switch.
     */
    private String dbName;
    private static BrowserDatabaseHelper instance;

    /**
     * Creates the instance lazily. The second null check inside the class lock stops two threads
     * that both passed the first check from building two instances.
     */
    public static BrowserDatabaseHelper getInstance()
    {
        if (instance == null)
        {
            synchronized (BrowserDatabaseHelper.class)
            {
                if (instance == null)
                    instance = new BrowserDatabaseHelper();
            }
        }
        return instance;
    }

    public BrowserDatabaseHelper()
    {
        dbName = "mxbrowser_default.db";
        context = null;
    }

    /**
     * Picks the schema by database name. Any "mxbrowser_" name, including the default file, gets
     * the browser tables. "mxcommon.db" gets the shared tables. Any other name gets no tables at
     * all.
     */
    @Override
    public void onCreate(String dbName, SQLiteDatabase sqlitedatabase)
    {
        if(dbName.startsWith("mxbrowser_"))
        {
            // The bookmark table has indexes on parent, guid and url, so it can walk the folder
            // tree by parent and look up a bookmark by its guid or by its address.
            sqlitedatabase.execSQL("CREATE TABLE IF NOT EXISTS bookmark (_id INTEGER PRIMARY KEY, parent INTEGER, guid VARCHAR[40], title TEXT, url TEXT, position INTEGER DEFAULT 0, level INTEGER DEFAULT 0, visits INTEGER DEFAULT 0, src INTEGER DEFAULT 0, type INTEGER DEFAulT 0, last_modify LONG, favicon BLOB DEFAULT NULL, most_favorite INTEGER DEFAULT 0, fast_group INTEGER DEFAULT 0);");
            sqlitedatabase.execSQL("CREATE INDEX  IF NOT EXISTS bmIdxPid ON bookmark(parent)");
            sqlitedatabase.execSQL("CREATE INDEX  IF NOT EXISTS bmIdxGuid ON bookmark(guid)");
            sqlitedatabase.execSQL("CREATE INDEX IF NOT EXISTS bmIdxUrl ON bookmark (url)");
            
            sqlitedatabase.execSQL("CREATE TABLE IF NOT EXISTS history (_id INTEGER PRIMARY KEY,title TEXT,url TEXT,visits INTEGER,last_visit LONG,status INTEGER DEFAULT 0, favicon BLOB DEFAULT NULL, add_to_qa INTEGER);");
            sqlitedatabase.execSQL("CREATE TABLE IF NOT EXISTS off_msg (_id INTEGER PRIMARY KEY,server_path TEXT,from_dev_id TEXT,status INTEGER DEFAULT 0);");
            sqlitedatabase.execSQL("CREATE INDEX IF NOT EXISTS offmsgPath ON off_msg(server_path)");
            sqlitedatabase.execSQL("CREATE TABLE IF NOT EXISTS mxquickdial (_id INTEGER PRIMARY KEY,quickdial_id TEXT DEFAULT -1,title TEXT,url TEXT,source INTEGER DEFAULT 1,position INTEGER,deletable INTEGER DEFAULT 1,deleted INTEGER DEFAULT 0,screen TEXT,language TEXT,flag INTEGER DEFAULT 0,user_modified INTEGER DEFAULT 0,icon_url TEXT,icon BLOB DEFAULT NULL);");
            sqlitedatabase.execSQL("CREATE TABLE IF NOT EXISTS feedback (_id INTEGER PRIMARY KEY,msg_id TEXT,reply_Date TEXT,feedback_content TEXT,reply_content TEXT);");
            sqlitedatabase.execSQL("CREATE TABLE IF NOT EXISTS mxquickdial_carousel (_id INTEGER PRIMARY KEY,qd_id TEXT DEFAULT -1,carouse_title TEXT,carouse_url TEXT,version INTEGER DEFAULT 0,carousel_pos INTEGER DEFAULT 0,carousel_screen TEXT,carousel_icon_url TEXT,carousel_icon BLOB DEFAULT NULL);");
            // The migrator runs only after every browser table above exists, and it receives the
            // same open database and the stored Context.
            LegacyBookmarkMigrator migrator = new LegacyBookmarkMigrator(context, sqlitedatabase);
            migrator.migrate();
        }
        else if(dbName.equals("mxcommon.db"))
        {
            // The common schema is created here at its newest shape. The reader table already has
            // sort_id and unread_count, and reader_item already has old_section_id, so the ALTER
            // steps in onUpgrade are not needed for a new file.
            sqlitedatabase.execSQL(" create table IF NOT EXISTS statisticswebsort (_id integer primary key ,eventtype integer ,eventsort text,eventcontent text,eventcount integer,timestamp long );");
            sqlitedatabase.execSQL(" create table IF NOT EXISTS statisticswebcount (_id integer primary key ,eventtype integer ,eventcontent text,eventcount integer,timestamp long );");
            sqlitedatabase.execSQL("CREATE TABLE IF NOT EXISTS statisticsui (_id INTEGER PRIMARY KEY,buttonname INTEGER, buttontype INTEGER, tapcount INTEGER, timestamp LONG );");
            sqlitedatabase.execSQL(" create table IF NOT EXISTS statisticsue (_id integer primary key ,eventtype integer ,eventcontent text,timestamp long );");
            
            sqlitedatabase.execSQL("CREATE TABLE IF NOT EXISTS statistics (_id INTEGER PRIMARY KEY,time LONG,login_state INTEGER,type_name TEXT,type_action TEXT,data TEXT);");
            
            sqlitedatabase.execSQL("create table if NOT EXISTS statisticsposition1 (_id INTEGER PRIMARY KEY, biz_type TEXT , mx_position TEXT , display_content TEXT , url_content TEXT , start_timestamp LONG , end_timestamp LONG , _count INTEGER );");
            
            sqlitedatabase.execSQL(" create table IF NOT EXISTS statisticscloud (_id integer primary key autoincrement,info varchar );");
            
            sqlitedatabase.execSQL("create table if not EXISTS promotion_stats (_id INTEGER PRIMARY KEY, m TEXT , n TEXT , track_time LONG );");
            // The skin center's DIY pictures and store skins (SkinDatabase, DbColumns.thumbnailItemColumns).
            sqlitedatabase.execSQL("CREATE TABLE IF NOT EXISTS diyskin (_id INTEGER PRIMARY KEY,name TEXT,path TEXT,thumbnailPath TEXT,source INTEGER DEFAULT 0,isSelected INTEGER DEFAULT 0,url TEXT,thumbnailUrl TEXT,downloadState INTEGER DEFAULT 0,_count INTEGER DEFAULT 0);");
            
            sqlitedatabase.execSQL("create table if not exists reader (_id INTEGER PRIMARY KEY,title TEXT,section_id INTEGER ,description TEXT,icon BLOB default null,show_img BLOB default null,show_title TEXT default null,icon_url TEXT default null,parent_id INTEGER,language TEXT default null,position INTEGER,sort_id INTEGER,status INTEGER,unread_count INTEGER DEFAULT 0);");
            //reader create table index
            sqlitedatabase.execSQL("CREATE INDEX IF NOT EXISTS index_language ON reader (language)");
            sqlitedatabase.execSQL("CREATE INDEX IF NOT EXISTS index_parent_id ON reader (parent_id)");
            sqlitedatabase.execSQL("CREATE INDEX IF NOT EXISTS index_section_id ON reader (section_id)");
            sqlitedatabase.execSQL("CREATE INDEX IF NOT EXISTS index_status ON reader (status)");
            

            sqlitedatabase.execSQL("create table if not exists reader_item (_id INTEGER PRIMARY KEY,title TEXT,item_id INTEGER,from_uri TEXT,icon_url TEXT,icon_path TEXT,info LONGTEXT,brief TEXT,creator TEXT,item_updated LONG,section_id TEXT,has_read INTEGER DEFAULT 0,top_news INTEGER DEFAULT 0,old_section_id TEXT,info_type INTEGER DEFAULT 0);");
            //reader create table index
            sqlitedatabase.execSQL("CREATE INDEX IF NOT EXISTS index_item_id ON reader_item (item_id)");
            sqlitedatabase.execSQL("CREATE INDEX IF NOT EXISTS index_item_section_id ON reader_item (section_id)");
            // The default channels take positions 0 up to the section count minus one. The
            // bookmark channel is added last, at the fixed position 5.
            insertDefaultReaderChannels(sqlitedatabase);
            insertReaderBookmarkChannel(sqlitedatabase);
        }
    }

    /**
     * Each block is gated only on oldVersion and runs in order, so one call applies every step
     * above the old version. For example, a common database at 109 runs the 110, 112 and 113
     * steps: it adds sort_id, creates the carousel table, adds unread_count, then adds
     * old_section_id and inserts the bookmark channel.
     */
    @Override
    public void onUpgrade(String dbName, SQLiteDatabase db, int oldVersion, int newVersion)
    {
        String startMsg = "onUpgrade dbName=" + dbName  + ";oldVersion=" + oldVersion + ";newVersion=" + newVersion;
        DebugLog.info();
        if(dbName.equals("mxcommon.db"))
        {
            // The reader steps below rely on ordering. A file below 108 gets reader and
            // reader_item created with every column.
            if(oldVersion<101)     // statistics UI add
            {
                db.execSQL("CREATE TABLE IF NOT EXISTS statisticsui (_id INTEGER PRIMARY KEY,buttonname INTEGER, buttontype INTEGER, tapcount INTEGER, timestamp LONG );");                 
                db.execSQL(" create table IF NOT EXISTS statisticsue (_id integer primary key ,eventtype integer ,eventcontent text,timestamp long );");
            }
            if(oldVersion<102)     // statistics web create
            {
                db.execSQL(" create table IF NOT EXISTS statisticswebcount (_id integer primary key ,eventtype integer ,eventcontent text,eventcount integer,timestamp long );");
            }
            if(oldVersion<103)     // statistics web create
            {
                db.execSQL(" create table IF NOT EXISTS statisticswebsort (_id integer primary key ,eventtype integer ,eventsort text,eventcontent text,eventcount integer,timestamp long );");
            }
            if (oldVersion < 106) {
                db.execSQL("create table if NOT EXISTS statisticsposition1 (_id INTEGER PRIMARY KEY, biz_type TEXT , mx_position TEXT , display_content TEXT , url_content TEXT , start_timestamp LONG , end_timestamp LONG , _count INTEGER );");
            }
            if (oldVersion < 107) {
                db.execSQL(" create table IF NOT EXISTS statisticscloud (_id integer primary key autoincrement,info varchar );");
            }
            if(oldVersion < 108){
                db.execSQL("create table if not exists reader (_id INTEGER PRIMARY KEY,title TEXT,section_id INTEGER ,description TEXT,icon BLOB default null,show_img BLOB default null,show_title TEXT default null,icon_url TEXT default null,parent_id INTEGER,language TEXT default null,position INTEGER,sort_id INTEGER,status INTEGER,unread_count INTEGER DEFAULT 0);");
                //reader create table index
                db.execSQL("CREATE INDEX IF NOT EXISTS index_language ON reader (language)");
                db.execSQL("CREATE INDEX IF NOT EXISTS index_parent_id ON reader (parent_id)");
                db.execSQL("CREATE INDEX IF NOT EXISTS index_section_id ON reader (section_id)");
                db.execSQL("CREATE INDEX IF NOT EXISTS index_status ON reader (status)");
                db.execSQL("create table if not exists reader_item (_id INTEGER PRIMARY KEY,title TEXT,item_id INTEGER,from_uri TEXT,icon_url TEXT,icon_path TEXT,info LONGTEXT,brief TEXT,creator TEXT,item_updated LONG,section_id TEXT,has_read INTEGER DEFAULT 0,top_news INTEGER DEFAULT 0,old_section_id TEXT,info_type INTEGER DEFAULT 0);");
                //reader create table index
                db.execSQL("CREATE INDEX IF NOT EXISTS index_item_id ON reader_item (item_id)");
                db.execSQL("CREATE INDEX IF NOT EXISTS index_item_section_id ON reader_item (section_id)");
                // This fills the reader table just created in this block with the default channels
                // and the bookmark channel, matching what onCreate inserts.
                insertDefaultReaderChannels(db);
                insertReaderBookmarkChannel(db);
            }
            if(oldVersion < 109){
                db.execSQL("create table if not EXISTS promotion_stats (_id INTEGER PRIMARY KEY, m TEXT , n TEXT , track_time LONG );");
            }
            // The lower bound of 108 stops this ALTER when the reader table was just created above
            // with sort_id already present. SQLite rejects adding a column that already exists.
            if (oldVersion < 110 && oldVersion >= 108) {
                db.execSQL("ALTER TABLE reader ADD COLUMN sort_id Integer DEFAULT 0");
            }
            if (oldVersion < 110) {
                db.execSQL("CREATE TABLE IF NOT EXISTS mxquickdial_carousel (_id INTEGER PRIMARY KEY,qd_id TEXT DEFAULT -1,carouse_title TEXT,carouse_url TEXT,version INTEGER DEFAULT 0,carousel_pos INTEGER DEFAULT 0,carousel_screen TEXT,carousel_icon_url TEXT,carousel_icon BLOB DEFAULT NULL);");
            }
            // The lower bound has the same purpose as the sort_id step: a table created in the
            // block below 108 already has unread_count.
            if (oldVersion < 112 && oldVersion >= 108) {
                db.execSQL("ALTER TABLE reader ADD COLUMN unread_count Integer DEFAULT 0");
            }
            // This block excludes the block below 108, so the bookmark channel row is inserted
            // exactly once on any upgrade path. For an old version of 100 it comes from that first
            // block, and for 110 it comes from here.
            if (oldVersion < 113 && oldVersion >= 108) {
                db.execSQL("ALTER TABLE reader_item ADD COLUMN old_section_id TEXT ");
                insertReaderBookmarkChannel(db);
            }
        }
        else if(dbName.startsWith("mxbrowser_"))
        {
            if(oldVersion<101)
            {
                // Runs before the block that creates mxquickdial, because blocks run in ascending
                // version order.
                QuickDialDao.resetPositions(db);
            }

            if(oldVersion<102)
            {
                // From version 102 onward the table is created with every column listed, which is
                // why the column additions below are limited to files already at 102 or above.
                db.execSQL("CREATE TABLE IF NOT EXISTS mxquickdial (_id INTEGER PRIMARY KEY,quickdial_id TEXT DEFAULT -1,title TEXT,url TEXT,source INTEGER DEFAULT 1,position INTEGER,deletable INTEGER DEFAULT 1,deleted INTEGER DEFAULT 0,screen TEXT,language TEXT,flag INTEGER DEFAULT 0,user_modified INTEGER DEFAULT 0,icon_url TEXT,icon BLOB DEFAULT NULL);");
                QuickDialDao.dispatchResetTask(db);
            }

            if(oldVersion<103)
            {
                // Both ALTERs share one try block, so if the first fails, for example on a column
                // that already exists, the second is skipped. The error is only logged and the
                // upgrade continues.
                try {
                    db.execSQL("ALTER TABLE bookmark ADD COLUMN most_favorite Integer DEFAULT 0");
                    db.execSQL("ALTER TABLE bookmark ADD COLUMN fast_group Integer DEFAULT 0");
                }catch (Exception e) {
                    String exception = e.getMessage();
                    DebugLog.error();
                    e.printStackTrace();
                }
            }

            if (oldVersion < 104) {
                db.execSQL("CREATE TABLE IF NOT EXISTS off_msg (_id INTEGER PRIMARY KEY,server_path TEXT,from_dev_id TEXT,status INTEGER DEFAULT 0);");
            }
            // This block covers files whose mxquickdial table predates these columns. A failure on
            // any ALTER skips the ones after it, and the upgrade still goes on.
            if(oldVersion < 105 && oldVersion >= 102){
                try {
                    db.execSQL("ALTER TABLE mxquickdial ADD COLUMN quickdial_id Integer DEFAULT -1");
                    db.execSQL("ALTER TABLE mxquickdial ADD COLUMN deletable INTEGER DEFAULT 1");
                    db.execSQL("ALTER TABLE mxquickdial ADD COLUMN deleted INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE mxquickdial ADD COLUMN screen TEXT DEFAULT NULL");
                    db.execSQL("ALTER TABLE mxquickdial ADD COLUMN language TEXT DEFAULT NULL");
                    db.execSQL("ALTER TABLE mxquickdial ADD COLUMN flag INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE mxquickdial ADD COLUMN user_modified INTEGER DEFAULT 0");
                } catch (Exception e) {
                    String exception = e.getMessage();
                    DebugLog.error();
                }
            }
            if (oldVersion < 106) {
                // Clears stored icons on every quick dial row. A file below 106 then also runs the
                // narrower step below, which matches only rows where source is 2 and finds them
                // already cleared.
                db.execSQL("UPDATE mxquickdial SET icon= NULL, icon_url=''");    // clear all fav icon, include system quickdial and user quickdial
                db.execSQL("CREATE TABLE IF NOT EXISTS mxquickdial_carousel (_id INTEGER PRIMARY KEY,qd_id TEXT DEFAULT -1,carouse_title TEXT,carouse_url TEXT,version INTEGER DEFAULT 0,carousel_pos INTEGER DEFAULT 0,carousel_screen TEXT,carousel_icon_url TEXT,carousel_icon BLOB DEFAULT NULL);");
            }
            if (oldVersion < 107) {
                db.execSQL("UPDATE mxquickdial SET icon= NULL, icon_url='' WHERE source = 2");
            }
            if (oldVersion < 108) {
                // Brings older history tables up to the schema onCreate builds, with add_to_qa set
                // to 0 by default.
                db.execSQL("ALTER TABLE history ADD COLUMN add_to_qa Integer DEFAULT 0");
            }
        }

        String endMsg = "onUpgrade dbName: " + dbName + " oldVersion: " + oldVersion + " newVersion: " + newVersion;
        DebugLog.info();
    }

    /**
     * Pairs sectionIds and iconUrls by index, so iconUrls needs at least as many entries as
     * sectionIds. Each row is stored with status 1 and position equal to its index, so three
     * sections give positions 0, 1 and 2. The values are placed in the SQL text between single
     * quotes.
     */
    private static void insertDefaultReaderChannels(SQLiteDatabase db){
        for (int i = 0; i < ReaderConfig.sectionIds.length; ++i) {
            String sectionId = ReaderConfig.sectionIds[i];
            String iconUrl = ReaderConfig.iconUrls[i];
            String msg = "insertDefaultReaderChannel" + sectionId;
            DebugLog.info();
            
            String reader_channel_sql = "INSERT INTO reader (section_id,icon_url,status,position) "
                 + " VALUES ('" + sectionId + "','" + iconUrl + "',1," + i + ")";
            db.execSQL(reader_channel_sql);
        }
    }

    /**
     * Needs context set by init. The row always gets section_id 'reader_bookmark', the icon name
     * "rss_bookmark", status 1 and position 5.
     */
    private void insertReaderBookmarkChannel(SQLiteDatabase db){
        String title = context.getString(R.string.reader_bookmark);
        String msg = "insertDefaultReaderChannel" + "reader_bookmark";
        DebugLog.info();
        String iconUrl = "rss_bookmark";
        // the localized title is bound as an argument so quotes in it cannot break the statement
        String reader_channel_sql = "INSERT INTO reader (section_id,icon_url,status,title,position) "
             + " VALUES ('reader_bookmark','" + iconUrl + "',1,?,5)";
        db.execSQL(reader_channel_sql, new Object[] { title });
    }
    /**
     * Registers for the account-changed action before reading the database name, then registers
     * the account database at 108 and the common database at 113. These numbers are the upper
     * gates that onUpgrade handles for each kind of database.
     */
    public void init(Context ctx)
    {
        context = ctx;

        ActionBroadcastManager.getInstance().registerListener(AccountConfig.getInstance().getAccountChangedAction(), this);
        dbName = AccountConfig.getInstance().getDatabaseName();

        String msg = "dbName: " + dbName;
        DebugLog.info();

        DatabaseManager.getInstance().register(dbName, 108, this);
        DatabaseManager.getInstance().register("mxcommon.db", 113, this);
    }

    /**
     * Opens any registered database by name through DatabaseManager, using the Context stored by
     * init.
     */
    public SQLiteDatabase getDatabase(String dbName)
    {
        return DatabaseManager.getInstance().openDatabase(context, dbName);
    }

    public static void closeAll()
    {
        DatabaseManager.getInstance().closeAll();
    }

    /**
     * Only the account-changed action is handled. The extra holds the new database name, which is
     * registered at the browser schema version before it becomes current.
     */
    @Override
    public void onReceiveAction(Context context, Intent intent)
    {
        String action = intent.getAction();
        String actionMsg = "intent action=" + action + ",account change action=" + AccountConfig.getInstance().getAccountChangedAction();
        DebugLog.debug();
        if (action.equals(AccountConfig.getInstance().getAccountChangedAction()))
        {
            final String dbName = intent.getStringExtra(AccountConfig.getInstance().getDatabaseNameExtra());
            // A missing or empty name is logged and ignored, so the current database stays in use.
            if (dbName == null || dbName.equals("")) {
                DebugLog.warn();
                return;
            }
            // The singleton is registered as the callback, so creating or upgrading the new file
            // goes through the same onCreate and onUpgrade.
            DatabaseManager.getInstance().register(dbName, 108, BrowserDatabaseHelper.getInstance());
            // dbName changes only after registration, so the next getCurrentDatabase call opens
            // the newly registered file.
            this.dbName = dbName;
            // The global broadcast tells listeners that the user database has changed, after
            // dbName already points at the new file.
            Intent switchIntent = new Intent("com.mx.garralia.user.database.changed");
            ActionBroadcastManager.getInstance().sendGlobalBroadcast(switchIntent);
            String msg = "switch user db to " + this.dbName;
            DebugLog.info();
            
        }
    }

    /**
     * Opens whichever browser database is current at the time of the call. After an account switch
     * it returns a different file.
     */
    public SQLiteDatabase getCurrentDatabase()
    {
        return DatabaseManager.getInstance().openDatabase(context, dbName);
    }

    public SQLiteDatabase getDefaultDatabase()
    {
        return DatabaseManager.getInstance().openDatabase(context, "mxbrowser_default.db");
    }

    /**
     * Checks only that the default name is registered with DatabaseManager. It does not open the
     * file.
     */
    public static boolean isDefaultDatabaseAvailable()
    {
        return DatabaseManager.getInstance().isRegistered("mxbrowser_default.db");
    }
}
