/*
 * Runs the address bar's suggestion list as a filterable adapter: the filter searches on its
 * background thread, then publishResults swaps in the rows and the lowercased text together on the
 * UI thread, and getView highlights that text in each row. History rows come first, hot words fill
 * what is left, and an address already listed is never repeated.
 */
package com.mx.garralia;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mx.garralia.history.HistoryDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * The address bar's suggestions for the text typed: the visited pages whose title or address
 * holds it, then the hot words that hold it. An empty text lists the hot words. The typed text is
 * highlighted in each row.
 */
public final class SuggestionAdapter extends BaseAdapter implements Filterable {

    /**
     * Cap on rows from history and hot words together; with 8 matching history pages, at most 2
     * hot words follow.
     */
    private static final int MAX_ITEMS = 10;

    private final Context context;
    private List<SuggestionItem> items = new ArrayList<SuggestionItem>();
    /**
     * The trimmed, lowercased text behind the current rows; empty means nothing is highlighted.
     */
    private String query = "";
    private Filter filter;

    public SuggestionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, as the rows are replaced wholesale on each filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when given one.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.suggestion_item, parent, false);
        }
        SuggestionItem item = items.get(position);
        ((TextView) view.findViewById(R.id.suggestion_text)).setText(highlight(item.text));
        TextView urlView = (TextView) view.findViewById(R.id.suggestion_url);
        urlView.setText(highlight(item.url));
        // Hot words without an address hide the second line.
        urlView.setVisibility(TextUtils.isEmpty(item.url) ? View.GONE : View.VISIBLE);
        return view;
    }

    private CharSequence highlight(String text) {
        if (TextUtils.isEmpty(text) || query.length() == 0) {
            return text;
        }
        // Only the first match is marked, found by lowercasing the row text like the query: query
        // "new" in "News Today" marks characters 0 to 3, "New".
        int start = text.toLowerCase(Locale.getDefault()).indexOf(query);
        if (start < 0) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        span.setSpan(new TextAppearanceSpan(context, R.style.url_suggestion_highlight), start,
                start + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    @Override
    public Filter getFilter() {
        // Made once and reused, so every call returns the same filter.
        if (filter == null) {
            filter = new SuggestionFilter();
        }
        return filter;
    }

    /**
     * Looks the text up on the filter's thread.
     */
    private final class SuggestionFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Trimmed and lowercased so matching and highlighting ignore case and surrounding
            // spaces.
            String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
            ArrayList<SuggestionItem> found = new ArrayList<SuggestionItem>();
            // Addresses already listed; both loops check it so a page is not suggested twice.
            HashSet<String> urls = new HashSet<String>();
            // An empty text skips history, and as every title contains the empty string, all hot
            // words are then listed up to the cap.
            if (text.length() > 0) {
                Cursor cursor = HistoryDatabase.searchHistory(text);
                try {
                    int titleColumn = cursor.getColumnIndex("title");
                    int urlColumn = cursor.getColumnIndex("url");
                    while (found.size() < MAX_ITEMS && cursor.moveToNext()) {
                        String url = cursor.getString(urlColumn);
                        if (urls.add(url)) {
                            found.add(new SuggestionItem(cursor.getString(titleColumn), url));
                        }
                    }
                } finally {
                    // Closed in finally so the cursor is released even if reading a row throws.
                    cursor.close();
                }
            }
            ArrayList<HotwordItem> hotwords = HotwordManager.getInstance(context.getApplicationContext()).getHotwords();
            if (hotwords != null) {
                for (HotwordItem hotword : hotwords) {
                    if (found.size() >= MAX_ITEMS) {
                        break;
                    }
                    if (hotword.title.toLowerCase(Locale.getDefault()).contains(text) && !urls.contains(hotword.url)) {
                        found.add(new SuggestionItem(hotword.title, hotword.url));
                    }
                }
            }
            FilterResults results = new FilterResults();
            // Text and rows travel together so publishResults sets both from the same search.
            results.values = new Object[] { text, found };
            results.count = found.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            Object[] values = (Object[]) results.values;
            // query changes only here, on the UI thread, keeping highlight() in step with the rows
            // just shown.
            query = (String) values[0];
            items = (List<SuggestionItem>) values[1];
            notifyDataSetChanged();
        }

        /**
         * A row with an address puts the address in the editor, a hot word without one its text.
         */
        @Override
        public CharSequence convertResultToString(Object result) {
            SuggestionItem item = (SuggestionItem) result;
            return TextUtils.isEmpty(item.url) ? item.text : item.url;
        }
    }
}
