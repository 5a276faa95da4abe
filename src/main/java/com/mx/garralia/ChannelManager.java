/*
 * Holds the search engine list in memory along with the chosen engine's id. load fills the list
 * from the file that AppSettings resolves for the engine key, falls back to the built-in raw
 * resource, then replaces the list's contents and rereads the chosen id. getCurrent searches the
 * list by that id. Both sources go through read and EngineParser, which adds one entry per engine
 * element.
 */
package com.mx.garralia;

import android.content.Context;
import android.preference.PreferenceManager;

import com.mx.braretro.xml.StreamCallback;
import com.mx.braretro.xml.XmlParserBase;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * The search engines. They are read from the search engine file that the server config names
 * (AppSettings "search_engine_identifier"), or from the built-in res/raw/search_engine.xml when
 * that file is missing or lists none:
 * <pre>
 * &lt;engine id="0" name="Google" domain="google.com" url="https://www.google.com/search?q=%s"/&gt;
 * </pre>
 * The same file holds the search rules that baseui.SearchRuleParser reads. The engine the user
 * chose is kept in the preference "search_engine_id"; without one the first engine is used.
 */
public final class ChannelManager {

    private static ChannelManager instance = null;

    /**
     * A copy-on-write list, so the list handed out by getList and getSearchEngines can be iterated
     * while load replaces its contents without a ConcurrentModificationException.
     */
    private final List<SearchEngineEntry> list = new CopyOnWriteArrayList<SearchEngineEntry>();

    /**
     * Holds -1 before load and when nothing was chosen; getCurrent then returns the first engine,
     * unless some engine has id -1.
     */
    private int currentId = -1;

    private ChannelManager() {
    }

    public static synchronized ChannelManager getInstance() {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    public List<SearchEngineEntry> getList() {
        return list;
    }

    public Iterable<SearchEngineEntry> getSearchEngines() {
        return list;
    }

    /**
     * Reads the engines again, and the engine the user chose.
     */
    public void load(Context context) {
        // Engines are gathered in a local list first. The shared list is cleared and refilled only
        // after both sources have been tried, and it ends up empty only when neither yielded an
        // engine.
        ArrayList<SearchEngineEntry> engines = new ArrayList<SearchEngineEntry>();
        String path = AppSettings.getInstance().getString("search_engine_identifier");
        if (path != null) {
            try {
                read(new FileInputStream(path), engines);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The built-in file is used when there is no path, when the read failed before any engine
        // was added, or when the file listed none.
        if (engines.isEmpty()) {
            engines = readBuiltIn(context);
        }
        list.clear();
        list.addAll(engines);
        currentId = PreferenceManager.getDefaultSharedPreferences(context).getInt("search_engine_id", -1);
    }

    /**
     * The first built-in engine.
     */
    public SearchEngineEntry createDefault(Context context) {
        // Reads the raw resource again on every call; neither the loaded list nor the server file
        // is consulted.
        ArrayList<SearchEngineEntry> engines = readBuiltIn(context);
        return engines.isEmpty() ? null : engines.get(0);
    }

    /**
     * The engine the user chose, or the first one; null while there is none.
     */
    public SearchEngineEntry getCurrent() {
        // Example: with ids 3, 5 and 7 and currentId 5, the engine with id 5 is returned; with
        // currentId 9 nothing matches and the engine with id 3 is returned.
        SearchEngineEntry first = null;
        for (SearchEngineEntry entry : list) {
            if (entry.getId() == currentId) {
                return entry;
            }
            if (first == null) {
                first = entry;
            }
        }
        return first;
    }

    public void setCurrent(Context context, int id) {
        currentId = id;
        // The id is not checked against the list; an unknown id makes getCurrent fall back to the
        // first engine.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("search_engine_id", id).commit();
    }

    private static ArrayList<SearchEngineEntry> readBuiltIn(Context context) {
        ArrayList<SearchEngineEntry> engines = new ArrayList<SearchEngineEntry>();
        try {
            read(context.getResources().openRawResource(R.raw.search_engine), engines);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return engines;
    }

    private static void read(InputStream in, ArrayList<SearchEngineEntry> engines) throws Exception {
        try {
            new StreamCallback(new EngineParser(engines)).parse(in);
        } finally {
            in.close();
        }
    }

    /**
     * Collects the engine elements of the file.
     */
    private static final class EngineParser extends XmlParserBase {
        private final ArrayList<SearchEngineEntry> engines;

        EngineParser(ArrayList<SearchEngineEntry> engines) {
            this.engines = engines;
        }

        @Override
        public void parseElement(XmlPullParser parser, int event) {
            if (event == XmlPullParser.START_TAG && "engine".equals(parser.getName())) {
                // Integer.parseInt throws for a missing or non-numeric id; name, domain and url
                // are taken as given and may be null.
                engines.add(new SearchEngineEntry(Integer.parseInt(parser.getAttributeValue("", "id")),
                        parser.getAttributeValue("", "name"), parser.getAttributeValue("", "domain"),
                        parser.getAttributeValue("", "url")));
            }
        }
    }
}
