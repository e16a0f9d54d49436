/*
 * A Frame whose title bar is replaced by a horizontally scrolling row of radio-button tabs, each
 * tied to a component of type T. The Vector tabs and the RadioGroup tabGroup are kept in the same
 * order, so a position in one is the same position in the other. selectedIndex and
 * selectedComponent record the current choice, with -1 and null meaning none. Selection passes
 * through applySelection, which narrows the old tab, and then updateSelection, which widens the
 * new one, checks its radio button and calls the onSelectionChanged hook. A touch area at the
 * right end of the selected tab closes that tab through removeTab.
 */
package com.tencent.android.pad.im.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tencent.android.pad.face.FaceDrawable;
import com.tencent.android.pad.paranoid.ui.Frame;
import com.tencent.android.pad.paranoid.ui.FrameTab;
import com.tencent.qplus.data.BuddyInfo;
import com.tencent.qplus.data.MessageSession;
import com.tencent.qplus.data.StrangerInfo;
import com.xiaozhu.tencent.android.pad.R;

import java.util.Vector;

public class ChatFrame<T> extends Frame {

	public ChatFrame(Context context) {
		super(context);
	}

	public ChatFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private Rect touchRect;

	@Override
	protected void init(Context context, AttributeSet attrs, int defStyle) {
		// The vector is created before the base init runs, so it is not null at any point after
		// construction starts.
		tabs = new Vector<TabInfo>();
		super.init(context, attrs, defStyle);
		findViewById(R.id.title_bar).getLayoutParams().height = 55;
		setStatusBar(null);
		updateBars();

		// The existing title bar contents are discarded, the chat title layout is inflated into
		// it, and the tab group is added to its scroll view, where it fills the view.
		FrameLayout titleBar = (FrameLayout) frameContainer.findViewById(R.id.title_bar);
		titleBar.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		View titleView = inflater.inflate(R.layout.chat_frame_title, titleBar);
		this.scrollView = (HorizontalScrollView) titleView.findViewById(R.id.tab_container);
		tabGroup = new TabGroup(context);
		tabGroup.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		scrollView.addView(tabGroup, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

		closeIcon = getResources().getDrawable(R.drawable.s0_close_tab);
		// setCompoundDrawables draws with each drawable's current bounds, so the close icon is
		// given its intrinsic size once here and is then shared by every selected tab.
		closeIcon.setBounds(0, 0, closeIcon.getIntrinsicWidth(), closeIcon.getIntrinsicHeight());
		finishInit();
	}

	private Drawable closeIcon;

	/**
	 * Per-tab record: view is the tab's RadioButton in tabGroup, and component is the value
	 * returned by getComponent and passed to the selection hooks.
	 */
	class TabInfo {
		String title, detail;
		Drawable icon, selectedIcon;
		ChatFrame owner;
		boolean selectable;
		T component;
		boolean enabled = true;
		int background, foreground;
		int minWidth = -1;
		int maxWidth = -1;

		View view;

		TabInfo(ChatFrame owner, String title, Drawable icon, Drawable selectedIcon, T component, String detail,
				View view) {
			this.title = title;
			this.icon = icon;
			this.selectedIcon = selectedIcon;
			this.owner = owner;
			this.component = component;
			this.detail = detail;
			this.view = view;
		}
	}

	private T selectedComponent = null;
	Vector<TabInfo> tabs;
	/**
	 * -1 means no tab is selected; any other value indexes tabs and tabGroup alike.
	 */
	int selectedIndex = -1;

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * -1 clears the selection; any other value must be a valid index or IndexOutOfBoundsException
	 * is thrown.
	 */
	public void setSelectedIndex(int index) {
		if (index != -1) {
			checkIndex(index);
		}
		applySelection(index, true);
	}

	private void applySelection(int dstIndex, boolean changeSelection) {
		// Selecting the current index again does nothing, which also ends the loop where checking
		// a radio button calls back into setSelectedIndex.
		if (dstIndex == selectedIndex) {
			return;
		}

		// The bounds test skips restyling when the old index no longer exists, as after removeTab
		// drops the last tab while it is selected.
		if (selectedIndex >= 0 && selectedIndex < tabs.size()) {
			TabInfo selectedInfo = tabs.get(selectedIndex);
			styleTab(false, selectedInfo, selectedInfo.view.getLayoutParams());
		}

		selectedIndex = dstIndex;

		updateSelection();
	}

	/**
	 * 更改Tab选项卡的样式
	 */
	private void styleTab(boolean selected, TabInfo info, ViewGroup.LayoutParams params) {
		// Selected tabs are 120 px wide, with the icon on the left and the close icon on the
		// right. Unselected tabs are 60 px wide and show the icon only. Both states set the text
		// to empty and the icon to 40 x 40.
		FrameTab tab = (FrameTab) info.view;
		if (selected) {
			if (info.icon != null)
				info.icon.setBounds(0, 0, 40, 40);
			tab.setCompoundDrawables(info.icon, null, closeIcon, null);
			tab.setCompoundDrawablePadding(5);
			tab.setText("");
			tab.setMinWidth(120);
			tab.setMaxWidth(120);
			params.width = 120;
			tab.setPadding(10, 0, 10, 0);
		} else {
			if (info.icon != null)
				info.icon.setBounds(0, 0, 40, 40);
			tab.setCompoundDrawables(info.icon, null, null, null);
			tab.setCompoundDrawablePadding(0);
			tab.setText("");
			tab.setMinWidth(0);
			tab.setMaxWidth(60);
			params.width = 60;
			tab.setPadding(10, 0 , 10 , 0);
		}
	}

	/**
	 * Built once and shared by all tab buttons: x 70 to 120 and y 0 to 52, in the button's own
	 * coordinates, is the right-hand 50 px of a 120 px selected tab. An unselected tab is 60 px
	 * wide, so a touch on it never reaches x 70.
	 */
	public Rect getTouchRect() {
		if (touchRect == null) {
			int tabWidth = 120;
			int width = 50;
			int height = 52;
			touchRect = new Rect(tabWidth - width, 0, tabWidth, height);
		}
		return touchRect;
	}

	/**
	 * Invisible target of each tab's TouchDelegate; it turns a down/up pair inside the close area
	 * into a click.
	 */
	class TabClickView extends View {

		public TabClickView(Context context, RadioButton b) {
			super(context);
			button = b;
			setClickable(true);
		}

		boolean pressed;
		RadioButton button;

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pressed = true;
				break;
			case MotionEvent.ACTION_UP:
				// A click needs the DOWN first, and CANCEL clears it, so an aborted gesture does
				// not close the tab.
				if (pressed) {
					performClick();
				}
				pressed = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				pressed = false;
				break;
			}
			// Returning true keeps the rest of the gesture coming to this view.
			return true;
		}

