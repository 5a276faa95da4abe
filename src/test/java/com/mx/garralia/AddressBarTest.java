/*
 * Drives the address bar of a MxBrowserActivity started with a VIEW intent. setUp loads the given
 * address in the first tab and reads that tab's WebView through Robolectric's shadow to get the
 * last loaded URL. It then taps the title area to open the editor. The tests cover a typed address
 * loading in the same tab, words becoming a form-encoded search URL, and a suggestion fetched in
 * the background opening its address.
 */
package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.navigation.TestSupport;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AddressBarTest {

    private MxBrowserActivity activity;
    private WebTab tab;
    private ShadowWebView page;
    private AutoCompleteTextEditor editor;

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        // Starting with a VIEW intent loads this address in the active tab, and the editor later
        // shows it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/today"));
        activity = Robolectric.buildActivity(MxBrowserActivity.class, view).setup().get();
        idle();
        tab = activity.getActiveTab();
        WebView webView = ((MxWebClientView) tab).getWebView();
        page = shadowOf(webView);
        editor = (AutoCompleteTextEditor) activity.findViewById(R.id.address_editor);
        // Tapping the title container switches to the editor, filled with the current address.
        activity.findViewById(R.id.address_title_container).performClick();
        idle();
    }

    @Test
    public void aTypedAddressOpensInTheCurrentTab() {
        assertEquals("http://news.example/today", editor.getText().toString());
        editor.setText("news.example/sport");
        activity.findViewById(R.id.address_go).performClick();
        idle();

        assertEquals("http://news.example/sport", page.getLastLoadedUrl());
        assertSame(tab, activity.getActiveTab());
        // Still one group, so the typed address did not open a new tab.
        assertEquals(1, activity.getViewManager().getGroupCount());
    }

    @Test
    public void typedWordsOpenTheSearchEnginesAddressForThem() {
        editor.setText("hello world & more");
        // A key down and a key up of Enter together make one key press, and that press submits the
        // text.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();

        // Spaces become + and & becomes %26, as in form URL encoding. The start of the URL depends
        // on the search engine, so only its end is checked.
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().endsWith("q=hello+world+%26+more"));
    }

    @Test
    public void aHotWordSuggestionOpensItsAddress() throws Exception {
        editor.setText("weath");
        // Suggestions arrive asynchronously. The loop polls up to 50 times, 100 ms apart (about
        // five seconds), and drains the main looper each time so results posted there reach the
        // adapter.
        for (int i = 0; i < 50 && editor.getAdapter().getCount() == 0; i++) {
            Thread.sleep(100);
            idle();
        }
        SuggestionItem item = (SuggestionItem) editor.getAdapter().getItem(0);
        assertEquals("http://news.example/weather", item.url);

        // The listener is called directly with position 0, which picks the first suggestion
        // without laying out the drop-down.
        editor.getOnItemClickListener().onItemClick(null, null, 0, 0);
        idle();
        assertEquals("http://news.example/weather", page.getLastLoadedUrl());
    }
}
