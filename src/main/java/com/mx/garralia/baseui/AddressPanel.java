/*
 * The constructor only posts a message, and the views are built later. Until then the public
 * setters just store the title, address, icon and read mode, and onContentReady applies the stored
 * values. An edit starts in updateEditorState, which fills and focuses the editor. The editor's
 * listeners keep emptyInput and the list current. submitQuery turns the text into an address with
 * toUrl and passes it to searchListener. close ends the edit and, through setInputText(null),
 * restores the page buttons and the go button's actionMode.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.braretro.CommandHandler;
import com.mx.braretro.CommandItem;
import com.mx.braretro.MainThreadHandler;
import com.mx.braretro.xml.StreamCallback;
import com.mx.garralia.AppConfig;
import com.mx.garralia.AutoCompleteTextEditor;
import com.mx.garralia.ChannelManager;
import com.mx.garralia.GateUrlRewriter;
import com.mx.garralia.HotwordManager;
import com.mx.garralia.R;
import com.mx.garralia.SearchEngineEntry;
import com.mx.garralia.SearchSubmitListener;
import com.mx.garralia.SuggestionAdapter;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * The address bar of the main screen. It shows the page's title; a tap on the title starts
 * editing the page's address. Enter or the go button opens what was typed: an address as one,
 * other text as a search with the chosen engine. While the text changes the editor lists
 * suggestions, visited pages and hot words. The other buttons choose the search engine, start
 * read mode, share the page and scan a QR code; while nothing is edited the go button opens the
 * tabs (phone) or the menu (tablet). The views are built by AddressPanelHandler once the UI
 * thread is free.
 */
public class AddressPanel extends FrameLayout {

    /** Search result pages by host: the query keys that hold the search words. */
    static final Map<String, SearchRule> searchRules = new ConcurrentHashMap<String, SearchRule>();

    private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://");

    final Context context;
    final CommandHandler commandHandler;
    private final AddressPanelCallback callback;

    View contentView;
    AddressInput inputWrapper;
    /** The title; it covers the editor while nothing is edited. */
    View editorContainer;
    ImageView iconView;
    AddressCommandMenuListener sharePopup;
    /** What the go button does: 0 submits, 1 opens the tabs, 2 opens the menu. */
    int actionMode;
    /**
     * True when the editor's text is empty, as last reported to onTextEdited; it starts true so
     * submitQuery does nothing before any text arrives.
     */
    boolean emptyInput = true;

    private AutoCompleteTextEditor editor;
    private SearchSubmitListener searchListener;
    private AddressMenuItemListener engineMenu;
    private TextView titleView;
    private ImageView goButton;
    private View clearButton;
    private View closeButton;
    private View readModeButton;
    private View shareButton;

    /** The text being edited; null while nothing is. */
    private CharSequence inputText;
    /**
     * The text shown in titleView; setTitle never leaves it null and falls back to the address or
     * an empty string.
     */
    private CharSequence title = "";
    private String url;
    private Bitmap icon;
    /** The page has an article to show in read mode. */
    private boolean readModeEnabled = false;

    public AddressPanel(Context context, CommandHandler commandHandler, AddressPanelCallback callback) {
        super(context);
        this.context = context;
        this.commandHandler = commandHandler;
        this.callback = callback;
        // Only posts a message here; until the handler builds the views the view fields are null,
        // so the setters below store their values and skip the views.
        new AddressPanelHandler(this).sendEmptyMessage(1);
    }

    final AddressPanelCallback getCallback() {
        return callback;
    }

    final void inflateContent() {
        contentView = LayoutInflater.from(context).inflate(R.layout.browser_top_bar, this, false);
        addView(contentView);
    }

    final void initContent() {
        inputWrapper = (AddressInput) contentView.findViewById(R.id.address_input);
        editor = (AutoCompleteTextEditor) inputWrapper.getEditor();
        editorContainer = contentView.findViewById(R.id.address_title_container);
        titleView = (TextView) contentView.findViewById(R.id.page_title);
        iconView = (ImageView) contentView.findViewById(R.id.address_icon);
        goButton = (ImageView) contentView.findViewById(R.id.address_go);
        clearButton = contentView.findViewById(R.id.address_clear);
        closeButton = contentView.findViewById(R.id.address_cancel);
        readModeButton = contentView.findViewById(R.id.address_read_mode);
        shareButton = contentView.findViewById(R.id.address_share);

        // The editor takes focus only once editing starts.
        editor.setFocusable(false);
        editor.setAdapter(new SuggestionAdapter(context));
        editor.setDropDownAnchor(R.id.address_bar);
        editor.addTextChangedListener(new AddressTextWatcher(this, editor));
        editor.setOnKeyListener(new AddressKeyListener(this));
        editor.setOnFocusChangeListener(new AddressFocusListener(this));
        editor.setOnItemClickListener(new AddressSuggestionClickListener(this, editor));
        searchListener = new AddressSearchCallback(this);

        clearButton.setOnClickListener(new AddressClearTextListener(this));
        closeButton.setOnClickListener(new AddressCloseClickListener(this));
        editorContainer.setOnClickListener(new AddressEditorClickListener(this));
        goButton.setOnClickListener(new AddressGoClickListener(this));
        iconView.setOnClickListener(new AddressEngineClickListener(this));
        readModeButton.setOnClickListener(new AddressReadModeListener(this));
        shareButton.setOnClickListener(new AddressShareClickListener(this));
        contentView.findViewById(R.id.address_qr).setOnClickListener(new AddressQrScanListener(this));

        // Both popups get the same width from resources, and showEngineMenu and prepareShareMenu
        // clear and refill them.
        int width = getResources().getDimensionPixelSize(R.dimen.address_popup_width);
        engineMenu = new AddressMenuItemListener(this, this, width);
        sharePopup = new AddressCommandMenuListener(this, this, width);
    }

