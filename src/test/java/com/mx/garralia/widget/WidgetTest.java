/*
 * Tests the launcher widget view without a real launcher. Rows are written straight into the
 * reader tables of mxcommon.db, and the widget is inflated, given a launcher-style start bundle
 * and placed in a plain activity. Its texts are read back after the main looper runs. An added row
 * plus the reader's update broadcast checks the refresh, and a search typed into the widget's box
 * checks the browser intent it starts. A second test checks that SlidableScreen settles on a page
 * and reports it to its listener.
 */
package com.mx.garralia.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher widget as a launcher hosts it: the newest reader item from the provider, a
 * refresh on the reader's broadcast, and a search into the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Adds one reader_item row under channel s1. The test expects the row with the largest updated
     * value to be shown: 2000 beats 1000, and later 3000 beats both.
     */
    private static void news(SQLiteDatabase db, int id, long updated, String title) {
        ContentValues item = new ContentValues();
        item.put("section_id", "s1");
        item.put("item_id", id);
        item.put("title", title);
        item.put("item_updated", updated);
        db.insert("reader_item", null, item);
    }

    /** The reader's own sync at start (a server that an earlier test class set) leaves these rows alone. */
    @BeforeClass
    public static void noServer() {
        System.clearProperty("mx.server");
    }

    @Test
    public void theWidgetShowsTheNewestItemRefreshesOnTheReadersBroadcastAndSearches() {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getDatabase("mxcommon.db");
        // Clearing reader leaves s1 as the only channel, so its title World is the one the widget
        // can show.
        db.delete("reader", null, null);
        ContentValues channel = new ContentValues();
        channel.put("section_id", "s1");
        channel.put("title", "World");
        channel.put("parent_id", "0");
        channel.put("language", "en_US");
        channel.put("status", 1);
        channel.put("position", 0);
        db.insert("reader", null, channel);
        news(db, 1, 1000, "Older news");
        news(db, 2, 2000, "Newest news");

        MxWidgetView widget = (MxWidgetView) LayoutInflater.from(app).inflate(R.layout.mx_widget, null);
        Bundle start = new Bundle();
        // The start bundle carries the widget id under the launcher's key, as a launcher would
        // hand it over.
        start.putInt("com.gau.go.golauncherex.widgetid", 7);
        widget.onStart(start);
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        launcher.setContentView(widget);
        // Running the main looper's queued work fills the titles before the assertions read them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Newest news", ((TextView) widget.findViewById(R.id.widget_item_title)).getText().toString());
        assertEquals("World", ((TextView) widget.findViewById(R.id.widget_channel_title)).getText().toString());

        news(db, 3, 3000, "Breaking news");
        // The broadcast names channel s1. Idling 200 ms afterwards lets the reload pick up the row
        // inserted just before.
        app.sendBroadcast(new Intent("com.gau.go.golauncherex.gowidget.reader.updated").putExtra("deletingSubChannel", "s1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Breaking news", ((TextView) widget.findViewById(R.id.widget_item_title)).getText().toString());

        EditText search = (EditText) widget.findViewById(R.id.widget_search_text);
        search.setText("hello world");
        // The search action makes the widget start the browser with the typed words as a query;
        // the space becomes '+' in the expected address.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The start goes through the application context, so the test reads it from the
        // application's shadow and not from the launcher activity's.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MxBrowserActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("com.mx.garralia.OPEN_IN_NEW", open.getAction());
        assertEquals("https://www.google.com/search?q=hello+world", open.getDataString());
    }

    @Test
    public void theSlidableScreenSnapsToAPageAndTellsItsListener() {
        SlidableScreen screen = new SlidableScreen(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 3; i++) {
            screen.addView(new TextView(RuntimeEnvironment.getApplication()));
        }
        int[] selected = { -1 };
        screen.setPageSelectListener(index -> selected[0] = index);
        // Measuring and laying out at 300 by 200 gives the pages a size before the snap.
        screen.measure(android.view.View.MeasureSpec.makeMeasureSpec(300, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(200, android.view.View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 300, 200);
        screen.snapToScreen(2);
        // The snap is animated; one second of looper time lets it finish and reach the listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, screen.getCurrentScreen());
        assertEquals(2, selected[0]);
    }
}
