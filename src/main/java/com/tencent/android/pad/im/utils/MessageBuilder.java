/*
 * Turns the chat editor's spanned text into outgoing messages, and converts message parts to and
 * from the JSON array that the server and the history keep. buildTextMessage walks the editor's
 * image spans in text order. It cuts out the plain text between them and reads each span as a
 * face, a picture or text. toJson and parseContents are the two directions of one format, so a
 * part kind added to one needs a matching branch in the other. Built messages carry id 0, the
 * current time and the signed-in user's uin from ImManager, so a session must be set up first.
 */
package com.tencent.android.pad.im.utils;

import android.text.Editable;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.qplus.data.ChatMessage;
import com.tencent.qplus.data.DiscussMessage;
import com.tencent.qplus.data.GroupMessage;
import com.tencent.qplus.data.Message;
import com.tencent.qplus.data.MessageContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Builds the messages the chat window sends, and turns message contents into the JSON the server
 * and the history keep: [{"text":"..."}, {"face":12}, {"picture":fileId,"key":md5}, ...].
 */
public class MessageBuilder {

	/** Message types: 1 a chat message (text and faces), 3 a tip in a group, 4 a system notice. */
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_SYSTEM = 4;

	/**
	 * A text message from the editor's text: its faces (image spans whose source is the face
	 * number) become faces, its pictures pictures, the rest text; a tail, when given, is added at the end. isGroup and
	 * isDiscuss pick the kind of message to uin; groupCode is the group's code for a group.
	 */
	public static Message buildTextMessage(Editable text, String tail, boolean isGroup, boolean isDiscuss,
			int sessionType, String uin, String groupCode) {
		String selfUin = ImManager.getSelfInfo().getUin();
		long now = System.currentTimeMillis();
		Message message;
		// A group wins when both isGroup and isDiscuss are set, and groupCode reaches only the
		// group message.
		if (isGroup) {
			message = new GroupMessage(0L, TYPE_TEXT, selfUin, uin, true, now, groupCode, selfUin);
		} else if (isDiscuss) {
			message = new DiscussMessage(0L, TYPE_TEXT, selfUin, uin, true, now, selfUin);
		} else {
			message = new ChatMessage(0L, TYPE_TEXT, selfUin, uin, true, now);
		}
		List<MessageContent> contents = new ArrayList<MessageContent>();
		final Spanned spanned = text;
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		// The loop below needs the spans in ascending order of start to cut the text between them,
		// and this sort gives that order.
		Arrays.sort(spans, new Comparator<ImageSpan>() {
			@Override
			public int compare(ImageSpan a, ImageSpan b) {
				return spanned.getSpanStart(a) - spanned.getSpanStart(b);
			}
		});
		// pos is where the last taken span ended; the text from pos to the next span's start is
		// plain text.
		int pos = 0;
		for (ImageSpan span : spans) {
			int start = text.getSpanStart(span);
			int end = text.getSpanEnd(span);
			// A span that starts before pos overlaps one already taken, e.g. spans at 0–4 and 2–6:
			// the second is skipped so its characters are not sent twice.
			if (start < pos) {
				continue;
			}
			// Example: "hi", then a face over 2–6, then "yo". Start 2 > pos 0 adds the text "hi",
			// the face follows, pos becomes 6, and "yo" is added after the loop.
			if (start > pos) {
				contents.add(new MessageContent.MessageContentText(text.subSequence(pos, start).toString()));
			}
			String source = span.getSource();
			// Tested first because a PictureSpan is also an ImageSpan; it carries the upload's
			// file id and key, and the local path.
			if (span instanceof TextViewUtils.PictureSpan) {
				TextViewUtils.PictureSpan picture = (TextViewUtils.PictureSpan) span;
				contents.add(new MessageContent.MessageContentPicture(picture.fileId, picture.key, picture.path));
			} else if (source != null && source.matches("\\d+")) {
				contents.add(new MessageContent.MessageContentFace(Integer.parseInt(source)));
			} else {
				contents.add(new MessageContent.MessageContentText(text.subSequence(start, end).toString()));
			}
			pos = end;
		}
		if (pos < text.length()) {
			contents.add(new MessageContent.MessageContentText(text.subSequence(pos, text.length()).toString()));
		}
		// The tail is a separate text part after everything else, added even when the editor is
		// empty.
		if (tail != null) {
			contents.add(new MessageContent.MessageContentText(tail));
		}
		// An empty editor with no tail gives an empty array, not null.
		message.contents = contents.toArray(new MessageContent[contents.size()]);
		return message;
	}

