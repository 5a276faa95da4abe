/*
 * Flattens the grouped history into one list in which every entry is a group of the expandable
 * list: headers and single items have no children, while host groups expand into their
 * HistoryItems. setGroups rebuilds that list and notifies the list view, and every position lookup
 * indexes straight into it. Headers and item rows use different layouts, told apart by the group
 * type, so a convertView is reused only for a row of the same kind. Item rows keep their subviews
 * in a HistoryItemViewHolder stored as the view's tag.
 */
package com.mx.garralia.history;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * The history list: each group (day, or the "notclose" group) is a header row, followed by one
 * row per host. A host with a single visit is a row of that item (isItemGroup); a host with more
 * visits expands into its items.
 */
final class HistoryExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Supplies the Context used for inflating rows and formatting dates.
     */
    final MxHistoryClientView historyView;

    /** HistoryGroup headers, HistoryHostGroups and single HistoryItems, in list order. */
    private final ArrayList<Object> rows = new ArrayList<Object>();

    HistoryExpandableAdapter(MxHistoryClientView historyView) {
        this.historyView = historyView;
    }

    /**
     * A day with host a (one visit) and host b (three visits) becomes [day header, a's item, b's
     * host group].
     */
    final void setGroups(ArrayList<HistoryGroup> groups) {
        rows.clear();
        for (HistoryGroup group : groups) {
            rows.add(group);
            for (HistoryHostGroup hostGroup : group.hostGroups) {
                // A host with exactly one visit is replaced by that visit's item, so it shows as a
                // plain row with nothing to expand.
                if (hostGroup.histories.size() == 1) {
                    rows.add(hostGroup.histories.get(0));
                } else {
                    rows.add(hostGroup);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * True when the group row stands for a single history item.
     */
    final boolean isItemGroup(int groupPosition) {
        return rows.get(groupPosition) instanceof HistoryItem;
    }

    @Override
    public final int getGroupCount() {
        return rows.size();
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        Object row = rows.get(groupPosition);
        // For example, 3 for b's host group and 0 for headers and single items.
        return row instanceof HistoryHostGroup ? ((HistoryHostGroup) row).histories.size() : 0;
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return rows.get(groupPosition);
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        // Called only for host group rows, because every other row reports zero children; the cast
        // fails on any other row.
        return ((HistoryHostGroup) rows.get(groupPosition)).histories.get(childPosition);
    }

    @Override
    public final long getGroupId(int groupPosition) {
        // Ids are list positions and shift whenever setGroups rebuilds the list, which is why
        // hasStableIds is false.
        return groupPosition;
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        // A child's id is the history row id of its item.
        return ((HistoryItem) getChild(groupPosition, childPosition)).rowId;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public final int getGroupTypeCount() {
        // Must equal the number of distinct values getGroupType returns.
        return 2;
    }

    /**
     * Type 0 is a header, type 1 a host or item row.
     */
    @Override
    public final int getGroupType(int groupPosition) {
        return rows.get(groupPosition) instanceof HistoryGroup ? 0 : 1;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Object row = rows.get(groupPosition);
        Context context = historyView.getContext();
        if (row instanceof HistoryGroup) {
            HistoryGroup group = (HistoryGroup) row;
            // The list passes a convertView only of the same group type, so a recycled view here
            // is always a header TextView.
            TextView header = (TextView) (convertView != null ? convertView
                    : View.inflate(context, R.layout.history_group_header, null));
            // The special group shows a fixed label; every other group shows its date in the
            // user's date format.
            if (group.type == HistoryGroup.TYPE_SPECIAL) {
                header.setText(R.string.history_not_closed);
            } else {
                header.setText(DateFormat.getDateFormat(context).format(new Date(group.date)));
            }
            return header;
        }

        View view = getItemView(convertView);
        HistoryItemViewHolder holder = (HistoryItemViewHolder) view.getTag();
        if (row instanceof HistoryItem) {
            bindItem(holder, (HistoryItem) row);
        } else {
            HistoryHostGroup hostGroup = (HistoryHostGroup) row;
            holder.titleView.setText(hostGroup.host);
            // The second line shows the number of visits, and the time shows the host's latest
            // visit.
            holder.urlView.setText(context.getString(R.string.history_host_count, hostGroup.histories.size()));
            holder.dateView.setText(DateFormat.getTimeFormat(context).format(new Date(hostGroup.latestTime)));
            setIcon(holder, hostGroup.favicon);
        }
        return view;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = getItemView(convertView);
        bindItem((HistoryItemViewHolder) view.getTag(), (HistoryItem) getChild(groupPosition, childPosition));
        return view;
    }

    private View getItemView(View convertView) {
        // A recycled item view already carries its holder as its tag.
        if (convertView != null) {
            return convertView;
        }
        View view = View.inflate(historyView.getContext(), R.layout.history_list_item, null);
        HistoryItemViewHolder holder = new HistoryItemViewHolder();
        holder.iconView = (ImageView) view.findViewById(R.id.history_item_icon);
        holder.titleView = (TextView) view.findViewById(R.id.history_item_title);
        holder.urlView = (TextView) view.findViewById(R.id.history_item_url);
        holder.dateView = (TextView) view.findViewById(R.id.history_item_date);
        view.setTag(holder);
        return view;
    }

    private void bindItem(HistoryItemViewHolder holder, HistoryItem history) {
        holder.titleView.setText(history.title);
        holder.urlView.setText(history.url);
        holder.dateView.setText(DateFormat.getTimeFormat(historyView.getContext()).format(new Date(history.time)));
        setIcon(holder, history.favicon);
    }

    /**
     * A row without a saved favicon shows the default icon.
     */
    private static void setIcon(HistoryItemViewHolder holder, byte[] favicon) {
        if (favicon != null) {
            // The favicon bytes are decoded again every time a row is bound.
            holder.iconView.setImageBitmap(BitmapFactory.decodeByteArray(favicon, 0, favicon.length));
        } else {
            holder.iconView.setImageResource(R.drawable.browser_default_fav);
        }
    }
}
