/*
 * Runs the discuss-group request and then updates the chat screen. doInBackground collects the
 * selected uins without the user's own, then either creates a group or takes the current session's
 * group, and sends the members one packet per subgroup key from DiscussUtils.getGroupPackets.
 * Packets that return a nonzero code have their members removed from activity.selectedBuddies.
 * onSucceed therefore shows and counts only the members that remain, and at the end it replaces
 * the map with an empty one. onFailed only dismisses the wait dialog and shows a toast.
 */
package com.tencent.android.pad.im.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.android.pad.im.utils.ChatListUtils;
import com.tencent.qplus.task.UiTask;
import com.tencent.qplus.log.Log;
import com.tencent.qplus.data.DiscussInfo;
import com.tencent.qplus.data.ImException;
import com.tencent.qplus.data.MessageSession;
import com.xiaozhu.tencent.android.pad.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Task that either creates a discuss group or adds members to the current one, chosen by
 * activity.addMemberPending. onSucceed and onFailed update the chat screen afterwards.
 */
class DiscussCreateTask extends UiTask<DiscussInfo, Void> {
	DiscussCreateTask(ChatFrameActivity activity, Context context)
	{
		super(context);
		this.activity=activity;
	}
	@Override
	protected DiscussInfo doInBackground()
			throws Exception
		{
		// The user's own uin may be in selectedBuddies, so it is skipped here; the list is sent at
		// once, without subgroup packets.
		List<String> lstMember = new ArrayList<String>();
		for(String tuin:activity.selectedBuddies.keySet())
		{
			if(tuin.equals(ImManager.getSelfInfo().getUin()))
				continue;
			lstMember.add(tuin);
		};
			DiscussInfo discussInfo = null;
			int retCode=0;
			Map<String, List<String>> maps = null;
			if(activity.addMemberPending)
			{
				Log.i("discuss","uins:"+lstMember.size());
				// A null result throws before any packet is sent, so no member packets go out for
				// a group that was not created.
				discussInfo = ImManager.getImService().createDiscussGroup(Long.valueOf(ImManager.getSelfInfo().getUin()),1,null,null,lstMember.toArray(new String[lstMember.size()]));
				if (discussInfo == null)
					throw new ImException();

				// members are added in separate packets per subgroup
				maps = DiscussUtils.getGroupPackets(activity.selectedBuddies);
				Log.i("discuss","getGroupPackets:"+maps.size());
				for(String key:maps.keySet())
				{
					List<String> membersubs = maps.get(key);
					// One DiscussInfo object is reused for every packet, with its subgroup uin set
					// to the packet key before each call.
					discussInfo.setSubgroupuin(key);
					retCode = ImManager.getImService().addDiscussGroupMember(Long.valueOf(ImManager.getSelfInfo().getUin()), 
							discussInfo,membersubs.toArray(new String[membersubs.size()]));
					
					// A nonzero retCode for one packet does not fail the task. It removes that packet's
					// members from selectedBuddies and the loop goes on to the next packet.
					if(retCode!=0)
						activity.selectedBuddies.keySet().removeAll(membersubs);
					
					Log.i("discuss","addDiscussGroupMember retCode:"+retCode);
				}
			}else
			{
				// The cast assumes the current session's target is a DiscussInfo.
				discussInfo = (DiscussInfo)activity.currentSession.target;
				retCode = ImManager.getImService().addDiscussGroupMember(Long.valueOf(ImManager.getSelfInfo().getUin()), discussInfo,lstMember.toArray(new String[lstMember.size()]));
				// Unlike the packet loop, a nonzero code for the whole-list call ends the task
				// here.
				if (retCode != 0)
				{
					throw new ImException();
				}
				// Once the whole list succeeds, the same members are sent again packet by packet,
				// with the same per-packet handling as the create path.
				maps = DiscussUtils.getGroupPackets(activity.selectedBuddies);
				Log.i("discuss","getGroupPackets:"+maps.size());
				for(String key:maps.keySet())
				{
					List<String> membersubs = maps.get(key);
					discussInfo.setSubgroupuin(key);
					retCode = ImManager.getImService().addDiscussGroupMember(Long.valueOf(ImManager.getSelfInfo().getUin()), 
							discussInfo,membersubs.toArray(new String[membersubs.size()]));
					if(retCode!=0)
						activity.selectedBuddies.keySet().removeAll(membersubs);
					Log.i("discuss","addDiscussGroupMember retCode:"+retCode);
				}
				
			}
			return discussInfo;
		}
	@Override
	protected void onSucceed(DiscussInfo discussInfo)
	{
		super.onSucceed(discussInfo);
		activity.dismissDialogSafely(ChatFrameActivity.DIALOG_CODE_WAIT);
	
		// Self is removed again so it appears neither in the name list nor in the count given to
		// onMembersAdded.
		activity.selectedBuddies.remove(ImManager.getSelfInfo().getUin());

		StringBuffer sb = new StringBuffer();
		// For A and B this builds "A、B、", and the trailing separator is trimmed below to give "A、B".
		for (String uin : activity.selectedBuddies.keySet())
		{
			sb.append(activity.selectedBuddies.get(uin).getShowName()).append("、");
		}

		// With no buddies left the buffer stays empty and nothing is trimmed, so the explain text
		// is just the resource suffix.
		if(sb.length()>0)
		{
			sb.deleteCharAt(sb.length()-1);
		}
		
		// Only the create path switches to the discuss title bar and moves to the new group's tab.
		if(activity.addMemberPending)
		{
			String discussUin = discussInfo.getUin();
			activity.chatTitleFrame.setVisibility(View.GONE);
			activity.discussTitleFrame.setVisibility(View.VISIBLE);
			MessageSession session = activity.messageBO.findSession(discussUin);
			if(session!=null)
			{
				int p = activity.chatFrame.indexOfComponent(session);
				// A negative index means the session has no tab, so the selection is left
				// unchanged.
				if (p >= 0)
				{
					activity.chatFrame.setSelectedIndex(p);
				}
			}else
			{
				if(discussUin!=null)
				{
					try{
					activity.messageBO.openSession(discussUin, "", 0, true);
					// This selects the last tab, which assumes openSession appended the new one;
					// if opening fails, the first tab is selected instead.
					activity.chatFrame.setSelectedIndex(activity.chatFrame.getTabCount()-1);
					}catch (ImException e)
					{
						Log.error("Task",e);
						activity.chatFrame.setSelectedIndex(0);
					}
				}else
				{
					// With no uin and no tabs, nothing is selected.
					if(activity.chatFrame.getTabCount()>0)
					{
						activity.chatFrame.setSelectedIndex(0);
					}
				}
			}
		}
		
		activity.explainText.setVisibility(View.VISIBLE);
		activity.explainText.setText(sb + getResources().getString(R.string.discuss_add_member_list_end));
	
		ChatListUtils.setFlipAnimation(activity, activity.mainFlipper, ChatFrameActivity.PAGE_SELECT_FRIEND, ChatFrameActivity.PAGE_CHAT);
		activity.mainFlipper.setDisplayedChild(ChatFrameActivity.PAGE_CHAT);
		// The count is read before selectedBuddies is replaced below.
		DiscussUtils.onMembersAdded(activity.selectedBuddies.size(),activity);
		
		// A new empty map, so the next selection starts from nothing.
		activity.selectedBuddies = new HashMap<>();
	}
	@Override
	protected void onFailed(Throwable throwable)
	{
		super.onFailed(throwable);
		activity.dismissDialogSafely(ChatFrameActivity.DIALOG_CODE_WAIT);
		// The same flag as doInBackground picks the message: a create failure or an add-member
		// failure.
		if(activity.addMemberPending)
		{
			Toast.makeText(getContext(), activity.getResources().getString(R.string.discuss_create_fail), Toast.LENGTH_SHORT).show();
		
		}else{
			Toast.makeText(getContext(), activity.getResources().getString(R.string.discuss_add_member_fail), Toast.LENGTH_SHORT).show();
		}
	};

	final ChatFrameActivity activity;

}
