/*
 * Builds a list of entries once. There is one entry per buddy group, filled with its buddies. With
 * the contact-manager constructor, one entry per group follows, and its members stay empty until
 * setGroupInfo gets that group with members loaded. Entries are found by id, either the
 * buddy-group id as a string or the group uin, through findEntry, which the lookup and update
 * methods share. The selection map belongs to the caller and is only read here. A child's check
 * mark shows whether the map holds its uin, so the rows change only when the list redraws after
 * the map or the group info changed.
 */
package com.tencent.android.pad.list.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.tencent.android.pad.im.manager.ContactManager;
import com.tencent.qplus.data.BuddyInfo;
import com.tencent.qplus.data.GroupInfo;
import com.tencent.qplus.data.StrangerInfo;
import com.tencent.qplus.service.BuddyListExt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The people to pick for a discussion: the buddy groups with their buddies, then (when built from
 * the contact manager) the groups, whose members come once they are loaded. A member is ticked
 * while its uin is a key of the shared selection map.
 */
public class FriendExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * One person that can be picked. subgroupUin is the uin of the group the person was picked
	 * from, null for a buddy or a stranger.
	 */
	public static class ChatMember {
		private final String uin;
		private final String showName;
		/**
		 * Set to the group uin for members that setGroupInfo copies from a group.
		 */
		private final String subgroupUin;

		public ChatMember(String uin, String showName, String subgroupUin) {
			this.uin = uin;
			this.showName = showName;
			this.subgroupUin = subgroupUin;
		}

		public String getUin() {
			return uin;
		}

		public String getShowName() {
			return showName;
		}

		public String getSubgroupUin() {
			return subgroupUin;
		}
	}

	/**
	 * A list group: a buddy group (group null) or a group. checks holds the group's flags: [0] is
	 * set once its members were asked for.
	 */
	private static class Entry {
		final String id;
		final String name;
		/**
		 * A non-null value marks the entry as a group; findBuddy, getGroupChecks and setGroupInfo
		 * all test it.
		 */
		GroupInfo group;
		/**
		 * setGroupInfo replaces it with the caller's array, so caller and entry share the same
		 * flags.
		 */
		boolean[] checks = new boolean[1];
		/**
		 * Filled once for buddy groups; for groups, setGroupInfo clears and refills it.
		 */
		final List<ChatMember> members = new ArrayList<ChatMember>();

		Entry(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	/**
	 * Buddy groups come first in the order given, then groups; list positions index into this
	 * list.
	 */
	private final List<Entry> entries = new ArrayList<Entry>();
	/**
	 * Keyed by uin, so a person who appears in two entries shows ticked in both.
	 */
	private final Map<String, ChatMember> selected;
	/**
	 * Null when the adapter is built from buddy groups alone; findStranger then returns null.
	 */
	private ContactManager contactManager;

	public FriendExpandableAdapter(List<BuddyListExt.BuddyGroup> buddyGroups, Map<String, ChatMember> selected) {
		this.selected = selected;
		for (BuddyListExt.BuddyGroup g : buddyGroups) {
			// The buddy-group id becomes a string so that findEntry can compare it with group
			// uins.
			Entry e = new Entry(String.valueOf(g.getId()), g.getName());
			for (BuddyInfo b : g.getBuddies()) {
				e.members.add(new ChatMember(b.getUin(), b.getShowName(), null));
			}
			entries.add(e);
		}
	}

	public FriendExpandableAdapter(ContactManager contactManager, Map<String, ChatMember> selected) {
		// this(...) adds the buddy groups first, so the group entries come after them.
		this(contactManager.getBuddyGroups(), selected);
		this.contactManager = contactManager;
		for (GroupInfo g : contactManager.getGroupList().getGroups()) {
			Entry e = new Entry(g.getUin(), g.getShowName());
			e.group = g;
			entries.add(e);
			// e.group must be set and the entry added before this call; otherwise setGroupInfo
			// finds no group entry and returns early. The entry's own fresh array is passed back,
			// so it keeps its flags.
			setGroupInfo(g, e.checks);
		}
	}

	/**
	 * The buddy with this uin in the buddy group of this id, or null.
	 */
	public ChatMember findBuddy(String groupId, String uin) {
		Entry e = findEntry(groupId);
		// Only buddy-group entries are searched; a group's uin gives null.
		if (e != null && e.group == null) {
			for (ChatMember m : e.members) {
				if (m.getUin().equals(uin)) {
					return m;
				}
			}
		}
		return null;
	}

	/**
	 * The stranger with this uin the contact manager knows, or null.
	 */
	public ChatMember findStranger(String uin) {
		StrangerInfo s = contactManager != null ? contactManager.getStrangerInfo(uin) : null;
		// Builds a new member on each call, with no subgroup.
		return s == null ? null : new ChatMember(uin, s.getShowName(), null);
	}

	/**
	 * The flags of the group with this uin; a fresh array when it is not in the list.
	 */
	public boolean[] getGroupChecks(String uin) {
		Entry e = findEntry(uin);
		// For an unknown uin or a buddy group, the fresh array is not stored, so writing to it
		// changes nothing here.
		return e != null && e.group != null ? e.checks : new boolean[1];
	}

	/**
	 * Takes the group's current members (when loaded) and its flags. A group not in the list is
	 * ignored.
	 */
	public void setGroupInfo(GroupInfo group, boolean[] checks) {
		Entry e = findEntry(group.getUin());
		// Only group entries are updated; a buddy-group id equal to this uin is left alone.
		if (e == null || e.group == null) {
			return;
		}
		e.group = group;
		// The flags array is shared with the caller, not copied, while the members are copied into
		// ChatMembers below.
		e.checks = checks;
		e.members.clear();
		// When members are not loaded yet, the entry stays empty: the group shows no children
		// until a later call after loading.
		if (group.isBuddyInit()) {
			for (GroupInfo.GroupBuddy b : group.getMembers()) {
				e.members.add(new ChatMember(b.getUin(), b.getShowName(), group.getUin()));
			}
		}
	}

	/**
	 * The group of a list position, null for a buddy group.
	 */
	public GroupInfo getGroupInfo(int groupPosition) {
		return entries.get(groupPosition).group;
	}

	private Entry findEntry(String id) {
		for (Entry e : entries) {
			// A linear scan in which the first match wins.
			if (e.id.equals(id)) {
				return e;
			}
		}
		return null;
	}

	@Override
	public int getGroupCount() {
		return entries.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return entries.get(groupPosition).members.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return entries.get(groupPosition);
	}

	@Override
	public ChatMember getChild(int groupPosition, int childPosition) {
		return entries.get(groupPosition).members.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Uses the platform's stock layouts, whose text view id is android.R.id.text1.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		Entry e = entries.get(groupPosition);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(e.name);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					android.R.layout.simple_list_item_multiple_choice, parent, false);
		}
		ChatMember m = getChild(groupPosition, childPosition);
		CheckedTextView text = (CheckedTextView) convertView.findViewById(android.R.id.text1);
		text.setText(m.getShowName());
		// The mark comes from the map, not from the list's own choice state, so a recycled row
		// shows the right mark.
		text.setChecked(selected.containsKey(m.getUin()));
		return convertView;
	}
}
