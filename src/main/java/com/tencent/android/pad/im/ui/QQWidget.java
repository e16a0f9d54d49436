/*
 * Desktop widget activity showing the contact panel: friends, groups, discussions and a contact
 * list, plus a search popup. IM status decides between two views. showLoggedIn fetches the contact
 * and message managers, registers as their listener, and builds and binds five adapters.
 * showLoggedOut unregisters, nulls the managers and adapters, and unbinds every list. Manager
 * callbacks redraw the matching adapters behind null checks, because the adapters exist only while
 * logged in. TabClickListener passes a tab index to onTabSelected, which drives popupFlipper and
 * the bottom-bar buttons.
 */
package com.tencent.android.pad.im.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.tencent.android.pad.im.client.IMClient;
import com.tencent.android.pad.im.logic.MessageManager;
import com.tencent.android.pad.im.manager.ContactManager;
import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.android.pad.im.utils.ChatListUtils;
import com.tencent.android.pad.im.utils.ErrorNotifier;
import com.tencent.android.pad.list.adapter.BuddyListAdapter;
import com.tencent.android.pad.list.adapter.ContactListAdapter;
import com.tencent.android.pad.list.adapter.DiscussListAdapter;
import com.tencent.android.pad.list.adapter.GroupListAdapter;
import com.tencent.android.pad.list.adapter.SearchAdapter;
import com.tencent.android.pad.paranoid.desktop.BaseDesktopApplication;
import com.tencent.android.pad.paranoid.desktop.DesktopWidgetActivity;
import com.tencent.android.pad.paranoid.ui.ContactPanel;
import com.tencent.android.pad.paranoid.ui.Frame;
import com.tencent.android.pad.paranoid.utils.DialogUtils;
import com.tencent.qplus.conn.TrafAdapter;
import com.tencent.qplus.data.BaseInfo;
import com.tencent.qplus.data.ImException;
import com.tencent.qplus.data.MessageSession;
import com.tencent.qplus.event.ImEventListener;
import com.tencent.qplus.log.Log;
import com.tencent.qplus.task.TaskRunner;
import com.xiaozhu.tencent.android.pad.R;

import java.util.ArrayList;

