package com.tencent.android.pad.im.ui;

import android.content.Context;
import android.widget.Toast;

import com.tencent.android.pad.friend.adapter.member.ChatMember;
import com.tencent.android.pad.im.core.ImManager;
import com.tencent.android.pad.im.utils.ChatListUtils;
import com.tencent.qplus.task.UiTask;
import com.tencent.qplus.util.Log;
import com.tencent.qplus.data.DiscussInfo;
import com.tencent.qplus.data.ImException;
import com.tencent.qplus.data.MessageSession;
import com.xiaozhu.tencent.android.pad.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Task that either creates a discuss group or adds members to the current one, chosen by
 * activity.isNewDiscuss. onSucceed and onFailed update the chat screen afterwards.
 */
class DiscussCreateTask extends UiTask<DiscussInfo, Void> {
	DiscussCreateTask(ChatFrameActivity chatframeactivity1, Context context)
	{
		super(context);
		activity=chatframeactivity1;
	}
	@Override
	protected DiscussInfo buildDiscussInfo()
			throws Exception
		{
		// The account's own uin is skipped, so the current user is never sent as an invited
		// member.
		List<String> lstMember = new ArrayList<String>();
		for(String tuin:activity.selectedMembers.keySet())
		{
			if(tuin.equals(ImManager.getAccount().getUin()))
				continue;
			lstMember.add(tuin);
		};
			DiscussInfo discussinfo = null;
			int retCode=0;
			Map<String, List<String>> maps = null;
			if(activity.isNewDiscuss)
			{
				Log.i("discuss","uins:"+lstMember.size());
				discussinfo = ImManager.getImService().createDiscussGroup(Long.valueOf(ImManager.getAccount().getUin()),1,null,null,lstMember.toArray(new String[lstMember.size()]));
				// A null result is turned into an exception so that onFailed shows the
				// create-failure toast.
				if (discussinfo == null)
					throw new ImException();

				// members are added in separate packets per subgroup
				maps = DiscussUtils.getGroupPackets(activity.selectedMembers);
				Log.i("discuss","getGroupPackets:"+maps.size());
				for(String key:maps.keySet())
				{
					List<String> membersubs = maps.get(key);
					discussinfo.setSubgroupuin(key);
					retCode = ImManager.getImService().addDiscussGroupMember(Long.valueOf(ImManager.getAccount().getUin()), 
							discussinfo,membersubs.toArray(new String[membersubs.size()]));
					
					// A nonzero retCode for one packet does not fail the task. It removes that key
					// from selectedMembers and the loop goes on to the next packet.
					if(retCode!=0)
						activity.selectedMembers.remove(key);
					
					Log.i("discuss","addDiscussGroupMember retCode:"+retCode);
				}
			}else
			{
				discussinfo = (DiscussInfo)activity.currentChat.target;
				retCode = ImManager.getImService().addDiscussGroupMember(Long.valueOf(ImManager.getAccount().getUin()), discussinfo,lstMember.toArray(new String[lstMember.size()]));
				// Here a failed first add throws, unlike the per-packet failures in the loop
				// below.
				if (retCode != 0)
				{
					throw new ImException();
				}
				maps = DiscussUtils.getGroupPackets(activity.selectedMembers);
				Log.i("discuss","getGroupPackets:"+maps.size());
				for(String key:maps.keySet())
				{
					List<String> membersubs = maps.get(key);
					discussinfo.setSubgroupuin(key);
					retCode = ImManager.getImService().addDiscussGroupMember(Long.valueOf(ImManager.getAccount().getUin()), 
							discussinfo,membersubs.toArray(new String[membersubs.size()]));
					if(retCode!=0)
						activity.selectedMembers.remove(key);
					Log.i("discuss","addDiscussGroupMember retCode:"+retCode);
				}
				
			}
			return discussinfo;
		}
	@Override
	protected void onSucceed(DiscussInfo discussinfo)
	{
		super.onSucceed(discussinfo);
		activity.dismissWaitDialog(100);
	
		// Removing the own uin keeps the current user out of the tip text and the member count.
		activity.selectedMembers.remove(ImManager.getAccount().getUin());

		StringBuffer sb = new StringBuffer();
		String str1;
		// The update clause appends each name plus "、" after the body has read the key. For A and
		// B this builds "A、B、", and the trailing separator is trimmed below to give "A、B".
		for (Iterator<?> iterator = activity.selectedMembers.keySet().iterator(); iterator.hasNext(); 
				sb.append(((ChatMember)activity.selectedMembers.get(str1)).getShowName())
				.append("、"))
		{
			str1 = (String)iterator.next();
		}

		if(sb.length()>0)
		{
			sb.deleteCharAt(sb.length()-1);
		}
		
		DiscussInfo tempDinfo = discussinfo;
		if(activity.isNewDiscuss)
		{
			String discussUin = tempDinfo.getDiscussUin();
			// 8 is View.GONE and 0 is View.VISIBLE.
			activity.buddyHeaderView.setVisibility(8);
			activity.discussHeaderView.setVisibility(0);
			MessageSession session = activity.sessionManager.getSession(discussUin);
			if(session!=null)
			{
				int p = activity.chatFrame.indexOfComponent(session);
				if (p >= 0)
				{
					activity.chatFrame.setSelectedIndex(p);
				}
			}else
			{
				if(discussUin!=null)
				{
					try{
					activity.sessionManager.openSession(discussUin, "", 0, true);
					// After openSession the last tab is selected. If it throws, the first tab is
					// selected instead.
					activity.chatFrame.setSelectedIndex(activity.chatFrame.getTabCount()-1);
					}catch (ImException imexception)
					{
						Log.logException("Task",imexception);
						activity.chatFrame.setSelectedIndex(0);
					}
				}else
				{
					// selectTab(0) runs only when at least one tab exists.
					if(activity.chatFrame.getTabCount()>0)
					{
						activity.chatFrame.setSelectedIndex(0);
					}
				}
			}
		}
		
		activity.memberTipView.setVisibility(0);
		activity.memberTipView.setText((new StringBuilder()).append(sb.toString()).
				append(getResources().getString(R.string.discuss_add_member_list_end)).toString());
	
		ChatListUtils.setFlipAnimation(activity, activity.contentFlipper, 3, 1);
		activity.contentFlipper.setDisplayedChild(1);
		// The count is read before selectedMembers is replaced below.
		DiscussUtils.onMembersAdded(activity.selectedMembers.size(),activity);
		
		// A fresh map means the next selection starts empty.
		activity.selectedMembers = new HashMap<>();
	}
	@Override
	protected void onFailed(Throwable throwable)
	{
		super.onFailed(throwable);
		activity.dismissWaitDialog(100);
		if(activity.isNewDiscuss)
		{
			Toast.makeText(getContext(), activity.getResources().getString(R.string.discuss_create_fail), Toast.LENGTH_SHORT).show();
		
		}else{
			Toast.makeText(getContext(), activity.getResources().getString(R.string.discuss_add_member_fail), Toast.LENGTH_SHORT).show();
		}
	};

	final ChatFrameActivity activity;

}
