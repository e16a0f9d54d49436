/*
 * Lists buddies for a search box and narrows them as the search text changes. loadData copies
 * every buddy from the contact manager's groups into buddies. The Filter keeps those whose
 * lower-cased show name or uin contains the trimmed, lower-cased text. Both paths end in show,
 * which replaces results, shows or hides the no-result view and notifies the list. getCount,
 * getView and the click listener therefore all read the same results list. clear empties both
 * lists but leaves the no-result view as it was.
 */
package com.tencent.android.pad.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.qplus.data.BuddyInfo;
import com.tencent.qplus.service.BuddyListExt;

import java.util.ArrayList;
import java.util.List;

/**
 * The buddies whose name or number holds the search text, as "name(number)". Tapping one tells the
 * listener its uin; the no-result view shows while nothing matches.
 */
public class SearchResultAdapter extends BaseAdapter implements Filterable
{
    /**
     * Receives picks from the list; in this class only onSelected is called, with the tapped
     * buddy's uin.
     */
    public interface SearchResultListener
    {
        void onNewGroup(String key);

        void onSelected(String key);
    }

    /**
     * The full set the filter searches; loadData and clear empty and refill it in place.
     */
    private final List<BuddyInfo> buddies = new ArrayList<BuddyInfo>();

    /**
     * What the list shows now; show replaces it as a whole, and only clear edits it in place.
     */
    private List<BuddyInfo> results = new ArrayList<BuddyInfo>();

    private SearchResultListener resultListener;

    private TextView noResultView;

    private ListView listView;

    private Filter filter;

    public void setResultListener(SearchResultListener listener)
    {
        resultListener = listener;
    }

    public void setNoResultView(TextView view)
    {
        noResultView = view;
    }

    public void setListView(ListView view)
    {
        listView = view;
        // The listener reads results by position, so a tap maps to the buddy that getView drew for
        // the same index.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                if (resultListener != null)
                    resultListener.onSelected(results.get(position).getUin());
            }
        });
    }

    /** Takes the buddies of the signed-in account; all of them show until a search text is given. */
    public void loadData()
    {
        buddies.clear();
        // There is no de-duplication, so a BuddyInfo that appears in two groups is added twice and
        // shows twice.
        for (BuddyListExt.BuddyGroup group : ImManager.getContactManager().getBuddyGroups())
            buddies.addAll(group.buddies);
        // show gets its own copy, so results never shares the buddies list.
        show(new ArrayList<BuddyInfo>(buddies));
    }

    public void clear()
    {
        buddies.clear();
        results.clear();
        notifyDataSetChanged();
    }

    /**
     * All changes to results go through here. The no-result view is visible only when found is
     * empty, for example a search text that matches nobody.
     */
    private void show(List<BuddyInfo> found)
    {
        results = found;
        if (noResultView != null)
            noResultView.setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
        notifyDataSetChanged();
    }

    public Filter getFilter()
    {
        // The Filter is built on the first request and reused, so every call returns the same
        // Filter.
        if (filter == null)
            filter = new Filter()
            {
                @Override
                protected FilterResults performFiltering(CharSequence text)
                {
                    // Null text is treated as empty, and the empty key is contained in every
                    // string, so it matches all buddies. For example, " 100 " becomes "100" and
                    // matches uin 10001.
                    String key = text == null ? "" : text.toString().trim().toLowerCase();
                    List<BuddyInfo> found = new ArrayList<BuddyInfo>();
                    // performFiltering runs on the Filter's worker thread, so it iterates a copy
                    // while loadData or clear may change buddies on the UI thread.
                    for (BuddyInfo b : new ArrayList<BuddyInfo>(buddies))
                        if (b.getShowName().toLowerCase().contains(key) || b.getUin().contains(key))
                            found.add(b);
                    FilterResults r = new FilterResults();
                    r.values = found;
                    r.count = found.size();
                    return r;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence text, FilterResults r)
                {
                    // publishResults runs on the UI thread, so show and notifyDataSetChanged
                    // happen there.
                    show((List<BuddyInfo>) r.values);
                }
            };
        return filter;
    }

    public int getCount()
    {
        return results.size();
    }

    public Object getItem(int position)
    {
        return results.get(position);
    }

    public long getItemId(int position)
    {
        // Ids are positions, so they change whenever the filter changes results.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused. The cast holds because every row comes from
        // simple_list_item_1, whose root view is a TextView.
        TextView row = (TextView) convertView;
        if (row == null)
            row = (TextView) LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1,
                    parent, false);
        BuddyInfo buddy = results.get(position);
        // For example, show name Ann with uin 10001 displays as Ann(10001).
        row.setText(buddy.getShowName() + "(" + buddy.getUin() + ")");
        return row;
    }
}
