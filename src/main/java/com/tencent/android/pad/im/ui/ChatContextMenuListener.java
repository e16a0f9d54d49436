/*
 * Builds the context menu for a long-pressed chat message. It first checks whether the item's tag
 * uin is the user's own and stores the item's message text view on the activity. For a message
 * from someone else in a group or discuss session it adds two items, ids 1 and 2. Otherwise it
 * adds no items and instead asks the activity to confirm copying, if the message holds more than
 * file-link names.
 */
package com.tencent.android.pad.im.ui;

import android.text.Editable;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.tencent.android.pad.display.adapter.MessageItemView;
import com.tencent.android.pad.paranoid.ui.FileLinkSpan;
import com.tencent.android.pad.paranoid.ui.QQMsgTextView;
import com.tencent.qplus.data.DiscussInfo;
import com.tencent.qplus.data.GroupInfo;
import com.xiaozhu.tencent.android.pad.R;

class ChatContextMenuListener implements View.OnCreateContextMenuListener {
	final ChatFrameActivity activity;
	ChatContextMenuListener(ChatFrameActivity activity) {
		this.activity = activity;
	}

	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The cast assumes the menu was registered on an AdapterView item, and the next line
		// assumes each item's tag is a MessageItemView.ItemTag.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		boolean isSelf = ((MessageItemView.ItemTag)info.targetView.getTag()).uin.equals(activity.selfQQInfo.getUin());
		// The activity's chatMessageView is set before any menu branch runs.
		activity.chatMessageView = (QQMsgTextView)info.targetView.findViewById(R.id.chatmsgContent);
		if((activity.currentSession.target instanceof GroupInfo )&&!isSelf)
		{
			menu.add(0, 1, 0, R.string.ctxmenu_copy_chatlog);
			menu.add(0, 2, 0, R.string.ctxmenu_chatsession);
		}else if((activity.currentSession.target instanceof DiscussInfo )&&!isSelf)
		{
			menu.add(0, 1, 0, R.string.ctxmenu_copy_chatlog);
			menu.add(0, 2, 0, R.string.ctxmenu_chatsession);
		}else 
		{
			
			if (activity.chatMessageView!=null) {
				Editable editable = activity.chatMessageView.getEditableText();
				if(editable!=null)
				{
				FileLinkSpan[] fileSpans = editable.getSpans(0, editable.length(),FileLinkSpan.class);
				// len sums the file-name lengths of all FileLinkSpans; for the text "a.txt hi"
				// with one span named "a.txt", len is 5 against a length of 8, so copying is
				// offered.
				int len = 0;
				if ((fileSpans!=null)&&(fileSpans.length>0)) {
					for (FileLinkSpan span : fileSpans) {
						len+=span.getFileName().length();
					}
				}
				String strMsg = activity.chatMessageView.getText().toString();
				
				// only when the message has text besides file names
				if(len<strMsg.length()){
					activity.confirmCopyMessage();
				}
			}
			}

		}
	}

}