    final void onContentReady() {
        // Applies what the setters stored while the views did not exist yet.
        titleView.setText(title);
        setIcon(icon);
        setReadModeEnabled(readModeEnabled);
        // Null puts the panel into its not-editing state, which also sets the go button's first
        // actionMode (1 on a phone, 2 on a tablet).
        setInputText(null);
        loadSearchEngines();
        // Starts fetching the hot words.
        HotwordManager.getInstance(context.getApplicationContext());
    }

    /**
     * Reads the search engines, then the search rules on a background thread, since the rules
     * name their engine.
     */
    public final void loadSearchEngines() {
        // The engine list loads right away on this thread; only the SearchEngineLoader with its
        // rule parser is posted, so searchRules fills after this method returns and may still be
        // empty on the first edit.
        ChannelManager.getInstance().load(context);
        MainThreadHandler.getInstance().post(
                new SearchEngineLoader(this, new StreamCallback(new SearchRuleParser(this))));
    }

    /**
     * Shows the page's title, or its address while it has none; editing starts from the address.
     */
    public final void setTitle(CharSequence title, String url) {
        this.title = TextUtils.isEmpty(title) ? (url == null ? "" : url) : title;
        // updateEditorState puts the raw address, not the shown title, into the editor.
        this.url = url;
        if (titleView != null) {
            titleView.setText(this.title);
        }
    }

    /**
     * Shows the page's icon; null shows the search icon.
     */
    public final void setIcon(Bitmap bitmap) {
        icon = bitmap;
        if (iconView == null) {
            return;
        }
        if (bitmap == null) {
            iconView.setImageResource(android.R.drawable.ic_menu_search);
        } else {
            iconView.setImageBitmap(bitmap);
        }
    }

    /**
     * Lights the read mode button while the page has an article to show in read mode; unlit it
     * does nothing.
     */
    public final void setReadModeEnabled(boolean enabled) {
        readModeEnabled = enabled;
        if (readModeButton != null) {
            readModeButton.setEnabled(enabled);
            // Dimmed to 0.4 and disabled rather than hidden; setInputText hides the button
            // separately while editing.
            readModeButton.setAlpha(enabled ? 1.0f : 0.4f);
        }
    }

