/*
 * Shows the stored messages of one session in the same rows as the chat list. loadHistory reads
 * the messages from MessageHistory, replaces the list and scrolls to the last row. getView fills
 * each row through ChatMessageAdapter.bindRow.
 */
package com.tencent.android.pad.display.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.tencent.android.pad.im.logic.MessageHistory;
import com.tencent.qplus.data.BaseInfo;
import com.tencent.qplus.data.BaseQQInfo;
import com.tencent.qplus.data.Message;
import com.tencent.qplus.data.UserInfo;
import com.xiaozhu.tencent.android.pad.R;

import java.util.ArrayList;
import java.util.List;

/** The stored history of one session, in rows like the chat's, for the history page's list. */
public class HistoryMessageAdapter extends BaseAdapter {

	private final ListView listView;

	private final BaseQQInfo selfQQInfo;

	private final UserInfo selfUserInfo;

	/**
	 * Stays null until loadHistory runs; bindRow needs it to name the senders.
	 */
	private BaseInfo target;

	private List<Message> messages = new ArrayList<Message>();

	public HistoryMessageAdapter(ListView listView, BaseQQInfo selfQQInfo, UserInfo selfUserInfo) {
		this.listView = listView;
		this.selfQQInfo = selfQQInfo;
		this.selfUserInfo = selfUserInfo;
	}

	/** Reads the history of the session with target and shows it, the latest at the bottom. */
	public void loadHistory(BaseInfo target) {
		this.target = target;
		// The history store is opened for this one read and closed right after.
		MessageHistory history = new MessageHistory(listView.getContext().getApplicationContext());
		messages = history.load(selfUserInfo.getUin(), target.getUin());
		history.close();
		notifyDataSetChanged();
		// Selecting the last row scrolls the list to the latest message.
		listView.setSelection(getCount() - 1);
	}

	/** Lays the list out again, for a new size of the window. */
	public void relayout() {
		// Redraws the rows and then asks the list for a new layout, so rows are measured again at
		// the new width.
		notifyDataSetChanged();
		listView.requestLayout();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The stored message's msgId serves as the row id, instead of the position.
		return messages.get(position).msgId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(
				R.layout.chat_msg_item, parent, false);
		// Without a Callback, a sender who matches neither the user nor the session shows as the
		// bare uin.
		ChatMessageAdapter.bindRow(row, messages.get(position), target, selfQQInfo, selfUserInfo.getUin(), null);
		return row;
	}
}
