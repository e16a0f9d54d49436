/*
 * Shows the messages of one chat session as list rows and plays voice messages when their row is
 * tapped. setUin picks the session from the MessageManager, and every count and item is then read
 * from that session's message list. While a row is drawn, each received picture that has no local
 * path yet is fetched once in the background. When the fetch ends, the picture's path is recorded
 * and the list is redrawn, so buildText can then draw the picture. The static bindRow, buildText
 * and getSenderName also fill the rows of the history list, which passes no Callback.
 */
package com.tencent.android.pad.display.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.android.pad.filetransfer.FileBrowserActivity;
import com.tencent.android.pad.im.logic.MessageManager;
import com.tencent.android.pad.im.manager.ImManager;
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
import com.tencent.qplus.task.UiTask;
import com.xiaozhu.tencent.android.pad.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * The messages of the session shown in the chat window, one row each (layout chat_msg_item): the
 * sender's name and the time over the text with its faces and pictures. Tips and system notices show their
 * text alone, in grey. Each row's tag names the sender.
 */
public class ChatMessageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	/** What the list asks the window. */
	public interface Callback {
		/** The name the window knows for a uin; "" when it knows none. */
		String getDisplayName(String uin);
	}

	/**
	 * Finds the session to show for the uin given to setUin.
	 */
	private final MessageManager messageManager;

	/**
	 * Gives the user's own display name when the sender is the user.
	 */
	private final BaseQQInfo selfQQInfo;

	/**
	 * Its uin tells the user's own messages apart, both for the header and for choosing the folder
	 * a voice file plays from.
	 */
	private final UserInfo selfUserInfo;

	private Callback callback;

	/**
	 * Stays null until setUin is called; while it is null, messages() returns an empty list and
	 * the adapter shows no rows.
	 */
	private MessageSession session;

	/** The received pictures asked of the server, each once. */
	private final Set<MessageContent> fetched = new HashSet<MessageContent>();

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
		// A null result also leaves the list empty, because messages() stands in an empty list for
		// it.
		session = messageManager.findSession(uin);
		notifyDataSetChanged();
	}

	private LinkedList<Message> messages() {
		// The session's list is read again on every call, so messages added to the session show
		// after notifyDataSetChanged.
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
		// Rows have no stable id of their own, so the position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is filled again from scratch by bindRow, so nothing from its last message
		// is left over.
		View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(
				R.layout.chat_msg_item, parent, false);
		Message message = (Message) getItem(position);
		// getView runs again on every redraw, and fetched.add returns false for a content already
		// in the set, so each picture is asked of the server only once.
		for (MessageContent c : message.contents) {
			if (c instanceof MessageContent.MessageContentPicture
					&& ((MessageContent.MessageContentPicture) c).path == null && fetched.add(c)) {
				new PictureFetchTask(parent.getContext(), (MessageContent.MessageContentPicture) c).execute();
			}
		}
		// session is not null here: while it is null, getCount is 0 and the list asks for no
		// views.
		bindRow(row, message, session.getTarget(), selfQQInfo, selfUserInfo.getUin(), callback);
		return row;
	}

	/** Fetches a friend's picture from the server into the cache, then draws the rows again. */
	private class PictureFetchTask extends UiTask<String, Void> {
		private final MessageContent.MessageContentPicture picture;

		PictureFetchTask(Context context, MessageContent.MessageContentPicture picture) {
			super(context);
			this.picture = picture;
		}

		@Override
		protected String doInBackground() throws Exception {
			// The cached file is named by the picture's key, in the app's cache folder.
			File file = new File(getContext().getCacheDir(), picture.getKey());
			FileOutputStream out = new FileOutputStream(file);
			// The finally block closes the stream even when the fetch or the write throws.
			try {
				out.write(ImManager.getHttpContext().fetch("/file/get", "fileId", picture.getFileId()));
			} finally {
				out.close();
			}
			return file.getPath();
		}

		@Override
		protected void onSucceed(String path) {
			// Setting the path before the redraw is what lets buildText decode the file. A picture
			// whose fetch fails stays in fetched, so it is not asked for again while this adapter
			// lives.
			picture.path = path;
			notifyDataSetChanged();
		}
	}

	/** Whether a voice message is playing. */
	public boolean isPlaying() {
		return VoiceRecorder.getInstance().isPlaying();
	}

	public void stopPlaying() {
		VoiceRecorder.getInstance().stop();
	}

	/** A tap on a voice row plays it: a sent one from the recordings, a received one from the received files. */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position counts the list's header row too, so the item is read from the list itself
		// rather than from getItem.
		Object item = parent.getItemAtPosition(position);
		if (!(item instanceof Message)) {
			return; // the header
		}
		Message message = (Message) item;
		// A voice message the user sent plays from the recordings folder; anyone else's plays from
		// the received files' folder.
		File dir = message.fromUin.equals(selfUserInfo.getUin()) ? VoiceRecorder.getVoiceDir()
				: FileBrowserActivity.getDownloadDir();
		// Every voice content of the message is handed to play, in order.
		for (MessageContent c : message.contents) {
			if (c instanceof MessageContent.MessageContentVoice) {
				String name = ((MessageContent.MessageContentVoice) c).getFileName();
				VoiceRecorder.getInstance().play(new File(dir, name).getPath());
			}
		}
	}

	/** Fills a message row: its tag, the header and the text. */
	static void bindRow(View row, Message message, BaseInfo target, BaseQQInfo selfQQInfo, String selfUin,
			Callback callback) {
		// Each bind sets a new tag, so a recycled row never keeps the last sender's uin.
		MessageItemView.ItemTag tag = new MessageItemView.ItemTag();
		tag.uin = MessageBuilder.getSenderUin(message);
		row.setTag(tag);
		TextView header = (TextView) row.findViewById(R.id.chatmsgHeader);
		QQMsgTextView content = (QQMsgTextView) row.findViewById(R.id.chatmsgContent);
		// The text's line height serves as the face size, so faces line up with the text around
		// them.
		content.setText(buildText(row.getContext(), message.contents, content.getLineHeight()));
		// Only text messages get the name-and-time header. Every other type shows its text alone,
		// in grey.
		if (message.type == MessageBuilder.TYPE_TEXT) {
			boolean self = tag.uin.equals(selfUin);
			header.setVisibility(View.VISIBLE);
			// Gives, for example, "Alice  2013-05-02 14:03:09": the name, two spaces, then
			// message.time read as milliseconds.
			header.setText(getSenderName(target, tag.uin, selfQQInfo, selfUin, callback) + "  "
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(message.time)));
			// The user's own messages get one header color and everyone else's another, so the two
			// can be told apart.
			header.setTextColor(self ? Color.rgb(0x2e, 0x8b, 0x57) : Color.rgb(0x1e, 0x50, 0xa0));
			content.setTextColor(Color.rgb(0x22, 0x22, 0x22));
		} else {
			header.setVisibility(View.GONE);
			content.setTextColor(Color.GRAY);
		}
	}

	/** The text of the contents, with each face drawn at the given size and each picture at its own. */
	static CharSequence buildText(Context context, MessageContent[] contents, int faceSize) {
		SpannableStringBuilder text = new SpannableStringBuilder();
		for (MessageContent c : contents) {
			// Only a picture whose path is set and whose file decodes becomes an image. A picture
			// that is missing or fails to decode falls through to the checks below.
			String path = c instanceof MessageContent.MessageContentPicture
					? ((MessageContent.MessageContentPicture) c).path : null;
			Bitmap picture = path != null ? BitmapFactory.decodeFile(path) : null;
			if (picture != null) {
				int start = text.length();
				text.append("[图片]");
				// The placeholder text becomes the picture; SPAN_EXCLUSIVE_EXCLUSIVE keeps the
				// span from growing over text appended later.
				text.setSpan(new ImageSpan(context, picture), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (c instanceof MessageContent.MessageContentText) {
				text.append(((MessageContent.MessageContentText) c).getText());
			} else if (c instanceof MessageContent.MessageContentFace) {
				int faceId = ((MessageContent.MessageContentFace) c).getFaceId();
				Drawable face = TextViewUtils.getFaceDrawable(context, faceId);
				// An ImageSpan draws a drawable at its bounds, so every face is a
				// faceSize-by-faceSize square.
				face.setBounds(0, 0, faceSize, faceSize);
				int start = text.length();
				text.append("[表情]");
				// The face id is kept as the span's source text.
				text.setSpan(new ImageSpan(face, String.valueOf(faceId)), start, text.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (c instanceof MessageContent.MessageContentVoice) {
				// A 5-second voice message shows its label followed by "5" and the seconds unit.
				// Contents of any other type add nothing.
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
		// The user's own messages always show selfQQInfo's name, whatever the session is.
		if (senderUin.equals(selfUin)) {
			return selfQQInfo.getShowName();
		}
		BaseInfo member = null;
		// In a group or discussion, the sender is looked up among the members. In a one-to-one
		// session, only the session's own uin matches.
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
		// With no Callback, as in the history list, or with an empty name from it, the uin itself
		// is shown. For example, a group sender who is no longer a member shows as the bare uin.
		String name = callback != null ? callback.getDisplayName(senderUin) : "";
		return name.length() > 0 ? name : senderUin;
	}
}