    /**
     * Starts editing: the editor takes the page's address, or the words of a search result page,
     * all selected, with focus and the keyboard.
     */
    final void updateEditorState() {
        inputWrapper.setVisibility(View.VISIBLE);
        // Runs only on the first tap of an edit: while the editor has focus, the typed text is
        // kept and is not replaced by the address again.
        if (!editor.isFocused()) {
            String words = getSearchWords(url);
            // close made the editor unfocusable, and this lets requestFocus below succeed.
            editor.setFocusableInTouchMode(true);
            // Example: for a result page whose host has a rule, the editor gets the search words
            // instead of the address; with no rule and a null url, the editor is left empty.
            editor.setText(words != null ? words : url);
            editor.selectAll();
            editor.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editor, 0);
        }
    }

    /**
     * The text being edited, or null when nothing is: with null the title shows again with the
     * buttons for the page, with text the buttons for editing show.
     */
    final void setInputText(CharSequence text) {
        inputText = text;
        boolean editing = text != null;
        // Only leaving edit mode swaps the title back over the input; showing the input is left to
        // updateEditorState.
        if (!editing) {
            editorContainer.setVisibility(View.VISIBLE);
            inputWrapper.setVisibility(View.INVISIBLE);
        }
        closeButton.setVisibility(editing ? View.VISIBLE : View.GONE);
        readModeButton.setVisibility(editing ? View.GONE : View.VISIBLE);
        shareButton.setVisibility(editing ? View.GONE : View.VISIBLE);
        // The image and actionMode always change together: 0 with the send icon while editing,
        // otherwise 2 with the more icon on a tablet or 1 with the list icon on a phone.
        if (editing) {
            actionMode = 0;
            goButton.setImageResource(android.R.drawable.ic_menu_send);
        } else if (AppConfig.getInstance().isTablet()) {
            actionMode = 2;
            goButton.setImageResource(android.R.drawable.ic_menu_more);
        } else {
            actionMode = 1;
            goButton.setImageResource(android.R.drawable.ic_menu_agenda);
        }
        // callback may be null; when it is set, it gets the same text on every change, null
        // included.
        if (callback != null) {
            callback.setSearchText(text);
        }
    }

    final void onTextEdited(Editable s) {
        // An empty Editable sets the flag to true, so submitQuery returns at once.
        emptyInput = s.length() == 0;
    }

    /**
     * The clear button shows while there is text.
     */
    final void refreshSuggestionView() {
        clearButton.setVisibility(editor.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * No row of the list stays selected.
     */
    final void clearSuggestionState() {
        editor.clearListSelection();
    }

    /**
     * Opens what is being edited: an address as one, other text as a search with the chosen
     * engine.
     */
    final void submitQuery() {
        // Nothing is opened when not editing (inputText null) or when the text is empty; because
        // of this, picking an engine in handleMenuItem while not editing only changes the engine.
        if (inputText == null || emptyInput) {
            return;
        }
        String text = editor.getText().toString().trim();
        // Trimming catches text made only of spaces, which emptyInput lets through: "   " is not
        // empty but trims to length 0 and is dropped.
        if (text.length() == 0) {
            return;
        }
        // The suggestion list closes before the address is passed on; closing the panel is left to
        // onSearchSubmitted.
        editor.dismissDropDown();
        searchListener.onQueryEntered(toUrl(text));
    }

    final void onSearchSubmitted() {
        close();
    }

    /**
     * Stops editing: the list and the keyboard go, and the title shows again.
     */
    final void close() {
        editor.dismissDropDown();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
        // Drops focusability so a stray touch cannot start an edit; updateEditorState restores it.
        editor.setFocusable(false);
        setInputText(null);
    }

    /**
     * The address for the text typed. Text with a scheme, and text without spaces that reads as
     * a web address (http:// is put in front), is an address; web addresses go through
     * GateUrlRewriter. Other text gives the chosen engine's search address.
     */
    private String toUrl(String text) {
        // Lower-cased only for the prefix tests; the returned address keeps the case of the text.
        String lower = text.toLowerCase(Locale.ENGLISH);
        String address = null;
        if (SCHEME.matcher(text).find() || lower.startsWith("javascript:") || lower.startsWith("data:")
                || lower.startsWith("about:")) {
            address = text;
        } else if (text.indexOf(' ') < 0 && Patterns.WEB_URL.matcher(text).matches()) {
            address = "http://" + text;
        }
        if (address != null) {
            return address.regionMatches(true, 0, "http", 0, 4) ? GateUrlRewriter.getInstance().rewrite(address)
                    : address;
        }
        // Everything else, such as "weather today", becomes the current engine's search address;
        // with no current engine the result is null.
        SearchEngineEntry engine = ChannelManager.getInstance().getCurrent();
        return engine == null ? null : engine.getSearchUrl(text);
    }

    /**
     * The search words of a search result page, found by the rule for its host; null for other
     * pages.
     */
    private static String getSearchWords(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // The host is lower-cased for the lookup, so rules must be stored under lower-case hosts
        // to be found; an address with no host, such as "about:blank", has no rule.
        SearchRule rule = host == null ? null : searchRules.get(host.toLowerCase(Locale.ENGLISH));
        if (rule == null) {
            return null;
        }
        // Keys are tried in the rule's order and the first non-empty value wins: keys {q, wd} on
        // "?q=&wd=cats" give "cats".
        for (String key : rule.getKeys()) {
            String words = uri.getQueryParameter(key);
            if (!TextUtils.isEmpty(words)) {
                return words;
            }
        }
        return null;
    }

    /**
     * Lists the search engines under the anchor.
     */
    final void showEngineMenu(View anchor) {
        // Cleared first so that reopening the menu does not list the engines twice.
        engineMenu.clear();
        for (SearchEngineEntry entry : ChannelManager.getInstance().getSearchEngines()) {
            // The engine's id becomes the item's command id, which handleMenuItem passes back to
            // ChannelManager.setCurrent.
            engineMenu.createItem(entry.getName(), entry.getId());
        }
        engineMenu.showAsDropDown(anchor);
    }

    /**
     * The engine picked from the list becomes the chosen one; text being edited is opened with it.
     */
    final void handleMenuItem(CommandItem item) {
        ChannelManager.getInstance().setCurrent(context, item.getCommandId());
        submitQuery();
    }

    /**
     * The share popup: WeChat, or the apps that take a shared text (command 32925).
     */
    final void prepareShareMenu() {
        // Cleared first so each call leaves exactly these two items.
        sharePopup.clear();
        sharePopup.createItem(context.getString(R.string.share_wechat), R.id.menu_share_wechat);
        sharePopup.createItem(context.getString(R.string.share_more), 32925);
    }
}
