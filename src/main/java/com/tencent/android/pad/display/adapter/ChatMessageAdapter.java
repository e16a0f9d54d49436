package com.tencent.android.pad.display.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.android.pad.im.logic.MessageManager;
import com.tencent.android.pad.im.utils.MessageBuilder;
import com.tencent.android.pad.im.utils.TextViewUtils;
import com.tencent.android.pad.imservice.VoiceRecorder;
import com.tencent.android.pad.paranoid.ui.QQMsgTextView;
import com.tencent.qplus.data.BaseInfo;
import com.tencent.qplus.data.BaseQQInfo;
import com.tencent.qplus.data.DiscussInfo;
import com.tencent.qplus.data.GroupInfo;
import com.tencent.qplus.data.Message;
import com.tencent.qplus.data.MessageContent;
import com.tencent.qplus.data.MessageSession;
import com.tencent.qplus.data.UserInfo;
import com.xiaozhu.tencent.android.pad.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

/**
 * The messages of the session shown in the chat window, one row each (layout chat_msg_item): the
 * sender's name and the time over the text with its faces. Tips and system notices show their
 * text alone, in grey. Each row's tag names the sender.
 */
public class ChatMessageAdapter extends BaseAdapter {

	/** What the list asks the window. */
	public interface Callback {
		/** The name the window knows for a uin; "" when it knows none. */
		String getDisplayName(String uin);
	}

	private final MessageManager messageManager;

	private final BaseQQInfo selfQQInfo;

	private final UserInfo selfUserInfo;

	private Callback callback;

	private MessageSession session;

	public ChatMessageAdapter(MessageManager messageManager, BaseQQInfo selfQQInfo, UserInfo selfUserInfo) {
		this.messageManager = messageManager;
		this.selfQQInfo = selfQQInfo;
		this.selfUserInfo = selfUserInfo;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/** Shows the session with this uin. */
	public void setUin(String uin) {
		session = messageManager.findSession(uin);
		notifyDataSetChanged();
	}

	private LinkedList<Message> messages() {
		return session == null ? new LinkedList<Message>() : session.getMessages();
	}

	@Override
	public int getCount() {
		return messages().size();
	}

	@Override
	public Object getItem(int position) {
		return messages().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(
				R.layout.chat_msg_item, parent, false);
		bindRow(row, (Message) getItem(position), session.getTarget(), selfQQInfo, selfUserInfo.getUin(), callback);
		return row;
	}

	/** Whether a voice message is playing. */
	public boolean isPlaying() {
		return VoiceRecorder.getInstance().isPlaying();
	}

	public void stopPlaying() {
		VoiceRecorder.getInstance().stop();
	}

	/** Fills a message row: its tag, the header and the text. */
	static void bindRow(View row, Message message, BaseInfo target, BaseQQInfo selfQQInfo, String selfUin,
			Callback callback) {
		MessageItemView.ItemTag tag = new MessageItemView.ItemTag();
		tag.uin = MessageBuilder.getSenderUin(message);
		row.setTag(tag);
		TextView header = (TextView) row.findViewById(R.id.chatmsgHeader);
		QQMsgTextView content = (QQMsgTextView) row.findViewById(R.id.chatmsgContent);
		content.setText(buildText(row.getContext(), message.contents, content.getLineHeight()));
		if (message.type == MessageBuilder.TYPE_TEXT) {
			boolean self = tag.uin.equals(selfUin);
			header.setVisibility(View.VISIBLE);
			header.setText(getSenderName(target, tag.uin, selfQQInfo, selfUin, callback) + "  "
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(message.time)));
			header.setTextColor(self ? Color.rgb(0x2e, 0x8b, 0x57) : Color.rgb(0x1e, 0x50, 0xa0));
			content.setTextColor(Color.rgb(0x22, 0x22, 0x22));
		} else {
			header.setVisibility(View.GONE);
			content.setTextColor(Color.GRAY);
		}
	}

	/** The text of the contents, with each face drawn at the given size. */
	static CharSequence buildText(Context context, MessageContent[] contents, int faceSize) {
		SpannableStringBuilder text = new SpannableStringBuilder();
		for (MessageContent c : contents) {
			if (c instanceof MessageContent.MessageContentText) {
				text.append(((MessageContent.MessageContentText) c).getText());
			} else if (c instanceof MessageContent.MessageContentFace) {
				int faceId = ((MessageContent.MessageContentFace) c).getFaceId();
				Drawable face = TextViewUtils.getFaceDrawable(context, faceId);
				face.setBounds(0, 0, faceSize, faceSize);
				int start = text.length();
				text.append("[表情]");
				text.setSpan(new ImageSpan(face, String.valueOf(faceId)), start, text.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (c instanceof MessageContent.MessageContentVoice) {
				text.append("[语音] ").append(String.valueOf(((MessageContent.MessageContentVoice) c).getSeconds()))
						.append("秒");
			}
		}
		return text;
	}

	/**
	 * The sender's name: the user's own, the member's in a group or discussion, the buddy's or
	 * stranger's of the session, else what the window knows, else the uin.
	 */
	static String getSenderName(BaseInfo target, String senderUin, BaseQQInfo selfQQInfo, String selfUin,
			Callback callback) {
		if (senderUin.equals(selfUin)) {
			return selfQQInfo.getShowName();
		}
		BaseInfo member = null;
		if (target instanceof GroupInfo) {
			member = ((GroupInfo) target).getGroupBuddy(senderUin);
		} else if (target instanceof DiscussInfo) {
			member = ((DiscussInfo) target).getDiscussBuddy(senderUin);
		} else if (senderUin.equals(target.getUin())) {
			member = target;
		}
		if (member != null) {
			return member.getShowName();
		}
		String name = callback != null ? callback.getDisplayName(senderUin) : "";
		return name.length() > 0 ? name : senderUin;
	}
}