public class QQWidget extends DesktopWidgetActivity implements
		TextWatcher, ContactManager.ContactListener, MessageManager.SessionListener, ImEventListener {
	/**
	 * Static flags are shared by every instance. updateLoginFlag sets loginCompleted only when
	 * loginPending is already true and the login state is LOGIN. showLoggedOut resets both flags.
	 */
	public static boolean loginPending = false;
	public static boolean loginCompleted = false;

	private Frame frame;

	private ViewGroup bottomBar;

	private ContactManager buddyManager;

	private MessageManager messageManager;
	private View contactButton;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		frame = (Frame) LayoutInflater.from(this).inflate(
				R.layout.contact_widget, null);
		bottomBar = (ViewGroup) frame.getBottomBar();
		// The widget's own bottom-bar buttons are inflated into the frame's bottom bar, so later
		// lookups of the add-friend and add-discussion buttons go through bottomBar.
		getWindow().getLayoutInflater().inflate(R.layout.qqwidget_bottom,
				bottomBar);
		setContentView(frame);
		contactSwitcher = (ViewSwitcher) frame.findViewById(R.id.contact_vs);
		setFullScreenButton((ImageButton) bottomBar.findViewById(R.id.fullScreenButton));

		TrafAdapter.startTraf();
		// initViews must run before updateView, because both login views use friendList,
		// searchList, popupFlipper and searchEdit, which initViews assigns.
		initViews();
		IMClient.getInstance().addEventListener(this);
		updateView();
	}

	public void updateView() {
		// A status of 30 or above counts as logged in, the same threshold that onImStatusChanged
		// uses.
		if (IMClient.getInstance().getImStatus() >= 30) {
			showLoggedIn();
		} else {
			showLoggedOut();
		}
	}

	private void showLoggedOut() {
		bottomBar.findViewById(R.id.qqwidget_addfriend).setVisibility(View.GONE);
		bottomBar.findViewById(R.id.qqwidget_adddiscuss).setVisibility(View.GONE);
		// Child 1 of contactSwitcher is the logged-out view; showLoggedIn switches back to child
		// 0.
		contactSwitcher.setDisplayedChild(1);
		DialogUtils.dismissDialogs(this);
		clearSearch();
		
		if (contactPanel != null) {
			contactPanel.clear();
		}
		// The flags reset and the listener is removed only when a manager was attached by an
		// earlier showLoggedIn.
		if (buddyManager != null) {
			loginPending = false;
			loginCompleted = false;
			buddyManager.removeListener(this);
		}
		if (messageManager != null) {
			messageManager.removeListener(this);
		}
		buddyManager = null;
		messageManager = null;
		contactAdapter = null;
		buddyAdapter = null;
		groupAdapter = null;
		discussAdapter = null;
		searchAdapter = null;
		
		// Every list is unbound, so no list keeps reading from adapters built on the released
		// managers.
		friendList.setAdapter((ExpandableListAdapter) null);
		((ListView) contactSwitcher.findViewById(R.id.contact_ListView)).setAdapter(null);
		((ListView) findViewById(R.id.grouplist_popupwin)).setAdapter(null);
		((ListView) findViewById(R.id.discusslist_popupwin)).setAdapter(null);
		searchList.setAdapter(null);
		contactsReady = false;

	}
	
	private void showLoggedIn() {
		// The bottom buttons follow the tab already on display, using the same rule as showTab:
		// add-friend on tab 0, add-discussion on tab 2, neither on other tabs.
		switch (popupFlipper.getDisplayedChild()) {
		case 2:
			bottomBar.findViewById(R.id.qqwidget_addfriend).setVisibility(View.GONE);
			bottomBar.findViewById(R.id.qqwidget_adddiscuss).setVisibility(View.VISIBLE);
			break;
		case 0:
			bottomBar.findViewById(R.id.qqwidget_addfriend).setVisibility(View.VISIBLE);
			bottomBar.findViewById(R.id.qqwidget_adddiscuss).setVisibility(View.GONE);
			break;
		default:
			bottomBar.findViewById(R.id.qqwidget_addfriend).setVisibility(View.GONE);
			bottomBar.findViewById(R.id.qqwidget_adddiscuss).setVisibility(View.GONE);
			break;
		}
		// Managers are fetched fresh on each login and this activity is added as their listener.
		// showLoggedOut and onDestroy undo this.
		buddyManager = ImManager.getContactManager();
			buddyManager.addListener(this);
			Log.d("QQWidget",
					"group count:"+ buddyManager.getBuddyList()
							.buddyGroupCount());
			messageManager = ImManager.getMessageManager();
			messageManager.addListener(this);
			
			
			contactAdapter = new ContactListAdapter(messageManager);
			buddyAdapter = new BuddyListAdapter(buddyManager);
			groupAdapter = new GroupListAdapter(buddyManager);
			discussAdapter = new DiscussListAdapter(buddyManager);
			searchAdapter = new SearchAdapter(buddyManager);
			// The search adapter gets the popup and the search field so that it can show results
			// in the popup anchored to the field.
			searchAdapter.setPopup(searchPopup);
			searchAdapter.setAnchor(searchEdit);

			friendList.setAdapter(buddyAdapter);
			((ListView) contactSwitcher.findViewById(R.id.contact_ListView))
					.setAdapter(contactAdapter);
			((ListView) findViewById(R.id.grouplist_popupwin)).setAdapter(groupAdapter);
			((ListView) findViewById(R.id.discusslist_popupwin))
					.setAdapter(discussAdapter);
			searchList.setAdapter(searchAdapter);
			contactSwitcher.setDisplayedChild(0);
			// Marks the contact data as bound; showLoggedOut sets it back to false.
			contactsReady = true;

		// post a runnable
		TaskRunner.post(new LoadContactsRunnable(this));
	}
	
	final void refreshRecent() {
		// Assumes contactAdapter is set. onDataChanged calls this only after a null check on
		// buddyAdapter, and showLoggedIn sets both together.
		contactAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs when the groups tab (1) is chosen. It marks login as completed once, and only after a
	 * pending login has reached the LOGIN state.
	 */
	private void updateLoginFlag() {
		if (BaseDesktopApplication.loginState == BaseDesktopApplication.LoginState.LOGIN
				&& loginPending && !loginCompleted) {
			loginCompleted = true;
		}
	}

	private PopupWindow searchPopup;
	private ExpandableListView friendList;
	private View groupButton;
	private View friendButton;
	private View discussButton;

	BuddyListAdapter buddyAdapter;

	private GroupListAdapter groupAdapter;

	SearchAdapter searchAdapter;
	private EditText searchEdit;
	private ListView searchList;
	private DiscussListAdapter discussAdapter;

	public void initViews() {
		contactButton = frame
				.findViewById(R.id.bottom_btn_contact_list);
		friendButton = frame.findViewById(R.id.bottom_btn_friend_list);
		groupButton = frame.findViewById(R.id.bottom_btn_group_list);
		discussButton = frame.findViewById(R.id.bottom_btn_discuss_list);

		popupFlipper = (ViewFlipper) frame.findViewById(R.id.popupwin_vf);
		friendList = (ExpandableListView) frame
				.findViewById(R.id.friendlist_popupwin);

		searchEdit = (EditText) findViewById(R.id.et_search_friend);

		View searchLayout = LayoutInflater.from(this).inflate(
				R.layout.search_pop_win, null);
		searchList = (ListView) searchLayout
				.findViewById(R.id.list_view_searchfriend);
		searchPopup = new PopupWindow(searchLayout);
		// A background drawable is set so that touches outside the popup can dismiss it.
		// Non-focusable keeps keyboard input in searchEdit while results show.
		searchPopup.setBackgroundDrawable(new BitmapDrawable());
		searchPopup.setAnimationStyle(0);
		searchPopup.setWindowLayoutMode(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		searchPopup.setFocusable(false);
		searchPopup.setOutsideTouchable(true);
		searchPopup.setOnDismissListener(new PopupDismissListener(this));
		searchEdit.addTextChangedListener(this);
		
		// Tab indices are also popupFlipper child indices: 0 friends, 1 groups, 2 discussions, 3
		// contact list.
		friendButton.setOnClickListener(new TabClickListener(0));
		groupButton.setOnClickListener(new TabClickListener(1));
		discussButton.setOnClickListener(new TabClickListener(2));
		contactButton.setOnClickListener(new TabClickListener(3));

	}
	
	public void onTabSelected(int id) {
		// The flip animation is set from the current child to the new one before showTab switches.
		// Tabs 1–3 report an action code, and tab 1 also updates the login flag. Tab 0 reports
		// nothing.
		ChatListUtils.setFlipAnimation(this, popupFlipper, popupFlipper.getDisplayedChild(), id);
		switch (id) {
		case 1:
			reportAction((short) 23);
			updateLoginFlag();
			break;
		case 2:
			reportAction((short) 25);
			break;
		case 3:
			reportAction((short) 24);
			break;
		}
		showTab(id);
	}
	
	public void showTab(int id) {
		if (id == 2) {
			bottomBar.findViewById(R.id.qqwidget_addfriend).setVisibility(View.GONE);
			bottomBar.findViewById(R.id.qqwidget_adddiscuss).setVisibility(View.VISIBLE);
		} else if (id == 0) {
			bottomBar.findViewById(R.id.qqwidget_addfriend).setVisibility(View.VISIBLE);
			bottomBar.findViewById(R.id.qqwidget_adddiscuss).setVisibility(View.GONE);
		} else {
			bottomBar.findViewById(R.id.qqwidget_addfriend).setVisibility(View.GONE);
			bottomBar.findViewById(R.id.qqwidget_adddiscuss).setVisibility(View.GONE);
		}
		popupFlipper.setDisplayedChild(id);
		// For an id from 0 to 3, exactly one of the four buttons ends up selected.
		friendButton.setSelected(id == 0);
		groupButton.setSelected(id == 1);
		discussButton.setSelected(id == 2);
		contactButton.setSelected(id == 3);
	}
	
	

	private ViewSwitcher contactSwitcher;
	private ContactPanel contactPanel;
	private ViewFlipper popupFlipper;
	private ContactListAdapter contactAdapter;
	private boolean contactsReady = false;


	class TabClickListener implements View.OnClickListener {
		int index;

		TabClickListener(int index) {
			this.index = index;
		}

		public void onClick(View v) {
			onTabSelected(index);
		}
	}
	
	
	private void clearSessions() {

	}

	

	private void clearBuddies() {

	}

	private void clearGroups() {

	}

	private void onSessionSelected(String uin) {

	}

	private void clearDiscuss() {

	}

	private void clearSearch() {
		// Clearing the text also fires onTextChanged, which resets the search filter while the
		// adapter exists.
		searchEdit.setText("");
		searchPopup.dismiss();
	}

	private void showSessionEntry(String userId, boolean isGroup) {

	}

	

	private void hideSessionEntry(String userId, boolean isGroup) {

	}

	

	public void refreshAll() {

	}

	@Override
	public void onResume() {
		Log.d("QQWidget", "onResume: " + getClass().getName());
		super.onResume();
	}

	@Override
	public void onDestroy() {
		Log.d("QQWidget", "onDestroy: " + getClass().getName());
		// searchAdapter exists only while logged in.
		if (searchAdapter != null) {
			searchAdapter.clear();
		}
		IMClient.getInstance().removeEventListener(this);
		// buddyManager and messageManager are set and cleared together, so checking one covers
		// both.
		if (buddyManager != null) {
			buddyManager.removeListener(this);
			messageManager.removeListener(this);
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		Log.d("QQWidget", "onStop: " + getClass().getName());
		super.onStop();
	}

	@Override
	public void onConfigChanged(final Configuration newConfig) {
		super.onConfigChanged(newConfig);
		// The search popup is closed on any configuration change.
		if (searchPopup != null && searchPopup.isShowing()) {
			searchPopup.dismiss();
		}
	}

	public void goLogin(View v) {
		reportAction((short) 2);
		// A login failure thrown synchronously as an ImException is shown by ErrorNotifier against
		// the tapped view.
		try {
			IMClient.getInstance().login();
		} catch (ImException e) {
			ErrorNotifier.show(v, e);
		}
	}
	
	public void goDiscussAdded(View v) {
		Intent i = new Intent(this, FriendSelectActivity.class);
		i.putExtra("createDiscuss", true);
		DialogUtils.launchActivity(this, i);
	}

	public void goBuddyAdded(View v) {
		Intent i = new Intent(this, BuddySearchActivity.class);
		this.startActivity(i);
	}

	@Override
	public void onImStatusChanged(int event, int arg) {
		// Event 0 with status 30 or above switches to the logged-in view, and status 0 switches to
		// the logged-out view. Other values leave the view unchanged.
		if (arg >= 30 && event == 0) {
			showLoggedIn();
			TrafAdapter.addUnloginTraf();
		} else if (arg == 0) {
			showLoggedOut();
			TrafAdapter.startTraf();
		}

	}

	

	public void afterTextChanged(Editable s) {

	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each edit filters on the field's full text. While logged out the adapter is null, so
		// typing does nothing.
		if (searchAdapter != null) {
			searchAdapter.searchFilter.filter(s.toString());
		}
	}

	

	@Override
	public void onBuddyInfoChanged(int what, BaseInfo... infos) {
		onDataChanged(what);
	}

	/**
	 * Maps a change code to the adapters to redraw. BUDDY_LIST redraws friends and the contact
	 * list. Code 2 redraws groups and the contact list, and code 3 only the contact list. Codes 4
	 * to 6 redraw friends and the contact list, and DISCUSS_LIST redraws discussions and the
	 * contact list. Other codes are ignored. Each branch checks one adapter for null and relies on
	 * showLoggedIn setting all adapters together.
	 */
	public void onDataChanged(int what) {
		switch (what) {
		case ContactManager.BUDDY_LIST:
			if (buddyAdapter != null) {
				buddyAdapter.notifyDataSetChanged();
				refreshRecent();
			}
			break;
		case 2:
			if (groupAdapter != null) {
				groupAdapter.notifyDataSetChanged();
				contactAdapter.notifyDataSetChanged();
			}
			break;
		case 3:
			if (contactAdapter != null) {
				contactAdapter.notifyDataSetChanged();
			}
			break;
		case 4:
		case 5:
		case 6:
			if (buddyAdapter != null) {
				buddyAdapter.notifyDataSetChanged();
			}
			if (contactAdapter != null) {
				contactAdapter.notifyDataSetChanged();
			}
			break;
		case ContactManager.DISCUSS_LIST:
			if (discussAdapter != null) {
				discussAdapter.notifyDataSetChanged();
				contactAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onGroupsRefresh() {
	}

	@Override
	public void onChatHistoryCleared() {
	}

	
	@Override
	public void onSessionsAdded(ArrayList<MessageSession> sessions) {
		// Every session add, remove or update only redraws the contact list. The null check covers
		// callbacks that arrive while logged out.
		if (contactAdapter != null)
		contactAdapter.notifyDataSetChanged();
	}
	@Override
	public void onSessionAdded(MessageSession session) {
		if (contactAdapter != null)
		contactAdapter.notifyDataSetChanged();
		
	}
	@Override
	public void onSessionsRemoved(ArrayList<MessageSession> sessions) {
		if (contactAdapter != null)
		contactAdapter.notifyDataSetChanged();
	}
	@Override
	public void onSessionRemoved(MessageSession session) {
		if (contactAdapter != null)
		contactAdapter.notifyDataSetChanged();
		
	}
	@Override
	public void onSessionUpdated(MessageSession session) {
		if (contactAdapter != null)
		contactAdapter.notifyDataSetChanged();
		
	}

	@Override
	public void refreshAllContacts() {

	}

	@Override
	public void onContactsLoaded() {
	}

	@Override
	public void onSessionsLoaded() {
	}

	@Override
	public void onSessionInfoChanged(MessageSession session) {
	}

	@Override
	public void onSessionListUpdated(ArrayList<MessageSession> sessions) {
	}

	@Override
	public void onMessagesReceived(ArrayList<MessageSession> sessions) {
	}

	@Override
	public void onChatStateChanged(int state) {
	}

}
