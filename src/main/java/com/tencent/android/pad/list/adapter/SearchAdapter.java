/*
 * Holds the latest search results and shows them in a popup, anchored under a field; the caller
 * supplies both. setPopup and setAnchor must be called before the filter publishes or clear is
 * called. searchFilter scans every buddy of the contact manager's buddy groups on the Filter's
 * worker thread. It then hands the list to publishResults on the main thread, which swaps the
 * results, refreshes the rows and shows or dismisses the popup. Rows bind through ContactRow with
 * the uin as info, but a listener that closes the popup first replaces the one ContactRow sets.
 */
package com.tencent.android.pad.list.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.PopupWindow;

import com.tencent.android.pad.face.FaceDrawable;
import com.tencent.android.pad.face.manager.FaceManager;
import com.tencent.android.pad.im.manager.ContactManager;
import com.tencent.android.pad.im.ui.ChatFrameActivity;
import com.tencent.qplus.data.BuddyInfo;
import com.tencent.qplus.service.BuddyListExt;

import java.util.ArrayList;
import java.util.List;

/**
 * The buddies whose name, nick or number holds the typed text, shown in a popup under the search
 * field; picking one closes the popup and opens the chat with it.
 */
public class SearchAdapter extends BaseAdapter
{
    private final ContactManager contactManager;

    private PopupWindow popup;

    private EditText anchor;

    /**
     * Always replaced as a whole, never edited in place, so a list built on the worker thread is
     * only read once it is handed over.
     */
    private List<BuddyInfo> results = new ArrayList<BuddyInfo>();

    public final Filter searchFilter = new Filter()
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            List<BuddyInfo> found = new ArrayList<BuddyInfo>();
            // Trimmed and lowercased. Null or blank text gives an empty result, which closes the
            // popup.
            String key = constraint == null ? "" : constraint.toString().trim().toLowerCase();
            if (key.length() != 0)
            {
                for (BuddyListExt.BuddyGroup group : contactManager.getBuddyGroups())
                {
                    for (BuddyInfo buddy : group.getBuddies())
                    {
                        // Name and nick match case-insensitively; the uin is matched as a plain
                        // substring, so typing "123" finds uin 51234.
                        if (buddy.getShowName().toLowerCase().contains(key)
                                || buddy.getNickname().toLowerCase().contains(key) || buddy.getUin().contains(key))
                        {
                            found.add(buddy);
                        }
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = found;
            // count is set with values, though publishResults reads only values.
            results.count = found.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults filtered)
        {
            // Runs on the main thread, so the new list is in place before the list view next calls
            // getCount.
            results = (List<BuddyInfo>) filtered.values;
            notifyDataSetChanged();
            // Empty results close the popup. Otherwise the popup is shown if it is not already,
            // and it stays open while the results change.
            if (results.isEmpty())
            {
                popup.dismiss();
            }
            else if (!popup.isShowing())
            {
                popup.showAsDropDown(anchor);
            }
        }
    };

    public SearchAdapter(ContactManager contactManager)
    {
        this.contactManager = contactManager;
    }

    public void setPopup(PopupWindow popup)
    {
        this.popup = popup;
    }

    public void setAnchor(EditText anchor)
    {
        this.anchor = anchor;
    }

    /** Drops the results and closes the popup. */
    public void clear()
    {
        // Requires setPopup to have been called, since the popup is dismissed here.
        results = new ArrayList<BuddyInfo>();
        notifyDataSetChanged();
        popup.dismiss();
    }

    public int getCount()
    {
        return results.size();
    }

    public BuddyInfo getItem(int position)
    {
        return results.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        final BuddyInfo buddy = getItem(position);
        FaceDrawable face = FaceManager.getInstance().getFace(buddy.getUin());
        face.setOnlineStatus(buddy.getOnlineStatus());
        // The info line shows the uin, the same text the search can match.
        View row = ContactRow.bind(convertView, parent, face, buddy.getShowName(), buddy.getUin(),
                ChatFrameActivity.EXTRA_FRIEND_UIN, buddy.getUin());
        // Replaces the listener bind just set, so the popup closes before the chat opens.
        row.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                popup.dismiss();
                ContactRow.open(v.getContext(), ChatFrameActivity.EXTRA_FRIEND_UIN, buddy.getUin());
            }
        });
        return row;
    }
}