		@Override
		public boolean performClick() {
			super.performClick();
			boolean ret = false;
			// Only the selected tab closes; for any other button the touch is consumed and nothing
			// happens.
			if (indexOfTabComponent(button) == selectedIndex) {
				playSoundEffect(SoundEffectConstants.CLICK);
				removeTab(selectedIndex);
				ret = true;
			}
			return ret;
		}
	}

	class TabGroup extends ScrollRadioGroup implements RadioGroup.OnCheckedChangeListener {

		public TabGroup(Context context, AttributeSet attrs) {
			super(context, attrs);
			setChildrenDrawingOrderEnabled(true);
			setOnCheckedChangeListener(this);
		}

		public TabGroup(Context context) {
			super(context);
			setChildrenDrawingOrderEnabled(true);
			setOnCheckedChangeListener(this);
		}

		@Override
		protected int getChildDrawingOrder(int childCount, int i) {
			// Child i is drawn at the group's position of the i-th tab's view, so the drawing
			// order follows the order of tabs.
			return ChatFrame.this.tabGroup.indexOfChild(ChatFrame.this.getTabView(i));
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Turns a user's radio check into a selection; a button that is not among the tabs
			// gives index -1, which clears the selection.
			RadioButton button = (RadioButton) group.findViewById(checkedId);
			ChatFrame.this.setSelectedIndex(ChatFrame.this.indexOfTabComponent(button));
		}
	}

	HorizontalScrollView scrollView;

	/**
	 * Ids for new tab buttons, counting up from 0 so that each button in this frame has its own;
	 * onCheckedChanged relies on them to find the button again.
	 */
	private int nextId;

	private void checkIndex(int index) {
		if (index < 0 || index >= tabs.size()) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Tab count: " + tabs.size());
		}
	}

	/**
	 * Nothing happens unless the component at the selected index is non-null and differs from
	 * selectedComponent. Clearing selectedComponent first, as removeTab does, forces the update.
	 */
	protected void updateSelection() {
		final int index = getSelectedIndex();
		if (index < 0) {
			selectedComponent = null;
		} else {
			T component = getComponent(index);
			if (component != null && component != selectedComponent) {
				if (selectedIndex >= 0) {
					// The new tab is widened and its button checked. Checking fires
					// onCheckedChanged, which calls setSelectedIndex with this same index and so
					// returns at once in applySelection.
					TabInfo selectedInfo = tabs.get(selectedIndex);
					styleTab(true, selectedInfo, selectedInfo.view.getLayoutParams());
					((RadioButton) getTabView(index)).setChecked(true);
				}
				// The hook receives the previous component before selectedComponent is
				// overwritten.
				onSelectionChanged(component, selectedComponent);
				post(new ChatFrameRunnable(this));
				selectedComponent = component;
			}
		}
	}

	protected void onSelectionChanged(T selectedComponent, T unselectedComponent) {

	}

	protected void onComponentRemoved(T previousComponent) {

	}

	public T getSelectedComponent() {
		int index = getSelectedIndex();
		return index == -1 ? null : getComponent(index);
	}

	/**
	 * The component is matched by equals; one that is in no tab throws IllegalArgumentException.
	 */
	public void setSelectedComponent(T component) {
		int index = indexOfComponent(component);
		if (index == -1) {
			throw new IllegalArgumentException("component not found in tabbed pane");
		}
		setSelectedIndex(index);
	}

	TabGroup tabGroup;

	public void addTab(String title, Drawable icon, T component, String detail, int index) {
		int oldIndex = indexOfComponent(component);
		// Adding a component that is already present moves it: the old tab is removed first, and a
		// target index after it shifts down by one. For example, a component at 1 added at 3 ends
		// up at index 2.
		if (component != null && oldIndex != -1) {
			removeTab(oldIndex);

			if (index > oldIndex) {
				index--;
			}
		}

		// Read after the removal above, so it reflects the current tabs.
		int prevIndex = getSelectedIndex();

		RadioButton button = createTabButton(icon);

		TabInfo info = new TabInfo(ChatFrame.this, (title != null) ? title : "", icon, null, component, detail, button);
		
		// New tabs are always styled unselected, and when nothing was selected before they are not
		// selected automatically; callers must select them.
		tabs.insertElementAt(info, index);
		RadioGroup.LayoutParams params = newTabLayoutParams();
		styleTab(false, info, params);
		tabGroup.addView(button, index, params);

		if (prevIndex >= 0) {
			if (tabs.size() == 1) {
				setSelectedIndex(0);
			}
			// Inserting at or before the selected tab pushes it right: with tab 2 selected, an
			// insert at 1 makes the selection 3. updateSelection then finds the same component and
			// does nothing.
			if (prevIndex >= index) {
				applySelection(prevIndex + 1, false);
			}
			invalidate();
		}
	}

	private RadioGroup.LayoutParams newTabLayoutParams() {
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.FILL_PARENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);
		// styleTab overwrites the width; the 1 px right margin keeps neighbouring tabs apart.
		params.rightMargin = 1;
		return params;
	}

	/**
	 * Inflates a tab button whose close area removes the selected tab.
	 */
	private RadioButton createTabButton(Drawable option) {
		RadioButton b = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.chat_tab, null);
		b.setId(nextId++);

		// Touches on the button that fall inside getTouchRect go to a TabClickView instead of
		// checking the button.
		b.setTouchDelegate(new TouchDelegate(getTouchRect(), new TabClickView(getContext(), b)));
		return b;
	}

	public void addTab(String title, Drawable icon, T component, String detail) {
		addTab(title, icon, component, detail, tabs.size());
	}

	public void addTab(String title, Drawable icon, T component) {
		addTab(title, icon, component, null, tabs.size());
	}

	public void addTab(String title, T component) {
		addTab(title, null, component, null, tabs.size());
	}

	public void addTab(String title, Drawable icon, T component, int index) {
		addTab(title, icon, component, null, index);
	}

	public int getTabCount() {
		return tabs.size();
	}

	public void removeTab(int index) {
		checkIndex(index);
		T oldComponent = getComponent(index);
		// The view is read before the TabInfo is removed, because getTabView looks it up in tabs.
		View tabView = getTabView(index);

		int selindex = getSelectedIndex();
		// Clearing this makes updateSelection treat whatever tab ends up at the selected index as
		// a new selection.
		if (oldComponent == selectedComponent) {
			selectedComponent = null;
		}
		tabs.removeElementAt(index);

		onComponentRemoved(oldComponent);

		// There are three cases. A selected tab after the removed one shifts down, so selected 3
		// with 1 removed becomes 2. A selected index now past the end moves to the last tab, or to
		// -1 when no tabs remain. Removing a selected tab from the middle selects its right-hand
		// neighbour, which updateSelection widens and checks.
		if (selindex > index) {
			applySelection(selindex - 1, false);
		} else if (selindex >= getTabCount()) {
			applySelection(selindex - 1, false);
		} else if (index == selindex) {
			updateSelection();
		}

		if (tabView != null) {
			// The view leaves the group only after the selection is settled, so tabGroup stays in
			// step with tabs.
			tabGroup.removeView(tabView);
		}

		invalidate();
	}

	public void removeAllTabs() {
		// Walking from the end keeps the lower indices valid during removal; each step applies the
		// same selection rules as removeTab.
		for (int i = tabs.size() - 1; i >= 0; i--) {
			T oldComponent = getComponent(i);
			onComponentRemoved(oldComponent);
			View tabView = getTabView(i);

			int selindex = getSelectedIndex();
			if (oldComponent == selectedComponent) {
				selectedComponent = null;
			}
			tabs.removeElementAt(i);

			if (selindex > i) {
				applySelection(selindex - 1, false);
			} else if (selindex >= getTabCount()) {
				applySelection(selindex - 1, false);
			} else if (i == selindex) {
				updateSelection();
			}

			if (tabView != null) {
				tabGroup.removeView(tabView);
			}
		}
		invalidate();
	}

	public String getTitle(int index) {
		return tabs.elementAt(index).title;
	}

	public Drawable getIcon(int index) {
		return tabs.elementAt(index).icon;
	}

	public String getDetail(int index) {
		return tabs.elementAt(index).detail;
	}

	public T getComponent(int index) {
		return tabs.elementAt(index).component;
	}

	/**
	 * The title is always stored; a null old or new title counts as a change and triggers a
	 * redraw.
	 */
	public void setTitle(int index, String title) {
		TabInfo tpi = tabs.elementAt(index);
		String oldTitle = tpi.title;
		tpi.title = title;
		if (title != null && oldTitle != null && title.equals(oldTitle)) {
			return;
		}
		invalidate();
	}

	/**
	 * Compared by reference; the icon stored here is the one that styleTab and refreshTab use
	 * later.
	 */
	public void setIcon(int index, Drawable icon) {
		TabInfo tpi = tabs.elementAt(index);
		Drawable oldIcon = tpi.icon;
		if (icon != oldIcon) {
			tpi.icon = icon;
			invalidate();
		}
	}

	public void setDetail(int index, String detail) {
		tabs.elementAt(index).detail = detail;
	}

	public void setComponent(int index, T component) {
		TabInfo tpi = tabs.elementAt(index);
		T oldComponent = tpi.component;
		if (component != oldComponent) {
			// If the old component is a direct child of contentContainer, compared by identity, it
			// is removed from it.
			if (tpi.component != null) {
				int count = contentContainer.getChildCount();
				for (int i = 0; i < count; i++) {
					View child = contentContainer.getChildAt(i);
					if (child == tpi.component) {
						contentContainer.removeViewAt(i);
					}
				}
			}
			tpi.component = component;

			// selectedComponent changes only when this tab is selected, and the hook fires only
			// for a non-null new component.
			boolean update = (getSelectedIndex() == index);
			if (update) {
				selectedComponent = component;
			}
			if (component != null && update) {
				onSelectionChanged(component, oldComponent);
			}
			invalidate();
		}
	}

	public int indexOfTitle(String title) {
		// null searches for the empty title, which is what addTab stores for a null title.
		if (title == null) {
			title = "";
		}
		for (int i = 0; i < getTabCount(); i++) {
			if (getTitle(i).equals(title)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfIcon(Drawable icon) {
		for (int i = 0; i < getTabCount(); i++) {
			Drawable tabIcon = getIcon(i);
			if ((tabIcon != null && tabIcon.equals(icon)) || (tabIcon == null && tabIcon == icon)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfComponent(T component) {
		for (int i = 0; i < getTabCount(); i++) {
			T c = getComponent(i);
			// equals decides a match, a null tab component matches only null, and the first match
			// wins; indexOfIcon and indexOfTabComponent work the same way.
			if ((c != null && c.equals(component)) || (c == null && c == component)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfTabComponent(View tabComponent) {
		for (int i = 0; i < getTabCount(); i++) {
			View tabView = getTabView(i);
			if ((tabView != null && tabView.equals(tabComponent)) || (tabView == null && tabView == tabComponent)) {
				return i;
			}
		}
		return -1;
	}

	public View getTabView(int index) {
		return tabs.elementAt(index).view;
	}

	public void setUnread(int index, int count) {
		((FrameTab) getTabView(index)).setUnreadCount(count);
	}

	public void clearUnread(int index) {
		((FrameTab) getTabView(index)).setUnreadCount(0);
	}

	/**
	 * Every MessageSession tab except the one whose target uin equals except gets its badge set to
	 * that session's current unread count; tabs of other kinds are skipped.
	 */
	public void clearUnreadExcept(String except) {
		for (int i = 0; i < tabs.size(); i++) {
			TabInfo tab = tabs.get(i);
			if (!(tab.component instanceof MessageSession)) {
				continue;
			}
			MessageSession session = (MessageSession) tab.component;
			if (!session.getTarget().getUin().equals(except)) {
				setUnread(i, session.getUnReadCount());
			}
		}
	}

	/**
	 * Redraws the tab at index from its session: the unread badge, and on a buddy's or stranger's
	 * face the online status and client type.
	 */
	public void refreshTab(int index) {
		TabInfo tab = tabs.get(index);
		// Tabs that do not hold a MessageSession are left untouched, badge included.
		if (!(tab.component instanceof MessageSession)) {
			return;
		}
		MessageSession session = (MessageSession) tab.component;
		if (tab.icon instanceof FaceDrawable) {
			FaceDrawable icon = (FaceDrawable) tab.icon;
			if (session.getTarget() instanceof BuddyInfo) {
				BuddyInfo buddy = (BuddyInfo) session.getTarget();
				icon.setOnlineStatus(buddy.getOnlineStatus());
				icon.setClientType(buddy.getClientType());
			} else if (session.getTarget() instanceof StrangerInfo) {
				StrangerInfo stranger = (StrangerInfo) session.getTarget();
				icon.setOnlineStatus(stranger.getOnlineState());
				icon.setClientType(stranger.getCl());
			}
		}
		setUnread(index, session.getUnReadCount());
		tab.view.invalidate();
	}

	@Override
	public void setOnBackClickListener(OnClickListener listener) {
		super.setOnBackClickListener(listener);
		// The same listener is also set on the chat_back view from the chat title layout.
		findViewById(R.id.chat_back).setOnClickListener(listener);
	}

	public void updateBuddyStatus(BuddyInfo buddyInfo) {
		// The casts require every tab's component to be a MessageSession and its icon a
		// FaceDrawable; only the first tab whose target uin matches is updated.
		for (TabInfo tab : tabs) {
			if (!((MessageSession) tab.component).getTarget().getUin().equals(buddyInfo.getUin())) {
				continue;
			}
			FaceDrawable icon = (FaceDrawable) tab.icon;
			icon.setOnlineStatus(buddyInfo.getOnlineStatus());
			icon.setClientType(buddyInfo.getClientType());
			tab.view.invalidate();
			break;
		}
	}
}