	/**
	 * A voice message to the buddy uin: the recorded file's name and its length in seconds, then the
	 * tail. Voice is sent in buddy chats only, so isGroup, isDiscuss and groupCode change nothing.
	 */
	public static ChatMessage buildVoiceMessage(int seconds, String filePath, String tail, boolean isGroup,
			boolean isDiscuss, String uin, String groupCode) {
		ChatMessage message = new ChatMessage(0L, TYPE_TEXT, ImManager.getSelfInfo().getUin(), uin, true,
				System.currentTimeMillis());
		MessageContent voice = new MessageContent.MessageContentVoice(new File(filePath).getName(), seconds);
		message.contents = tail == null ? new MessageContent[] { voice }
				: new MessageContent[] { voice, new MessageContent.MessageContentText(tail) };
		return message;
	}

	/** The member who wrote the message: a group's or discussion's sender, else its from uin. */
	public static String getSenderUin(Message message) {
		if (message instanceof GroupMessage) {
			return ((GroupMessage) message).sendUin;
		}
		if (message instanceof DiscussMessage) {
			return ((DiscussMessage) message).sendUin;
		}
		return message.fromUin;
	}

	/**
	 * Each part becomes one object, with key added for a picture and seconds for a voice. A
	 * picture's local path is not written. A part of any other kind is left out, so the order is
	 * kept but not always the count.
	 */
	public static JSONArray toJson(MessageContent[] contents) throws JSONException {
		JSONArray list = new JSONArray();
		for (MessageContent c : contents) {
			if (c instanceof MessageContent.MessageContentPicture) {
				MessageContent.MessageContentPicture picture = (MessageContent.MessageContentPicture) c;
				list.put(new JSONObject().put("picture", picture.getFileId()).put("key", picture.getKey()));
			} else if (c instanceof MessageContent.MessageContentVoice) {
				MessageContent.MessageContentVoice voice = (MessageContent.MessageContentVoice) c;
				list.put(new JSONObject().put("voice", voice.getFileName()).put("seconds", voice.getSeconds()));
			} else if (c instanceof MessageContent.MessageContentText) {
				list.put(new JSONObject().put("text", ((MessageContent.MessageContentText) c).getText()));
			} else if (c instanceof MessageContent.MessageContentFace) {
				list.put(new JSONObject().put("face", ((MessageContent.MessageContentFace) c).getFaceId()));
			}
		}
		return list;
	}

	/** The contents of a JSON list; null gives none. */
	public static MessageContent[] parseContents(JSONArray list) {
		List<MessageContent> contents = new ArrayList<MessageContent>();
		// A null list skips the loop and gives an empty array.
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			// Keys are tried in the order face, picture, voice; an object with none of them is
			// text, and a missing "text" reads as "" through optString.
			if (o.has("face")) {
				contents.add(new MessageContent.MessageContentFace(o.optInt("face")));
			} else if (o.has("picture")) {
				// The JSON keeps no local path, so a picture read back has path null.
				contents.add(new MessageContent.MessageContentPicture(o.optString("picture"), o.optString("key"), null));
			} else if (o.has("voice")) {
				contents.add(new MessageContent.MessageContentVoice(o.optString("voice"), o.optInt("seconds")));
			} else {
				contents.add(new MessageContent.MessageContentText(o.optString("text")));
			}
		}
		return contents.toArray(new MessageContent[contents.size()]);
	}
}
